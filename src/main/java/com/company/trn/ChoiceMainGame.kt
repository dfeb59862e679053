/*
 * Lets the user mark favourite games in a checked list and stores the choice in the "PROFILE"
 * preferences under "LOVE_GAMES" as one comma-joined string. Each tap on a row rewrites that
 * string from all checked rows. The proceed button then reads the string back, subscribes to one
 * messaging topic per game, and either opens MainActivity or just closes.
 */
package com.company.trn

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.messaging.FirebaseMessaging

class ChoiceMainGame: AppCompatActivity() {

    private lateinit var mSetting: SharedPreferences
    private val games = arrayListOf<String>()
    private lateinit var adapter: ArrayAdapter<String>
    private var isFirstStart = true

    private var count = 0
    private lateinit var defIntent: Intent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choice_main_game)

        mSetting = getSharedPreferences("PROFILE", Context.MODE_PRIVATE)
        // A missing or empty saved selection counts as the first start.
        isFirstStart = mSetting.getString("LOVE_GAMES", "") == ""

        defIntent = Intent(this, MainActivity::class.java)
        defIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        val gameFilter = resources.getStringArray(R.array.game_filter)
        games.addAll(gameFilter)
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_checked, games)
        findViewById<ListView>(R.id.list).adapter = adapter
        if (!isFirstStart) {
            games.forEach {
                // count turns the forEach into a 1-based index, so count - 1 is the list position
                // of the current game.
                count++
                if (mSetting.getString("LOVE_GAMES", "")!!.contains(it))
                    findViewById<ListView>(R.id.list).setItemChecked(count - 1, true)
            }
        }

        findViewById<ListView>(R.id.list).setOnItemClickListener { parent: AdapterView<*>, view: View, position: Int, id: Long ->
            var checkedCount = findViewById<ListView>(R.id.list).count

            var checked = ""
            // Rebuilds from every position; with "A" and "B" checked the saved value is "A, B, ".
            for(checkedItemPosition in 0 until checkedCount) {
                if (findViewById<ListView>(R.id.list).checkedItemPositions.get(checkedItemPosition)) {
                    checked += findViewById<ListView>(R.id.list).getItemAtPosition(checkedItemPosition).toString() + ", "
                }
            }
            mSetting.edit().putString("LOVE_GAMES", checked).apply()
        }

        findViewById<Button>(R.id.proceed).setOnClickListener {
            // Fewer than 3 characters after trimming is treated as no game chosen.
            if(mSetting.getString("LOVE_GAMES", "")!!.trim().length < 3) {
                Toast.makeText(this, "Выберите хотя бы 1 игру", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }

            //Подписываемся на топики
            mSetting.getString("LOVE_GAMES", "")!!.split(',').forEach {
                // Splitting on ',' leaves a trailing blank piece from the ", " suffix; this length
                // check drops it.
                if(it.trim().length > 3)  {
                    // For example "Dota 2" becomes topic "GAME-Dota_2".
                    FirebaseMessaging.getInstance().subscribeToTopic("GAME-"+ it.trim().replace(" ", "_").replace(":", "").replace("'", "").replace("®", ""))
                }
            }

            // Only the first start goes on to MainActivity; otherwise the screen just finishes.
            if (isFirstStart) {
                defIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(defIntent)
                finish()
            } else {
                finish()
            }
        }
    }
}
