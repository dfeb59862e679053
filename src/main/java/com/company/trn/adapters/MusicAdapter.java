/*
 * Binds each MusicList entry to a card through the inherited holder, then on tap builds an intent
 * for DisplayMusic that carries only the entry's id and image and hands it to the inherited open
 * method. No database read happens in this adapter.
 */
package com.company.trn.adapters;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.company.trn.display.DisplayMusic;

import java.util.List;

/**
 * Cards of music ads. A tap opens DisplayMusic, which reads the ad itself by its id.
 */
public class MusicAdapter extends AdCardAdapter<MusicList> {

    public MusicAdapter(Context context, List<MusicList> list) {
        super(context, list);
    }

    @Override
    public void onBindViewHolder(@NonNull AdViewHolder v, int position) {
        MusicList a = list.get(position);
        v.bind(a.image, a.title, a.genre, a.goal, a.see);
        v.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(context, DisplayMusic.class);
            intent.putExtra("id", a.id);
            intent.putExtra("photo", a.image);
            open(intent);
        });
    }
}
