/*
 * Robolectric tests of the Messages tab, the MessageChat screen and the push service, with the
 * Realtime Database path "Chat" as the store. Chat/<owner>/userId/<peer> holds one MessageData
 * summary per conversation: the peer's name, the last message, a read flag, the time and who wrote
 * last. Chat/<owner>/<peer> holds pushed ChatMessage entries. Tests write these nodes, open a
 * screen and lay it out at 540x960 so list rows get holders. They then check the rows and badge,
 * or read back what the app wrote through at(). Push tests find the manifest's messaging service
 * and inspect the notifications it posts.
 */
package com.company.trn

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.net.ConnectivityManager
import android.text.format.DateFormat
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.company.trn.adapters.ChatAdapter
import com.company.trn.adapters.ChatMessage
import com.company.trn.adapters.MessageData
import com.company.trn.adapters.ViewHolder
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration
import java.util.Calendar

class MessagesTest : AppTest() {
    /**
     * Milliseconds in a day; half a day, 43,200,000 ms, back-dates a message into the previous
     * year.
     */
    private val day = 24 * 60 * 60 * 1000L
    /**
     * A getter, so each use asks the current FirebaseDatabase instance for the reference.
     */
    private val chat get() = FirebaseDatabase.getInstance().getReference("Chat")

    /**
     * Writes owner's summary of the conversation with peer. read is "0" or "1", time is in epoch
     * milliseconds, and from names whoever wrote last.
     */
    private fun summary(owner: String, peer: String, name: String, text: String, read: String, time: Long, from: String) =
        await(chat.child(owner).child("userId").child(peer).setValue(MessageData(name, peer, "-", text, read, time, from, "Иван")))

    /** What the server holds at [path], read as the app reads it. */
    private fun at(path: String): Any? {
        // Filled by the listener while idle() runs; stays null if the node is empty.
        var value: Any? = null
        FirebaseDatabase.getInstance().getReference(path).addValueEventListener(object : ValueEventListener {
            // getValue(Any) gives a String for a leaf and a Map for a branch.
            override fun onDataChange(s: DataSnapshot) { value = s.getValue(Any::class.java) }
            override fun onCancelled(e: DatabaseError) {}
        })
        idle()
        return value
    }

    /**
     * A fixed 540x960 layout lets the RecyclerViews bind holders for the rows that fit.
     */
    private fun layout(a: Activity) {
        val root = a.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 540, 960)
    }

    /** MainActivity with its Messages tab open. */
    private fun messagesTab(): MainActivity {
        // Selecting the nav item idles and lays out before returning, so the tab's list exists.
        val main = launch(MainActivity::class.java)
        main.findViewById<BottomNavigationView>(R.id.navigation_id).selectedItemId = R.id.action_m
        idle()
        layout(main)
        return main
    }

    /**
     * One holder per adapter position; the cast fails on a row laid out beyond 960 px.
     */
    private fun rows(a: Activity): List<ViewHolder> {
        layout(a)
        val rv = a.findViewById<RecyclerView>(R.id.messageList_id)
        return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it) as ViewHolder }
    }

    /**
     * Null while the Messages item has no badge.
     */
    private fun badge(a: MainActivity) = a.findViewById<BottomNavigationView>(R.id.navigation_id).getBadge(R.id.action_m)

    @Test
    fun conversationListNewestFirstCountsUnreadAndOpensChatMarkingItRead() {
        val me = signUp().uid
        val now = System.currentTimeMillis()
        // p1 is older, unread and from the peer; p2 is newer, read and last written by me.
        summary(me, "p1", "Пётр", "Привет", "0", now - 60_000, "p1")
        summary(me, "p2", "Анна", "Пока", "1", now, me)
        val main = messagesTab()

        val list = rows(main)
        // Newest conversation first.
        assertEquals(listOf("Анна", "Пётр"), list.map { it.name.text.toString() })
        assertEquals(View.VISIBLE, list[1].noRead.visibility)
        // Only p1 counts as unread, so the badge shows 1.
        assertEquals(1, badge(main)!!.number)
        assertTrue(badge(main)!!.isVisible)
        assertEquals(View.GONE, main.findViewById<TextView>(R.id.messageClear).visibility)

        // Opening p1 marks both sides read. It also writes my id and name into the peer's summary,
        // starts MessageChat with the peer's id and name, and hides the badge.
        list[1].mainLayout.performClick()
        idle()
        assertEquals("1", at("Chat/$me/userId/p1/read"))
        assertEquals("1", at("Chat/p1/userId/$me/read"))
        assertEquals(me, at("Chat/p1/userId/$me/userTwoId"))
        assertEquals("Иван", at("Chat/p1/userId/$me/name"))
        val open = nextStarted()!!
        assertEquals(MessageChat::class.java.name, open.component!!.className)
        assertEquals("p1", open.getStringExtra("userFromId"))
        assertEquals("Пётр", open.getStringExtra("userTwoName"))
        assertFalse(badge(main)!!.isVisible)
    }

    @Test
    fun readMarksAndUnreadCountFollowWhoWroteLast() {
        val me = signUp().uid
        val now = System.currentTimeMillis()
        // Five cases, newest first. a and b are unread from the peer, so they show noRead and
        // count. c is unread but mine, so it shows noReadSend. d is read and mine, so it shows
        // readSend. e is read and from the peer, so it shows no mark.
        summary(me, "a", "А", "1", "0", now - 1000, "a")
        summary(me, "b", "Б", "2", "0", now - 2000, "b")
        summary(me, "c", "В", "3", "0", now - 3000, me)
        summary(me, "d", "Г", "4", "1", now - 4000, me)
        summary(me, "e", "Д", "5", "1", now - 5000, "e")
        val main = messagesTab()
        // Badge 2 = a + b.
        assertEquals(2, badge(main)!!.number)
        val marks = rows(main).map { h -> listOf(h.noRead, h.noReadSend, h.readSend).map { it.visibility == View.VISIBLE } }
        assertEquals(listOf(
            listOf(true, false, false), listOf(true, false, false),
            listOf(false, true, false), listOf(false, false, true), listOf(false, false, false)), marks)

        // a new message arrives while the list is open: the count follows the data, not the deliveries
        summary(me, "a", "А", "1", "1", now - 1000, "a")
        // a turns read and f arrives unread, so the count stays 2. The newline in f's text shows
        // as a space and the trailing space is dropped.
        summary(me, "f", "Е", "6\n7 ", "0", now, "f")
        assertEquals(2, badge(main)!!.number)
        assertEquals("6 7", rows(main)[0].lastMessage.text.toString())
        // and while the Ads tab is open
        main.findViewById<BottomNavigationView>(R.id.navigation_id).selectedItemId = R.id.action_a
        idle()
        // The listener keeps running on the Ads tab, so g raises the count to 3.
        summary(me, "g", "Ж", "8", "0", now + 1000, "g")
        assertEquals(3, badge(main)!!.number)
    }

    @Test
    fun emptyListShowsNoticeUntilAConversationArrives() {
        val me = signUp().uid
        // A user document with only a Name leads to the error toast when the tab opens.
        await(doc("user/$me").set(hashMapOf("Name" to "Иван")))
        val main = messagesTab()
        assertEquals("Ошибка", toast())
        // With no conversations the empty notice shows and the badge is hidden or absent; the
        // first conversation to arrive hides the notice.
        assertEquals(View.VISIBLE, main.findViewById<TextView>(R.id.messageClear).visibility)
        assertFalse(badge(main)?.isVisible ?: false)
        summary(me, "p1", "Пётр", "Привет", "0", System.currentTimeMillis(), "p1")
        assertEquals(View.GONE, main.findViewById<TextView>(R.id.messageClear).visibility)
        assertEquals(1, rows(main).size)
    }

    @Test
    fun refreshReloadsOnlineAndToastsOffline() {
        val me = signUp().uid
        val main = messagesTab()
        summary(me, "p1", "Пётр", "Привет", "0", System.currentTimeMillis(), "p1")
        val swipe = main.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipe_container)
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<Message>().single()
        // onRefresh is called directly. The 600 ms of looper time let its posted work finish.
        fragment.onRefresh()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(1, rows(main).size)
        assertNull(toast())

        // Without an active network, refresh stops the spinner and shows the no-connection toast.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        swipe.isRefreshing = true
        fragment.onRefresh()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertFalse(swipe.isRefreshing)
        assertEquals("Нет интернет соединения", toast())
    }

    @Test
    fun timeShowsClockTodayDayAndMonthThisYearAndFullDateBefore() {
        val me = signUp().uid
        val now = System.currentTimeMillis()
        // 1 January of this year at 00:00 on the hours and minutes.
        val newYear = Calendar.getInstance().apply { set(Calendar.DAY_OF_YEAR, 1); set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0) }
        // Half a day before that, so a time in the previous year, which shows the full date.
        val old = newYear.timeInMillis - day / 2
        summary(me, "a", "А", "1", "1", now, "a")
        summary(me, "c", "В", "3", "1", old, "c")
        // halfway through this year so far: an earlier day of this year, except on 1 January
        val earlier = (newYear.timeInMillis + now) / 2
        // Newest first: now shows the clock, earlier shows day and month, old shows the full date.
        // On 1 January earlier falls today, so it shows the clock.
        summary(me, "b", "Б", "2", "1", earlier, "b")
        val times = rows(messagesTab()).map { it.time.text.toString() }
        val firstDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) == 1
        val expected = listOf(DateFormat.format("HH:mm", now).toString(),
            DateFormat.format(if (firstDay) "HH:mm" else "d MMMM", earlier).toString(),
            DateFormat.format("dd.MM.yyyy", old).toString())
        assertEquals(expected, times)
    }

    /**
     * Opens the chat directly with the peer's id and display name as extras.
     */
    private fun chatWith(peer: String, name: String = "Пётр"): MessageChat =
        launch(MessageChat::class.java, Intent().putExtra("userFromId", peer).putExtra("userTwoName", name))

    /** The input bar's send button (the bubbles in the list share its id). */
    private fun send(a: Activity) = (a.findViewById<View>(R.id.messageText).parent as View).findViewById<View>(R.id.send).performClick()

    @Test
    fun chatShowsPeerAndHistoryAndSendsToBothSides() {
        val me = signUp().uid
        // The peer's profile lives in Firestore; the chat header shows its name.
        await(db.collection("user").document("p1").set(hashMapOf("Name" to "Пётр Иванов", "Photo" to "file:///p1.jpg", "id" to "p1")))
        // History under Chat/<me>/p1; each message's id tells whose bubble it is.
        await(chat.child(me).child("p1").push().setValue(ChatMessage("p1", "Привет", "Пётр", "-", 1000L, "")))
        await(chat.child(me).child("p1").push().setValue(ChatMessage(me, "Здравствуй", "Иван", "-", 2000L, "")))
        val chatScreen = chatWith("p1")
        layout(chatScreen)
        assertEquals("Пётр Иванов", chatScreen.findViewById<TextView>(R.id.nameTwoUser).text.toString())
        val rv = chatScreen.findViewById<RecyclerView>(R.id.chatList_id)
        // The peer's message uses the sender half of its bubble and mine the send half.
        val bubbles = (0..1).map { rv.findViewHolderForAdapterPosition(it) as ChatAdapter.ViewHolder }
        assertEquals(View.VISIBLE, bubbles[0].sender.visibility)
        assertEquals(View.GONE, bubbles[0].send.visibility)
        assertEquals("Привет", bubbles[0].textSender.text.toString())
        assertEquals(View.VISIBLE, bubbles[1].send.visibility)
        assertEquals("Здравствуй", bubbles[1].textSend.text.toString())

        // Padded input is sent trimmed, the field is cleared, and the list grows to 3.
        chatScreen.findViewById<EditText>(R.id.messageText).setText("  Как дела?\n")
        send(chatScreen)
        idle()
        assertEquals("", chatScreen.findViewById<EditText>(R.id.messageText).text.toString())
        assertEquals(3, rv.adapter!!.itemCount)
        // The message is mirrored under the peer's branch with my id and name.
        @Suppress("UNCHECKED_CAST")
        val theirs = (at("Chat/p1/$me") as Map<String, Map<String, Any>>).values.single()
        assertEquals("Как дела?", theirs["messageText"])
        assertEquals(me, theirs["id"])
        assertEquals("Иван", theirs["messageUser"])
        // My summary takes the peer's Firestore name and photo. Theirs takes my name, read "0" and
        // me as the last writer.
        assertEquals("Пётр Иванов", at("Chat/$me/userId/p1/name"))
        assertEquals("file:///p1.jpg", at("Chat/$me/userId/p1/photo"))
        assertEquals("Как дела?", at("Chat/$me/userId/p1/lastMessage"))
        assertEquals("Иван", at("Chat/p1/userId/$me/name"))
        assertEquals("0", at("Chat/p1/userId/$me/read"))
        assertEquals(me, at("Chat/p1/userId/$me/lastMessageFrom"))
    }

    @Test
    fun blankInputSendsNothingAndEmptyChatShowsNotice() {
        val me = signUp().uid
        await(db.collection("user").document("p1").set(hashMapOf("Name" to "Пётр", "Photo" to "-")))
        val chatScreen = chatWith("p1")
        assertEquals(View.VISIBLE, chatScreen.findViewById<TextView>(R.id.messageClear).visibility)
        // Whitespace-only input writes nothing to either branch.
        chatScreen.findViewById<EditText>(R.id.messageText).setText(" \n\t ")
        send(chatScreen)
        idle()
        assertNull(at("Chat/$me"))
        assertNull(at("Chat/p1"))

        // a tap before the profiles have loaded sends nothing; a closed chat stops listening
        val early = Robolectric.buildActivity(MessageChat::class.java,
            Intent(app, MessageChat::class.java).putExtra("userFromId", "p1").putExtra("userTwoName", "Пётр")).create()
        // The activity is only created, so the profiles are not loaded and the tap sends nothing.
        early.get().findViewById<EditText>(R.id.messageText).setText("Привет")
        send(early.get())
        idle()
        assertNull(at("Chat/$me"))
        // Once destroyed, the chat no longer receives the message pushed next, and its list stays
        // empty.
        early.destroy()
        await(chat.child(me).child("p1").push().setValue(ChatMessage("p1", "Привет", "Пётр", "-", 1000L, "")))
        assertEquals(0, early.get().findViewById<RecyclerView>(R.id.chatList_id).adapter!!.itemCount)
    }

    @Test
    fun chatHeaderOpensPeerProfileAndMissingPeerClosesChat() {
        signUp()
        await(db.collection("user").document("p1").set(hashMapOf("Name" to "Пётр", "Photo" to "-")))
        val chatScreen = chatWith("p1")
        // The header opens AccountViewer for the peer's id.
        chatScreen.findViewById<View>(R.id.profile_info).performClick()
        val profile = nextStarted()!!
        assertEquals(AccountViewer::class.java.name, profile.component!!.className)
        assertEquals("p1", profile.getStringExtra("id"))

        // With no user document for the peer, the chat toasts and finishes.
        val gone = chatWith("nobody")
        assertEquals("Пользователь не существует", toast())
        assertTrue(gone.isFinishing)
    }

    /** The push host: finds the manifest's messaging service and delivers [message] to it. */
    private fun push(message: RemoteMessage): List<Notification> {
        // single() requires exactly one service in the app's package that handles the messaging
        // action.
        val found = app.packageManager.queryIntentServices(
            Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0).single()
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(found.serviceInfo.name) as Class<Service>
        // The message's bundle rides as extras on the start intent.
        Robolectric.buildService(cls, Intent("com.google.firebase.MESSAGING_EVENT").putExtras(message.toBundle()))
            .create().startCommand(0, 1)
        // Gives every notification posted so far, not only this push's.
        return shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
    }

    @Test
    fun chatPushOpensTheChatWithTheSender() {
        val shown = push(RemoteMessage("/topics/me", "Пётр", "Привет",
            mapOf("activity" to "message", "userTwo" to "p1", "userName" to "Пётр"))).single()
        // Chat pushes use the chat_notifications channel, which is created too. Tapping one opens
        // MessageChat with the sender's id and name.
        assertEquals("chat_notifications", shown.channelId)
        assertEquals("Пётр", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Привет", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        val open = shadowOf(shown.contentIntent).savedIntent
        assertEquals(MessageChat::class.java.name, open.component!!.className)
        assertEquals("p1", open.getStringExtra("userFromId"))
        assertEquals("Пётр", open.getStringExtra("userTwoName"))
        assertEquals("chat_notifications",
            app.getSystemService(NotificationManager::class.java).getNotificationChannel("chat_notifications").id)
    }

    @Test
    fun otherPushOpensMainAndPushWithoutTextShowsNothing() {
        // A push without a title posts nothing, so the next call's single() sees only its own
        // notification. Other pushes open MainActivity.
        assertTrue(push(RemoteMessage("/topics/Dota 2", null, "Новое объявление", mapOf("activity" to "ad"))).isEmpty())
        val shown = push(RemoteMessage("/topics/Dota2", "TRN", "Новое объявление", mapOf("activity" to "ad"))).single()
        assertEquals(MainActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component!!.className)
    }
}
