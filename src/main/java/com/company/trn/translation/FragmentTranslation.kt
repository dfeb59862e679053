/*
 * Shows a shuffled grid of video entries for games, read from one Firestore document, with a
 * YouTube player above it that cues the first entry. When the fragment becomes visible while
 * online, setUserVisibleHint sets up a game filter spinner and a fullscreen listener. Each spinner
 * selection clears both lists and calls initTranslation with either the comma-separated favourite
 * games from preferences or the single chosen game. initTranslation parses the matching arrays,
 * shuffles them, hands at most twenty to the adapter and initializes the player while
 * isYoutubeInit is false. onCreateView must run first because it sets v, db and loveGames.
 */
package com.company.trn.translation

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ScrollView
import android.widget.Spinner
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.company.trn.R
import com.company.trn.isOnline
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.firestore.FirebaseFirestore
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.yandex.metrica.YandexMetrica
import java.util.Collections

class FragmentTranslation:Fragment() {
    lateinit var mSetting: SharedPreferences
    lateinit var v:View
    lateinit var db: FirebaseFirestore
    /**
     * allTranslationList holds every parsed entry for the current selection, and translationList
     * holds the slice the adapter shows; the Firestore callback only appends, so both are cleared
     * before each reload.
     */
    var allTranslationList=ArrayList<TranslationList>()
    var translationList= ArrayList<TranslationList>()
    var translationAdapter:TranslationAdapter?=null
    /**
     * fromIndex and toIndex bound the slice copied into translationList and never change here, so
     * the grid shows at most entries 0 to 19.
     */
    var fromIndex=0
    var toIndex=20
    var isYoutubeInit=false
    var mainVideo=""
    var loveGames=""
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        v=inflater.inflate(R.layout.fragment_translation,container,false)
        db = FirebaseFirestore.getInstance()
        mSetting = activity!!.getSharedPreferences("PROFILE", Context.MODE_PRIVATE)
        // A null from preferences becomes a non-null string so that the later split always has
        // input.
        loveGames=mSetting.getString("LOVE_GAMES","")?:""
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // This runs on every visible-and-online hint, so the spinner adapter and both listeners
        // are attached again each time; context!! throws if the fragment is detached.
        if(isVisibleToUser && isOnline(context!!)) {

            val adapter = ArrayAdapter(context!!, android.R.layout.simple_list_item_1, resources.getStringArray(R.array.game_transalion))
            val spinner = v.findViewById<Spinner>(R.id.filter_game)
            spinner.adapter = adapter
            spinner.setSelection(0)
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Without these clears, entries from the previous selection would stay mixed
                    // into the new results.
                    allTranslationList.clear()
                    translationList.clear()
                    // Position 0 stands for the saved favourites, so "alpha,beta" becomes the list
                    // ["alpha", "beta"].
                    if(position==0){
                        initTranslation(loveGames.split(','))
                    } else {
                        // Any other position uses the spinner label itself as the field name in
                        // the Firestore document.
                        initTranslation(listOf(spinner.resources.getStringArray(R.array.game_transalion)[position]))
                        YandexMetrica.reportEvent("Трансляции - спиннер - "+spinner.resources.getStringArray(R.array.game_transalion)[position] )
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            }


            // Entering fullscreen hides the list, the scroll view and the activity's tab bar and
            // bottom navigation, and sets the window flag; exiting makes all four visible again
            // and clears the flag.
            v.findViewById<YouTubePlayerView>(R.id.video).addFullScreenListener(object : YouTubePlayerFullScreenListener {
                override fun onYouTubePlayerEnterFullScreen() {
                    v.findViewById<RecyclerView>(R.id.list).visibility=View.GONE
                    v.findViewById<ScrollView>(R.id.scroll_view).visibility=View.GONE
                    activity!!.findViewById<TabLayout>(R.id.tablayout_id).visibility=View.GONE
                    activity!!.findViewById<BottomNavigationView>(R.id.navigation_id).visibility=View.GONE
                    activity!!.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
                }

                override fun onYouTubePlayerExitFullScreen() {

                    v.findViewById<RecyclerView>(R.id.list).visibility=View.VISIBLE
                    v.findViewById<ScrollView>(R.id.scroll_view).visibility=View.VISIBLE
                    activity!!.findViewById<TabLayout>(R.id.tablayout_id).visibility=View.VISIBLE
                    activity!!.findViewById<BottomNavigationView>(R.id.navigation_id).visibility=View.VISIBLE
                    activity!!.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                }
            })
        }



    }

    /**
     * Reads the single "translation" document and turns the fields named in loveTraslation into
     * TranslationList items before building the grid.
     */
    private fun initTranslation(loveTraslation: List<String>) {
        db.collection("translation").document("translation").get()
                .addOnSuccessListener { doc ->

                    for (game in loveTraslation) {
                        // Names of two characters or fewer after trimming are skipped, so "ab" is
                        // ignored and "abc" is looked up.
                        if (game.trim().length <= 2) {
                            continue
                        }
                        if (doc[game.trim()] != null) {
                            // Each field is read as a list of strings split at the first comma:
                            // "x,y,z" gives "x" and "y,z", and an entry with no comma makes
                            // substring throw.
                            for (translation in doc.get(game.trim()) as ArrayList<String>) {
                                allTranslationList.add(TranslationList(translation.substring(0, translation.indexOf(',')), translation.substring(translation.indexOf(',') + 1, translation.length),false))
                            }
                        }
                    }
                    // Shuffling changes the order on each load, which also changes which entry the
                    // player cues.
                    Collections.shuffle(allTranslationList)
                    v.findViewById<RecyclerView>(R.id.list).layoutManager = GridLayoutManager(activity, 2)
                    // With 35 entries this copies subList(0, 20); with 7 it copies subList(0, 7).
                    if (allTranslationList.size>=20){
                        translationList.addAll(allTranslationList.subList(fromIndex, toIndex))
                    } else {
                        translationList.addAll(allTranslationList.subList(fromIndex,allTranslationList.size))
                    }
                    // The adapter is only rebuilt while attached; otherwise the previous adapter,
                    // which may be null, is set on the list.
                    if(activity!=null){
                        translationAdapter = TranslationAdapter(activity, activity, translationList)
                    }
                    v.findViewById<RecyclerView>(R.id.list).adapter=translationAdapter

                    //yotube
                    if (!isYoutubeInit && allTranslationList.isNotEmpty()){
                        mainVideo=allTranslationList[0].videoId
                        v.findViewById<YouTubePlayerView>(R.id.video).initialize(object : YouTubePlayerListener {
                            override fun onApiChange(youTubePlayer: YouTubePlayer) {}
                            override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {}
                            override fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) {}
                            override fun onPlaybackQualityChange(youTubePlayer: YouTubePlayer, playbackQuality: PlayerConstants.PlaybackQuality) {}
                            override fun onPlaybackRateChange(youTubePlayer: YouTubePlayer, playbackRate: PlayerConstants.PlaybackRate) {}
                            override fun onReady(youTubePlayer: YouTubePlayer) {
                                // cueVideo prepares the first shuffled video at 0 seconds without
                                // starting playback.
                                youTubePlayer.cueVideo(mainVideo, 0f)
                                isYoutubeInit = true
                            }

                            override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {}
                            override fun onVideoDuration(youTubePlayer: YouTubePlayer, duration: Float) {}
                            override fun onVideoId(youTubePlayer: YouTubePlayer, videoId: String) {}
                            override fun onVideoLoadedFraction(youTubePlayer: YouTubePlayer, loadedFraction: Float) {}
                        })
                    }


                }
    }
}
