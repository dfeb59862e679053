/*
 * Binds a list of TranslationList items to image cells. Each cell loads its picture with Picasso
 * and, when tapped, starts TranslationView with the item's videoId as the "videoId" extra. View
 * holders cache the ImageView lookup, so rebinding a recycled cell only swaps the image and the
 * click listener.
 */
package com.company.trn.translation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.company.trn.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Grid of stream thumbnails. A tap opens TranslationView playing the item's video.
 */
public class TranslationAdapter extends RecyclerView.Adapter<TranslationAdapter.ViewHolder> {

    public Context context;
    public Activity activity;
    /**
     * Held as given, not copied, so changes to it appear only after the adapter is notified.
     */
    public List<TranslationList> list;

    public TranslationAdapter(Context context, Activity activity, List<TranslationList> list) {
        this.context = context;
        this.activity = activity;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.template_translation, parent, false));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder v, int position) {
        // image is used only if it is non-null and starts with "http". A value such as "-" falls
        // back to the thumbnail address built from videoId.
        TranslationList t = list.get(position);
        // An item without its own picture shows the video's YouTube thumbnail.
        String url = t.image != null && t.image.startsWith("http") ? t.image : "https://img.youtube.com/vi/" + t.videoId + "/0.jpg";
        Picasso.get().load(url).into(v.thumbnail);

        // The listener captures this position's item and is replaced on every bind, so a recycled
        // cell opens the video of the item it currently shows.
        v.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(activity, TranslationView.class);
            intent.putExtra("videoId", t.videoId);
            activity.startActivity(intent);
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final ImageView thumbnail;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Looked up once per holder rather than on every bind.
            thumbnail = itemView.findViewById(R.id.translation_thumbnail);
        }
    }
}
