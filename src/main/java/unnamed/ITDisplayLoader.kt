/*
 * Applies a user document to the DisplayIT screen. Id 0 puts Name into the name TextView, id 1
 * stores the name and photo on the activity, and other ids do nothing.
 */
package unnamed

import android.widget.TextView
import com.company.trn.R
import com.company.trn.display.DisplayIT
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot

class ITDisplayLoader<TResult>(val id: Int,val capture: Any): OnSuccessListener<TResult> {
    override fun onSuccess(result: TResult) {
        when(id) {
            0 -> {
                val user = result as DocumentSnapshot
                val nameIT = (capture as DisplayIT).findViewById<TextView>(R.id.name)
                // A missing Name leaves the TextView empty.
                nameIT.text = user.get("Name", String::class.java)
            }
            1 -> {
                // A missing Name or Photo defaults to an empty string.
                val user = result as DocumentSnapshot
                (capture as DisplayIT).nameUser = user.get("Name", String::class.java) ?: ""
                capture.photo = user.get("Photo", String::class.java) ?: ""
                capture.listAd = user[""] as MutableList<String>?
            }
        }
    }
}
