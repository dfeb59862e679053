/*
 * Lets a signed-in user replace their phone number by confirming a code sent to the new number,
 * then records the change in Firestore. onCreate sets up the verification callbacks and reads the
 * current number from the user's document. A tap on sendKey checks the input and the shared
 * ALLUSER list, requests a code and shows the code-entry views. A tap on enterKey builds a
 * credential from the stored verification id and the typed code. Both that path and a credential
 * supplied directly by the provider end in signInWithPhoneAuthCredential, which on success updates
 * both documents and closes the screen.
 */
package com.company.trn.login

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.company.trn.BaseSwipeToDismissActivity
import com.company.trn.R
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.yandex.metrica.YandexMetrica
import java.util.concurrent.TimeUnit

class UpdatePhone : BaseSwipeToDismissActivity() {

    lateinit var user: FirebaseUser
    lateinit var mAuth: FirebaseAuth
    lateinit var db: FirebaseFirestore
    lateinit var oldTel:String
    lateinit var mCallbacks:PhoneAuthProvider.OnVerificationStateChangedCallbacks
    /**
     * Verification id from onCodeSent; it stays null until a code has been sent, and enterKey does
     * nothing while it is null.
     */
    var codeSent: String? = null
    /**
     * Holds the last credential built from a typed code.
     */
    var credential: PhoneAuthCredential? = null
    override fun isActivityDraggable(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_update_phone
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_phone)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        mAuth = FirebaseAuth.getInstance()
        // The screen needs a signed-in user, because currentUser!! throws when there is none.
        user = mAuth.currentUser!!
        db = FirebaseFirestore.getInstance()
        mCallbacks = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            override fun onVerificationCompleted(phoneAuthCredential: PhoneAuthCredential) {
                // The provider delivered a credential itself, so the phone update runs without a
                // typed code.
                signInWithPhoneAuthCredential(phoneAuthCredential)
            }

            override fun onVerificationFailed(e: FirebaseException) {
                // The code was not sent: the number can be sent again.
                Toast.makeText(this@UpdatePhone, resources.getString(R.string.error), Toast.LENGTH_SHORT).show()
                findViewById<View>(R.id.sendKey_id).visibility = View.VISIBLE
                findViewById<View>(R.id.enterKey_id).visibility = View.GONE
                findViewById<View>(R.id.keyView).visibility = View.GONE
            }
            override fun onCodeSent(s: String, forceResendingToken: PhoneAuthProvider.ForceResendingToken) {
                codeSent = s
            }
        }
        // Remember the current number so it can be removed from the shared list later
        db.collection("user").document(user.uid).get().addOnSuccessListener { snapshot -> oldTel = snapshot.getString("Telephone")!! }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every menu item, including the up arrow, closes the screen.
        finish()
        return super.onOptionsItemSelected(item)
    }

    fun onClick(v: View) {
        when (v.id) {
            // More than 9 characters means at least 10. A 10-character entry goes on, a
            // 9-character one falls to the "< 10" branch below, and an empty one to the "== 0"
            // branch.
            R.id.sendKey -> if (findViewById<EditText>(R.id.telephone).text.toString().length > 9) {
                db.collection("ALLUSER").document("ALLUSER").get().addOnSuccessListener(
                        OnSuccessListener { snapshot ->
                            val list = snapshot["Telephone"] as ArrayList<String>
                            if (list.contains(findViewById<EditText>(R.id.telephone).text.toString())) {
                                Toast.makeText(this@UpdatePhone, resources.getString(R.string.already_reg), Toast.LENGTH_SHORT).show()
                                return@OnSuccessListener
                            }
                            // The field holds digits only, so "+" is added to form the
                            // international number the provider expects.
                            val number = "+" + findViewById<EditText>(R.id.telephone).text.toString()
                            // Requests a code with a 60-second timeout, and the callbacks are tied
                            // to this activity.
                            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                                    number,
                                    60L,
                                    TimeUnit.SECONDS,
                                    this@UpdatePhone,
                                    mCallbacks
                            )
                            // The views switch as soon as the request is made, before any
                            // callback. onVerificationFailed switches them back.
                            findViewById<View>(R.id.sendKey_id).visibility = View.GONE
                            findViewById<View>(R.id.enterKey_id).visibility = View.VISIBLE
                            findViewById<View>(R.id.keyView)!!.visibility = View.VISIBLE
                        }
                )
            } else if (findViewById<EditText>(R.id.telephone).text.toString().length == 0) {
                // An empty field gets its own message, which is checked before the generic "too
                // short" case.
                findViewById<EditText>(R.id.telephone).error = resources.getString(R.string.enter_number)
                findViewById<EditText>(R.id.telephone).requestFocus()
                return
            } else if (findViewById<EditText>(R.id.telephone).text.toString().length < 10) {
                findViewById<EditText>(R.id.telephone).error = resources.getString(R.string.enter_really_number)
                findViewById<EditText>(R.id.telephone).requestFocus()
                return
            }
            // codeSent is set only when onCodeSent has fired for this screen; until then the tap
            // does nothing.
            R.id.enterKey -> if (codeSent != null) {
                showProgressDialog()
                val code = findViewById<EditText>(R.id.key_id).text.toString()
                // Pairs the verification id from onCodeSent with the code the user typed.
                credential = PhoneAuthProvider.getCredential(codeSent!!, code)
                signInWithPhoneAuthCredential(credential as PhoneAuthCredential)
            }
        }
    }

    fun signInWithPhoneAuthCredential(credential: PhoneAuthCredential) {
        user.updatePhoneNumber(credential).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // The new number is stored in the same digits-only form as the duplicate check
                // uses.
                db.collection("user").document(mAuth.currentUser!!.uid).update("Telephone", findViewById<EditText>(R.id.telephone).text.toString())
                // Removing oldTel and then adding the new number keeps one entry for this user in
                // the shared list. arrayUnion does not add a value that is already present.
                db.collection("ALLUSER").document("ALLUSER").update("Telephone", FieldValue.arrayRemove(oldTel))
                db.collection("ALLUSER").document("ALLUSER").update("Telephone", FieldValue.arrayUnion(findViewById<EditText>(R.id.telephone).text.toString()))
                // Reports a fixed-name analytics event for the number change.
                YandexMetrica.reportEvent("Изменение номера")
                finish()
            } else {
                // A wrong code or a refused update keeps the screen open, so the code can be typed again.
                hideProgressDialog()
                Toast.makeText(this, resources.getString(R.string.incorrect_code), Toast.LENGTH_SHORT).show()
            }
        }
    }



}
