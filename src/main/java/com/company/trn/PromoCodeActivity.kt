/*
 * Screen where the signed-in user enters promo codes; only invite codes, "UR" followed by another
 * user's id, are redeemed. onCreate starts two asynchronous Firestore reads: the user's own
 * document through PromoCodeLoader, and the ALLUSER document's id list into allUsers. The activate
 * button's handler checks the code against isStatus, isInvited and allUsers as they stand when
 * clicked, so its result depends on those loads having finished. A valid invite gives the inviting
 * user's openData document one booster and an allInviteFriends entry. It also marks the current
 * user as invited, records the code, and appends a row to the list shown by adapter.
 */
package com.company.trn

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity

import com.company.trn.adapters.PromoCodeAdapter
import com.company.trn.adapters.PromoCodeList
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.yandex.metrica.YandexMetrica

import unnamed.PromoCodeLoader

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.activity_promo_code.*

@Suppress("DEPRECATION")
class PromoCodeActivity : AppCompatActivity() {
    private lateinit var user: FirebaseUser
    var adapter: PromoCodeAdapter? = null
    private lateinit var db: FirebaseFirestore
    var name: String = ""
    var photo: String = ""
    // Becomes true locally after a redemption, so a second valid code in the same session reaches
    // the already-activated branch.
    var isInvited: Boolean = false
    // When false, redemption is refused and a verification email is sent instead.
    var isStatus: Boolean = false
    var allActivePromoCode = ArrayList<String>()
    // Stays empty until the ALLUSER read succeeds, so a click before then treats every invite code
    // as unknown.
    var allUsers = ArrayList<String>()
    // Rows shown by adapter; a successful redemption appends one and then notifies the adapter.
    var list = ArrayList<PromoCodeList>()

    @SuppressLint("SimpleDateFormat")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promo_code)
        setSupportActionBar(toolbar_id)

        val actionBar = supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(true)

        db = FirebaseFirestore.getInstance()
        // The non-null assertion means this screen requires a signed-in user.
        user = FirebaseAuth.getInstance().currentUser!!

        db.collection("user")
            .document(user.uid)
            .get()
            .addOnSuccessListener(PromoCodeLoader(0, this))

        db.collection("ALLUSER")
            .document("ALLUSER")
            .get()
            .addOnSuccessListener { data ->
                allUsers = data["Id"] as ArrayList<String>
            }

        promo_activate_id.setOnClickListener{
            val promo = promo_id.text.toString()
            // Codes shorter than four characters are rejected; "UR12" passes and yields inviter id
            // "12".
            if (promo.length >= 4){
                // An invite code is "UR" followed by the inviting user's id
                if (promo.substring(0, 2) == "UR"){
                    if(isStatus) {
                        // Branch order: a known id with no prior invite is redeemed; an unknown id
                        // gets the invalid-code error even if the user was already invited; only a
                        // known id with isInvited true gets the already-activated error.
                        if(!isInvited && allUsers.contains(promo.substring(2, promo.length))) {
                            db
                                .collection("user")
                                .document(promo.substring(2, promo.length))
                                .collection("openData")
                                .document("openData")
                                .get()
                                .addOnSuccessListener { openData ->
                                    if(openData.get("booster") != null){
                                        db
                                            .collection("user")
                                            .document(promo.substring(2, promo.length))
                                            .collection("openData")
                                            .document("openData")
                                            .update(
                                                "booster", (openData.get("booster") as Long).toInt() + 1
                                            )
                                    } else {
                                        db
                                            .collection("user")
                                            .document(promo.substring(2, promo.length))
                                            .collection("openData")
                                            .document("openData")
                                            .update(
                                                "booster", 1
                                            )
                                    }
                                    // The entry joins name, photo, a reward label, today's
                                    // dd.MM.yyyy date and the current uid with semicolons;
                                    // arrayUnion adds it only if an identical string is not
                                    // already present.
                                    db
                                        .collection("user")
                                        .document(promo.substring(2, promo.length))
                                        .collection("openData")
                                        .document("openData")
                                        .update(
                                            "allInviteFriends", FieldValue.arrayUnion(
                                                "${name};${photo};+1 бустер;${SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(
                                                    Date())};${user.uid}"
                                            )
                                        )
                                    // The current user's document is marked invited, and the code
                                    // is stored as a semicolon-joined label, code and date.
                                    val userDocument = db
                                        .collection("user")
                                        .document(user.uid)
                                    userDocument.update("isInvited", true)
                                    userDocument.update(
                                        "allActivePromoCode", FieldValue.arrayUnion(
                                            "Приглашение по реферальной ссылке;${promo};${SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(
                                                Date())}"
                                        )
                                    )
                                    // These local updates run straight after the writes are issued
                                    // and do not wait for them to complete.
                                    isInvited = true
                                    list.add(
                                        PromoCodeList(
                                            "+1 бустер от друга",
                                            promo,
                                            SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date()),
                                            R.drawable.my_friends
                                        )
                                    )
                                    adapter?.notifyDataSetChanged()
                                    YandexMetrica.reportEvent("Приглашен друг")
                                }
                        } else if(!allUsers.contains(promo.substring(2, promo.length))){
                            code_input.error = "Неверный код"
                            YandexMetrica.reportEvent("Неверный код")
                        } else if(isInvited) {
                            code_input.error = "Вы уже активировали пригласительный код"
                            YandexMetrica.reportEvent("Уже активировали пригласительный код")
                        }
                    } else {
                        // Each press while unverified sends another verification email.
                        code_input.error = "Для начала активируйте свой аккаунт по ссылке на почте"
                        user.sendEmailVerification()
                    }
                } else {
                    // Any code of four or more characters that does not start with "UR" gets this
                    // error without a Firestore lookup.
                    code_input.error = "Неверный код"
                }
            } else {
                code_input.error = "Вы не ввели код"
            }
        }
    }

    // Every menu item, including the Up arrow enabled in onCreate, closes the screen.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        return true
    }
}
