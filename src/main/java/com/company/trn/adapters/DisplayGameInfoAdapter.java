/*
 * Lists game info rows in a RecyclerView, each with a circular picture from a drawable resource
 * and a line of text. The inflater is built once from the context in the constructor and reused
 * for every row. Tapping a picture spins it around its vertical axis.
 */
package com.company.trn.adapters;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.company.trn.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class DisplayGameInfoAdapter extends RecyclerView.Adapter {

    public Context context;
    public ArrayList<DisplayGameInfoList> list;

    public LayoutInflater layoutInflater;

    public DisplayGameInfoAdapter(Context context, ArrayList<DisplayGameInfoList> list) {
        this.context = context;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    public DisplayGameInfoAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        View view = layoutInflater.inflate(R.layout.template_display_game_info, parent, false);
        return new DisplayGameInfoAdapter.ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder v = (ViewHolder) holder;
        DisplayGameInfoList l = list.get(position);
        // l.image is a drawable resource id, looked up through the context's resources on each
        // bind.
        v.image.setImageDrawable(context.getResources().getDrawable(l.image));
        v.text.setText(l.text);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses template_display_game_info.
        return onCreateViewHolder(parent);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView text;
        public CircleImageView image;

        public ViewHolder(@NonNull View v) {
            super(v);
            image = v.findViewById(R.id.picture);
            text = v.findViewById(R.id.text);

            // The listener is set once per holder and stays valid across rebinding, because it
            // animates the holder's own image.
            image.setOnClickListener(view -> {
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(image, "rotationY", 0.0f, 360f);
                objectAnimator.setDuration(1000);
                // One repeat means the 0 to 360 degree turn plays twice: two full turns over about
                // 2000 ms, each easing in and out.
                objectAnimator.setRepeatCount(1);
                objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                objectAnimator.start();
            });

        }
    }

}
