package com.company.trn

import android.app.ProgressDialog
import android.content.Context
import androidx.fragment.app.Fragment

/**
 * Fragment that owns a "loading" dialog; subclasses create and show it, this hides it.
 */
open class LoadFragment : Fragment() {
    var mProgressDialog: ProgressDialog? = null

    fun hideProgressDialog() {
        if (mProgressDialog?.isShowing == true) mProgressDialog?.dismiss()
    }

    fun isOnline(context: Context?): Boolean = context != null && com.company.trn.isOnline(context)

    override fun onDestroyView() {
        hideProgressDialog()
        super.onDestroyView()
    }
}
