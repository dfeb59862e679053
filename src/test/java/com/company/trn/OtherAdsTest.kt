/*
 * Robolectric tests for the sport, investment, music, IT and business ads: creating them through
 * the main screen's add dialog, refusing bad forms, editing from MyAd, and the detail screens'
 * comments, complaints, withdrawal and reactivation, plus the separate comments screen. The
 * helpers drive views directly: type fills EditTexts, pick sets spinners and advances the main
 * looper, and click and menu act and then idle. Results are checked by reading Firestore documents
 * back through ads and data. Navigation helpers drain earlier started intents before acting, so
 * the next start they read comes from their own tap, and then they launch that start themselves.
 * Ads that already exist are written with seed rather than through the forms.
 */
package com.company.trn

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ListView
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.company.trn.adapters.CommentAdapter
import com.company.trn.create.CreateBusiness
import com.company.trn.create.CreateIT
import com.company.trn.create.CreateInvest
import com.company.trn.create.CreateMusic
import com.company.trn.create.CreateSport
import com.company.trn.dialogFragments.DeletePublicationDF
import com.company.trn.dialogFragments.FreeOrPayDialogFragment
import com.company.trn.display.DisplaySport
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Date

class OtherAdsTest : AppTest() {
    /**
     * Shared ad text; the create forms accept this title, while the refusal test shows a shorter
     * one gets an error, and the comments screen is expected to show body as its heading.
     */
    private val title = "Ищу людей в проект"
    private val body = "Подробности при встрече, пишите в личку"

    /**
     * Signs up with the given status, then clears City and sets myAd to ads; the moderation test
     * passes four ids so that its new ad becomes the fifth.
     */
    private fun me(status: String = "Confirm", ads: List<String> = listOf()) = signUp(status = status).also {
        await(doc("user/${it.uid}").update("City", "", "myAd", ads))
    }
    /**
     * Uses MainActivity's fab as the add button, then launches the start that added returns; the
     * cast lets shown reach supportFragmentManager.
     */
    private fun form(cls: Class<out Activity>) = launch(cls, added(cls, launch(MainActivity::class.java).findViewById(R.id.fab))) as AppCompatActivity
    /** Taps [add] (the Ads tab's button) when given, picks [cls]'s kind in the add dialog then showing and gives the start it makes. */
    private fun added(cls: Class<out Activity>, add: View? = null): Intent {
        add?.performClick()
        idle()
        // Drains any queued starts so that the nextStarted below can only be the one made by the
        // dialog item.
        while (nextStarted() != null) Unit
        // The item position is the list index plus one, so CreateSport is row 1 and CreateBusiness
        // is row 5; a class not in this list gives indexOf -1 and clicks row 0, which then fails
        // the assertion below.
        val kinds = listOf(CreateSport::class.java, CreateInvest::class.java, CreateMusic::class.java, CreateIT::class.java, CreateBusiness::class.java)
        // single() fails unless exactly one showing AlertDialog has a list, so a leftover dialog
        // breaks the pick.
        ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { (it as? android.app.AlertDialog)?.listView }.single()
            .performItemClick(null, 1 + kinds.indexOf(cls), 0)
        return nextStarted()!!.also { assertEquals(cls.name, it.component!!.className) }
    }
    /**
     * Sets each id's text in order; it neither idles nor clicks.
     */
    private fun type(a: Activity, vararg p: Pair<Int, String>) = p.forEach { a.findViewById<EditText>(it.first).setText(it.second) }
    /** Picks spinner items; the spinner reports them from its next layout, as on screen. */
    private fun pick(a: Activity, vararg p: Pair<Int, Int>) = p.forEach {
        a.findViewById<Spinner>(it.first).setSelection(it.second, false)
        // Moves the paused main looper's clock forward so posted layout work runs, and the
        // selection is reported before the next pair is set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }
    /**
     * Idles after each click, so a later id sees the effects of an earlier one, such as a revealed
     * city field.
     */
    private fun click(a: Activity, vararg ids: Int) = ids.forEach { a.findViewById<View>(it).performClick(); idle() }
    private fun checked(a: Activity, id: Int) = a.findViewById<CompoundButton>(id).isChecked
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * Sends the item straight to onOptionsItemSelected whether or not the toolbar shows it; has
     * checks visibility separately.
     */
    private fun menu(a: Activity, id: Int) { a.onOptionsItemSelected(RoboMenuItem(id)); idle() }
    /**
     * Reads the whole collection; tests check its size with single() or isEmpty().
     */
    private fun ads(coll: String): List<DocumentSnapshot> = await(db.collection(coll).get()).toList()
    /**
     * Null when no fragment has the "custom" tag, which tests use to tell a DialogFragment apart
     * from a plain dialog.
     */
    private fun shown(a: AppCompatActivity) = a.supportFragmentManager.findFragmentByTag("custom") as DialogFragment?
    private fun started() = nextStarted()?.component?.className

    /**
     * STATUS defaults to "1"; the extra pairs are spread last into the map, so one with the same
     * key overrides a default. DateUp starts at Date(0) so that reactivation can be seen to change
     * it.
     */
    private fun seed(coll: String, id: String, owner: String, status: String = "1", vararg f: Pair<String, Any>) {
        await(doc("$coll/$id").set(hashMapOf("Title" to title, "Text" to body, "userId" to owner, "STATUS" to status,
            "Photo" to "-", "Date" to Timestamp.now(), "DateUp" to Date(0), *f)))
        // Creates the openData subdocument with its own "new comments" counter, apart from the one
        // tests set on the ad document.
        await(doc("$coll/$id/openData/openData").set(hashMapOf("new comments" to "0")))
        // arrayUnion appends the id to the owner's myAd only if it is not already there.
        await(doc("user/$owner").update("myAd", FieldValue.arrayUnion(id)))
    }

    /** Opens the first card of a list (MyAd, AccountViewer) and launches the screen its adapter starts. */
    @Suppress("UNCHECKED_CAST")
    private fun open(from: Activity, list: Int): AppCompatActivity {
        while (nextStarted() != null) Unit
        val rv = from.findViewById<RecyclerView>(list)
        // The RecyclerView creates view holders only once measured and laid out; without this,
        // findViewHolderForAdapterPosition returns null.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 1000)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        val intent = nextStarted()!!
        // Launches the named class with the same intent so that its extras reach the screen.
        return launch(Class.forName(intent.component!!.className) as Class<Activity>, intent) as AppCompatActivity
    }

    /** Posts a comment with the screen's send button and gives the comment list. */
    private fun comment(a: Activity, send: Int, msg: String): ListView {
        type(a, R.id.messageText to msg)
        click(a, send)
        // The comment list has the same id on every screen these tests open.
        return a.findViewById(R.id.chatList_id)
    }
    /** The owner opens the ad from MyAd, taps its edit item and gets the create screen it starts for this ad. */
    @Suppress("UNCHECKED_CAST")
    private fun edit(list: Int, id: String): AppCompatActivity {
        val d = open(launch(MyAd::class.java), list)
        d.onOptionsItemSelected(items(d).findItem(R.id.edit_ad))
        val i = nextStarted()!!
        // An edit start must carry Status "Change" and the ad id as idDoc; a create start carries
        // "Create".
        assertEquals(listOf("Change", id), listOf(i.getStringExtra("Status"), i.getStringExtra("idDoc")))
        return launch(Class.forName(i.component!!.className) as Class<Activity>, i) as AppCompatActivity
    }
    /**
     * Items of the comment list are CommentAdapter objects; this reads row 0.
     */
    private fun first(list: ListView) = list.adapter.getItem(0) as CommentAdapter
    private fun items(a: Activity) = a.findViewById<Toolbar>(R.id.toolbar).menu
    /**
     * Checks whether the screen put the item into its toolbar menu.
     */
    private fun has(a: Activity, id: Int) = items(a).findItem(id) != null

    @Test
    fun sportIsCreatedAndEdited() {
        // a profile stored without a City field
        val user = signUp().also { await(doc("user/${it.uid}").update("myAd", listOf("a", "b", "c"))) }
        val a = form(CreateSport::class.java)
        type(a, R.id.create_sport_title to title, R.id.create_sport_text to body, R.id.create_sport_city_in_create_ads to "Москва")
        pick(a, R.id.create_sport_kind_sp to 1)
        pick(a, R.id.create_sport_name to 1, R.id.create_sport_what_team_sp to 1)
        type(a, R.id.create_sport_from_count to "2", R.id.create_sport_to_count to "5")
        a.findViewById<SeekBar>(R.id.create_sport_lvl_prof).progress = 10
        // Submits with three ids already in myAd and no City in the profile.
        menu(a, R.id.menu_createAds_submitButton)
        val ad = ads("sport").single()
        // Counts and level are stored as strings; spinner row 1 of the sport name is stored as its
        // label.
        assertEquals(listOf("1", "Футбол", "2", "10", user.uid), listOf("STATUS", "Name sport", "From men", "lvlProf", "userId").map { ad.getString(it) })
        assertTrue(ad.id.startsWith("sp_"))
        // The new ad id is appended after the existing a, b, c.
        assertEquals(ad.id, (data("user/${user.uid}")!!["myAd"] as List<*>).last())
        // The city typed into the form is written to the profile.
        assertEquals("Москва", data("user/${user.uid}")!!["City"])
        // The free/pay dialog: its pay button is not there yet.
        val pay = shown(a)!!.dialog as android.app.AlertDialog
        assertTrue(shown(a) is FreeOrPayDialogFragment)
        assertEquals(app.getString(R.string.soon), pay.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        // "Подать ещё" reopens the main screen with the same choice of kinds.
        pay.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        launch(MainActivity::class.java, nextStarted()!!)
        // The relaunched main screen shows the kind dialog without a tap, and its start is a
        // create, not an edit.
        assertEquals("Create", added(CreateMusic::class.java).getStringExtra("Status"))

        val e = edit(R.id.sportVV, ad.id)
        assertEquals(title, text(e, R.id.create_sport_title))
        // Editing restores spinner position and seek bar progress from the stored values.
        assertEquals(1, e.findViewById<Spinner>(R.id.create_sport_name).selectedItemPosition)
        assertEquals(10, e.findViewById<SeekBar>(R.id.create_sport_lvl_prof).progress)
        type(e, R.id.create_sport_to_count to "8")
        menu(e, R.id.change_message_save)
        // Only To men changed; lvlProf keeps the value submitted at creation.
        assertEquals("8", data("sport/${ad.id}")!!["To men"])
        assertEquals("10", data("sport/${ad.id}")!!["lvlProf"])
        assertEquals(app.getString(R.string.changes_saved), toast())
        assertTrue(e.isFinishing)
    }

    @Test
    fun formsRefuseShortTextReversedCountsMissingCityAndBadHours() {
        me()
        val s = form(CreateSport::class.java)
        // A valid body and city with a short title; the title field must show an error.
        type(s, R.id.create_sport_title to "Коротко", R.id.create_sport_text to body, R.id.create_sport_city_in_create_ads to "Москва")
        menu(s, R.id.menu_createAds_submitButton)
        assertNotNull(s.findViewById<EditText>(R.id.create_sport_title).error)
        pick(s, R.id.create_sport_kind_sp to 1)
        pick(s, R.id.create_sport_name to 1, R.id.create_sport_what_team_sp to 1)
        // From 5 to 2 is a reversed range, which is flagged on the count label rather than on
        // either field.
        type(s, R.id.create_sport_title to title, R.id.create_sport_from_count to "5", R.id.create_sport_to_count to "2")
        menu(s, R.id.menu_createAds_submitButton)
        assertNotNull(s.findViewById<TextView>(R.id.create_sport_count_text).error)

        val m = form(CreateMusic::class.java)
        // Neither city choice is clicked, so the error lands on fromCityText.
        type(m, R.id.enterTextTitle to title, R.id.enterTextText to body, R.id.fromMen to "1", R.id.forToMen to "3")
        pick(m, R.id.genresMusicSpin to 1, R.id.whoHadSpin to 1)
        menu(m, R.id.sendReq)
        assertNotNull(m.findViewById<TextView>(R.id.fromCityText).error)

        val b = fillBusiness()
        // Opening at 20 and closing at 8 is refused on time_id.
        type(b, R.id.fromTime_id to "20", R.id.toTime_id to "8")
        menu(b, R.id.cardButton)
        assertNotNull(b.findViewById<TextView>(R.id.time_id).error)
        // None of the refused forms wrote a document; bissiness is the collection name the
        // business form uses.
        assertTrue(ads("sport").isEmpty() && ads("music").isEmpty() && ads("bissiness").isEmpty())
    }

    @Test
    fun sportViewShowsAuthorViewsCommentsChatAndViewerComplains() {
        // The owner signs up first; me() then makes the viewing user, who is not the owner.
        val owner = signUp("Пётр", "petr@mail.ru").uid
        seed("sport", "sp_1", owner, "1", "Name sport" to "Футбол")
        val user = me()
        // The viewer reaches the ad through the owner's profile list, picked by the id extra.
        val a = open(launch(AccountViewer::class.java, Intent().putExtra("id", owner)), R.id.sportList)
        assertEquals("Пётр", text(a, R.id.name))
        assertEquals("Футбол", text(a, R.id.nameSport))
        // The first open by this viewer counts one view and records the viewer's uid in
        // ViewCountUser.
        assertEquals("1", text(a, R.id.viewCount))
        assertEquals(listOf(user.uid), data("sport/sp_1/openData/openData")!!["ViewCountUser"])
        val list = comment(a, R.id.writeMessage, "Когда игра?")
        assertEquals(listOf("Иван", "Когда игра?"), first(list).let { listOf(it.name, it.text) })
        // A comment from someone other than the owner sets the ad document's new comments to "1".
        assertEquals("1", data("sport/sp_1")!!["new comments"])
        // a comment sent before the own profile has loaded waits; a closed screen stops listening
        val early = Robolectric.buildActivity(DisplaySport::class.java, Intent(a.intent)).create()
        val earlyList = comment(early.get(), R.id.writeMessage, "Когда сбор?")
        // The list already holds the first comment; the early message adds no row.
        assertEquals(1, earlyList.adapter.count)
        early.destroy()
        // The live screen reaches two rows with its new comment, so the early message was never
        // stored; after destroy the early list stays at one row.
        assertEquals(2, comment(a, R.id.writeMessage, "Во сколько?").adapter.count)
        assertEquals(1, earlyList.adapter.count)
        click(a, R.id.imageCompany)
        val chat = nextStarted()!!
        assertEquals(MessageChat::class.java.name, chat.component!!.className)
        // The chat opens with the ad owner as the other party.
        assertEquals(owner, chat.getStringExtra("userFromId"))
        // A non-owner gets Complain and no delete item.
        assertTrue(has(a, R.id.complain) && !has(a, R.id.delete_ad))
        menu(a, R.id.complain)
        assertEquals(listOf(user.uid), data("sport/sp_1/openData/openData")!!["Complain"])
        assertEquals(app.getString(R.string.complaint_submitted), toast())
    }

    @Test
    fun investIsCreatedAndEdited() {
        me()
        val a = form(CreateInvest::class.java)
        type(a, R.id.title_edit to title, R.id.text_invest to body, R.id.from_sum_ed to "1500", R.id.to_sum_ed to "25000")
        // Clicking fromCityYes reveals the city field that is typed next.
        click(a, R.id.inno_yes, R.id.fromCityYes)
        type(a, R.id.city to "Казань")
        pick(a, R.id.duration to 1, R.id.duration_return to 2)
        a.findViewById<SeekBar>(R.id.part_seek).progress = 40
        menu(a, R.id.ok_create)
        val ad = ads("investments").single()
        // The sum is shortened in thousands: 1500 and 25000 give "1.5k - 25k"; progress 40 is
        // stored as "40%".
        assertEquals(listOf("1", "1.5k - 25k", "40%", "Казань"), listOf("STATUS", "Размер инвестиций", "Persent", "FromCity").map { ad.getString(it) })
        val e = edit(R.id.investVV, ad.id)
        assertEquals("Казань", text(e, R.id.city))
        assertEquals(40, e.findViewById<SeekBar>(R.id.part_seek).progress)
        type(e, R.id.to_sum_ed to "30000")
        menu(e, R.id.ok_change)
        // Raising the upper sum to 30000 changes only that half: "1.5k - 30k".
        assertEquals("1.5k - 30k", data("investments/${ad.id}")!!["Размер инвестиций"])
        assertTrue(e.isFinishing)
    }

    @Test
    fun investViewCommentsAndOwnerWithdrawsAd() {
        val user = me()
        seed("investments", "inv_1", user.uid, "1", "Размер инвестиций" to "1k - 2k", "Innovation" to "Да")
        val a = open(launch(MyAd::class.java), R.id.investVV)
        assertEquals("Иван", text(a, R.id.name))
        // The stored size is shown with a "$" prefix.
        assertEquals("$1k - 2k", text(a, R.id.sumInvest))
        assertEquals("Вопрос по проекту", first(comment(a, R.id.sendButton, "Вопрос по проекту")).text)
        // The owner sees deleteAd and no complaint item.
        assertTrue(has(a, R.id.deleteAd) && !has(a, R.id.complaint))
        menu(a, R.id.deleteAd)
        val df = shown(a) as DeletePublicationDF
        (df.dialog as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("-1", data("investments/inv_1")!!["STATUS"])
        assertEquals(app.getString(R.string.taken_from_pub), toast())
        assertEquals(MainActivity::class.java.name, started())
    }

    @Test
    fun musicIsCreatedAndEditedKeepingNoCity() {
        me()
        val a = form(CreateMusic::class.java)
        type(a, R.id.enterTextTitle to title, R.id.enterTextText to body, R.id.fromMen to "1", R.id.forToMen to "3")
        // whoHadSpin row 2 is stored as the goal shown below.
        pick(a, R.id.genresMusicSpin to 1, R.id.whoHadSpin to 2)
        // Choosing no city stores the not_specified string as FromCity.
        click(a, R.id.no)
        menu(a, R.id.sendReq)
        val ad = ads("music").single()
        assertEquals(listOf("1", "Рок", "Ищу музыканта", app.getString(R.string.not_specified)),
            listOf("STATUS", "Genre", "Goal", "FromCity").map { ad.getString(it) })
        val e = edit(R.id.musicVV, ad.id)
        assertTrue(checked(e, R.id.no))
        type(e, R.id.forToMen to "4")
        menu(e, R.id.resend)
        // After the edit ToMen is "4" and FromCity still holds not_specified.
        assertEquals(listOf("4", app.getString(R.string.not_specified)), listOf("ToMen", "FromCity").map { data("music/${ad.id}")!![it] })
    }

    @Test
    fun musicViewShowsAdAndOwnersCommentClearsFlag() {
        val user = me()
        seed("music", "mus_1", user.uid, "1", "Genre" to "Рок", "Goal" to "Ищу группу")
        // Marks the ad as having unread comments, so the owner's own comment is expected to clear
        // it.
        await(doc("music/mus_1").update("new comments", "1"))
        val a = open(launch(MyAd::class.java), R.id.musicVV)
        assertEquals(title, text(a, R.id.adTitle))
        assertEquals("Иван", text(a, R.id.name))
        assertEquals("Спасибо за отклики", first(comment(a, R.id.sendMessage, "Спасибо за отклики")).text)
        // A comment by the owner resets the ad document's flag to "0", the opposite of a viewer's
        // comment.
        assertEquals("0", data("music/mus_1")!!["new comments"])
        // The owner's music screen offers deleteAd, not trash.
        assertTrue(has(a, R.id.deleteAd) && !has(a, R.id.trash))
    }

    @Test
    fun itIsCreatedAndEditedAndPastThreeAdsGoesToModeration() {
        // With four ads already listed, the next one exceeds the limit and goes to moderation.
        val user = me(ads = listOf("a", "b", "c", "d"))
        val a = form(CreateIT::class.java)
        type(a, R.id.create_it_title to title, R.id.create_it_text to body)
        pick(a, R.id.create_it_sphere to 1, R.id.create_it_stage to 1, R.id.create_it_people to 1,
            R.id.create_it_duration to 1, R.id.create_it_invest to 1, R.id.create_it_level to 1)
        click(a, R.id.create_it_city_no)
        // The IT form's toolbar has a single item, the publish action.
        assertEquals(1, items(a).size())
        menu(a, R.id.public_id)
        val ad = ads("iT").single()
        // STATUS "0" marks an ad waiting for moderation, and the ModerationDialog is shown in
        // place of the free/pay one.
        assertEquals("0", ad.getString("STATUS"))
        assertTrue(shown(a) is ModerationDialog)
        assertEquals(5, (data("user/${user.uid}")!!["myAd"] as List<*>).size)
        val e = edit(R.id.itVV, ad.id)
        assertEquals(title, text(e, R.id.create_it_title))
        pick(e, R.id.create_it_stage to 2)
        menu(e, R.id.save_id)
        // Stage is stored as the selected spinner label, not its position.
        assertEquals(e.findViewById<Spinner>(R.id.create_it_stage).selectedItem, data("iT/${ad.id}")!!["Stage"])
    }

    @Test
    fun itViewCommentsAndOwnerReactivatesAd() {
        val user = me()
        // Seeded as withdrawn, STATUS "-1", so the owner is offered action_up.
        seed("iT", "iT_1", user.uid, "-1", "BrieflySphere" to "Игры", "People" to "2")
        val a = open(launch(MyAd::class.java), R.id.itVV)
        assertEquals("Иван", text(a, R.id.name))
        assertEquals("Игры", text(a, R.id.sphere))
        assertEquals("Кто в команде?", first(comment(a, R.id.sendMessage, "Кто в команде?")).text)
        assertTrue(has(a, R.id.action_up))
        menu(a, R.id.action_up)
        assertEquals("1", data("iT/iT_1")!!["STATUS"])
        // Reactivation sets STATUS to "1" and replaces the Date(0) DateUp, then closes the screen.
        assertTrue(data("iT/iT_1")!!["DateUp"] != Timestamp(Date(0)))
        assertEquals(app.getString(R.string.ad_activated), toast())
        assertTrue(a.isFinishing)
    }

    /**
     * Fills a valid business form without submitting, so one test can spoil the hours first.
     */
    private fun fillBusiness(): AppCompatActivity {
        val a = form(CreateBusiness::class.java)
        type(a, R.id.title_id to title, R.id.text_id to body, R.id.fromMen_id to "2", R.id.toMen_id to "4",
            R.id.fromTime_id to "9", R.id.toTime_id to "18")
        pick(a, R.id.investing_id to 2, R.id.stage_id to 1)
        click(a, R.id.online_id, R.id.experienceYes_id, R.id.not_id)
        a.findViewById<SeekBar>(R.id.part_id).progress = 30
        return a
    }

    @Test
    fun businessIsCreatedAndEdited() {
        me()
        val a = fillBusiness()
        menu(a, R.id.cardButton)
        val ad = ads("bissiness").single()
        // Hours and people are stored as "from - to"; investing_id row 2 gives "До $100"; progress
        // 30 gives "30%".
        assertEquals(listOf("1", "До $100", "9 - 18", "2 - 4", "30%", app.getString(R.string.not_specified)),
            listOf("STATUS", "Invest", "Time", "People", "Persent", "FromCity").map { ad.getString(it) })
        val e = edit(R.id.businessVV, ad.id)
        // The edit screen restores the no-city and online choices.
        assertTrue(checked(e, R.id.not_id) && checked(e, R.id.online_id))
        assertEquals("18", text(e, R.id.toTime_id))
        assertEquals(30, e.findViewById<SeekBar>(R.id.part_id).progress)
        type(e, R.id.toMen_id to "6", R.id.fromTime_id to "10", R.id.toTime_id to "20")
        menu(e, R.id.yes_2)
        assertEquals("2 - 6", data("bissiness/${ad.id}")!!["People"])
        // Reopening the ad from MyAd shows the edited hours with their label.
        assertEquals("Время работы: 10 - 20", text(open(launch(MyAd::class.java), R.id.businessVV), R.id.workTime))
    }

    @Test
    fun promotedBusinessOffersAdminChatInsteadOfWithdrawal() {
        val user = me()
        // STATUS "2" is a promoted ad, which cannot be withdrawn the usual way.
        seed("bissiness", "bs_1", user.uid, "2", "Invest" to "До $100", "Time" to "24/7")
        val a = open(launch(AccountViewer::class.java, Intent().putExtra("id", user.uid)), R.id.businessList)
        assertEquals("Иван", text(a, R.id.name))
        assertEquals(title, text(a, R.id.adTitle))
        assertEquals("Пишите", first(comment(a, R.id.sendMessage, "Пишите")).text)
        menu(a, R.id.deleteAd)
        // The delete item shows a plain AppCompat dialog, not a tagged fragment, so shown is null.
        assertNull(shown(a))
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        val chat = nextStarted()!!
        assertEquals(MessageChat::class.java.name, chat.component!!.className)
        // The negative button opens a chat with this fixed id instead of withdrawing.
        assertEquals("qQdlG2jBwOdEpOQdXcKxyM4RioO2", chat.getStringExtra("userFromId"))
        // The promoted status is left unchanged.
        assertEquals("2", data("bissiness/bs_1")!!["STATUS"])
    }

    @Test
    fun unconfirmedAccountGetsVerificationMailAndNothingIsSaved() {
        // An empty status makes the account unconfirmed.
        me(status = "")
        val a = form(CreateMusic::class.java)
        type(a, R.id.enterTextTitle to title, R.id.enterTextText to body, R.id.fromMen to "1", R.id.forToMen to "3")
        pick(a, R.id.genresMusicSpin to 1, R.id.whoHadSpin to 1)
        click(a, R.id.no)
        menu(a, R.id.sendReq)
        idle()
        // Submitting records one verification mail to the account's address, and the toast names
        // that address.
        assertEquals(listOf("ivan@mail.ru"), FirebaseAuth.getSentVerificationEmails())
        assertTrue(toast()!!.contains("ivan@mail.ru"))
        assertTrue(ads("music").isEmpty())
        // Nothing is stored and no dialog follows.
        assertNull(shown(a))
    }

    @Test
    fun commentsScreenListsPostsAndOwnerClearsFlag() {
        val user = me()
        seed("sport", "sp_1", user.uid)
        await(doc("sport/sp_1").update("new comments", "1"))
        // Writes an existing comment under CommentAd in the Realtime Database, keyed by the ad id.
        FirebaseDatabase.getInstance().getReference("CommentAd").child("sp_1").push()
            .setValue(CommentAdapter("Я в деле", "Анна", "anna", "-", "", ""))
        // The owner opens the ad from MyAd and taps its comments heading.
        click(open(launch(MyAd::class.java), R.id.sportVV), R.id.comments_title)
        val start = nextStarted()!!
        // The start names the ad and its collection, so Comments can read either ad kind.
        assertEquals(listOf(Comments::class.java.name, "sp_1", "sport"), listOf(start.component!!.className, start.getStringExtra("id"), start.getStringExtra("collection")))
        val a = launch(Comments::class.java, start)
        // The heading shows the ad body, not its title.
        assertEquals(body, text(a, R.id.title_id))
        val list = comment(a, R.id.send, "Отлично, ждём")
        // The seeded comment plus the owner's new one; the owner's is row 1.
        assertEquals(2, list.adapter.count)
        assertEquals("Иван", (list.adapter.getItem(1) as CommentAdapter).name)
        // Here the flag cleared is the one in openData, not the ad document's.
        assertEquals("0", data("sport/sp_1/openData/openData")!!["new comments"])
        list.performItemClick(null, 0, 0)
        val profile = nextStarted()!!
        assertEquals(AccountViewer::class.java.name, profile.component!!.className)
        // Tapping a row opens the profile of that comment's author, taken from the third
        // CommentAdapter argument.
        assertEquals("anna", profile.getStringExtra("id"))
    }
}
