/*
 * Shows another user's profile from Firestore. onCreate takes the profile id from the intent and
 * fills in the name and photo. It shows a view count and adds the current viewer's uid to that
 * count's list. It then fetches each ad the user has posted through AccountListsLoader, choosing
 * the collection from the ad id. onClick later uses the userId, the intents and the name shown on
 * screen to open chat or comments, or to check the account's Status field, so onCreate must have
 * run before any click.
 */
package com.company.trn

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.company.trn.adapters.BusinessAdapter
import com.company.trn.adapters.BusinessList
import com.company.trn.adapters.GameAdapter
import com.company.trn.adapters.GameList
import com.company.trn.adapters.ITList
import com.company.trn.adapters.ITadapter
import com.company.trn.adapters.InvestmentAdapter
import com.company.trn.adapters.InvestmentList
import com.company.trn.adapters.MusicAdapter
import com.company.trn.adapters.MusicList
import com.company.trn.adapters.SportAdapter
import com.company.trn.adapters.SportList
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.squareup.picasso.Picasso
import com.yandex.metrica.YandexMetrica

import de.hdodenhof.circleimageview.CircleImageView

import unnamed.AccountListsLoader

/**
 * The suppression covers the casts of Firestore array fields to List<String?>, whose element type
 * cannot be checked at runtime.
 */
@Suppress("UNCHECKED_CAST")
class AccountViewer : BaseSwipeToDismissActivity() {
    /**
     * Set with !! in onCreate, so the screen needs a signed-in user and throws without one.
     */
    lateinit var user: FirebaseUser
    /**
     * Id of the profile shown, from the "id" extra; a missing extra becomes an empty string.
     */
    lateinit var userId: String
    private lateinit var db: FirebaseFirestore
    /**
     * Holds the uids in ViewCountUser as read before this viewer is added, so a first visit is not
     * counted on screen: with 3 stored uids the screen shows 3 while the stored list becomes 4.
     */
    var viewUserList: List<String?>? = null
    var myAdList: List<String?>? = null

    /**
     * Both intents are built once in onCreate; each click puts its extras again, overwriting the
     * same keys.
     */
    lateinit var commentIntent: Intent
    lateinit var messageIntent: Intent

    /**
     * One list per ad collection queried in onCreate; they are public, so code outside this class
     * can reach them.
     */
    var businessLists = ArrayList<BusinessList>()
    var investLists = ArrayList<InvestmentList>()
    var iTLists = ArrayList<ITList>()
    var sportLists = ArrayList<SportList>()
    var gameLists = ArrayList<GameList>()
    var musicLists = ArrayList<MusicList>()

    lateinit var businessAdapter: BusinessAdapter
    lateinit var investAdapter: InvestmentAdapter
    lateinit var iTadapter: ITadapter
    lateinit var sportAdapter: SportAdapter
    lateinit var gameAdapter: GameAdapter
    lateinit var musicAdapter: MusicAdapter

    override fun getLayoutId(): Int = R.layout.activity_account_viewer


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_viewer)

        // Reports an analytics event on every profile view.
        YandexMetrica.reportEvent("Просмотр профиля другого пользователя")
        // The progress dialog is only shown when online, but both listeners on the ad-list read
        // hide it.
        if (isOnline(applicationContext))
            showProgressDialog()

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        user = FirebaseAuth.getInstance().currentUser!!
        db = FirebaseFirestore.getInstance()
        userId = intent.getStringExtra("id").orEmpty()

        messageIntent = Intent(this, MessageChat::class.java)

        commentIntent = Intent(this, CommentsAccount::class.java)

        //Установка значений на страницу просмотра аккаунта
        db.collection("user").document(userId).get().addOnSuccessListener {
            // Runs only on a successful read; on failure the name and photo keep their layout
            // defaults.
            val name: TextView = findViewById(R.id.name)
            name.text = it.getString("Name")
            val photo: CircleImageView? = findViewById(R.id.profile_image)
            Picasso.get().load(it.getString("Photo"))
                    .into(photo)
        }

        //Счетчик просмотра для общего дока
        db.collection("user").document(userId).collection("openData")
                .document("openData").get().addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        val document = task.result
                        // A document without ViewCountUser gives null here, which the else branch
                        // shows as "0".
                        viewUserList = document!!["ViewCountUser"] as List<String?>?

                        //Добавление пользователя, если его нет в списке просмотревших
                        db.collection("user").document(userId).collection("openData")
                                .document("openData").update("ViewCountUser", FieldValue.arrayUnion(user.uid))

                        val viewCount: TextView = findViewById(R.id.viewCount)
                        if (viewUserList != null) {
                            viewCount.text = viewUserList!!.size.toString()
                        } else {
                            viewCount.text = "0"
                        }
                    }
                }

        //Получение размещенных пользователем объявлений
        db.collection("user").document(userId).get().addOnSuccessListener {
            // Null when the user has no myAd field, which selects the empty-ads title below.
            myAdList = it["myAd"] as List<String?>?
            if (myAdList != null) {
                val title: TextView = findViewById(R.id.title_userAd)
                title.text = resources.getString(R.string.filed_ads)
                for (adId in myAdList!!) {
                    // The six checks are separate ifs, so each id is tested against every
                    // substring, not only the first match.
                    if (adId!!.contains("bs_")) {
                        // The loader gets a category number by collection, from 0 for business to
                        // 5 for music, plus a new AccountViewerAds for this activity.
                        db.collection("bissiness").document(adId).get()
                                .addOnSuccessListener(AccountListsLoader(0, AccountViewerAds(this)))
                    }
                    if (adId.contains("inv_")) {
                        db.collection("investments").document(adId).get()
                                .addOnSuccessListener(AccountListsLoader(1, AccountViewerAds(this)))
                    }
                    if (adId.contains("iT_")) {
                        db.collection("iT").document(adId).get()
                                .addOnSuccessListener(AccountListsLoader(2, AccountViewerAds(this)))
                    }
                    if (adId.contains("sp_")) {
                        db.collection("sport").document(adId).get()
                                .addOnSuccessListener(AccountListsLoader(3, AccountViewerAds(this)))
                    }
                    if (adId.contains("game_")) {
                        db.collection("game").document(adId).get()
                                .addOnSuccessListener(AccountListsLoader(4, AccountViewerAds(this)))
                    }
                    if (adId.contains("mus_")) {
                        db.collection("music").document(adId).get()
                                .addOnSuccessListener(AccountListsLoader(5, AccountViewerAds(this)))
                    }
                }
            } else {
                val title: TextView = findViewById(R.id.title_userAd)
                title.text = resources.getString(R.string.userAd_empty)
            }
            // Hides the dialog once the id list is handled, while the per-ad reads started above
            // may still be pending.
            hideProgressDialog()
        }.addOnFailureListener { hideProgressDialog() }
    }

    override fun isActivityDraggable(): Boolean = true

    /**
     * Any menu item, including the home arrow, closes the screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        return true
    }

    fun onClick(view: View) {
        when (view.id) {
            R.id.msgbtn -> {
                // The chat screen gets the other user's id and the name as shown, so a click
                // before the name loads sends the layout's default text.
                messageIntent.putExtra("userFromId", userId)
                val name: TextView = findViewById(R.id.name)
                messageIntent.putExtra("userTwoName", name.text.toString())
                messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Opening a chat with oneself is refused with a toast.
                if (user.uid != userId) {
                    startActivity(messageIntent)
                } else Toast.makeText(this, resources.getString(R.string.write_yourself), Toast.LENGTH_SHORT).show()
            }
            R.id.commentsbtn -> {
                commentIntent.putExtra("id", userId)
                val name: TextView = findViewById(R.id.name)
                commentIntent.putExtra("Name", name.text.toString())

                // When viewing one's own profile, the "new comments" field is reset to the string
                // "0" before the comments open.
                if (userId == user.uid) {
                    db.collection("user").document(user.uid).collection("openData")
                            .document("openData").update("new comments", "0")
                }

                commentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(commentIntent)

            }

            R.id.confirmBtn -> {
                val docRef = db.collection("user").document(userId)
                // Status is read fresh on each click; only the exact value "Confirm" counts as
                // confirmed, and a failed read shows the error toast.
                docRef.get().addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Toast.makeText(this, resources.getString(R.string.error), Toast.LENGTH_SHORT).show()
                    } else if (task.result!!.getString("Status") == "Confirm") {
                        Toast.makeText(this, resources.getString(R.string.acc_confirm), Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this, resources.getString(R.string.acc_not_confirm), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
}
