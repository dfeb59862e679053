/*
 * Applies Firestore documents to the DisplayGame screen, chosen by id. Id 0 shows the author's
 * name and photo and closes the progress dialog, id 1 stores the name and photo on the activity,
 * and id 2 stores the booster count. Other ids do nothing.
 */
package unnamed

import android.widget.TextView
import com.company.trn.R
import com.company.trn.display.DisplayGame
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView

class GameDisplayLoader<TResult>(val id: Int,val capture: Any): OnSuccessListener<TResult> {
    override fun onSuccess(result: TResult) {
        when(id) {
            0 -> {
                val user = result as DocumentSnapshot
                val nameGame = (capture as DisplayGame).findViewById<TextView>(R.id.name)
                nameGame.text = user.get("Name", String::class.java)
                Picasso.get().load(user.get("Photo", String::class.java)).into(capture.findViewById<CircleImageView>(R.id.profile_image))
                // The dialog is hidden once the name is set and the image request is issued.
                // Picasso may finish drawing the image afterwards.
                capture.hideProgressDialog()
            }
            1 -> {
                // A missing Name or Photo becomes an empty string.
                val user = result as DocumentSnapshot
                (capture as DisplayGame).nameUser = user.get("Name", String::class.java) ?: ""
                capture.photo = user.get("Photo", String::class.java) ?: ""
                capture.listAd = user[""] as List<*>?
            }
            2 -> {
                // A missing booster gives 0. Otherwise the stored Long is narrowed to Int.
                val document = result as DocumentSnapshot
                (capture as DisplayGame).booster = if (document["booster"] != null) (document["booster"] as Long).toInt() else 0
            }
        }
    }

}
