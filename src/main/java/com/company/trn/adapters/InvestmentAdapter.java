package com.company.trn.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.company.trn.R;
import com.company.trn.display.DisplayInvest;

import java.util.List;

/**
 * Cards of investment ads. A tap opens DisplayInvest with the extras it reads.
 */
public class InvestmentAdapter extends RecyclerView.Adapter<AdViewHolder> {

    public Context context;
    public List<InvestmentList> list;

    public InvestmentAdapter(Context context, List<InvestmentList> list) {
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
        InvestmentList a = list.get(position);
        v.bind(a.image, a.title, a.sumInvest, a.returnMoney, a.see);
        v.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(context, DisplayInvest.class);
            intent.putExtra("id", a.id);
            intent.putExtra("photo", a.image);
            intent.putExtra("userId", a.userId);
            intent.putExtra("statusPub", a.statusPub);
            if (a.dateUp != null) intent.putExtra("dateUp", a.dateUp.longValue());
            if (a.datePub != null) intent.putExtra("datePub", a.datePub.longValue());
            intent.putExtra("text", a.text);
            intent.putExtra("innovation", a.innovation);
            intent.putExtra("sumInvest", a.sumInvest);
            intent.putExtra("durationProject", a.durationProject);
            intent.putExtra("returnMoney", a.returnMoney);
            intent.putExtra("city", a.city);
            intent.putExtra("persentInv", a.persentInv);
            // The context may be the application's, so the screen starts in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        });
    }
}
