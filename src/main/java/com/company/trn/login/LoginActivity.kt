/*
 * Signs a user in with a Google account through Firebase Authentication, then opens MainActivity.
 * On sign-in it either refreshes the existing Firestore user record or creates a new one. onCreate
 * builds the two bottom sheets, the Firestore handle, the empty maps and the Google sign-in
 * client. onClick routes taps to the sheets, the mail or phone screens, or the Google flow, whose
 * result comes back through onActivityResult under RC_SIGN_IN. Which sheet is showing decides
 * whether the mail and phone buttons open a sign-up or a login screen, and onStart skips the whole
 * screen when a Firebase user already exists.
 */
package com.company.trn.login

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.company.trn.BaseSwipeToDismissActivity
import com.company.trn.MainActivity
import com.company.trn.R
import com.company.trn.RateAppDF
import com.company.trn.isOnline
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.SignInButton
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.yandex.metrica.YandexMetrica

class LoginActivity : BaseSwipeToDismissActivity(), View.OnClickListener {
    /**
     * Filled and written only when a new user registers, as the user's "openData" subdocument
     * holding "new comments" = "0".
     */
    lateinit var openData: MutableMap<String, Any>
    lateinit var signView: View
    lateinit var loginView: View
    lateinit var signBottom: BottomSheetDialog
    lateinit var loginBottom: BottomSheetDialog
    /**
     * Collects every field of a new user's document, which is then written in one set call; it is
     * allocated in onCreate.
     */
    lateinit var userData: MutableMap<String, Any>
    lateinit var db: FirebaseFirestore
    /**
     * Reassigned by onStart, onClick and the sign-in callback, so the last assignment before
     * startActivity decides which screen opens.
     */
    lateinit var defIntent: Intent
    lateinit var mProfile: SharedPreferences
    lateinit var mGoogleSignInClient: GoogleSignInClient
    lateinit var googleLoginButton: SignInButton
    lateinit var googleSignButton: SignInButton
    var user: FirebaseUser? = null
    /**
     * Assigned in onStart; onActivityResult dereferences it with !!, so it relies on onStart
     * having run first.
     */
    var mAuth: FirebaseAuth? = null
    var signInIntent: Intent? = null

    /**
     * Chains four steps: read the Google account from the returned intent, exchange its ID token
     * for a Firebase credential, sign in to Firebase, then read the ALLUSER registry to choose
     * between updating and registering.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            RC_SIGN_IN -> {
                // A cancelled or failed Google sign-in yields an unsuccessful task and ends at the
                // error toast below without showing the progress dialog.
                val result = GoogleSignIn.getSignedInAccountFromIntent(data)
                if (result.isSuccessful) {
                    val account = result.result
                    showProgressDialog()
                    // The ID token is present because the client in onCreate calls requestIdToken;
                    // no access token is passed, so Firebase relies on the ID token alone.
                    val credential = GoogleAuthProvider.getCredential(account!!.idToken, null)
                    mAuth!!.signInWithCredential(credential).addOnCompleteListener(this,
                            OnCompleteListener<AuthResult?> { task ->
                                if (task.isSuccessful) {
                                    user = FirebaseAuth.getInstance().currentUser
                                    defIntent = Intent(this, MainActivity::class.java)
                                    // The single ALLUSER document keeps arrays "Mail" and "Id"
                                    // listing registered accounts; whether the email is in "Mail"
                                    // decides if this is a returning user.
                                    db.collection("ALLUSER").document("ALLUSER").get()
                                            .addOnSuccessListener { allUserSnap ->
                                                val checkInc = allUserSnap.get("Mail") as ArrayList<*>

                                                // A returning user only gets LoveGame and Last Sign
                                                // refreshed, and no profile values are written to
                                                // SharedPreferences here.
                                                if (checkInc.contains(account.email)) {
                                                    //обновляем данные
                                                    db.collection("user").document(user!!.uid).update("LoveGame", getSharedPreferences("PROFILE", Context.MODE_PRIVATE)
                                                            .getString("LOVE_GAMES", ""))

                                                    db.collection("user").document(user!!.uid).update("Last Sign", FieldValue.serverTimestamp())
                                                    YandexMetrica.reportEvent("Вход - google")
                                                    Toast.makeText(applicationContext, "С возвращением, ${account.displayName}", Toast.LENGTH_SHORT).show()
                                                    hideProgressDialog()
                                                } else {
                                                    //регистрация нового юзера
                                                    userData["Name"] = account.displayName!!
                                                    userData["Mail"] = account.email!!
                                                    userData["Photo"] = account.photoUrl.toString()
                                                    // serverTimestamp is a placeholder that Firestore
                                                    // replaces with the server's time when the write is
                                                    // applied.
                                                    userData["Date reg"] = FieldValue.serverTimestamp()
                                                    userData["Last Sign"] = FieldValue.serverTimestamp()
                                                    userData["id"] = user!!.uid
                                                    userData["Status"] = "Confirm"
                                                    userData["Telephone"] = ""
                                                    userData["City"] = ""
                                                    userData["LoveGame"] = getSharedPreferences("PROFILE", Context.MODE_PRIVATE)
                                                            .getString("LOVE_GAMES", "")!!
                                                    openData["new comments"] = "0"
                                                    // set replaces any document already stored under
                                                    // this uid with exactly the fields in userData.
                                                    db.collection("user").document(mAuth!!.currentUser!!.uid).set(userData)

                                                    db.collection("user").document(mAuth!!.currentUser!!.uid).collection("openData").document("openData").set(openData)
                                                    // arrayUnion adds the value only if it is not
                                                    // already in the array, so registering the same
                                                    // account twice leaves one entry; these two updates
                                                    // are separate writes from the user document.
                                                    db.collection("ALLUSER").document("ALLUSER").update("Mail", FieldValue.arrayUnion(account.email!!))
                                                    db.collection("ALLUSER").document("ALLUSER").update("Id", FieldValue.arrayUnion(user!!.uid))

                                                    // Copies the new profile into the PROFILE
                                                    // preferences so it can be read locally; apply saves
                                                    // in the background.
                                                    mProfile.edit()
                                                            .putString("NAME", account.displayName!!)
                                                            .putString("USER_ID", user!!.uid)
                                                            .putString("PHOTO", account.photoUrl.toString())
                                                            .putString("MAIL", account.email!!)
                                                            .putString("STATUS", "Confirm")
                                                            .apply()

                                                    // Only a fresh registration carries StatusSign =
                                                    // "Reg"; a returning user's intent has no such
                                                    // extra.
                                                    defIntent.putExtra("StatusSign", "Reg")
                                                    YandexMetrica.reportEvent("Регистрация - google")
                                                    Toast.makeText(applicationContext, "Добро пожаловать, ${account.displayName}", Toast.LENGTH_SHORT).show()
                                                    hideProgressDialog()
                                                }
                                                // NEW_TASK with CLEAR_TASK empties the back stack,
                                                // so Back from MainActivity cannot return here; it
                                                // runs for both branches once the Firestore writes
                                                // have been issued, without waiting for them to
                                                // finish.
                                                defIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                defIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                                startActivity(defIntent)
                                                hideProgressDialog()
                                            }
                                            .addOnFailureListener {
                                                hideProgressDialog()
                                                Toast.makeText(this, "Ошибка", Toast.LENGTH_SHORT).show()
                                            }
                                } else {
                                    hideProgressDialog()
                                    Toast.makeText(this, "Ошибка", Toast.LENGTH_SHORT).show()
                                }
                            })
                } else {
                    Toast.makeText(this, "Ошибка", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.google_signup -> {
                if (isOnline(applicationContext)) {
                    // The result of this sign-in screen is delivered to onActivityResult with
                    // RC_SIGN_IN; without a connection the screen is never opened.
                    mGoogleSignInClient.signInIntent.let {
                        startActivityForResult(it, RC_SIGN_IN)
                        signInIntent = it
                    }
                } else {
                    Toast.makeText(this, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
                }
            }
            R.id.google_login -> loginBottom.show()
            // Sign-up or login is chosen by which sheet is open; if neither is showing the tap
            // does nothing.
            R.id.mail_sign -> {
                if (signBottom.isShowing) {
                    defIntent = Intent(this, MailSign::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    startActivity(defIntent)
                } else if (loginBottom.isShowing) {
                    defIntent = Intent(this, MailLogin::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    startActivity(defIntent)
                }
            }

            R.id.phone -> {
                // Unlike the mail branch, any state other than the sign-up sheet showing opens
                // PhoneLogin.
                defIntent = if (signBottom.isShowing) {
                    Intent(this, PhoneSign::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                } else {
                    Intent(this, PhoneLogin::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                }
                startActivity(defIntent)
            }
            R.id.dialog_sign -> {
                signBottom.show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // Both sheets must get their content views before findViewById is called on them below,
        // otherwise the lookup returns null and the !! throws.
        signBottom = BottomSheetDialog(this)
        db = FirebaseFirestore.getInstance()
        userData = HashMap()
        openData = HashMap()

        RateAppDF()
        defIntent = Intent(this.applicationContext, MainActivity::class.java)
        mProfile = getSharedPreferences("PROFILE", Context.MODE_PRIVATE)
        loginBottom = BottomSheetDialog(this)

//        google sign settings
        signView = layoutInflater.inflate(R.layout.test, null)
        loginView = layoutInflater.inflate(R.layout.test, null)

        signBottom.setContentView(signView)
        loginBottom.setContentView(loginView)

        googleLoginButton = loginBottom.findViewById(R.id.google_signup)!!
        googleSignButton = signBottom.findViewById(R.id.google_signup)!!

        // Requests the profile, the email and an ID token for the web client id; onActivityResult
        // reads the email, display name, photo and token.
        var gso: GoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestProfile()
                .requestEmail()
                .requestIdToken(getString(R.string.default_web_client_id))
                .build()
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)

        googleLoginButton.setOnClickListener(this)
        googleSignButton.setOnClickListener(this)
    }

    override fun onStart() {
        super.onStart()

        findViewById<TextView>(R.id.text_id).text = resources.getString(R.string.tagline)

        defIntent = Intent(this, MainActivity::class.java)
        mAuth = FirebaseAuth.getInstance()
        user = mAuth!!.currentUser

        // Runs every time the activity becomes visible, so a user who is already signed in is sent
        // straight to MainActivity, and this screen closes so Back does not lead here again.
        if (user != null) {
            startActivity(defIntent)
            finish()
        }

    }

    /**
     * Supplies activity_login to BaseSwipeToDismissActivity; onCreate also sets the same layout
     * directly.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    /**
     * Tells the base class that this screen is not draggable.
     */
    override fun isActivityDraggable(): Boolean {
        return false
    }

    companion object {
        /**
         * Tags the Google sign-in request so onActivityResult can recognise its result.
         */
        private const val RC_SIGN_IN = 101

    }
}
