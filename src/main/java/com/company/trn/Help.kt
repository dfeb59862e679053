/*
 * Support screen with four round image buttons, three opening external pages by link and one
 * composing an email, each also reporting a named analytics event. All intents are built once in
 * onCreate and reused on every tap. The mail intent is pre-filled with a recipient, a subject and
 * the signed-in user's uid in its body. A signed-in user is required, since the uid is read with a
 * non-null assertion.
 */
package com.company.trn

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.yandex.metrica.YandexMetrica
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Помощь
 */
class Help : BaseSwipeToDismissActivity() {

    /**
     * Used only to put the uid into the mail body.
     */
    lateinit var user: FirebaseUser
    lateinit var instaIntent: Intent
    lateinit var mailIntent: Intent
    lateinit var telegramIntent: Intent
    lateinit var vkIntent: Intent


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        //  Меню
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val firebaseAuth = FirebaseAuth.getInstance()
        this.user = firebaseAuth.currentUser!!


        // ACTION_VIEW on an https URI opens the link in whichever installed app handles it.
        telegramIntent = (Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_team")))
        instaIntent = (Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/example_team")))
        vkIntent = (Intent(Intent.ACTION_VIEW, Uri.parse("https://vk.com/example_team")))
        // ACTION_SEND with type text/plain lets the user pick any app that can send text, with
        // recipient, subject and body preset.
        mailIntent = Intent(Intent.ACTION_SEND)

        mailIntent.type="text/plain"
        // EXTRA_EMAIL takes an array of addresses, not a single string.
        mailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf<String>("support@helpdesk.example"))
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, "Support")
        // The uid follows three spaces, so the user can type a message ahead of it.
        mailIntent.putExtra(Intent.EXTRA_TEXT, "   UID: "+user.uid)

        findViewById<CircleImageView>(R.id.telegram).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(telegramIntent)
                // The event is reported after the launch call returns.
                YandexMetrica.reportEvent("Помощь - телеграмм")
            }
        })

        findViewById<CircleImageView>(R.id.insta).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(instaIntent)
                YandexMetrica.reportEvent("Помощь - инстаграм")
            }
        })

        findViewById<CircleImageView>(R.id.vk).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(vkIntent)
                YandexMetrica.reportEvent("Помощь - вк")
            }
        })

        findViewById<CircleImageView>(R.id.mail).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(mailIntent)
                YandexMetrica.reportEvent("Помощь - почта")
            }
        })
    }

    /**
     * Any menu item, including the Up arrow, closes the screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_help
    }

    /**
     * Passed to BaseSwipeToDismissActivity, and it matches the layout set in onCreate.
     */
    override fun isActivityDraggable(): Boolean {
        return true
    }

}
