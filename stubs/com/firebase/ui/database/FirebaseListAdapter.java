// Stand-in for FirebaseUI's FirebaseListAdapter: a ListView adapter over the children of a database query.
package com.firebase.ui.database;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public abstract class FirebaseListAdapter<T> extends BaseAdapter {
    protected final Activity mActivity;
    protected final Class<T> mModelClass;
    protected final int mLayout;
    private final List<DataSnapshot> mSnapshots = new ArrayList<>();
    private final Query mRef;
    private final ValueEventListener mListener;

    public FirebaseListAdapter(Activity activity, Class<T> modelClass, int modelLayout, Query ref) {
        mActivity = activity;
        mModelClass = modelClass;
        mLayout = modelLayout;
        mRef = ref;
        // This stub re-reads the whole child list on every value event and ignores cancellation,
        // whereas FirebaseUI's adapter follows child events one at a time.
        mListener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                mSnapshots.clear();
                for (DataSnapshot child : snapshot.getChildren()) mSnapshots.add(child);
                notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    /** Stops listening to the reference. */
    public void cleanup() {
        mRef.removeEventListener(mListener);
    }

    @Override
    public int getCount() {
        return mSnapshots.size();
    }

    @Override
    public T getItem(int position) {
        return mSnapshots.get(position).getValue(mModelClass);
    }

    @Override
    public long getItemId(int position) {
        return mSnapshots.get(position).getKey().hashCode();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) view = mActivity.getLayoutInflater().inflate(mLayout, parent, false);
        populateView(view, getItem(position), position);
        return view;
    }

    protected abstract void populateView(View v, T model, int position);
}
