/*
 * Non-cancelable dialog whose every exit launches MainActivity in a new task. The positive button
 * first shows a toast with the same text as its label, the negative button adds a "fromIntent"
 * extra of "Add", and a released back key launches it plainly. Touching outside is also disabled,
 * so these three are the only ways out.
 */
package com.company.trn.dialogFragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.company.trn.MainActivity;
import com.company.trn.R;

public class FreeOrPayDialogFragment extends DialogFragment {
    public Intent intent;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.ad_pub))
                .setMessage(getResources().getString(R.string.ad_pub_text))
                .setPositiveButton(getResources().getString(R.string.soon), (dialogInterface, i) -> {
                    Toast.makeText(getActivity(),getResources().getString(R.string.soon),Toast.LENGTH_SHORT).show();
                    intent = new Intent(getActivity(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                })
                .setNegativeButton(getResources().getString(R.string.ad_pub_return), (dialogInterface, i) -> {
                    intent = new Intent(getActivity(), MainActivity.class);
                    // This extra is all that sets this launch apart from the positive-button and
                    // back-key launches.
                    intent.putExtra("fromIntent", "Add");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                })
                .setCancelable(false)
                .setOnKeyListener((dialog, keyCode, event) -> {
                    // Checking ACTION_UP keeps a single back press from launching MainActivity
                    // twice.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        intent = new Intent(getActivity(), MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    // Returning false leaves the key to default handling, which
                    // setCancelable(false) keeps from closing the dialog.
                    return false;
                });
        return builder.create();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Blocks dismissal by outside touches; returning null keeps the AlertDialog's own layout
        // as the content.
        requireDialog().setCanceledOnTouchOutside(false);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DarkStyle);
        return null;
    }
}
