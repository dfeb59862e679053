/*
 * Shows promo codes in a RecyclerView, each row a circular image from a drawable resource with the
 * code, its title and a date. The two-argument onCreateViewHolder defers to a one-argument
 * overload that inflates template_promo_code. onBindViewHolder fills each row from the list item
 * at that position.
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class PromoCodeAdapter extends RecyclerView.Adapter {

    public Context context;
    public ArrayList<PromoCodeList> list;

    public PromoCodeAdapter(Context context, ArrayList<PromoCodeList> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.template_promo_code, parent, false);
        return new PromoCodeAdapter.ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The list is read live, so the caller's later changes show once the adapter is notified.
        return list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder v = (ViewHolder) holder;
        PromoCodeList p = list.get(position);
        // p.image is a drawable resource id, resolved through the context each time a row is
        // bound.
        v.image.setImageDrawable(context.getResources().getDrawable(p.image));
        v.promo.setText(p.promo);
        v.title.setText(p.title);
        v.date.setText(p.date);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateViewHolder(parent);
    }

    /**
     * A static holder; its four views are found once and reused on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final CircleImageView image;
        public final TextView promo, title, date;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.template_image);
            promo = itemView.findViewById(R.id.template_promo);
            title = itemView.findViewById(R.id.template_title);
            date = itemView.findViewById(R.id.txtDate);
        }
    }

}
