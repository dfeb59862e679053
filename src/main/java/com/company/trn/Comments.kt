/*
 * Shows the comments stored in Realtime Database under "CommentAd/<id>" and lets the signed-in
 * user post new ones. onCreate reads the intent extras, binds a FirebaseListAdapter to that path,
 * and starts an asynchronous Firestore fetch of the user's profile. That fetch fills name, photo
 * and listAd, which onClick needs before it can send. Each send writes a "new comments" flag into
 * Firestore and then pushes a new comment node. Tapping a row opens AccountViewer for that
 * commenter, and onDestroy detaches the adapter.
 */
package com.company.trn

import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import com.company.trn.adapters.CommentAdapter
import com.firebase.ui.database.FirebaseListAdapter
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.squareup.picasso.Picasso
import com.yandex.metrica.YandexMetrica
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.synthetic.main.activity_comments.*

class Comments : BaseSwipeToDismissActivity(), View.OnClickListener {
    private lateinit var user: FirebaseUser
    private lateinit var db: FirebaseFirestore
    private lateinit var id: String
    private lateinit var adapter: FirebaseListAdapter<CommentAdapter>
    // Ids from the user's "myAd" field; stays null until the profile fetch succeeds or when that
    // field is absent.
    private var listAd: List<String>? = null
    // Set to true in onClick once id is found in listAd; it picks which flag value a send writes.
    private var myAd: Boolean = false
    lateinit var name: String
    lateinit var photo: String
    private lateinit var defIntent: Intent
    override fun getLayoutId(): Int = R.layout.activity_comments

    override fun isActivityDraggable(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comments)

        if (isOnline(applicationContext))
            showProgressDialog()
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        user = FirebaseAuth.getInstance().currentUser!!
        db = FirebaseFirestore.getInstance()
        defIntent = Intent(this@Comments, AccountViewer::class.java)
        // id keys both the Realtime Database child the list reads and the Firestore document a
        // send updates.
        id = intent.getStringExtra("id") ?: ""

        val titleObj: TextView = findViewById(R.id.title_id)
        titleObj.text = intent.getStringExtra("Title")

        send.setOnClickListener(this)

        val documentReference = db.collection("user").document(user.uid)
        // This fetch is asynchronous, so name, photo and listAd are filled in only after it
        // succeeds; until then a send does nothing.
        documentReference.get().addOnSuccessListener { documentSnapshot ->
            name = documentSnapshot.getString("Name") ?: ""
            photo = documentSnapshot.getString("Photo") ?: ""
            listAd = documentSnapshot.get("myAd") as List<String>?

        }
        /**
         * Обновление интерфейса
         */
        adapter = object : FirebaseListAdapter<CommentAdapter>(
            this,
            CommentAdapter::class.java,
            R.layout.item_comment,
            FirebaseDatabase.getInstance().getReference("CommentAd").child(id)
        ) {
            // The adapter calls this for each visible row; the "H:mm" pattern shows hours without
            // a leading zero, so 9:05 renders as "9:05".
            override fun populateView(v: View, model: CommentAdapter, position: Int) {
                Picasso.get().load(model.photo).into(v.findViewById<CircleImageView>(R.id.profile_image))

                val userName: TextView = v.findViewById(R.id.name)
                userName.text = model.name
                val text: TextView = v.findViewById(R.id.text)
                text.text = model.text
                val time: TextView = v.findViewById(R.id.time)
                time.text = DateFormat.format("H:mm, dd.MM.y", model.time)
            }
        }
        chatList_id.adapter = this.adapter
        chatList_id.emptyView = messageClear
        hideProgressDialog()
        chatList_id.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                rowId: Long
            ) {
                // defIntent is shared, so each tap overwrites its "id" extra with the tapped
                // commenter's id before starting AccountViewer.
                val item: CommentAdapter = adapter.getItem(position)
                defIntent.putExtra("id", item.id)
                defIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(defIntent)
            }
        }
    }
    override fun onDestroy() {
        // Stops the adapter listening on the database reference so it does not outlive the
        // activity.
        adapter.cleanup()
        super.onDestroy()
    }

    // Every menu item, including the Up arrow, just closes the screen.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        return true
    }

    override fun onClick(v: View) {
        // Trimming everything up to and including space drops control characters too, so
        // whitespace-only input becomes empty and is ignored.
        val text = messageText.text.toString().trim { it <= ' ' }
        // The photo check is how a send waits for the profile fetch in onCreate.
        if (text.isNotEmpty() && ::photo.isInitialized) {
            YandexMetrica.reportEvent("Новый комментарий")
            // If id is in the user's own list the flag becomes "0", otherwise "1"; for example,
            // listAd ["a","b"] with id "b" writes "0". Both the document and its openData/openData
            // subdocument get the same value.
            if (listAd != null) {
                for (item in listAd!!)
                    if (item == id)
                        myAd = true
                if (myAd) {
                    // The "collection" extra must be present here, or !! throws a
                    // NullPointerException.
                    db.collection(this.intent.getStringExtra("collection")!!).document(id)
                        .update("new comments", "0")
                    db.collection(intent.getStringExtra("collection")!!).document(id)
                        .collection("openData").document("openData").update("new comments", "0")
                } else {
                    db.collection(this.intent.getStringExtra("collection")!!).document(id)
                        .update("new comments", "1")
                    db.collection(intent.getStringExtra("collection")!!).document(id)
                        .collection("openData").document("openData").update("new comments", "1")
                }
            } else {
                db.collection(intent.getStringExtra("collection")!!).document(id)
                    .collection("openData").document("openData").update("new comments", "1")
                db.collection(this.intent.getStringExtra("collection")!!).document(id)
                    .update("new comments", "1")
            }
            // push() creates a child with a unique, time-ordered key, so the new comment sorts
            // after earlier ones and the adapter shows it.
            val reference =
                FirebaseDatabase.getInstance().getReference("CommentAd").child(id).push()
            reference.setValue(
                CommentAdapter(text, name, user.uid, photo, "", "")
            )
            // Anchors the list to its bottom so the newest comment stays visible.
            chatList_id.isStackFromBottom = true
            messageText.setText("")
        }
    }
}
