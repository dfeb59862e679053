/*
 * Shows one sport ad whose fields arrive as extras on the launching intent, and lists that ad's
 * comments live from the Realtime Database node CommentAd/<documentId>. onCreate fills the views
 * from the extras and records the signed-in viewer's uid in the ad's openData view list. It also
 * fetches the poster's and the viewer's user documents and attaches the comment adapter, which
 * onDestroy cleans up. onClick posts a comment, setting the "new comments" flag in both the ad
 * document and its openData copy, or opens a chat with the poster. The options menu depends on
 * ownership and statusPub, and its items delete, complain about, reactivate or edit the ad.
 */
package com.company.trn.display

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.format.DateFormat
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.company.trn.AccountViewer
import com.company.trn.BaseSwipeToDismissActivity
import com.company.trn.Comments
import com.company.trn.MessageChat
import com.company.trn.R
import com.company.trn.adapters.CommentAdapter
import com.company.trn.create.CreateSport
import com.company.trn.dialogFragments.DeletePublicationDF
import com.firebase.ui.database.FirebaseListAdapter
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.squareup.picasso.Picasso
import com.yandex.metrica.YandexMetrica

import kotlinx.android.synthetic.main.activity_display_sport.*
import kotlinx.android.synthetic.main.item_comment.view.*

import java.util.Date

import unnamed.SportDisplayLoader

class DisplaySport : BaseSwipeToDismissActivity() {

    /**
     * Null when nobody is signed in; onClick and the profile and comment links check it first.
     */
    var user : FirebaseUser? = null
    lateinit var db : FirebaseFirestore
    lateinit var args : Bundle
    lateinit var nameUser : String
    lateinit var documentId: String
    lateinit var photo : String
    lateinit var dateToday : Date
    /**
     * Built from the "dateUp" extra, so a missing extra gives the epoch (0 ms).
     */
    var dateUp : Date? = null
    lateinit var userFromId: String
    lateinit var statusPub: String
    private lateinit var visitProfile : Intent
    private lateinit var create : Intent
    lateinit var messageIntent: Intent
    lateinit var deletePub : DeletePublicationDF
    /**
     * Set in onClick once documentId is found in listAd and never reset, so it stays true for
     * every later comment on this screen.
     */
    private var myAd = false
    /**
     * Only read in onClick; while it is null the user is treated as not owning the ad.
     */
    var listAd: List<String>? = null
    var viewUserList: List<String>? = null
    /**
     * Milliseconds of the publication time; a missing extra gives 0, which formats as the epoch.
     */
    private var datePubDATE: Long = 0
    lateinit private var adapter: FirebaseListAdapter<CommentAdapter>
    /**
     * Firestore collection for every ad path here; it is also passed on to Comments and
     * DeletePublicationDF.
     */
    private val COLLECTION = "sport"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_display_sport)
        YandexMetrica.reportEvent("Спорт - открыто объявление")

        val connectivityManager = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo

        // The progress dialog is shown only with a network, and hideProgressDialog below runs
        // synchronously, before any of the Firestore reads finish.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting){
            showProgressDialog()
        }

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        db = FirebaseFirestore.getInstance()
        val mAuth = FirebaseAuth.getInstance()
        user = mAuth.currentUser
        args = Bundle()
        dateToday = Date()
        visitProfile = Intent(this, AccountViewer::class.java)
        messageIntent = Intent(this, MessageChat::class.java)
        val comment = Intent(this, Comments::class.java)
        create = Intent(this, CreateSport::class.java)
        Picasso.get()
                .load(intent.getStringExtra("photo"))
                .into(profile_image)
        // Missing extras become empty strings rather than null, and these ids go straight into the
        // Firestore paths below.
        documentId = intent.getStringExtra("id") ?: ""
        userFromId = intent.getStringExtra("userId") ?: ""
        statusPub = intent.getStringExtra("statusPub") ?: ""
        // With no "dateUp" extra this is the epoch, so activate_ad later always finds at least 60
        // days and resets DateUp.
        dateUp = Date(intent.getLongExtra("dateUp", 0))
        datePubDATE = intent.getLongExtra("datePub", 0)
        text!!.text = intent.getStringExtra("text")
        nameSport!!.text = intent.getStringExtra("nameSport")
        teamFor!!.text = intent.getStringExtra("teamFor")
        city!!.text = intent.getStringExtra("city")
        lvlProf!!.text = intent.getStringExtra("lvlProf")


        // H gives an unpadded 0–23 hour and MMMM the full month name in the device locale.
        date_pub.text = DateFormat.format("H:mm, d MMMM yyyy", Date(datePubDATE))
        // Both bounds must be present for a range; for example fromMen "2" and toMen "5" show
        // "2-5", and if either is missing the text is "1".
        if (intent.getStringExtra("fromMen") == null || intent.getStringExtra("toMen") == null) {
            sumMenText!!.text = "1"
        } else {
            sumMenText!!.text = intent.getStringExtra("fromMen") + "-" + intent.getStringExtra("toMen")}

        // Status "-2" shows the banned banner and makes the poster row and the send button
        // non-clickable.
        if (statusPub == "-2") {
            banned!!.visibility = View.VISIBLE
            linearLayout!!.isClickable = false
            writeMessage!!.isClickable = false
            text!!.setTextIsSelectable(false)
        }
        // The poster's user document is handed to SportDisplayLoader with mode 0.
        db.collection("user").document(userFromId)
            .get().addOnSuccessListener(SportDisplayLoader(0, this))

        db.collection(COLLECTION).document(documentId).collection("openData")
            .document("openData").get().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // If the read fails, viewCount keeps its layout text; if the field is absent, "1"
                // is shown.
                viewUserList = task.result!!["ViewCountUser"] as List<String>?
                if (viewUserList != null) {
                    viewCount!!.text = viewUserList!!.size.toString()

                } else{
                    viewCount!!.text = "1"
                }

            }
        }

        if (user != null){
            // arrayUnion adds the uid only if it is not already in the array, so each signed-in
            // user counts once however often they open the ad.
            db.collection(COLLECTION).document(documentId).collection("openData")
                .document("openData").update("ViewCountUser", FieldValue.arrayUnion(user!!.uid))
            // The viewer's own user document is handed to SportDisplayLoader with mode 1.
            db.collection("user").document(user!!.uid)
                .get().addOnSuccessListener(SportDisplayLoader(1, this))
        }

        val query = FirebaseDatabase.getInstance().reference
        // This is the same node that onClick pushes to, so a posted comment appears through this
        // listener without a reload.
        adapter = object : FirebaseListAdapter<CommentAdapter>(this, CommentAdapter::class.java, R.layout.item_comment, query.child("CommentAd").child(documentId)) {
            override fun populateView(v: View, model: CommentAdapter, position: Int) {
                Picasso.get().load(model.photo).into(v.profile_image)
                v.name.text = model.name
                v.text.text = model.text
                v.time.text = DateFormat.format("H:mm, dd.MM.y", model.time)
            }
        }

        chatList_id!!.adapter = adapter
        // empty_comments is shown in place of the list while the node has no children.
        chatList_id!!.emptyView = empty_comments
        hideProgressDialog()
        // The profile link is active only for signed-in users, and not on a banned ad.
        if (user != null) {
            if (statusPub != "-2") linearLayout!!.setOnClickListener {
                visitProfile.putExtra("id", userFromId)
                visitProfile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(visitProfile)
            }
            // The Comments screen receives the ad id, the collection and the ad text as its title.
            comments_title.setOnClickListener {
                comment.putExtra("id", documentId)
                comment.putExtra("collection", COLLECTION)
                comment.putExtra("Title", text.text.toString())
                startActivity(comment)
            }
        }
    }

    /**
     * Does nothing for a signed-out user; only the send button and the poster image are handled.
     */
    fun onClick(view: View) {
        if(user != null) {
            when (view.id) {
                R.id.writeMessage -> {

                    val messageText = messageText!!.text.toString()
                    // Trimming drops spaces and control characters, so a blank message is never
                    // sent and a sent one has no edge whitespace.
                    // A comment waits for the own profile (nameUser and photo) to load.
                    if (messageText.trim { it <= ' ' }.isNotEmpty() && ::photo.isInitialized) {
                        // A comment on one's own ad (documentId in listAd) sets "new comments" to
                        // "0", and any other comment sets it to "1". The same value is written to
                        // the ad document and to its openData copy.
                        if (listAd != null){for (docId in listAd!!) {
                            if (docId == documentId) {
                                myAd = true}
                        }; if (myAd) {
                            db.collection(COLLECTION).document(documentId).update("new comments", "0")
                            db.collection(COLLECTION).document(documentId).collection("openData")
                                .document("openData").update("new comments", "0")
                        } else {
                            db.collection(COLLECTION).document(documentId).update("new comments", "1")
                            db.collection(COLLECTION).document(documentId).collection("openData")
                                .document("openData").update("new comments", "1")
                        }} else{
                            db.collection(COLLECTION).document(documentId).update("new comments", "1")
                            db.collection(COLLECTION).document(documentId).collection("openData")
                                .document("openData").update("new comments", "1")
                        }

                        val commentRef = FirebaseDatabase.getInstance().getReference("CommentAd")
                        // push() creates a new child under this ad's node with a unique,
                        // time-ordered key.
                        val pushComment = commentRef.child(documentId).push()

                        // nameUser and photo are set only by the profile fetch in onCreate; the
                        // check above makes the comment wait for it.
                        val commentAd = CommentAdapter(messageText.trim { it <= ' ' }, nameUser, user!!.uid, photo, userFromId, "")
                        pushComment.setValue(commentAd)


                        // Scrolling by the full view height brings the bottom of the content into
                        // view.
                        scrollView.scrollBy(0, scrollView!!.height)
                        this.messageText.setText("")
                    }}
                // Opens a chat with the poster, passing the poster name shown on screen; if the
                // poster is the viewer, only a toast appears.
                R.id.imageCompany -> {
                    messageIntent.putExtra("userFromId", userFromId)
                    messageIntent.putExtra("userTwoName", name!!.text.toString())
                    messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    if (user!!.uid != userFromId) {
                        startActivity(messageIntent)
                    }else{
                        Toast.makeText(this, resources.getString(R.string.write_yourself), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    /**
     * The signed-in owner gets the owner menu for status "1" or "2" and the inactive-owner menu
     * for "0" or "-1". Every other case for a signed-in user gets the viewer menu. A signed-out
     * user gets no menu, but true is still returned.
     */
    // The shared menus repeat each item under other screens' ids; only this screen's are kept.
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        listOf(R.id.deleteAd, R.id.trash, R.id.disableAd, R.id.action_up, R.id.complaint).forEach(menu::removeItem)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (user != null){
            if (user!!.uid == userFromId){
                if (statusPub == "1"){
                    menuInflater.inflate(R.menu.menu_for_owner, menu)
                    return true
                }else if(statusPub == "2"){
                    menuInflater.inflate(R.menu.menu_for_owner, menu)
                    return true
                }}
            if (user!!.uid == userFromId){
                if (statusPub == "0"){
                    menuInflater.inflate(R.menu.menu_owner_unactive,menu)
                    return true
                }else if(statusPub == "-1"){
                    menuInflater.inflate(R.menu.menu_owner_unactive,menu)
                    return true
                }}
            menuInflater.inflate(R.menu.menu_for_viewer, menu)
        }
        return true
    }

    // The comment list stops listening when the screen is destroyed.
    override fun onDestroy() {
        adapter.cleanup()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // For any status except "2", DeletePublicationDF gets the collection and document id
            // through the shared args bundle. Status "2" instead shows a dialog whose only button
            // opens a chat with a fixed account id and display name.
            R.id.delete_ad -> if(statusPub != "2"){
                deletePub = DeletePublicationDF()
                args.putString("collection", COLLECTION)
                args.putString("idDoc", documentId)
                deletePub.arguments = args
                deletePub.show(supportFragmentManager, "custom")} else {
                val alertDialogBuilder = AlertDialog.Builder(this)
                alertDialogBuilder.setMessage(resources.getString(R.string.vip_delete))
                            .setNegativeButton(resources.getString(R.string.write_message) ) { dialogInterface, i ->
                                val messageChat = Intent(this, MessageChat::class.java)
                                messageChat.putExtra("userFromId", "qQdlG2jBwOdEpOQdXcKxyM4RioO2")
                                messageChat.putExtra("userTwoName", "Администрация✔"   )
                                startActivity(messageChat)

                            }
                            .setIcon(R.mipmap.status_account)
                            .setCancelable(true)
                    val alert = alertDialogBuilder.create()
                    alert.show()
            }
            // Reached only from the viewer menu, which signed-out users never get, so user is set.
            // arrayUnion keeps one complaint per uid.
            R.id.complain -> {
                db.collection(COLLECTION).document(documentId).collection("openData")
                    .document("openData").update("Complain", FieldValue.arrayUnion(user!!.uid))
                Toast.makeText(this, resources.getString(R.string.complaint_submitted), Toast.LENGTH_SHORT).show()
            }
            // Status becomes "1". DateUp is refreshed only when at least 60 whole days have
            // passed, using truncating division: 61 days after dateUp gives days = 61 and an
            // update, while 59 days 23 hours gives 59 and none.
            R.id.activate_ad -> {
                db.collection(COLLECTION).document(documentId).update("STATUS", "1")
                val d = dateToday.time - dateUp!!.time
                val s = d / 1000
                val m = s / 60
                val h = m / 60
                val days = h / 24
                if (days >= 60) {
                    db.collection(COLLECTION).document(documentId).update("DateUp", FieldValue.serverTimestamp() )}
                // The toast still shows after finish(), since the activity context remains valid
                // until it is destroyed.
                finish()
                Toast.makeText(this, resources.getString(R.string.ad_activated), Toast.LENGTH_SHORT).show()
            }
            // CreateSport opens in change mode for this document.
            R.id.edit_ad -> {
                create.putExtra("Status", "Change")
                create.putExtra("idDoc", documentId)
                startActivity(create)
            }
            else -> finish()
        }
        // Every item counts as handled, so none is passed on to the superclass.
        return true

    }

    override fun isActivityDraggable(): Boolean {
        return true
    }

   /**
    * The same layout that onCreate passes to setContentView.
    */
   override fun getLayoutId(): Int {
        return R.layout.activity_display_sport
    }
}
