/*
 * Conversation list row; the no-arg constructor gives empty strings, photo "-", time 0.
 */
package com.company.trn.adapters

data class MessageData(val name: String, val userTwoId: String, val photo: String, var lastMessage: String, var read: String, val time: Long, val lastMessageFrom: String, val userName: String) {
    constructor() : this("", "", "-", "", "", 0L, "", "")
}
