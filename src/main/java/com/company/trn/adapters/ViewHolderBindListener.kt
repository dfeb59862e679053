/*
 * Passes a row click and that row's MessageData to the holder's listener; if the listener is null,
 * clicks do nothing.
 */
package com.company.trn.adapters

import android.view.View

class ViewHolderBindListener(private val holder : ViewHolder,private val element : MessageData) : View.OnClickListener {
    override fun onClick(v: View?) {
        holder.onOpenChatListener?.onOpenChat(element)
    }
}
