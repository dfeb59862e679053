/*
 * Dialog that asks the user to rate the app. Its positive button logs an AppMetrica event and
 * opens the app's store page through a market: URI, showing an error toast when nothing can handle
 * it; the neutral button has an empty handler, so pressing it only closes the dialog as
 * AlertDialog buttons do by default.
 */
package com.company.trn;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.yandex.metrica.YandexMetrica;

public class RateAppDF extends DialogFragment {

    /**
     * Held as a field but created fresh on every onCreateDialog call, so a recreated dialog gets a
     * new builder.
     */
    public AlertDialog.Builder builder;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.thanks))
                .setMessage(getResources().getString(R.string.rate_text))
                .setPositiveButton(Html.fromHtml(getResources().getString(R.string.rate_but)), (dialog, id) -> {
                    // Переходи в pm для отзыва
                    YandexMetrica.reportEvent("Переходи в pm для отзыва");
                    // The market: scheme is resolved by whatever installed app claims it; the
                    // package id is fixed in the string.
                    final Uri uri = Uri.parse("market://details?id=com.company.trn");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // When no installed app handles market: URIs, startActivity throws
                    // ActivityNotFoundException, which is caught here and reported with a long
                    // toast instead of crashing.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.error),
                                Toast.LENGTH_LONG).show();
                    }
                })
                .setNeutralButton(getResources().getString(R.string.already_done), (dialog, id) -> {
                    //  пользователь нажимает кнопку, ничего не делай

                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

}
