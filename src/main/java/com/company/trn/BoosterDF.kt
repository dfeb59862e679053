/*
 * Dialog about boosters: its invite button opens InvitedFriends, and its close button only
 * dismisses.
 */
package com.company.trn

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Explains boosters: what they do and that they are earned by inviting friends.
 */
class BoosterDF : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireActivity())
            .setTitle(R.string.sh_booster_title)
            .setMessage(R.string.sh_booster_text)
            .setPositiveButton(R.string.sh_booster_invite) { _, _ ->
                val intent = Intent(activity, InvitedFriends::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // The AlertDialog closes itself after this handler returns, so the host screen
                // stays below InvitedFriends.
                startActivity(intent)
            }
            .setNegativeButton(R.string.sh_booster_close, null)
            .create()
    }
}
