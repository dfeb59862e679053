/*
 * Fills the account settings screen from the user's fetched document and mirrors the same values
 * into the local profile. Phone, mail and city are applied only when present and non-empty, so
 * blank fields keep what the screen already shows, while name and photo are always applied. The ad
 * id list is kept on accountSetting for the photo upload path. The progress dialog is hidden only
 * after every field is set.
 */
package com.company.trn

import android.widget.EditText
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView

class InitFieldListener(private val accountSetting: AccountSetting) : OnSuccessListener<DocumentSnapshot> {
    override fun onSuccess(snapshot: DocumentSnapshot) {
        // Elvis binds tighter than !=, so a null or empty value skips the block.
        if (snapshot.get("Telephone", String::class.java) ?: "" != "") {
            // For example, 79161234567 becomes +7 916 123-45-67.
            accountSetting.numberString = snapshot.get("Telephone", String::class.java)!!
            // Shows the stored digits as +X XXX XXX-XX-XX
            accountSetting.findViewById<EditText>(R.id.number).setText("+" + accountSetting.numberString.substring(0, minOf(accountSetting.numberString.length, 1)) + " " + accountSetting.numberString.substring(1, minOf(accountSetting.numberString.length, 4)) + " " +
                    accountSetting.numberString.substring(4, minOf(accountSetting.numberString.length, 7)) + "-" + accountSetting.numberString.substring(7, minOf(accountSetting.numberString.length, 9)) + "-" + accountSetting.numberString.substring(9, minOf(accountSetting.numberString.length, 11)))
            // The profile keeps the raw digits, not the formatted text.
            accountSetting.mProfile.edit().putString("PHONE", accountSetting.numberString).apply()
        }
        if (snapshot.get("Mail", String::class.java) ?: "" != "") {
            accountSetting.mailString = snapshot.get("Mail", String::class.java)!!
            accountSetting.findViewById<EditText>(R.id.mail).setText(accountSetting.mailString)
            accountSetting.mProfile.edit().putString("MAIL", accountSetting.mailString).apply()
        }
        if (snapshot.get("City", String::class.java) ?: "" != "") {
            accountSetting.findViewById<EditText>(R.id.city_id).setText(snapshot.get("City", String::class.java))
            accountSetting.mProfile.edit().putString("CITY", snapshot.get("City", String::class.java)).apply()
        }
        // This is null when the document has no myAd field.
        accountSetting.listAd = snapshot.get("myAd") as List<String>?
        accountSetting.findViewById<EditText>(R.id.name_id).setText(snapshot.get("Name", String::class.java))
        Picasso.get().load(snapshot.get("Photo", String::class.java)).into(accountSetting.findViewById<CircleImageView>(R.id.profile_image))
        // One editor writes name and photo together.
        val editor = accountSetting.mProfile.edit()
        editor.putString("NAME", snapshot.get("Name", String::class.java))
        editor.putString("PHOTO", snapshot.get("Photo", String::class.java))
        editor.apply()
        accountSetting.hideProgressDialog()
    }

}
