package com.company.trn.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.company.trn.R;

import java.util.List;

/**
 * What the ad card adapters share: the list, the card layout, and opening the ad's screen.
 */
public abstract class AdCardAdapter<T> extends RecyclerView.Adapter<AdViewHolder> {

    public Context context;
    public List<T> list;

    public AdCardAdapter(Context context, List<T> list) {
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

    /** The context may be the application's, so the screen starts in a new task. */
    void open(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
