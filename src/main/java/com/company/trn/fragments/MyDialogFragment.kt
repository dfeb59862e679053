/*
 * Builds an alert dialog with a title, a message and two buttons. The positive button starts an
 * ACTION_VIEW intent for a fixed chat link, and the negative button only closes the dialog.
 */
package com.company.trn.fragments

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.company.trn.R

/**
 * One-time invitation to the app's Telegram chat, shown over the game list.
 */
class MyDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireActivity() throws if the fragment is not attached to an activity.
        return AlertDialog.Builder(requireActivity())
            .setTitle(R.string.sh_tg_title)
            .setMessage(R.string.sh_tg_text)
            .setPositiveButton(R.string.sh_tg_open) { _, _ ->
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_team")))
            }
            .setNegativeButton(R.string.sh_tg_later, null)
            .create()
    }
}
