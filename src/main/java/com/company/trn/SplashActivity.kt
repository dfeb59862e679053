/*
 * Launch router. It stores a resource-defined value under a resource-defined key in the "APP"
 * preferences. It then opens ChoiceLoveGame when no usable "LOVE_GAMES" string is saved, otherwise
 * MainActivity, and finishes itself.
 */
package com.company.trn

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        getSharedPreferences("APP", Context.MODE_PRIVATE).edit().putString(resources.getString(R.string.main_sphere), resources.getString(R.string.shared_game)).apply()

        val mSettings = getSharedPreferences("PROFILE", Context.MODE_PRIVATE)

        val loveGames = mSettings.getString("LOVE_GAMES", "")!!

        // This uses the same "more than 3 characters" threshold as the topic code in Setting, so
        // "" or "abc" leads to the choice screen.
        if(loveGames.trim().length <= 3) {
            val intent = Intent(application, ChoiceLoveGame::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
        } else {
            val intent = Intent(application, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
        }
    }
}
