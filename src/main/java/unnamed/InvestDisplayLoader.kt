/*
 * Applies a user document to the DisplayInvest screen. Id 0 shows Name and closes the progress
 * dialog, id 1 stores the name and photo on the activity, and other ids do nothing.
 */
package unnamed

import android.widget.TextView
import com.company.trn.R
import com.company.trn.display.DisplayInvest
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot

class InvestDisplayLoader<TResult>(val id: Int,val capture: Any): OnSuccessListener<TResult> {
    override fun onSuccess(result: TResult) {
        when(id) {
            0 -> {
                val user = result as DocumentSnapshot
                // The !! throws if the layout has no name view, and then the dialog stays open.
                val nameInvest = (capture as DisplayInvest).findViewById<TextView>(R.id.name)!!
                nameInvest.text = user.get("Name", String::class.java)
                // The dialog closes only after the name text has been set.
                capture.hideProgressDialog()
            }
            1 -> {
                // A missing Name or Photo falls back to an empty string.
                val user = result as DocumentSnapshot
                (capture as DisplayInvest).nameUser = user.get("Name", String::class.java) ?: ""
                capture.photo = user.get("Photo", String::class.java) ?: ""
                capture.listAd = user[""] as List<String>?
            }
        }
    }
}
