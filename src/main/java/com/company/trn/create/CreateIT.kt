/*
 * Builds the form for an IT-project ad, previews title, sphere and stage as the user types, and in
 * edit mode fills the form from the stored document. A menu item runs whitespace cleanup, then
 * isSuccess and isCityValid; a failed isSuccess leads to sendError, and a passed check leads to
 * saveChange when editing or sendDB when creating. sendDB builds the document in userData, then
 * reads the user's profile to decide whether and how to publish. The spinners rely on parallel
 * string arrays: the sphere position indexes both sphereList and sphereBrieflyList.
 */
package com.company.trn.create

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.RadioButton
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.company.trn.BaseSwipeToDismissActivity
import com.company.trn.ModerationDialog
import com.company.trn.R
import com.company.trn.dialogFragments.FreeOrPayDialogFragment
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.squareup.picasso.Picasso
import com.yandex.metrica.YandexMetrica
import de.hdodenhof.circleimageview.CircleImageView
import java.security.SecureRandom

/**
 * Creates an IT project ad in "iT" ("Status" extra "Create") or edits the one named by "idDoc"
 * ("Status" extra "Change").
 */
class CreateIT : BaseSwipeToDismissActivity() {
    /**
     * A created document lives at iT/ followed by PREFIX and 28 random characters.
     */
    val COLLECTION = "iT"
    val PREFIX = "iT_"

    lateinit var db: FirebaseFirestore
    lateinit var mAuth: FirebaseAuth
    lateinit var user: FirebaseUser
    /**
     * userData collects the fields of a new ad for one set call; openData fills the ad's openData
     * subdocument.
     */
    lateinit var userData: MutableMap<String, Any>
    lateinit var openData: MutableMap<String, Any>
    lateinit var dialogFragment: FreeOrPayDialogFragment
    lateinit var moderationDialog: ModerationDialog
    lateinit var argsPay: Bundle
    /**
     * Holds only the random part; the stored id and the document name add PREFIX in front of it.
     */
    lateinit var uniqiuId: String
    /**
     * Stays null until the profile read in onCreate returns, and saveChange writes Photo only once
     * it is set.
     */
    var profilePhotoString: String? = null
    /**
     * The ids listed in the user's profile, counted by sendDB to choose between publishing and
     * moderation.
     */
    var myAd: List<String>? = null

    lateinit var titleEdit: EditText
    lateinit var textEdit: EditText
    lateinit var cityEdit: EditText
    lateinit var cityInput: TextInputLayout
    lateinit var fromCityYes: RadioButton
    lateinit var fromCityNo: RadioButton
    lateinit var fromCityText: TextView
    lateinit var cuntWordTitle: TextView
    lateinit var cuntWordText: TextView
    lateinit var titleTV: TextView
    lateinit var sphereTV: TextView
    lateinit var stageTV: TextView
    lateinit var scrollView: ScrollView
    lateinit var profilePhoto: CircleImageView
    lateinit var sphereSpin: Spinner
    lateinit var stageSpin: Spinner
    lateinit var peopleSpin: Spinner
    lateinit var durationSpin: Spinner
    lateinit var investSpin: Spinner
    lateinit var levelSpin: Spinner

    lateinit var sphereList: Array<String>
    lateinit var sphereBrieflyList: Array<String>
    lateinit var stageList: Array<String>
    lateinit var peopleList: Array<String>
    lateinit var durationList: Array<String>
    lateinit var investList: Array<String>
    lateinit var levelList: Array<String>

    override fun getLayoutId(): Int = R.layout.activity_create_it
    override fun isActivityDraggable(): Boolean = true

    /**
     * The closed spinner uses the plain list row and the open list the standard dropdown row,
     * showing the array in its given order.
     */
    fun createSpinner(list: Array<String>, spinner: Spinner) {
        val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, list)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter
    }

    /** Selects the entry equal to value; with no match the spinner keeps its selection. */
    fun select(list: Array<String>, spinner: Spinner, value: String?) {
        // In edit mode this maps a stored string back to a position; a null or unknown value
        // matches nothing.
        val index = list.indexOf(value)
        if (index >= 0) spinner.setSelection(index)
    }

    /**
     * A spinner counts as chosen when its shown text differs from not_specifieds, so that text
     * must be the placeholder entry of each array; the preview listeners instead treat position 0
     * as unchosen.
     */
    fun isChosen(spinner: Spinner): Boolean =
        spinner.selectedItem.toString() != resources.getString(R.string.not_specifieds)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_it)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        db = FirebaseFirestore.getInstance()
        mAuth = FirebaseAuth.getInstance()
        // The screen needs a signed-in user, because currentUser!! throws when there is none.
        user = mAuth.currentUser!!
        userData = HashMap()
        openData = HashMap()
        argsPay = Bundle()

        titleEdit = findViewById(R.id.create_it_title)
        textEdit = findViewById(R.id.create_it_text)
        cityEdit = findViewById(R.id.create_it_city)
        cityInput = findViewById(R.id.create_it_city_input)
        fromCityYes = findViewById(R.id.create_it_city_yes)
        fromCityNo = findViewById(R.id.create_it_city_no)
        fromCityText = findViewById(R.id.create_it_city_text)
        cuntWordTitle = findViewById(R.id.create_it_title_count)
        cuntWordText = findViewById(R.id.create_it_text_count)
        titleTV = findViewById(R.id.create_it_title_tv)
        sphereTV = findViewById(R.id.create_it_sphere_tv)
        stageTV = findViewById(R.id.create_it_stage_tv)
        scrollView = findViewById(R.id.create_it_scroll)
        profilePhoto = findViewById(R.id.create_it_photo)
        sphereSpin = findViewById(R.id.create_it_sphere)
        stageSpin = findViewById(R.id.create_it_stage)
        peopleSpin = findViewById(R.id.create_it_people)
        durationSpin = findViewById(R.id.create_it_duration)
        investSpin = findViewById(R.id.create_it_invest)
        levelSpin = findViewById(R.id.create_it_level)

        sphereList = resources.getStringArray(R.array.sc_it_sphere)
        sphereBrieflyList = resources.getStringArray(R.array.sc_it_sphere_briefly)
        stageList = resources.getStringArray(R.array.sc_it_stage)
        peopleList = resources.getStringArray(R.array.sc_it_people)
        durationList = resources.getStringArray(R.array.sc_it_duration)
        investList = resources.getStringArray(R.array.sc_it_invest)
        levelList = resources.getStringArray(R.array.sc_it_level)
        // The adapters are set before any selection can happen; the edit-mode read that calls
        // select returns later, once Firestore answers.
        createSpinner(sphereList, sphereSpin)
        createSpinner(stageList, stageSpin)
        createSpinner(peopleList, peopleSpin)
        createSpinner(durationList, durationSpin)
        createSpinner(investList, investSpin)
        createSpinner(levelList, levelSpin)

        // Preview: the short sphere name and the stage, "*" while not chosen.
        sphereSpin.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // sphereBrieflyList is indexed by the sphere spinner's position, so it needs at
                // least as many entries as sphereList; for example, position 3 shows the fourth
                // short name.
                sphereTV.text = if (position == 0) "*" else sphereBrieflyList[position]
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        stageSpin.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                stageTV.text = if (position == 0) "*" else stageList[position]
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        titleEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Remaining characters up to the 12 minimum: 5 typed shows 7, and 12 or more hides
                // the counter.
                val cunt = 12 - s.length
                cuntWordTitle.visibility = if (cunt <= 0) View.GONE else View.VISIBLE
                cuntWordTitle.text = cunt.toString()
                // When the field is emptied, the preview falls back to the template_title text.
                titleTV.text = if (s.isEmpty()) resources.getString(R.string.template_title) else s
            }
            override fun afterTextChanged(s: Editable) {}
        })
        textEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The same counter for the 20-character minimum of the text: 14 typed shows 6.
                val cunt = 20 - s.length
                cuntWordText.visibility = if (cunt <= 0) View.GONE else View.VISIBLE
                cuntWordText.text = cunt.toString()
            }
            override fun afterTextChanged(s: Editable) {}
        })

        fromCityNo.setOnClickListener { cityInput.visibility = View.GONE }
        fromCityYes.setOnClickListener {
            cityInput.visibility = View.VISIBLE
            // The profile city is fetched only into an empty field, so typed text is never
            // replaced; an empty or missing City leaves the field as it is.
            if (cityEdit.text.isEmpty()) {
                db.collection("user").document(user.uid).get().addOnSuccessListener { document ->
                    if ((document.getString("City") ?: "") != "") cityEdit.setText(document.getString("City"))
                }
            }
            // The scroll is posted so that it runs after the city input becomes visible and the
            // layout has grown.
            scrollView.post { scrollView.fullScroll(View.FOCUS_DOWN) }
        }

        // Emoji and other symbols are refused in the title.
        titleEdit.filters = arrayOf(InputFilter { source, start, end, _, _, _ ->
            for (i in start until end) {
                val type = Character.getType(source[i])
                // Returning an empty string rejects the whole inserted chunk, not just the bad
                // character, so a pasted word ending in an emoji is dropped entirely; returning
                // null keeps the input as typed. Characters outside the basic plane arrive as
                // surrogate pairs, so all of them are refused.
                if (type == Character.SURROGATE.toInt() || type == Character.OTHER_SYMBOL.toInt()) return@InputFilter ""
            }
            null
        })

        // The current profile photo is shown in the preview and kept for saveChange.
        db.collection("user").document(user.uid).get().addOnSuccessListener { document ->
            profilePhotoString = document.getString("Photo")
            Picasso.get().load(profilePhotoString).into(profilePhoto)
        }

        if (intent.getStringExtra("Status") == "Change") {
            // idDoc must be present in Change mode, because the !! throws otherwise.
            db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).get().addOnSuccessListener { document ->
                titleEdit.setText(document.getString("Title"))
                textEdit.setText(document.getString("Text"))
                // A document without Sphere is matched by BrieflySphere, whose position in the
                // short list selects the same position of the sphere spinner.
                if (document.getString("Sphere") != null) select(sphereList, sphereSpin, document.getString("Sphere"))
                else select(sphereBrieflyList, sphereSpin, document.getString("BrieflySphere"))
                select(stageList, stageSpin, document.getString("Stage"))
                select(peopleList, peopleSpin, document.getString("People"))
                select(durationList, durationSpin, document.getString("Duration"))
                select(investList, investSpin, document.getString("Invest"))
                select(levelList, levelSpin, document.getString("lvlMaster"))
                // fromCity holds either a city or the not_specified text; a missing field counts
                // as not_specified, which checks No and hides the input.
                val city = document.getString("fromCity") ?: resources.getString(R.string.not_specified)
                if (city == resources.getString(R.string.not_specified)) {
                    fromCityNo.isChecked = true
                    cityInput.visibility = View.GONE
                } else {
                    fromCityYes.isChecked = true
                    cityInput.visibility = View.VISIBLE
                    cityEdit.setText(city)
                }
            }
        }
    }

    /**
     * Title of at least 12 characters, text of at least 20, every spinner moved off not_specifieds.
     */
    fun isSuccess(): Boolean =
        titleEdit.text.length >= 12 && textEdit.text.length >= 20 &&
                isChosen(sphereSpin) && isChosen(stageSpin) && isChosen(peopleSpin) &&
                isChosen(durationSpin) && isChosen(investSpin) && isChosen(levelSpin)

    /** A city, when asked for, needs at least 2 characters. */
    fun isCityValid(): Boolean {
        // The city only counts when Yes is checked, and it is trimmed first, so a single letter
        // wrapped in spaces has length 1 and fails.
        if (fromCityYes.isChecked && cityEdit.text.trim().length < 2) {
            // An empty error text still marks the label as failing.
            fromCityText.error = ""
            cityEdit.requestFocus()
            return false
        }
        fromCityText.error = null
        return true
    }

    /**
     * onCreate compares a reopened ad against this same not_specified text, so both places must
     * use this one resource.
     */
    fun fromCity(): String =
        if (fromCityYes.isChecked) cityEdit.text.toString().trim() else resources.getString(R.string.not_specified)

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (intent.getStringExtra("Status") == "Change") {
            menuInflater.inflate(R.menu.menu_change, menu)
        } else if (intent.getStringExtra("Status") == "Create") {
            menuInflater.inflate(R.menu.user_button_menu, menu)
        }
        // The shared menus repeat the item under other screens' ids; one is kept.
        while (menu.size() > 1) menu.removeItem(menu.getItem(1).itemId)
        return true
    }

    /**
     * Up closes the screen; any item of the menu publishes ("Create") or saves ("Change").
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        // Runs of whitespace collapse to one space before the length checks.
        titleEdit.setText(titleEdit.text.toString().replace(Regex("\\s{2,}"), " "))
        textEdit.setText(textEdit.text.toString().replace(Regex("\\s{2,}"), " "))
        // The cleanup runs first, so its setText calls refresh the counters and preview, and the
        // checks see the shortened text; for example, "a   b" becomes "a b", which is 3 characters
        // instead of 5. isCityValid runs only after isSuccess passes.
        if (!isSuccess()) {
            sendError()
        } else if (isCityValid()) {
            // Any Status other than Change, including no extra at all, creates a new ad.
            if (intent.getStringExtra("Status") == "Change") saveChange() else sendDB()
        }
        return true
    }

    fun saveChange() {
        val document = db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!)
        // Each field is a separate update, and neither the Toast nor finish waits for any of them
        // to complete.
        if (profilePhotoString != null) document.update("Photo", profilePhotoString)
        document.update("Title", titleEdit.text.toString())
        document.update("Text", textEdit.text.toString())
        document.update("Sphere", sphereSpin.selectedItem.toString())
        // The short sphere name is taken from the parallel array at the selected position.
        document.update("BrieflySphere", sphereBrieflyList[sphereSpin.selectedItemPosition])
        document.update("Stage", stageSpin.selectedItem.toString())
        document.update("People", peopleSpin.selectedItem.toString())
        document.update("Duration", durationSpin.selectedItem.toString())
        document.update("Invest", investSpin.selectedItem.toString())
        document.update("lvlMaster", levelSpin.selectedItem.toString())
        document.update("fromCity", fromCity())
        Toast.makeText(this, resources.getString(R.string.changes_saved), Toast.LENGTH_SHORT).show()
        finish()
    }

    fun sendDB() {
        dialogFragment = FreeOrPayDialogFragment()
        moderationDialog = ModerationDialog()
        userData["Title"] = titleEdit.text.toString()
        userData["Text"] = textEdit.text.toString()
        userData["Sphere"] = sphereSpin.selectedItem.toString()
        userData["BrieflySphere"] = sphereBrieflyList[sphereSpin.selectedItemPosition]
        userData["Stage"] = stageSpin.selectedItem.toString()
        userData["People"] = peopleSpin.selectedItem.toString()
        userData["Duration"] = durationSpin.selectedItem.toString()
        userData["Invest"] = investSpin.selectedItem.toString()
        userData["lvlMaster"] = levelSpin.selectedItem.toString()
        userData["fromCity"] = fromCity()
        // The server fills both timestamps at write time, so Date and DateUp start out equal.
        userData["Date"] = FieldValue.serverTimestamp()
        userData["DateUp"] = FieldValue.serverTimestamp()
        userData["userId"] = user.uid

        // 28 random letters and digits; the document id carries the "iT_" prefix that routes it.
        val keys = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
        val random = SecureRandom()
        // Each of the 28 characters is drawn from 62 symbols by SecureRandom.
        uniqiuId = (1..28).map { keys[random.nextInt(keys.length)] }.joinToString("")
        userData["id"] = PREFIX + uniqiuId
        // The payment dialog gets the id without its prefix, with the collection and the prefix
        // passed separately and STATUS 1.
        argsPay.putString("id", uniqiuId)
        argsPay.putString("collection", COLLECTION)
        argsPay.putString("STATUS", "1")
        argsPay.putString("collection_briefly", PREFIX)
        dialogFragment.arguments = argsPay
        // The analytics event is reported before the profile read, whatever that read's outcome.
        YandexMetrica.reportEvent("Создано объявление - iT")

        // Only a confirmed user publishes: up to 3 earlier ads go out at once (STATUS "1"), more
        // go to moderation (STATUS "0").
        db.collection("user").document(user.uid).get().addOnCompleteListener { task ->
            if (task.isSuccessful && user.uid == task.result!!.getString("id")) {
                // The profile is used only when the read succeeds and its id field equals the
                // signed-in uid; otherwise nothing is written and no dialog appears.
                val profile = task.result!!
                // A missing list counts as empty, and it is read before this ad is added: a user
                // with 3 listed ads publishes directly, while one with 4 goes to moderation.
                myAd = profile.get("myAd") as List<String>?
                userData["Photo"] = profile.getString("Photo") ?: ""
                if (profile.getString("Status") == "Confirm") {
                    if (myAd == null || myAd!!.size <= 3) {
                        userData["STATUS"] = "1"
                        dialogFragment.show(supportFragmentManager, "custom")
                    } else {
                        userData["STATUS"] = "0"
                        moderationDialog.show(supportFragmentManager, "custom")
                    }
                    // The id joins the profile list whatever the STATUS, and arrayUnion keeps it
                    // from appearing twice.
                    db.collection("user").document(user.uid).update("myAd", FieldValue.arrayUnion(PREFIX + uniqiuId))
                    openData["new comments"] = "0"
                    // The subdocument starts with "new comments" at "0"; it and the ad itself are
                    // written as two separate calls.
                    db.collection(COLLECTION).document(PREFIX + uniqiuId).collection("openData").document("openData").set(openData)
                    db.collection(COLLECTION).document(PREFIX + uniqiuId).set(userData)
                } else {
                    // An unconfirmed account gets a fresh verification email and a toast that
                    // names the profile's Mail, and nothing is stored.
                    user.sendEmailVerification()
                    Toast.makeText(this, resources.getString(R.string.acc_not_verify_1) + profile.getString("Mail") +
                            resources.getString(R.string.acc_not_verify_2), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /** Marks every field that fails its rule; null clears a mark left by an earlier attempt. */
    fun sendError() {
        // Each check repeats its rule from isSuccess; a 7-character title shows few_characters
        // followed by "7/12)".
        if (titleEdit.text.length < 12) {
            titleEdit.error = resources.getString(R.string.few_characters) + titleEdit.text.length + "/12)"
            // Only the title takes focus; the other fields just show their marks.
            titleEdit.requestFocus()
        }
        if (textEdit.text.length < 20) {
            textEdit.error = resources.getString(R.string.few_characters) + textEdit.text.length + "/20)"
        }
        for ((spinner, label) in listOf(
            sphereSpin to R.id.create_it_sphere_text, stageSpin to R.id.create_it_stage_text,
            peopleSpin to R.id.create_it_people_text, durationSpin to R.id.create_it_duration_text,
            investSpin to R.id.create_it_invest_text, levelSpin to R.id.create_it_level_text)) {
            // Each spinner's error sits on its label view rather than on the spinner.
            findViewById<TextView>(label).error = if (isChosen(spinner)) null else ""
        }
    }
}
