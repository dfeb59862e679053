/*
 * Reads Firestore documents into the CreateAnnouncement screen, chosen by id: 0 shows and stores
 * the profile photo, 1 stores the booster count, and other ids do nothing.
 */
package unnamed

import com.company.trn.R
import com.company.trn.create.CreateAnnouncement
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView

class AnnouncementPhotoLoader<TResult>(val id: Int,val capture: Any): OnSuccessListener<TResult> {
    override fun onSuccess(result: TResult) {
        when(id) {
            0 -> {
                val document = result as DocumentSnapshot
                val photo = (capture as CreateAnnouncement).findViewById<CircleImageView>(R.id.profilePhoto_id)
                // Picasso loads the Photo URL into the circular view asynchronously, and the same
                // string is stored on the next line.
                Picasso.get().load(document.get("Photo", String::class.java)).into(photo)
                // The !! throws when Photo is absent, after the load request has already been
                // issued.
                capture.profilePhotoString = document.get("Photo", String::class.java)!!
            }
            1 -> {
                // A missing booster gives 0. A stored 3 arrives as Long 3 and becomes Int 3.
                val document = result as DocumentSnapshot
                (capture as CreateAnnouncement).booster = if (document["booster"] != null) (document["booster"] as Long).toInt() else 0
            }
        }
    }

}
