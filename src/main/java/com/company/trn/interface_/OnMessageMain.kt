package com.company.trn.interface_

/**
 * Told by the message list how many chats are unread, to show or clear the badge.
 */
interface OnMessageMain {
    fun onNewMessage(i: Int)
    fun onClearMessage()
}
