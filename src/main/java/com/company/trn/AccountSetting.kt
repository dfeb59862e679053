/*
 * Lets a signed-in user edit their profile. onCreate fetches the user's Firestore document, hands
 * it to InitFieldListener, and then marks the form as loaded. The buttons lead to saveData,
 * changeMail, UpdatePhone, the image picker and the delete dialog. Name and city are written both
 * to Firestore and to the PROFILE preferences, and isChanged compares those preferences with the
 * form when the user leaves. A picked image comes back through onActivityResult and is uploaded to
 * Firebase Storage with its own progress dialog and listeners.
 */
package com.company.trn

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.company.trn.dialogFragments.DeleteAccountDialogFragment
import com.company.trn.dialogFragments.SaveDataDF
import com.company.trn.login.UpdatePhone
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.yandex.metrica.YandexMetrica

/**
 * Profile editing: name and city, e-mail, phone (UpdatePhone), photo, account deletion. The form
 * is filled by InitFieldListener.
 */
class AccountSetting : BaseSwipeToDismissActivity() {
    lateinit var mAuth: FirebaseAuth
    lateinit var user: FirebaseUser
    lateinit var db: FirebaseFirestore
    lateinit var mProfile: SharedPreferences
    lateinit var ref: StorageReference
    /**
     * Upload dialog, separate from the LoadActivity one; uploadImage makes a new one for each
     * upload.
     */
    lateinit var progressDialog: ProgressDialog
    var numberString: String = ""
    /**
     * Trimmed address read from the mail field at the last changeMail call, set even when offline.
     */
    var mailString: String = ""
    var uriString: String? = null
    var listAd: List<String>? = null
    var isLoaded = false

    override fun getLayoutId(): Int = R.layout.activity_account_setting
    override fun isActivityDraggable(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_setting)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        mAuth = FirebaseAuth.getInstance()
        // A user must be signed in: with none, the !! throws and the screen cannot open.
        user = mAuth.currentUser!!
        db = FirebaseFirestore.getInstance()
        mProfile = getSharedPreferences("PROFILE", Context.MODE_PRIVATE)

        showProgressDialog()
        // Listeners run in the order added, so isLoaded turns true once the form is filled.
        db.collection("user").document(user.uid).get()
            .addOnSuccessListener(InitFieldListener(this))
            .addOnSuccessListener { isLoaded = true }

        findViewById<View>(R.id.profile_image).setOnClickListener { pickImage() }
        findViewById<Button>(R.id.account_setting_photo).setOnClickListener { pickImage() }
        findViewById<Button>(R.id.account_setting_save).setOnClickListener { saveData() }
        findViewById<Button>(R.id.account_setting_change_mail).setOnClickListener { changeMail() }
        findViewById<View>(R.id.number).setOnClickListener { changePhone() }
        findViewById<Button>(R.id.account_setting_change_phone).setOnClickListener { changePhone() }
        findViewById<Button>(R.id.account_setting_delete).setOnClickListener {
            DeleteAccountDialogFragment().show(supportFragmentManager, "custom")
        }
    }

    /**
     * Name or city differ from what was loaded or last saved (both kept in the PROFILE prefs).
     */
    fun isChanged(): Boolean = isLoaded &&
        (findViewById<EditText>(R.id.name_id).text.toString() != mProfile.getString("NAME", "") ||
                findViewById<EditText>(R.id.city_id).text.toString() != mProfile.getString("CITY", ""))

    fun saveData() {
        val nameEdit = findViewById<EditText>(R.id.name_id)
        val cityEdit = findViewById<EditText>(R.id.city_id)
        val name = nameEdit.text.toString().trim()
        val city = cityEdit.text.toString().trim()
        // Checked on the trimmed text: "  A " becomes "A", length 1, so the name field shows an
        // error and nothing is saved; "Ann-Marie" passes both checks.
        if (name.length < 2 || !isNameValid(name)) {
            nameEdit.error = resources.getString(R.string.enter_name)
            nameEdit.requestFocus()
            return
        }
        // Offline, the toast is the only effect: neither Firestore nor the preferences change.
        if (!isOnline(this)) {
            Toast.makeText(this, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            return
        }
        // Each field is a separate update on the same document, and the method goes on without
        // waiting for either result.
        db.collection("user").document(user.uid).update("Name", name)
        db.collection("user").document(user.uid).update("City", city)
        // These preferences are what isChanged compares against, so after a save the form no
        // longer counts as changed.
        mProfile.edit().putString("NAME", name).putString("CITY", city).apply()
        // The fields get the trimmed text back because isChanged compares the untrimmed field
        // text: " Ann" left in the field would still differ from the saved "Ann".
        nameEdit.setText(name)
        cityEdit.setText(city)
        YandexMetrica.reportEvent("Аккаунт - сохранены данные")
        Toast.makeText(this, resources.getString(R.string.changes_saved), Toast.LENGTH_SHORT).show()
    }

    fun changeMail() {
        mailString = findViewById<EditText>(R.id.mail).text.toString().trim()
        if (!isOnline(this)) {
            Toast.makeText(this, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
        } else {
            // The whole ALLUSER document is read first, and its result goes to
            // EditDataMailProfileListener together with this activity.
            db.collection("ALLUSER").document("ALLUSER").get().addOnSuccessListener(EditDataMailProfileListener(this))
        }
    }

    fun changePhone() {
        startActivity(Intent(this, UpdatePhone::class.java))
    }

    fun pickImage() {
        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker, or a result without a URI, uploads nothing.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data?.data != null) {
            uploadImage(data.data!!)
        }
    }

    fun uploadImage(uri: Uri) {
        progressDialog = ProgressDialog(this)
        progressDialog.setMessage(resources.getString(R.string.loading))
        progressDialog.setCancelable(false)
        progressDialog.show()
        // The millisecond timestamp gives each upload a new object under the user's folder, e.g.
        // profile_photo/<uid>/1700000000000, so earlier photos are not overwritten.
        ref = FirebaseStorage.getInstance().reference.child("profile_photo/" + user.uid + "/" + System.currentTimeMillis())
        ref.putFile(uri)
            .addOnSuccessListener(UploadImageListener(this, progressDialog))
            .addOnFailureListener(UploadImageFailureListener(this, progressDialog))
            .addOnProgressListener(UploadImageProgressListener(this, progressDialog))
    }

    override fun onBackPressed() {
        // Until the profile has loaded, isChanged is false and back closes at once; with unsaved
        // name or city edits, SaveDataDF asks first.
        if (isChanged()) {
            SaveDataDF().show(supportFragmentManager, "custom")
        } else {
            super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every menu item, the Up arrow included, goes through the same unsaved-changes check as
        // the back button.
        onBackPressed()
        return true
    }

    companion object {
        /**
         * Request code that onActivityResult matches to recognise the picker's result.
         */
        const val PICK_IMAGE = 71
    }
}
