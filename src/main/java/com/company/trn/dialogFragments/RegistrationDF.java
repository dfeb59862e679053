/*
 * Builds a two-button dialog whose title, message and labels all come from string resources. The
 * positive button starts LoginActivity in a new task. The negative button's listener is empty, so
 * it only closes the dialog, since an AlertDialog button dismisses it after its listener runs.
 */
package com.company.trn.dialogFragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.company.trn.R;
import com.company.trn.login.LoginActivity;

/**
 * Shown to a guest who tries a feature that needs an account; leads to sign-up / sign-in.
 */
public class RegistrationDF extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.sh_registration_title))
                .setMessage(getResources().getString(R.string.sh_registration_text))
                .setPositiveButton(getResources().getString(R.string.sh_registration_button), (dialogInterface, i) -> {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                })
                .setNegativeButton(getResources().getString(R.string.cancel), (dialogInterface, i) -> {

                })
                .create();
    }
}
