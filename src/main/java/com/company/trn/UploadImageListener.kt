/*
 * Handles a finished image upload: it closes the progress dialog, requests the uploaded file's
 * download URL and hands itself to UploadImageSuccessListener, which reads accountSetting through
 * it. The loaded toast appears before the URL arrives.
 */
package com.company.trn

import android.app.ProgressDialog
import android.widget.Toast
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.storage.UploadTask

class UploadImageListener(val accountSetting: AccountSetting, private val progressDialog: ProgressDialog) : OnSuccessListener<UploadTask.TaskSnapshot> {
    override fun onSuccess(taskSnapshot: UploadTask.TaskSnapshot) {
        progressDialog.dismiss()
        val urlTask = accountSetting.ref.downloadUrl
        urlTask.addOnSuccessListener(UploadImageSuccessListener(this))
        Toast.makeText(accountSetting.applicationContext, accountSetting.resources.getString(R.string.loaded), Toast.LENGTH_SHORT).show()
    }

}
