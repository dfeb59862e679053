/*
 * Loads the two chat participants' data into MessageChat from user documents. Id 0 shows the other
 * user's name and photo in the header, id 1 stores the sender's own name and photo, and other ids
 * do nothing.
 */
package unnamed

import android.widget.TextView
import com.company.trn.MessageChat
import com.company.trn.R
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView

class ChatUserLoader<TResult>(val id: Int,val capture: Any): OnSuccessListener<TResult> {
    override fun onSuccess(result: TResult) {
        when(id) {
            0 -> {
                val document = result as DocumentSnapshot
                // Both Photo and Name must be present, or the screen only reports an error through
                // error. This check is why the !! on the stored photo cannot throw.
                if (document.get("Photo", String::class.java) != null && document.get("Name", String::class.java) != null) {
                    (capture as MessageChat).userTwoImageProfile = document.get("Photo", String::class.java)!!
                    capture.findViewById<TextView>(R.id.nameTwoUser).run {
                        text = document.get("Name", String::class.java)
                    }
                    // The stored userTwoImageProfile string is reused as the Picasso source for
                    // the profile_image view.
                    Picasso.get().load(capture.userTwoImageProfile).into(capture.findViewById<CircleImageView>(R.id.profile_image))
                } else {
                    (capture as MessageChat).error("Пользователь не существует")
                }
            }
            1 -> {
                // This branch does no check, so a missing Name or Photo throws
                // NullPointerException from !!.
                val document = result as DocumentSnapshot
                (capture as MessageChat).userSenderName = document.get("Name", String::class.java)!!
                capture.userImageProfile = document.get("Photo", String::class.java)!!
            }
        }
    }

}
