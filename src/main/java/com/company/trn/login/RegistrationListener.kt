/*
 * Handles the result of an email sign-up task for the MailLogin screen. On success it reads the
 * name and email fields from that screen and fills its userData and openData maps. It then writes
 * those maps to a per-user Firestore document and its openData subcollection, and adds the email
 * and uid to the shared ALLUSER arrays. Next it caches profile values in preferences and
 * subscribes to a messaging topic named by the uid. Finally it starts the screen's default intent
 * and closes the screen. On failure it hands the task to showInfoToUser.
 */
package com.company.trn.login

import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.Toast
import com.company.trn.R
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.messaging.FirebaseMessaging
import com.yandex.metrica.YandexMetrica

class RegistrationListener(private val login: MailLogin): OnCompleteListener<AuthResult> {
    override fun onComplete(task: Task<AuthResult>) {
        if (task.isSuccessful) {
            login.hideProgressDialog()
            login.user = FirebaseAuth.getInstance().currentUser
            // письмо подтверждения регистрации на почту
            login.mAuth!!.currentUser!!.sendEmailVerification()
            // получаем имя пользователя из окна регистрации
            login.userData["Name"] = login.findViewById<EditText>(R.id.name_id).text.toString()
            // The server timestamp is filled in by Firestore when the document is written, so the
            // registration date comes from the server clock and not the device.
            login.userData["Date reg"] = FieldValue.serverTimestamp()
            login.userData["id"] = login.user!!.uid
            login.userData["Photo"] = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/" +
                    "o/profile_photo1.jpg?alt=" +
                    "media&token=YOUR_DOWNLOAD_TOKEN"
            login.userData["Status"] = ""
            login.userData["Mail"] = login.findViewById<EditText>(R.id.email).text.toString()
            login.userData["Telephone"] = ""
            login.userData["City"] = ""
            // A missing LOVE_GAMES key yields the non-null empty-string default, so the assertion
            // holds.
            login.userData["LoveGame"] = login.getSharedPreferences("PROFILE", Context.MODE_PRIVATE).getString("LOVE_GAMES","")!!
            login.openData["new comments"] = "0"
            // создаются коллекции в структуре FIREBASE
            login.db.collection("user").document(login.user!!.uid)
                .set(login.userData) // коллекция user, документ id юзера, поля массива userData
            // No completion listeners are attached to these writes, so the screen moves on without
            // waiting for them.
            login.db.collection("user").document(login.user!!.uid)
                .collection("openData").document("openData") // коллекция user, документ id юзера, коллекция openData, документ openData
                .set(login.openData)

            // обновление документов общей базы пользователей
            login.db.collection("ALLUSER").document("ALLUSER")
                .update("Mail", FieldValue.arrayUnion(login.findViewById<EditText>(R.id.email).text.toString()))
            // arrayUnion adds the uid only if it is not already in the array. A Firestore update
            // fails if the ALLUSER document does not exist.
            login.db.collection("ALLUSER").document("ALLUSER")
                .update("Id", FieldValue.arrayUnion(login.user!!.uid))

            with (login.mProfile.edit()) {
                putString("NAME", login.findViewById<EditText>(R.id.name_id).text.toString())
                putString("USER_ID", login.user!!.uid)
                // Photo and Mail are read back from userData, so the cached values match what was
                // written to Firestore.
                putString("PHOTO", login.userData["Photo"].toString())
                putString("MAIL", login.userData["Mail"] .toString())
                apply()
            }
            // топик сообщений
            FirebaseMessaging.getInstance().subscribeToTopic(login.user!!.uid)
            YandexMetrica.reportEvent("Регистрация - почта")
            // переход на дефолтный интент
            login.defIntent.putExtra("StatusSign","Reg")
            Toast.makeText(login.applicationContext,"Добро пожаловать, "+ login.findViewById<EditText>(R.id.name_id).text+"!",Toast.LENGTH_SHORT).show()
            login.defIntent.addFlags ( Intent.FLAG_ACTIVITY_NEW_TASK );
            login.startActivity(login.defIntent)
            // Finishing the screen means the back button does not return to the registration form.
            login.finish()
        } else {
            login.showInfoToUser(task)
        }
    }
}
