/*
 * Shows one publication from the "iT" collection and lets the viewer comment on it, message its
 * author or manage it through the options menu. onCreate fills the screen first from Intent extras
 * (id, userFromId, statusPub, dates and texts), then starts the Firestore loads handled by
 * ITDisplayLoader and records the view. It also binds a live comment list under CommentAd/<id>.
 * The status string, together with whether the signed-in user is the author, picks the menu, and
 * onOptionsItemSelected writes to the publication document or its openData/openData subdocument.
 * onClick relies on fields that onCreate sets, so it only works after onCreate has run.
 */
package com.company.trn.display

import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.company.trn.AccountViewer
import com.company.trn.BaseSwipeToDismissActivity
import com.company.trn.MessageChat
import com.company.trn.R
import com.company.trn.adapters.CommentAdapter
import com.company.trn.create.CreateIT
import com.company.trn.dialogFragments.DeletePublicationDF
import com.firebase.ui.database.FirebaseListAdapter
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.squareup.picasso.Picasso
import com.yandex.metrica.YandexMetrica

import kotlinx.android.synthetic.main.activity_display_it.*
import kotlinx.android.synthetic.main.item_comment.view.*

import java.util.Date

import unnamed.ITDisplayLoader

class DisplayIT : BaseSwipeToDismissActivity() {

    lateinit var db : FirebaseFirestore
    /**
     * Root Firestore collection of publications; several writes here update both the publication
     * document and its openData/openData subdocument with the same value.
     */
    val COLLECTION = "iT"
    lateinit var mAuth: FirebaseAuth
    var adapter : FirebaseListAdapter<CommentAdapter>? = null
    lateinit var user : FirebaseUser
    lateinit var deletePubDF: DeletePublicationDF
    /**
     * Becomes true once id is found in listAd and is never set back to false in this class, so
     * later sends on the same screen keep the "0" flag.
     */
    var myAd: Boolean  = false
    /**
     * Viewer ids as read before this visit is added; their count is what the screen shows.
     */
    var viewUserList: MutableList<String>? = null
    var listAd: MutableList<String>? = null
    lateinit var id: String
    lateinit var nameUser : String
    lateinit var photo : String
    lateinit var userFromId: String
    lateinit var messageIntent: Intent
    lateinit var createItItent: Intent

    lateinit var statusPub: String
    lateinit var args: Bundle
    lateinit var visitProfile: Intent
    lateinit var profileComment : Intent
    /**
     * Publication time in epoch milliseconds from the "datePub" extra, or 0 when the extra is
     * absent.
     */
    var datePubDATE: Long = 0
    var dateUp : Date? = null
    /**
     * Fixed when onCreate runs and used as "now" when the age of the last bump is measured.
     */
    lateinit var dateToday: Date
    override fun getLayoutId(): Int {
        return R.layout.activity_display_it
    }

    override fun isActivityDraggable(): Boolean {
        return true
    }

    fun onClick(view: View) {
        when (view.id) {
            R.id.sendMessage -> {
                // Trimming makes a whitespace-only message count as empty, so it is not sent.
                val message = messageText.text.toString().trim()

                // A comment waits for the own profile (nameUser and photo) to load.
                if (message.count() > 0 && ::photo.isInitialized) {
                    // The "new comments" flag is "0" when the publication id appears in listAd and
                    // "1" otherwise, including when listAd was never filled.
                    if (listAd != null) {
                        for (i in listAd!!) {
                            if (i == id) {
                                myAd = true
                            }
                        }
                        if (myAd) {
                            db.collection(COLLECTION).document(id).update("new comments", "0")
                            db.collection(COLLECTION).document(id).collection("openData").document("openData")
                                    .update("new comments", "0")
                        } else {
                            db.collection(COLLECTION).document(id).update("new comments", "1")
                            db.collection(COLLECTION).document(id).collection("openData").document("openData")
                                    .update("new comments", "1")
                        }
                    } else {
                        db.collection(COLLECTION).document(id).update("new comments", "1")
                        db.collection(COLLECTION).document(id).collection("openData").document("openData")
                                .update("new comments", "1")
                    }
                    val ref = FirebaseDatabase.getInstance().getReference("CommentAd")
                    // push() creates a unique child key under CommentAd/<id>, the node the list
                    // adapter watches, so the new comment appears through the adapter and is not
                    // added to the list here.
                    val dateCommentsId = ref.child(id).push()
                    dateCommentsId.setValue(CommentAdapter(message, nameUser, user.uid, photo, userFromId, ""))
                    // Scrolls down by one view height to bring the newest comment into sight.
                    scrollView.scrollBy(0, scrollView!!.height)
                    messageText.setText("")
                }
            }
            R.id.writeMessage -> {
                messageIntent.putExtra("userFromId", userFromId)
                messageIntent.putExtra("userTwoName", name!!.text.toString())
                messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // A user cannot open a chat with themselves; a toast is shown instead.
                if (user.uid != userFromId) {
                    startActivity(messageIntent)
                } else {
                    Toast.makeText(this, resources.getString(R.string.write_yourself), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_display_it)
        YandexMetrica.reportEvent("iT - открыто объявление")

        showProgressDialog()

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        db = FirebaseFirestore.getInstance()
        mAuth = FirebaseAuth.getInstance()
        // The screen needs a signed-in user; the !! throws if nobody is signed in.
        user = mAuth.currentUser!!


        args = Bundle()

        dateToday = Date()

        visitProfile = Intent(this, AccountViewer::class.java)
        profileComment  = Intent(this, AccountViewer::class.java)
        messageIntent = Intent(this, MessageChat::class.java)
        createItItent = Intent(this, CreateIT::class.java)

        val urlPhoto = intent.getStringExtra("photo")
        Picasso.get().load(urlPhoto).into(profile_image)

        // Missing extras become empty strings rather than null, so the Firestore paths below still
        // receive a String.
        id = intent.getStringExtra("id") ?: ""
        userFromId = intent.getStringExtra("userId") ?: ""
        statusPub = intent.getStringExtra("statusPub") ?: ""

        // With no "dateUp" extra this is Date(0), so the bump-age check in onOptionsItemSelected
        // always passes.
        val timeForDate = intent.getLongExtra("dateUp", 0L)
        dateUp = Date(timeForDate)

        datePubDATE = intent.getLongExtra("datePub", 0L)

        text.text = intent.getStringExtra("text")
        sphere.text = intent.getStringExtra("sphere")
        menInTeam.text = intent.getStringExtra("men")
        stage.text = intent.getStringExtra("stage")
        duration.text = intent.getStringExtra("duration")
        city.text = intent.getStringExtra("city")
        invest.text = intent.getStringExtra("invest")
        lvl.text = intent.getStringExtra("level")

        date_pub.text = DateFormat.format("H:mm, d MMMM yyyy", Date(datePubDATE))

        // Status "-2" marks a banned publication: the banner is shown, the author row and write
        // button are made non-clickable and the text cannot be selected.
        if(statusPub == "-2"){
            banned.visibility = View.VISIBLE
            linearLayout.isClickable = false
            writeMessage.isClickable = false
            text.setTextIsSelectable(false)
        }

        // ITDisplayLoader gets index 0 with the author's user document here and index 1 with the
        // signed-in user's own document below.
        db.collection("user").document(userFromId).get().addOnSuccessListener(ITDisplayLoader(0, this))

        db.collection(COLLECTION).document(id).collection("openData").document("openData").get().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val document = task.result
                // The list is read before arrayUnion adds the current user, and arrayUnion adds
                // only absent values, so repeat visits do not grow it. Example: stored [a, b] and
                // user c shows 2 and leaves [a, b, c]; a missing field shows 1.
                viewUserList = document!!.get("ViewCountUser") as MutableList<String>?
                db.collection(COLLECTION).document(id).update("ViewCountUser", FieldValue.arrayUnion(user.uid))

                db.collection(COLLECTION).document(id).collection("openData").document("openData").update("ViewCountUser", FieldValue.arrayUnion(user.uid))

                if ( viewUserList != null ) {
                    viewCount.text = viewUserList!!.size.toString()
                } else{
                    viewCount.text = 1.toString()
                }
            }
        }

        db.collection("user").document(user.uid).get().addOnSuccessListener(ITDisplayLoader(1, this))

        val ref = FirebaseDatabase.getInstance().getReference("CommentAd")

        // Each child of CommentAd/<id> is mapped to a CommentAdapter and drawn into an
        // item_comment row.
        adapter = object : FirebaseListAdapter<CommentAdapter>(this, CommentAdapter::class.java, R.layout.item_comment, ref.child(id)) {
            override fun populateView(v: View, model: CommentAdapter, position: Int) {
                Picasso.get().load(model.photo).into(v.profile_image)
                v.name.text = model.name
                v.text.text = model.text
                v.time.text = DateFormat.format("H:mm, dd.MM.y", model.time)
            }
        }
        chatList_id.adapter = adapter
        chatList_id.emptyView = empty_comments

        hideProgressDialog()

        linearLayout.setOnClickListener(View.OnClickListener {
            visitProfile.putExtra("id", userFromId)
            startActivity(visitProfile)
        })

        // The lambda's id parameter shadows the publication id field; the tapped comment's own id
        // field is what opens the profile screen.
        chatList_id.onItemClickListener = AdapterView.OnItemClickListener { parent, v, position, id ->
            val item = adapter!!.getItem(position)
            profileComment.putExtra("id", item!!.id)
            startActivity(profileComment)
        }
    }

    // The shared menus repeat each item under other screens' ids; only this screen's are kept.
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        listOf(R.id.deleteAd, R.id.delete_ad, R.id.disableAd, R.id.activate_ad, R.id.complaint).forEach(menu::removeItem)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        // Example: the author with status "2" gets menu_for_owner, and with "-1" gets
        // menu_owner_unactive. Any other status, including "-2", and every non-author falls
        // through to menu_for_viewer.
        if (user.uid == userFromId) {
            if (statusPub == "1") {
                menuInflater.inflate(R.menu.menu_for_owner, menu)
                return true
            }else if(statusPub == "2"){
                menuInflater.inflate(R.menu.menu_for_owner, menu)
                return true
            }
        }
        if (user.uid == userFromId) {
            if (statusPub == "0") {
                menuInflater.inflate(R.menu.menu_owner_unactive, menu)
                return true
            }else if(statusPub == "-1"){
                menuInflater.inflate(R.menu.menu_owner_unactive, menu)
                return true
            }
        }

        menuInflater.inflate(R.menu.menu_for_viewer, menu)
        return true
    }

    // The comment list stops listening when the screen is destroyed.
    override fun onDestroy() {
        adapter?.cleanup()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Handle item selection
        when (item.itemId) {
            R.id.action_up -> {
                // STATUS is set to "1" whatever the current status is, and the screen then closes.
                db.collection(COLLECTION).document(id).update("STATUS", "1")
                // The millisecond difference divided by 1000, 60, 60 and 24 gives whole days:
                // 5,184,000,000 ms gives 60, which refreshes DateUp, while 59.9 days rounds down
                // to 59 and does not.
                val differToUpPub: Long = dateToday.time - dateUp!!.time
                val minutesToUp: Long = (differToUpPub / 1000 / 60 / 60 / 24 )
                // the bump date is refreshed only when the last one is at least 60 days old
                if (minutesToUp >= 60){
                    db.collection(COLLECTION).document(id).update("DateUp", FieldValue.serverTimestamp())
                }
                finish()
                Toast.makeText(this, resources.getString(R.string.ad_activated), Toast.LENGTH_SHORT).show()
            }
            R.id.trash -> {
                // Status "2" publications are not deleted from here; the dialog offers only a
                // button that opens a chat with the administration account.
                if (statusPub == "2"){
                    val builder = AlertDialog.Builder(this@DisplayIT)
                    val text = resources.getString(R.string.vip_delete)
                    builder.setMessage(text)
                    builder.setIcon(R.mipmap.status_account)
                    builder.setCancelable(true)

                    builder.setNegativeButton(resources.getString(R.string.write_message)) { dialog, id ->
                            val intent = Intent(this, MessageChat::class.java)
                            intent.putExtra("userFromId", "qQdlG2jBwOdEpOQdXcKxyM4RioO2")
                            intent.putExtra("userTwoName", "Администрация✔")
                            startActivity(intent)
                        }
                    val alert: AlertDialog = builder.create()
                    alert.show()
                } else{
                    // A new fragment is made on each tap, while the shared args Bundle is
                    // overwritten with the same two keys.
                    deletePubDF = DeletePublicationDF()
                    args.putString("collection", COLLECTION)
                    args.putString("idDoc", id)
                    deletePubDF.arguments = args
                    deletePubDF.show(supportFragmentManager, "custom")
                }
            }
            R.id.complain -> {
                // A complaint is stored only in the openData subdocument, and arrayUnion keeps one
                // entry per user however often they complain.
                db.collection(COLLECTION).document(id)
                        .collection("openData").document("openData").update("Complain", FieldValue.arrayUnion(user.uid))
                Toast.makeText(this, resources.getString(R.string.complaint_submitted), Toast.LENGTH_SHORT).show()
            }
            // Opens CreateIT in "Change" mode for this document.
            R.id.edit_ad -> {
                createItItent.putExtra("Status", "Change")
                createItItent.putExtra("idDoc", id)
                startActivity(createItItent)
            }
            else -> finish()
        }

        return true
    }
}
