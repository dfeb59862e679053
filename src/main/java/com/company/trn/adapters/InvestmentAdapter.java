/*
 * Fills the shared card from an InvestmentList item and, on tap, starts DisplayInvest with its
 * fields through AdCardAdapter.open.
 */
package com.company.trn.adapters;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.company.trn.display.DisplayInvest;

import java.util.List;

/**
 * Cards of investment ads. A tap opens DisplayInvest with the extras it reads.
 */
public class InvestmentAdapter extends AdCardAdapter<InvestmentList> {

    public InvestmentAdapter(Context context, List<InvestmentList> list) {
        super(context, list);
    }

    @Override
    public void onBindViewHolder(@NonNull AdViewHolder v, int position) {
        InvestmentList a = list.get(position);
        // The lines are the sum sought and the return; see toggles the "new" badge.
        v.bind(a.image, a.title, a.sumInvest, a.returnMoney, a.see);
        v.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(context, DisplayInvest.class);
            intent.putExtra("id", a.id);
            intent.putExtra("photo", a.image);
            intent.putExtra("userId", a.userId);
            intent.putExtra("statusPub", a.statusPub);
            // Dates are added only when set, since longValue on null would throw.
            if (a.dateUp != null) intent.putExtra("dateUp", a.dateUp.longValue());
            if (a.datePub != null) intent.putExtra("datePub", a.datePub.longValue());
            intent.putExtra("text", a.text);
            intent.putExtra("innovation", a.innovation);
            intent.putExtra("sumInvest", a.sumInvest);
            intent.putExtra("durationProject", a.durationProject);
            intent.putExtra("returnMoney", a.returnMoney);
            intent.putExtra("city", a.city);
            intent.putExtra("persentInv", a.persentInv);
            open(intent);
        });
    }
}
