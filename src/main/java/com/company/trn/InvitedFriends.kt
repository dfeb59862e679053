/*
 * Shows the signed-in user's invited friends, read from a Firestore document, and offers two ways
 * to share an invite. onCreate sets up the toolbar, shows the user's uid as the invite code and
 * fetches user/<uid>/openData/openData. Its success callback runs on the main thread, turns each
 * stored string into a list entry and only then attaches the adapter. Both click handlers open a
 * share chooser and put text on the clipboard through copyText.
 */
package com.company.trn

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import com.company.trn.adapters.InviteFriendsAdapter
import com.company.trn.adapters.InviteFriendsList
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.TaskExecutors
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore

import androidx.appcompat.app.AppCompatActivity

import kotlinx.android.synthetic.main.activity_invited_friends.*

class InvitedFriends : AppCompatActivity() {

    lateinit var db: FirebaseFirestore
    lateinit var user : FirebaseUser
    // Filled only by the fetch callback, so it holds entries only after that fetch succeeds.
    var list = ArrayList<InviteFriendsList>()
    lateinit var adapter : InviteFriendsAdapter
    // Raw entries from the allInviteFriends field; it stays empty when the document lacks that
    // field.
    var allInviteFriends = ArrayList<String>()
    // Set from the document's booster field when present, narrowed from the Long that Firestore
    // returns for whole numbers.
    var booster = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invited_friends)

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        db = FirebaseFirestore.getInstance()
        // Needs a signed-in user, because a null currentUser throws here.
        user = FirebaseAuth.getInstance().currentUser!!
        code_invited_id.text = user.uid+""

        // Only a success listener is attached, so if the read fails the list never gets an
        // adapter.
        db.collection("user").document(user.uid).collection("openData").document("openData").get()
            .addOnSuccessListener(TaskExecutors.MAIN_THREAD, OnSuccessListener<DocumentSnapshot> { documentSnapshot ->
                if (documentSnapshot.get("allInviteFriends") != null) {
                    allInviteFriends = documentSnapshot.get("allInviteFriends") as ArrayList<String>
                }
                if (documentSnapshot.get("booster") != null) {
                    booster = (documentSnapshot.get("booster") as Long).toInt()
                }
                // Each entry must hold at least four semicolon-separated parts: "a;b;c;d" becomes
                // InviteFriendsList("a","b","c","d"), while an entry with fewer parts throws
                // IndexOutOfBoundsException.
                for (item in allInviteFriends) {
                    list.add(InviteFriendsList(item.split(";")[0], item.split(";")[1], item.split(";")[2], item.split(";")[3]))
                }
                // The adapter is first assigned here, so reading it before the fetch succeeds
                // throws UninitializedPropertyAccessException.
                adapter = InviteFriendsAdapter(this@InvitedFriends, list)
                friends_list.adapter = adapter

            })

        // Shares a message in which the uid follows the store link directly, then copies the bare
        // link.
        link_for_invited_id.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                val sharingIntent = Intent(Intent.ACTION_SEND)
                sharingIntent.type = "text/plain"
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Выберите приложение")
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Привет! Жду тебя в приложении Find Team | Поиск Тиммейтов\n\nСсылка для скачивания: https://play.google.com/store/apps/details?id=com.company.trn" + "" + user.uid + "\n")
                startActivity(Intent.createChooser(sharingIntent, "Выберите приложение"))
                copyText("Приглашение Find Team", "https://play.google.com/store/apps/details?id=com.company.trn")
                Toast.makeText(this@InvitedFriends, "Ссылка скопирована", Toast.LENGTH_SHORT).show()
            }
        })

        // Shares the uid as a promo code and also copies it.
        code_invited_id.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                val sharingIntent = Intent(Intent.ACTION_SEND)
                sharingIntent.type = "text/plain"
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "https://play.google.com/store/apps/details?id=com.company.trn")
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Привет! Держи мой промокод для приложения Find Team | Поиск Тиммейтов:" + "" + user.uid + "\n")
                startActivity(Intent.createChooser(sharingIntent, "Выберите приложение"))
                copyText("Промокод приглашения для Find Team", user.uid)
                Toast.makeText(this@InvitedFriends, "Промокод скопирован", Toast.LENGTH_SHORT).show()
            }
        })
    }

    // Puts the text on the clipboard as a plain-text clip with the given label, replacing the
    // current clip.
    private fun copyText(label: String, text: String) {
        val clipboard: ClipboardManager? = applicationContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip: ClipData = ClipData.newPlainText(label, text)
        clipboard!!.setPrimaryClip(clip)
    }

    // Any menu item, including the toolbar Up arrow, closes the activity.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        return super.onOptionsItemSelected(item)
    }
}
