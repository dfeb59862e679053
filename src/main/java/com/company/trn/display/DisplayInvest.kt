/*
 * Shows one investment listing passed in through the launching Intent, counts its viewers and
 * keeps a live comment thread for it. onCreate fills the views from Intent extras, then starts
 * independent asynchronous reads. One read is of the owner's and current user's profiles, handed
 * to InvestDisplayLoader. Another is of the listing's openData view list. A FirebaseListAdapter
 * listens on CommentAd/<id>, so comments posted through onClick show up via that listener, not by
 * direct insertion. The menu and its actions depend on whether the signed-in user owns the listing
 * and on the statusPub string. Those actions write to the same Firestore documents: the listing
 * and its openData subdocument.
 */
package com.company.trn.display

import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar

import com.company.trn.AccountViewer
import com.company.trn.BaseSwipeToDismissActivity
import com.company.trn.Comments
import com.company.trn.MessageChat
import com.company.trn.NonScrollListView
import com.company.trn.R
import com.company.trn.adapters.CommentAdapter
import com.company.trn.create.CreateInvest
import com.company.trn.dialogFragments.DeletePublicationDF
import com.firebase.ui.database.FirebaseListAdapter
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.squareup.picasso.Picasso
import com.yandex.metrica.YandexMetrica

import de.hdodenhof.circleimageview.CircleImageView

import java.util.Date

import unnamed.InvestDisplayLoader

class DisplayInvest : BaseSwipeToDismissActivity() {

    lateinit var dateUp: Date
    lateinit var dateToday: Date
    lateinit var args: Bundle
    lateinit var user: FirebaseUser
    lateinit var mAuth: FirebaseAuth
    lateinit var db: FirebaseFirestore

    lateinit var adapter: FirebaseListAdapter<CommentAdapter>

    val COLLECTION = "investments"
    lateinit var deletePub: DeletePublicationDF
    /**
     * Set to true in onClick when listAd contains this listing's id; it then decides whether a new
     * comment resets or raises the "new comments" flag.
     */
    var myAd: Boolean = false
    lateinit var visitProfile: Intent
    lateinit var profileComment: Intent
    lateinit var messageIntent: Intent
    lateinit var createRent: Intent

    lateinit var userFromId: String //владелец объявления
    lateinit var nameUser: String //имя нашего пользователя под TXT
    lateinit var id: String
    lateinit var statusPub: String //-2 - забанен
    lateinit var photo: String
    /**
     * Publication time in epoch milliseconds; it is 0 when the extra is missing.
     */
    var datePubDATE: Long = 0L
    /**
     * Viewer uids read from openData before the current user is added; only its size is used.
     */
    var viewUserList: List<String>? = null
    /**
     * Only read here: a non-null list containing id makes the sender count as the listing's side
     * when flagging new comments.
     */
    var listAd: List<String>? = null

    /**
     * Dispatches by view id; any other id does nothing.
     */
    fun onClick(view: View) {      //Events
        when (view.id) {
            R.id.writeMessage -> {
                messageIntent.putExtra("userFromId", userFromId)
                messageIntent.putExtra("userTwoName", findViewById<TextView>(R.id.name).text.toString())
                messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Opening a chat with oneself is refused with a toast instead of starting
                // MessageChat.
                if (user.uid != userFromId) {
                    startActivity(messageIntent)
                } else {
                    Toast.makeText(this, resources.getString(R.string.write_yourself), Toast.LENGTH_SHORT).show()
                }
            }
            R.id.sendButton -> {
                val text = findViewById<EditText>(R.id.messageText).text.toString()

                // Spaces and control characters are stripped, so text made only of whitespace is
                // never sent. The stored text is the trimmed one.
                // A comment waits for the own profile (nameUser and photo) to load.
                if (text.trim { it <= ' ' }.isNotEmpty() && ::photo.isInitialized) {

                    // Both the listing document and its openData copy get the same flag. If listAd
                    // holds id, the flag is "0"; if it does not, or listAd is null, the flag is
                    // "1".
                    if (listAd != null) {
                        for (adUser in listAd!!) {
                            if (adUser == id) {
                                myAd = true
                            }
                        }
                        if (myAd) {
                            db.collection(COLLECTION).document(id).update("new comments", "0")
                            db.collection(COLLECTION).document(id).collection("openData").document("openData").update("new comments", "0")
                        } else {
                            db.collection(COLLECTION).document(id).update("new comments", "1")
                            db.collection(COLLECTION).document(id).collection("openData").document("openData").update("new comments", "1")
                        }
                    } else {
                        db.collection(COLLECTION).document(id).update("new comments", "1")
                        db.collection(COLLECTION).document(id).collection("openData").document("openData").update("new comments", "1")
                    }

                    // push() creates a new child with a generated key under CommentAd/<id>. This
                    // is the path the adapter listens on, so the comment appears in the list once
                    // written.
                    val databaseReference = FirebaseDatabase.getInstance().getReference("CommentAd").child(id).push()
                    databaseReference.setValue(CommentAdapter(text.trim { it <= ' ' }, nameUser, user.uid, photo, userFromId, ""))

                    // Scrolling by the full viewport height moves the view toward the end, where
                    // the new comment lands.
                    findViewById<ScrollView>(R.id.scrollView).scrollBy(0, findViewById<ScrollView>(R.id.scrollView).height)
                    findViewById<EditText>(R.id.messageText).setText("")
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dislpay_invest)
        YandexMetrica.reportEvent("Инвестиции - открыто объявление")
        showProgressDialog()
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        mAuth = FirebaseAuth.getInstance()
        db = FirebaseFirestore.getInstance()
        // A signed-in user is required: with none, the !! throws and onCreate fails.
        user = mAuth.currentUser!!



        dateToday = Date()
        args = Bundle()
        visitProfile = Intent(this, AccountViewer::class.java)
        profileComment = Intent(this, AccountViewer::class.java)
        val profile = Intent(this, Comments::class.java)
        messageIntent = Intent(this, MessageChat::class.java)

        createRent = Intent(this, CreateInvest::class.java)


        // The header avatar is loaded from the photo extra before any Firestore data arrives.
        Picasso.get().load(intent.getStringExtra("photo")).into(findViewById<CircleImageView>(R.id.profile_image))


        id = intent.getStringExtra("id") ?: ""
        userFromId = intent.getStringExtra("userId") ?: ""
        statusPub = intent.getStringExtra("statusPub") ?: ""
        // A missing dateUp extra gives the epoch, which the disableAd age check treats as very
        // old.
        dateUp = Date(intent.getLongExtra("dateUp", 0))
        datePubDATE = intent.getLongExtra("datePub", 0)

        findViewById<TextView>(R.id.text).text = intent.getStringExtra("text")
        findViewById<TextView>(R.id.innovation).text = intent.getStringExtra("innovation")
        findViewById<TextView>(R.id.sumInvest).text = intent.getStringExtra("sumInvest")
        findViewById<TextView>(R.id.durationProject).text = intent.getStringExtra("durationProject")
        findViewById<TextView>(R.id.returnMoney).text = intent.getStringExtra("returnMoney")
        findViewById<TextView>(R.id.city).text = intent.getStringExtra("city")
        findViewById<TextView>(R.id.persentInv).text = intent.getStringExtra("persentInv")


        // Pattern "H:mm, d MMMM yyyy" uses a 24-hour hour without padding and the full month name.
        findViewById<TextView>(R.id.date_pub).text = DateFormat.format("H:mm, d MMMM yyyy", Date(datePubDATE))

        // Mode 0 passes the listing owner's profile snapshot to InvestDisplayLoader; the success
        // listener is not called on failure.
        db.collection("user").document(userFromId).get().addOnSuccessListener(InvestDisplayLoader(0, this))

        // For a listing with status "-2", the ban image shows and the owner row, message button
        // and text selection are disabled. The row's click listener is also withheld below,
        // because setting a listener would make the row clickable again.
        if (statusPub == "-2") {
            findViewById<ImageView>(R.id.banned).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.linearLayout).isClickable = false
            findViewById<Button>(R.id.writeMessage).isClickable = false
            findViewById<TextView>(R.id.text).setTextIsSelectable(false)
        }
        // LISTENERS
        db.collection(COLLECTION).document(id).collection("openData").document("openData").get().addOnCompleteListener(object : OnCompleteListener<DocumentSnapshot> {
            override fun onComplete(task: Task<DocumentSnapshot>) {
                if (task.isSuccessful) {
                    val document = task.result
                    // The list comes from this snapshot, taken before the arrayUnion below, so the
                    // count shown does not include this visit.
                    viewUserList = document!!.get("ViewCountUser") as List<String>?
                    db.collection(COLLECTION).document(id).update("ViewCountUser", FieldValue.arrayUnion(user.uid))
                    db.collection(COLLECTION).document(id).collection("openData").document("openData").update("ViewCountUser", FieldValue.arrayUnion(user.uid))
                    // With no list yet, "1" is shown. For example, a stored list of 3 uids shows
                    // "3".
                    if (viewUserList != null) findViewById<TextView>(R.id.viewCount).text = viewUserList!!.size.toString() else findViewById<TextView>(R.id.viewCount).text = "1"
                }
            }
        })

        // Mode 1 passes the current user's own profile snapshot to InvestDisplayLoader.
        db.collection("user").document(user.uid).get().addOnSuccessListener(InvestDisplayLoader(1, this))

        //ListView
        adapter = object : FirebaseListAdapter<CommentAdapter>(this, CommentAdapter::class.java, R.layout.item_comment, FirebaseDatabase.getInstance().getReference("CommentAd").child(id)) {
            override fun populateView(view: View, model: CommentAdapter, position: Int) {
                Picasso.get().load(model.photo).into(view.findViewById<CircleImageView>(R.id.profile_image))
                view.findViewById<TextView>(R.id.name).text = model.name
                view.findViewById<TextView>(R.id.text).text = model.text
                // Each comment's time uses the short pattern "H:mm, dd.MM.y".
                view.findViewById<TextView>(R.id.time).text = DateFormat.format("H:mm, dd.MM.y", model.time)
            }
        }
        findViewById<NonScrollListView>(R.id.chatList_id).adapter = adapter
        // The empty_comments view is shown instead of the list whenever the adapter has no items.
        findViewById<NonScrollListView>(R.id.chatList_id).emptyView = findViewById(R.id.empty_comments)

        // The reads above are asynchronous, so the dialog closes before their results arrive.
        hideProgressDialog()

        if (statusPub != "-2") findViewById<LinearLayout>(R.id.linearLayout).setOnClickListener {
            visitProfile.putExtra("id", userFromId)
            startActivity(visitProfile)
        }
        // The comments title opens the Comments screen with the listing id, collection name and
        // displayed text as title.
        findViewById<TextView>(R.id.comments_title).setOnClickListener {
            profile.putExtra("id", id)
            profile.putExtra("collection", COLLECTION)
            profile.putExtra("Title", findViewById<TextView>(R.id.text).text.toString())
            startActivity(profile)
        }
        // A tapped comment opens AccountViewer with that comment model's id.
        findViewById<NonScrollListView>(R.id.chatList_id).setOnItemClickListener { adapterView, view, i, l ->
            val ad = adapter.getItem(i)
            profileComment.putExtra("id", ad.id)
            startActivity(profileComment)

        }
    }

    // The shared menus repeat each item under other screens' ids; only this screen's are kept.
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        listOf(R.id.trash, R.id.delete_ad, R.id.action_up, R.id.activate_ad, R.id.complain).forEach(menu::removeItem)
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Owners see menu_for_owner for status "1" or "2" and menu_owner_unactive for "0" or "-1".
     * Everyone else, including an owner with any other status such as "-2", gets menu_for_viewer.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (user.uid == userFromId) {
            if (statusPub == "1") {
                menuInflater.inflate(R.menu.menu_for_owner, menu)
                return true
            } else if (statusPub == "2") {
                menuInflater.inflate(R.menu.menu_for_owner, menu)
                return true
            }
        }
        if (user.uid == userFromId) {
            if (statusPub == "0") {
                menuInflater.inflate(R.menu.menu_owner_unactive, menu)
                return true
            } else if (statusPub == "-1") {
                menuInflater.inflate(R.menu.menu_owner_unactive, menu)
                return true
            }
        }
        menuInflater.inflate(R.menu.menu_for_viewer, menu)
        return true
    }

    // The comment list stops listening when the screen is destroyed.
    override fun onDestroy() {
        adapter.cleanup()
        super.onDestroy()
    }

    /**
     * Every branch returns true. Unlisted ids, including the toolbar's up arrow enabled in
     * onCreate, close the screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.complaint -> {
                // The complaint is added with arrayUnion, so one user's repeated complaints leave
                // a single entry.
                db.collection(COLLECTION).document(id).collection("openData").document("openData").update("Complain", FieldValue.arrayUnion(user.uid))
                Toast.makeText(this, resources.getString(R.string.complaint_submitted), Toast.LENGTH_SHORT).show()
            }
            R.id.deleteAd -> when {
                // A listing with status "2" is not deleted here. A dialog instead offers a chat
                // with a fixed administration account.
                statusPub == "2" -> {
                    val builder = AlertDialog.Builder(this)
                    val message = resources.getString(R.string.vip_delete)
                    builder.setMessage(message).setIcon(R.mipmap.status_account).setCancelable(true).setNegativeButton(resources.getString(R.string.write_message)
                    ) { di, i ->
                        val intent = Intent(this@DisplayInvest, MessageChat::class.java)
                        intent.putExtra("userFromId", "qQdlG2jBwOdEpOQdXcKxyM4RioO2")
                        intent.putExtra("userTwoName", "Администрация✔")
                        startActivity(intent)
                    }
                    val alert = builder.create()
                    alert.show()
                }
                else -> {
                    // Other statuses go through DeletePublicationDF, given the collection and
                    // document id in the shared args bundle.
                    deletePub = DeletePublicationDF()
                    args.putString("collection", COLLECTION)
                    args.putString("idDoc", id)
                    deletePub.arguments = args
                    deletePub.show(supportFragmentManager, "custom")
                }
            }
            R.id.disableAd -> {
                // STATUS becomes "1". DateUp is refreshed only when the whole number of days since
                // dateUp is 60 or more. For example, 61 days, or 5,270,400,000 ms, passes, while
                // 59 does not.
                db.collection(COLLECTION).document(id).update("STATUS", "1")
                if ((dateToday.time - dateUp.time) / 1000 / 60 / 60 / 24 >= 60) {
                    db.collection(COLLECTION).document(id).update("DateUp", FieldValue.serverTimestamp())
                }
                finish()
                Toast.makeText(this, resources.getString(R.string.ad_activated), Toast.LENGTH_SHORT).show()
            }
            R.id.edit_ad -> {
                // CreateInvest opens in "Change" mode for this document id.
                createRent.putExtra("Status", "Change")
                createRent.putExtra("idDoc", id)
                startActivity(createRent)
            }
            else -> finish()
        }
        return true
    }

    /**
     * Returns the same layout that onCreate passes to setContentView.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_dislpay_invest
    }

    override fun isActivityDraggable(): Boolean {
        return true
    }

}
