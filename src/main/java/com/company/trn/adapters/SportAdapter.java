/*
 * Binds SportList entries to cards and, unlike the music cards, reads the whole Firestore document
 * from "sport" on each tap before navigating. The snapshot is turned into the full set of
 * DisplaySport extras by open(DocumentSnapshot), which then calls the inherited open(Intent).
 */
package com.company.trn.adapters;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.company.trn.display.DisplaySport;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.List;

/**
 * Cards of sport ads. A tap reads the ad and opens DisplaySport with the extras it reads.
 */
public class SportAdapter extends AdCardAdapter<SportList> {

    public SportAdapter(Context context, List<SportList> list) {
        super(context, list);
    }

    @Override
    public void onBindViewHolder(@NonNull AdViewHolder v, int position) {
        SportList a = list.get(position);
        v.bind(a.image, a.title, a.kind, a.what, a.isSee);
        // Each tap starts a fresh read, and only a successful read opens the screen, so a failed
        // read leaves the tap without effect.
        v.itemView.setOnClickListener(view -> FirebaseFirestore.getInstance().collection("sport").document(a.id).get()
                .addOnSuccessListener(d -> open(d)));
    }

    /**
     * SportList holds only the card fields, so the ad is read to give DisplaySport its extras.
     */
    public void open(DocumentSnapshot d) {
        Intent intent = new Intent(context, DisplaySport.class);
        intent.putExtra("id", d.getId());
        intent.putExtra("photo", d.getString("Photo"));
        intent.putExtra("userId", d.getString("userId"));
        intent.putExtra("statusPub", d.getString("STATUS"));
        // DateUp is read as a date and Date as a timestamp, and both go out as epoch milliseconds;
        // a missing field leaves its extra absent.
        if (d.getDate("DateUp") != null) intent.putExtra("dateUp", d.getDate("DateUp").getTime());
        if (d.getTimestamp("Date") != null) intent.putExtra("datePub", d.getTimestamp("Date").toDate().getTime());
        intent.putExtra("text", d.getString("Text"));
        intent.putExtra("nameSport", d.getString("Name sport"));
        intent.putExtra("teamFor", d.getString("What team"));
        intent.putExtra("city", d.getString("City"));
        intent.putExtra("lvlProf", d.getString("lvlProf"));
        intent.putExtra("fromMen", d.getString("From men"));
        intent.putExtra("toMen", d.getString("To men"));
        open(intent);
    }
}
