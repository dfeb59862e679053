/*
 * Declares a RecyclerView adapter that also listens for clicks, with an inner ViewHolder type. The
 * framework's two-argument onCreateViewHolder hands off to a one-argument overload, and
 * onBindViewHolder casts each incoming holder to the inner type before use.
 */
package com.company.trn.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class AllAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /* изменить или удалить (заглушка!) */
    @Override
    public void onClick(View view) {

    }

    // класс для создания View для каждого элемента
    public class ViewHolder extends RecyclerView.ViewHolder {

        protected ViewHolder() {
            super(null);
        }
    }


    @Override
    public int getItemCount() {
        throw new NullPointerException();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The cast assumes every holder came from this adapter's onCreateViewHolder.
        ViewHolder viewHolder = (ViewHolder) holder;
        throw new NullPointerException();
    }

    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        throw new NullPointerException();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is dropped, so all rows share one holder type.
        return onCreateViewHolder(parent);
    }
}
