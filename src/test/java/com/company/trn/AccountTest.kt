/*
 * Robolectric tests for the profile area: the account tab, profile editing, e-mail change, photo
 * upload, promo codes, invited friends, own ads, another user's profile and profile reviews. Each
 * test seeds backend state with helpers such as signUp, doc and await, launches a screen and
 * drives it with clicks and text. It then checks Firestore documents, the "PROFILE" preferences,
 * toasts and started intents. Started intents are taken one at a time, so the tests pop or drain
 * them to tie each check to its own click.
 */
package com.company.trn

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.company.trn.adapters.CommentAdapter
import com.company.trn.dialogFragments.DeleteAccountDialogFragment
import com.company.trn.dialogFragments.SaveDataDF
import com.company.trn.display.DisplayGame
import com.company.trn.login.UpdatePhone
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FieldValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AccountTest : AppTest() {
    /**
     * The same "PROFILE" preferences file that the sign-in screens write the cached profile into.
     */
    private fun prefs() = app.getSharedPreferences("PROFILE", Context.MODE_PRIVATE)
    private fun str(id: Int) = app.getString(id)
    /**
     * Takes the next started intent and returns its target class name, or null when none is left.
     */
    private fun started(): String? = nextStarted()?.component?.className
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun click(a: Activity, id: Int) { a.findViewById<View>(id).performClick(); idle() }
    /**
     * Returns 0 when no adapter is attached, so a list that was never filled counts as empty.
     */
    private fun items(a: Activity, id: Int) = a.findViewById<RecyclerView>(id).adapter?.itemCount ?: 0

    private fun accountTab(): Pair<MainActivity, Account> {
        val main = launch(MainActivity::class.java)
        main.findViewById<BottomNavigationView>(R.id.navigation_id).selectedItemId = R.id.action_p
        idle()
        // Drains the intents started while the tab opened, so later started() calls see only the
        // test's own clicks.
        while (nextStarted() != null) Unit
        return main to main.supportFragmentManager.findFragmentById(R.id.container) as Account
    }

    /**
     * Writes an ad document with fixed fields and waits, so it exists before a screen reads it.
     */
    private fun ad(path: String) = await(doc(path).set(hashMapOf(
        "Title" to "Ищу команду", "Photo" to "-", "userId" to "u", "DateUp" to Date(), "Date" to Date())))

    /**
     * Registers a second user and adds their uid to the ALLUSER "Id" array. arrayUnion leaves the
     * array unchanged if the uid is already there.
     */
    private fun inviter(): String {
        val uid = signUp("Пётр", "petr@mail.ru").uid
        await(doc("ALLUSER/ALLUSER").update("Id", FieldValue.arrayUnion(uid)))
        return uid
    }

    /**
     * The booster count is seeded before the tab opens, so the test sees it on the first load. The
     * name must also reach the preferences cache, not just the screen.
     */
    @Test
    fun accountTabShowsProfileAndOpensEachEntry() {
        val user = signUp()
        await(doc("user/${user.uid}/openData/openData").update("booster", 3))
        val (main, account) = accountTab()
        val v = account.requireView()
        assertEquals("Иван", v.findViewById<TextView>(R.id.name).text.toString())
        assertEquals("3", v.findViewById<TextView>(R.id.booster_id).text.toString())
        assertEquals("Иван", prefs().getString("NAME", null))
        mapOf(R.id.editAcc to AccountSetting::class.java, R.id.myAD to MyAd::class.java,
            R.id.invited_friends to InvitedFriends::class.java, R.id.promo_code_id to PromoCodeActivity::class.java,
            R.id.love_games to ChoiceLoveGame::class.java, R.id.help to Help::class.java).forEach { (id, cls) ->
            v.findViewById<View>(id).performClick()
            // started() consumes the intent, so each iteration checks only the activity opened by
            // its own click.
            assertEquals(cls.name, started())
        }
        for ((id, cls) in listOf(R.id.booster_id to BoosterDF::class.java, R.id.exit_account to ExitAccountDF::class.java)) {
            v.findViewById<View>(id).performClick()
            idle()
            // Both dialogs use the tag "custom". dismissNow removes the current one at once, so
            // the next lookup cannot return it.
            val dialog = main.supportFragmentManager.findFragmentByTag("custom") as DialogFragment
            assertTrue(cls.isInstance(dialog))
            dialog.dismissNow()
        }
    }

    @Test
    fun pullToRefreshReloadsNameAndNeedsNetwork() {
        val user = signUp()
        val (main, account) = accountTab()
        // The name is changed on the server after the first load, so only a real reload can show
        // "Пётр".
        await(doc("user/${user.uid}").update("Name", "Пётр"))
        account.onRefresh()
        idle()
        val v = account.requireView()
        assertEquals("Пётр", v.findViewById<TextView>(R.id.name).text.toString())
        // Without an active network, refresh must show the no-internet toast and turn the spinner
        // off instead of waiting.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        account.onRefresh()
        idle()
        assertEquals(str(R.string.no_internet), toast())
        assertFalse(v.findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing)

        // the user leaves the tab before the read returns
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            org.robolectric.shadows.ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED))
        account.onRefresh()
        // Runs only one main-looper task, so the refresh's read is still pending when the user
        // switches tabs.
        shadowOf(android.os.Looper.getMainLooper()).runOneTask()
        main.findViewById<BottomNavigationView>(R.id.navigation_id).selectedItemId = R.id.action_m
        main.supportFragmentManager.executePendingTransactions()
        idle()
        // A null view shows the fragment's view was destroyed; the test passes only if the late
        // read does not crash on it.
        assertEquals(null, account.view)
    }

    @Test
    fun editProfileSavesNameAndCityAndAsksBeforeLeavingUnsaved() {
        val user = signUp()
        await(doc("user/${user.uid}").update("City", "Тула", "Telephone", "79161234567"))
        val a = launch(AccountSetting::class.java)
        // The stored digits "79161234567" are expected to be shown as "+7 916 123-45-67".
        assertEquals("+7 916 123-45-67", text(a, R.id.number))
        assertEquals("Тула", text(a, R.id.city_id))
        assertEquals("ivan@mail.ru", text(a, R.id.mail))
        val name = a.findViewById<EditText>(R.id.name_id)
        // A one-character name has to be rejected with the enter_name error before anything is
        // saved.
        name.setText("7")
        click(a, R.id.account_setting_save)
        assertEquals(str(R.string.enter_name), name.error)
        name.setText("Пётр")
        a.findViewById<EditText>(R.id.city_id).setText("Москва")
        click(a, R.id.account_setting_save)
        assertEquals("Пётр", data("user/${user.uid}")!!["Name"])
        assertEquals("Москва", data("user/${user.uid}")!!["City"])
        assertEquals(str(R.string.changes_saved), toast())

        click(a, R.id.account_setting_change_phone)
        assertEquals(UpdatePhone::class.java.name, started())
        // The delete dialog is dismissed at once, so the later "custom" lookup finds only the save
        // prompt.
        click(a, R.id.account_setting_delete)
        (a.supportFragmentManager.findFragmentByTag("custom") as DeleteAccountDialogFragment).dismissNow()

        name.setText("Павел")
        a.onBackPressed()
        idle()
        // An unsaved edit must stop Back and ask first; the screen finishes only after the
        // positive button.
        val save = a.supportFragmentManager.findFragmentByTag("custom") as SaveDataDF
        assertFalse(a.isFinishing)
        (save.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(a.isFinishing)
    }

    @Test
    fun changeMailRefusesTakenAddressAndUpdatesFreeOne() {
        signUp("Олег", "oleg@mail.ru")
        val user = signUp()
        // The "Mail" array of ALLUSER/ALLUSER is the list the address check is expected to
        // consult; it holds the address being refused.
        await(doc("ALLUSER/ALLUSER").update("Mail", FieldValue.arrayUnion("ivan@mail.ru", "taken@mail.ru")))
        val a = launch(AccountSetting::class.java)
        val mail = a.findViewById<EditText>(R.id.mail)
        mail.setText("taken@mail.ru")
        click(a, R.id.account_setting_change_mail)
        assertEquals(str(R.string.already_mail), toast())
        mail.setText("new@mail.ru")
        click(a, R.id.account_setting_change_mail)
        assertEquals(str(R.string.change_mail_soon), toast())
        assertEquals("new@mail.ru", user.email)
        assertTrue(FirebaseAuth.getSentVerificationEmails().contains("new@mail.ru"))
        assertEquals("new@mail.ru", data("user/${user.uid}")!!["Mail"])
        // A changed address is expected to clear the user's Status until it is confirmed again.
        assertEquals("", data("user/${user.uid}")!!["Status"])
        // This address belongs to another signed-up account. The expected result is the generic
        // error, with both copies of the address unchanged.
        mail.setText("oleg@mail.ru")
        click(a, R.id.account_setting_change_mail)
        assertEquals(str(R.string.error), toast())
        assertEquals("new@mail.ru", user.email)
        assertEquals("new@mail.ru", data("user/${user.uid}")!!["Mail"])
    }

    @Test
    fun pickedPhotoIsUploadedToUserAndTheirAdsAndFailureToasts() {
        val user = signUp()
        ad("game/game_1")
        ad("sport/sp_2")
        await(doc("user/${user.uid}").update("myAd", listOf("game_1", "sp_2")))
        val a = launch(AccountSetting::class.java)
        val uri = Uri.parse("content://media/external/images/1")
        // The picked image is 100 000 bytes of the value 7, so its size can be checked after
        // upload.
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(ByteArray(100_000) { 7 }))
        // Clicks the photo button, checks that a GET_CONTENT picker was requested and answers it
        // with RESULT_OK and the given uri.
        fun pick(picked: Uri) {
            click(a, R.id.account_setting_photo)
            val request = shadowOf(a).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
            shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(picked))
            idle()
        }
        pick(uri)
        val photo = data("user/${user.uid}")!!["Photo"] as String
        // The whole stream must be stored: the file behind the saved Photo address is exactly 100
        // 000 bytes.
        assertEquals(100_000L, File(Uri.parse(photo).path!!).length())
        // The same address must also reach every ad listed in myAd and the cached PHOTO
        // preference.
        assertEquals(photo, data("game/game_1")!!["Photo"])
        assertEquals(photo, data("sport/sp_2")!!["Photo"])
        assertEquals(photo, prefs().getString("PHOTO", null))

        // A file that does not exist must end in the error toast and leave the old Photo
        // untouched.
        pick(Uri.fromFile(File(app.filesDir, "missing.jpg")))
        assertEquals(str(R.string.error), toast())
        assertEquals(photo, data("user/${user.uid}")!!["Photo"])
    }

    @Test
    fun promoCodeOfConfirmedUserCreditsInviter() {
        val inviter = inviter()
        val me = signUp()
        val a = launch(PromoCodeActivity::class.java)
        // A promo code is "UR" followed by the inviter's uid.
        a.findViewById<EditText>(R.id.promo_id).setText("UR$inviter")
        click(a, R.id.promo_activate_id)
        val open = data("user/$inviter/openData/openData")!!
        assertEquals(1L, open["booster"])
        // Exactly one entry is expected, with fields joined by ";" and starting with the name, "-"
        // and the reward.
        val invite = (open["allInviteFriends"] as List<*>).single() as String
        // The entry ends with the uid of the redeeming user.
        assertTrue(invite, invite.startsWith("Иван;-;+1 бустер;") && invite.endsWith(me.uid))
        assertEquals(true, data("user/${me.uid}")!!["isInvited"])
        // The redeemed code is stored between ";" separators in the user's list of active codes.
        assertTrue(((data("user/${me.uid}")!!["allActivePromoCode"] as List<*>).single() as String).contains(";UR$inviter;"))
        assertEquals(1, items(a, R.id.list_id))
        // the inviter sees the friend with the date
        await(FirebaseAuth.getInstance().signInWithEmailAndPassword("petr@mail.ru", "secret1"))
        val rv = launch(InvitedFriends::class.java).findViewById<RecyclerView>(R.id.friends_list)
        // The RecyclerView must be measured and laid out before it creates holders; otherwise
        // findViewHolderForAdapterPosition returns null.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 1000)
        assertEquals(SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date()),
            rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.txtDate).text.toString())
    }

    /**
     * Each redeem launches a fresh screen and returns the input's error text. Because the
     * inviter's booster stays 0 at the end, none of these attempts credited anything.
     */
    @Test
    fun promoCodeErrors() {
        val inviter = inviter()
        // A user with an empty Status is unconfirmed; redeeming must ask for activation and send a
        // verification mail.
        val me = signUp(status = "")
        fun redeem(code: String): String? {
            val a = launch(PromoCodeActivity::class.java)
            a.findViewById<EditText>(R.id.promo_id).setText(code)
            click(a, R.id.promo_activate_id)
            return a.findViewById<TextInputLayout>(R.id.code_input).error?.toString()
        }
        assertEquals("Для начала активируйте свой аккаунт по ссылке на почте", redeem("UR$inviter"))
        assertTrue(FirebaseAuth.getSentVerificationEmails().contains("ivan@mail.ru"))
        await(doc("user/${me.uid}").update("Status", "Confirm"))
        // "UR1" is expected to get the empty-code message, not the wrong-code one.
        assertEquals("Вы не ввели код", redeem("UR1"))
        // A wrong prefix and an unknown uid both get the wrong-code message.
        assertEquals("Неверный код", redeem("AB$inviter"))
        assertEquals("Неверный код", redeem("URnobody"))
        // An already-invited user is refused, even with a valid code.
        await(doc("user/${me.uid}").update("isInvited", true))
        assertEquals("Вы уже активировали пригласительный код", redeem("UR$inviter"))
        assertEquals(0L, data("user/$inviter/openData/openData")!!["booster"])
    }

    @Test
    fun invitedFriendsShowsAndSharesCodeAndListsFriends() {
        val me = signUp()
        // The seeded entry uses the same ";"-separated layout that redeeming writes: name in field
        // 0, reward in field 2.
        await(doc("user/${me.uid}/openData/openData").update("allInviteFriends", listOf("Пётр;-;+1 бустер;01.02.2024;xyz")))
        val a = launch(InvitedFriends::class.java)
        assertEquals(me.uid, text(a, R.id.code_invited_id))
        val rv = a.findViewById<RecyclerView>(R.id.friends_list)
        assertEquals(1, rv.adapter!!.itemCount)
        rv.measure(0, 0); rv.layout(0, 0, 1000, 1000)
        val row = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Пётр", row.findViewById<TextView>(R.id.progres_name_text).text.toString())
        assertEquals("+1 бустер", row.findViewById<TextView>(R.id.progres_result_text).text.toString())

        // Tapping the code must both open a share chooser whose text contains the uid and copy the
        // uid to the clipboard.
        click(a, R.id.code_invited_id)
        val share = nextStarted()!!
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertTrue(share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains(me.uid))
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        assertEquals(me.uid, clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("Промокод скопирован", toast())
        // The link button opens a chooser too, with its own toast.
        click(a, R.id.link_for_invited_id)
        assertEquals(Intent.ACTION_CHOOSER, nextStarted()!!.action)
        assertEquals("Ссылка скопирована", toast())
    }

    /**
     * Ids are routed by prefix: game_, sp_, mus_, iT_, bs_ and inv_ each go to their own list.
     * Every list is expected to hold exactly one ad.
     */
    @Test
    fun myAdsRoutesEachIdToItsListAndOpensTheAd() {
        val me = signUp()
        ad("game/game_1")
        listOf("sport/sp_2", "music/mus_3", "iT/iT_4", "bissiness/bs_5", "investments/inv_6").forEach { ad(it) }
        // game_9 was deleted and is not listed
        await(doc("user/${me.uid}").update("myAd", listOf("game_1", "game_9", "sp_2", "mus_3", "iT_4", "bs_5", "inv_6")))
        val a = launch(MyAd::class.java)
        for (id in listOf(R.id.gameVV, R.id.sportVV, R.id.musicVV, R.id.itVV, R.id.businessVV, R.id.investVV))
            assertEquals(1, items(a, id))
        assertEquals(View.GONE, a.findViewById<View>(R.id.myAd_empty).visibility)
        val rv = a.findViewById<RecyclerView>(R.id.gameVV)
        rv.measure(0, 0); rv.layout(0, 0, 1000, 1000)
        // Tapping an ad must open DisplayGame with the ad's id as the "id" extra.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val open = nextStarted()!!
        assertEquals(DisplayGame::class.java.name, open.component!!.className)
        assertEquals("game_1", open.getStringExtra("id"))
    }

    @Test
    fun myAdsWithoutAnyShowEmptyLabel() {
        val me = signUp()
        // set() replaces the whole document, so this removes the myAd field instead of emptying
        // it.
        await(doc("user/${me.uid}").set(data("user/${me.uid}")!! - "myAd"))
        val a = launch(MyAd::class.java)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.myAd_empty).visibility)
    }

    @Test
    fun otherProfileShowsDataCountsViewListsAdsAndLinks() {
        val owner = signUp("Пётр", "petr@mail.ru").uid
        // Seeds one earlier viewer.
        await(doc("user/$owner/openData/openData").update("ViewCountUser", listOf("someone")))
        ad("game/game_1")
        await(doc("user/$owner").update("myAd", listOf("game_1")))
        val me = signUp()
        val a = launch(AccountViewer::class.java, Intent().putExtra("id", owner))
        assertEquals("Пётр", text(a, R.id.name))
        // The count shows the stored list before this visit: it reads "1" even though the visitor
        // is appended next.
        assertEquals("1", text(a, R.id.viewCount))
        // The visitor's uid is appended after the existing viewer.
        assertEquals(listOf("someone", me.uid), data("user/$owner/openData/openData")!!["ViewCountUser"])
        assertEquals(str(R.string.filed_ads), text(a, R.id.title_userAd))
        assertEquals(1, items(a, R.id.gameList))
        click(a, R.id.msgbtn)
        val chat = nextStarted()!!
        assertEquals(MessageChat::class.java.name, chat.component!!.className)
        assertEquals(owner, chat.getStringExtra("userFromId"))
        click(a, R.id.commentsbtn)
        val reviews = nextStarted()!!
        assertEquals(CommentsAccount::class.java.name, reviews.component!!.className)
        assertEquals(owner, reviews.getStringExtra("id"))
        // The owner is expected to be confirmed, so the confirm button reports the account as
        // confirmed.
        click(a, R.id.confirmBtn)
        assertEquals(str(R.string.acc_confirm), toast())
    }

    @Test
    fun ownProfileRefusesMessageAndResetsNewComments() {
        // An empty Status makes this account unconfirmed, which the confirm button is expected to
        // report.
        val me = signUp(status = "")
        await(doc("user/${me.uid}/openData/openData").update("new comments", "1"))
        await(doc("user/${me.uid}").set(data("user/${me.uid}")!! - "myAd"))
        val a = launch(AccountViewer::class.java, Intent().putExtra("id", me.uid))
        assertEquals(str(R.string.userAd_empty), text(a, R.id.title_userAd))
        // A user cannot message themselves: a toast is shown and no activity starts.
        click(a, R.id.msgbtn)
        assertEquals(str(R.string.write_yourself), toast())
        assertNull(nextStarted())
        click(a, R.id.confirmBtn)
        assertEquals(str(R.string.acc_not_confirm), toast())
        // Opening reviews on one's own profile is expected to reset "new comments" to "0".
        click(a, R.id.commentsbtn)
        assertEquals("0", data("user/${me.uid}/openData/openData")!!["new comments"])
    }

    @Test
    fun reviewsAreListedAndPostingRaisesOwnersFlag() {
        val owner = signUp("Пётр", "petr@mail.ru").uid
        // Seeds one review in the Realtime Database under CommentProfile and the owner's uid.
        FirebaseDatabase.getInstance().getReference("CommentProfile").child(owner).push()
            .setValue(CommentAdapter("Отличный тиммейт", "Анна", "anna", "-", "", ""))
        val me = signUp()
        val a = launch(CommentsAccount::class.java, Intent().putExtra("id", owner).putExtra("Name", "Пётр"))
        val list = a.findViewById<ListView>(R.id.chatList_id)
        assertEquals(1, list.adapter.count)
        val row = list.adapter.getView(0, null, list)
        assertEquals("Анна", row.findViewById<TextView>(R.id.name).text.toString())
        list.performItemClick(row, 0, 0)
        assertEquals("anna", nextStarted()!!.getStringExtra("id"))

        // The text has spaces around it, so the stored review shows whether it is trimmed.
        a.findViewById<EditText>(R.id.messageText).setText("  Спасибо ")
        click(a, R.id.send)
        assertEquals(2, list.adapter.count)
        val posted = list.adapter.getItem(1) as CommentAdapter
        // The posted review holds the trimmed text and the poster's name and uid.
        assertEquals(listOf("Спасибо", "Иван", me.uid), listOf(posted.text, posted.name, posted.id))
        // A review by someone else sets the owner's "new comments" flag to "1".
        assertEquals("1", data("user/$owner/openData/openData")!!["new comments"])
    }

    @Test
    fun ownerReviewResetsFlagOnUserAndBlankIsIgnored() {
        val me = signUp()
        await(doc("user/${me.uid}/openData/openData").update("new comments", "1"))
        val a = launch(CommentsAccount::class.java, Intent().putExtra("id", me.uid).putExtra("Name", "Иван"))
        val list = a.findViewById<ListView>(R.id.chatList_id)
        // Text of only spaces must not be posted.
        a.findViewById<EditText>(R.id.messageText).setText("   ")
        click(a, R.id.send)
        assertEquals(0, list.adapter.count)
        a.findViewById<EditText>(R.id.messageText).setText("Всем привет")
        click(a, R.id.send)
        assertEquals(1, list.adapter.count)
        // When the owner posts on their own profile, the flag goes to "0" instead of "1".
        assertEquals("0", data("user/${me.uid}/openData/openData")!!["new comments"])
    }
}
