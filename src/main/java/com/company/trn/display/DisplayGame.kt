/*
 * Shows one game ad built almost entirely from intent extras, then fills in the rest from
 * Firestore and the Realtime Database as their reads finish. onCreate copies the extras into
 * fields such as id, userFromId, statusPub and dateUp, builds the info rows, and starts the
 * author, view-count and current-user reads. It also binds a live comment list under CommentAd/id.
 * onClick, the options menu and onOptionsItemSelected all read those fields, so they rely on
 * onCreate having run. Every write to "new comments" or "ViewCountUser" goes both to the ad
 * document and to its openData subdocument, and a guest who tries to write gets the registration
 * dialog instead.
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
import androidx.recyclerview.widget.LinearLayoutManager

import com.company.trn.AccountViewer
import com.company.trn.BaseSwipeToDismissActivity
import com.company.trn.MessageChat
import com.company.trn.R
import com.company.trn.adapters.CommentAdapter
import com.company.trn.adapters.DisplayGameInfoAdapter
import com.company.trn.adapters.DisplayGameInfoList
import com.company.trn.create.CreateGame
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

import kotlinx.android.synthetic.main.activity_display_game.*
import kotlinx.android.synthetic.main.item_comment.view.*

import java.util.Date

import unnamed.GameDisplayLoader

/**
 * Shows one game ad passed in through intent extras (see GameAdapter), with its comments. Guests
 * may read it; writing is offered to signed-in users only.
 */
@Suppress("UNCHECKED_CAST")
class DisplayGame : BaseSwipeToDismissActivity() {

    /**
     * Set in onCreate; every read and write of the ad, its openData subdocument and user documents
     * goes through this handle.
     */
    lateinit var db: FirebaseFirestore
    val COLLECTION = "game"
    var user: FirebaseUser? = null
    lateinit var adapter: FirebaseListAdapter<CommentAdapter>
    lateinit var deletePub: DeletePublicationDF
    /**
     * Only onClick assigns this, and only ever to true, so once an owner match is found it stays
     * true for the rest of the screen's life.
     */
    var myAd = false
    var viewUserList: List<String>? = null
    /**
     * Ids of ads the current user owns. While it is null, onClick finds no match and treats every
     * comment as a visitor's.
     */
    var listAd: List<*>? = null
    var booster = 0
    lateinit var id: String
    /**
     * The commenter's name and picture, copied into each new comment; they stay empty strings
     * until something assigns them.
     */
    var nameUser = ""
    var photo = ""
    lateinit var userFromId: String
    lateinit var statusPub: String
    lateinit var args: Bundle
    lateinit var visitProfile: Intent
    lateinit var profileComment: Intent
    lateinit var messageIntent: Intent
    /**
     * Publication time in epoch milliseconds from the "datePub" extra; a missing extra gives 0,
     * which formats as the epoch start.
     */
    var datePubDATE: Long = 0
    /**
     * Always set in onCreate from the "dateUp" extra, defaulting to epoch 0, so the 60-day bump
     * check passes when the extra is absent.
     */
    var dateUp: Date? = null
    /**
     * Captured once in onCreate, so the bump check measures from when the screen opened, not from
     * when the menu item is tapped.
     */
    lateinit var dateToday: Date

    override fun getLayoutId(): Int {
        return R.layout.activity_display_game
    }

    override fun isActivityDraggable(): Boolean {
        return true
    }

    /**
     * Click handler for sendMessage and writeMessage. A guest gets the registration dialog for
     * either one and nothing else runs, which guarantees that user is non-null in the branches
     * below.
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
                    // The ownership test scans listAd for this ad's id; for example, listAd ["a1",
                    // "g7"] with id "g7" sets myAd to true, which makes the flag "0".
                    if (listAd != null) {
                        for (i in listAd!!) {
                            if (i == id) {
                                myAd = true
                            }
                        }
                    }
                    // The owner's comment clears the "new comments" flag, anyone else's sets it.
                    val flag = if (myAd) "0" else "1"
                    // Both copies get the same flag through two independent updates, with no batch
                    // joining them.
                    db.collection(COLLECTION).document(id).update("new comments", flag)
                    db.collection(COLLECTION).document(id).collection("openData").document("openData")
                            .update("new comments", flag)

                    // push() creates a new child key under CommentAd/id, so each comment gets its
                    // own node and none overwrites another.
                    val ref = FirebaseDatabase.getInstance().getReference("CommentAd").child(id).push()
                    // The model is built from the comment text, the cached name and photo, the
                    // commenter's uid and the ad author's id.
                    ref.setValue(CommentAdapter(message, nameUser, user!!.uid, photo, userFromId, ""))

                    // Scrolls one viewport height down; the new row itself appears only when the
                    // list adapter's listener delivers it.
                    scrollView.scrollBy(0, scrollView.height)
                    messageText.setText("")
                }
            }
            R.id.writeMessage -> {
                // The chat screen receives the author's id and whatever name the name view shows
                // at that moment.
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

    /**
     * Order matters here: id and userFromId must be read from the extras before the Firestore
     * paths, the comment reference and the click listeners below use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_display_game)
        YandexMetrica.reportEvent("Игры - открыто объявление")

        // Closed either by the hide call in the no-author branch below or through the author
        // loader.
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

        // Missing extras become empty strings, so these lateinit fields are always initialised
        // before any listener or menu code reads them.
        id = intent.getStringExtra("id") ?: ""
        userFromId = intent.getStringExtra("userId") ?: ""
        statusPub = intent.getStringExtra("statusPub") ?: ""
        dateUp = Date(intent.getLongExtra("dateUp", 0L))
        datePubDATE = intent.getLongExtra("datePub", 0L)

        adTitle.text = intent.getStringExtra("title")
        text.text = intent.getStringExtra("text")
        // The pattern "H:mm, d MMMM yyyy" gives 24-hour time without a leading zero and spells out
        // the month in the device locale.
        date_pub.text = DateFormat.format("H:mm, d MMMM yyyy", Date(datePubDATE))

        val playTime = intent.getStringExtra("timePlay")
        // A "-" means no play time is set, so the row keeps its default visibility.
        if (!playTime.isNullOrEmpty() && playTime != "-") {
            timePlay.text = getString(R.string.display_time_play, playTime)
            timePlay.visibility = View.VISIBLE
        }

        // Game, level, goal and team size as rows with their pictures.
        val nameGame = intent.getStringExtra("nameGame") ?: intent.getStringExtra("brieflyNameGame") ?: ""
        val level = intent.getStringExtra("level") ?: ""
        val goal = intent.getStringExtra("teamFor") ?: ""
        val fromMen = intent.getStringExtra("fromMen") ?: ""
        val toMen = intent.getStringExtra("toMen") ?: ""
        val info = ArrayList<DisplayGameInfoList>()
        info.add(DisplayGameInfoList(getString(R.string.display_game_name, nameGame), gameIcon(nameGame)))
        if (level.isNotEmpty()) {
            info.add(DisplayGameInfoList(getString(R.string.display_level, level), levelIcon(level)))
        }
        if (goal.isNotEmpty()) {
            info.add(DisplayGameInfoList(getString(R.string.display_goal, goal), goalIcon(goal)))
        }
        if (fromMen.isNotEmpty()) {
            // Equal bounds collapse into one number: fromMen "5" with toMen "5" gives "5", while
            // toMen "10" gives "5 - 10".
            val team = if (toMen.isEmpty() || toMen == fromMen) fromMen else "$fromMen - $toMen"
            // The icon uses the upper bound if it parses, else the lower bound, else 1. Example:
            // "3" to "8" picks 8 and the large-team icon; "abc" with no upper bound picks 1 and
            // the small one.
            info.add(DisplayGameInfoList(getString(R.string.display_team, team), teamIcon(toMen.toIntOrNull() ?: fromMen.toIntOrNull() ?: 1)))
        }
        game_info.layoutManager = LinearLayoutManager(this)
        game_info.adapter = DisplayGameInfoAdapter(this, info)

        // The loader closes the progress dialog once the author's document is read.
        if (userFromId.isNotEmpty()) {
            db.collection("user").document(userFromId).get().addOnSuccessListener(GameDisplayLoader(0, this))
        } else {
            hideProgressDialog()
        }

        // This read runs in parallel with the author read. Only a successful task touches the
        // counter, so a failed read leaves the view's initial text.
        db.collection(COLLECTION).document(id).collection("openData").document("openData").get().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // The count shown is the one read before this visit is added; arrayUnion keeps
                // each viewer once.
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
            // The loader is given mode 1 for the current user's main document and mode 2 for its
            // openData document.
            db.collection("user").document(user!!.uid).get().addOnSuccessListener(GameDisplayLoader(1, this))
            db.collection("user").document(user!!.uid).collection("openData").document("openData")
                    .get().addOnSuccessListener(GameDisplayLoader(2, this))
        }

        // The adapter listens on CommentAd/id, the same node onClick pushes to, so a sent comment
        // shows up without a reload.
        adapter = object : FirebaseListAdapter<CommentAdapter>(this, CommentAdapter::class.java, R.layout.item_comment,
                FirebaseDatabase.getInstance().getReference("CommentAd").child(id)) {
            override fun populateView(v: View, model: CommentAdapter, position: Int) {
                Picasso.get().load(model.photo).into(v.profile_image)
                v.name.text = model.name
                v.text.text = model.text
                // model.time is formatted as a short numeric date, for example time first, then
                // day.month.year.
                v.time.text = DateFormat.format("H:mm, dd.MM.y", model.time)
            }
        }
        chatList_id.adapter = adapter
        // The list shows empty_comments in its place while the adapter holds no rows.
        chatList_id.emptyView = empty_comments

        // Opens the author's profile by userFromId; a guest gets the registration dialog instead.
        linearLayout.setOnClickListener {
            if (user != null) {
                visitProfile.putExtra("id", userFromId)
                startActivity(visitProfile)
            } else {
                RegistrationDF().show(supportFragmentManager, "custom")
            }
        }

        // A guest's tap on a comment does nothing; a signed-in user opens the commenter's profile
        // using the model's id.
        chatList_id.setOnItemClickListener { _, _, position, _ ->
            if (user != null) {
                profileComment.putExtra("id", adapter.getItem(position)!!.id)
                startActivity(profileComment)
            }
        }

        // Status "-2" is a banned ad: no author link, no messages, no text selection.
        if (statusPub == "-2") {
            banned.visibility = View.VISIBLE
            // This must come after setOnClickListener above, because setting a listener makes the
            // view clickable again.
            linearLayout.isClickable = false
            writeMessage.isClickable = false
            text.setTextIsSelectable(false)
        }
    }

    /**
     * Matches the exact stored game name; any other spelling or case, and an empty name, falls to
     * the generic icon.
     */
    private fun gameIcon(name: String): Int = when (name) {
        "ARK: Survival Evolved" -> R.mipmap.game_ark
        "Arma 3" -> R.mipmap.game_arma
        "Albion online" -> R.mipmap.game_albion
        "Battlefield" -> R.mipmap.game_battlefield
        "Call of Duty" -> R.mipmap.game_call_of_duty
        "Counter-Strike: Global Offensive" -> R.mipmap.game_csgo
        "Counter-Strike: Source" -> R.mipmap.game_cs_source
        "Counter-Strike 1.6" -> R.mipmap.game_cs1_6
        "Dead" -> R.mipmap.game_dead
        "Dota 2" -> R.mipmap.game_dota2
        "EVE Online" -> R.mipmap.game_eve
        "Escape from Tarkov" -> R.mipmap.game_escape_from_tarkow
        "FIFA" -> R.mipmap.game_fifa
        "Fortnite: Battle Royale" -> R.mipmap.game_fortnite
        "Garry's Mod" -> R.mipmap.game_garrys_mod
        "PUBG" -> R.mipmap.game_pubg
        "Grand Theft Auto Online" -> R.mipmap.game_gta_online
        "League of Legends" -> R.mipmap.game_league_of_legends
        "Pay Day 2" -> R.mipmap.game_pay_day_2
        "Red Dead Redepthion 2" -> R.mipmap.game_red_dead_redepthion_2
        "Rocket League" -> R.mipmap.game_rocket_league
        "Rust" -> R.mipmap.game_rust
        "SAMP" -> R.mipmap.game_samp
        "Tom Clancy's Rainbow Six" -> R.mipmap.game_tom_clancys_rainbow_six
        "Warface" -> R.mipmap.game_warface
        "Warframe" -> R.mipmap.game_warframe
        "World of Tanks" -> R.mipmap.game_world_of_tanks
        else -> R.mipmap.game_other
    }

    /**
     * Exact text match; every other value, including the middle level itself, gets the middle
     * icon.
     */
    private fun levelIcon(level: String): Int = when (level) {
        "Начинающий" -> R.mipmap.lvl_action_beginning
        "Киберспортсмен" -> R.mipmap.lvl_action_professional
        else -> R.mipmap.lvl_actioin_middle
    }

    /**
     * Exact text match; any goal other than the two listed gets the entertainment icon.
     */
    private fun goalIcon(goal: String): Int = when (goal) {
        "Тренировки" -> R.mipmap.goal_training
        "Турнир" -> R.mipmap.goal_tournament
        else -> R.mipmap.goal_entertainment
    }

    /**
     * 1 or 2 players get the small-team icon, 3 to 5 the middle one, and 6 or more the large one;
     * zero or negative counts land in the small one.
     */
    private fun teamIcon(count: Int): Int = when {
        count <= 2 -> R.mipmap.game_action_team_little
        count <= 5 -> R.mipmap.game_action_team_middle
        else -> R.mipmap.game_action_team_many
    }

    /**
     * A guest gets no menu, because it returns true with nothing inflated. The owner gets the
     * active menu for status "1" or "2" and the inactive menu for "0" or "-1". Any other status,
     * including banned "-2", gives the owner the viewer menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val uid = user?.uid ?: return true
        if (uid == userFromId && (statusPub == "1" || statusPub == "2")) {
            menuInflater.inflate(R.menu.menu_for_owner, menu)
            return true
        }
        if (uid == userFromId && (statusPub == "0" || statusPub == "-1")) {
            menuInflater.inflate(R.menu.menu_owner_unactive, menu)
            return true
        }
        menuInflater.inflate(R.menu.menu_for_viewer, menu)
        return true
    }

    // The shared menus repeat each item under other screens' ids; one of each is kept.
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        listOf(R.id.deleteAd, R.id.trash, R.id.disableAd, R.id.action_up, R.id.complaint).forEach(menu::removeItem)
        return super.onPrepareOptionsMenu(menu)
    }

    // The comment list stops listening when the screen is destroyed.
    override fun onDestroy() {
        adapter.cleanup()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any item not listed, including home/up, finishes the screen, and every branch returns
        // true.
        when (item.itemId) {
            // Sets STATUS to "1"; statusPub is not updated locally because the screen closes right
            // after.
            R.id.activate_ad -> {
                db.collection(COLLECTION).document(id).update("STATUS", "1")
                // The bump date is refreshed only when the last one is at least 60 days old.
                if ((dateToday.time - dateUp!!.time) / 1000 / 60 / 60 / 24 >= 60) {
                    db.collection(COLLECTION).document(id).update("DateUp", FieldValue.serverTimestamp())
                }
                finish()
                Toast.makeText(this, resources.getString(R.string.ad_activated), Toast.LENGTH_SHORT).show()
            }
            R.id.delete_ad -> {
                // A status "2" ad cannot be deleted from this screen; the dialog offers only a
                // chat with the administration account.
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
                    // The delete dialog gets the collection name and document id through args, the
                    // Bundle the activity keeps.
                    deletePub = DeletePublicationDF()
                    args.putString("collection", COLLECTION)
                    args.putString("idDoc", id)
                    deletePub.arguments = args
                    deletePub.show(supportFragmentManager, "custom")
                }
            }
            R.id.complain -> {
                // Complaints are added to openData's Complain array, and arrayUnion records
                // repeated complaints from one user only once.
                db.collection(COLLECTION).document(id).collection("openData").document("openData")
                        .update("Complain", FieldValue.arrayUnion(user!!.uid))
                Toast.makeText(this, resources.getString(R.string.complaint_submitted), Toast.LENGTH_SHORT).show()
            }
            R.id.edit_ad -> {
                // CreateGame is opened in "Change" mode for this document id.
                val intent = Intent(this, CreateGame::class.java)
                intent.putExtra("Status", "Change")
                intent.putExtra("idDoc", id)
                startActivity(intent)
            }
            else -> finish()
        }
        return true
    }
}
