/*
 * Shows one music ad that is read from Firestore by its id instead of being passed in extras.
 * onCreate starts independent reads: the ad document, its openData view list and, for a signed-in
 * user, that user's document. It also binds a live comment list under CommentAd/id, and each read
 * fills its own fields when it returns. Owner, status and bump date are known only after the ad
 * read, so the menu is rebuilt at that point. onClick decides ownership from listAd, which the
 * user read fills. Each write goes both to the ad document and to its openData subdocument.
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
import com.company.trn.create.CreateMusic
import com.company.trn.dialogFragments.DeletePublicationDF
import com.company.trn.dialogFragments.RegistrationDF
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.squareup.picasso.Picasso
import com.yandex.metrica.YandexMetrica

import kotlinx.android.synthetic.main.activity_display_music.*

import java.util.Date

/**
 * Shows one music ad. Only its id comes in the intent ("id", and "photo" for the author's picture);
 * the ad itself is read from the "music" collection.
 */
@Suppress("UNCHECKED_CAST")
class DisplayMusic : BaseSwipeToDismissActivity() {

    lateinit var db: FirebaseFirestore
    val COLLECTION = "music"
    var user: FirebaseUser? = null
    /**
     * Draws the comment rows from CommentAd/id; onDestroy calls its cleanup.
     */
    lateinit var adapter: DisplayMusicListAdapter
    lateinit var deletePub: DeletePublicationDF
    var viewUserList: List<String>? = null
    /**
     * Ad ids taken from the current user's myAd field; null for guests and until the user read
     * returns.
     */
    var listAd: List<*>? = null
    lateinit var id: String
    var nameUser = ""
    var photo = ""
    /**
     * Both start empty and are filled by the ad read. Until then onCreateOptionsMenu finds no
     * owner match and gives a signed-in user the viewer menu.
     */
    var userFromId = ""
    var statusPub = ""
    lateinit var args: Bundle
    lateinit var visitProfile: Intent
    lateinit var profileComment: Intent
    lateinit var messageIntent: Intent
    /**
     * Null until the ad read returns, or when the document has no DateUp; the bump check then
     * treats it as 0.
     */
    var dateUp: Date? = null
    /**
     * Captured once in onCreate, so the 60-day check measures from when the screen opened.
     */
    lateinit var dateToday: Date

    override fun getLayoutId(): Int {
        return R.layout.activity_display_music
    }

    override fun isActivityDraggable(): Boolean {
        return true
    }

    /**
     * If a comment is sent before the user read returns, nameUser and photo are still empty and
     * listAd is null, so it goes out with a blank name and picture and sets the flag to "1".
     */
    fun onClick(view: View) {
        if (user == null) {
            RegistrationDF().show(supportFragmentManager, "custom")
            return
        }
        when (view.id) {
            R.id.sendMessage -> {
                val message = messageText.text.toString().trim()
                if (message.isNotEmpty()) {
                    // The owner's comment clears the "new comments" flag, anyone else's sets it.
                    val flag = if (listAd?.contains(id) == true) "0" else "1"
                    db.collection(COLLECTION).document(id).update("new comments", flag)
                    db.collection(COLLECTION).document(id).collection("openData").document("openData")
                            .update("new comments", flag)

                    // push() creates a new child key per comment under the node the list adapter
                    // watches, so the comment appears without a reload.
                    val ref = FirebaseDatabase.getInstance().getReference("CommentAd").child(id).push()
                    ref.setValue(CommentAdapter(message, nameUser, user!!.uid, photo, userFromId, ""))

                    scrollView.scrollBy(0, scrollView.height)
                    messageText.setText("")
                }
            }
            R.id.writeMessage -> {
                messageIntent.putExtra("userFromId", userFromId)
                // Sends the name currently shown, which the author read fills in.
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
        setContentView(R.layout.activity_display_music)
        YandexMetrica.reportEvent("Музыка - открыто объявление")

        // Hidden at the end of the ad read's success listener.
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

        // id has to be set before the reads, the comment reference and the listeners below use it.
        id = intent.getStringExtra("id") ?: ""
        // The extra's picture shows at once; the author read may later replace it with the stored
        // Photo.
        val urlPhoto = intent.getStringExtra("photo")
        if (!urlPhoto.isNullOrEmpty()) {
            Picasso.get().load(urlPhoto).into(profile_image)
        }

        // Fills owner, status, bump date and every text field; until it returns the views keep
        // their initial text.
        db.collection(COLLECTION).document(id).get().addOnSuccessListener { doc ->
            userFromId = doc.getString("userId") ?: ""
            statusPub = doc.getString("STATUS") ?: ""
            dateUp = doc.getDate("DateUp")

            adTitle.text = doc.getString("Title")
            text.text = doc.getString("Text")
            genre.text = getString(R.string.display_genre, doc.getString("Genre") ?: "")
            goal.text = getString(R.string.display_music_goal, doc.getString("Goal") ?: "")
            val fromMen = doc.getString("FromMen") ?: ""
            val toMen = doc.getString("ToMen") ?: ""
            // Equal or missing upper bounds collapse: "2" with "2" gives "2", "2" with "" gives
            // "2", and "2" with "4" gives "2 - 4".
            people.text = getString(R.string.display_people, if (toMen.isEmpty() || toMen == fromMen) fromMen else "$fromMen - $toMen")
            city.text = getString(R.string.display_city, doc.getString("FromCity") ?: "")
            // Read as a Firestore Timestamp; when it is missing, date_pub keeps its initial text.
            val date = doc.getTimestamp("Date")
            if (date != null) {
                date_pub.text = DateFormat.format("H:mm, d MMMM yyyy", date.toDate())
            }

            if (userFromId.isNotEmpty()) {
                // This nested read starts only once the author id is known. It sets the name and
                // replaces the picture only when the stored Photo is not empty.
                db.collection("user").document(userFromId).get().addOnSuccessListener { author ->
                    name.text = author.getString("Name")
                    val authorPhoto = author.getString("Photo")
                    if (!authorPhoto.isNullOrEmpty()) {
                        Picasso.get().load(authorPhoto).into(profile_image)
                    }
                }
            }

            // Status "-2" is a banned ad: no author link, no messages, no text selection.
            if (statusPub == "-2") {
                banned.visibility = View.VISIBLE
                // This runs after setOnClickListener in onCreate has made the view clickable, so
                // the ban can switch it off.
                linearLayout.isClickable = false
                writeMessage.isClickable = false
                text.setTextIsSelectable(false)
            }
            // The menu depends on the owner and status, known only now.
            invalidateOptionsMenu()
            hideProgressDialog()
        }

        db.collection(COLLECTION).document(id).collection("openData").document("openData").get().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // A missing ViewCountUser field shows 1; the stored count already excludes this
                // visit.
                viewUserList = task.result!!["ViewCountUser"] as List<String>?
                viewCount.text = (viewUserList?.size ?: 1).toString()
                if (user != null) {
                    // Each signed-in visit adds the uid to both documents, while guests are never
                    // counted.
                    db.collection(COLLECTION).document(id).update("ViewCountUser", FieldValue.arrayUnion(user!!.uid))
                    db.collection(COLLECTION).document(id).collection("openData").document("openData")
                            .update("ViewCountUser", FieldValue.arrayUnion(user!!.uid))
                }
            }
        }

        if (user != null) {
            // Supplies the name, picture and owned-ad list that onClick uses; it never runs for a
            // guest.
            db.collection("user").document(user!!.uid).get().addOnSuccessListener { me ->
                nameUser = me.getString("Name") ?: ""
                photo = me.getString("Photo") ?: ""
                listAd = me["myAd"] as List<*>?
            }
        }

        // Listens on CommentAd/id, the same node onClick pushes to.
        adapter = DisplayMusicListAdapter(this, this, CommentAdapter::class.java, R.layout.template_music_comment,
                FirebaseDatabase.getInstance().getReference("CommentAd").child(id))
        chatList_id.adapter = adapter
        chatList_id.emptyView = empty_comments

        linearLayout.setOnClickListener {
            if (user != null) {
                visitProfile.putExtra("id", userFromId)
                startActivity(visitProfile)
            } else {
                RegistrationDF().show(supportFragmentManager, "custom")
            }
        }

        // A guest's taps are ignored; a signed-in user opens the commenter's profile by the row's
        // id.
        chatList_id.setOnItemClickListener { _, _, position, _ ->
            if (user != null) {
                profileComment.putExtra("id", (adapter.getItem(position) as CommentAdapter).id)
                startActivity(profileComment)
            }
        }
    }

    /**
     * Runs when the menu is first built and again after the ad read's invalidateOptionsMenu.
     * Status "-2" or any other unlisted status gives even the owner the viewer menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val uid = user?.uid ?: return true
        menuInflater.inflate(when {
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
        // Any item not listed, including home/up, finishes the screen.
        when (item.itemId) {
            // In this screen the disableAd item sets STATUS to "1" and applies the bump rule.
            R.id.disableAd -> {
                db.collection(COLLECTION).document(id).update("STATUS", "1")
                // The bump date is refreshed only when the last one is at least 60 days old.
                val last = dateUp?.time ?: 0L
                if ((dateToday.time - last) / 1000 / 60 / 60 / 24 >= 60) {
                    db.collection(COLLECTION).document(id).update("DateUp", FieldValue.serverTimestamp())
                }
                finish()
                Toast.makeText(this, resources.getString(R.string.ad_activated), Toast.LENGTH_SHORT).show()
            }
            R.id.deleteAd -> {
                // A status "2" ad cannot be deleted here; the dialog offers only a chat with the
                // administration account.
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
                    // Collection name and document id reach the delete dialog through the
                    // activity's args Bundle.
                    deletePub = DeletePublicationDF()
                    args.putString("collection", COLLECTION)
                    args.putString("idDoc", id)
                    deletePub.arguments = args
                    deletePub.show(supportFragmentManager, "custom")
                }
            }
            R.id.complaint -> {
                // arrayUnion records repeated complaints from one user only once in openData's
                // Complain array.
                db.collection(COLLECTION).document(id).collection("openData").document("openData")
                        .update("Complain", FieldValue.arrayUnion(user!!.uid))
                Toast.makeText(this, resources.getString(R.string.complaint_submitted), Toast.LENGTH_SHORT).show()
            }
            R.id.edit_ad -> {
                // CreateMusic is opened in "Change" mode for this document id.
                val intent = Intent(this, CreateMusic::class.java)
                intent.putExtra("Status", "Change")
                intent.putExtra("idDoc", id)
                startActivity(intent)
            }
            else -> finish()
        }
        return true
    }
}
