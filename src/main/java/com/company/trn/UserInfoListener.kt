/*
 * Receives the result of reading the current user's Firestore document and copies its "Name" and
 * "Photo" strings into the Message fragment, which later writes them into chat records. A failed
 * read changes nothing.
 */
package com.company.trn

import android.widget.Toast
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentSnapshot

class UserInfoListener(private val message: Message) : OnCompleteListener<DocumentSnapshot?> {
    override fun onComplete(task: Task<DocumentSnapshot?>) {
        if (task.isSuccessful) {
            //проверка на получение данных по поиску
            if (task.result!!.get("Name", String::class.java) != null
                && task.result!!.get("Photo", String::class.java) != null) {
                //вставка имени юзера и его фото
                val nameSet = task.result!!.get("Name", String::class.java)
                // Both fields were checked just above, so they are set together; if either is
                // missing, a toast is shown and neither is set.
                message.nameString  = nameSet!!
                val photoSet = task.result!!.get("Photo", String::class.java)
                message.photo = photoSet!!
            } else {
                //пользователь отсутствует
                Toast.makeText(MyApplication.context, "Ошибка", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
