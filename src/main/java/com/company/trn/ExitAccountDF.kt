/*
 * Sign-out confirmation. On yes, it drops the push topic named after the uid, signs out of
 * Firebase, clears the cached profile keys and restarts MainActivity in a fresh task.
 */
package com.company.trn

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging

/**
 * Confirms signing out. The cached profile is cleared (favourite games stay on the device) and
 * the app restarts at MainActivity as a guest.
 */
class ExitAccountDF : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireActivity())
            .setTitle(R.string.sh_exit_title)
            .setMessage(R.string.sh_exit_text)
            .setPositiveButton(R.string.sh_exit_button) { _, _ ->
                val context = requireContext()
                val auth = FirebaseAuth.getInstance()
                // Must run before signOut, because afterwards currentUser is null and the uid is
                // no longer known; with no user, this step is skipped.
                auth.currentUser?.let { FirebaseMessaging.getInstance().unsubscribeFromTopic(it.uid) }
                auth.signOut()
                // Only these five keys are removed; other PROFILE entries, such as CITY written by
                // AccountSetting, stay.
                context.getSharedPreferences("PROFILE", Context.MODE_PRIVATE).edit()
                    .remove("NAME")
                    .remove("USER_ID")
                    .remove("PHOTO")
                    .remove("MAIL")
                    .remove("STATUS")
                    .apply()
                val intent = Intent(context, MainActivity::class.java)
                // CLEAR_TASK empties the back stack, so back cannot return to screens opened while
                // signed in.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }
}
