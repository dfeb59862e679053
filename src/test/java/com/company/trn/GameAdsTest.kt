/*
 * Robolectric tests of the ads tab and the screens it leads to: the game-ad list with its spinner
 * filter and button, the creation wizard, the edit form, the ad detail screen with its owner and
 * viewer menus, and the streams page with its embedded player. Each test first seeds Firestore
 * documents and preferences through ad, signUp and loveGames. It then launches MainActivity or a
 * single screen, drives views with clicks and setSelection, and idles the main looper. Finally it
 * reads back stored documents, started intents, dialogs and toasts. Row helpers lay a RecyclerView
 * out at a fixed size so its view holders exist before they are clicked.
 */
package com.company.trn

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.company.trn.adapters.CreateAnnouncementRvAdapter
import com.company.trn.adapters.GameAdapter
import com.company.trn.create.CreateAnnouncement
import com.company.trn.dialogFragments.AddAdDF
import com.company.trn.create.CreateGame
import com.company.trn.dialogFragments.DeletePublicationDF
import com.company.trn.dialogFragments.RegistrationDF
import com.company.trn.display.DisplayGame
import com.company.trn.fragments.FragmentAd
import com.company.trn.fragments.GameFragment
import com.company.trn.fragments.MyDialogFragment
import com.company.trn.translation.FragmentTranslation
import com.company.trn.translation.TranslationView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Date

class GameAdsTest : AppTest() {
    /**
     * Milliseconds in a day (86,400,000), used to back-date ads; 1.5 days is 129,600,000 ms.
     */
    private val day = 24 * 60 * 60 * 1000L

    // A spinner reports a choice once laid out, as on a device (Robolectric's legacy spinner also reports it at once).
    @Before fun realSpinner() { System.setProperty("robolectric.useRealSpinnerSelection", "true") }
    /**
     * System properties are JVM-wide, so clearing the flag after each test keeps the real-spinner
     * mode from carrying over to later tests in the same run.
     */
    @After fun legacySpinner() { System.clearProperty("robolectric.useRealSpinnerSelection") }

    /**
     * Writes game/<id> with every field the list and detail screens read. Both Date (a Firestore
     * Timestamp) and DateUp (a java Date) are set to now minus daysAgo days. STATUS is a string:
     * the tests treat "2" as promoted, "1" as regular and "0" as retired.
     */
    private fun ad(id: String, game: String, status: String, daysAgo: Double, user: String = "author") =
        await(doc("game/$id").set(hashMapOf("Title" to "Объявление $id", "NameGame" to game, "BrieflyNameGame" to game,
            "STATUS" to status, "userId" to user, "Photo" to "-", "Text" to "Текст", "TimePlay" to "-", "Goal" to "Турнир",
            "FromMen" to "1", "ToMen" to "2", "lvlGame" to "Средний", "id" to id,
            "Date" to com.google.firebase.Timestamp(Date(System.currentTimeMillis() - (daysAgo * day).toLong())),
            "DateUp" to Date(System.currentTimeMillis() - (daysAgo * day).toLong()))))

    /**
     * commit() writes synchronously, so the favourites are stored before the activity that reads
     * them is launched.
     */
    private fun loveGames(s: String) = app.getSharedPreferences("PROFILE", Context.MODE_PRIVATE).edit().putString("LOVE_GAMES", s).commit()

    /**
     * Gives MainActivity together with the FragmentAd held in R.id.container; the cast fails if
     * another fragment sits there.
     */
    private fun adsTab(): Pair<MainActivity, FragmentAd> {
        val main = launch(MainActivity::class.java)
        // Drains every intent MainActivity started on launch, so a later nextStarted() sees only
        // intents caused by the test's own actions.
        while (nextStarted() != null) Unit
        return main to main.supportFragmentManager.findFragmentById(R.id.container) as FragmentAd
    }

    /**
     * The GameFragment is a child of FragmentAd; first() throws if the pager has not attached it.
     */
    private fun games(): Pair<MainActivity, GameFragment> {
        val (main, ad) = adsTab()
        return main to ad.childFragmentManager.fragments.first { it is GameFragment } as GameFragment
    }

    private fun list(f: GameFragment) = f.requireView().findViewById<RecyclerView>(R.id.list)
    /**
     * Ad ids in adapter order, or an empty list while the list has no adapter yet.
     */
    private fun shown(f: GameFragment) = (list(f).adapter as GameAdapter?)?.list?.map { it.id } ?: emptyList()
    /**
     * Forces a fresh measure and layout at 480x800 so the RecyclerView binds holders.
     * findViewHolderForAdapterPosition gives null for a row outside that area, so !! fails on rows
     * that do not fit.
     */
    private fun row(rv: RecyclerView, pos: Int): View {
        rv.requestLayout()
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, 800)
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /**
     * The app shows its dialog fragments under the tag "custom"; null when none is showing.
     */
    private fun dialog(a: FragmentActivity) = a.supportFragmentManager.findFragmentByTag("custom") as DialogFragment?
    private fun button(a: FragmentActivity, which: Int) { (dialog(a)!!.dialog as AlertDialog).getButton(which).performClick(); idle() }

    @Test
    fun signedInUserSeesPromotedFirstThenFavouritesAndOldAdsRetire() {
        signUp()
        loveGames("Dota 2,Rust")
        // top is promoted and fresh. expired is promoted but 1.5 days old, other is a
        // non-favourite game, and old is 40 days old.
        ad("top", "Dota 2", "2", 0.2)
        ad("expired", "Dota 2", "2", 1.5)
        ad("fresh", "Rust", "1", 1.0)
        ad("older", "Dota 2", "1", 3.0)
        ad("other", "FIFA", "1", 1.0)
        ad("old", "Dota 2", "1", 40.0)
        val (_, f) = games()
        val ids = shown(f)
        // The promoted ad comes first.
        assertEquals("top", ids[0])
        // Rows may repeat and the demoted ad may still appear, so duplicates and "expired" are
        // dropped before the check. What remains must be the favourite regular ads newest first
        // (1.0 days before 3.0); the FIFA and 40-day ads must be absent.
        assertEquals(listOf("fresh", "older"), ids.drop(1).filter { it != "expired" }.distinct())
        // Loading the list rewrites stored statuses: the old promotion drops to "1", and the
        // 40-day ad drops to "0".
        assertEquals("1", data("game/expired")!!["STATUS"])
        assertEquals("0", data("game/old")!!["STATUS"])
        assertEquals(View.GONE, f.requireView().findViewById<View>(R.id.zeroPub).visibility)
        // The first visit shows MyDialogFragment and sets isShowChatTG in the APP preferences.
        assertTrue(f.parentFragmentManager.findFragmentByTag("myDialog") is MyDialogFragment)
        assertTrue(app.getSharedPreferences("APP", Context.MODE_PRIVATE).getBoolean("isShowChatTG", false))
        // A second launch reads that flag and shows the dialog no more.
        val (_, again) = games()
        assertNull(again.parentFragmentManager.findFragmentByTag("myDialog"))
    }

    @Test
    fun guestPicksAGameAndGetsEveryPageOrZeroPub() {
        // No signUp, so this runs as a guest with no favourites and no ads yet, and the empty
        // notice shows.
        val (_, f) = games()
        assertEquals(View.VISIBLE, f.requireView().findViewById<View>(R.id.zeroPub).visibility)
        // 35 Rust ads r00..r34 aged 0.1, 0.6, … 17.1 days, so r00 is the newest.
        for (i in 0 until 35) ad("r%02d".format(i), "Rust", "1", 0.1 + i * 0.5)
        ad("d", "Dota 2", "1", 0.5)
        ad("p", "Rust", "2", 0.3)
        val spinner = f.requireView().findViewById<Spinner>(R.id.filter_game)
        // Selects Rust by its index in the display array rather than by a fixed position.
        spinner.setSelection(app.resources.getStringArray(R.array.game_filter_display).indexOf("Rust"))
        idle()
        val ids = shown(f)
        // The promoted Rust ad comes first, then all 35 regular Rust ads newest first; the Dota 2
        // ad is filtered out.
        assertEquals(listOf("p") + (0 until 35).map { "r%02d".format(it) }, ids)
        assertEquals(View.GONE, f.requireView().findViewById<View>(R.id.zeroPub).visibility)
        // Position 1 is the all-games choice, giving 37 rows: 35 + d + p.
        spinner.setSelection(1)
        idle()
        assertEquals(37, shown(f).size)
        // the button's scroll behaviour (from the layout) hides it on a forward scroll, shows it on a reverse one
        val fab = f.requireView().findViewById<FloatingActionButton>(R.id.fab)
        val rv = list(f)
        // A nested scroll of 40 px forward, then 40 px back. Each is followed by a second of
        // looper time so the hide and show animations finish before visibility is read.
        rv.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL)
        rv.dispatchNestedScroll(0, 40, 0, 0, null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.INVISIBLE, fab.visibility)
        rv.dispatchNestedScroll(0, -40, 0, 0, null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.VISIBLE, fab.visibility)
    }

    @Test
    fun everyRegularAdShowsOnceNewestFirstAndUserGetsTheSpinnersGame() {
        // ids in another order than age, as the app's random ids are
        val regular = (0 until 52).map { "a%02d".format(it * 21 % 52) }
        // Ages are 0.1 + 0.45·i days, so index order is age order. i % 13 == 4 gives Dota 2 (i =
        // 4, 17, 30, 43); otherwise i % 17 == 8 gives FIFA (i = 8, 25, 42); the rest are Rust.
        // Because 21 and 52 share no factor, it*21%52 visits each of 0..51 once, so the ids are
        // unique.
        regular.forEachIndexed { i, id -> ad(id, if (i % 13 == 4) "Dota 2" else if (i % 17 == 8) "FIFA" else "Rust", "1", 0.1 + i * 0.45) }
        // One promoted ad per game: p0 Rust, p1 Dota 2, p2 FIFA.
        listOf("Rust", "Dota 2", "FIFA").forEachIndexed { i, g -> ad("p$i", g, "2", 0.3) }
        fun pick(f: GameFragment, position: Int): List<String> {
            f.requireView().findViewById<Spinner>(R.id.filter_game).setSelection(position)
            idle()
            return shown(f)
        }
        // Spinner position of the all-games choice.
        val all = 1
        val fifa = app.resources.getStringArray(R.array.game_filter_display).indexOf("FIFA")
        signUp()
        loveGames("Rust,Dota 2")
        val f = games().second
        // FIFA is not among the favourites, yet picking it shows the FIFA promotion and then
        // regular[8], [25] and [42], newest first.
        assertEquals(listOf("p2") + listOf(8, 25, 42).map { regular[it] }, pick(f, fifa))
        // With all games, the three promotions lead, then all 52 regular ads in age order, each
        // exactly once.
        assertEquals(regular, pick(f, all).drop(3))
    }

    @Test
    fun fabOpensWizardForUserToastForBannedRegistrationForGuest() {
        // As a guest, the button opens RegistrationDF instead of the wizard.
        var f = games().second
        f.requireView().findViewById<FloatingActionButton>(R.id.fab).performClick()
        idle()
        assertTrue(f.parentFragmentManager.findFragmentByTag("custom") is RegistrationDF)
        val user = signUp()
        f = games().second
        f.requireView().findViewById<FloatingActionButton>(R.id.fab).performClick()
        idle()
        ((f.parentFragmentManager.findFragmentByTag("custom") as AddAdDF).dialog as android.app.AlertDialog).listView.performItemClick(null, 0, 0)
        // Item 0 of AddAdDF's list starts CreateAnnouncement in "Create" mode.
        val start = nextStarted()!!
        assertEquals(CreateAnnouncement::class.java.name, start.component!!.className)
        assertEquals("Create", start.getStringExtra("Status"))
        // With STATUS "banned" in the user document, the button starts nothing and only toasts.
        await(doc("user/${user.uid}").update("STATUS", "banned"))
        f = games().second
        f.requireView().findViewById<FloatingActionButton>(R.id.fab).performClick()
        assertNull(nextStarted())
        assertEquals("Ваш аккаунт заблокирован", toast())
    }

    /**
     * Launches the wizard in "Create" mode, as the button's first choice does.
     */
    private fun wizard(): CreateAnnouncement = launch(CreateAnnouncement::class.java, Intent().putExtra("Status", "Create"))

    /**
     * The pager keeps only some pages as children. The page's RecyclerView is therefore found by
     * identity of its adapter's list with screenList[page]; first() throws if that page is not
     * attached.
     */
    private fun choose(a: CreateAnnouncement, page: Int, item: Int) {
        val pager = a.findViewById<ViewPager>(R.id.viewpager_id)
        val rv = (0 until pager.childCount).map { pager.getChildAt(it).findViewById<RecyclerView>(R.id.ad_rv) }
            .first { (it.adapter as CreateAnnouncementRvAdapter?)?.list === a.screenList[page] }
        rv.findViewHolderForAdapterPosition(item)!!.itemView.performClick()
        idle()
    }

    /**
     * Targets the page whose R.id.tit view is visible, which is the title page.
     */
    private fun fill(a: CreateAnnouncement, title: String) {
        val pager = a.findViewById<ViewPager>(R.id.viewpager_id)
        (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.findViewById<View>(R.id.tit).visibility == View.VISIBLE }
            .findViewById<EditText>(R.id.title).setText(title)
    }

    /**
     * On the last page the next button publishes.
     */
    private fun publish(a: CreateAnnouncement) { a.findViewById<View>(R.id.button_next).performClick(); idle() }

    @Test
    fun wizardPublishesGameAdAfterFivePages() {
        val user = signUp()
        val a = wizard()
        val pager = a.findViewById<ViewPager>(R.id.viewpager_id)
        // Item 5 of the first page picks CS:GO and moves the pager on one page.
        choose(a, 0, 5)
        assertEquals(1, pager.currentItem)
        assertEquals("CS:GO", a.findViewById<TextView>(R.id.nameGame_id).text.toString())
        choose(a, 1, 2)
        choose(a, 2, 1)
        choose(a, 3, 1)
        // Four choices lead to page 4, the title page.
        assertEquals(4, pager.currentItem)
        // The padding spaces must be trimmed from the stored Title.
        fill(a, "  Ищем пятого игрока  ")
        publish(a)
        // myAd holds exactly one id, which is also the new game document's id.
        val id = (data("user/${user.uid}")!!["myAd"] as List<*>).single() as String
        val ad = data("game/$id")!!
        assertEquals(listOf("Ищем пятого игрока", "Counter-Strike: Global Offensive", "CS:GO", "Киберспортсмен", "Тренировки", "3", "5", "1", id, user.uid),
            listOf(ad["Title"], ad["NameGame"], ad["BrieflyNameGame"], ad["lvlGame"], ad["Goal"], ad["FromMen"], ad["ToMen"], ad["STATUS"], ad["id"], ad["userId"]))
        // The ad's openData starts with "new comments" at "0".
        assertEquals("0", data("game/$id/openData/openData")!!["new comments"])
        assertNotNull(data("user/${user.uid}")!!["lastAdDate"])
        // signUp stores booster 0, so the no-booster dialog shows; its positive button leads back
        // to MainActivity.
        assertTrue(dialog(a) is HaventBoosterDF)
        button(a, AlertDialog.BUTTON_POSITIVE)
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun wizardReportsMissingChoicesAndPicksBoosterOrModeration() {
        val user = signUp()
        var a = wizard()
        // Only the first page is chosen before jumping straight to the title page.
        choose(a, 0, 0)
        a.findViewById<ViewPager>(R.id.viewpager_id).currentItem = 4
        fill(a, "Короткий")
        publish(a)
        // Publishing goes back to page 1, the first page left without a choice, and shows the
        // matching toast.
        assertEquals(1, a.findViewById<ViewPager>(R.id.viewpager_id).currentItem)
        assertEquals("Укажите скилл тиммейта!)", toast())
        // No lastAdDate means nothing was published.
        assertNull(data("user/${user.uid}")!!["lastAdDate"])

        // With booster 2, HaveBoosterDF's positive button stores STATUS "2" and lowers booster by
        // one, to 1.
        await(doc("user/${user.uid}/openData/openData").update("booster", 2L))
        a = wizard()
        for (p in 0..3) choose(a, p, 0)
        fill(a, "Ищем тиммейтов в ARK")
        publish(a)
        val id = (data("user/${user.uid}")!!["myAd"] as List<*>).single() as String
        assertTrue(dialog(a) is HaveBoosterDF)
        button(a, AlertDialog.BUTTON_POSITIVE)
        assertEquals("2", data("game/$id")!!["STATUS"])
        assertEquals(1L, data("user/${user.uid}/openData/openData")!!["booster"])

        // With these choices the next ad shows ModerationDialog and is stored with STATUS "0".
        a = wizard()
        for (p in 0..3) choose(a, p, 1)
        fill(a, "Ещё одно объявление")
        publish(a)
        assertTrue(dialog(a) is ModerationDialog)
        val second = (data("user/${user.uid}")!!["myAd"] as List<*>).last() as String
        assertEquals("0", data("game/$second")!!["STATUS"])

        // a profile whose stored id is not the user's: nothing is saved, the loading dialog goes and the error shows
        await(doc("user/${user.uid}").update("id", "-"))
        // Same steps after the stored id was changed: an error toast, the loading dialog closed,
        // and myAd still at the two earlier ids.
        a = wizard()
        for (p in 0..3) choose(a, p, 1)
        fill(a, "Ещё одно объявление")
        publish(a)
        assertEquals("Ошибка", toast())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(2, (data("user/${user.uid}")!!["myAd"] as List<*>).size)
    }

    /**
     * Spinner positions 6, 2 and 2 set the game, team and time of play; from and to fill the
     * player counts.
     */
    private fun fillForm(a: CreateGame, title: String, from: String, to: String) {
        a.findViewById<EditText>(R.id.title_id).setText(title)
        a.findViewById<EditText>(R.id.text_id).setText("Играем по вечерам, нужен микрофон")
        a.findViewById<EditText>(R.id.fromMen_id).setText(from)
        a.findViewById<EditText>(R.id.toMen_id).setText(to)
        a.findViewById<Spinner>(R.id.nameGame_id).setSelection(6)
        a.findViewById<Spinner>(R.id.whatTeam_id).setSelection(2)
        a.findViewById<Spinner>(R.id.howTimePlay_id).setSelection(2)
    }

    @Test
    fun ownerEditsGameAdFromItsMenu() {
        val owner = signUp()
        // The ad's game is made a favourite so its row shows in the list that display() clicks
        // through.
        loveGames("Counter-Strike: Global Offensive")
        // stored as the wizard stores it: the short game name beside the full one, the level as a word, no time of play
        ad("g3", "Counter-Strike: Global Offensive", "1", 1.0, owner.uid)
        await(doc("game/g3").update("BrieflyNameGame", "CS:GO"))
        // Opens the detail screen through the list row, as a user would.
        val d = display("g3")
        d.onOptionsItemSelected(menu(d).findItem(R.id.edit_ad))
        val edit = nextStarted()!!
        // The edit item starts CreateGame in "Change" mode with the document id.
        assertEquals(listOf(CreateGame::class.java.name, "Change", "g3"), listOf(edit.component!!.className, edit.getStringExtra("Status"), edit.getStringExtra("idDoc")))
        val a = launch(CreateGame::class.java, edit)
        assertEquals("Объявление g3", a.findViewById<EditText>(R.id.title_id).text.toString())
        // The form is pre-filled from the document: game at 6, level at 3 and time of play at 0
        // for the stored "-".
        assertEquals(listOf(6, 3, 0), listOf(R.id.nameGame_id, R.id.whatTeam_id, R.id.howTimePlay_id).map { a.findViewById<Spinner>(it).selectedItemPosition })
        val items = a.findViewById<Toolbar>(R.id.toolbar).menu
        // In edit mode the toolbar holds the save item only.
        assertEquals(listOf(R.id.save_id), (0 until items.size()).map { items.getItem(it).itemId })
        // A short title is rejected: the field shows an error and the stored Title stays as it
        // was.
        fillForm(a, "Коротко", "2", "4")
        items.performIdentifierAction(R.id.save_id, 0)
        idle()
        assertNotNull(a.findViewById<EditText>(R.id.title_id).error)
        assertEquals("Объявление g3", data("game/g3")!!["Title"])
        // Runs of spaces in the title are collapsed to single spaces when saved.
        fillForm(a, "Новый   заголовок объявления", "2", "4")
        items.performIdentifierAction(R.id.save_id, 0)
        idle()
        // howTimePlay position 2 is stored as its word, and Photo stays "-".
        assertEquals(listOf("Новый заголовок объявления", "Днём", "4", "-"), listOf("Title", "TimePlay", "ToMen", "Photo").map { data("game/g3")!![it] })
        assertEquals(app.getString(R.string.changes_saved), toast())
        assertTrue(a.isFinishing)
    }

    /**
     * Clicks the ad's row in the list, then launches DisplayGame with exactly the intent the click
     * started.
     */
    private fun display(id: String): DisplayGame {
        val (_, f) = games()
        row(list(f), shown(f).indexOf(id)).performClick()
        return launch(DisplayGame::class.java, nextStarted()!!)
    }

    private fun menu(a: DisplayGame) = a.findViewById<Toolbar>(R.id.toolbar).menu

    @Test
    fun viewerReadsAdCommentsAndWritesToAuthor() {
        val author = signUp("Олег", "oleg@mail.ru")
        // Two earlier viewers are stored before the ad itself.
        await(doc("game/g1/openData/openData").set(hashMapOf("ViewCountUser" to listOf("x", "y"))))
        ad("g1", "Dota 2", "1", 1.0, author.uid)
        val viewer = signUp("Иван", "ivan@mail.ru")
        loveGames("Dota 2")
        val a = display("g1")
        assertEquals("Объявление g1", a.findViewById<TextView>(R.id.adTitle).text.toString())
        assertEquals("Олег", a.findViewById<TextView>(R.id.name).text.toString())
        // The counter shows the two earlier viewers…
        assertEquals("2", a.findViewById<TextView>(R.id.viewCount).text.toString())
        // …while the stored list gains the current viewer at the end.
        assertEquals(listOf("x", "y", viewer.uid), data("game/g1/openData/openData")!!["ViewCountUser"])
        // A viewer who is not the author gets the complain item, not delete.
        assertNotNull(menu(a).findItem(R.id.complain))
        assertNull(menu(a).findItem(R.id.delete_ad))

        a.findViewById<EditText>(R.id.messageText).setText("Я в деле")
        a.findViewById<View>(R.id.sendMessage).performClick()
        idle()
        // Sending a comment adds one row and sets the ad's "new comments" to "1".
        assertEquals(1, a.adapter.count)
        assertEquals("1", data("game/g1/openData/openData")!!["new comments"])

        a.findViewById<View>(R.id.writeMessage).performClick()
        val chat = nextStarted()!!
        assertEquals(MessageChat::class.java.name, chat.component!!.className)
        // The write button opens a chat with the author's uid.
        assertEquals(author.uid, chat.getStringExtra("userFromId"))
        a.onOptionsItemSelected(RoboMenuItem(R.id.complain))
        idle()
        // A complaint stores the viewer's uid under Complain.
        assertEquals(listOf(viewer.uid), data("game/g1/openData/openData")!!["Complain"])
    }

    @Test
    fun ownerMenuWithdrawsOrReactivatesAd() {
        val owner = signUp()
        loveGames("Dota 2")
        ad("g2", "Dota 2", "1", 1.0, owner.uid)
        var a = display("g2")
        assertNotNull(menu(a).findItem(R.id.delete_ad))
        assertNull(menu(a).findItem(R.id.complain))
        a.onOptionsItemSelected(RoboMenuItem(R.id.delete_ad))
        idle()
        // For the owner, delete opens DeletePublicationDF.
        assertTrue(dialog(a) is DeletePublicationDF)

        await(doc("game/g2").update("STATUS", "0"))
        // Launched straight from extras: status "0" and a DateUp 70 days back bring the activate
        // item.
        a = launch(DisplayGame::class.java, Intent().putExtra("id", "g2").putExtra("userId", owner.uid)
            .putExtra("statusPub", "0").putExtra("dateUp", System.currentTimeMillis() - 70 * day))
        assertNotNull(menu(a).findItem(R.id.activate_ad))
        a.onOptionsItemSelected(RoboMenuItem(R.id.activate_ad))
        idle()
        // Activating stores STATUS "1", toasts and closes the screen.
        assertEquals("1", data("game/g2")!!["STATUS"])
        assertEquals(app.getString(R.string.ad_activated), toast())
        assertTrue(a.isFinishing)
    }

    /**
     * Robolectric's WebView shadow keeps each object added with addJavascriptInterface under its
     * name.
     */
    private fun bridge(web: WebView) = shadowOf(web).getJavascriptInterface("YouTubePlayerBridge") as YouTubePlayerBridge
    /**
     * Depth-first search for the WebView. runCatching absorbs the failed cast on leaf views and
     * first() on empty subtrees; the outer first() throws if no WebView is found.
     */
    private fun webView(v: View): WebView = if (v is WebView) v else
        (0 until (v as android.view.ViewGroup).childCount).mapNotNull { runCatching { webView(v.getChildAt(it)) }.getOrNull() }.first()

    /** The page says the iframe API is ready, as the player's JavaScript does; gives the urls the player then loads. */
    private fun ready(web: WebView): List<String> {
        // A connectivity broadcast is delivered before the page's ready calls are made.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
        bridge(web).sendYouTubeIFrameAPIReady()
        bridge(web).sendReady()
        val seen = ArrayList<String>()
        val looper = shadowOf(Looper.getMainLooper())
        // Runs queued tasks one at a time and records each new lastLoadedUrl, skipping repeats.
        // This keeps the whole sequence of javascript: calls rather than only the last.
        while (!looper.isIdle) {
            looper.runOneTask()
            shadowOf(web).lastLoadedUrl?.let { if (seen.lastOrNull() != it) seen.add(it) }
        }
        return seen
    }

    @Test
    fun streamsTabListsFavouriteStreamsCuesOneAndOpensThePlayer() {
        signUp()
        loveGames("Dota 2,Rust")
        // Each entry is "videoId,picture" under its game; FIFA is not a favourite, so f1 must be
        // left out.
        await(doc("translation/translation").set(hashMapOf("Dota 2" to listOf("d1,pic1", "d2,pic2"), "Rust" to listOf("r1,pic3"),
            "FIFA" to listOf("f1,pic4"))))
        val (main, ad) = adsTab()
        // Pager page 1 is the streams page.
        main.findViewById<ViewPager>(R.id.viewpager_ad).currentItem = 1
        idle()
        val f = ad.childFragmentManager.fragments.first { it is FragmentTranslation } as FragmentTranslation
        val rv = f.requireView().findViewById<RecyclerView>(R.id.list)
        assertEquals(setOf("d1", "d2", "r1"), f.translationList.map { it.videoId }.toSet())
        assertEquals(3, rv.adapter!!.itemCount)
        val web = webView(f.requireView().findViewById(R.id.video))
        // The tab's player only cues the first stream, at 0.0 seconds.
        assertEquals(listOf("javascript:cueVideo('${f.translationList[0].videoId}', 0.0)"), ready(web))

        val picked = f.translationList[1].videoId
        row(rv, 1).performClick()
        val open = nextStarted()!!
        assertEquals(TranslationView::class.java.name, open.component!!.className)
        // A row click opens TranslationView for that row's videoId.
        assertEquals(picked, open.getStringExtra("videoId"))

        val player = launch(TranslationView::class.java, open)
        val pweb = webView(player.findViewById(R.id.video))
        // The player screen cues the chosen video, then plays it.
        assertEquals(listOf("javascript:cueVideo('$picked', 0.0)", "javascript:playVideo()"), ready(pweb))
        assertEquals(3, player.findViewById<RecyclerView>(R.id.list).adapter!!.itemCount)

        // to Messages and back: the pager brings the streams page back, loaded
        val nav = main.findViewById<BottomNavigationView>(R.id.navigation_id)
        nav.selectedItemId = R.id.action_m
        idle()
        nav.selectedItemId = R.id.action_a
        idle()
        // After leaving for Messages and coming back, the pager stays on page 1, and a
        // FragmentTranslation is found with the same three streams.
        assertEquals(1, main.findViewById<ViewPager>(R.id.viewpager_ad).currentItem)
        val back = ad.childFragmentManager.fragments.first { it is FragmentTranslation } as FragmentTranslation
        assertEquals(setOf("d1", "d2", "r1"), back.translationList.map { it.videoId }.toSet())
    }
}
