/*
 * Builds an item-list dialog in which a tap starts the matching create screen with Status set to
 * Create, the value CreateIT reads to create a new ad rather than edit one.
 */
package com.company.trn.dialogFragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.company.trn.R;
import com.company.trn.create.CreateAnnouncement;
import com.company.trn.create.CreateBusiness;
import com.company.trn.create.CreateIT;
import com.company.trn.create.CreateInvest;
import com.company.trn.create.CreateMusic;
import com.company.trn.create.CreateSport;

/**
 * Asks which kind of ad to add and opens its create screen in "Create" mode. The screens follow
 * the order of R.array.add_ad_kinds.
 */
public class AddAdDF extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The tapped index i picks the class, so the string array must hold these six kinds in
        // exactly this order.
        Class<?>[] screens = {CreateAnnouncement.class, CreateSport.class, CreateInvest.class,
                CreateMusic.class, CreateIT.class, CreateBusiness.class};
        return new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.lb_game_create))
                .setItems(R.array.add_ad_kinds, (dialogInterface, i) -> {
                    // Every launch gets the NEW_TASK flag and only the Status extra, with no
                    // document id.
                    Intent intent = new Intent(getActivity(), screens[i]);
                    intent.putExtra("Status", "Create");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                })
                .create();
    }
}
