/*
 * Loads game announcements from the Firestore "game" collection and shows them in a RecyclerView,
 * filtered by the game chosen in a spinner. Each spinner selection clears the shared lists, reads
 * STATUS "2" documents, moves those older than a day to STATUS "1", and draws up to three of the
 * rest at random as top entries placed first. A second query fills announcementListFull with
 * regular STATUS "1" entries, which are copied into announcementList behind the top entries and
 * trimmed when there are many; a GameAdapter is built over that list, and addAgain then fetches
 * documents past the endSnap cursor. The scroll listener copies further entries from
 * announcementListFull as the end is reached, so its index arithmetic depends on
 * topListRandom.size and on both lists staying in step. A swipe decorator and a button that opens
 * the ad, ban or registration response complete the screen.
 */
package com.company.trn.fragments

import android.app.ProgressDialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.company.trn.LoadFragment
import com.company.trn.R
import com.company.trn.adapters.GameAdapter
import com.company.trn.adapters.GameList
import com.company.trn.dialogFragments.AddAdDF
import com.company.trn.dialogFragments.RegistrationDF
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.yandex.metrica.YandexMetrica
import it.xabaras.android.recyclerview.swipedecorator.RecyclerViewSwipeDecorator

import java.util.ArrayList
import java.util.Date
import java.util.Random

/**
 * Every list below is filled from asynchronous Firestore callbacks and read again by the scroll
 * listener and addAgain, so their contents change between selections and scrolls.
 */
class GameFragment : LoadFragment() {
    /**
     * Page size of the first query in the branch taken when no user is signed in or isAdmin is
     * set; being a Long it goes straight into Query.limit.
     */
    val FIRST_MAX: Long = 30

    private var user: FirebaseUser? = null
    /**
     * Profile preferences, read once per view for the LOVE_GAMES string.
     */
    private lateinit var mSetting: SharedPreferences

    /**
     * Backing list of the GameAdapter: the drawn top entries first, then regular entries in order.
     * The scroll listener and addAgain append to it and then notify the adapter.
     */
    var announcementList: MutableList<GameList> = ArrayList()
    private var adapterList: GameAdapter? = null

    /**
     * Every regular entry that passed the filter, newest first. Indexes into it are counts of
     * regular entries already shown, which is why the top entries are kept out of it.
     */
    var announcementListFull: MutableList<GameList> = ArrayList()
    /**
     * STATUS "2" entries whose DateUp is less than a whole day old and that match the filter; the
     * pool the top entries are drawn from.
     */
    private val topAnnouncementList: MutableList<GameList> = ArrayList()
    /**
     * The drawn top entries, at most three. Its size is the offset of the first regular entry in
     * announcementList, used by the trim, the scroll listener and addAgain.
     */
    private val topListRandom: MutableList<GameList> = ArrayList()

    /**
     * Last index drawn from topAnnouncementList, overwritten on every draw.
     */
    private var next = 0
    /**
     * Indexes of topAnnouncementList already drawn in this selection; a repeated draw is retried,
     * so each entry appears at most once.
     */
    private val generated: MutableList<Int> = ArrayList()
    /**
     * One generator per view creation, used only for drawing top entries.
     */
    private lateinit var random: Random

    /**
     * Fixed when the view is created; every day count is measured from it, not from the time a
     * query returns.
     */
    private lateinit var dateToday: Date

    /**
     * Labels of the filter spinner, filled from R.array.game_filter_display.
     */
    private var gameListFilter = ArrayList<String>()

    private var isLoading = false
    /**
     * Whole days since DateUp for a regular entry, truncated by Long division; above 30 the entry
     * is moved to STATUS "0".
     */
    var differnceTime: Long = 0
    /**
     * Same day count for a STATUS "2" entry; 1 or more moves it to STATUS "1".
     */
    var differnceTimePremium: Long = 0

    /**
     * Cursor for addAgain: the last document of the most recent regular query, which is its oldest
     * since both orderings are by DateUp descending.
     */
    var endSnap: DocumentSnapshot? = null

    /**
     * Role flags set from the STATUS field of the user's document. They start false and change
     * only through that read, which completes asynchronously.
     */
    private var isBanned = false
    private var isAdmin = false
    private var isUser = false

    var regDF: RegistrationDF? = null

    private lateinit var db: FirebaseFirestore

    var datePub: Date? = null
    var dateConnectPremium: Date? = null
    /**
     * Saved favourite games from preferences; used as the filter string for spinner position 0,
     * where a NameGame matches if it appears anywhere in it.
     */
    var loveGames = ""
    /**
     * Root view of the fragment, kept so the Firestore and scroll callbacks can find the list and
     * the zeroPub label.
     */
    private lateinit var v: View
    /**
     * Builds the screen and wires its listeners; no announcements are loaded here directly, the
     * first load runs when the spinner reports its selection.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_game, container, false)
        // Keeps this fragment instance across configuration changes, so its fields and lists
        // survive a rotation while the view is rebuilt.
        retainInstance = true
        db = FirebaseFirestore.getInstance()
        // Null when nobody is signed in; this picks the query branch below and what the button
        // does.
        user = FirebaseAuth.getInstance().currentUser
        dateToday = Date()
        random = Random()
        mSetting = activity!!.getSharedPreferences("PROFILE", Context.MODE_PRIVATE)
        // getString returns a platform type that may be null, so the elvis gives a non-null
        // String.
        loveGames = mSetting.getString("LOVE_GAMES", "") ?: ""
        regDF = RegistrationDF()
        // A retained instance keeps the list, so it is filled anew on each view.
        gameListFilter.clear()
        gameListFilter.addAll(resources.getStringArray(R.array.game_filter_display))
        val filterSpinner = v.findViewById<Spinner>(R.id.filter_game)
        // The spinner shows gameListFilter; its positions are mapped to filter strings in
        // onItemSelected below.
        filterSpinner.adapter = ArrayAdapter(
            context!!,
            android.R.layout.simple_list_item_1,
            gameListFilter
        )
        // The role read happens only online and signed in; otherwise the flags keep their current
        // values.
        if (isOnline(context) && user != null) {
            db.collection("user").document(user!!.uid).get().addOnSuccessListener {
                // A missing STATUS field leaves all flags untouched; any value other than banned
                // or admin, compared without case, marks a plain user.
                if (it.get("STATUS", String::class.java) != null) {
                    when {
                        it.get("STATUS", String::class.java)?.toLowerCase() == "banned" -> {
                            isBanned = true
                        }
                        it.get("STATUS", String::class.java)?.toLowerCase() == "admin" -> {
                            isAdmin = true
                        }
                        else -> {
                            isUser = true
                        }
                    }
                }
            }
        }
        // Position 0 is the favourite-games filter, so the first load uses loveGames; the listener
        // below receives this initial selection once the spinner is laid out.
        filterSpinner.setSelection(0)
        filterSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Runs the whole load for one filter. The five lists are cleared first, because every
            // query appends to them and generated must not block indexes of the new pool.
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                announcementList.clear()
                topAnnouncementList.clear()
                topListRandom.clear()
                generated.clear()
                announcementListFull.clear()

                // Maps the position to a filter string: 1 is the literal ALL GAMES that every test
                // below lets through, 0 the saved favourites, and any other position its own
                // label, so position 3 filters by the third-index display text.
                val gameFilter: String = when (i) {
                    1 -> {
                        "ALL GAMES"
                    }
                    0 -> {
                        loveGames
                    }
                    else -> {
                        filterSpinner.resources.getStringArray(R.array.game_filter_display)[i]
                    }
                }
                // The progress dialog is created once and reused on later selections.
                if (mProgressDialog == null) {
                    mProgressDialog = ProgressDialog(context)
                    mProgressDialog?.setMessage("Загрузка...")
                    mProgressDialog?.isIndeterminate = true
                }

                // Set before every show, so the dialog cannot be dismissed while a load runs; only
                // hideProgressDialog in the callbacks closes it.
                mProgressDialog?.setCanceledOnTouchOutside(false)
                mProgressDialog?.setCancelable(false)
                mProgressDialog?.show()
                // First step: STATUS "2" documents, read without a limit or order, as candidates
                // for the top entries.
                db.collection("game")
                    .whereEqualTo("STATUS", "2")
                    .get()
                    .addOnCompleteListener { task ->
                        // On a failed query only the progress dialog is hidden.
                        if (!task.isSuccessful) {
                            hideProgressDialog()
                            return@addOnCompleteListener
                        }
                        for (document in task.result!!) {
                            dateConnectPremium = document.getDate("DateUp")

                            // Whole days since DateUp, truncated: 30 hours gives 108,000,000 ms /
                            // 1000 / 60 / 60 / 24 = 1, so the entry is demoted; 23 hours gives 0
                            // and it stays a candidate. The !! throws if DateUp is absent.
                            differnceTimePremium = (dateToday.time - dateConnectPremium!!.time) / 1000 / 60 / 60 / 24

                            if (differnceTimePremium >= 1) {
                                // The update is not waited for; the document is only left out of
                                // this load.
                                db.collection("game")
                                    .document(document.id)
                                    .update("STATUS", "1")

                            } else if (gameFilter.contains(
                                    document.get("NameGame", String::class.java)!!
                                ) || gameFilter == "ALL GAMES"
                            ) {
                                // The seventh argument is false for every GameList built in this
                                // file.
                                topAnnouncementList.add(
                                    GameList(
                                        document.id,
                                        document.get("Title", String::class.java),
                                        document.get("BrieflyNameGame", String::class.java),
                                        document.get("NameGame", String::class.java),
                                        document.get("TimePlay", String::class.java),
                                        document.get("Photo", String::class.java),
                                        false,
                                        document.get("userId", String::class.java),
                                        document.get("STATUS", String::class.java),
                                        document.get("Text", String::class.java),
                                        document.get("Goal", String::class.java),
                                        document.get("FromMen", String::class.java),
                                        document.get("ToMen", String::class.java),
                                        document.get("lvlGame", String::class.java),
                                        document.getDate("DateUp")?.time,
                                        document["Date"] as Timestamp?
                                    )
                                )
                            }
                        }

                        // With one or two candidates every one is drawn, so the top entries are
                        // the whole pool in random order; the retry loop ends because an undrawn
                        // index remains until the pool is used up.
                        if (topAnnouncementList.size < 3 && topAnnouncementList.size != 0) {
                            for (i in topAnnouncementList.indices) {
                                while (true) {
                                    //generate random indexes within the
                                    //range of indexes of the array
                                    next = random.nextInt(topAnnouncementList.size)
                                    if (!generated.contains(next)) {
                                        break
                                    }
                                }
                                //add the picked item to the random list
                                topListRandom.add(topAnnouncementList[next])
                                //remember the picked index
                                generated.add(next)
                            }
                        } else if (topAnnouncementList.size >= 3) {
                            // With three or more candidates exactly three distinct ones are drawn;
                            // for example with five candidates, draws 4, 4, 1, 0 keep 4, 1 and 0,
                            // the second 4 being retried.
                            for (i in 0..2) {
                                while (true) {
                                    //generate random indexes within the
                                    //range of indexes of the array
                                    next = random.nextInt(topAnnouncementList.size)
                                    if (!generated.contains(next)) {
                                        break
                                    }
                                }
                                //add the picked item to the random list
                                topListRandom.add(topAnnouncementList[next])
                                //remember the picked index
                                generated.add(next)
                            }
                        }
                        // Top entries go in before any regular entry, so they take positions 0 to
                        // topListRandom.size - 1.
                        announcementList.addAll(topListRandom)
                        // Signed-in users who are not admins read every STATUS "1" document and
                        // sort them locally; others take the paged query in the else branch.
                        // isAdmin is only set once the role read has returned.
                        if (user != null && !isAdmin) {
                            db.collection("game")
                                .whereEqualTo("STATUS", "1")
                                .get()
                                .addOnCompleteListener { task ->
                                    if (!task.isSuccessful) {
                                        hideProgressDialog()
                                        return@addOnCompleteListener
                                    }
                                    // Sorted newest DateUp first, so the loop ends on the oldest
                                    // document, which becomes endSnap.
                                    for (document in task.result!!.sortedByDescending { it.getDate("DateUp") }) {
                                        if (document.get("STATUS", String::class.java) == "1") {
                                            // This branch matches against the spinner choice in
                                            // gameFilter. contains is a substring test, so a NameGame
                                            // matches when it appears anywhere in that string.
                                            if (gameFilter.contains(
                                                    document.get("NameGame", String::class.java)!!
                                                ) || gameFilter == "ALL GAMES"
                                            ) {
                                                datePub = document.getDate("DateUp")
                                                // Whole days again, measured from dateToday: 31 days
                                                // fails the <= 30 test and moves the document to
                                                // STATUS "0" without adding it, while 30 days and
                                                // some hours truncates to 30 and is kept.
                                                differnceTime = (dateToday.time - datePub!!.time) / 1000 / 60 / 60 / 24
                                                if (differnceTime <= 30) {
                                                    announcementListFull.add(
                                                        GameList(
                                                            document.id,
                                                            document.get("Title", String::class.java),
                                                            document.get(
                                                                "BrieflyNameGame",
                                                                String::class.java
                                                            ),
                                                            document.get("NameGame", String::class.java),
                                                            document.get("TimePlay", String::class.java),
                                                            document.get("Photo", String::class.java),
                                                            false,
                                                            document.get("userId", String::class.java),
                                                            document.get("STATUS", String::class.java),
                                                            document.get("Text", String::class.java),
                                                            document.get("Goal", String::class.java),
                                                            document.get("FromMen", String::class.java),
                                                            document.get("ToMen", String::class.java),
                                                            document.get("lvlGame", String::class.java),
                                                            document.getDate("DateUp")?.time,
                                                            document["Date"] as Timestamp?
                                                        )
                                                    )
                                                } else {

                                                    // Not waited for; the entry is simply not shown in
                                                    // this load.
                                                    db.collection("game")
                                                        .document(document.id)
                                                        .update("STATUS", "0")

                                                }
                                            }
                                        }
                                        // Set for every document, matching or not, so after the
                                        // loop it is the oldest document of the result. addAgain
                                        // continues from it.
                                        endSnap = document
                                    }
                                    // Newest first by dateUp: the comparator compares o2 to o1,
                                    // reversing the natural order of selector.
                                    if (announcementListFull.size > 1) {
                                        announcementListFull.sortWith { o1, o2 -> compareValues(selector(o2), selector(o1)) }
                                    }
                                    announcementList.addAll(announcementListFull)
                                    // announcementList holds the top entries plus every entry of
                                    // announcementListFull. Only when there are more than 30
                                    // regular entries do remove = size - 20 removals after the
                                    // top entries and the first 20 regular ones follow. With 3 top
                                    // entries and 45 regular ones the list holds 48, and 25
                                    // removals leave 23 items: the top 3 plus the first 20.
                                    var remove = announcementListFull.size
                                    if (remove > 30) remove = announcementListFull.size - 20
                                    if (announcementListFull.size > 30) for (i in 0 until remove) {
                                        announcementList.removeAt(20 + topListRandom.size)
                                    }
                                    // When the fragment is no longer attached no adapter is built,
                                    // and whatever adapterList held before, possibly null, is set
                                    // on the list.
                                    if (activity != null) {
                                        adapterList = GameAdapter(
                                            activity, announcementList
                                        )
                                    }
                                    // The empty label shows only when neither top nor regular
                                    // entries are in the list.
                                    if (announcementList.isEmpty()) {
                                        v.findViewById<TextView>(R.id.zeroPub).visibility = View.VISIBLE
                                    } else {
                                        v.findViewById<TextView>(R.id.zeroPub).visibility = View.GONE
                                    }
                                    v.findViewById<RecyclerView>(R.id.list).adapter = adapterList
                                    hideProgressDialog()
                                    // addAgain runs after the list is shown and gets the same
                                    // gameFilter, so appended entries follow the same rule.
                                    if (endSnap != null) {
                                        addAgain(gameFilter, endSnap!!)
                                    }
                                    // The isShowChatTG flag in APP preferences is set to true
                                    // right after the first show, so this dialog appears only
                                    // while the flag is unset.
                                    // A screen already left shows no dialog.
                                    val isShow = context?.getSharedPreferences("APP", Context.MODE_PRIVATE)
                                        ?.getBoolean("isShowChatTG", false) ?: true
                                    if (!isShow) {
                                        val dialogFragment = MyDialogFragment()
                                        dialogFragment.show(fragmentManager!!, "myDialog")
                                        context!!.getSharedPreferences("APP", Context.MODE_PRIVATE).edit().putBoolean(
                                            "isShowChatTG",
                                            true
                                        ).apply()
                                    }
                                }
                        } else {
                            // 30 days before now: 30*24*60*60 =
                            // 2,592,000 seconds. The subtraction is done in Long because seconds
                            // is a Long, then multiplied by 1000 for the milliseconds Date
                            // expects.
                            val monthAgo =
                                Timestamp(Date((Timestamp.now().seconds - 30 * 24 * 60 * 60) * 1000))
                            // Paged branch for guests and admins: the 30 newest documents with
                            // DateUp in the last 30 days, of any status. STATUS and game are
                            // checked here, so fewer than FIRST_MAX entries may be added, and no
                            // expiry updates are made.
                            db.collection("game")
                                .whereGreaterThan(
                                    "DateUp",
                                    monthAgo
                                )
                                .orderBy("DateUp", Query.Direction.DESCENDING)
                                .limit(FIRST_MAX)
                                .get()
                                .addOnCompleteListener { task ->
                                    if (task.isSuccessful) {
                                        // endSnap is set for every document in the page, so it
                                        // ends on the oldest of them and addAgain continues right
                                        // after it.
                                        for (document in task.result!!) {
                                            if (document.get("STATUS", String::class.java) == "1") {
                                                if (gameFilter.contains(
                                                        document.get("NameGame", String::class.java)!!
                                                    ) || gameFilter == "ALL GAMES"
                                                ) {
                                                    announcementListFull.add(
                                                        GameList(
                                                            document.id,
                                                            document.get("Title", String::class.java),
                                                            document.get(
                                                                "BrieflyNameGame",
                                                                String::class.java
                                                            ),
                                                            document.get("NameGame", String::class.java),
                                                            document.get("TimePlay", String::class.java),
                                                            document.get("Photo", String::class.java),
                                                            false,
                                                            document.get("userId", String::class.java),
                                                            document.get("STATUS", String::class.java),
                                                            document.get("Text", String::class.java),
                                                            document.get("Goal", String::class.java),
                                                            document.get("FromMen", String::class.java),
                                                            document.get("ToMen", String::class.java),
                                                            document.get("lvlGame", String::class.java),
                                                            document.getDate("DateUp")?.time,
                                                            document["Date"] as Timestamp?
                                                        )
                                                    )
                                                }
                                            }
                                            endSnap = document
                                        }
                                        // This page adds at most FIRST_MAX entries, which by
                                        // itself does not pass the > 30 test of the trim below.
                                        announcementList.addAll(announcementListFull)
                                        var remove = announcementListFull.size
                                        if (remove > 30) remove = announcementListFull.size - 20
                                        if (announcementListFull.size > 30) for (i in 0 until remove) {
                                            announcementList.removeAt(20 + topListRandom.size)
                                        }
                                        if (activity != null) {
                                            adapterList = GameAdapter(
                                                activity, announcementList
                                            )
                                        }
                                        if (announcementList.isEmpty()) {
                                            v.findViewById<TextView>(R.id.zeroPub).visibility = View.VISIBLE
                                        } else {
                                            v.findViewById<TextView>(R.id.zeroPub).visibility = View.GONE
                                        }
                                        v.findViewById<RecyclerView>(R.id.list).adapter = adapterList
                                        // Same finishing steps as the other branch: dialog hidden,
                                        // addAgain started from endSnap, then the one-time dialog.
                                        hideProgressDialog()
                                        if (endSnap != null) {
                                            addAgain(gameFilter, endSnap!!)
                                        }
                                        val isShow = context?.getSharedPreferences("APP", Context.MODE_PRIVATE)
                                            ?.getBoolean("isShowChatTG", false) ?: true
                                        if (!isShow) {
                                            val dialogFragment = MyDialogFragment()
                                            dialogFragment.show(fragmentManager!!, "myDialog")
                                            context!!.getSharedPreferences("APP", Context.MODE_PRIVATE).edit()
                                                .putBoolean("isShowChatTG", true).apply()
                                        }
                                    } else {
                                        // On failure only the progress dialog is hidden; the top
                                        // entries stay in announcementList but no new adapter is
                                        // built.
                                        hideProgressDialog()
                                    }
                                }
                        }
                    }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }
        v.findViewById<RecyclerView>(R.id.list).setOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Called for each scroll step and also with dx and dy of 0 when the visible range
            // changes after a layout.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // childCount counts the item views attached now, itemCount all items in the
                // adapter, and the first visible position their offset; their sum reaching
                // itemCount means the last item is on screen.
                val visibleItemCount = recyclerView.layoutManager!!.childCount
                val totalItemCount = recyclerView.layoutManager!!.itemCount
                val pastVisibleItems =
                    (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                if (isLoading) {
                }
                // Fires when the last item is on screen. Up to 20 more entries are then copied
                // from announcementListFull, starting at the count of regular entries shown (the
                // top entries are not in it): with 20 shown and 50 loaded, max is 40 and entries
                // 20 to 39 are added.
                if (visibleItemCount + pastVisibleItems >= totalItemCount) {
                    isLoading = true
                    val max = totalItemCount - topListRandom.size + 20
                    if (max < announcementListFull.size) {
                        for (i in totalItemCount - topListRandom.size until max) {
                            announcementList.add(
                                announcementListFull[i]
                            )
                        }
                        // notifyDataSetChanged redraws the whole list, since the added range is
                        // not reported separately.
                        v.findViewById<RecyclerView>(R.id.list).adapter?.notifyDataSetChanged()
                        isLoading = false
                    } else if (max >= announcementListFull.size && totalItemCount - topListRandom.size != announcementListFull.size) {
                        for (i in totalItemCount - topListRandom.size until announcementListFull.size) {
                            announcementList.add(
                                announcementListFull[i]
                            )
                        }
                        v.findViewById<RecyclerView>(R.id.list).adapter?.notifyDataSetChanged()
                        isLoading = false
                    }
                }
            }
        })
        // Only right swipes are enabled and no drag directions, so onMove returns false and
        // onSwiped does nothing with the swiped item.
        val simpleCallback: ItemTouchHelper.SimpleCallback =
            object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
                override fun onMove(
                    recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder

                ): Boolean {
                    return false
                }

                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                }

                // Draws a background in R.color.background_main and a message icon behind the row
                // for either swipe direction, with the base class drawing before and after the
                // decorator.
                override fun onChildDraw(
                    c: Canvas,
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    dX: Float,
                    dY: Float,
                    actionState: Int,
                    isCurrentlyActive: Boolean
                ) {
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                    RecyclerViewSwipeDecorator.Builder(
                        c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive
                    )
                        .addSwipeLeftBackgroundColor(
                            ContextCompat.getColor(
                                context!!,
                                R.color.background_main
                            )
                        )
                        .addSwipeRightBackgroundColor(
                            ContextCompat.getColor(
                                context!!,
                                R.color.background_main
                            )
                        )
                        .addSwipeLeftActionIcon(R.drawable.ic_baseline_message_24)
                        .addSwipeRightActionIcon(R.drawable.ic_baseline_message_24)
                        .create().decorate()
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                }
            }
        val itemTouchHelper = ItemTouchHelper(simpleCallback)
        itemTouchHelper.attachToRecyclerView(v.findViewById(R.id.list))
        v.findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            // Signed-in users who are not banned choose the kind of ad to create, banned
            // users get a toast, and guests get the registration dialog.
            if (user != null && !isBanned) {
                // The analytics event is reported before AddAdDF is shown.
                YandexMetrica.reportEvent("Нажата кнопка создания объявления")
                AddAdDF().show(fragmentManager!!, "custom")
            } else if (user != null && isBanned) {
                Toast.makeText(context, "Ваш аккаунт заблокирован", Toast.LENGTH_LONG)
                    .show()
            } else RegistrationDF().show(fragmentManager!!, "custom")
        }
        return v
    }

    // Loads the announcements that follow the last loaded document and appends them to the list
    private fun addAgain(loveGames: String, endSnap: DocumentSnapshot) {
        // Same 30-day bound as the paged query, recomputed at call time from Timestamp.now().
        val monthAgo =
            Timestamp(Date((Timestamp.now().seconds - 30 * 24 * 60 * 60) * 1000))
        // startAfter leaves endSnap itself out. With no limit, every later document newer than 30
        // days is read. Results are appended to announcementListFull, which still holds the
        // earlier entries.
        db.collection("game")
            .whereGreaterThan(
                "DateUp",
                monthAgo
            )
            .orderBy("DateUp", Query.Direction.DESCENDING)
            .startAfter(endSnap)
            .get()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // Filtered with the loveGames parameter, which is the gameFilter of the
                    // selection that started this call, not the field of the same name.
                    for (document in task.result!!) {
                        if (document.get("STATUS", String::class.java) == "1") {
                            if (loveGames.contains(
                                    document.get("NameGame", String::class.java)!!
                                ) || loveGames == "ALL GAMES"
                            ) {
                                announcementListFull.add(
                                    GameList(
                                        document.id,
                                        document.get("Title", String::class.java),
                                        document.get("BrieflyNameGame", String::class.java),
                                        document.get("NameGame", String::class.java),
                                        document.get("TimePlay", String::class.java),
                                        document.get("Photo", String::class.java),
                                        false,
                                        document.get("userId", String::class.java),
                                        document.get("STATUS", String::class.java),
                                        document.get("Text", String::class.java),
                                        document.get("Goal", String::class.java),
                                        document.get("FromMen", String::class.java),
                                        document.get("ToMen", String::class.java),
                                        document.get("lvlGame", String::class.java),
                                        document.getDate("DateUp")?.time,
                                        document["Date"] as Timestamp?
                                    )
                                )
                            }
                        }
                    }
                    // Drop the entries that are already shown
                    for (i in topListRandom.size until announcementList.size) {
                        // The top entries are not in announcementListFull, so only the regular
                        // entries shown leave its front: with 3 top and 20 regular shown, 20. The
                        // isNotEmpty check keeps removeAt from throwing once the list runs dry.
                        if (announcementListFull.isNotEmpty()) {
                            announcementListFull.removeAt(0)
                        }
                    }
                    // What is left of announcementListFull goes after the entries already shown:
                    // with 3 top and 20 regular shown and 35 in announcementListFull after this
                    // query, 20 are dropped and 15 appended, giving 38 items.
                    announcementList.addAll(announcementListFull)
                    v.findViewById<RecyclerView>(R.id.list).adapter?.notifyDataSetChanged()
                    // Only hides the empty label; it is not shown again here when the list stays
                    // empty.
                    if (announcementList.isNotEmpty()) {
                        v.findViewById<TextView>(R.id.zeroPub).visibility = View.GONE
                    }
                }
            }
    }

    /**
     * Sort key for the comparator in the load: the entry's DateUp in milliseconds.
     */
    private fun selector(element: GameList): Long = element.dateUp

    /**
     * Nothing is released here, so the lists survive into the next onCreateView of the retained
     * instance, where onItemSelected clears them.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
