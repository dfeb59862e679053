/*
 * Once the uploaded image's download URL is known, keeps it on accountSetting, writes it to the
 * user's document and local profile, and shows it in the profile picture. It then copies the same
 * URL into the Photo field of every ad listed in listAd, which InitFieldListener filled from the
 * user's document.
 */
package com.company.trn

import android.net.Uri
import com.google.android.gms.tasks.OnSuccessListener
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView

class UploadImageSuccessListener(private val uploadImage: UploadImageListener) : OnSuccessListener<Uri> {
    override fun onSuccess(uri: Uri) {
        uploadImage.accountSetting.uriString = uri.toString()
        uploadImage.accountSetting.db.collection("user").document(uploadImage.accountSetting.user.uid).update("Photo", uri.toString())
        uploadImage.accountSetting.mProfile.edit().putString("PHOTO", uri.toString()).apply()
        Picasso.get().load(uri.toString()).into(uploadImage.accountSetting.findViewById<CircleImageView>(R.id.profile_image))
        // Each ad id carries a prefix that tells which collection holds it
        uploadImage.accountSetting.listAd?.let {
            // The checks are separate ifs using contains rather than a prefix test, so an id
            // holding several markers is updated in each matching collection.
            for (i in it) {
                if (i.contains("bs_")) {
                    // uriString was set above, so it equals the new URL.
                    uploadImage.accountSetting.db.collection("bissiness").document(i).update("Photo", uploadImage.accountSetting.uriString)
                }
                if (i.contains("inv_")) {
                    uploadImage.accountSetting.db.collection("investments").document(i).update("Photo", uploadImage.accountSetting.uriString)
                }
                if (i.contains("iT_")) {
                    uploadImage.accountSetting.db.collection("iT").document(i).update("Photo", uploadImage.accountSetting.uriString)
                }
                if (i.contains("sp_")) {
                    uploadImage.accountSetting.db.collection("sport").document(i).update("Photo", uploadImage.accountSetting.uriString)
                }
                if (i.contains("game_")) {
                    uploadImage.accountSetting.db.collection("game").document(i).update("Photo", uploadImage.accountSetting.uriString)
                }
                if (i.contains("mus_")) {
                    uploadImage.accountSetting.db.collection("music").document(i).update("Photo", uploadImage.accountSetting.uriString)
                }
            }
        }
    }

}
