/*
 * Runs the screen where the signed-in user creates a new business listing in the Firestore
 * collection held in COLLECTION, or edits an existing one. onCreate fills the spinners, wires
 * watchers that keep the hour fields and the all-time checkbox exclusive, and in edit mode loads
 * the stored document into the form. The menu handler checks the form with isSuccess and calls
 * findError on failure. Edits go to saveChange as field-by-field updates. New listings go to
 * sendDB, which builds userData, generates an id and, once the user's profile is read, writes the
 * document and shows a pay or moderation dialog.
 */
package com.company.trn.create

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast

import com.company.trn.BaseSwipeToDismissActivity
import com.company.trn.ModerationDialog
import com.company.trn.R
import com.company.trn.dialogFragments.FreeOrPayDialogFragment
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.squareup.picasso.Picasso
import com.yandex.metrica.YandexMetrica

import kotlinx.android.synthetic.main.activity_create_bissiness.*

import java.security.SecureRandom
import java.util.regex.Pattern

class CreateBusiness : BaseSwipeToDismissActivity() {
    /**
     * Firestore collection that holds every listing; saveChange updates documents in it and sendDB
     * creates them.
     */
    val COLLECTION = "bissiness"
    /**
     * Prefix for every generated listing id. The document id, the "id" field and the user's "myAd"
     * entry all start with it.
     */
    val COLLECTION_BRIEFLY = "bs_"
    override fun getLayoutId(): Int { return R.layout.activity_create_bissiness }
    override fun isActivityDraggable(): Boolean { return true }

    lateinit var db: FirebaseFirestore
    lateinit var mAuth: FirebaseAuth
    lateinit var user: FirebaseUser
    /**
     * The user's "myAd" list as read in sendDB. Null means the field is absent; its size picks the
     * pay dialog or the moderation dialog.
     */
    var myAd: MutableList<String>? = null
    /**
     * Fields of a new listing, filled in sendDB and written with set(), which replaces the whole
     * document.
     */
    lateinit var userData: MutableMap<String, Any?>
    /**
     * Holds only the "new comments" counter, written to the listing's "openData" subcollection
     * when the listing is created.
     */
    lateinit var openData: MutableMap<String, Any>
    /**
     * Both dialogs are built in the cardButton branch just before sendDB runs; sendDB dereferences
     * them with !!, so it must not be reached another way.
     */
    var dialogFragment: FreeOrPayDialogFragment? = null
    var moderationDialog: ModerationDialog? = null
    /**
     * Arguments handed to the pay dialog: the listing id, the collection names and a status.
     */
    lateinit var argsPay: Bundle
    /**
     * sendDB's id loop ends once this is anything other than 1.
     */
    var idTaken = 0
    /**
     * The random 28 characters of the new listing id, kept without the prefix.
     */
    var uniqiuId = ""
    /**
     * Photo URL from the user's profile, read in onCreate. saveChange writes it to the listing,
     * and it stays empty until that read succeeds.
     */
    var profilePhotoString = ""
    lateinit var changeInvestList: Array<String>
    lateinit var stageList: Array<String>
    /**
     * Short investment label stored as "Invest". The spinner listener sets it, then saveChange or
     * sendDB recompute it before writing.
     */
    var investAfter = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_bissiness)

        db = FirebaseFirestore.getInstance()
        mAuth = FirebaseAuth.getInstance()
        // Precondition: a user must be signed in, or the !! throws while the activity is being
        // created.
        user = mAuth.currentUser!!
        userData = HashMap()
        openData = HashMap()
        argsPay = Bundle()

        // Spinner positions are mapped to labels by index further down (0 to 6), so the order of
        // these arrays must match those when tables.
        changeInvestList = resources.getStringArray(R.array.invest_java)
        stageList = resources.getStringArray(R.array.stage_java)
        investAfter = resources.getString(R.string.investAfter)

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // The closed spinner uses simple_list_item_1; the open list uses the dropdown item layout.
        val adapterInvest = ArrayAdapter(this, android.R.layout.simple_list_item_1, changeInvestList)
        adapterInvest.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        investing_id.adapter = adapterInvest

        val adapterStage = ArrayAdapter(this, android.R.layout.simple_list_item_1, stageList)
        adapterStage.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        stage_id.adapter = adapterStage
        // The seek bar's value becomes the ownership percentage; saveChange reads part_id.progress
        // directly.
        part_id.setOnSeekBarChangeListener(CreateBusinessSeekBarListener(this))

        // Edit mode needs an "idDoc" extra, or the !! throws. The form is filled only when the
        // asynchronous read succeeds; a failed read leaves it blank.
        if (intent.getStringExtra("Status") == "Change") {
            db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).get().addOnSuccessListener(CreateBusinessFillFieldListener(this))
        }

        // Checking all-time clears both hour fields. The setText("") calls don't uncheck the box
        // again, because the watchers below react only to non-empty text.
        allTime_id.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    fromTime_id.setText("")
                    toTime_id.setText("")
                }
            }
        })

        // Typing any hour turns all-time off, so a start hour and the 24/7 option are never both
        // active.
        fromTime_id.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.toString() != "") {
                    allTime_id.isChecked = false
                }
            }
        })

        // Mirrors the start-hour watcher for the end hour.
        toTime_id.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.toString() != "") {
                    allTime_id.isChecked = false
                }
            }
        })

        // Counts down to the 12-character minimum for the title. With 5 characters typed it shows
        // 7, and from 12 characters on the counter is hidden.
        title_id.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (12 - s.length <= 0) {
                    cuntWordTitle_id.visibility = View.GONE
                } else {
                    cuntWordTitle_id.visibility = View.VISIBLE
                }
                cuntWordTitle_id.text = (12 - s.length).toString()
            }
        })

        // The same countdown for the 20-character description minimum. The two ifs cover
        // complementary cases, so exactly one of them sets the visibility.
        text_id.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (20 - s.length <= 0) {
                    cuntWordText_id.visibility = View.GONE
                }
                if (20 - s.length > 0) {
                    cuntWordText_id.visibility = View.VISIBLE
                }
                cuntWordText_id.text = (20 - s.length).toString()
            }
        })

        // Shows a short label for the chosen investment range. Positions 0 to 6 map to string
        // resources, and any other position shows "*".
        investing_id.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                investAfter = when (position) {
                    0 -> resources.getString(R.string.not_specifieds)
                    1 -> resources.getString(R.string.no)
                    2 -> resources.getString(R.string.up_to_100)
                    3 -> resources.getString(R.string.from_100)
                    4 -> resources.getString(R.string.from_1000)
                    5 -> resources.getString(R.string.from_10000)
                    6 -> resources.getString(R.string.from_100000)
                    else -> "*"
                }
                invest.text = investAfter
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // Shows "*" when the selected stage text equals the placeholder literal, and the stage
        // name otherwise.
        stage_id.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                if (parent.selectedItem.toString() == "Не выбрано") {
                    stage.text = "*"
                } else {
                    stage.text = parent.selectedItem.toString()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        // Loads the profile photo into the avatar and keeps the URL for saveChange. The user
        // document must have a "Photo" string, or the !! throws.
        db.collection("user").document(user.uid).get().addOnSuccessListener { document ->
            Picasso.get().load(document.getString("Photo")).into(profile_image, null)
            profilePhotoString = document.getString("Photo")!!
        }
    }

    /**
     * Marks each invalid field on the form. It repeats the checks in isSuccess, but it runs all of
     * them instead of stopping at the first. An error of "" flags a field with no message, and
     * null clears the flag. Only the title also takes focus.
     */
    fun findError() {
        if (findViewById<EditText>(R.id.title_id).text.length < 12) {
            // The message is few_characters followed by the count and "/12)". Seven characters
            // gives the resource text followed by "7/12)".
            findViewById<EditText>(R.id.title_id).error = (resources.getString(R.string.few_characters) + "" + findViewById<EditText>(R.id.title_id).text.length + "/12)")
            findViewById<EditText>(R.id.title_id).requestFocus()
        }

        if (findViewById<EditText>(R.id.text_id).text.length < 20) {
            findViewById<EditText>(R.id.text_id).error = (resources.getString(R.string.few_characters) + "" + findViewById<EditText>(R.id.text_id).text.length + "/20)!")
        }

        // A spinner counts as unset when its selected text equals the not_specifieds string.
        if (findViewById<Spinner>(R.id.investing_id).getSelectedItem().toString() == resources.getString(R.string.not_specifieds)) {
            textInvest_id.error = ""
        } else {
            textInvest_id.error = null
        }

        if (findViewById<Spinner>(R.id.stage_id).getSelectedItem().toString() == resources.getString(R.string.not_specifieds)) {
            textStage_id.error = ""
        } else {
            textStage_id.error = null
        }

        (findViewById<EditText>(R.id.fromMen_id).text.isEmpty() || findViewById<EditText>(R.id.toMen_id).text.isEmpty()).let {
            // When either people field is empty the range is flagged. Only when both are filled
            // are they parsed and compared, and a range such as 10 to 5 is flagged.
            if (it) {
                menAll_id.error = ""
            } else if (Integer.parseInt(findViewById<EditText>(R.id.fromMen_id).text.toString()) > Integer.parseInt(findViewById<EditText>(R.id.toMen_id).text.toString())) {
                menAll_id.error = ""
            } else {
                menAll_id.error = null
            }
        }

        // The time row is flagged only when both hours are empty and all-time is unchecked. Any
        // typed hour clears the flag here; the hour ranges are checked in the cardButton branch.
        if (findViewById<EditText>(R.id.fromTime_id).text.isEmpty() && findViewById<EditText>(R.id.toTime_id).text.isEmpty()) {
            if (!allTime_id.isChecked)
                time_id.error = ""
            else {
                time_id.error = null
            }
        } else {
            time_id.error = null
        }

        // One of online or offline must be chosen.
        if (!online_id.isChecked && !offline_id.isChecked) {
            onOff_id.error = ""
        } else {
            onOff_id.error = null
        }

        // One of experience yes or no must be chosen.
        if (!experienceYes_id.isChecked && !experienceNo_id.isChecked) {
            experience_id.error = ""
        } else {
            experience_id.error = null
        }
    }

    /**
     * Returns false at the first failed check. The empty-field check on the people fields comes
     * before the parseInt comparison, so that comparison never sees empty text. Hours and city are
     * not checked here; the menu handler checks them.
     */
    fun isSuccess(): Boolean {
        when {
            findViewById<EditText>(R.id.title_id).text.length < 12 -> return false
            findViewById<EditText>(R.id.text_id).text.length < 20 -> return false
            findViewById<Spinner>(R.id.investing_id).getSelectedItem().toString() == resources.getString(R.string.not_specifieds) -> return false
            findViewById<Spinner>(R.id.stage_id).getSelectedItem().toString() == resources.getString(R.string.not_specifieds) -> return false
            findViewById<EditText>(R.id.fromMen_id).text.isEmpty() || findViewById<EditText>(R.id.toMen_id).text.isEmpty() -> return false
            !online_id.isChecked && !offline_id.isChecked -> return false
            !experienceYes_id.isChecked && !experienceNo_id.isChecked -> return false
            Integer.parseInt(findViewById<EditText>(R.id.fromMen_id).text.toString()) > Integer.parseInt(findViewById<EditText>(R.id.toMen_id).text.toString()) -> return false
            else -> return true
        }
    }

    /**
     * Picks the menu from the "Status" extra, then removes the listed ids, leaving the remaining
     * items. If the extra is neither value, no menu is inflated.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (intent.getStringExtra("Status") == "Change") {
            menuInflater.inflate(R.menu.menu_change, menu)
        } else if (intent.getStringExtra("Status") == "Create") {
            menuInflater.inflate(R.menu.user_button_menu, menu)
        }
        listOf(R.id.save_id, R.id.change_message_save, R.id.ok_change, R.id.resend, R.id.public_id, R.id.menu_createAds_submitButton, R.id.ok_create, R.id.sendReq).forEach(menu::removeItem)
        return true
    }

    /**
     * yes_2 saves edits, cardButton publishes a new listing, and any other item, including the
     * home arrow, closes the screen. The method always returns true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.yes_2 -> {
                if (isSuccess()) {
                    // The city must be chosen with yes and at least 2 characters, or declined with
                    // not. Yes with one character, or no choice at all, flags fromCityText.
                    if (yes_id.isChecked && cityName.length() >= 2) {
                        saveChange()
                    } else if (not_id.isChecked) {
                        saveChange()
                    } else {
                        fromCityText.error = ""
                    }
                } else {
                    findError()
                }
            }
            R.id.cardButton -> {
                // Built here so that sendDB, called below, finds both dialogs non-null.
                dialogFragment = FreeOrPayDialogFragment()
                moderationDialog = ModerationDialog()
                // Collapses runs of two or more whitespace characters into one space before
                // validation, so "My  shop" becomes "My shop". This can drop a title below 12
                // characters.
                findViewById<EditText>(R.id.title_id).setText(findViewById<EditText>(R.id.title_id).text.toString().replace(Pattern.compile("[\\s]{2,}").toRegex(), " "))
                if (isSuccess()) {
                    // If either hour is missing, the listing is accepted only with all-time
                    // checked.
                    if (fromTime_id.text.isEmpty() || toTime_id.text.isEmpty()) {
                        if (allTime_id.isChecked) {
                            if (yes_id.isChecked && cityName.length() >= 2) {
                                sendDB()
                            } else if (not_id.isChecked) {
                                sendDB()
                            } else {
                                fromCityText.error = ""
                            }
                        } else {
                            time_id.error = ""
                        }
                    } else if (Integer.parseInt(findViewById<EditText>(R.id.fromTime_id).text.toString()) > Integer.parseInt(findViewById<EditText>(R.id.toTime_id).text.toString()) ||
                            Integer.parseInt(findViewById<EditText>(R.id.toTime_id).text.toString()) > 24 ||
                            Integer.parseInt(findViewById<EditText>(R.id.fromTime_id).text.toString()) < 0) {
                        // The hour range is rejected when start is after end, end is past 24, or
                        // start is below 0. For example, 9 to 18 passes and 20 to 8 fails.
                        time_id.error = ""
                    } else {
                        if (yes_id.isChecked && cityName.length() >= 2) {
                            sendDB()
                        } else if (not_id.isChecked) {
                            sendDB()
                        } else {
                            fromCityText.error = ""
                        }
                    }
                } else {
                    findError()
                }
            }
            else -> finish()
        }
        return true
    }

    /**
     * Writes each field with its own update() call on the "idDoc" document, with no batch, and
     * calls finish() without waiting for any of the writes.
     */
    fun saveChange() {
        db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("Photo", profilePhotoString)
        db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("Title", findViewById<EditText>(R.id.title_id).text.toString())
        db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("Text", findViewById<EditText>(R.id.text_id).text.toString())

        // Recomputes the short label from the spinner position, using the same table as the
        // spinner listener.
        investAfter = when (investing_id.selectedItemPosition) {
            0 -> resources.getString(R.string.not_specifieds)
            1 -> resources.getString(R.string.no)
            2 -> resources.getString(R.string.up_to_100)
            3 -> resources.getString(R.string.from_100)
            4 -> resources.getString(R.string.from_1000)
            5 -> resources.getString(R.string.from_10000)
            6 -> resources.getString(R.string.from_100000)
            else -> "*"
        }

        // If neither city option is checked, FromCity is left as stored.
        if (not_id.isChecked) {
            db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!)
                    .update("FromCity", resources.getString(R.string.not_specified))
        } else if (yes_id.isChecked) {
            db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!)
                    .update("FromCity", findViewById<EditText>(R.id.cityName).text.toString())
        }

        db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("Invest", investAfter)
        db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("InvestFull", findViewById<Spinner>(R.id.investing_id).selectedItem.toString())
        db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("Stage", findViewById<Spinner>(R.id.stage_id).selectedItem.toString())
        db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("FromMen", findViewById<EditText>(R.id.fromMen_id).text.toString())
        db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("ToMen", findViewById<EditText>(R.id.toMen_id).text.toString())

        // Stores "5" when both bounds are equal, and "3 - 8" otherwise.
        if (findViewById<EditText>(R.id.fromMen_id).text.toString() == findViewById<EditText>(R.id.toMen_id).text.toString()) {
            db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("People", findViewById<EditText>(R.id.fromMen_id).text.toString())
        } else {
            db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("People", findViewById<EditText>(R.id.fromMen_id).text.toString() + " - " + findViewById<EditText>(R.id.toMen_id).text.toString())
        }
        db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("FromTime", findViewById<EditText>(R.id.fromTime_id).text.toString())
        db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("ToTime", findViewById<EditText>(R.id.toTime_id).text.toString())
        // Stores "24/7" for all-time, the single hour when both are equal, and otherwise a range
        // such as "9 - 18". FromTime and ToTime are still written above, as empty strings when
        // all-time cleared them.
        if (allTime_id.isChecked) {
            db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("Time", "24/7")
        } else if (findViewById<EditText>(R.id.fromTime_id).text.toString() == findViewById<EditText>(R.id.toTime_id).text.toString()) {
            db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("Time", findViewById<EditText>(R.id.fromTime_id).text.toString())
        } else {
            db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("Time", findViewById<EditText>(R.id.fromTime_id).text.toString() + " - " + findViewById<EditText>(R.id.toTime_id).text.toString())
        }

        if (not_id.isChecked) {
            db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!)
                    .update("FromCity", resources.getString(R.string.not_specified))
        } else if (yes_id.isChecked) {
            db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!)
                    .update("FromCity", findViewById<EditText>(R.id.cityName).text.toString())
        }

        // The else branch writes offline. Validation has already required that one of the two be
        // checked.
        if (online_id.isChecked) {
            db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!)
                    .update("StatusOffOn", resources.getString(R.string.network))
        } else {
            db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!)
                    .update("StatusOffOn", resources.getString(R.string.offline))
        }

        if (experienceYes_id.isChecked) {
            db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!)
                    .update("Experience", resources.getString(R.string.yes))
        } else {
            db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!)
                    .update("Experience", resources.getString(R.string.no))
        }

        // The seek bar's progress is stored with a percent sign, so 40 becomes "40%".
        db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("Persent", "${part_id.progress}%")
        Toast.makeText(this, resources.getString(R.string.changes_saved), Toast.LENGTH_SHORT).show()
        finish()
    }

    fun sendDB() {
        // Replaces investAfter with a compact label for five exact spinner texts. Any other text
        // keeps the label the spinner listener set.
        when (investing_id.getSelectedItem().toString()) {
            "От 100$ до 1'000$" -> investAfter = "$100-1'000"
            "От 1'000$ до 10'000$" -> investAfter = "$1к-10к"
            "От 10'000$ до 100'000$" -> investAfter = "$10к-100к"
            "От 100'000 и больше" -> investAfter = "$100к+"
            "До 100$" -> investAfter = "До $100"
        }

        // With all-time checked only "Time" is set, and FromTime and ToTime are left out of the
        // document.
        if (allTime_id.isChecked) {
            userData["Time"] = "24/7"
        } else if (findViewById<EditText>(R.id.fromTime_id).text.toString() == findViewById<EditText>(R.id.toTime_id).text.toString()) {
            userData["Time"] = findViewById<EditText>(R.id.fromTime_id).text.toString()
            userData["FromTime"] = findViewById<EditText>(R.id.fromTime_id).text.toString()
            userData["ToTime"] = findViewById<EditText>(R.id.toTime_id).text.toString()
        } else {
            userData["Time"] = findViewById<EditText>(R.id.fromTime_id).text.toString() + " - " + findViewById<EditText>(R.id.toTime_id).text.toString()
            userData["FromTime"] = findViewById<EditText>(R.id.fromTime_id).text.toString()
            userData["ToTime"] = findViewById<EditText>(R.id.toTime_id).text.toString()
        }

        if (findViewById<EditText>(R.id.fromMen_id).text.toString() == findViewById<EditText>(R.id.toMen_id).text.toString()) {
            userData["People"] = findViewById<EditText>(R.id.fromMen_id).text.toString()
        } else {
            userData["People"] = findViewById<EditText>(R.id.fromMen_id).text.toString() + " - " + findViewById<EditText>(R.id.toMen_id).text.toString()
        }

        if (online_id.isChecked) {
            userData["StatusOffOn"] = resources.getString(R.string.network)
        } else {
            userData["StatusOffOn"] = resources.getString(R.string.offline)
        }

        if (experienceYes_id.isChecked) {
            userData["Experience"] = resources.getString(R.string.yes)
        } else {
            userData["Experience"] = resources.getString(R.string.no)
        }

        // With neither city option checked, FromCity is left out of the document.
        if (not_id.isChecked) {
            userData["FromCity"] = resources.getString(R.string.not_specified)
        } else if (yes_id.isChecked) {
            userData["FromCity"] = findViewById<EditText>(R.id.cityName).text.toString()
        }

        userData["Title"] = title_id.text.toString()
        userData["Text"] = text_id.text.toString()
        userData["Invest"] = investAfter
        userData["FromMen"] = fromMen_id.text.toString()
        userData["ToMen"] = toMen_id.text.toString()
        userData["InvestFull"] = investing_id.selectedItem.toString()
        userData["Stage"] = stage_id.selectedItem.toString()
        userData["Persent"] = persent_id.text.toString()
        // Both dates are filled with the server's timestamp when the document is written.
        userData["Date"] = FieldValue.serverTimestamp()
        userData["DateUp"] = FieldValue.serverTimestamp()
        userData["userId"] = user.uid
        // Starts with the prefix; the random part is appended after the loop.
        val sb: StringBuilder = StringBuilder().append(COLLECTION_BRIEFLY)
        // The id alphabet: digits and both letter cases.
        var end = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
        var secureRandom: SecureRandom = SecureRandom()
        val sb1: StringBuilder = StringBuilder(28)
        // Build a random 28-character id; repeat while the duplicate check has flagged idTaken == 1
        var done = false
        // Each id character is one of 62 symbols, so the stored id is "bs_" plus 28 symbols, 31
        // characters in all.
        while (!done) {
            // Appends 28 characters, for i from 0 to 27.
            for (i in 0..27) {
                sb1.append(end[secureRandom.nextInt(end.length)])
            }
            // Each candidate id is handed to CreateBusinessFindCopyListener along with a read of
            // the whole "user" collection.
            db.collection("user").get().addOnCompleteListener(CreateBusinessFindCopyListener(this, sb1.toString()))
            if (idTaken != 1) {
                done = true
            }
        }
        // Stored without the prefix; the prefix is added wherever the full id is needed.
        uniqiuId = sb1.toString()
        // The document id, the "id" field and the id passed to the pay dialog are all the
        // same "bs_" plus uniqiuId string, so anything that changes one must change all three.
        userData["id"] = sb.append(sb1.toString()).toString()
        argsPay.putString("id", COLLECTION_BRIEFLY + uniqiuId)
        argsPay.putString("collection", COLLECTION)
        argsPay.putString("collection_briefly", COLLECTION_BRIEFLY)
        // Passed to the pay dialog under "STATUS", the same value userData gets for an account
        // with few listings.
        argsPay.putString("STATUS", "1")
        dialogFragment!!.arguments = argsPay
        // Reports an analytics event for each listing that reaches this point.
        YandexMetrica.reportEvent("Создано объявление - бизнес")
        // Reads the profile again before writing. Nothing is written unless the document's "id"
        // matches the uid. Without Status "Confirm", a verification email is sent and a toast
        // shows the stored "Mail".
        db.collection("user").document(user.uid).get().addOnCompleteListener(object : OnCompleteListener<DocumentSnapshot> {
            override fun onComplete(task: Task<DocumentSnapshot>) {
                if (task.isSuccessful) {
                    if (user.uid == task.result!!.getString("id")) {
                        myAd = task.result!!["myAd"] as MutableList<String>?
                        userData["Photo"] = task.result!!.getString("Photo")

                        if (task.result!!.getString("Status") == "Confirm") {
                            // The count is taken before the new id is added. With no list or up to
                            // 3 entries, STATUS is "1" and the pay dialog opens; with 4 or more,
                            // STATUS is "0" and the moderation dialog opens.
                            if (myAd == null) {
                                userData["STATUS"] = "1"
                                dialogFragment!!.show(this@CreateBusiness.supportFragmentManager, "custom")
                            } else if (myAd!!.size <= 3) {
                                userData["STATUS"] = "1"
                                dialogFragment!!.show(this@CreateBusiness.supportFragmentManager, "custom")
                            } else {
                                userData["STATUS"] = "0"
                                moderationDialog!!.show(this@CreateBusiness.supportFragmentManager, "custom")
                            }

                            // arrayUnion adds the new id to the user's list only if it is not
                            // already there.
                            db.collection("user").document(user.uid).update("myAd", FieldValue.arrayUnion(COLLECTION_BRIEFLY + uniqiuId))
                            openData["new comments"] = "0"
                            // Creates the comment counter at "0" in the listing's "openData"
                            // subcollection.
                            db.collection(COLLECTION).document(COLLECTION_BRIEFLY + uniqiuId).collection("openData").document("openData").set(openData)
                            // Writes the listing under the same prefixed id that was added to
                            // "myAd".
                            db.collection(COLLECTION).document(COLLECTION_BRIEFLY + uniqiuId).set(userData)
                        } else {
                            user.sendEmailVerification()
                            Toast.makeText(this@CreateBusiness, resources.getString(R.string.acc_not_verify_1) + task.result!!.getString("Mail") + resources.getString(R.string.acc_not_verify_2), Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        })
    }

    /**
     * Handles the two city radio buttons. Yes shows the city field and prefills it; not hides the
     * field.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.yes_id -> {
                cityName.visibility = View.VISIBLE
                cityNameTIL.visibility = View.VISIBLE
                // Prefills the city from the profile whenever the stored "City" is not an empty
                // string.
                db.collection("user").document(user.uid).get().addOnSuccessListener { document ->
                    if (document.getString("City") != "") {
                        cityName.setText(document.getString("City"))
                    }
                }
                // Posted so the scroll runs after layout has measured the newly visible field.
                scrollView.post { scrollView.fullScroll(View.FOCUS_DOWN) }
            }
            R.id.not_id -> {
                // Hiding the field keeps its text. saveChange and sendDB ignore that text while
                // not is checked.
                cityName.visibility = View.GONE
                cityNameTIL.visibility = View.GONE
            }
        }
    }
}
