/*
 * Shows the comments left on one account's profile and lets the signed-in user post new ones. The
 * account id comes from the "id" intent extra. A FirebaseListAdapter listens to the Realtime
 * Database node CommentProfile/<accountId> and fills each row. Sending pushes a new child under
 * that same node, so the list shows it without any manual refresh, and it also sets the "new
 * comments" field in that account's Firestore openData document. The sender's name and photo are
 * read from Firestore at start-up and attached to each comment. The adapter's listener is released
 * in onDestroy.
 */
package com.company.trn

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.company.trn.adapters.CommentAdapter
import com.firebase.ui.database.FirebaseListAdapter
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView

class CommentsAccount : BaseSwipeToDismissActivity() {

    /**
     * Used both to read the sender's own profile and to update the viewed account's openData flag.
     */
    lateinit var db: FirebaseFirestore
    /**
     * The sender's name and photo stay null until the Firestore read in onCreate succeeds.
     */
    var name: String? = null
    var photo: String? = null
    /**
     * Key of the CommentProfile child shown in the list, and id of the Firestore user document
     * updated on send.
     */
    var accountId: String? = null
    lateinit var adapter: FirebaseListAdapter<CommentAdapter>
    lateinit var user: FirebaseUser
    /**
     * One intent is reused for every row tap, and each tap overwrites its "id" extra.
     */
    private lateinit var defIntent: Intent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comments_account)

        val connectivityManager = applicationContext
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // The progress dialog is shown only when a network is connected or connecting.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting) {
            showProgressDialog()
        }

        //  Меню
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val firebaseAuth = FirebaseAuth.getInstance()
        // Non-null assertion, so with no signed-in user onCreate throws here.
        this.user = firebaseAuth.currentUser!!
        db = FirebaseFirestore.getInstance()
        HashMap<String, Any>()

        defIntent = Intent(this, AccountViewer::class.java)


        //  Имя пользователя
        accountId = this.intent.getStringExtra("id")
        // The header text comes from the caller's "Name" extra, not from the database.
        findViewById<TextView>(R.id.nameAcc).setText(this.intent.getStringExtra("Name"))

        // Reads the signed-in user's document, not the viewed account's, so posted comments carry
        // the poster's own name and photo.
        db.collection("user")
            .document(user.uid)
            .get().addOnSuccessListener() { question ->
                name = question.getString("Name")
                photo = question.getString("Photo")
            }

        val myRef = FirebaseDatabase.getInstance().getReference("CommentProfile")
        // accountId!! throws if the launching intent had no "id" extra.
        adapter = object : FirebaseListAdapter<CommentAdapter>(
            this, CommentAdapter::class.java,
            R.layout.item_comment, myRef.child(accountId!!)
        ) {
            /**
             * Заполнение чатов
             */
            override fun populateView(v: View, model: CommentAdapter, position: Int) {
                // Наполнение
                Picasso.get().load(model.photo)
                    .into(v.findViewById<CircleImageView>(R.id.profile_image))
                v.findViewById<TextView>(R.id.name).text = model.name
                v.findViewById<TextView>(R.id.text).text = model.text
            }
        }
        val listOfMessages = findViewById<ListView>(R.id.chatList_id)
        listOfMessages.setAdapter(adapter)
        // The messageClear view shows while the adapter has no comments.
        findViewById<ListView>(R.id.chatList_id).emptyView = findViewById(R.id.messageClear)
        hideProgressDialog()
        //  Переходим в профиль при нажатии на чат
        findViewById<ListView>(R.id.chatList_id).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(
                parent: AdapterView<*>,
                view: View,
                position: Int,
                id: Long
            ) {
                // The row's deserialized comment supplies the id of the profile to open.
                val profile: CommentAdapter = adapter.getItem(position)
                defIntent.putExtra("id", profile.id)
                defIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                this@CommentsAccount.startActivity(defIntent)
            }
        }

        /**
         * Отправка сообщения
         */

        findViewById<ImageButton>(R.id.send).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val comment = findViewById<EditText>(R.id.messageText).text.toString()
                // The trim predicate drops every char up to a space, control characters included.
                // For example, "  \n" becomes empty, so nothing is sent.
                if (comment.trim { it <= ' ' }.isNotEmpty()) {
                    // The owner commenting on their own profile resets "new comments" to "0" in
                    // the openData document instead of raising it.
                    if (accountId == user.uid) {
                        val myRef = FirebaseDatabase.getInstance().getReference("CommentProfile")
                        // push() creates a new time-ordered unique key, so comments stay in send
                        // order under the account's node.
                        val myRef2 = myRef.child(accountId!!).push()
                        val message = CommentAdapter(comment.trim { it <= ' ' }, name, user.uid, photo, accountId, "")
                        myRef2.setValue(message)
                        db.collection("user")
                            .document(accountId!!)
                            .collection("openData")
                            .document("openData")
                            .update("new comments", "0")
                    } else {
                        val myRef = FirebaseDatabase.getInstance().getReference("CommentProfile")
                        val myRef2 = myRef.child(accountId!!).push()
                        // This branch calls a CommentAdapter constructor with an extra true
                        // argument that the owner's branch does not pass.
                        val message = CommentAdapter(comment.trim { it <= ' ' }, name, user.uid, photo, true, accountId, "")
                        myRef2.setValue(message)
                        // The flag is stored as the string "1", not as a number. A Firestore
                        // update fails if the openData document does not exist.
                        db.collection("user")
                            .document(accountId!!)
                            .collection("openData")
                            .document("openData")
                            .update("new comments", "1")
                    }


                    // Stacks rows from the bottom so the newest comment stays in view after
                    // sending.
                    findViewById<ListView>(R.id.chatList_id).isStackFromBottom = true
                    findViewById<EditText>(R.id.messageText).setText("")
                }
            }
        })
    }

    override fun onDestroy() {
        // Stops the adapter's database listener before the activity is torn down.
        adapter.cleanup()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any menu item, including the Up arrow, just closes the screen.
        finish()
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_comments_account
    }

    /**
     * Passed to BaseSwipeToDismissActivity, and it matches the layout set in onCreate.
     */
    override fun isActivityDraggable(): Boolean {
        return true
    }
}
