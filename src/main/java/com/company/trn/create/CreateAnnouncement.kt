/*
 * Runs a five-page wizard in which the user picks a game, a skill level, a goal and a team size
 * from image lists, then types a title, and saves the result as an announcement in Firestore.
 * onCreate draws a random id, fills one list per page into screenList, and wires a ViewPager with
 * back and next buttons. Taps on list items arrive in onElementViewPagerClick and title edits
 * arrive in onTextViewType; both store the choice in private string fields. On the last page the
 * next button checks those fields and reads the user's profile to confirm identity and the time
 * since the last announcement. It then writes the announcement, its openData subdocument and the
 * profile updates.
 */
package com.company.trn.create

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.viewpager.widget.ViewPager
import com.company.trn.HaveBoosterDF
import com.company.trn.HaventBoosterDF
import com.company.trn.LoadActivity
import com.company.trn.ModerationDialog
import com.company.trn.R
import com.company.trn.adapters.CreateAnnouncementAdapter
import com.company.trn.adapters.CreateAnnouncementRvList
import com.company.trn.dialogFragments.FreeOrPayDialogFragment
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import unnamed.AnnouncementPhotoLoader
import java.security.SecureRandom

/**
 * Implements OnElementViewPagerClick so the adapter can report list taps and title edits back
 * through onElementViewPagerClick and onTextViewType.
 */
class CreateAnnouncement : LoadActivity(), OnElementViewPagerClick {

    /**
     * Each list item's third constructor argument matches the index of the page it belongs to,
     * from 0 for games to 3 for team size.
     */
    val gameList = mutableListOf<CreateAnnouncementRvList>()
    val lvlList = mutableListOf<CreateAnnouncementRvList>()
    val goalList = mutableListOf<CreateAnnouncementRvList>()
    val teamList = mutableListOf<CreateAnnouncementRvList>()
    /**
     * titleList is never filled here and only reserves the fifth page; the title and description
     * typed there reach this class through onTextViewType.
     */
    val titleList = mutableListOf<CreateAnnouncementRvList>()
    /**
     * Order here is page order: 0 games, 1 level, 2 goal, 3 team size, 4 title. The validation
     * branch jumps to these indexes directly, so reordering the lists means changing it too.
     */
    val screenList = mutableListOf<List<CreateAnnouncementRvList>>()

    lateinit var db : FirebaseFirestore
    lateinit var user: FirebaseUser

    /**
     * userData collects the fields written to the announcement document; openData becomes that
     * document's openData subdocument.
     */
    lateinit var userData : MutableMap<String, Any?>
    lateinit var openData : MutableMap<String, Any>
    private var moderationDialog : ModerationDialog? = null

    // Set to 1 when a generated id is already taken
    var idTaken = 0

    private var uniqiuId : String? = null
    private var myAd : MutableList<String>? = null
    var profilePhotoString : String? = null
    private var STATUS_EDENTIFICATION : String? = null
    /**
     * Read at submit time: a value of 1 or more shows HaveBoosterDF, otherwise HaventBoosterDF is
     * shown; the value is also passed on in argsPay.
     */
    var booster = 0

    /**
     * One hint per page, picked by page position in onPageSelected, so its five entries must stay
     * in step with the five lists in screenList.
     */
    private val adviceArr = listOf("Выберите игру","Укажите скилл тиммейта","Для чего вам тиммейт?","Сколько тиммейтов нужно?", "Осталось совсем немного")

    private lateinit var argsPay : Bundle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_announcement)

        // A signed-in user is required; with none, the !! throws before the screen is built.
        user = FirebaseAuth.getInstance().currentUser!!
        argsPay = Bundle()
        db = FirebaseFirestore.getInstance()
        userData = HashMap()
        openData = HashMap()

        FreeOrPayDialogFragment()
        moderationDialog = ModerationDialog()

        //RANDOM ID
        val dictionary = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
        // Each id character is drawn from the 62 dictionary symbols with SecureRandom, 28
        // characters per id.
        val lengthDict = dictionary.length
        val random = SecureRandom()
        val builder = StringBuilder(28)

        loop@ while (true){
            for ( i in 0..27) {
                builder.append(dictionary[random.nextInt(lengthDict)])
            }
            val s = builder.toString()

            // Check if id exists
            db.collection(COLLECTION).get().addOnCompleteListener { task ->
                if(task.isSuccessful){
                    // Scans every document in the game collection for an "id" field equal to the
                    // prefixed candidate; a match sets idTaken.
                    loop@ for (checkId in task.result!!){
                        if(checkId.getString("id") == COLLECTION_BRIEFLY + s){
                            idTaken = 1
                            break@loop
                        }
                    }
                }
            }

            if(idTaken == 1){
                continue@loop
            }
            break@loop
        }

        // The stored document key and its "id" field are COLLECTION_BRIEFLY followed by this
        // value.
        uniqiuId = builder.toString()
        uniqiuId = builder.toString()



        gameList.add(CreateAnnouncementRvList("ARK: Survival Evolved",R.mipmap.game_ark,0 , true))
        gameList.add(CreateAnnouncementRvList("Arma 3",R.mipmap.game_arma,0))
        gameList.add(CreateAnnouncementRvList("Albion online",R.mipmap.game_albion,0))
        gameList.add(CreateAnnouncementRvList("Battlefield",R.mipmap.game_battlefield,0))
        gameList.add(CreateAnnouncementRvList("Call of Duty",R.mipmap.game_call_of_duty,0))
        gameList.add(CreateAnnouncementRvList("Counter-Strike: Global Offensive",R.mipmap.game_csgo,0))
        gameList.add(CreateAnnouncementRvList("Counter-Strike: Source",R.mipmap.game_cs_source,0))
        gameList.add(CreateAnnouncementRvList("Counter-Strike 1.6",R.mipmap.game_cs1_6,0))
        gameList.add(CreateAnnouncementRvList("Dead",R.mipmap.game_dead,0))
        gameList.add(CreateAnnouncementRvList("Dota 2",R.mipmap.game_dota2,0))
        gameList.add(CreateAnnouncementRvList("EVE Online",R.mipmap.game_eve,0))
        gameList.add(CreateAnnouncementRvList("Escape from Tarkov",R.mipmap.game_escape_from_tarkow,0))
        gameList.add(CreateAnnouncementRvList("FIFA",R.mipmap.game_fifa,0))
        gameList.add(CreateAnnouncementRvList("Fortnite: Battle Royale",R.mipmap.game_fortnite,0))
        gameList.add(CreateAnnouncementRvList("Garry's Mod",R.mipmap.game_garrys_mod,0))
        gameList.add(CreateAnnouncementRvList("PUBG",R.mipmap.game_pubg,0))
        gameList.add(CreateAnnouncementRvList("Grand Theft Auto Online",R.mipmap.game_gta_online,0))
        gameList.add(CreateAnnouncementRvList("League of Legends",R.mipmap.game_league_of_legends,0))
        gameList.add(CreateAnnouncementRvList("Pay Day 2",R.mipmap.game_pay_day_2,0))
        gameList.add(CreateAnnouncementRvList("Red Dead Redepthion 2",R.mipmap.game_red_dead_redepthion_2,0))
        gameList.add(CreateAnnouncementRvList("Rocket League",R.mipmap.game_rocket_league,0))
        gameList.add(CreateAnnouncementRvList("Rust",R.mipmap.game_rust,0))
        gameList.add(CreateAnnouncementRvList("SAMP",R.mipmap.game_samp,0))
        gameList.add(CreateAnnouncementRvList("Tom Clancy's Rainbow Six",R.mipmap.game_tom_clancys_rainbow_six,0))
        gameList.add(CreateAnnouncementRvList("Warface",R.mipmap.game_warface,0))
        gameList.add(CreateAnnouncementRvList("Warframe",R.mipmap.game_warframe,0))
        gameList.add(CreateAnnouncementRvList("World of Tanks",R.mipmap.game_world_of_tanks,0))
        gameList.add(CreateAnnouncementRvList("Другая",R.mipmap.game_other,0))
        screenList.add(gameList)

        //LVL
        lvlList.add(CreateAnnouncementRvList("Начинающий",R.mipmap.lvl_action_beginning,1))
        lvlList.add(CreateAnnouncementRvList("Средний",R.mipmap.lvl_actioin_middle,1))
        lvlList.add(CreateAnnouncementRvList("Киберспортсмен",R.mipmap.lvl_action_professional,1))
        screenList.add(lvlList)

        //GOAL
        goalList.add(CreateAnnouncementRvList("Развлечения",R.mipmap.goal_entertainment,2))
        goalList.add(CreateAnnouncementRvList("Тренировки",R.mipmap.goal_training,2))
        goalList.add(CreateAnnouncementRvList("Турнир",R.mipmap.goal_tournament,2))
        screenList.add(goalList)

        //TEAM PEOPLE
        teamList.add(CreateAnnouncementRvList("1 - 2",R.mipmap.game_action_team_little,3))
        teamList.add(CreateAnnouncementRvList("3 - 5",R.mipmap.game_action_team_middle,3))
        teamList.add(CreateAnnouncementRvList("6 и больше",R.mipmap.game_action_team_many,3))
        screenList.add(teamList)

        //SEND TITLE
        screenList.add(titleList)


        // A limit of 10 is more than the five pages, so ViewPager keeps every page attached rather
        // than rebuilding pages as the user moves back and forth.
        val viewPager = findViewById<ViewPager>(R.id.viewpager_id)
        val adapter = CreateAnnouncementAdapter(this,screenList,this)
        viewPager.adapter = adapter
        viewPager.offscreenPageLimit = 10

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // When the adapter adds one view per page, childCount minus one is the last page
            // index, so the next button shows a check mark on the title page and an arrow on the
            // others.
            override fun onPageSelected(position: Int) {
                val adText = this@CreateAnnouncement.findViewById<TextView>(R.id.advice_id)
                adText.text = adviceArr[position]

                val pager = findViewById<ViewPager>(R.id.viewpager_id)
                if (pager.childCount-1 == position) {
                    val buttonNext = this@CreateAnnouncement.findViewById<ImageButton>(R.id.button_next)
                    buttonNext.setImageDrawable(this@CreateAnnouncement.resources.getDrawable(R.drawable.check_mark))
                } else {
                    val buttonNext = this@CreateAnnouncement.findViewById<ImageButton>(R.id.button_next)
                    buttonNext.setImageDrawable(this@CreateAnnouncement.resources.getDrawable(R.drawable.game_next))
                }
            }

        })


        // back
        val backBu = findViewById<ImageButton>(R.id.button_back)
        // Steps back one page; on the first page it closes the activity instead.
        backBu.setOnClickListener {
            val pager = findViewById<ViewPager>(R.id.viewpager_id)
            if(pager.currentItem > 0){
                val pager = findViewById<ViewPager>(R.id.viewpager_id)
                pager.currentItem = pager.currentItem - 1
            } else if ( findViewById<ViewPager>(R.id.viewpager_id).currentItem == 0){
                finish()
            }
        }

        // next
        val nextBu = findViewById<ImageButton>(R.id.button_next)
        // Advances one page until the last one; on the last page it validates the collected
        // choices and starts the save.
        nextBu.setOnClickListener {
            val pager = findViewById<ViewPager>(R.id.viewpager_id)
            if(pager.currentItem < screenList.size - 1){
                val pager = findViewById<ViewPager>(R.id.viewpager_id)
                pager.currentItem = pager.currentItem + 1
            } else {

                // The title must be longer than 10 characters, counted before trimming, and every
                // list choice must be made.
                if (title.length > 10 && nameGameFull.isNotEmpty() && skillGame.isNotEmpty() && goalGame.isNotEmpty() && teamCount.isNotEmpty()) {
                    showProgressDialog()
                    userData["Title"]              = title.trim()
                    userData["Text"]               = description.trim()
                    userData["NameGame"]           = nameGameFull
                    userData["BrieflyNameGame"]    = nameGameShort
                    // FromMen takes the first character of the team-size text; for example, "3 -
                    // 5" gives "3".
                    userData["FromMen"]            = teamCount[0].toString()
                    userData["userId"]             = user.uid
                    // Texts of up to 7 characters are ranges, so ToMen takes the last character:
                    // "1 - 2" gives "2". "6 и больше" has 10 characters, so ToMen repeats the
                    // first character and both fields become "6".
                    if(teamCount.length <= 7){
                        userData["ToMen"]          = teamCount[teamCount.length - 1].toString()
                    } else {
                        userData["ToMen"]          = teamCount[0].toString()
                    }
                    userData["Goal"]               = goalGame
                    userData["TimePlay"]           = "-"
                    userData["lvlGame"]            = skillGame
                    // Firestore replaces these placeholders with the server's time when the
                    // document is written.
                    userData["Date"]               = FieldValue.serverTimestamp()
                    userData["DateUp"]             = FieldValue.serverTimestamp()
                    userData["id"]                 = COLLECTION_BRIEFLY + uniqiuId

                    argsPay.putString("id",uniqiuId)
                    argsPay.putString("userId",user.uid)
                    argsPay.putInt("booster",booster)
                    // Only haveBoosterDF receives these arguments; haventBoosterDF and the
                    // moderation dialog are shown without them.
                    haveBoosterDF.arguments = argsPay


                    //TIME LIMIT CREATE ANNOUNCEMENT
                    db.collection("user").document(user.uid).get().addOnCompleteListener { task ->
                        if(!task.isSuccessful || user.uid != task.result!!.getString("id")){
                            hideProgressDialog()
                            Toast.makeText(this, resources.getString(R.string.error), Toast.LENGTH_SHORT).show()
                        }
                        if(task.isSuccessful){
                            // Nothing is saved unless the profile's stored "id" equals the
                            // signed-in uid; otherwise the error above is shown.
                            if(user.uid == task.result!!.getString("id")){

                                // The profile supplies the status, the photo copied into the
                                // announcement, and the list of the user's earlier announcement
                                // ids.
                                STATUS_EDENTIFICATION = task.result!!.getString("Status")
                                userData["Photo"] = task.result!!.getString("Photo")
                                myAd = task.result!!["myAd"] as MutableList<String>?

                                val nowSeconds: Float
                                // dateLimit counts days since lastAdDate; with no lastAdDate it
                                // stays at 100, so a user's first announcement passes the limit.
                                var dateLimit = 100.0f
                                if (task.result!!.getDate("lastAdDate") !== null) {
                                    nowSeconds = System.currentTimeMillis().toFloat()
                                    val date = task.result!!.getDate("lastAdDate")!!.time
                                    val diff = nowSeconds - date

                                    // Milliseconds become days step by step: a gap of 43,200,000
                                    // ms is 43,200 s, then 720 min, then 12 h, then 0.5 days.
                                    val second = diff / 1000
                                    val minute = second / 60.toFloat()
                                    val hour = minute / 60
                                    dateLimit = hour / 24
                                }

                                hideProgressDialog()
                                // 0.6 days is 14.4 hours. A 20-hour gap (about 0.83) gives STATUS
                                // "1" and a booster dialog; the 12-hour example gives STATUS "0"
                                // and the moderation dialog.
                                if(dateLimit > 0.6){
                                    userData["STATUS"] = "1"
                                    if(booster >= 1){
                                        haveBoosterDF.show(supportFragmentManager,"custom")
                                    } else {
                                        haventBoosterDF.show(supportFragmentManager,"custom")
                                    }
                                } else {
                                    myAd!!.size
                                    userData["STATUS"] = "0"
                                    moderationDialog!!.show(supportFragmentManager,"custom")
                                }

                                // The announcement is written in both branches, and only STATUS
                                // differs. The writes are not chained, so none of them waits for
                                // another to finish.
                                db.collection(COLLECTION).document(COLLECTION_BRIEFLY+uniqiuId).set(userData)
                                openData["new comments"] = "0"
                                // arrayUnion adds the id to myAd without duplicating an existing
                                // entry. lastAdDate gets the server time that the next submission
                                // measures against.
                                db.collection("user").document(user.uid).update("myAd",FieldValue.arrayUnion(COLLECTION_BRIEFLY + uniqiuId))
                                db.collection("user").document(user.uid).update("lastAdDate",FieldValue.serverTimestamp())
                                db.collection(COLLECTION).document(COLLECTION_BRIEFLY + uniqiuId).collection("openData").document("openData").set(openData)

                            }
                        }
                    }
                } else {
                    // Checks run from the last page to the first, so every missing item raises a
                    // toast but the pager ends on the earliest incomplete page; for example, no
                    // game and no goal leaves it on page 0.
                    if (title.length <= 10){
                        findViewById<ViewPager>(R.id.viewpager_id).currentItem = 4
                        Toast.makeText(this,"Заполните заголовок!)",Toast.LENGTH_LONG).show()
                    }
                    if (teamCount.isEmpty()){
                        findViewById<ViewPager>(R.id.viewpager_id).currentItem = 3
                        Toast.makeText(this,"Укажите сколько тиммейтов вам нужно!)",Toast.LENGTH_LONG).show()
                    }

                    if (goalGame.isEmpty()){
                        findViewById<ViewPager>(R.id.viewpager_id).currentItem = 2
                        Toast.makeText(this,"Укажите для чего вам нужен тиммейт!)",Toast.LENGTH_LONG).show()
                    }

                    if (skillGame.isEmpty()){
                        findViewById<ViewPager>(R.id.viewpager_id).currentItem = 1
                        Toast.makeText(this,"Укажите скилл тиммейта!)",Toast.LENGTH_LONG).show()
                    }

                    if (nameGameFull.isEmpty()){
                        findViewById<ViewPager>(R.id.viewpager_id).currentItem = 0
                        Toast.makeText(this,"Выберите игру!)",Toast.LENGTH_LONG).show()
                    }
                }
            }
        }



        // Load the user's profile data
        db.collection("user").document(user.uid).get().addOnSuccessListener(AnnouncementPhotoLoader(0,this))
        // Both reads hand their result to AnnouncementPhotoLoader, with 0 for the profile document
        // and 1 for its openData document.
        db.collection("user").document(user.uid).collection("openData").document("openData")
            .get().addOnSuccessListener(AnnouncementPhotoLoader(1,this))
    }

    //VARIABLES
    private var nameGameFull                = ""
    /**
     * These fields are filled by onElementViewPagerClick and onTextViewType and read by the
     * next-button validation; an empty string means nothing has been chosen yet.
     */
    private var nameGameShort               = ""
    private var title                       = ""
    private var description                 = ""
    private var skillGame                   = ""
    private var goalGame                    = ""
    private var teamCount                   = ""

    // Fragments
    private var haveBoosterDF = HaveBoosterDF()
    private var haventBoosterDF = HaventBoosterDF()

    //MYAD BRIEFLY
    val COLLECTION           = "game"
    /**
     * Although declared below onCreate, these are set during construction, before onCreate runs,
     * so the id check and the writes see their values.
     */
    val COLLECTION_BRIEFLY   = "game_"

    /**
     * The pager advances before the choice is stored. Sections 0 to 3 are within screenList.size
     * (5), so a tap on any list page moves forward.
     */
    override fun onElementViewPagerClick(view : View, text : String, section : Int) {
        if (section <= screenList.size){
            val pager = findViewById<ViewPager>(R.id.viewpager_id)
            pager.currentItem = pager.currentItem + 1
        }

        // Refreshes the adapter so the pages can redraw after the choice.
        findViewById<ViewPager>(R.id.viewpager_id).adapter?.notifyDataSetChanged()

        when (section){
            0 -> {
                nameGameFull = text
                // Long game names get a short form for the header and the BrieflyNameGame field.
                // Other names are kept unchanged, so "Rust" stays "Rust".
                val shortName = when(nameGameFull){
                    "League of Legends" -> "LoL"
                    "Counter-Strike: Global Offensive" -> "CS:GO"
                    "Call of Duty" -> "COD"
                    "Escape from Tarkov" -> "EFT"
                    "Fortnite: Battle Royale" -> "Fortnite: BR"
                    "Red Dead Redepthion 2" -> "RDR 2"
                    "World of Tanks" -> "WOT"
                    "Grand Theft Auto Online" -> "GTA Online"
                    "Counter-Strike: Source" -> "CS:Source"
                    "Tom Clancy's Rainbow Six" -> "Tom Clancy'c RS"
                    else -> nameGameFull
                }
                nameGameShort = shortName

                findViewById<TextView>(R.id.nameGame_id).text = nameGameShort
            }

            1 -> {
                skillGame = text
                findViewById<TextView>(R.id.skill_id).text = skillGame
            }

            // Goal and team size are only stored; no header view shows them.
            2 -> goalGame = text
            3 -> teamCount = text
        }
    }


    /**
     * The header shows the title, or a placeholder when it is empty. The raw text is kept for the
     * length check and trimmed only when saved.
     */
    override fun onTextViewType(title: String, description: String) {
        this.title = title
        this.description = description
        if(title.isNotEmpty()){
            findViewById<TextView>(R.id.title_template_id).text = title
        } else {
            findViewById<TextView>(R.id.title_template_id).text = "Заголовок"
        }
    }

}
