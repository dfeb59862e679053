/*
 * Callback that receives the MessageData of a chat that is to be opened.
 */
package com.company.trn.interface_

import com.company.trn.adapters.MessageData

interface OnOpenChatListener {
    fun onOpenChat(data: MessageData)
}
