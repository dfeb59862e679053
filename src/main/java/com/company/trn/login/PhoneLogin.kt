/*
 * Registers a new user by phone number with Firebase phone authentication and stores their profile
 * in Firestore. The send button checks the name, the number and the consent box, then reads the
 * Telephone list in the shared ALLUSER document. A number not yet listed swaps the form for a code
 * field and starts verifyPhoneNumber, whose callbacks either keep the verification id or bring the
 * form back. Automatic verification and a typed code both end in signInWithPhoneAuthCredential,
 * which writes the profile documents, extends the ALLUSER lists, caches the profile in the PROFILE
 * preferences and opens MainActivity. A privacy policy web fragment is added once, then only shown
 * and hidden, with isStartWeb and isAdded tracking its state.
 */
package com.company.trn.login

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast
import androidx.core.content.edit
import com.company.trn.BaseSwipeToDismissActivity
import com.company.trn.CustomWebViewFragment
import com.company.trn.MainActivity
import com.company.trn.R
import com.company.trn.isNameValid
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskExecutors
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.FirebaseException
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging
import com.yandex.metrica.YandexMetrica
import java.util.concurrent.TimeUnit

class PhoneLogin : BaseSwipeToDismissActivity() {
    lateinit var mAuth : FirebaseAuth
    /**
     * Verification id from onCodeSent; the enter button checks it and builds the credential from
     * it.
     */
    var codeSent : String? = null
    lateinit var db : FirebaseFirestore
    lateinit var user : FirebaseUser
    /**
     * Fields for user/{uid}; it is filled only after sign-in succeeds.
     */
    lateinit var userData : MutableMap<String,Any?>
    /**
     * Fields for user/{uid}/openData/openData; it holds only "new comments" as the string "0".
     */
    lateinit var openData : MutableMap<String,Any?>
    lateinit var fragment : CustomWebViewFragment
    /**
     * True while the policy page covers the form, so that back hides the page rather than closing
     * the screen.
     */
    var isStartWeb : Boolean = false
    /**
     * Set once the fragment has been added, so later policy taps show the same instance instead of
     * adding it again.
     */
    var isAdded: Boolean = false
    /**
     * Raw text of the telephone field at send time, with no "+" prefix, compared against the
     * stored Telephone list.
     */
    var numberString : String? = null
    lateinit var defInitent : Intent
    /**
     * The saved state passed to onCreate; the policy click adds the fragment only while this is
     * null.
     */
    var bundle: Bundle? = null
    lateinit var mProfile: SharedPreferences
    lateinit var mCallbacks : PhoneAuthProvider.OnVerificationStateChangedCallbacks

    /**
     * When the policy page is showing, back hides the fragment and restores the app bar and send
     * button; otherwise it closes the activity.
     */
    override fun onBackPressed() {
        if(isStartWeb == true) {
            findViewById<AppBarLayout>(R.id.appbar).visibility = View.VISIBLE
            findViewById<Button>(R.id.sendKey_id).visibility = View.VISIBLE
            fragmentManager.beginTransaction().hide(fragment).commit()
            isStartWeb = false
        } else {
            finish()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_phone_login
    override fun isActivityDraggable() : Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_login)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        bundle = savedInstanceState
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        mAuth = FirebaseAuth.getInstance()
        db = FirebaseFirestore.getInstance()
        userData = HashMap()
        openData = HashMap()
        fragment = CustomWebViewFragment()
        defInitent = Intent(this,MainActivity::class.java)
        mProfile = getSharedPreferences("PROFILE", Context.MODE_PRIVATE)

          // onVerificationCompleted fires when Firebase confirms the number without a typed code,
          // and it signs in at once.
          mCallbacks = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
              override fun onVerificationCompleted(credential: PhoneAuthCredential?) { signInWithPhoneAuthCredential(credential!!) }
              override fun onVerificationFailed(e: FirebaseException) {
                  // The code was not sent: the form comes back so the number can be sent again.
                  Toast.makeText(this@PhoneLogin, resources.getString(R.string.error), Toast.LENGTH_SHORT).show()
                  findViewById<Button>(R.id.sendKey_id).visibility = View.VISIBLE
                  findViewById<CheckBox>(R.id.agree_id).visibility = View.VISIBLE
                  findViewById<TextInputLayout>(R.id.numberView).visibility = View.VISIBLE
                  findViewById<TextInputLayout>(R.id.nameView).visibility = View.VISIBLE
                  findViewById<Button>(R.id.enterKey_id).visibility = View.GONE
                  findViewById<TextInputLayout>(R.id.keyView).visibility = View.GONE
              }
              // Only the verification id is kept; the resend token fs is dropped.
              override fun onCodeSent(
                  id: String?,
                  fs: PhoneAuthProvider.ForceResendingToken?
              ) { codeSent = id}
          }

        findViewById<Button>(R.id.privacy_policy).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // The first tap sets the url argument, adds the fragment to bottom_fragment and
                // hides the app bar and send button, which the back press restores.
                if(bundle == null && isAdded == false) {
                    fragment.arguments = Bundle().apply {
                        putString(
                            "url",
                            "https://www.freeprivacypolicy.com/privacy/view/YOUR_POLICY_ID"
                        )
                    }
                    fragmentManager.beginTransaction().add(R.id.bottom_fragment, fragment).commit()
                    isStartWeb = true
                    isAdded = true
                    findViewById<AppBarLayout>(R.id.appbar).visibility = View.GONE
                    findViewById<Button>(R.id.sendKey_id).visibility = View.GONE
                }
                else if(isAdded) {
                    fragmentManager.beginTransaction().show(fragment).commit()
                    isStartWeb = true
                    findViewById<AppBarLayout>(R.id.appbar).visibility = View.GONE
                    findViewById<Button>(R.id.sendKey_id).visibility = View.GONE
                }
            }
        })

    }


    /**
     * Dispatches on the tapped view's id; any id other than the send and enter buttons does
     * nothing.
     */
    fun onClick(view : View)
    {
        when(view.id)
        {
            R.id.sendKey_id-> {
                numberString = findViewById<EditText>(R.id.telephone).text.toString()
                // The progress dialog opens before validation, so each outcome below hides it: the
                // success listener, the failure listener or the false branch.
                showProgressDialog()
                // Passes only when the name has at least 2 characters and passes isNameValid, the
                // number has more than 10 characters and the box is checked; with a valid name and
                // the box checked, "7912345678" (10 digits) fails and "79123456789" (11 digits)
                // passes.
                val ensableButton = findViewById<EditText>(R.id.name_id).text.toString().length >=2
                        &&(findViewById<EditText>(R.id.telephone).text.toString().length >10)&&
                        isNameValid(findViewById<EditText>(R.id.name_id).text.toString())&&findViewById<CheckBox>(R.id.agree_id).isChecked
                when(ensableButton){
                    true -> {
                        // The listener runs on the main thread because it changes views and shows
                        // the error on the number field.
                        db.collection("ALLUSER").document("ALLUSER").get().addOnSuccessListener(TaskExecutors.MAIN_THREAD, object : OnSuccessListener<DocumentSnapshot> {
                            override fun onSuccess(snapshot: DocumentSnapshot?) {
                                var listPhone = snapshot?.get("Telephone") as ArrayList<String>
                                // The match is on the exact text, so the same number typed in
                                // another format is not caught here.
                                if (listPhone.contains(numberString!!) == false) {
                                    findViewById<Button>(R.id.sendKey_id).visibility = View.GONE
                                    findViewById<CheckBox>(R.id.agree_id).visibility =  View.GONE
                                    findViewById<TextInputLayout>(R.id.numberView).visibility =  View.GONE
                                    findViewById<TextInputLayout>(R.id.nameView).visibility =  View.GONE
                                    findViewById<Button>(R.id.enterKey_id).visibility  = View.VISIBLE
                                    findViewById<TextInputLayout>(R.id.keyView).visibility = View.VISIBLE
                                    findViewById<EditText>(R.id.key_id).requestFocus()
                                    // The field text gets a "+" prepended, so the number is
                                    // expected without one; Firebase may answer through any of the
                                    // three callbacks in mCallbacks.
                                    PhoneAuthProvider.getInstance().verifyPhoneNumber(
                                        "+${findViewById<EditText>(R.id.telephone).text}",        // Номер для верификации
                                        30,                       // Таймаут
                                        TimeUnit.SECONDS,           // Тип таймаута,
                                        this@PhoneLogin,               // Activity
                                        mCallbacks
                                    )
                                } else {
                                    findViewById<EditText>(R.id.telephone).setError(resources.getString(R.string.already_reg))
                                    findViewById<EditText>(R.id.telephone).requestFocus()
                                }
                                hideProgressDialog()}
                        }).addOnFailureListener {
                            hideProgressDialog()
                            Toast.makeText(this, resources.getString(R.string.error), Toast.LENGTH_SHORT).show()
                        }
                    }

                    false -> {
                        // Errors are checked in order: name, empty number, short number, and the
                        // consent toast only when all three pass; a valid name, an 11-digit number
                        // and an unchecked box give only the toast.
                        if(findViewById<EditText>(R.id.name_id).text.toString().length <2 ||
                            !isNameValid(findViewById<EditText>(R.id.name_id).text.toString())){
                        findViewById<EditText>(R.id.name_id).setError(resources.getString(R.string.enter_name))
                            findViewById<EditText>(R.id.name_id).requestFocus()}
                        else if(findViewById<EditText>(R.id.telephone).text.toString().length==0) {
                        findViewById<EditText>(R.id.telephone).setError(
                            resources.getString(R.string.enter_number))
                            findViewById<EditText>(R.id.telephone).requestFocus()}
                        else if (findViewById<EditText>(R.id.telephone).text.toString().length <=10)  {
                        findViewById< EditText>(R.id.telephone).setError(
                            resources.getString(R.string.enter_really_number))
                        findViewById<EditText>(R.id.telephone).requestFocus()
                    }
                        else Toast.makeText(this, resources.getString(R.string.sc_need_agree), Toast.LENGTH_SHORT).show()
                        hideProgressDialog()}

                }
            }

            R.id.enterKey_id-> {
                // codeSent is set only once onCodeSent has fired; until then the tap does nothing.
                if (findViewById<EditText>(R.id.key_id).text.toString() != "" && codeSent != null) {
                    showProgressDialog()
                    // A wrong code does not fail here; it fails in signInWithPhoneAuthCredential
                    // with FirebaseAuthInvalidCredentialsException.
                    val credential: PhoneAuthCredential = PhoneAuthProvider.getCredential(
                            codeSent!!, findViewById<EditText>(R.id.key_id).text.toString()
                    )
                    signInWithPhoneAuthCredential(credential!!)
                }
            }
        }
    }

    /**
     * Every menu item, the up arrow included, closes the activity.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        return true
    }

    /**
     * Both auto-verification and the enter button end here, so the profile is built from whatever
     * the name and telephone fields hold at that moment.
     */
    fun signInWithPhoneAuthCredential(credential: PhoneAuthCredential) {

        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, object : OnCompleteListener<AuthResult> {
                    override fun onComplete(task: Task<AuthResult>) {
                        if (task!!.isSuccessful) {
                            user = FirebaseAuth.getInstance().currentUser!!
                            userData.put("id",user.uid)
                            userData.put("Name",findViewById<EditText>(R.id.name_id).text.toString())
                            // The registration time is set by the Firestore server rather than the
                            // device clock.
                            userData.put("Date reg", FieldValue.serverTimestamp())
                            userData.put("Telephone",findViewById<EditText>(R.id.telephone).text.toString())
                            userData.put("Status","Confirm")
                            openData.put("new comments","0")
                            userData.put("Mail","")
                            userData.put("City","")
                            userData.put("Photo","https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/profile_photo1.jpg?alt=media&token=YOUR_STORAGE_TOKEN")
                            // LoveGame is copied from the PROFILE preferences and is an empty
                            // string when the key is absent.
                            userData.put("LoveGame",getSharedPreferences("PROFILE", Context.MODE_PRIVATE).getString("LOVE_GAMES","")!!)
                            // These writes are started without waiting on their tasks, and the
                            // activity finishes a few lines below.
                            db.collection("user").document(user.uid).set(userData)
                            db.collection("user").document(user.uid).collection("openData").document("openData").set(openData)
                            // arrayUnion adds the number only when it is not already in the list;
                            // this is the list the send step checks.
                            db.collection("ALLUSER").document("ALLUSER").
                                    update("Telephone",FieldValue.arrayUnion(findViewById<EditText>(R.id.telephone).text.toString()))
                            db.collection("ALLUSER").document("ALLUSER").
                                    update("Id", FieldValue.arrayUnion(user.uid))
                            // The cached name, id, photo and status keep the profile on the device
                            // alongside the Firestore copy.
                            mProfile.edit {
                                putString("NAME", findViewById<EditText>(R.id.name_id).text.toString())
                                putString("USER_ID",user.uid)
                                putString("PHOTO",(userData["Photo"].toString()))
                                putString("STATUS","Confirm")
                            }
                            // Each user subscribes to a messaging topic named by their uid.
                            FirebaseMessaging.getInstance().subscribeToTopic(user.uid)
                            defInitent.putExtra("StatusSign","Reg")
                            YandexMetrica.reportEvent("Регистрация - номер")
                            Toast.makeText(applicationContext,"Добро пожаловать, ${findViewById<EditText>(R.id.name_id).text}!",
                                Toast.LENGTH_SHORT).show()
                            // MainActivity starts in a new task with StatusSign set to "Reg".
                            defInitent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(defInitent)
                            finish()
                        } else {
                            // On failure the raw exception text is always shown, and an invalid
                            // code adds a long toast; the code field stays visible so the code can
                            // be typed again.
                            Toast.makeText(this@PhoneLogin, task.exception.toString(), Toast.LENGTH_SHORT).show()
                            if (task!!.exception is FirebaseAuthInvalidCredentialsException) {
                                Toast.makeText(applicationContext, resources.getString(R.string.incorrect_code), Toast.LENGTH_LONG).show()
                            }
                        }

                        // Runs in both branches, so the dialog opened by the enter button closes
                        // even after a failed sign-in.
                        hideProgressDialog()}
                })
    }



}
