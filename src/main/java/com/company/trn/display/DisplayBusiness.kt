/*
 * Shows a business ad from the extras the list passed, with a live comment list from the Realtime
 * Database and view tracking in Firestore. onCreate fills the text fields at once from the extras,
 * then starts async reads: the author's and the viewer's profiles go to BusinessDisplayLoader with
 * 0 and 1, and the openData read shows the view count and records the viewer. Guests can read but
 * are sent to RegistrationDF for actions. The options menu depends on ownership and statusPub, and
 * its items update the ad's Firestore document or open other screens.
 */
package com.company.trn.display

import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.company.trn.AccountViewer
import com.company.trn.BaseSwipeToDismissActivity
import com.company.trn.MessageChat
import com.company.trn.R
import com.company.trn.adapters.CommentAdapter
import com.company.trn.create.CreateBusiness
import com.company.trn.dialogFragments.DeletePublicationDF
import com.company.trn.dialogFragments.RegistrationDF
import com.firebase.ui.database.FirebaseListAdapter
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.squareup.picasso.Picasso
import com.yandex.metrica.YandexMetrica

import kotlinx.android.synthetic.main.activity_display_business.*
import kotlinx.android.synthetic.main.item_comment.view.*

import java.util.Date

import unnamed.BusinessDisplayLoader

/**
 * Shows one business ad passed in through intent extras (see BusinessAdapter), with its comments.
 */
@Suppress("UNCHECKED_CAST")
class DisplayBusiness : BaseSwipeToDismissActivity() {

    lateinit var db: FirebaseFirestore
    /**
     * The collection name as stored, used for every Firestore call here; the comment list is keyed
     * by the same document id.
     */
    val COLLECTION = "bissiness"
    var user: FirebaseUser? = null
    lateinit var adapter: FirebaseListAdapter<CommentAdapter>
    lateinit var deletePub: DeletePublicationDF
    /**
     * Becomes true once the ad's id is found in listAd and is not set back in this class; it
     * chooses the comment flag.
     */
    var myAd = false
    var viewUserList: List<String>? = null
    var listAd: List<*>? = null
    lateinit var id: String
    var nameUser = ""
    var photo = ""
    lateinit var userFromId: String
    lateinit var statusPub: String
    lateinit var args: Bundle
    lateinit var visitProfile: Intent
    lateinit var profileComment: Intent
    lateinit var messageIntent: Intent
    /**
     * The publication time in epoch milliseconds, 0 when the extra is missing.
     */
    var datePubDATE: Long = 0
    var dateUp: Date? = null
    lateinit var dateToday: Date

    override fun getLayoutId(): Int {
        return R.layout.activity_display_business
    }

    override fun isActivityDraggable(): Boolean {
        return true
    }

    fun onClick(view: View) {
        // Every click handled here needs an account, so guests get the sign-up dialog instead.
        if (user == null) {
            RegistrationDF().show(supportFragmentManager, "custom")
            return
        }
        when (view.id) {
            R.id.sendMessage -> {
                val message = messageText.text.toString().trim()
                if (message.isNotEmpty()) {
                    // While listAd is null, the sender counts as someone other than the owner.
                    if (listAd != null) {
                        for (i in listAd!!) {
                            if (i == id) {
                                myAd = true
                            }
                        }
                    }
                    // The owner's comment clears the "new comments" flag, anyone else's sets it.
                    val flag = if (myAd) "0" else "1"
                    // The flag goes to both the ad and its openData subdocument, so readers of
                    // either see the same value.
                    db.collection(COLLECTION).document(id).update("new comments", flag)
                    db.collection(COLLECTION).document(id).collection("openData").document("openData")
                            .update("new comments", flag)

                    // push adds a child with a time-ordered key under CommentAd/<id>, the path the
                    // list adapter listens to, so the new comment appears without a reload.
                    val ref = FirebaseDatabase.getInstance().getReference("CommentAd").child(id).push()
                    ref.setValue(CommentAdapter(message, nameUser, user!!.uid, photo, userFromId, ""))

                    scrollView.scrollBy(0, scrollView.height)
                    messageText.setText("")
                }
            }
            R.id.writeMessage -> {
                messageIntent.putExtra("userFromId", userFromId)
                messageIntent.putExtra("userTwoName", name.text.toString())
                messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                if (user!!.uid != userFromId) {
                    startActivity(messageIntent)
                } else {
                    Toast.makeText(this, resources.getString(R.string.write_yourself), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_display_business)
        YandexMetrica.reportEvent("Бизнес - открыто объявление")

        showProgressDialog()

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        db = FirebaseFirestore.getInstance()
        user = FirebaseAuth.getInstance().currentUser

        args = Bundle()
        dateToday = Date()

        visitProfile = Intent(this, AccountViewer::class.java)
        profileComment = Intent(this, AccountViewer::class.java)
        messageIntent = Intent(this, MessageChat::class.java)

        val urlPhoto = intent.getStringExtra("photo")
        if (!urlPhoto.isNullOrEmpty()) {
            Picasso.get().load(urlPhoto).into(profile_image)
        }

        id = intent.getStringExtra("id") ?: ""
        userFromId = intent.getStringExtra("userId") ?: ""
        statusPub = intent.getStringExtra("statusPub") ?: ""
        // A missing dateUp extra gives Date(0), the epoch, which makes the 60-day check in
        // onOptionsItemSelected pass.
        dateUp = Date(intent.getLongExtra("dateUp", 0L))
        datePubDATE = intent.getLongExtra("datePub", 0L)

        adTitle.text = intent.getStringExtra("title")
        text.text = intent.getStringExtra("text")
        invest.text = getString(R.string.display_invest, intent.getStringExtra("invest") ?: "")
        stage.text = getString(R.string.display_stage, intent.getStringExtra("stage") ?: "")
        people.text = getString(R.string.display_people, intent.getStringExtra("people") ?: "")
        onOff.text = getString(R.string.display_format, intent.getStringExtra("onOff") ?: "")
        experience.text = getString(R.string.display_experience, intent.getStringExtra("experience") ?: "")
        persent.text = getString(R.string.display_share, intent.getStringExtra("persent") ?: "")
        city.text = getString(R.string.display_city, intent.getStringExtra("city") ?: "")
        workTime.text = getString(R.string.display_time, intent.getStringExtra("time") ?: "")
        date_pub.text = DateFormat.format("H:mm, d MMMM yyyy", Date(datePubDATE))

        if (userFromId.isNotEmpty()) {
            // This runs only when the author id is known; the loader receives the author's profile
            // document with 0.
            db.collection("user").document(userFromId).get().addOnSuccessListener(BusinessDisplayLoader(0, this))
        }

        db.collection(COLLECTION).document(id).collection("openData").document("openData").get().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // The shown count is the list read before this visit is added, and 1 when no list
                // exists; arrayUnion then adds the viewer to both copies, so repeat visits by one
                // user leave it unchanged.
                viewUserList = task.result!!["ViewCountUser"] as List<String>?
                viewCount.text = (viewUserList?.size ?: 1).toString()
                if (user != null) {
                    db.collection(COLLECTION).document(id).update("ViewCountUser", FieldValue.arrayUnion(user!!.uid))
                    db.collection(COLLECTION).document(id).collection("openData").document("openData")
                            .update("ViewCountUser", FieldValue.arrayUnion(user!!.uid))
                }
            }
        }

        if (user != null) {
            // The viewer's own profile goes to the loader with 1, and guests skip this read.
            db.collection("user").document(user!!.uid).get().addOnSuccessListener(BusinessDisplayLoader(1, this))
        }

        // Rows are built from CommentAdapter objects under CommentAd/<id>, with the time formatted
        // as hours, minutes and a numeric date.
        adapter = object : FirebaseListAdapter<CommentAdapter>(this, CommentAdapter::class.java, R.layout.item_comment,
                FirebaseDatabase.getInstance().getReference("CommentAd").child(id)) {
            override fun populateView(v: View, model: CommentAdapter, position: Int) {
                Picasso.get().load(model.photo).into(v.profile_image)
                v.name.text = model.name
                v.text.text = model.text
                v.time.text = DateFormat.format("H:mm, dd.MM.y", model.time)
            }
        }
        chatList_id.adapter = adapter
        // empty_comments shows while the list has no rows.
        chatList_id.emptyView = empty_comments

        // The author's name is filled by the loader, which does not close the dialog.
        hideProgressDialog()

        linearLayout.setOnClickListener {
            if (user != null) {
                visitProfile.putExtra("id", userFromId)
                startActivity(visitProfile)
            } else {
                RegistrationDF().show(supportFragmentManager, "custom")
            }
        }

        chatList_id.setOnItemClickListener { _, _, position, _ ->
            if (user != null) {
                // A guest tapping a comment gets nothing; a signed-in user opens the commenter's
                // profile by the comment's id.
                profileComment.putExtra("id", adapter.getItem(position)!!.id)
                startActivity(profileComment)
            }
        }

        // -2 marks a banned ad: the banner shows, and the author row and message button stop
        // reacting. This runs after setOnClickListener, which would otherwise make the row
        // clickable again.
        if (statusPub == "-2") {
            banned.visibility = View.VISIBLE
            linearLayout.isClickable = false
            writeMessage.isClickable = false
            text.setTextIsSelectable(false)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Guests get no menu at all.
        val uid = user?.uid ?: return true
        menuInflater.inflate(when {
            // The owner sees the owner menu for STATUS 1 or 2 and the inactive menu for 0 or -1;
            // the owner of a -2 ad and every other user get the viewer menu.
            uid == userFromId && (statusPub == "1" || statusPub == "2") -> R.menu.menu_for_owner
            uid == userFromId && (statusPub == "0" || statusPub == "-1") -> R.menu.menu_owner_unactive
            else -> R.menu.menu_for_viewer
        }, menu)
        // The shared menus repeat each item under other screens' ids; one of each is kept.
        listOf(R.id.trash, R.id.delete_ad, R.id.action_up, R.id.activate_ad, R.id.complain).forEach(menu::removeItem)
        return true
    }

    // The comment list stops listening when the screen is destroyed.
    override fun onDestroy() {
        adapter.cleanup()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any item not matched below, including the Up arrow, closes the screen.
        when (item.itemId) {
            R.id.disableAd -> {
                // Sets STATUS to 1, one of the values the owner menu is shown for.
                db.collection(COLLECTION).document(id).update("STATUS", "1")
                // The bump date is refreshed only when the last one is at least 60 days old.
                if ((dateToday.time - dateUp!!.time) / 1000 / 60 / 60 / 24 >= 60) {
                    // The day count is whole and rounded down, so a bump 59.9 days ago counts as
                    // 59 and is kept, while a dateUp at the epoch passes the check.
                    db.collection(COLLECTION).document(id).update("DateUp", FieldValue.serverTimestamp())
                }
                finish()
                Toast.makeText(this, resources.getString(R.string.ad_activated), Toast.LENGTH_SHORT).show()
            }
            R.id.deleteAd -> {
                // A STATUS 2 ad cannot be deleted here; the dialog offers a chat with one fixed
                // account instead.
                if (statusPub == "2") {
                    val builder = AlertDialog.Builder(this)
                    builder.setMessage(resources.getString(R.string.vip_delete))
                            .setIcon(R.mipmap.status_account)
                            .setCancelable(true)
                            .setNegativeButton(resources.getString(R.string.write_message)) { _, _ ->
                                val intent = Intent(this, MessageChat::class.java)
                                intent.putExtra("userFromId", "qQdlG2jBwOdEpOQdXcKxyM4RioO2")
                                intent.putExtra("userTwoName", "Администрация✔")
                                startActivity(intent)
                            }
                    builder.create().show()
                } else {
                    // Other statuses get the delete dialog, given the collection and the document
                    // id.
                    deletePub = DeletePublicationDF()
                    args.putString("collection", COLLECTION)
                    args.putString("idDoc", id)
                    deletePub.arguments = args
                    deletePub.show(supportFragmentManager, "custom")
                }
            }
            R.id.complaint -> {
                // Adds the viewer's uid only once; the menu exists only for signed-in users, so
                // user is set here.
                db.collection(COLLECTION).document(id).collection("openData").document("openData")
                        .update("Complain", FieldValue.arrayUnion(user!!.uid))
                Toast.makeText(this, resources.getString(R.string.complaint_submitted), Toast.LENGTH_SHORT).show()
            }
            R.id.edit_ad -> {
                val intent = Intent(this, CreateBusiness::class.java)
                intent.putExtra("Status", "Change")
                intent.putExtra("idDoc", id)
                startActivity(intent)
            }
            else -> finish()
        }
        return true
    }
}
