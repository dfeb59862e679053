/*
 * Signs a user in by phone number. Tapping the send button checks the number against a shared
 * Firestore list, then asks Firebase to send an SMS code, and the screen switches from number
 * entry to code entry. The verification ID arrives in the callbacks and is saved in codeSent. The
 * entered code is then turned into a credential, or Firebase supplies one itself when it verifies
 * the number automatically. Both paths meet in signInWithPhoneAuthCredential, which opens
 * MainActivity on success.
 */
package com.company.trn.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import com.company.trn.BaseSwipeToDismissActivity
import com.company.trn.MainActivity
import com.company.trn.R
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.auth.PhoneAuthProvider.OnVerificationStateChangedCallbacks
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging
import com.yandex.metrica.YandexMetrica
import kotlinx.android.synthetic.main.activity_phone_sign.*
import java.util.concurrent.TimeUnit

class PhoneSign : BaseSwipeToDismissActivity() {

    private lateinit var db: FirebaseFirestore
    private lateinit var mAuth: FirebaseAuth
    /**
     * Holds the digits exactly as typed, without formatting, so that they can be put back in the
     * field if verification fails.
     */
    private var numberString: String? = null
    /**
     * Stays null until onCodeSent runs, and the code-entry branch of onClick checks for that.
     */
    private var codeSent: String? = null
    private lateinit var credential: PhoneAuthCredential
    private var checkUnick = false

    private lateinit var user: FirebaseUser

    /**
     * Created once in onCreate and started only after a successful sign-in, carrying the
     * StatusSign extra.
     */
    private lateinit var defIntent : Intent
    private lateinit var mCallbacks: OnVerificationStateChangedCallbacks


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_sign)
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        setSupportActionBar(toolbar)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        mAuth = FirebaseAuth.getInstance()
        db = FirebaseFirestore.getInstance()
        defIntent =
            Intent(this@PhoneSign, MainActivity::class.java)
        // Firebase calls these during verifyPhoneNumber. onVerificationCompleted skips manual code
        // entry, and onCodeSent hands over the ID that a typed code is checked against.
        mCallbacks = object : OnVerificationStateChangedCallbacks() {
            override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                signInWithPhoneAuthCredential(credential)
            }

            override fun onVerificationFailed(e: FirebaseException) {
                // The code was not sent: the number can be entered and sent again.
                Toast.makeText(this@PhoneSign, resources.getString(R.string.error), Toast.LENGTH_SHORT).show()
                // The field holds the formatted number at this point, so the raw digits are
                // restored before the send button is shown again.
                telephone.setText(numberString)
                sendKey_id.visibility = View.VISIBLE
                enterKey_id.visibility = View.GONE
                keyView.visibility = View.GONE
            }

            override fun onCodeSent(
                verificationId: String,
                token: PhoneAuthProvider.ForceResendingToken
            ) {
                // Save the verification ID for use with the entered code
                codeSent = verificationId
            }
        }

    }

    override fun getLayoutId() = R.layout.activity_phone_sign

    override fun isActivityDraggable() = true

    fun onClick(view: View) {
        when (view.id) {
            R.id.sendKey_id -> {
                numberString = telephone.text.toString()
                if (numberString != "") {
                    showProgressDialog()
                    // Registration is checked first: the ALLUSER document's Telephone array must
                    // already contain the typed digits, compared as plain strings.
                    db.collection("ALLUSER").document("ALLUSER").get()
                        .addOnSuccessListener { documentSnapshot ->
                            val telArr = documentSnapshot.get("Telephone") as ArrayList<String>
                            if (telArr.contains(numberString!!)) {
                                checkUnick = true
                                // The stored digits have no leading plus, so one is added to form
                                // an international number. The SMS request times out after 30
                                // seconds.
                                PhoneAuthProvider.getInstance().verifyPhoneNumber("+" + numberString!!, 30, TimeUnit.SECONDS, this@PhoneSign, mCallbacks)
                                sendKey_id.visibility = View.GONE
                                enterKey_id.visibility = View.VISIBLE
                                keyView.visibility = View.VISIBLE
                                key_id.requestFocus()
                                // Reformats the field for display. For example, 12345678901 is cut
                                // at 1, 4, 7, 9 and 11 and becomes 1(234) 567-89-01.
                                telephone.setText("" + numberString!!.substring(0, Math.min(numberString!!.length, 1)) + "(" + numberString!!.substring(1, Math.min(numberString!!.length, 4)) + ") " + numberString!!.substring(4, Math.min(numberString!!.length, 7)) + "-" + numberString!!.substring(7, Math.min(numberString!!.length, 9)) + "-" + numberString!!.substring(9, Math.min(numberString!!.length, 11)))
                            } else {
                                Toast.makeText(this, "Данный пользователь не зарегестрирован", Toast.LENGTH_SHORT).show()
                            }
                            hideProgressDialog()
                        }
                        .addOnFailureListener {
                            hideProgressDialog()
                            Toast.makeText(this, resources.getString(R.string.error), Toast.LENGTH_SHORT).show()
                        }
                } else Toast.makeText(this, "Введите номер", Toast.LENGTH_SHORT).show()
            }
            R.id.enterKey_id -> {
                // codeSent is filled only in onCodeSent; until the SMS request has reached that
                // callback the tap does nothing.
                if (key_id.text.toString() != "" && codeSent != null) {
                    showProgressDialog()
                    var code = key_id.text.toString()
                    // Pairs the saved verification ID with the typed code. Whether the code is
                    // correct is decided only in signInWithPhoneAuthCredential.
                    credential =PhoneAuthProvider.getCredential(codeSent!!, code)
                    signInWithPhoneAuthCredential(credential)
                }
            }
        }
    }

    /**
     * Every menu item, including the Up arrow turned on in onCreate, just closes the screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        return true
    }

    /**
     * Called both from the automatic-verification callback and from the code-entry button. On
     * success it reads the signed-in user, reports an analytics event, subscribes to a messaging
     * topic named after the uid and writes the locally saved LOVE_GAMES preference into the user's
     * Firestore document. Then it opens MainActivity. Only invalid-code failures produce a
     * message.
     */
    fun signInWithPhoneAuthCredential(credential: PhoneAuthCredential) {

        hideProgressDialog()
        mAuth.signInWithCredential(credential)
            .addOnCompleteListener(this) { task ->

                if (task.isSuccessful) {
                    user = FirebaseAuth.getInstance().currentUser!!
                    YandexMetrica.reportEvent("Вход - номер")
                    FirebaseMessaging.getInstance().subscribeToTopic(user.uid)
                    // Tells MainActivity that it was reached through a fresh sign-in.
                    defIntent.putExtra("StatusSign", "Sign")
                    Toast.makeText(this, this.resources.getString(R.string.welcome), Toast.LENGTH_SHORT).show()
                    // Update games
                    db.collection("user")
                        .document(user.uid)
                        .update("LoveGame", getSharedPreferences("PROFILE",Context.MODE_PRIVATE).getString("LOVE_GAMES",""))
                    // FLAG_ACTIVITY_NEW_TASK is added before MainActivity starts, and finish()
                    // then removes this screen so Back does not return to it.
                    defIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(defIntent)
                    finish()

                } else {
                    // Sign in failed
                    if (task.exception is FirebaseAuthInvalidCredentialsException) {
                        // The verification code entered was invalid
                        Toast.makeText(
                            applicationContext, resources.getString(R.string.incorrect_code),
                            Toast.LENGTH_LONG
                        ).show()

                    }
                }
            }
    }

}
