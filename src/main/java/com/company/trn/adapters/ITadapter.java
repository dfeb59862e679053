/*
 * Fills the shared card from an ITList item and, on tap, starts DisplayIT with its fields through
 * AdCardAdapter.open.
 */
package com.company.trn.adapters;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.company.trn.display.DisplayIT;

import java.util.List;

/**
 * Cards of IT project ads. A tap opens DisplayIT with the extras it reads.
 */
public class ITadapter extends AdCardAdapter<ITList> {

    public ITadapter(Context context, List<ITList> list) {
        super(context, list);
    }

    @Override
    public void onBindViewHolder(@NonNull AdViewHolder v, int position) {
        ITList a = list.get(position);
        // Sphere goes on the first line and stage on the second; see shows the badge.
        v.bind(a.image, a.title, a.sphere, a.stage, a.see);
        v.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(context, DisplayIT.class);
            intent.putExtra("id", a.id);
            intent.putExtra("photo", a.image);
            intent.putExtra("userId", a.userId);
            intent.putExtra("statusPub", a.statusPub);
            // Dates are added only when set, since longValue on null would throw.
            if (a.dateUp != null) intent.putExtra("dateUp", a.dateUp.longValue());
            if (a.datePub != null) intent.putExtra("datePub", a.datePub.longValue());
            intent.putExtra("text", a.text);
            intent.putExtra("sphere", a.sphere);
            intent.putExtra("men", a.men);
            intent.putExtra("stage", a.stage);
            intent.putExtra("duration", a.duration);
            intent.putExtra("city", a.city);
            intent.putExtra("invest", a.invest);
            // The lvl field travels under the key "level".
            intent.putExtra("level", a.lvl);
            open(intent);
        });
    }
}
