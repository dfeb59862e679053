/*
 * Applies a user document to the DisplayBusiness screen. Id 0 writes Name into the name TextView,
 * id 1 stores the name and photo on the activity, and other ids do nothing.
 */
package unnamed

import android.widget.TextView
import com.company.trn.R
import com.company.trn.display.DisplayBusiness
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot

class BusinessDisplayLoader<TResult>(
    val id: Int,
    val capture: Any
): OnSuccessListener<TResult> {
    override fun onSuccess(result: TResult) {
        when(id) {
            0 -> {
                val user = result as DocumentSnapshot
                val nameBusiness = (capture as DisplayBusiness).findViewById<TextView>(R.id.name)
                // A missing Name passes null to the TextView, which then shows no text.
                nameBusiness.text = user.get("Name", String::class.java)
            }
            1 -> {
                // A missing Name or Photo becomes an empty string instead of null.
                val user = result as DocumentSnapshot
                (capture as DisplayBusiness).nameUser = user.get("Name", String::class.java) ?: ""
                capture.photo = user.get("Photo", String::class.java) ?: ""
                capture.listAd = user[""] as List<*>?
            }
        }
    }
}
