/*
 * Single-choice list for a wizard page. The adapter remembers the chosen position and tints that
 * row on bind. On each tap it moves the mark and sends the listener the choice's text and its
 * display number.
 */
package com.company.trn.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.company.trn.R;

import java.util.List;

/**
 * Choices of one page of the ad wizard (games, level, goal, team size). A tap marks the choice and
 * reports its text and the page's section (the item's display number).
 */
public class CreateAnnouncementRvAdapter extends RecyclerView.Adapter<CreateAnnouncementRvAdapter.ViewHolder> {

    public interface OnElementRecyclerViewClickListener {
        /**
         * lastPos receives the item's display value, not its adapter position.
         */
        void OnElementRecyclerViewClickListener(View view, String text, int lastPos);
    }

    public Context context;
    public List<CreateAnnouncementRvList> list;
    public OnElementRecyclerViewClickListener listener;
    /**
     * Chosen adapter position; it stays NO_POSITION until the first tap, so at first no row is
     * tinted.
     */
    public int selected = RecyclerView.NO_POSITION;

    public CreateAnnouncementRvAdapter(Context context, List<CreateAnnouncementRvList> list, OnElementRecyclerViewClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.template_announcement_choice, parent, false));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder v, int position) {
        CreateAnnouncementRvList item = list.get(position);
        v.image.setImageResource(item.image);
        v.text.setText(item.text);
        // Set on every bind, transparent included, because recycled holders keep the colour of the
        // row they showed before.
        v.itemView.setBackgroundColor(position == selected ? 0x55FF5722 : Color.TRANSPARENT);

        v.itemView.setOnClickListener(view -> {
            int previous = selected;
            // Read from the holder at tap time, since the bound position can be stale after the
            // list changes.
            selected = v.getAdapterPosition();
            // Both rows rebind, so only the new one stays tinted: with previous 2, a tap on 5
            // rebinds 2 plain and 5 tinted. Tapping the marked row again just rebinds it, still
            // tinted.
            if (previous != RecyclerView.NO_POSITION) notifyItemChanged(previous);
            notifyItemChanged(selected);
            listener.OnElementRecyclerViewClickListener(view, item.text, item.display);
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final ImageView image;
        public final TextView text;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.choice_image);
            text = itemView.findViewById(R.id.choice_text);
        }
    }
}
