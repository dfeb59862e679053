/*
 * Shows one checkbox backed by the "LOVE_GAME_SUBSCRIBE" flag in the "PROFILE" preferences.
 * Toggling it subscribes to, or unsubscribes from, one Firebase messaging topic per entry of the
 * comma-separated "LOVE_GAMES" string, then stores the new flag value. Selecting any menu item
 * closes the screen.
 */
package com.company.trn

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.MenuItem
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.appcompat.widget.Toolbar
import com.google.firebase.messaging.FirebaseMessaging

class Setting : BaseSwipeToDismissActivity() {
    lateinit var mSetting: SharedPreferences

    override fun getLayoutId(): Int = R.layout.activity_setting

    override fun isActivityDraggable(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // "PROFILE" is the same store SplashActivity reads "LOVE_GAMES" from.
        mSetting = getSharedPreferences("PROFILE", Context.MODE_PRIVATE)
        // A missing flag counts as true. The box is checked before the listener is attached, so
        // opening the screen triggers no topic calls.
        findViewById<CheckBox>(R.id.subscribe).isChecked =
            mSetting.getBoolean("LOVE_GAME_SUBSCRIBE", true)
        findViewById<CheckBox>(R.id.subscribe).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: CompoundButton?, isSubscribe: Boolean) {
                if(isSubscribe) {
                    // Building each topic: trim the entry, skip it if it has 3 characters or
                    // fewer, turn spaces into underscores, drop ':', apostrophes and '®', then
                    // prefix "GAME-". For example, " Dota 2" becomes "GAME-Dota_2". An empty list
                    // splits into a single empty entry, which is skipped.
                    mSetting.getString("LOVE_GAMES", "")!!.split(',')
                        .forEach {
                            if(it.trim().length > 3) FirebaseMessaging.getInstance().subscribeToTopic("GAME-" + it.trim().replace(" ", "_").replace(":","").replace("'", "").replace("®",""))
                        }
                    // The flag is saved right after the topic requests are issued, and apply()
                    // writes it in the background.
                    mSetting.edit().putBoolean("LOVE_GAME_SUBSCRIBE", true).apply()
                } else {
                    mSetting.getString("LOVE_GAMES", "")!!.split(',')
                        .forEach {
                            if(it.trim().length > 3) FirebaseMessaging.getInstance().unsubscribeFromTopic("GAME-" + it.trim().replace(" ", "_").replace(":","").replace("'", "").replace("®",""))
                        }
                    mSetting.edit().putBoolean("LOVE_GAME_SUBSCRIBE", false).apply()
                }

            }

        })
    }

    /**
     * Every item, including the up arrow, just finishes the activity.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        return true
    }

}
