/*
 * Builds the account screen, showing the signed-in user's name, photo and booster count, and
 * wiring its rows and buttons to other activities and dialogs. The name and photo come from the
 * "PROFILE" shared preferences when both are cached; otherwise they are read from the Firestore
 * user document and then written back into that cache. The booster count is always read from
 * Firestore when the view is created. Pull-to-refresh calls onRefresh, which reloads only the name
 * and photo from Firestore when online. All Firestore results arrive in asynchronous success
 * listeners that write straight into the inflated view.
 */
package com.company.trn

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestore
import com.squareup.picasso.Picasso
import com.yandex.metrica.YandexMetrica

import de.hdodenhof.circleimageview.CircleImageView

/**
 * Implements OnRefreshListener so the swipe container in the layout can call onRefresh on this
 * fragment.
 */
class Account: Fragment(), SwipeRefreshLayout.OnRefreshListener {
    lateinit var v: View
    lateinit var user: FirebaseUser
    lateinit var db: FirebaseFirestore
    lateinit var defIntent: Intent
    /**
     * One instance is created per onCreateView and shared by both exit-account views, so both open
     * the same dialog object.
     */
    lateinit var exitAccountDF: ExitAccountDF
    lateinit var mProfile: SharedPreferences
    /**
     * Stays 0 until the Firestore read succeeds, and is set to 0 when the "booster" field is
     * absent.
     */
    var booster = 0
    /**
     * When non-null, the next tap on either "my ads" view passes it as the "idPub" extra, stops
     * the animation on the myAD button and resets it to null, so it is sent at most once.
     */
    var extraIdPub : String? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The inflated root is kept in v so the listeners below can reach child views.
        v = inflater.inflate(R.layout.activity_account, container, false)

        // Keeps this fragment instance across configuration changes, so fields such as booster and
        // extraIdPub survive a rotation.
        retainInstance = true

        (activity as AppCompatActivity).setSupportActionBar(v.findViewById<Toolbar>(R.id.toolbar))

        // Throws if no user is signed in, so this screen may only be shown after sign-in.
        user = FirebaseAuth.getInstance().currentUser!!
        db = FirebaseFirestore.getInstance()

        exitAccountDF = ExitAccountDF()

        // Requires the fragment to be attached; context!! throws otherwise.
        mProfile = context!!.getSharedPreferences("PROFILE",
            AppCompatActivity.MODE_PRIVATE)

        v.findViewById<SwipeRefreshLayout>(R.id.swipe_container).setOnRefreshListener(this)

        v.findViewById<SwipeRefreshLayout>(R.id.swipe_container).setProgressBackgroundColorSchemeColor(resources.getColor(R.color.darkToolbar))
        v.findViewById<SwipeRefreshLayout>(R.id.swipe_container).setColorSchemeResources(R.color.refresh_arrow)

        db.collection("user").document(user.uid).collection("openData").document("openData").get()
            .addOnSuccessListener{
                // Firestore returns whole numbers as Long, hence the cast before toInt; a stored 7
                // becomes 7L and is shown as "7". toInt keeps only the low 32 bits of larger
                // values.
                booster = if(it.get("booster") != null) (it.get("booster") as Long).toInt() else 0
                v.findViewById<TextView>(R.id.booster_id).setText(booster.toString())
            }

        // The cache is used only when both NAME and PHOTO are non-empty. If the name is cached but
        // the photo is empty, the user document is fetched and both keys are written again.
        if(mProfile.getString("NAME","") != "" && mProfile.getString("PHOTO","") != "") {
            v.findViewById<TextView>(R.id.name).setText(mProfile.getString("NAME",""))
            Picasso.get().load(mProfile.getString("PHOTO","")).into(v.findViewById<CircleImageView>(R.id.profile_image))
        } else {
            db.collection("user").document(user.uid).get()
                .addOnSuccessListener{
                    v.findViewById<TextView>(R.id.name).setText(it.get("Name",String::class.java))
                    Picasso.get().load(it.get("Photo",String::class.java)).into(v.findViewById<CircleImageView>(R.id.profile_image))
                    // apply writes the cache asynchronously, so the next onCreateView normally
                    // skips this Firestore read.
                    val editor = mProfile.edit()
                    editor.putString("NAME",it.get("Name",String::class.java))
                    editor.putString("PHOTO",it.get("Photo",String::class.java))
                    editor.apply()
                }
        }


        // The booster text and the booster image below both open a new BoosterDF dialog.
        v.findViewById<TextView>(R.id.booster_id).setOnClickListener {
            val newFragment = BoosterDF()
            newFragment.show(fragmentManager!!,"custom")
        }

        v.findViewById<ImageButton>(R.id.booster_image).setOnClickListener {
            val newFragment = BoosterDF()
            newFragment.show(fragmentManager!!,"custom")
        }

        // This row, the edit layout and the editAcc button all report the same analytics event and
        // open AccountSetting.
        v.findViewById<RelativeLayout>(R.id.accountData_id).setOnClickListener{
            YandexMetrica.reportEvent("Аккаунт - редактирование")
            defIntent = Intent(context,AccountSetting::class.java)
            // NEW_TASK lets the intent start from the fragment's context; every navigation
            // listener below sets it the same way.
            defIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(defIntent)
        }

        v.findViewById<LinearLayout>(R.id.edit_account_layout).setOnClickListener{
            YandexMetrica.reportEvent("Аккаунт - редактирование")
            defIntent = Intent(context,AccountSetting::class.java)
            defIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(defIntent)
        }

        v.findViewById<Button>(R.id.editAcc).setOnClickListener{
            YandexMetrica.reportEvent("Аккаунт - редактирование")
            defIntent = Intent(context,AccountSetting::class.java)
            defIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(defIntent)
        }

        // This layout and the myAD button below share the same logic, including the one-time idPub
        // handoff.
        v.findViewById<LinearLayout>(R.id.myAd_layout).setOnClickListener {
            YandexMetrica.reportEvent("Аккаунт - просмотр поданых объявлений")
            defIntent = Intent(context,MyAd::class.java)
            defIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if(extraIdPub != null) {
                defIntent.putExtra("idPub",extraIdPub)
                // Uses the fragment's current view rather than v; view!! throws if the view has
                // already been destroyed.
                view!!.findViewById<Button>(R.id.myAD).clearAnimation()
                extraIdPub = null
            }
            startActivity(defIntent)
        }

        v.findViewById<Button>(R.id.myAD).setOnClickListener {
            YandexMetrica.reportEvent("Аккаунт - просмотр поданых объявлений")
            defIntent = Intent(context,MyAd::class.java)
            defIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if(extraIdPub != null) {
                defIntent.putExtra("idPub",extraIdPub)
                view!!.findViewById<Button>(R.id.myAD).clearAnimation()
                extraIdPub = null
            }
            startActivity(defIntent)
        }

        // The layout and button pairs that follow each open one target: InvitedFriends,
        // PromoCodeActivity, ChoiceLoveGame, Help, Setting and Tutorial. Only the love-games and
        // help pairs report analytics events.
        v.findViewById<LinearLayout>(R.id.invited_friends_layout).setOnClickListener {
            defIntent = Intent(context,InvitedFriends::class.java)
            defIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(defIntent)
        }

        v.findViewById<Button>(R.id.invited_friends).setOnClickListener {
            defIntent = Intent(context,InvitedFriends::class.java)
            defIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(defIntent)
        }

        v.findViewById<Button>(R.id.promo_code_id).setOnClickListener {
            defIntent = Intent(context,PromoCodeActivity::class.java)
            defIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(defIntent)
        }

        v.findViewById<LinearLayout>(R.id.promo_code_layout).setOnClickListener {
            defIntent = Intent(context,PromoCodeActivity::class.java)
            defIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(defIntent)
        }

        v.findViewById<LinearLayout>(R.id.love_games_layout).setOnClickListener {
            YandexMetrica.reportEvent("Аккаунт - любимые игры")
            defIntent = Intent(context,ChoiceLoveGame::class.java)
            defIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(defIntent)
        }

        v.findViewById<Button>(R.id.love_games).setOnClickListener {
            YandexMetrica.reportEvent("Аккаунт - любимые игры")
            defIntent = Intent(context,ChoiceLoveGame::class.java)
            defIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(defIntent)
        }

        v.findViewById<LinearLayout>(R.id.help_layout).setOnClickListener {
            YandexMetrica.reportEvent("Аккаунт - помощь")
            defIntent = Intent(context,Help::class.java)
            defIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(defIntent)
        }

        v.findViewById<Button>(R.id.help).setOnClickListener {
            YandexMetrica.reportEvent("Аккаунт - помощь")
            defIntent = Intent(context,Help::class.java)
            defIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(defIntent)
        }

        v.findViewById<LinearLayout>(R.id.setting_layout).setOnClickListener {
            defIntent = Intent(context,Setting::class.java)
            defIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(defIntent)
        }

        v.findViewById<Button>(R.id.setting).setOnClickListener {
            defIntent = Intent(context,Setting::class.java)
            defIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(defIntent)
        }

        v.findViewById<LinearLayout>(R.id.tutorial_layout).setOnClickListener {
            defIntent = Intent(context,Tutorial::class.java)
            defIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(defIntent)
        }

        v.findViewById<Button>(R.id.tutorial).setOnClickListener {
            defIntent = Intent(context,Tutorial::class.java)
            defIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(defIntent)
        }

        v.findViewById<LinearLayout>(R.id.rate_app_layout).setOnClickListener {
            // Unlike the exit dialog, a new RateAppDF is created on every tap.
            RateAppDF().show(fragmentManager!!,"custom")
        }

        v.findViewById<Button>(R.id.rate_app).setOnClickListener {
            RateAppDF().show(fragmentManager!!,"custom")
        }

        v.findViewById<LinearLayout>(R.id.exit_account_layout).setOnClickListener{
            // Shows the shared exitAccountDF instance; both exit views use it.
            exitAccountDF.show(fragmentManager!!,"custom")
        }

        v.findViewById<Button>(R.id.exit_account).setOnClickListener{
            exitAccountDF.show(fragmentManager!!,"custom")
        }

        return v
    }

    /**
     * Only calls super; no extra cleanup happens here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Called by the swipe container when the user pulls down. The refresh spinner is turned off
     * right after the request is started, not when it finishes.
     */
    override fun onRefresh() {
        // Posts to the Handler of the current thread's Looper with zero delay, so the work runs
        // after the current event finishes.
        Handler().postDelayed({
                if (isOnline(activity!!)) { //Предотвращение изменения внешнего вида когда нет интернета
                    // The refresh updates only the name and photo on screen. The PROFILE cache and
                    // the booster count are left as they are, and so is a screen already left.
                    db.collection("user").document(user.uid).get()
                        .addOnSuccessListener {
                            // The Firestore result can arrive after the view is destroyed; the
                            // early return avoids requireView throwing in that case.
                            if (view == null) return@addOnSuccessListener
                            requireView().findViewById<TextView>(R.id.name).setText(it.get("Name",String::class.java))
                            Picasso.get().load(it.get("Photo",String::class.java)).into(requireView().findViewById<CircleImageView>(R.id.profile_image))
                        }
                } else
                    Toast.makeText(context, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            // requireView throws if the view has been destroyed by the time this posted block
            // runs.
            val pullToRefresh = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container)
            pullToRefresh.isRefreshing = false
        }, 0)
    }
}
