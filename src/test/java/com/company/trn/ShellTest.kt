/*
 * Exercises the app's outer screens under Robolectric: splash routing, the two favourite-game
 * pickers, the main screen's bottom tabs for guests and signed-in users, the maintenance redirect,
 * the chat badge, the tutorial, push settings, help contacts and the rate-app dialog. Each test
 * sets up state through the AppTest base (launch, signUp, doc, await, data, idle), then drives
 * views by clicks or touch events. It checks the PROFILE preferences, the messaging topic set,
 * stored documents and the intents handed out by nextStarted. Lists create their rows only after a
 * measure and layout pass, so every row tap follows a call to layout.
 */
package com.company.trn

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.company.trn.adapters.MessageData
import com.company.trn.dialogFragments.RegistrationDF
import com.company.trn.fragments.FragmentAd
import com.company.trn.fragments.GameFragment
import com.company.trn.translation.FragmentTranslation
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessaging
import com.yandex.metrica.YandexMetrica
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ShellTest : AppTest() {
    /**
     * The getter opens the PROFILE file again on each access. The screens under test keep
     * LOVE_GAMES, LOVE_GAME_SUBSCRIBE, USER_ID and NAME in it, so later reads see their latest
     * commits.
     */
    private val prefs get() = app.getSharedPreferences("PROFILE", Context.MODE_PRIVATE)
    /**
     * The topics are compared as a set, so the order of subscribing never matters to the
     * assertions.
     */
    private fun topics() = FirebaseMessaging.getInstance().subscribedTopics
    /**
     * Takes one intent from nextStarted and compares its component class. If nothing was started,
     * it fails with a NullPointerException instead of an assertion message.
     */
    private fun started(cls: Class<*>) = assertEquals(cls.name, nextStarted()!!.component!!.className)

    /** Lays the screen out at a phone's size, so lists create their rows. */
    private fun layout(activity: Activity) = activity.window.decorView.run {
        // Both specs are EXACTLY 540 by 960. Without this pass, RecyclerView and ListView have no
        // children, and findViewHolderForAdapterPosition returns null.
        measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY))
        layout(0, 0, 540, 960)
    }

    /**
     * Scrolling first makes sure the row at the position gets bound. The first layout creates its
     * holder so it can be clicked. The second layout applies the rebind, so a checkbox read
     * afterwards shows the toggled state.
     */
    private fun tapGame(activity: ChoiceLoveGame, position: Int) {
        val list = activity.findViewById<RecyclerView>(R.id.gameList_id)
        list.scrollToPosition(position)
        layout(activity)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        layout(activity)
    }

    /**
     * Setting selectedItemId fires the navigation listener, as a real tab tap would. idle then
     * runs the fragment transaction and anything it posted.
     */
    private fun tab(activity: MainActivity, id: Int) {
        activity.findViewById<BottomNavigationView>(R.id.navigation_id).selectedItemId = id
        idle()
    }

    /** Taps an entry of the signed-in user's Account tab and gives the main screen. */
    private fun account(entry: Int): MainActivity {
        val activity = launch(MainActivity::class.java)
        tab(activity, R.id.action_p)
        // Drains every intent started so far, so the next nextStarted call sees only what the
        // entry click starts.
        while (nextStarted() != null) Unit
        activity.findViewById<View>(entry).performClick()
        idle()
        return activity
    }

    /**
     * The dialog is looked up by the "custom" tag. The cast throws if the fragment's dialog is not
     * a framework AlertDialog.
     */
    private fun shown(activity: FragmentActivity) =
        (activity.supportFragmentManager.findFragmentByTag("custom") as DialogFragment).dialog as AlertDialog

    @Test
    fun startInitialisesAndSendsFirstRunToGamesReturningUserToMain() {
        assertEquals(app, MyApplication.context)
        launch(SplashActivity::class.java)
        started(ChoiceLoveGame::class.java)
        // A first run has no LOVE_GAMES, so splash sends the user to the game picker and records
        // "game" as main_sphere in the APP file.
        assertEquals("game", app.getSharedPreferences("APP", Context.MODE_PRIVATE).getString("main_sphere", null))
        // Once LOVE_GAMES holds a list, the same splash launch routes to MainActivity instead.
        prefs.edit().putString("LOVE_GAMES", "Rust, Dota 2, ").commit()
        launch(SplashActivity::class.java)
        started(MainActivity::class.java)
    }

    @Test
    fun choiceLoveGameSavesTappedGamesSubscribesAndOpensMain() {
        val activity = launch(ChoiceLoveGame::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.gameList_id)
        // The list has 28 rows, so the valid positions run from 0 to 27.
        assertEquals(28, list.adapter!!.itemCount)
        layout(activity)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("ARK: Survival Evolved", row.findViewById<TextView>(R.id.love_game_name).text.toString())
        assertEquals(R.mipmap.game_ark, shadowOf(row.findViewById<ImageView>(R.id.love_game_image).drawable).createdFromResId)
        tapGame(activity, 0)
        tapGame(activity, 1)
        // A second tap on position 1 turns it off again. The checkbox reads false, and that row is
        // left out of the saved string.
        tapGame(activity, 1)
        assertFalse(list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<CheckBox>(R.id.love_game_check).isChecked)
        // Position 27 is saved as the text "Другая". The expected topic set shows it adds no
        // topic; only position 0's title is subscribed.
        tapGame(activity, 27)
        activity.findViewById<ImageButton>(R.id.proceed_id).performClick()
        // The saved format puts ", " after every name, the last one included, in list order.
        assertEquals("ARK: Survival Evolved, Другая, ", prefs.getString("LOVE_GAMES", null))
        // As the expected strings show, a topic is "GAME-" plus the title with ':' and apostrophes
        // dropped and spaces turned into underscores.
        assertEquals(setOf("GAME-ARK_Survival_Evolved"), topics())
        started(MainActivity::class.java)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun choiceLoveGameReturningUserUnsubscribesUncheckedAndJustCloses() {
        // An existing LOVE_GAMES marks a returning user. The back button is visible, and proceed
        // only finishes the screen without starting another.
        prefs.edit().putString("LOVE_GAMES", "Rust, Dota 2, ").commit()
        FirebaseMessaging.getInstance().subscribeToTopic("GAME-Rust")
        val activity = launch(ChoiceLoveGame::class.java)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.back_id).visibility)
        // The preset row is checked from prefs, so this tap unchecks it. Its topic must disappear
        // even though it was subscribed before launch.
        tapGame(activity, 21) // Rust
        tapGame(activity, 14) // Garry's Mod
        activity.findViewById<ImageButton>(R.id.proceed_id).performClick()
        assertEquals("Dota 2, Garry's Mod, ", prefs.getString("LOVE_GAMES", null))
        // The title at position 9 was only in prefs and never subscribed. Its topic still appears,
        // so proceed subscribes every checked row and unsubscribes every unchecked one.
        assertEquals(setOf("GAME-Dota_2", "GAME-Garrys_Mod"), topics())
        assertNull(nextStarted())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun choiceLoveGameWithSubscribeOffSavesWithoutTopicsAndNothingChosenToasts() {
        prefs.edit().putString("LOVE_GAMES", "Rust, ").commit()
        FirebaseMessaging.getInstance().subscribeToTopic("GAME-Rust")
        val activity = launch(ChoiceLoveGame::class.java)
        // One click turns the subscribe box off and writes false. With it off, proceed saves the
        // list but ends with no topics at all, including the one subscribed before launch.
        activity.findViewById<CheckBox>(R.id.subscribe_checkbox_id).performClick()
        assertFalse(prefs.getBoolean("LOVE_GAME_SUBSCRIBE", true))
        tapGame(activity, 21) // Rust off: nothing chosen
        activity.findViewById<ImageButton>(R.id.proceed_id).performClick()
        // An empty choice only toasts, so the activity stays open for another try.
        assertEquals("Выберите хотя бы 1 игру", toast())
        assertFalse(activity.isFinishing)
        tapGame(activity, 9) // Dota 2
        activity.findViewById<ImageButton>(R.id.proceed_id).performClick()
        assertEquals("Dota 2, ", prefs.getString("LOVE_GAMES", null))
        assertTrue(topics().isEmpty())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun choiceMainGameSavesCheckedItemsSubscribesAndOpensMain() {
        val activity = launch(ChoiceMainGame::class.java)
        val list = activity.findViewById<ListView>(R.id.list)
        layout(activity)
        // ChoiceMainGame uses a plain ListView, where performItemClick toggles the checked item.
        // Indexes 0 and 9 give the same titles as those positions in the other picker.
        for (i in listOf(0, 9)) list.performItemClick(list.getChildAt(i), i, i.toLong())
        activity.findViewById<Button>(R.id.proceed).performClick()
        assertEquals("ARK: Survival Evolved, Dota 2, ", prefs.getString("LOVE_GAMES", null))
        assertEquals(setOf("GAME-ARK_Survival_Evolved", "GAME-Dota_2"), topics())
        started(MainActivity::class.java)
    }

    @Test
    fun choiceMainGameWithNothingCheckedToasts() {
        val activity = launch(ChoiceMainGame::class.java)
        val list = activity.findViewById<ListView>(R.id.list)
        layout(activity)
        list.performItemClick(list.getChildAt(0), 0, 0)
        // Clicking child 0 twice leaves it unchecked, so nothing is chosen.
        list.performItemClick(list.getChildAt(0), 0, 0)
        activity.findViewById<Button>(R.id.proceed).performClick()
        assertEquals("Выберите хотя бы 1 игру", toast())
        assertTrue(topics().isEmpty())
        assertNull(nextStarted())
    }

    @Test
    fun mainTabsForSignedInUser() {
        signUp()
        val activity = launch(MainActivity::class.java)
        // FragmentAd is the container's default. Its child manager holds the game and translation
        // pages only after layout and idle.
        val ad = activity.supportFragmentManager.findFragmentById(R.id.container) as FragmentAd
        layout(activity)
        idle()
        val pages = ad.childFragmentManager.fragments
        assertTrue(pages.any { it is GameFragment } && pages.any { it is FragmentTranslation })
        tab(activity, R.id.action_m)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is Message)
        tab(activity, R.id.action_p)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is Account)
    }

    @Test
    fun guestTabsShowRegistrationWhichOpensLogin() {
        val activity = launch(MainActivity::class.java)
        // For a guest, both the message tab and the profile tab leave FragmentAd in place and show
        // the registration dialog. Its positive button starts LoginActivity once per tab.
        for (id in listOf(R.id.action_m, R.id.action_p)) {
            tab(activity, id)
            assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is FragmentAd)
            shown(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle()
            started(com.company.trn.login.LoginActivity::class.java)
        }
    }

    @Test
    fun signInStampsLastSignSubscribesUidAndConfirmsVerifiedMail() {
        // With status "New", opening main stamps "Last Sign", keeps the status and subscribes to a
        // topic named by the uid. Signing in again with a credential on the same address, then
        // reopening main, turns Status into "Confirm".
        val user = signUp(status = "New")
        launch(MainActivity::class.java)
        val stored = data("user/${user.uid}")!!
        assertNotNull(stored["Last Sign"])
        assertEquals("New", stored["Status"])
        assertTrue(user.uid in topics())
        await(FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("ivan@mail.ru", null)))
        launch(MainActivity::class.java)
        assertEquals("Confirm", data("user/${user.uid}")!!["Status"])
    }

    @Test
    fun maintenanceSendsUserToWorkOnServerWithMinutes() {
        // A positive server_work value sends a signed-in user who is not an admin to WorkOnServer.
        await(doc("setting/setting").update("server_work", 15L))
        signUp()
        launch(MainActivity::class.java)
        val intent = nextStarted()!!
        assertEquals(WorkOnServer::class.java.name, intent.component!!.className)
        // The screen is launched with the captured intent, so its extras reach the screen. The
        // minutes shown, 15, match the stored value.
        val screen = launch(WorkOnServer::class.java, intent)
        assertEquals("Пожалуйста, подождите 15 минут", screen.findViewById<TextView>(R.id.time).text.toString())
    }

    @Test
    fun maintenanceLetsGuestAdminAndZeroStay() {
        await(doc("setting/setting").update("server_work", 15L))
        // No one is signed in yet, so even with 15 minutes set the guest is not redirected.
        launch(MainActivity::class.java)
        assertNull(nextStarted())
        val user = signUp()
        await(doc("setting/setting").update("admins", arrayListOf(user.uid)))
        launch(MainActivity::class.java)
        assertNull(nextStarted())
        // set replaces the whole document, which clears admins and sets server_work to 0. With 0,
        // no one is redirected.
        await(doc("setting/setting").set(hashMapOf("admins" to arrayListOf<String>(), "server_work" to 0L)))
        launch(MainActivity::class.java)
        assertNull(nextStarted())
    }

    @Test
    fun unreadChatSetsMessagesBadgeAndReadingClearsIt() {
        val user = signUp()
        val activity = launch(MainActivity::class.java)
        tab(activity, R.id.action_m)
        // Writes one message under Chat/<uid>/userId/u2 while the message tab is open. idle lets
        // the listener raise the badge to 1.
        FirebaseDatabase.getInstance().getReference("Chat").child(user.uid).child("userId").child("u2")
            .setValue(MessageData("Пётр", "u2", "-", "Привет", "0", System.currentTimeMillis(), "u2", "Иван"))
        idle()
        val badge = activity.findViewById<BottomNavigationView>(R.id.navigation_id).getBadge(R.id.action_m)!!
        assertEquals(1, badge.number)
        assertTrue(badge.isVisible)
        layout(activity)
        // Opening the chat row hides the badge and starts MessageChat.
        activity.findViewById<RecyclerView>(R.id.messageList_id).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        assertFalse(badge.isVisible)
        started(MessageChat::class.java)
    }

    @Test
    fun tutorialStepsByButtonsAndFlingsThenOpensMain() {
        signUp()
        account(R.id.tutorial)
        // account clicks the tutorial entry. The intent it started is passed to launch so the
        // tutorial gets its extras.
        val activity = launch(Tutorial::class.java, nextStarted()!!)
        val count = activity.findViewById<TextView>(R.id.countImage)
        assertNotNull((activity.imageSwitcher.currentView as ImageView).drawable)
        // Sends DOWN, MOVE and UP 10 ms apart at a fixed y of 500, with MOVE halfway along. From
        // 450 to 50 (leftward) moves forward a page; from 50 to 450 moves back.
        fun fling(fromX: Float, toX: Float) {
            val t = SystemClock.uptimeMillis()
            for ((i, action) in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).withIndex())
                activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, fromX + (toX - fromX) * i / 2, 500f, 0))
        }
        activity.findViewById<Button>(R.id.btnNext).performClick()
        assertEquals("2/3", count.text.toString())
        fling(450f, 50f)
        assertEquals("3/3", count.text.toString())
        // Trace: 2/3, then a leftward fling gives 3/3, then this rightward fling gives 2/3, so
        // Previous then shows 1/3.
        fling(50f, 450f)
        activity.findViewById<Button>(R.id.btnPrevious).performClick()
        assertEquals("1/3", count.text.toString())
        activity.findViewById<Button>(R.id.btnPrevious).performClick()
        // Previous on the first page keeps the index at 0.
        assertEquals(0, activity.currentIndex)
        // From index 0, two Next taps reach 3/3, and the third tap, past the last page, opens
        // MainActivity.
        repeat(3) { activity.findViewById<Button>(R.id.btnNext).performClick() }
        started(MainActivity::class.java)
    }

    @Test
    fun settingPushToggleUnsubscribesAndResubscribesFavourites() {
        prefs.edit().putString("LOVE_GAMES", "Rust, Dota 2, ").commit()
        FirebaseMessaging.getInstance().subscribeToTopic("GAME-Rust")
        val uid = signUp().uid
        account(R.id.setting)
        val activity = launch(Setting::class.java, nextStarted()!!)
        val box = activity.findViewById<CheckBox>(R.id.subscribe)
        // The box starts checked because LOVE_GAME_SUBSCRIBE has not been written yet.
        assertTrue(box.isChecked)
        box.performClick()
        // Unchecking drops every game topic but keeps the uid topic.
        assertEquals(setOf(uid), topics())
        assertFalse(prefs.getBoolean("LOVE_GAME_SUBSCRIBE", true))
        box.performClick()
        // Rechecking subscribes each title listed in LOVE_GAMES, including one that was never
        // subscribed before.
        assertEquals(setOf("GAME-Dota_2", "GAME-Rust", uid), topics())
        assertTrue(prefs.getBoolean("LOVE_GAME_SUBSCRIBE", false))
    }

    @Test
    fun helpContactsOpenTheirIntentsAndMailCarriesUid() {
        val user = signUp()
        val activity = launch(Help::class.java)
        // Each contact view id is mapped to the URL its ACTION_VIEW intent must carry.
        val links = mapOf(R.id.telegram to "https://t.me/example_team", R.id.insta to "https://instagram.com/example_team",
            R.id.vk to "https://vk.com/example_team")
        for ((id, url) in links) {
            activity.findViewById<View>(id).performClick()
            val intent = nextStarted()!!
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(url, intent.dataString)
        }
        activity.findViewById<View>(R.id.mail).performClick()
        val mail = nextStarted()!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains(user.uid))
        // One event is reported per contact click: three links plus the mail, four in all.
        assertEquals(4, YandexMetrica.getReportedEvents().size)
    }

    @Test
    fun rateAppOpensStoreOrToastsWithoutStore() {
        signUp()
        val activity = account(R.id.rate_app)
        // With checkActivities on, starting an intent that no activity resolves throws. So the
        // first positive click, with no store registered, ends in the "Ошибка" toast.
        shadowOf(app).checkActivities(true)
        shown(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Ошибка", toast())
        val store = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.company.trn"))
        // Registers a resolver for the store intent, so the next positive click can start it.
        shadowOf(app.packageManager).addResolveInfoForIntent(store, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.android.vending"; name = "Store" }
        })
        // The rate_app entry is clicked again to bring the dialog back before its positive button
        // is used.
        activity.findViewById<View>(R.id.rate_app).performClick()
        idle()
        shown(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(store.data, nextStarted()!!.data)
    }
}
