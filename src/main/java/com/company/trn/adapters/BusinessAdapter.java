/*
 * Fills AdViewHolder cards from a BusinessList item and, on tap, builds the DisplayBusiness intent
 * and starts it through AdCardAdapter.open.
 */
package com.company.trn.adapters;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.company.trn.display.DisplayBusiness;

import java.util.List;

/**
 * Cards of business ads. A tap opens DisplayBusiness with the ad's fields as extras.
 */
public class BusinessAdapter extends AdCardAdapter<BusinessList> {

    public BusinessAdapter(Context context, List<BusinessList> list) {
        super(context, list);
    }

    @Override
    public void onBindViewHolder(@NonNull AdViewHolder v, int position) {
        BusinessList a = list.get(position);
        // The card's two lines are the investment and the stage; see toggles the "new" badge.
        v.bind(a.image, a.title, a.invest, a.stage, a.see);
        // The listener captures the item bound at this moment; a later rebind replaces it.
        v.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(context, DisplayBusiness.class);
            intent.putExtra("id", a.id);
            intent.putExtra("photo", a.image);
            intent.putExtra("userId", a.userId);
            intent.putExtra("statusPub", a.statusPub);
            // Dates are added only when set, since longValue on null would throw; the receiving
            // screen then finds no such extra at all.
            if (a.dateUp != null) intent.putExtra("dateUp", a.dateUp.longValue());
            if (a.datePub != null) intent.putExtra("datePub", a.datePub.longValue());
            intent.putExtra("title", a.title);
            intent.putExtra("text", a.text);
            intent.putExtra("invest", a.invest);
            intent.putExtra("stage", a.stage);
            intent.putExtra("people", a.people);
            intent.putExtra("onOff", a.onOff);
            intent.putExtra("experience", a.experience);
            intent.putExtra("persent", a.persent);
            intent.putExtra("city", a.city);
            intent.putExtra("time", a.time);
            open(intent);
        });
    }
}
