/*
 * Base activity owning one loading dialog, which showProgressDialog creates on first use and
 * reuses on later calls.
 */
package com.company.trn

import android.app.ProgressDialog
import androidx.appcompat.app.AppCompatActivity

/**
 * Activity with a shared "loading" dialog that blocks the screen until hidden.
 */
open class LoadActivity : AppCompatActivity() {
    private var mProgressDialog: ProgressDialog? = null

    fun showProgressDialog() {
        val dialog = mProgressDialog ?: ProgressDialog(this).apply {
            setMessage(getString(R.string.sh_progress))
            isIndeterminate = true
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }.also { mProgressDialog = it }
        // A second call while the dialog is shown, or a call on a finishing activity, does
        // nothing.
        if (!isFinishing && !dialog.isShowing) dialog.show()
    }

    fun hideProgressDialog() {
        if (mProgressDialog?.isShowing == true) mProgressDialog?.dismiss()
    }

    override fun onDestroy() {
        // Dismissed before destruction so the dialog does not outlive its window.
        hideProgressDialog()
        super.onDestroy()
    }
}
