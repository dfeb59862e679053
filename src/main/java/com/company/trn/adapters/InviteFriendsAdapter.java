/*
 * Shows invited friends in a RecyclerView, one row per entry, with a circular photo loaded by
 * Picasso plus name, result and date text. The framework's two-argument onCreateViewHolder defers
 * to a one-argument overload that inflates template_invite_friends. onBindViewHolder copies each
 * list item into its row.
 */
package com.company.trn.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.company.trn.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class InviteFriendsAdapter extends RecyclerView.Adapter {

    public Context context;
    public ArrayList<InviteFriendsList> list;

    public InviteFriendsAdapter(Context context, ArrayList<InviteFriendsList> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.template_invite_friends, parent, false);
        return new InviteFriendsAdapter.ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from this adapter's onCreateViewHolder.
        InviteFriendsAdapter.ViewHolder v = (ViewHolder) holder;
        InviteFriendsList invite = list.get(position);
        // Picasso loads the photo asynchronously and cancels any earlier request on a reused
        // ImageView; the null callback means there is no completion handling.
        Picasso.get().load(invite.photo).into(v.image, null);
        v.name.setText(invite.name);
        v.result.setText(invite.result);
        v.date.setText(invite.date);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateViewHolder(parent);
    }

    /**
     * The holder is static, so it keeps no reference to the adapter; views are looked up once per
     * holder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final CircleImageView image;
        public final TextView name, result, date;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.progres_name_text);
            result = itemView.findViewById(R.id.progres_result_text);
            date = itemView.findViewById(R.id.txtDate);
            image = itemView.findViewById(R.id.template_image);
        }
    }

}
