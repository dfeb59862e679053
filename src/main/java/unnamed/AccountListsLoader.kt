/*
 * Turns one Firestore document per success callback into a new row in one of six category lists on
 * the AccountViewerAds screen. The constructor's id picks the branch: 0 is business, 1 investment,
 * 2 IT, 3 sport, 4 game and 5 music, and any other id does nothing. Each branch casts result to
 * DocumentSnapshot and capture to AccountViewerAds. It then appends a row to the matching list on
 * the viewer, builds a fresh adapter over that whole list and sets it on the list's RecyclerView.
 * Because the callback touches views, it has to be delivered on the UI thread.
 */
package unnamed

import androidx.recyclerview.widget.RecyclerView
import com.company.trn.AccountViewerAds
import com.company.trn.R
import com.company.trn.adapters.BusinessAdapter
import com.company.trn.adapters.BusinessList
import com.company.trn.adapters.GameAdapter
import com.company.trn.adapters.GameList
import com.company.trn.adapters.ITList
import com.company.trn.adapters.ITadapter
import com.company.trn.adapters.InvestmentAdapter
import com.company.trn.adapters.InvestmentList
import com.company.trn.adapters.MusicAdapter
import com.company.trn.adapters.MusicList
import com.company.trn.adapters.SportAdapter
import com.company.trn.adapters.SportList
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot

/**
 * id is fixed at construction, and capture must be an AccountViewerAds for ids 0 to 5, or the
 * first cast throws ClassCastException. One instance can serve several tasks, and each success
 * adds exactly one row.
 */
class AccountListsLoader<TResult>(val id: Int,val capture: Any): OnSuccessListener<TResult> {

    override fun onSuccess(result: TResult) {
        // The when has no else branch, so an id such as 6 returns without any cast or view change.
        when (id) {
            0 -> {
                // Arguments must follow BusinessList's constructor position by position. Nearly
                // all of them are nullable strings, so a swapped pair would still compile and
                // would put text in the wrong field. Each get returns null when its field is
                // absent.
                val document = result as DocumentSnapshot
                (capture as AccountViewerAds).viewer.businessLists.add(
                    BusinessList(
                        document.id,
                        document.get("Title", String::class.java),
                        document.get("Invest", String::class.java),
                        document.get("Stage", String::class.java),
                        document.get("Photo", String::class.java),
                        false,
                        document.get("Text", String::class.java),
                        document.get("People", String::class.java),
                        document.get("StatusOffOn", String::class.java),
                        document.get("Experience", String::class.java),
                        document.get("Persent", String::class.java),
                        document.get("userId", String::class.java),
                        document.get("FromCity", String::class.java),
                        document.get("Time", String::class.java),
                        document.get("STATUS", String::class.java),
                        document.getDate("DateUp"),
                        document["Date"] as Timestamp?
                    )
                )
                // A new adapter is built over the full list on every call. After three business
                // documents arrive, three adapters have been created, and only the last one,
                // holding all three rows, stays attached.
                capture.viewer.businessAdapter = BusinessAdapter(
                    capture.viewer.applicationContext,
                    capture.viewer.businessLists
                )
                // The !! throws NullPointerException if the current layout has no businessList
                // view. Setting the adapter is what makes the new row visible.
                capture.viewer.findViewById<RecyclerView>(R.id.businessList)!!.adapter =
                    capture.viewer.businessAdapter
            }
            1 -> {
                val document = result as DocumentSnapshot
                // The amount gets a dollar sign by string concatenation, so a stored 5000 becomes
                // $5000. A missing field gives $null, because the null is rendered as text.
                val invest = "$" + document.get("Размер инвестиций", String::class.java)
                // Here the row is built first and appended afterwards. DateUp is passed as a
                // java.util.Date or null, and Date must be stored as a Firestore Timestamp, or the
                // cast throws.
                val list = InvestmentList(
                    document.id,
                    document.get("Title", String::class.java),
                    invest,
                    document.get("DurationReturn", String::class.java),
                    document.get("Photo", String::class.java),
                    false,
                    document.get("userId", String::class.java),
                    document.get("Text", String::class.java),
                    document.get("Innovation", String::class.java),
                    document.get("Duration", String::class.java),
                    document.get("FromCity", String::class.java),
                    document.get("Persent", String::class.java),
                    document.get("STATUS", String::class.java),
                    document.getDate("DateUp"),
                    document["Date"] as Timestamp?
                )
                (capture as AccountViewerAds).viewer.investLists.add(list)
                // The same rebuild pattern applies: the new adapter wraps the whole investLists,
                // so earlier rows stay in place.
                capture.viewer.investAdapter = InvestmentAdapter(
                    capture.viewer.applicationContext,
                    capture.viewer.investLists
                )
                // The !! throws if the layout lacks investList.
                capture.viewer.findViewById<RecyclerView>(R.id.investList)!!.adapter =
                    capture.viewer.investAdapter
            }
            2 -> {
                // IT rows read the city from the lowercase key fromCity, while the business and
                // investment branches read FromCity. The stored field name must match this exact
                // case, or the value comes back null.
                val document = result as DocumentSnapshot
                (capture as AccountViewerAds).viewer.iTLists.add(
                    ITList(
                        document.id,
                        document.get("Title", String::class.java),
                        document.get("BrieflySphere", String::class.java),
                        document.get("Stage", String::class.java),
                        document.get("Photo", String::class.java),
                        false,
                        document.get("userId", String::class.java),
                        document.get("STATUS", String::class.java),
                        document.get("Text", String::class.java),
                        document.get("People", String::class.java),
                        document.get("Duration", String::class.java),
                        document.get("fromCity", String::class.java),
                        document.get("Invest", String::class.java),
                        document.get("lvlMaster", String::class.java),
                        document.getDate("DateUp"),
                        document["Date"] as Timestamp?
                    )
                )
                // A new ITadapter over the complete iTLists replaces whatever adapter the iTList
                // view held.
                capture.viewer.iTadapter = ITadapter(
                    capture.viewer.applicationContext,
                    capture.viewer.iTLists
                )
                capture.viewer.findViewById<RecyclerView>(R.id.iTList)!!.adapter =
                    capture.viewer.iTadapter
            }
            3 -> {
                // Sport rows take only the id, Title, two descriptive fields and Photo. Keys that
                // contain spaces, such as Name sport, are read exactly as written.
                val document = result as DocumentSnapshot
                (capture as AccountViewerAds).viewer.sportLists.add(
                    SportList(
                        document.id,
                        document.get("Title", String::class.java),
                        document.get("Name sport", String::class.java),
                        document.get("What team", String::class.java),
                        document.get("Photo", String::class.java)
                    )
                )
                capture.viewer.sportAdapter = SportAdapter(
                    capture.viewer.applicationContext,
                    capture.viewer.sportLists
                )
                // The !! throws if the layout lacks sportList.
                capture.viewer.findViewById<RecyclerView>(R.id.sportList)!!.adapter =
                    capture.viewer.sportAdapter
            }
            4 -> {
                val document = result as DocumentSnapshot
                // DateUp is turned into epoch milliseconds for GameList, while the other branches
                // pass the Date itself. A date one second after the epoch becomes 1000L, and a
                // missing DateUp becomes null through the safe call.
                val date = document.getDate("DateUp")
                val list = GameList(
                    document.id,
                    document.get("Title", String::class.java),
                    document.get("BrieflyNameGame", String::class.java),
                    document.get("NameGame", String::class.java),
                    document.get("TimePlay", String::class.java),
                    document.get("Photo", String::class.java),
                    false,
                    document.get("userId", String::class.java),
                    document.get("STATUS", String::class.java),
                    document.get("Text", String::class.java),
                    document.get("Goal", String::class.java),
                    document.get("", String::class.java),
                    document.get("", String::class.java),
                    document.get("", String::class.java),
                    date?.time,
                    document["Date"] as Timestamp?
                )
                (capture as AccountViewerAds).viewer.gameLists.add(list)
                capture.viewer.gameAdapter = GameAdapter(
                    capture.viewer.applicationContext,
                    capture.viewer.gameLists
                )
                // Only the adapter built last stays attached to gameList, and it shows every game
                // row collected so far.
                capture.viewer.findViewById<RecyclerView>(R.id.gameList)!!.adapter =
                    capture.viewer.gameAdapter
            }
            5 -> {
                // Music rows, like sport rows, take five values and carry no status or date.
                val document = result as DocumentSnapshot
                (capture as AccountViewerAds).viewer.musicLists.add(
                    MusicList(
                        document.id,
                        document.get("Title", String::class.java),
                        document.get("Genre", String::class.java),
                        document.get("Goal", String::class.java),
                        document.get("Photo", String::class.java)
                    )
                )
                capture.viewer.musicAdapter = MusicAdapter(
                    capture.viewer.applicationContext,
                    capture.viewer.musicLists
                )
                // The !! throws if the layout lacks musicList.
                capture.viewer.findViewById<RecyclerView>(R.id.musicList)!!.adapter =
                    capture.viewer.musicAdapter
            }
        }
    }
}
