/*
 * Checks the user's fetched document for the address typed in the account settings. When the
 * address is not already listed there, it changes the signed-in account's address. Only after that
 * change succeeds does it send a verification letter, write the new address to the local profile
 * and the user's document, and clear the status in both. A rejected change just shows an error
 * toast.
 */
package com.company.trn

import android.widget.Toast
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot

class EditDataMailProfileListener(private val accountSetting: AccountSetting) : OnSuccessListener<DocumentSnapshot> {
    override fun onSuccess(snapshot: DocumentSnapshot) {
        // The Mail field must hold an array, and a match needs an identical string.
        if ((snapshot.get("Mail") as ArrayList<*>).contains(accountSetting.mailString)) {
            Toast.makeText(accountSetting.applicationContext, accountSetting.resources.getString(R.string.already_mail), Toast.LENGTH_SHORT).show()
        } else {
            // The letter and the stored address follow only once the account's address has changed.
            accountSetting.user.updateEmail(accountSetting.mailString).addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Toast.makeText(accountSetting.applicationContext, accountSetting.resources.getString(R.string.error), Toast.LENGTH_SHORT).show()
                    return@addOnCompleteListener
                }
                accountSetting.user.sendEmailVerification()
                Toast.makeText(accountSetting.applicationContext, accountSetting.resources.getString(R.string.change_mail_soon), Toast.LENGTH_SHORT).show()
                accountSetting.mProfile.edit().putString("MAIL", accountSetting.mailString).apply()
                accountSetting.mProfile.edit().putString("STATUS", "").apply()
                accountSetting.db.collection("user").document(accountSetting.mAuth.currentUser!!.uid).apply {
                    update("Mail", accountSetting.mailString)
                    update("Status", "")
                }
            }
        }
    }

}
