/*
 * Rebuilds the chat list each time the realtime "Chat" branch of the current user changes. Every
 * snapshot holds the whole set of conversations, not a delta, so Message's list and unread count
 * are cleared and filled again. The listener then notifies the adapter, updates the badge through
 * onMessageMain and toggles the empty-list label. It writes directly into Message's fields and
 * views, so that fragment's view must exist.
 */
package com.company.trn

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.company.trn.adapters.MessageData
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseException
import com.google.firebase.database.ValueEventListener
import com.yandex.metrica.YandexMetrica

class MessagesListener(private val message: Message) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        message.messageList.clear()
        message.numNewMessage = 0
        snapshot.children.forEach {
            try {
                // A child that cannot be converted throws DatabaseException; it is reported and
                // skipped while the others are still listed.
                val show = it.getValue(MessageData::class.java)!!
                // Gives a one-line preview, for example "  hi\nthere " becomes "hi there".
                show.lastMessage = show.lastMessage.trim().replace("\n", " ")
                //если у пользователя есть непрочитанные сообщения
                if (show.read == "0" && show.lastMessageFrom == show.userTwoId){
                    //появление значка сообщения с числом
                    message.numNewMessage++
                }
                //заполнение списка
                message.messageList.add(show)
            }
            catch (e: DatabaseException) {
                YandexMetrica.reportError("Неверное сообщение", e)
            }
        }
        //если в списке есть сообщения
        if (message.messageList.size > 1) message.messageList.sortByDescending {
            it.time
        }
        message.v.findViewById<RecyclerView>(R.id.messageList_id).adapter?.notifyDataSetChanged()
        //проверка на установку значка
        if (message.numNewMessage != 0 && message.onMessageMain != null){
            message.onMessageMain?.onNewMessage(message.numNewMessage)
        }
        //нет новых сообщений
        else if (message.onMessageMain != null){
            message.onMessageMain?.onClearMessage()
        }
        //надпись о пустом списке
        if (message.messageList.isEmpty()) message.v.findViewById<TextView>(R.id.messageClear).visibility = View.VISIBLE
        else message.v.findViewById<TextView>(R.id.messageClear).visibility = View.GONE
    }
    /**
     * A cancelled listener leaves the last shown list unchanged.
     */
    override fun onCancelled(error: DatabaseError) { }
}
