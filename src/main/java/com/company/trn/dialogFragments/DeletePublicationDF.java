/*
 * Confirmation dialog that withdraws one publication. It reads the target collection and document
 * id from its arguments, and on OK it overwrites that document's STATUS field with "-1" instead of
 * deleting it, then relaunches MainActivity in a new task. Touching outside and the back key
 * cannot dismiss the dialog. A released back key instead sends the user to MainActivity without
 * changing the document.
 */
package com.company.trn.dialogFragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

public class DeletePublicationDF extends DialogFragment {
    public String collection, idDoc;
    public Intent intent;
    public FirebaseUser user;
    public FirebaseFirestore db;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        intent = new Intent(getActivity(), MainActivity.class);
        // Both arguments are required: without an arguments bundle, getArguments() returns null
        // and building the dialog throws here.
        collection = getArguments().getString("collection");
        idDoc = getArguments().getString("idDoc");
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();
        user = mAuth.getCurrentUser();
        return builder
                .setTitle(getResources().getString(R.string.delete_acc_confirmation))
                .setMessage(getResources().getString(R.string.remove_pub))
                .setPositiveButton(Html.fromHtml("OK"), (dialogInterface, i) -> {
                    // The update is not awaited, so the toast and navigation below happen whether
                    // or not the write succeeds.
                    db.collection(collection).document(idDoc).update("STATUS","-1");
                    Toast.makeText(getActivity(),getResources().getString(R.string.taken_from_pub),Toast.LENGTH_SHORT).show();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                })
                .setNegativeButton(getResources().getString(R.string.cancel), (dialogInterface, i) -> {

                })
                .setCancelable(false)
                .setOnKeyListener((dialog, keyCode, event) -> {
                    // Only the key release triggers navigation, so one back press launches
                    // MainActivity once rather than on both the down and up events.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        intent = new Intent(getActivity(), MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    // Returning false leaves the key to default handling, which
                    // setCancelable(false) keeps from closing the dialog.
                    return false;
                })
                .create();

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        requireDialog().setCanceledOnTouchOutside(false);
        return null;
    }
}
