/*
 * Chat message record; defaults on every field also give a no-argument constructor.
 */
package com.company.trn.adapters

data class ChatMessage(@JvmField val id: String = "", @JvmField val messageText: String = "", @JvmField val messageUser: String = "", @JvmField val image: String = "", @JvmField val messageTime: Long = 0, @JvmField var myId: String = "")
