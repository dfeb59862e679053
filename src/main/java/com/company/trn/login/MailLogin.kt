/*
 * Collects a name, an e-mail and a password, checks them locally in a fixed order, and only then
 * asks Firebase Auth to create the account. Each failed check marks its field or shows a toast and
 * stops there, so the user fixes one problem at a time. The creation task reports back to a
 * RegistrationListener built with this activity. showInfoToUser closes the progress dialog and
 * turns a failed task's exception into a message.
 */
package com.company.trn.login

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Patterns
import android.view.MenuItem
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast
import com.company.trn.BaseSwipeToDismissActivity
import com.company.trn.MainActivity
import com.company.trn.R
import com.company.trn.isNameValid
import com.company.trn.isOnline
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.auth.FirebaseAuthWeakPasswordException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestore

/**
 * Registration by e-mail: name, e-mail and password. A successful sign-up is finished by
 * RegistrationListener.
 */
class MailLogin : BaseSwipeToDismissActivity() {
    /**
     * Set in onCreate. registration dereferences it with !!, so it must not run before onCreate.
     */
    var mAuth: FirebaseAuth? = null
    var user: FirebaseUser? = null
    lateinit var db: FirebaseFirestore
    lateinit var userData: MutableMap<String, Any>
    lateinit var openData: MutableMap<String, Any>
    lateinit var mProfile: SharedPreferences
    lateinit var defIntent: Intent

    override fun getLayoutId(): Int = R.layout.activity_mail_login
    override fun isActivityDraggable(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mail_login)
        // Resizes the window when the keyboard opens, so the lower fields and the button stay
        // reachable.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        setSupportActionBar(findViewById(R.id.toolbar))
        // This only works after setSupportActionBar above; without an action bar the !! throws.
        // onOptionsItemSelected handles the up arrow it shows.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        mAuth = FirebaseAuth.getInstance()
        db = FirebaseFirestore.getInstance()
        userData = HashMap()
        openData = HashMap()
        mProfile = getSharedPreferences("PROFILE", Context.MODE_PRIVATE)
        defIntent = Intent(this, MainActivity::class.java)

        findViewById<Button>(R.id.mail_login_button).setOnClickListener { registration() }
    }

    /**
     * Runs the checks from top to bottom and acts on the first one that fails. For example, the
     * name "И" fails the length rule before the e-mail is looked at.
     */
    fun registration() {
        val nameEdit = findViewById<EditText>(R.id.name_id)
        val mailEdit = findViewById<EditText>(R.id.email)
        val passwordEdit = findViewById<EditText>(R.id.password)
        val name = nameEdit.text.toString()
        val mail = mailEdit.text.toString().trim()
        mailEdit.setText(mail)
        when {
            // A name must have at least two characters and must also pass isNameValid.
            name.length < 2 || !isNameValid(name) -> {
                nameEdit.error = resources.getString(R.string.enter_name)
                nameEdit.requestFocus()
            }
            !Patterns.EMAIL_ADDRESS.matcher(mail).matches() -> {
                mailEdit.error = resources.getString(R.string.sc_enter_mail)
                mailEdit.requestFocus()
            }
            // Only emptiness is checked here, and the text is not trimmed, so a password of spaces
            // passes. A weak password comes back from Firebase as
            // FirebaseAuthWeakPasswordException.
            passwordEdit.text.isEmpty() -> {
                passwordEdit.error = resources.getString(R.string.sc_enter_password)
                passwordEdit.requestFocus()
            }
            // Sign-up is refused until the agreement box is ticked.
            !findViewById<CheckBox>(R.id.mail_login_agree).isChecked ->
                Toast.makeText(this, resources.getString(R.string.sc_need_agree), Toast.LENGTH_SHORT).show()
            !isOnline(this) ->
                Toast.makeText(this, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            else -> {
                // The progress dialog stays up until it is hidden; showInfoToUser hides it on
                // failure.
                showProgressDialog()
                // The listener is tied to this activity, so it is dropped if the activity stops
                // before the task completes.
                mAuth!!.createUserWithEmailAndPassword(mail, passwordEdit.text.toString())
                    .addOnCompleteListener(this, RegistrationListener(this))
            }
        }
    }

    /**
     * Tells the user why the sign-up failed.
     */
    fun showInfoToUser(task: Task<AuthResult>) {
        // Hides the dialog opened in registration before telling the user what went wrong.
        hideProgressDialog()
        // The first matching type wins. A null exception, or any type not listed, falls through to
        // the generic error text.
        val text = when (task.exception) {
            is FirebaseAuthUserCollisionException -> R.string.sc_mail_taken
            is FirebaseAuthWeakPasswordException -> R.string.sc_weak_password
            is FirebaseAuthInvalidCredentialsException -> R.string.sc_bad_mail
            else -> R.string.error
        }
        Toast.makeText(this, resources.getString(text), Toast.LENGTH_SHORT).show()
    }

    /**
     * Any item, including the up arrow enabled in onCreate, closes the screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        return true
    }
}
