/*
 * Lets the user pick favourite games from a fixed list, saves them as a comma-joined string under
 * LOVE_GAMES in the PROFILE preferences, and updates Firebase Cloud Messaging topic subscriptions
 * to match. onCreate reads the saved string into selectedGame and keeps a snapshot in
 * originalySelectedGame. The adapter reports changes through OnLoveGameClick, which swaps in its
 * list and rebuilds the rows via loadGame. On proceed, the LOVE_GAME_SUBSCRIBE flag picks a path:
 * resubscribe by comparing the snapshot with the current selection, or unsubscribe every snapshot
 * game and only save. A first start then opens MainActivity, while later visits just close.
 */
package com.company.trn

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.company.trn.adapters.LoveGameAdapter
import com.company.trn.adapters.LoveGameData
import com.google.firebase.messaging.FirebaseMessaging

/**
 * Registers itself as the adapter's click listener, passed as the third constructor argument in
 * onCreate.
 */
class ChoiceLoveGame : AppCompatActivity(), OnLoveGameClickListener {

    /**
     * Assigned in onCreate before any read; the button and checkbox listeners use it later.
     */
    lateinit var mSetting: SharedPreferences
    /**
     * Backing list shared by reference with the adapter, so loadGame clears and refills this same
     * instance instead of reassigning it, and then notifies.
     */
    var gameList: MutableList<LoveGameData> = ArrayList()
    var selectedGame: ArrayList<String> = ArrayList()
    /**
     * Snapshot of the names saved before this visit; the proceed handler compares it with
     * selectedGame to find unchecked games to unsubscribe.
     */
    var originalySelectedGame: ArrayList<String> = ArrayList()
    /**
     * Filled only inside the resubscribe branch of the proceed handler.
     */
    var unsubscribeGame: ArrayList<String> = ArrayList()
    /**
     * Stays true only when no LOVE_GAMES string is saved, and decides whether proceed launches
     * MainActivity.
     */
    var isFirstStart: Boolean = true

    /**
     * Takes the adapter's whole list as the new selection, by reference and not as a copy, and
     * rebuilds the rows so each entry sees it; nameGame is not used here.
     */
    override fun OnLoveGameClick(nameGame: String, games: ArrayList<String>) {
        selectedGame = games
        loadGame()
    }

    /**
     * Rebuilds all 28 entries from scratch; each gets the same selectedGame reference plus its
     * title, image and short description string.
     */
    fun loadGame() {
        gameList.clear()
        gameList.add(LoveGameData("ARK: Survival Evolved", R.mipmap.game_ark, selectedGame, resources.getString(R.string.game_briefly_ark_se)))
        gameList.add(LoveGameData("Arma 3", R.mipmap.game_arma, selectedGame, resources.getString(R.string.game_briefly_arma_3)))
        gameList.add(LoveGameData("Albion online", R.mipmap.game_albion, selectedGame, resources.getString(R.string.game_briefly_albion)))
        gameList.add(LoveGameData("Battlefield", R.mipmap.game_battlefield, selectedGame, resources.getString(R.string.game_briefly_battlefield)))
        gameList.add(LoveGameData("Call of Duty", R.mipmap.game_call_of_duty, selectedGame, resources.getString(R.string.game_briefly_call_of_duty)))
        gameList.add(LoveGameData("Counter-Strike: Global Offensive", R.mipmap.game_csgo, selectedGame, resources.getString(R.string.game_briefly_cs_go)))
        gameList.add(LoveGameData("Counter-Strike: Source", R.mipmap.game_cs_source, selectedGame, resources.getString(R.string.game_briefly_cs_source)))
        gameList.add(LoveGameData("Counter-Strike 1.6", R.mipmap.game_cs1_6, selectedGame, resources.getString(R.string.game_briefly_cs_1_6)))
        gameList.add(LoveGameData("Dead", R.mipmap.game_dead, selectedGame, resources.getString(R.string.game_briefly_dead)))
        gameList.add(LoveGameData("Dota 2", R.mipmap.game_dota2, selectedGame, resources.getString(R.string.game_briefly_dota)))
        gameList.add(LoveGameData("EVE Online", R.mipmap.game_eve, selectedGame, resources.getString(R.string.game_briefly_eve)))
        gameList.add(LoveGameData("Escape from Tarkov", R.mipmap.game_escape_from_tarkow, selectedGame, resources.getString(R.string.game_briefly_escape_from_tarkov)))
        gameList.add(LoveGameData("FIFA", R.mipmap.game_fifa, selectedGame, resources.getString(R.string.game_briefly_fifa)))
        gameList.add(LoveGameData("Fortnite: Battle Royale", R.mipmap.game_fortnite, selectedGame, resources.getString(R.string.game_briefly_fortnite)))
        gameList.add(LoveGameData("Garry's Mod", R.mipmap.game_garrys_mod, selectedGame, resources.getString(R.string.game_briefly_garry_mode)))
        gameList.add(LoveGameData("PUBG", R.mipmap.game_pubg, selectedGame, resources.getString(R.string.game_briefly_pubg)))
        gameList.add(LoveGameData("Grand Theft Auto Online", R.mipmap.game_gta_online, selectedGame, resources.getString(R.string.game_briefly_gta_online)))
        gameList.add(LoveGameData("League of Legends", R.mipmap.game_league_of_legends, selectedGame, resources.getString(R.string.game_briefly_lol)))
        gameList.add(LoveGameData("Pay Day 2", R.mipmap.game_pay_day_2, selectedGame, resources.getString(R.string.game_briefly_pay_day)))
        gameList.add(LoveGameData("Red Dead Redepthion 2", R.mipmap.game_red_dead_redepthion_2, selectedGame, resources.getString(R.string.game_briefly_rdr)))
        gameList.add(LoveGameData("Rocket League", R.mipmap.game_rocket_league, selectedGame, resources.getString(R.string.game_briefly_rocket_league)))
        gameList.add(LoveGameData("Rust", R.mipmap.game_rust, selectedGame, resources.getString(R.string.game_briefly_rust)))
        gameList.add(LoveGameData("SAMP", R.mipmap.game_samp, selectedGame, resources.getString(R.string.game_briefly_samp)))
        gameList.add(LoveGameData("Tom Clancy's Rainbow Six", R.mipmap.game_tom_clancys_rainbow_six, selectedGame, resources.getString(R.string.game_briefly_tom_clancys)))
        gameList.add(LoveGameData("Warface", R.mipmap.game_warface, selectedGame, resources.getString(R.string.game_briefly_warface)))
        gameList.add(LoveGameData("Warframe", R.mipmap.game_warframe, selectedGame, resources.getString(R.string.game_briefly_warframe)))
        gameList.add(LoveGameData("World of Tanks", R.mipmap.game_world_of_tanks, selectedGame, resources.getString(R.string.game_briefly_wot)))
        // The Другая entry uses a literal description instead of a string resource, and the
        // resubscribe branch never makes a topic for it.
        gameList.add(LoveGameData("Другая", R.mipmap.game_other, selectedGame, "Другая"))

        // The list's adapter must be set before loadGame runs, or the !! throws.
        val recyclerView = findViewById<RecyclerView>(R.id.gameList_id)
        recyclerView.adapter!!.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choice_love_game)

        mSetting = getSharedPreferences("PROFILE", MODE_PRIVATE)

        // Runs before the change listener is attached at the end of onCreate, so restoring the
        // saved state does not write back to preferences.
        findViewById<CheckBox>(R.id.subscribe_checkbox_id).isChecked = mSetting.getBoolean("LOVE_GAME_SUBSCRIBE", true)

        val recyclerView = findViewById<RecyclerView>(R.id.gameList_id)
        recyclerView.adapter = LoveGameAdapter(this@ChoiceLoveGame, gameList, this)

        // Any saved selection means the user has been here before, so the back button is shown and
        // proceed will only close the screen.
        if (mSetting.getString("LOVE_GAMES", "") != "") {
            findViewById<ImageButton>(R.id.back_id).visibility = View.VISIBLE
            isFirstStart = false
        }

        // Заполняем список имеющихся игр
        for (i in mSetting.getString("LOVE_GAMES", "")!!.split(',')) {
            // Drops pieces of three characters or fewer, which includes the empty tail left by the
            // trailing ", ". For "Rust, Dota 2, " the pieces trim to "Rust", "Dota 2" and "", and
            // only the first two are kept.
            if (i.trim().length > 3) {
                selectedGame.add(i.trim())
            }
        }

        // Copies the contents, so later changes to selectedGame do not alter this snapshot.
        originalySelectedGame.addAll(selectedGame)

        // Reads LOVE_GAME_SUBSCRIBE at click time, so the checkbox's latest state picks the
        // branch; with nothing selected, neither branch runs and a toast is shown.
        findViewById<ImageButton>(R.id.proceed_id).setOnClickListener {

            // ПРОВЕРЯЕМ НА ПЕРЕПОДПИСКУ ЕСЛИ МАРКЕР СТОИТ В TRUE
            if (selectedGame.size > 0 && mSetting.getBoolean("LOVE_GAME_SUBSCRIBE", true)) {
                // отписывает от игр, с которых сняли отметку
                for (i in originalySelectedGame) {
                    // Games present before and absent now are queued for unsubscribing; newly
                    // checked ones are handled by the subscribe loop.
                    if (!selectedGame.contains(i)) {
                            unsubscribeGame.add(i)
                    }
                }
                for (i in unsubscribeGame) {
                    if (i.trim().length > 0) {
                        // Topic names come from the trimmed title with spaces turned into
                        // underscores and colons, apostrophes and ® removed; "Counter-Strike:
                        // Global Offensive" becomes "GAME-Counter-Strike_Global_Offensive" and
                        // "Garry's Mod" becomes "GAME-Garrys_Mod".
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(
                            "GAME-" +
                                    i.trim()
                                        .replace(" ", "_")
                                        .replace(":", "")
                                        .replace("'", "")
                                        .replace("®", "")
                        )
                    }
                }

                // подписывает на все выбранные игры
                var newGames = ""
                // Subscribes to every selected game, not just new ones; Другая is saved to the
                // string but gets no topic.
                for (i in selectedGame) {
                    if (i.trim().length > 0 && i.trim() != "Другая") {
                        FirebaseMessaging.getInstance().subscribeToTopic(
                            "GAME-" +
                                    i.trim()
                                        .replace(" ", "_")
                                        .replace(":", "")
                                        .replace("'", "")
                                        .replace("®", "")
                        )
                        // Each name is followed by ", ", matching the split and trim in onCreate
                        // when the string is read back.
                        newGames += "${i.trim()}, "
                    } else if (i.trim().length > 0 && i.trim() == "Другая") {
                        newGames += "${i.trim()}, "
                    }
                }
                // apply writes asynchronously, and the activity finishes right after.
                mSetting.edit().putString("LOVE_GAMES", newGames).apply()

                // On first start MainActivity is started with FLAG_ACTIVITY_NEW_TASK and this
                // screen closes; on later visits it only closes, returning to whatever opened it.
                if (isFirstStart) {
                    val intent = Intent(this, MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                    finish()
                } else {
                    finish()
                }

                // НЕ ПРОВЕРЯЕМ НА ПЕРЕПОДПИСКУ ЕСЛИ МАРКЕР СТОИТ В FALSE
            } else if (selectedGame.size > 0 && !mSetting.getBoolean("LOVE_GAME_SUBSCRIBE", true)) {
                // отписывает от всех игр
                for (i in originalySelectedGame) {
                    // With subscriptions off, every game from the saved snapshot is unsubscribed
                    // using the same topic name rule as above, while the new selection is only
                    // stored.
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(
                        "GAME-" +
                                i.trim()
                                    .replace(" ", "_")
                                    .replace(":", "")
                                    .replace("'", "")
                                    .replace("®", "")
                    )
                }

                // только заполняет список игр
                var newGames = ""
                // Unlike the other branch, no name is treated specially here.
                for (i in selectedGame) {
                    if (i.trim().length > 0) {
                        newGames += "${i.trim()}, "
                    }
                }
                mSetting.edit().putString("LOVE_GAMES", newGames).apply()

                if (isFirstStart) {
                    val intent = Intent(this@ChoiceLoveGame, MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                    finish()
                } else {
                    finish()
                }



            } else {
                // Shown only when selectedGame is empty, whichever way the flag is set.
                Toast.makeText(
                    this,
                    "Выберите хотя бы 1 игру",
                    Toast.LENGTH_LONG
                ).show()
            }

        }

        // Closes without saving; the button is made visible in onCreate only when a selection is
        // already saved.
        findViewById<ImageButton>(R.id.back_id).setOnClickListener {
            finish()
        }

        // Persists the flag on every toggle, apart from proceed, so it is kept even if the user
        // leaves with back.
        findViewById<CheckBox>(R.id.subscribe_checkbox_id)
            .setOnCheckedChangeListener { _, bool ->
                if (bool) {
                    mSetting.edit().putBoolean("LOVE_GAME_SUBSCRIBE", true).apply()
                } else {
                    mSetting.edit().putBoolean("LOVE_GAME_SUBSCRIBE", false).apply()
                }
            }
        // Called last, after the adapter is set and selectedGame is filled from preferences, so
        // the first render shows the saved choices.
        loadGame()

    }
}
