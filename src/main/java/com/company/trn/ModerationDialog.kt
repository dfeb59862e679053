package com.company.trn

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Tells that the new ad waits for moderation; OK returns to the main screen.
 */
class ModerationDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        return AlertDialog.Builder(requireActivity())
            .setTitle(R.string.sh_moderation_title)
            .setMessage(R.string.sh_moderation_text)
            .setPositiveButton(R.string.sh_ok) { _, _ -> toMain() }
            .create()
    }
}

/**
 * Ends an ad-creation screen: opens MainActivity and closes the host.
 */
internal fun DialogFragment.toMain() {
    val host = activity ?: return
    val intent = Intent(host, MainActivity::class.java)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
    host.finish()
}
