/*
 * Fills the shared card from a GameList item and, on tap, starts DisplayGame with its fields
 * through AdCardAdapter.open.
 */
package com.company.trn.adapters;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.company.trn.display.DisplayGame;

import java.util.List;

/**
 * Cards of game ads. A tap opens DisplayGame with the ad's fields as extras.
 */
public class GameAdapter extends AdCardAdapter<GameList> {

    public GameAdapter(Context context, List<GameList> list) {
        super(context, list);
    }

    @Override
    public void onBindViewHolder(@NonNull AdViewHolder v, int position) {
        GameList a = list.get(position);
        // The first line is the short game name. The second is timePlay unless it is null or "-",
        // and then teamFor: timePlay "-" with teamFor "5x5" shows "5x5".
        v.bind(a.image, a.title, a.brieflyNameGame, a.timePlay != null && !a.timePlay.equals("-") ? a.timePlay : a.teamFor, a.see);
        v.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(context, DisplayGame.class);
            intent.putExtra("id", a.id);
            intent.putExtra("photo", a.image);
            intent.putExtra("userId", a.userId);
            intent.putExtra("statusPub", a.statusPub);
            // As in the other ad adapters, dates are added only when set, since longValue on null
            // would throw.
            if (a.dateUp != null) intent.putExtra("dateUp", a.dateUp.longValue());
            if (a.datePub != null) intent.putExtra("datePub", a.datePub.longValue());
            intent.putExtra("title", a.title);
            intent.putExtra("text", a.text);
            // Both the full and the short game name are passed; the card itself shows only the
            // short one.
            intent.putExtra("nameGame", a.nameGame);
            intent.putExtra("brieflyNameGame", a.brieflyNameGame);
            intent.putExtra("timePlay", a.timePlay);
            intent.putExtra("teamFor", a.teamFor);
            intent.putExtra("level", a.level);
            intent.putExtra("fromMen", a.fromMen);
            intent.putExtra("toMen", a.toMen);
            open(intent);
        });
    }
}
