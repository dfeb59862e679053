/*
 * Shows a one-to-one chat between the signed-in user and another user whose id comes from the
 * launching intent, and sends new messages. Firestore supplies both users' profiles through
 * ChatUserLoader, with the sender's own name and photo cached in the "PROFILE" preferences. A
 * Realtime Database listener on Chat/{me}/{other} refills chatList, which the RecyclerView adapter
 * reads directly. Sending writes the message and a conversation summary twice, once under each
 * user's node, so both sides see the same history. The listener is registered in onCreate and must
 * be removed in onDestroy.
 */
package com.company.trn

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.company.trn.adapters.ChatAdapter
import com.company.trn.adapters.ChatMessage
import com.company.trn.adapters.MessageData
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.yandex.metrica.YandexMetrica

import java.util.Calendar
import unnamed.ChatUserLoader

class MessageChat : BaseSwipeToDismissActivity() {

    /**
     * Taken from FirebaseAuth with a non-null assertion, so opening this screen while signed out
     * throws.
     */
    private lateinit var user : FirebaseUser
    private lateinit var userTwoId : String
    lateinit var userSenderName : String
    lateinit var userImageProfile : String
    /**
     * Never assigned in this class; sending is refused until it has been set.
     */
    lateinit var userTwoImageProfile : String
    private lateinit var mProfile : SharedPreferences
    private lateinit var db: FirebaseFirestore
    private lateinit var defIntent : Intent
    /**
     * The same instance is handed to ChatAdapter, so clearing or filling it changes what the
     * adapter shows once it is notified.
     */
    private val chatList: ArrayList<ChatMessage> = ArrayList()
    private lateinit var chatRef: DatabaseReference
    private lateinit var chatListener: ValueEventListener


    override fun isActivityDraggable(): Boolean
        = true

    override fun getLayoutId(): Int
        = R.layout.activity_messaging_chat


    fun error(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_messaging_chat)

        // Resizes the window when the keyboard opens so the input field stays on screen.
        window.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)





        // A missing extra falls back to the literal "0" rather than stopping, so every later path
        // is built from "0".
        userTwoId = intent.getStringExtra("userFromId") ?: "0"
        findViewById<TextView>(R.id.nameTwoUser).text = intent.getStringExtra("userTwoName") ?: "0"



        user = FirebaseAuth.getInstance().currentUser!!
        db = FirebaseFirestore.getInstance()

        mProfile = getSharedPreferences("PROFILE", Context.MODE_PRIVATE)


        defIntent = Intent(this, AccountViewer::class.java)





        // Any failure loading the other user's document shows the error text and closes the chat.
        db.collection("user").document(userTwoId).get().addOnSuccessListener(ChatUserLoader(0, this)).addOnFailureListener(OnFailureListener { exception ->
            Toast. makeText(this,exception.message.toString(),Toast.LENGTH_LONG).show()
            finish()
        })

        // Both cached values must be non-empty; if either is blank, the sender's own Firestore
        // document is loaded instead.
        if (mProfile.getString("NAME", "") != "" && mProfile.getString("PHOTO", "") != "") {
            userSenderName = mProfile.getString("NAME", "")!!
            userImageProfile = mProfile.getString("PHOTO", "")!!
        }else{
            db.collection("user").document(this.user.uid).get().addOnSuccessListener(ChatUserLoader(1, this))
        }



        findViewById<RecyclerView>(R.id.chatList_id).adapter = ChatAdapter(applicationContext, chatList)






        // Opens AccountViewer for the other user; the shared intent is reused, so each tap
        // overwrites the same "id" extra.
        findViewById<LinearLayout>(R.id.profile_info).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                defIntent.putExtra("id", userTwoId)
                defIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(defIntent)
            }
        })

        // Only the current user's copy of the conversation is read; the partner's mirrored copy is
        // written in onClick.
        chatRef =
            FirebaseDatabase.getInstance().getReference("Chat").child(user.uid).child(userTwoId)

        // Every change delivers the whole conversation, so the list is cleared and rebuilt rather
        // than appended to. The listener is removed when the chat is destroyed.
        chatListener = chatRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                chatList.clear()
                for (item in dataSnapshot.children) {
                    val mess = item.getValue(ChatMessage::class.java)
                    // The assertion throws if a child cannot be mapped to ChatMessage; myId
                    // records the viewer so each message can be compared with the current user.
                    mess!!.myId = user.uid
                    chatList.add(mess)
                    findViewById<RecyclerView>(R.id.chatList_id).adapter?.notifyDataSetChanged()
                }

                // The empty-chat label is only made visible here; onClick hides it after a send.
                if (chatList.isEmpty()){
                    findViewById<TextView>(R.id.messageClear).visibility = View.VISIBLE
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {

            }
        })


    }


    /**
     * Dispatches by view id, and only the send button is handled. Each write below reads the text
     * field and the clock again, so the four timestamps can differ by a few milliseconds.
     */
    fun onClick(v: View){
        when (v.id) {
            R.id.send -> {
                // The predicate trims every char up to and including space, which covers control
                // chars as well as blanks. Blank input sends nothing, and so does a tap before
                // both profiles have loaded.
                if (findViewById<EditText>(R.id.messageText).text.toString().trim { it <= ' ' }.isNotEmpty()
                    && ::userSenderName.isInitialized && ::userTwoImageProfile.isInitialized){

                    // The sender's copy, stored under a new push key at Chat/{me}/{other}, which
                    // is the path the listener in onCreate watches.
                    FirebaseDatabase.getInstance().getReference("Chat")
                        .child(this.user.uid)
                        .child(userTwoId)
                        .push()
                        .setValue(ChatMessage(
                            this.user.uid,
                            findViewById<EditText>(R.id.messageText).text.toString().trim { it <= ' ' },
                            userSenderName,
                            userImageProfile,
                            Calendar.getInstance().time.time,
                            this.user.uid)
                        )



                    // The recipient's copy at Chat/{other}/{me}, with the same fields, so each
                    // user keeps a separate history.
                    FirebaseDatabase.getInstance().getReference("Chat")
                        .child(userTwoId)
                        .child(this.user.uid)
                        .push()
                        .setValue(ChatMessage(
                            this.user.uid,
                            findViewById<EditText>(R.id.messageText).text.toString().trim { it <= ' ' },
                            userSenderName,
                            userImageProfile,
                            Calendar.getInstance().time.time,
                            this.user.uid)
                        )


                    // Summary for the sender's conversation list, kept under
                    // Chat/{me}/userId/{other}. setValue replaces it on every send, so it always
                    // holds the latest text and time.
                    FirebaseDatabase.getInstance().getReference("Chat")
                        .child(this.user.uid)
                        .child("userId")
                        .child(userTwoId)
                        .setValue(
                            MessageData(
                                findViewById<TextView>(R.id.nameTwoUser).text.toString(),
                                userTwoId,
                                userTwoImageProfile,
                                findViewById<EditText>(R.id.messageText).text.toString().trim { it <= ' ' },
                                "0",
                                Calendar.getInstance().time.time,
                                this.user.uid,
                                userSenderName
                            )
                        )


                    // The recipient's summary mirrors the one above with the names and ids
                    // swapped; note that it stores the sender's own photo here.
                    FirebaseDatabase.getInstance().getReference("Chat")
                        .child(userTwoId)
                        .child("userId")
                        .child(this.user.uid)
                        .setValue(
                            MessageData(
                                userSenderName,
                                this.user.uid,
                                userImageProfile,
                                findViewById<EditText>(R.id.messageText).text.toString().trim { it <= ' ' },
                                "0",
                                Calendar.getInstance().time.time,
                                this.user.uid,
                                findViewById<TextView>(R.id.nameTwoUser).text.toString()
                            )
                            )



                    // Clearing runs only after all four writes have read the text, since each one
                    // reads the field itself.
                    findViewById<EditText>(R.id.messageText).setText("")
                    // Scrolls to the adapter's item count, one past the last index, so the list
                    // moves to its end.
                    findViewById<RecyclerView>(R.id.chatList_id).smoothScrollToPosition(findViewById<RecyclerView>(R.id.chatList_id).adapter!!.getItemCount())
                    findViewById<TextView>(R.id.messageClear).visibility = View.GONE
                    // Reports an analytics event for each message sent.
                    YandexMetrica.reportEvent("Отправлено личное сообщение")
                }
            }
        }
    }

    override fun onDestroy() {
        // Detaching before super stops snapshots from reaching a destroyed activity and its views.
        chatRef.removeEventListener(chatListener)
        super.onDestroy()
    }

    /**
     * Every menu item, including the up arrow, simply closes the chat.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        return true
    }



}
