package com.company.trn.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.company.trn.R;
import com.company.trn.display.DisplayGame;

import java.util.List;

/**
 * Cards of game ads. A tap opens DisplayGame with the ad's fields as extras.
 */
public class GameAdapter extends RecyclerView.Adapter<AdViewHolder> {

    public Context context;
    public List<GameList> list;

    public GameAdapter(Context context, List<GameList> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public AdViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.template_ad, parent, false));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull AdViewHolder v, int position) {
        GameList a = list.get(position);
        v.bind(a.image, a.title, a.brieflyNameGame, a.timePlay != null && !a.timePlay.equals("-") ? a.timePlay : a.teamFor, a.see);
        v.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(context, DisplayGame.class);
            intent.putExtra("id", a.id);
            intent.putExtra("photo", a.image);
            intent.putExtra("userId", a.userId);
            intent.putExtra("statusPub", a.statusPub);
            if (a.dateUp != null) intent.putExtra("dateUp", a.dateUp.longValue());
            if (a.datePub != null) intent.putExtra("datePub", a.datePub.longValue());
            intent.putExtra("title", a.title);
            intent.putExtra("text", a.text);
            intent.putExtra("nameGame", a.nameGame);
            intent.putExtra("brieflyNameGame", a.brieflyNameGame);
            intent.putExtra("timePlay", a.timePlay);
            intent.putExtra("teamFor", a.teamFor);
            intent.putExtra("level", a.level);
            intent.putExtra("fromMen", a.fromMen);
            intent.putExtra("toMen", a.toMen);
            // The context may be the application's, so the screen starts in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        });
    }
}
