package com.company.trn.adapters

/**
 * All parameters have defaults, so a no-argument constructor also exists.
 */
data class ChatMessage(val id: String = "", val messageText: String = "", val messageUser: String = "", val image: String = "", val messageTime: Long = 0, var myId: String = "")
