/*
 * Supplies a RecyclerView with rows inflated from row_layout, each wrapped in the bare
 * View_Holder. The framework's create and bind callbacks delegate to a one-argument
 * onCreateViewHolder and a no-argument onBindViewHolder. getItemCount returns 0, so an attached
 * list asks for no rows.
 */
package com.company.trn.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.company.trn.R;

public class Recycler_View_Adapter extends RecyclerView.Adapter {


    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public class View_Holder extends RecyclerView.ViewHolder {
        public View_Holder(View view) {
            super(view);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateViewHolder(parent);
    }

    public View_Holder onCreateViewHolder(final ViewGroup viewGroup) {
        // Inflating with attachToRoot set to false lets the RecyclerView attach the row itself,
        // while the parent still supplies its layout params.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_layout, viewGroup, false);

        return new View_Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
        onBindViewHolder();
    }

    public void onBindViewHolder() {

    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
