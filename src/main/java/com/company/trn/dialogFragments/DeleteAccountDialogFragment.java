package com.company.trn.dialogFragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.company.trn.R;
import com.company.trn.login.LoginActivity;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.List;

public class DeleteAccountDialogFragment extends DialogFragment {
    public FirebaseUser user;
    public FirebaseAuth mAuth;
    public FirebaseFirestore db;
    public Intent intent;
    public List<String> pubDocument;
   @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
       // Initialised here so the FirebaseAuth and Firestore lookups below have a default app to
       // attach to.
       FirebaseApp.initializeApp(getContext());
       mAuth=FirebaseAuth.getInstance();
       user=mAuth.getCurrentUser();
       db=FirebaseFirestore.getInstance();
       AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
               .setTitle(getResources().getString(R.string.delete_acc_confirmation))
               .setMessage(getResources().getText(R.string.delete_acc_confirmation_text))
               .setPositiveButton(Html.fromHtml(getResources().getString(R.string.delete)), (dialogInterface, i) -> {
                   // The dialog and this fragment are gone before the reads below complete, so
                   // the activity is kept here.
                   Activity activity = getActivity();
                   // The user's own document is read first because its "myAd" list is the only
                   // source of publication ids to remove.
                   db.collection("user").document(user.getUid()).get().addOnSuccessListener(documentSnapshot -> {
                       // Unchecked cast: "myAd" is expected to hold a list of strings. If the
                       // field is absent the loop is skipped, but the user record and account are
                       // still deleted.
                       pubDocument = (List<String>) documentSnapshot.get("myAd");
                       // Remove every publication of the user from the collection matching its id prefix
                       if (pubDocument != null)
                           for (int j = 0; j < pubDocument.size(); j++) {
                               // The checks are independent, so an id containing more than one
                               // prefix is deleted from every collection whose prefix it contains.
                               if (pubDocument.get(j).contains("bs_"))
                                   db.collection("bissiness").document(pubDocument.get(j)).delete();
                               if (pubDocument.get(j).contains("game_"))
                                   db.collection("game").document(pubDocument.get(j)).delete();
                               if (pubDocument.get(j).contains("iT_"))
                                   db.collection("iT").document(pubDocument.get(j)).delete();
                               if (pubDocument.get(j).contains("inv_"))
                                   db.collection("investments").document(pubDocument.get(j)).delete();
                               if (pubDocument.get(j).contains("mus_"))
                                   db.collection("music").document(pubDocument.get(j)).delete();
                               if (pubDocument.get(j).contains("sp_"))
                                   db.collection("sport").document(pubDocument.get(j)).delete();
                           }
                       // These deletes are not awaited; sign-out and navigation below wait only
                       // for the account's own deletion, and a refused one keeps the user signed in.
                       db.collection("user").document(user.getUid()).delete();
                       user.delete().addOnCompleteListener(task -> {
                           if (!task.isSuccessful()) {
                               Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
                               return;
                           }
                           user = null;
                           mAuth.signOut();
                           intent = new Intent(activity, LoginActivity.class);
                           // Requests a new task for the login screen. The current activity is then
                           // finished so back does not return to it.
                           intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                           activity.startActivity(intent);
                           activity.finish();
                       });
                   });
               })
               .setNegativeButton(getResources().getString(R.string.cancel), (dialogInterface, i) -> {

               })
               .setCancelable(false);
       return builder.create();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning null leaves the dialog content to onCreateDialog alone.
        requireDialog().setCanceledOnTouchOutside(false);
        return null;
    }
}
