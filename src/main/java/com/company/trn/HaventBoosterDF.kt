package com.company.trn

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * The ad is published; there is no booster to promote it. OK returns to the main screen.
 */
class HaventBoosterDF : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        return AlertDialog.Builder(requireActivity())
            .setTitle(R.string.sh_published_title)
            .setMessage(R.string.sh_havent_booster_text)
            .setPositiveButton(R.string.sh_ok) { _, _ -> toMain() }
            .create()
    }
}
