package com.company.trn.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.company.trn.R;
import com.company.trn.display.DisplayMusic;

import java.util.List;

/**
 * Cards of music ads. A tap opens DisplayMusic, which reads the ad itself by its id.
 */
public class MusicAdapter extends RecyclerView.Adapter<AdViewHolder> {

    public Context context;
    public List<MusicList> list;

    public MusicAdapter(Context context, List<MusicList> list) {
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
        MusicList a = list.get(position);
        v.bind(a.image, a.title, a.genre, a.goal, a.see);
        v.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(context, DisplayMusic.class);
            intent.putExtra("id", a.id);
            intent.putExtra("photo", a.image);
            // The context may be the application's, so the screen starts in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        });
    }
}
