package com.company.trn

import android.app.Dialog
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore

/**
 * Offers to spend a booster on the just published game ad: it becomes a promoted entry
 * (STATUS "2") for a day counted from DateUp, and the user's booster count drops by one.
 * Arguments: "id" (the ad id without its "game_" prefix), "userId", "booster".
 */
class HaveBoosterDF : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        val args = requireArguments()
        val id = args.getString("id")
        val userId = args.getString("userId")
        val booster = args.getInt("booster")
        return AlertDialog.Builder(requireActivity())
            .setTitle(R.string.sh_published_title)
            .setMessage(getString(R.string.sh_have_booster_text, booster))
            .setPositiveButton(R.string.sh_have_booster_use) { _, _ ->
                val db = FirebaseFirestore.getInstance()
                val ad = db.collection("game").document("game_$id")
                ad.update("STATUS", "2")
                ad.update("DateUp", FieldValue.serverTimestamp())
                db.collection("user").document(userId!!).collection("openData").document("openData")
                    .update("booster", (booster - 1).toLong())
                Toast.makeText(activity, R.string.sh_have_booster_done, Toast.LENGTH_SHORT).show()
                toMain()
            }
            .setNegativeButton(R.string.sh_have_booster_skip) { _, _ -> toMain() }
            .create()
    }
}
