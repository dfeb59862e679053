/*
 * Signs a user in with e-mail and password after checking that both fields are filled and the
 * device is online. On success it subscribes to a messaging topic named by the user's uid. It also
 * writes the LOVE_GAMES preference and a server timestamp to the user's document. It then reads
 * that document to cache the name, photo and status in the "PROFILE" preferences, and replaces
 * itself with MainActivity. On failure it hides the progress dialog and maps the Firebase
 * exception to a message.
 */
package com.company.trn.login

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.company.trn.BaseSwipeToDismissActivity
import com.company.trn.MainActivity
import com.company.trn.R
import com.company.trn.isOnline
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging
import com.yandex.metrica.YandexMetrica

/**
 * Sign-in by e-mail and password.
 */
class MailSign : BaseSwipeToDismissActivity() {
    lateinit var mAuth: FirebaseAuth
    lateinit var db: FirebaseFirestore
    /**
     * Assigned only after a successful sign-in; reading it earlier throws.
     */
    lateinit var user: FirebaseUser
    lateinit var mProfile: SharedPreferences
    lateinit var defIntent: Intent

    override fun getLayoutId(): Int = R.layout.activity_mail_sign
    override fun isActivityDraggable(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mail_sign)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        mAuth = FirebaseAuth.getInstance()
        db = FirebaseFirestore.getInstance()
        // signIn reads LOVE_GAMES from these preferences and writes the cached profile fields back
        // into them.
        mProfile = getSharedPreferences("PROFILE", Context.MODE_PRIVATE)
        // A single intent reused for the hand-off; signIn adds its extra and flag just before
        // starting it.
        defIntent = Intent(this, MainActivity::class.java)

        findViewById<Button>(R.id.mail_sign_button).setOnClickListener { signIn() }
    }

    /**
     * The checks run in order and the first failure ends the method. The network call is made only
     * when all of them pass.
     */
    fun signIn() {
        val mailEdit = findViewById<EditText>(R.id.email)
        val passwordEdit = findViewById<EditText>(R.id.password)
        // Only the address is trimmed. The password is used exactly as typed, so a password of
        // spaces is not treated as empty.
        val mail = mailEdit.text.toString().trim()
        when {
            mail == "" -> {
                mailEdit.error = resources.getString(R.string.sc_enter_mail)
                mailEdit.requestFocus()
            }
            passwordEdit.text.toString() == "" -> {
                passwordEdit.error = resources.getString(R.string.sc_enter_password)
                passwordEdit.requestFocus()
            }
            !isOnline(this) ->
                Toast.makeText(this, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            else -> {
                // Hidden on both branches below; on success, only after the profile read returns.
                showProgressDialog()
                mAuth.signInWithEmailAndPassword(mail, passwordEdit.text.toString())
                    .addOnCompleteListener(this) { task ->
                        if (task.isSuccessful) {
                            // The !! assumes currentUser is set once the sign-in task has
                            // succeeded.
                            user = mAuth.currentUser!!
                            YandexMetrica.reportEvent("Вход - почта")
                            // The topic is named after the uid, so messages sent to that topic
                            // reach this device.
                            FirebaseMessaging.getInstance().subscribeToTopic(user.uid)
                            // Neither update is awaited; both run while the read below proceeds.
                            // If the preference is missing, an empty string is written.
                            db.collection("user").document(user.uid)
                                .update("LoveGame", mProfile.getString("LOVE_GAMES", ""))
                            db.collection("user").document(user.uid)
                                .update("Last Sign", FieldValue.serverTimestamp())
                            // The profile is cached before MainActivity opens, as the other
                            // sign-in screens do.
                            db.collection("user").document(user.uid).get().addOnCompleteListener { read ->
                                if (read.isSuccessful && read.result?.getString("Name") != null) {
                                    // The condition above already required a non-null result with
                                    // a Name, so this !! cannot throw.
                                    val snapshot = read.result!!
                                    // apply() updates the in-memory values at once and writes to
                                    // disk in the background, so MainActivity can start before the
                                    // write finishes.
                                    mProfile.edit()
                                        .putString("NAME", snapshot.getString("Name"))
                                        .putString("USER_ID", user.uid)
                                        .putString("PHOTO", snapshot.getString("Photo"))
                                        .putString("MAIL", user.email)
                                        .putString("STATUS", snapshot.getString("Status"))
                                        .apply()
                                }
                                // Runs whether or not the read succeeded. A failed read or a
                                // missing Name skips the caching but still opens MainActivity.
                                hideProgressDialog()
                                Toast.makeText(this, resources.getString(R.string.welcome), Toast.LENGTH_SHORT).show()
                                defIntent.putExtra("StatusSign", "Sign")
                                defIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                startActivity(defIntent)
                                // Finishing removes this form, so going back from MainActivity
                                // does not return to it.
                                finish()
                            }
                        } else {
                            hideProgressDialog()
                            // An unknown account and a wrong password each get their own text; any
                            // other or null exception shows the generic error.
                            val text = when (task.exception) {
                                is FirebaseAuthInvalidUserException -> R.string.sc_user_not_found
                                is FirebaseAuthInvalidCredentialsException -> R.string.sc_wrong_password
                                else -> R.string.error
                            }
                            Toast.makeText(this, resources.getString(text), Toast.LENGTH_SHORT).show()
                        }
                    }
            }
        }
    }

    /**
     * Any item, including the up arrow enabled in onCreate, closes the screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        return true
    }
}
