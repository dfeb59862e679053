/*
 * Confirmation dialog whose positive button finishes the hosting activity, while the negative
 * button only closes the dialog.
 */
package com.company.trn.dialogFragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.company.trn.R;

public class SaveDataDF extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.delete_acc_confirmation))
                .setMessage(getResources().getString(R.string.save_data_text))
                .setPositiveButton("Закрыть", (dialogInterface, i) -> {
                    // Finishing the activity tears this dialog down with it; the fragment must
                    // still be attached here, or getActivity() is null.
                    getActivity().finish();
                })
                .setNegativeButton(getResources().getString(R.string.cancel), (dialogInterface, i) -> {

                })
                .setOnKeyListener((dialog, keyCode, event) -> {
                    // Returning false passes every key to default handling, so back cancels this
                    // dialog, which stays cancelable.
                    return false;
                })
                .create();
    }
}
