/*
 * Updates the upload dialog's percentage as bytes arrive. For example, 512 of 2048 bytes gives
 * 25.0, shown as 25%, and toInt drops any fraction, so 99.9 shows as 99.
 */
package com.company.trn

import android.app.ProgressDialog
import com.google.firebase.storage.OnProgressListener
import com.google.firebase.storage.UploadTask

class UploadImageProgressListener(private val accountSetting: AccountSetting, private val progressDialog: ProgressDialog) : OnProgressListener<UploadTask.TaskSnapshot> {
    override fun onProgress(taskSnapshot: UploadTask.TaskSnapshot) {
        val progress = 100.0 * taskSnapshot.bytesTransferred / taskSnapshot.totalByteCount
        progressDialog.setMessage(accountSetting.resources.getString(R.string.loading) + " " + progress.toInt() + "%")
    }

}
