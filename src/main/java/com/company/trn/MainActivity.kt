/*
 * Runs the app's main screen, where a bottom navigation bar swaps three reused fragments into a
 * single container through loadFragment. Signed-out users who tap the second or third tab get
 * RegistrationDF instead. On create it stamps the signed-in user's Firestore document, subscribes
 * them to a messaging topic named by their uid, and reads a settings document that can send
 * non-admin users to WorkOnServer. The message fragment calls back through OnMessageMain to show
 * or hide the badge on its tab. The user field is set only in onCreate.
 */
package com.company.trn

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import androidx.fragment.app.Fragment
import com.company.trn.dialogFragments.AddAdDF
import com.company.trn.dialogFragments.RegistrationDF
import com.company.trn.fragments.FragmentAd
import com.company.trn.interface_.OnMessageMain
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.TaskExecutors
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseSwipeToDismissActivity(), OnMessageMain {

    private lateinit var db: FirebaseFirestore
    private var user: FirebaseUser? = null
    // One instance per tab is kept and passed to replace on every switch, so the same object
    // returns each time its tab is chosen.
    private val ad = FragmentAd()
    private var message = Message()
    private val account = Account()
    private var isAccountAdd = false

    override fun isActivityDraggable(): Boolean {
        return false
    }

    // Runs at construction, before onCreate, so message has its callback before it is ever shown.
    init {
        message.onMessageMain = this
    }

    override fun onClearMessage() {
        // This hides the badge instead of removing it, so a later onNewMessage reuses the same
        // badge object.
        navigation_id.getOrCreateBadge(R.id.action_m).isVisible = false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun onNewMessage(i: Int) {
        // For example, onNewMessage(3) shows a visible badge reading 3 on the action_m item.
        navigation_id.getOrCreateBadge(R.id.action_m).apply {
            number = i
            isVisible = true
        }
    }

    override fun onBackPressed() {
        // The task goes to the background instead of this activity finishing, so Back never
        // destroys the main screen.
        moveTaskToBack(true)
    }

    override fun onResume() {
        // Every return to the screen clears the badge, whatever count onNewMessage last set.
        super.onResume()
        //** Удаляет бейдж с баттомбара **
        navigation_id?.removeBadge(R.id.action_m)
        //*** Удаляет бейдж с баттомбара ***
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        db = FirebaseFirestore.getInstance()
        val auth = FirebaseAuth.getInstance()
        user = auth.currentUser
        navigation_id.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        // Firestore update only succeeds if the user document already exists.
        if (user != null) {
            //*** Узнаем когла произошел последний вход ***
            db.collection("user").document(user!!.uid).update(
                "Last Sign", FieldValue.serverTimestamp()
            )
            //*** Подписываемся на топик по uid юзера ***
            FirebaseMessaging.getInstance().subscribeToTopic(user!!.uid)
            // Only a verified email sets Status here, and no code in this class sets it back.
            if (user!!.isEmailVerified) {
                db.collection("user").document(user!!.uid).update("Status", "Confirm")
            }
        }
        //*** проверка работы сайта ***
        if (isOnline(this)) {
            // This is read only when isOnline(this) returns true, and the listener runs on the
            // main thread so startActivity is called from the UI thread.
            db.collection("setting").document("setting").get()
                .addOnSuccessListener(
                    TaskExecutors.MAIN_THREAD,
                    object : OnSuccessListener<DocumentSnapshot> {
                        override fun onSuccess(p0: DocumentSnapshot) {
                            val adminsClass = p0.get("admins")
                            val admins = adminsClass as ArrayList<String>

                            // Signed-out users and uids listed in admins skip the check. A nonzero
                            // server_work such as 5.0 opens WorkOnServer with the long 5 as
                            // "time", while 0.0 keeps the user here.
                            if (user != null && !admins.contains(user!!.uid)) {
                                val onServerWork = p0.getDouble("server_work")
                                if (onServerWork!! != 0.0) {
                                    val intent = Intent(this@MainActivity, WorkOnServer::class.java)
                                    // Clearing the task removes MainActivity, so Back cannot
                                    // return to it.
                                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    val onServerWorkLong =
                                        p0.getLong("server_work")
                                    intent.putExtra("time", onServerWorkLong)


                                    startActivity(intent)
                                }
                            }
                        }
                    })
        }

        // The first tab's fragment loads on every create, including recreation.
        loadFragment(ad)
        // FreeOrPayDialogFragment's "Подать ещё" comes back here to add another ad.
        if (savedInstanceState == null && intent.getStringExtra("fromIntent") == "Add") {
            // The savedInstanceState == null check stops a configuration change from opening the
            // dialog again.
            val dialog = AddAdDF()
            dialog.show(supportFragmentManager, "custom")
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //*** Свой каталог данных WebView для каждого процесса ***
            val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            var processName: String? = null
            // The current process is found by matching its pid against the running processes.
            for (info in activityManager.runningAppProcesses) {
                if (info.pid == android.os.Process.myPid()) {
                    processName = info.processName
                    break
                }
            }
            // The main process, whose name equals packageName, keeps the default directory, while
            // any other process uses its own name as the suffix.
            if (packageName != processName) {
                WebView.setDataDirectorySuffix(processName!!)
            }
        }
    }

    private val mOnNavigationItemSelectedListener =
        object : BottomNavigationView.OnNavigationItemSelectedListener {
            // Returning true marks the tab selected. Falling through to false after the
            // registration dialog leaves the previous tab highlighted.
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.action_a -> {
                        loadFragment(ad)
                        return true
                    }
                    R.id.action_m -> {
                        if (user != null) {
                            loadFragment(message)
                            return true
                        } else {
                            val dialog = RegistrationDF()
                            dialog.show(supportFragmentManager, "custom")
                        }
                    }
                    R.id.action_p -> {
                        if (user != null) {
                            loadFragment(account)
                            isAccountAdd = true
                            return true
                        } else {
                            val dialog = RegistrationDF()
                            dialog.show(supportFragmentManager, "custom")
                        }
                    }
                }
                return false
            }
        }

    fun loadFragment(fragment: Fragment) {
        val transaction =
            supportFragmentManager.beginTransaction()
        // Replace removes whatever fragment the container holds, and commit applies the change
        // asynchronously.
        transaction.replace(R.id.container, fragment)
        transaction.commit()
    }

}
