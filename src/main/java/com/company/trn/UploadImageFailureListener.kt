/*
 * Runs when an image upload fails: it closes the upload's progress dialog and shows a short error
 * toast, and the exception itself is neither shown nor logged.
 */
package com.company.trn

import android.app.ProgressDialog
import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener

class UploadImageFailureListener(private val accountSetting: AccountSetting, private val progressDialog: ProgressDialog) : OnFailureListener {
    override fun onFailure(e: Exception) {
        progressDialog.dismiss()
        Toast.makeText(accountSetting.applicationContext, accountSetting.resources.getString(R.string.error), Toast.LENGTH_SHORT).show()
    }

}
