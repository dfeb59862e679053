/*
 * Shows the signed-in user's list of chats and keeps it live. onCreateView inflates the layout,
 * starts a Firestore read of the user's own document (handled by UserInfoListener, which fills
 * nameString and photo) and binds a MessageAdapter to messageList. It then calls loadMessage,
 * which attaches a MessagesListener to the user's branch of the realtime "Chat" tree. That
 * listener rebuilds messageList and numNewMessage in place on every change, so v must already be
 * inflated when it fires. Tapping a chat reaches onOpenChat, which marks it read on both users'
 * copies and opens MessageChat.
 */
package com.company.trn

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.company.trn.adapters.MessageAdapter
import com.company.trn.adapters.MessageData
import com.company.trn.interface_.OnMessageMain
import com.company.trn.interface_.OnOpenChatListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore

class Message : Fragment(), SwipeRefreshLayout.OnRefreshListener, OnOpenChatListener {
    /**
     * The same instance is handed to MessageAdapter and is cleared and refilled by
     * MessagesListener, so it must be mutated in place rather than reassigned, or the adapter
     * would keep showing the old list.
     */
    var messageList = ArrayList<MessageData>()
    /**
     * Assigned in onCreateView; MessagesListener and onRefresh look views up through it, so they
     * depend on onCreateView having run.
     */
    lateinit var v: View

    lateinit var mAuth: FirebaseAuth
    lateinit var user: FirebaseUser
    lateinit var db: FirebaseFirestore
    /**
     * nameString and photo are filled asynchronously by UserInfoListener; until that completes,
     * onOpenChat writes their initial values into the partner's record.
     */
    var nameString: String = ""
    var photo: String = " "
    /**
     * Counts chats whose last message came from the partner and whose read flag is "0".
     */
    var numNewMessage: Int = 0

    /**
     * Set from outside; while null, the new-message badge callbacks are skipped.
     */
    var onMessageMain: OnMessageMain? = null
    /**
     * Remembers the listener attached by the latest loadMessage so it can be detached before
     * another is added.
     */
    private var messagesListener: MessagesListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        v = inflater.inflate(R.layout.activity_message, container, false)
        retainInstance = true
        (activity as AppCompatActivity).setSupportActionBar(v.findViewById<Toolbar>(R.id.toolbar))
        //проверка подключения к сети
        if (!isOnline(context!!)){
            // Offline only changes the text of the empty-list label; loading still goes ahead, and
            // MessagesListener decides whether that label is visible.
            val info = v.findViewById<TextView>(R.id.messageClear)
            info.text = "Нет интернет соединения"
        }
        db = FirebaseFirestore.getInstance()
        //realtime
        FirebaseDatabase.getInstance()
        mAuth = FirebaseAuth.getInstance()
        // Requires a signed-in user; its uid keys both the Firestore document and the "Chat"
        // branch.
        user = mAuth.currentUser!!
        //установка
        val docRef = db.collection("user").document(user.uid)
        //проверка данных пользователя
        docRef.get().addOnCompleteListener(UserInfoListener(this))

        val chatRv = v.findViewById<RecyclerView>(R.id.messageList_id)
        // Passing this as the listener routes taps on a row to onOpenChat.
        chatRv.adapter = MessageAdapter(messageList, this, user.uid)
        //swipeRefresh
        v.findViewById<SwipeRefreshLayout>(R.id.swipe_container).setOnRefreshListener(this)
        // Configure the refreshing colors
        v.findViewById<SwipeRefreshLayout>(R.id.swipe_container).setProgressBackgroundColorSchemeColor(resources.getColor(R.color.darkToolbar))
        v.findViewById<SwipeRefreshLayout>(R.id.swipe_container).setColorSchemeResources(R.color.refresh_arrow)

        // Runs after the adapter is attached, so the first snapshot has an adapter to notify.
        loadMessage()

        return v
    }

    //добавление прослушки в chat/user
    fun loadMessage(){
        numNewMessage = 0
        //получение данных из таблици realtime
        val database = FirebaseDatabase.getInstance()
        val reference = MessagesListener(this)
        val messageRefInside = database.getReference("Chat")
        // Chat/<uid>/userId holds one child per conversation, keyed by the partner's id, as
        // onOpenChat writes it.
        val refNew = messageRefInside.child(user.uid).child("userId")
        // The listener of an earlier load is replaced, so each change is handled once.
        messagesListener?.let { refNew.removeEventListener(it) }
        messagesListener = reference
        // A value listener fires once with the current data and again on every change;
        // MessagesListener re-sorts the result by time, newest first.
        refNew.orderByChild("time").addValueEventListener(reference)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOpenChat(data: MessageData) {
        //у пользователя сообщение отметится прочитанным
        if (data.lastMessageFrom != user.uid){
            val otherRef = FirebaseDatabase.getInstance().getReference("Chat")
            val uidTwoRef = otherRef.child(user.uid).child("userId").child(data.userTwoId)
            // Rewrites this user's copy with the partner's name and photo and a read flag of "1".
            uidTwoRef.setValue(MessageData(data.name, data.userTwoId, data.photo, data.lastMessage, "1", data.time, data.lastMessageFrom, nameString))
            //у второго пользователя в чате отметится, что собщение прочитано первым
            val otherSecondRef = FirebaseDatabase.getInstance().getReference("Chat").child(data.userTwoId).child("userId").child(user.uid)
            // The partner's copy swaps the names and photo so it describes this user, with the
            // same "1" flag.
            otherSecondRef.setValue(MessageData(nameString, user.uid, photo, data.lastMessage, "1", data.time, data.lastMessageFrom, data.name))
            // Updates the row object held in messageList directly.
            data.read = "1"
        }
        //переход в окно конкретного чата
        val openChat = Intent(context, MessageChat::class.java)
        openChat.putExtra("userFromId", data.userTwoId)
        openChat.putExtra("userTwoName", data.name)
        openChat.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(openChat)
    }


    override fun onRefresh() {
        // The indicator is stopped only after 500 ms. The list is then reloaded only when online;
        // otherwise a toast is shown.
        Handler().postDelayed({
            // Stops the refresh indicator, then reloads the list.
            val swipeExist = v.findViewById<SwipeRefreshLayout>(R.id.swipe_container)
            swipeExist.isRefreshing = false
            //проверка есть ли подключение к сети или нет
            if (isOnline(MyApplication.context)) {
                loadMessage()
            } else {
                Toast.makeText(MyApplication.context, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }
        }, 500)
    }
}
