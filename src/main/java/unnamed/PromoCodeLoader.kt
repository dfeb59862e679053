/*
 * Reads promo-code data into PromoCodeActivity by id. Id 0 restores the invitation flag, active
 * codes, status, name and photo, then builds the code list and its adapter. Id 1 stores a user
 * list, and other ids do nothing.
 */
package unnamed

import androidx.recyclerview.widget.RecyclerView
import com.company.trn.PromoCodeActivity
import com.company.trn.R
import com.company.trn.adapters.PromoCodeAdapter
import com.company.trn.adapters.PromoCodeList
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot
import java.util.ArrayList

class PromoCodeLoader<TResult>(val id: Int,val capture: Any): OnSuccessListener<TResult>  {
    override fun onSuccess(result: TResult) {
        when(id) {
            0 -> {
                val snapshot = result as DocumentSnapshot
                // isInvited is overwritten only when the field exists, so a missing field keeps
                // the activity's earlier value.
                if (snapshot.get("isInvited", Boolean::class.javaObjectType) != null) {
                    (capture as PromoCodeActivity).isInvited = snapshot.get("isInvited", Boolean::class.javaObjectType)!!
                }
                // allActivePromoCode is handled the same way: without the field, the loop below
                // walks whatever list the activity already held.
                if (snapshot["allActivePromoCode"] != null) {
                    (capture as PromoCodeActivity).allActivePromoCode = snapshot["allActivePromoCode"] as ArrayList<String>
                }
                (capture as PromoCodeActivity).isStatus = snapshot.get("Status", String::class.java).equals("Confirm")
                // isStatus is true only for an exact Confirm, and a missing Status gives false,
                // because Kotlin's equals on a null String returns false. Rows are appended
                // without clearing list, so a second success adds every code again.
                for (item in capture.allActivePromoCode) {
                    capture.list.add(
                        PromoCodeList(item.split(*charArrayOf())[0], "" + item.split(*charArrayOf())[1], item.split(*charArrayOf())[2], R.drawable.my_friends))
                }
                // The adapter receives the activity as its context and the same list object the
                // loop filled.
                capture.adapter = PromoCodeAdapter(capture, capture.list)
                capture.findViewById<RecyclerView>(R.id.list_id).adapter = capture.adapter
                // A missing Name or Photo falls back to an empty string.
                capture.name = snapshot.get("Name", String::class.java) ?: ""
                capture.photo = snapshot.get("Photo", String::class.java) ?: ""
            }
            1 -> {
                val user = result as DocumentSnapshot
                (capture as PromoCodeActivity).allUsers = user[""] as ArrayList<String>
            }
        }
    }
}
