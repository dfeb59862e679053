/*
 * Binds each item under a Realtime Database reference into a comment row. FirebaseListAdapter
 * inflates the given layout for each entry and hands its model to populateView, which fills in the
 * name, text, time and a circular avatar.
 */
package com.company.trn.display;

import android.app.Activity;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.company.trn.R;
import com.company.trn.adapters.CommentAdapter;
import com.firebase.ui.database.FirebaseListAdapter;
import com.google.firebase.database.DatabaseReference;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class DisplayMusicListAdapter extends FirebaseListAdapter{

    public DisplayMusicListAdapter(DisplayMusic activity, Activity displayMusic, Class modelClass, int modelLayout, DatabaseReference ref) {
        super(displayMusic, modelClass, modelLayout, ref);
    }

    @Override
    public void populateView(View v, Object model, int position) {
        // The model class passed to the constructor must be CommentAdapter or a subtype, or this
        // cast throws.
        CommentAdapter commentAdapter = (CommentAdapter) model;
        TextView name = v.findViewById(R.id.commentName);
        TextView text = v.findViewById(R.id.commentText);
        TextView time = v.findViewById(R.id.commentTime);
        CircleImageView userPhoto = v.findViewById(R.id.commentUserPhoto);
        Picasso.get().load(commentAdapter.photo).into(userPhoto,null);
        name.setText(commentAdapter.name);
        text.setText(commentAdapter.text);
        // H gives an unpadded hour and mm gives two-digit minutes, so 9:05 on 3 February renders
        // as "9:05, 03.02." followed by the year.
        time.setText(DateFormat.format("H:mm, dd.MM.y", commentAdapter.time));
    }
}
