/*
 * Shows a shuffled grid of up to 20 translation pairs for the game picked in a spinner, beside a
 * YouTube video named by the launching intent. Each selection clears both lists, fetches the
 * Firestore document translation/translation and reads one array field per game name. Position 0
 * uses the comma-separated favourite games saved in the PROFILE preferences, and any other
 * position uses that spinner label. Fetched pairs fill allTranslationList, are shuffled, and the
 * first page is copied into translationList, which backs a new TranslationAdapter. The player is
 * set up from a finished load while isYoutubeInit is false, and its full-screen callbacks hide or
 * show the list.
 */
package com.company.trn.translation

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ScrollView
import android.widget.Spinner

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.company.trn.R
import com.google.firebase.firestore.FirebaseFirestore
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.yandex.metrica.YandexMetrica

import android.content.SharedPreferences

class TranslationView : AppCompatActivity() {

    /**
     * Opened in onCreate on the private "PROFILE" preferences and read only for LOVE_GAMES.
     */
    private var mSetting: SharedPreferences? = null
    private lateinit var db: FirebaseFirestore
    private var translationAdapter: TranslationAdapter? = null
    /**
     * fromIndex and toIndex bound the page copied from the full list; with 0 and 20, at most the
     * first 20 shuffled pairs are shown, and neither value is changed here.
     */
    private var fromIndex = 0
    private var toIndex = 20
    /**
     * Every pair fetched for the current selection, reshuffled after each load; translationList
     * holds the slice that is shown.
     */
    private var allTranslationList = ArrayList<TranslationList>()
    /**
     * The shown slice, passed by reference to each TranslationAdapter built on a finished load.
     */
    private var translationList = ArrayList<TranslationList>()

    private var mainVideo = ""
    /**
     * Comma-separated game names read once in onCreate; an empty value splits into one empty name,
     * which the length check skips, so position 0 then shows no pairs.
     */
    private var loveGames = ""
    /**
     * Set only inside the player's onReady, so initialize stops being called once the player has
     * reported ready.
     */
    private var isYoutubeInit = false

    // Counts the selections, so only the load of the latest one fills the lists.
    private var loadNumber = 0

    /**
     * The layout is set before any findViewById, and db and loveGames are filled before the
     * spinner listener is attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_translation_view)

        db = FirebaseFirestore.getInstance()

        mSetting = getSharedPreferences("PROFILE", AppCompatActivity.MODE_PRIVATE)

        // A missing key and a stored null both end up as the empty string.
        loveGames = mSetting?.getString("LOVE_GAMES", "") ?: ""

        // Index 0 of game_transalion stands for the favourite games; any other index is looked up
        // by the label at that index.
        val adapter = ArrayAdapter(this,
            android.R.layout.simple_list_item_1,
            resources.getStringArray(R.array.game_transalion)
        )

        val spinner = findViewById<Spinner>(R.id.filter_game)
        spinner.adapter = adapter
        spinner.setSelection(0)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?,
                                        position: Int, id: Long) {

                // Both lists are emptied on every selection, and a load that an older selection
                // started is dropped, so entries from a previously chosen game are not mixed in.
                allTranslationList.clear()
                translationList.clear()
                val load = ++loadNumber

                if (position == 0) {
                    // For example "ab, cde" yields "ab" and " cde"; "ab" fails the length check
                    // below and " cde" is looked up as "cde".
                    val listGameSelect = loveGames.split(',')

                    // Both branches read this same document, where each game name is a field
                    // holding that game's pairs.
                    val docRef = db.collection("translation").document("translation")
                    docRef.get()
                            .addOnSuccessListener { document ->
                                if (load != loadNumber) return@addOnSuccessListener
                                // Names of two or fewer characters are skipped, and the length is
                                // measured before trimming; the field is expected to hold an array
                                // of strings.
                                listGameSelect.forEach { game ->
                                    if (game.length > 2 && document.get(game.trim()) != null) {
                                        // Each entry is stored as "left,right"
                                        (document.get(game.trim()) as ArrayList<String>).forEach { translation ->
                                            val left = translation.substring(0, translation.indexOf(','))
                                            // Entries are split at the first comma only, so
                                            // "a,b,c" gives left "a" and right "b,c"; each entry
                                            // must contain a comma.
                                            val right =
                                                translation.substring(translation.indexOf(',') + 1, translation.length)
                                            allTranslationList.add(
                                                TranslationList(
                                                    left,
                                                    right,
                                                    false
                                                )
                                            )
                                        }
                                    }
                                }

                                // Shuffling before slicing makes the shown pairs a random pick
                                // from all fetched ones, different on each load.
                                allTranslationList.shuffle()

                                // A two-column grid manager is set again on every finished load,
                                // replacing the previous one.
                                val holder = findViewById<RecyclerView>(R.id.list)
                                val gridLayoutManager = GridLayoutManager(this@TranslationView, 2)
                                holder.layoutManager = gridLayoutManager
                                // With 35 pairs subList(0, 20) shows 20; with 7 pairs subList(0,
                                // 7) shows all 7; with none the grid is empty.
                                if(allTranslationList.size >= 20)
                                    translationList.addAll(allTranslationList.subList(fromIndex, toIndex ))
                                else
                                    translationList.addAll(allTranslationList.subList(fromIndex, allTranslationList.size))

                                // A new adapter is built on each load; if applicationContext were
                                // null, holder.adapter would get the adapter left from the
                                // previous load, or null on the first.
                                if (applicationContext != null) {
                                    translationAdapter =
                                        TranslationAdapter(
                                            applicationContext,
                                            this@TranslationView,
                                            translationList
                                        )
                                }

                                holder.adapter = translationAdapter

                                // The id comes from the intent's "videoId" extra; when the extra
                                // is absent mainVideo stays empty and that is what onReady cues.
                                val videoId = intent.getStringExtra("videoId")
                                mainVideo = videoId ?: ""

                                // This stays reachable until onReady sets isYoutubeInit, so each
                                // load finishing before then calls initialize.
                                if(!isYoutubeInit)
                                    findViewById<YouTubePlayerView>(R.id.video).initialize(object : YouTubePlayerListener {
                                        // Cues mainVideo from 0 seconds, starts it, and only then
                                        // records that the player is ready.
                                        override fun onReady(youTubePlayer: YouTubePlayer) {
                                            youTubePlayer.cueVideo(mainVideo, 0f)
                                            youTubePlayer.play()

                                            isYoutubeInit = true
                                        }

                                        // The remaining callbacks have empty bodies; the listener
                                        // interface requires each of them.
                                        override fun onApiChange(youTubePlayer: YouTubePlayer) {
                                        }
                                        override fun onPlaybackQualityChange(youTubePlayer: YouTubePlayer, playbackQuality: PlayerConstants.PlaybackQuality) {
                                        }
                                        override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
                                        }

                                        override fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) {
                                        }
                                        override fun onPlaybackRateChange(youTubePlayer: YouTubePlayer, playbackRate: PlayerConstants.PlaybackRate) {
                                        }
                                        override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {
                                        }
                                        override fun onVideoDuration(youTubePlayer: YouTubePlayer, duration: Float) {
                                        }
                                        override fun onVideoId(youTubePlayer: YouTubePlayer, videoId: String) {
                                        }
                                        override fun onVideoLoadedFraction(youTubePlayer: YouTubePlayer, loadedFraction: Float) {
                                        }
                                    })
                            }

                }
                else {
                    // Same steps as position 0, except the single name is the spinner label at
                    // position, which must match a field name in the document after trimming.
                    val listGameSelect = listOf(spinner.resources.getStringArray(R.array.game_transalion)[position])
                    val docRef = db.collection("translation").document("translation")
                    docRef.get()
                            .addOnSuccessListener { document ->
                                if (load != loadNumber) return@addOnSuccessListener
                                listGameSelect.forEach { game ->

                                    if (game.length > 2  && document.get(game.trim()) != null) {
                                        // Each entry is stored as "left,right"
                                        (document.get(game.trim()) as ArrayList<String>).forEach { translation ->
                                            val left = translation.substring(0, translation.indexOf(','))
                                            val right =
                                                translation.substring(translation.indexOf(',') + 1, translation.length)
                                            allTranslationList.add(
                                                TranslationList(
                                                    left,
                                                    right,
                                                    false
                                                )
                                            )
                                        }
                                    }
                                }

                                allTranslationList.shuffle()

                                val holder = findViewById<RecyclerView>(R.id.list)
                                val gridLayoutManager = GridLayoutManager(this@TranslationView, 2)
                                holder.layoutManager = gridLayoutManager
                                if(allTranslationList.size >= 20)
                                    translationList.addAll(allTranslationList.subList(fromIndex, toIndex ))
                                else
                                    translationList.addAll(allTranslationList.subList(fromIndex, allTranslationList.size))

                                if (applicationContext != null) {
                                    translationAdapter =
                                        TranslationAdapter(
                                            applicationContext,
                                            this@TranslationView,
                                            translationList
                                        )
                                }

                                holder.adapter = translationAdapter

                                val videoId = intent.getStringExtra("videoId")
                                mainVideo = videoId ?: ""


                                if(!isYoutubeInit)
                                    findViewById<YouTubePlayerView>(R.id.video).initialize(object : YouTubePlayerListener {
                                        override fun onReady(youTubePlayer: YouTubePlayer) {
                                            youTubePlayer.cueVideo(mainVideo, 0f)
                                            youTubePlayer.play()

                                            isYoutubeInit = true
                                        }

                                        override fun onApiChange(youTubePlayer: YouTubePlayer) {
                                        }
                                        override fun onPlaybackQualityChange(youTubePlayer: YouTubePlayer, playbackQuality: PlayerConstants.PlaybackQuality) {
                                        }
                                        override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
                                        }

                                        override fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) {
                                        }
                                        override fun onPlaybackRateChange(youTubePlayer: YouTubePlayer, playbackRate: PlayerConstants.PlaybackRate) {
                                        }
                                        override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {
                                        }
                                        override fun onVideoDuration(youTubePlayer: YouTubePlayer, duration: Float) {
                                        }
                                        override fun onVideoId(youTubePlayer: YouTubePlayer, videoId: String) {
                                        }
                                        override fun onVideoLoadedFraction(youTubePlayer: YouTubePlayer, loadedFraction: Float) {
                                        }
                                    })
                            }
                    // An analytics event naming the chosen label is sent only for non-zero
                    // positions, right after the fetch starts and before its reply arrives.
                    YandexMetrica.reportEvent("Трансляции - спиннер - " + spinner.resources.getStringArray(R.array.game_transalion)[position])
                }
            }

            // Losing the selection clears nothing and starts no load.
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        // Registered once in onCreate, apart from any load, so full-screen handling works
        // whichever game is chosen.
        val youTubePlayerView = findViewById<YouTubePlayerView>(R.id.video)
        youTubePlayerView.addFullScreenListener(object : YouTubePlayerFullScreenListener {
            // Hides the list and the scroll view so the player can take the screen, and sets
            // FLAG_FULLSCREEN so the window covers the status bar.
            override fun onYouTubePlayerEnterFullScreen() {
                val holder = findViewById<RecyclerView>(R.id.list)
                holder.visibility = View.GONE

                val scroll = findViewById<ScrollView>(R.id.scroll_view)
                scroll.visibility = View.GONE

                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }

            // Undoes each step of the enter callback: both views become visible and the
            // full-screen flag is cleared.
            override fun onYouTubePlayerExitFullScreen() {
                val holder = findViewById<RecyclerView>(R.id.list)
                holder.visibility = View.VISIBLE

                val scroll = findViewById<ScrollView>(R.id.scroll_view)
                scroll.visibility = View.VISIBLE

                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
        })
    }

    /**
     * The player is released while the activity's views still exist, before super.onDestroy tears
     * the activity down.
     */
    override fun onDestroy() {
        findViewById<YouTubePlayerView>(R.id.video).release()
        super.onDestroy()
    }
}
