/*
 * Screen that creates a new game ad or, when the launching intent carries Status "Change", edits
 * an existing one in the Firestore "game" collection. onCreate builds the form and, in edit mode,
 * fills it from the document named by the idDoc extra. The menu sends each publish or save tap
 * through isSuccess, which decides between writing and sendError, which marks the invalid fields.
 * A new ad goes through sendDB: it fills userData, builds a 28-character id and checks the user's
 * own document, and it writes the ad, its openData subdocument and the id in the user's myAd list
 * only for a confirmed user. onCreate, onCreateOptionsMenu and onOptionsItemSelected each read the
 * Status extra, so all three must agree on its values.
 */
package com.company.trn.create

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.Toast
import com.company.trn.BaseSwipeToDismissActivity
import com.company.trn.ModerationDialog
import com.company.trn.R
import com.company.trn.dialogFragments.FreeOrPayDialogFragment
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.TaskExecutors
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import com.yandex.metrica.YandexMetrica
import kotlinx.android.synthetic.main.activity_create_game.*
import java.security.SecureRandom
import java.util.regex.Pattern

class CreateGame : BaseSwipeToDismissActivity() {

    /**
     * Collection holding the ad documents; every read, update and write of an ad in this screen
     * goes here.
     */
    private val COLLECTION: String = "game"
    /**
     * Prefix put before the random id to form both the document name and the stored "id" field,
     * e.g. "game_" plus a 28-character id gives a 33-character name.
     */
    private val COLLECTION_BRIEFLY: String = "game_"

    /**
     * Body of the openData subdocument created with each new ad; sendDB sets its counter to "0"
     * before writing it.
     */
    private lateinit var openData: MutableMap<String, Any>
    /**
     * Arguments for the payment dialog: the random id, the collection, STATUS and the prefix.
     * sendDB fills them before the dialog can be shown.
     */
    private lateinit var argsPay: Bundle
    private lateinit var db: FirebaseFirestore
    /**
     * Field map written as the new ad document. sendDB fills it in steps, and the Photo and STATUS
     * keys are only added inside the user-document callback, so the write must stay after them.
     */
    private lateinit var userData: MutableMap<String, Any?>
    /**
     * Signed-in user, taken in onCreate with !!, so the screen needs a logged-in user to open; its
     * uid names the user document and becomes the ad's userId.
     */
    private lateinit var user: FirebaseUser
    /**
     * myAd list read from the user document; its size picks between the payment dialog and the
     * moderation dialog.
     */
    private var myAd: MutableList<String>? = null
    /**
     * Both dialogs are rebuilt on every menu tap in onOptionsItemSelected, so the !! uses in
     * sendDB rely on sendDB being called from there.
     */
    private var dialogFragment: FreeOrPayDialogFragment? = null
    /**
     * Spinner entries loaded in onCreate, used in edit mode to find the positions of the stored
     * Goal and TimePlay values.
     */
    private lateinit var whatTeamList: Array<String>
    private lateinit var howTimePlayList: Array<String>
    private var moderationDialog: ModerationDialog? = null
    /**
     * Game names for the spinner: the resource list sorted, with the "not specified" text put
     * first, so position 0 is always the placeholder and every real name sits one place later than
     * in the sorted list.
     */
    private val nameGameList: MutableList<String> = ArrayList()

    // Set to 1 when a generated id is already taken
    var idTaken: Int = 0

    /**
     * Status field read from the user's document; only "Confirm" lets sendDB write the ad.
     */
    private var STATUS_EDENTIFICATION: String? = null
    /**
     * Sets up the form: spinner lists, a toolbar with an up arrow and, in edit mode, an
     * asynchronous fetch of the stored ad, so the fields fill in after the screen is already
     * shown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_game)
        user = FirebaseAuth.getInstance().currentUser!!
        argsPay = Bundle()
        db = FirebaseFirestore.getInstance()
        userData = HashMap()
        openData = HashMap()
        whatTeamList = resources.getStringArray(R.array.team_game_for)
        howTimePlayList = resources.getStringArray(R.array.time_played)
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        ab!!.setDisplayHomeAsUpEnabled(true)

        // Sorting happens before the placeholder is inserted so that it stays at index 0. The
        // position-to-short-name tables in sendDB and onOptionsItemSelected count positions in
        // this final order.
        nameGameList.addAll(resources.getStringArray(R.array.name_game))
        nameGameList.sort()
        nameGameList.add(0, resources.getString(R.string.not_specifieds))
        nameGame_id.adapter = android.widget.ArrayAdapter(this, android.R.layout.simple_spinner_item, nameGameList)

        // Edit mode fills the form from the stored ad and keeps its photo for the save.
        if (intent.getStringExtra("Status") == "Change") {
            // idDoc must be present in Change mode, because the !! throws otherwise. Only a
            // success listener is set, so a failed read leaves the form empty.
            db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).get().addOnSuccessListener {
                // Kept so the later update writes Photo back with the same value; it stays null if
                // the document has no Photo.
                profilePhotoString = it.getString("Photo")
                title_id.setText(it.getString("Title"))
                text_id.setText(it.getString("Text"))
                fromMen_id.setText(it.getString("FromMen"))
                toMen_id.setText(it.getString("ToMen"))
                // indexOf gives -1 for a value not in the list, and maxOf turns that into position
                // 0. For example, a stored name missing from the resources selects the
                // placeholder, and isSuccess then fails until the user picks a game.
                nameGame_id.setSelection(maxOf(0, nameGameList.indexOf(it.getString("NameGame"))))
                whatTeam_id.setSelection(maxOf(0, whatTeamList.indexOf(it.getString("Goal"))))
                howTimePlay_id.setSelection(maxOf(0, howTimePlayList.indexOf(it.getString("TimePlay"))))
                // lvlGame is stored as text; a value that is not a whole number is skipped and the
                // seek bar keeps its current progress.
                it.getString("lvlGame")?.toIntOrNull()?.let { lvl -> lvl_id.progress = lvl }
            }
        }
    }




    override fun getLayoutId() = R.layout.activity_create_announcement
    override fun isActivityDraggable() = true

    /*______MENU______MENU______MENU______MENU______MENU______MENU______MENU______MENU______MENU______MENU______MENU______
    ______MENU______MENU______MENU______MENU______MENU______MENU______MENU______MENU______MENU______MENU______MENU______
    ______MENU______MENU______MENU______MENU______MENU______MENU______MENU______MENU______MENU______MENU______MENU______*/

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Change mode inflates the change menu and Create the button menu; any other Status
        // inflates nothing.
        if (intent.getStringExtra("Status") == "Change") {
            menuInflater.inflate(R.menu.menu_change, menu)
        } else
            if (intent.getStringExtra("Status") == "Create") {
                menuInflater.inflate(R.menu.user_button_menu, menu)
            }
        // Items with these ids are dropped from whichever menu was inflated, leaving only the
        // entries this screen handles.
        listOf(R.id.change_message_save, R.id.ok_change, R.id.yes_2, R.id.resend, R.id.menu_createAds_submitButton, R.id.ok_create, R.id.cardButton, R.id.sendReq).forEach(menu::removeItem)
        return true
    }


    /**
     * Handles every menu tap. Both text fields have runs of whitespace collapsed first; publish or
     * save is then routed by the Status extra, and any other item, such as the up arrow, closes
     * the screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        dialogFragment = FreeOrPayDialogFragment()
        moderationDialog = ModerationDialog()
        // Any run of two or more whitespace characters, newlines included, becomes one space, e.g.
        // "a  \n b" becomes "a b". This runs before validation, so the length checks see the
        // collapsed text.
        title_id.setText(Pattern.compile("[\\s]{2,}").matcher(title_id.text.toString()).replaceAll(" "))
        text_id.setText(Pattern.compile("[\\s]{2,}").matcher(text_id.text.toString()).replaceAll(" "))
        when (item.itemId) {
            //Опубликовать
            R.id.public_id -> {
                // A new ad goes through sendDB; in Change mode a valid form updates the document
                // named by idDoc below instead.
                if (intent.getStringExtra("Status") != "Change") { if (isSuccess()) sendDB() else sendError() }
                // Each field is sent as its own update call on the same document, so these are
                // separate writes. The toast and finish run right after the calls are issued,
                // without waiting for them to complete.
                if(intent.getStringExtra("Status") == "Change") {
                    if(isSuccess()) {
                        db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("Photo", profilePhotoString)
                        db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("Title", title_id.text.toString())
                        db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("Text", text_id.text.toString())
                        db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("FromMen", fromMen_id.text.toString())
                        db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("ToMen", toMen_id.text.toString())
                        db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("NameGame", nameGame_id.selectedItem.toString())
                        db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("Goal", whatTeam_id.selectedItem.toString())
                        db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("TimePlay", howTimePlay_id.selectedItem.toString())
                        // The level is stored as a string, matching how onCreate reads it back.
                        db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("lvlGame", lvl_id.progress.toString())
                        // Spinner positions listed here store a short name, and every other
                        // position stores the full selected name. Positions count in the sorted
                        // list with the placeholder at 0, so adding or reordering names in the
                        // resource array changes which game each position means.
                        when (nameGame_id.selectedItemPosition) {
                            34 -> db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("BrieflyNameGame", "WOT")
                            30 -> db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("BrieflyNameGame", "Tom Clancy'c RS")
                            24 -> db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("BrieflyNameGame", "RDR 2")
                            20 -> db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("BrieflyNameGame", "MN: World")
                            19 -> db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("BrieflyNameGame", "LoL")
                            16 -> db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("BrieflyNameGame", "GTA V")
                            13 -> db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("BrieflyNameGame", "Fortnite: BR")
                            11 -> db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("BrieflyNameGame", "EFT")
                            7 -> db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("BrieflyNameGame", "CS: Source")
                            6 -> db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("BrieflyNameGame", "CS:GO")
                            5 -> db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("BrieflyNameGame", "COD")
                            3 -> db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("BrieflyNameGame", "Проект Армата")
                            1 -> db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("BrieflyNameGame", "ARK: SE")
                            else -> db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("BrieflyNameGame", nameGame_id.selectedItem.toString())
                        }
                        Toast.makeText(this, resources.getString(R.string.changes_saved), Toast.LENGTH_SHORT).show()
                        finish()
                    }
                    else sendError()
                }
            }
            // Save only acts in Change mode and writes the same fields as publish; in any other
            // mode the tap changes nothing beyond the whitespace cleanup.
            R.id.save_id -> {
                if(intent.getStringExtra("Status") == "Change") {
                    if(isSuccess()) {
                        db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("Photo", profilePhotoString)
                        db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("Title", title_id.text.toString())
                        db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("Text", text_id.text.toString())
                        db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("FromMen", fromMen_id.text.toString())
                        db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("ToMen", toMen_id.text.toString())
                        db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("NameGame", nameGame_id.selectedItem.toString())
                        db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("Goal", whatTeam_id.selectedItem.toString())
                        db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("TimePlay", howTimePlay_id.selectedItem.toString())
                        db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("lvlGame", Integer.toString(lvl_id.progress))
                        when (nameGame_id.selectedItemPosition) {
                            34 -> db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("BrieflyNameGame", "WOT")
                            30 -> db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("BrieflyNameGame", "Tom Clancy'c RS")
                            24 -> db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("BrieflyNameGame", "RDR 2")
                            20 -> db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("BrieflyNameGame", "MN: World")
                            19 -> db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("BrieflyNameGame", "LoL")
                            16 -> db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("BrieflyNameGame", "GTA V")
                            13 -> db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("BrieflyNameGame", "Fortnite: BR")
                            11 -> db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("BrieflyNameGame", "EFT")
                            7 -> db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("BrieflyNameGame", "CS: Source")
                            6 -> db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("BrieflyNameGame", "CS:GO")
                            5 -> db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("BrieflyNameGame", "COD")
                            3 -> db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("BrieflyNameGame", "Проект Армата")
                            1 -> db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("BrieflyNameGame", "ARK: SE")
                            else -> db.collection(COLLECTION).document(intent.getStringExtra("idDoc")!!).update("BrieflyNameGame", nameGame_id.selectedItem.toString())
                        }
                        Toast.makeText(this, resources.getString(R.string.changes_saved), Toast.LENGTH_SHORT).show()
                        finish()
                    }
                    else sendError()
                }
            }
            //Вернуться назад
            else -> finish()
        }
        return true
    }

    /**
     * Form check used before any write. It needs a title of at least 10 characters, both player
     * counts filled with from not above to, and no spinner left on the "not specified" text; e.g.
     * from 5 and to 3 fails. The counts are parsed with toInt, which throws on text that is not a
     * whole number.
     */
    fun isSuccess(): Boolean {
        return when {
            title_id.text.length < 10 -> false
            fromMen_id.text.toString() == "" || toMen_id.text.toString() == "" -> false
            fromMen_id.text.toString().toInt() > toMen_id.text.toString().toInt() -> false
            nameGame_id.selectedItem.toString() == resources.getString(R.string.not_specifieds) -> false
            whatTeam_id.selectedItem.toString() == resources.getString(R.string.not_specifieds) -> false
            howTimePlay_id.selectedItem.toString() == resources.getString(R.string.not_specifieds) -> false
            else -> true
        }
    }

    /*______Добавление_данных_в_БД______Добавление_данных_в_БД______Добавление_данных_в_БД______Добавление_данных_в_БД__
  __Добавление_данных_в_БД___Добавление_данных_в_БД______Добавление_данных_в_БД______Добавление_данных_в_БД______________*/

    private var uniqiuId: String? = null
    private var profilePhotoString: String? = null

    /**
     * Builds and stores a new ad. The form values go into userData first, then an id is made and
     * the payment arguments set, and finally the user document is read. Only inside that callback,
     * for a confirmed user, are Photo and STATUS added and the ad written, so those steps must
     * stay in the callback.
     */
    fun sendDB() {
        showProgressDialog()

        userData["Title"] = title_id.text.toString()
        userData["Text"] = text_id.text.toString()
        userData["FromMen"] = fromMen_id.text.toString()
        userData["ToMen"] = toMen_id.text.toString()
        when (nameGame_id.selectedItemPosition) {
            34 -> userData["BrieflyNameGame"] = "WOT"
            30 -> userData["BrieflyNameGame"] = "Tom Clancy'c RS"
            24 -> userData["BrieflyNameGame"] = "RDR 2"
            20 -> userData["BrieflyNameGame"] = "MN: World"
            19 -> userData["BrieflyNameGame"] = "LoL"
            16 -> userData["BrieflyNameGame"] = "GTA V"
            13 -> userData["BrieflyNameGame"] = "Fortnite: BR"
            11 -> userData["BrieflyNameGame"] = "EFT"
            7 -> userData["BrieflyNameGame"] = "CS: Source"
            6 -> userData["BrieflyNameGame"] = "CS:GO"
            5 -> userData["BrieflyNameGame"] = "COD"
            3 -> userData["BrieflyNameGame"] = "Проект Армата"
            1 -> userData["BrieflyNameGame"] = "ARK: SE"
            else -> userData["BrieflyNameGame"] = nameGame_id.selectedItem.toString()
        }


        userData["userId"] = user.uid
        userData["NameGame"] = nameGame_id.selectedItem.toString()
        userData["Goal"] = whatTeam_id.selectedItem.toString()
        userData["TimePlay"] = howTimePlay_id.selectedItem.toString()
        userData["lvlGame"] = lvl_id.progress.toString()
        // Both timestamps are filled in by the server when the write lands, so the creation time
        // and the bump time start equal.
        userData["Date"] = FieldValue.serverTimestamp()
        userData["DateUp"] = FieldValue.serverTimestamp()

        // Builds a 28-character id, each character drawn uniformly by SecureRandom from the 62
        // letters and digits.
        val random = SecureRandom()
        var ID = false
        val sb = StringBuilder(28)
        while (!ID) {
            for (i in 0..27) {
                val rndCharAt = random.nextInt("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".length)
                val rndChar = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"[rndCharAt]
                sb.append(rndChar)
            }
            val s = sb.toString()
            // Reads the whole user collection and compares each document's id field with the
            // candidate; a match sets idTaken.
            db.collection("user").get().addOnCompleteListener(TaskExecutors.MAIN_THREAD, OnCompleteListener<QuerySnapshot> {
                if (it.isSuccessful) {
                    for (document in it.result!!) {
                        if (document.getString("id") == s) idTaken = 1
                    }
                }
            })
            if (idTaken != 1) ID = true
        }
        uniqiuId = sb.toString()
        // The stored id and the document name are the prefix plus the random part, while argsPay
        // carries the random part alone, e.g. "game_aB3..." in the document and "aB3..." for the
        // dialog.
        userData["id"] = COLLECTION_BRIEFLY + sb.toString()
        argsPay.putString("id", uniqiuId)
        argsPay.putString("collection", COLLECTION)
        // STATUS "1" is passed to the payment dialog; the ad's own STATUS is decided later from
        // myAd.
        argsPay.putString("STATUS", "1")
        argsPay.putString("collection_briefly", COLLECTION_BRIEFLY)
        dialogFragment!!.setArguments(argsPay)
        // The analytics event is sent once per sendDB call, before the user check decides whether
        // the ad is written.
        YandexMetrica.reportEvent("Создано объявление - игры")




        // Second read: the user's own document decides whether the ad can be published.
        db.collection("user").document(user.uid).get().addOnCompleteListener(TaskExecutors.MAIN_THREAD, OnCompleteListener<DocumentSnapshot> {
            // The error shows when the read fails or the document's id differs from the uid; for
            // example, a missing id field gives null, which never matches.
            if (!it.isSuccessful || user.uid != it.result!!.getString("id")) {
                hideProgressDialog()
                Toast.makeText(this, resources.getString(R.string.error), Toast.LENGTH_SHORT).show()
            }
            if (it.isSuccessful) {
                // The user document must hold its own uid under "id", or none of the branches
                // below run, and the error above is shown instead.
                if (user.uid == it.result!!.getString("id")) {
                    STATUS_EDENTIFICATION = it.result!!.getString("Status")
                    // Unchecked cast. A missing field gives null, which is treated the same as a
                    // short list below.
                    myAd = it.result!!.get("myAd") as MutableList<String>?
                    userData["Photo"] = it.result!!.getString("Photo")
                    hideProgressDialog()

                    // A missing myAd or one with up to 3 entries gives STATUS "1" and the payment
                    // dialog; 4 or more give STATUS "0" and the moderation dialog. For example, 3
                    // earlier ads still open the payment dialog, since the count is read before
                    // this ad's id is added.
                    if (STATUS_EDENTIFICATION == "Confirm") {
                        if (myAd == null) {
                            userData["STATUS"] = "1"
                            dialogFragment!!.show(supportFragmentManager, "custom")
                        } else if (myAd!!.size <= 3) {
                            userData["STATUS"] = "1"
                            dialogFragment!!.show(supportFragmentManager, "custom")
                        } else if (myAd!!.size > 3) {
                            userData["STATUS"] = "0"
                            moderationDialog!!.show(supportFragmentManager, "custom")
                        }
                        // Written after STATUS is set. The new id joins myAd through arrayUnion,
                        // which leaves the list unchanged if the id is already there.
                        db.collection(COLLECTION).document(COLLECTION_BRIEFLY + uniqiuId).set(userData)
                        db.collection("user").document(user.uid).update("myAd", FieldValue.arrayUnion(COLLECTION_BRIEFLY + uniqiuId))



                        // Creates the counter subdocument at openData/openData under the new ad,
                        // starting at "0" stored as text.
                        openData["new comments"] = "0"
                        db.collection(COLLECTION).document(COLLECTION_BRIEFLY + uniqiuId).collection("openData").document("openData").set(openData)
                    } else {
                        // An unconfirmed user gets a verification mail and a toast built from two
                        // text pieces around the Mail field, and nothing is written.
                        user.sendEmailVerification()
                        Toast.makeText(this, resources.getString(R.string.acc_not_verify_1)
                                + it.result!!.getString("Mail")
                                + resources.getString(R.string.acc_not_verify_2), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }

    /*______ОШИБКИ_______ОШИБКИ_______ОШИБКИ_______ОШИБКИ_______ОШИБКИ_______ОШИБКИ_______ОШИБКИ_______
    ______ОШИБКИ_______ОШИБКИ_______ОШИБКИ_______ОШИБКИ_______ОШИБКИ_______ОШИБКИ_______ОШИБКИ_______*/

    fun sendError() {
        // Marks each failing field after a rejected form. Title and text errors show the limit and
        // the current length, e.g. a 7-character title ends in "7/12)". An empty error string
        // marks a label without message text, and null clears an earlier mark.
        if (title_id.text.length < 12) title_id.error = resources.getString(R.string.few_characters) + findViewById<EditText>(R.id.title_id).length() + "/12)"
        if (text_id.text.length < 20) text_id.error = resources.getString(R.string.few_characters) + findViewById<EditText>(R.id.text_id).length() + "/20)"
        if (fromMen_id.text.toString() == "" || toMen_id.text.toString() == "") menText_id.error = ""
        else {
            // Same order rule as isSuccess: a from count above the to count, e.g. 8 and 4, marks
            // the player label.
            if (fromMen_id.text.toString().toInt() > toMen_id.text.toString().toInt()) menText_id.error = ""
            else menText_id.error = null
        }
        if (nameGame_id.selectedItem.toString() == resources.getString(R.string.not_specifieds)) nameGameText_id.error = ""
        else nameGameText_id.error = null
        if (whatTeam_id.selectedItem.toString() == resources.getString(R.string.not_specifieds)) whatTeamText_id.error = ""
        else whatTeamText_id.error = null
        if (howTimePlay_id.selectedItem.toString() == resources.getString(R.string.not_specifieds)) howTimePlayText_id.error = ""
        else howTimePlayText_id.error = null
    }
}
