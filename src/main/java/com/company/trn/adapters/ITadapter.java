package com.company.trn.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.company.trn.R;
import com.company.trn.display.DisplayIT;

import java.util.List;

/**
 * Cards of IT project ads. A tap opens DisplayIT with the extras it reads.
 */
public class ITadapter extends RecyclerView.Adapter<AdViewHolder> {

    public Context context;
    public List<ITList> list;

    public ITadapter(Context context, List<ITList> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public AdViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.template_ad, parent, false));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull AdViewHolder v, int position) {
        ITList a = list.get(position);
        v.bind(a.image, a.title, a.sphere, a.stage, a.see);
        v.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(context, DisplayIT.class);
            intent.putExtra("id", a.id);
            intent.putExtra("photo", a.image);
            intent.putExtra("userId", a.userId);
            intent.putExtra("statusPub", a.statusPub);
            if (a.dateUp != null) intent.putExtra("dateUp", a.dateUp.longValue());
            if (a.datePub != null) intent.putExtra("datePub", a.datePub.longValue());
            intent.putExtra("text", a.text);
            intent.putExtra("sphere", a.sphere);
            intent.putExtra("men", a.men);
            intent.putExtra("stage", a.stage);
            intent.putExtra("duration", a.duration);
            intent.putExtra("city", a.city);
            intent.putExtra("invest", a.invest);
            intent.putExtra("level", a.lvl);
            // The context may be the application's, so the screen starts in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        });
    }
}
