package com.company.trn.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.company.trn.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * One ad card (template_ad), shared by the six ad adapters: author photo, title, two lines and a
 * "new" badge.
 */
public class AdViewHolder extends RecyclerView.ViewHolder {

    public final CircleImageView photo;
    public final TextView title, first, second, isNew;

    public AdViewHolder(@NonNull View itemView) {
        super(itemView);
        photo = itemView.findViewById(R.id.ad_photo);
        title = itemView.findViewById(R.id.ad_title);
        first = itemView.findViewById(R.id.ad_first);
        second = itemView.findViewById(R.id.ad_second);
        isNew = itemView.findViewById(R.id.ad_new);
    }

    public void bind(String image, String title, String first, String second, boolean see) {
        // Picasso refuses an empty path, so an ad without a photo shows the placeholder.
        if (image != null && !image.isEmpty()) {
            Picasso.get().load(image).placeholder(R.mipmap.status_account).into(photo);
        } else {
            photo.setImageResource(R.mipmap.status_account);
        }
        this.title.setText(title);
        this.first.setText(first);
        this.second.setText(second);
        isNew.setVisibility(see ? View.VISIBLE : View.GONE);
    }
}
