/*
 * Multi-choice list of games. Each row's checkbox mirrors whether the game's text is in its
 * selection list. A tap edits that list directly and then calls the listener with the game and the
 * list.
 */
package com.company.trn.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.company.trn.OnLoveGameClickListener;
import com.company.trn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of games to pick as favourites. A tap adds the game to, or removes it from, the selection
 * list the rows share, and reports that list to the listener.
 */
public class LoveGameAdapter extends RecyclerView.Adapter<LoveGameAdapter.ViewHolder> {

    public Context context;
    public List<LoveGameData> list;
    public OnLoveGameClickListener listener;

    public LoveGameAdapter(Context context, List<LoveGameData> list, OnLoveGameClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.template_love_game, parent, false));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder v, int position) {
        LoveGameData game = list.get(position);
        v.image.setImageResource(game.getImage());
        v.name.setText(game.getText());
        v.briefly.setText(game.getBrieflyName());
        // Set on every bind, since recycled rows keep the previous checkbox state; the text is the
        // key, so two games with the same text show the same state.
        v.check.setChecked(game.getSelected().contains(game.getText()));

        v.itemView.setOnClickListener(view -> {
            // The list getSelected returns is edited directly, and that same reference goes to the
            // listener.
            ArrayList<String> selected = game.getSelected();
            // Toggle: a first tap adds the name, a second removes it; remove takes the object, so
            // only its first occurrence goes.
            if (selected.contains(game.getText())) {
                selected.remove(game.getText());
            } else {
                selected.add(game.getText());
            }
            // Only this row is updated here; other rows show the change when they next bind.
            v.check.setChecked(selected.contains(game.getText()));
            listener.OnLoveGameClick(game.getText(), selected);
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final ImageView image;
        public final TextView name, briefly;
        public final CheckBox check;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.love_game_image);
            name = itemView.findViewById(R.id.love_game_name);
            briefly = itemView.findViewById(R.id.love_game_briefly);
            check = itemView.findViewById(R.id.love_game_check);
        }
    }
}
