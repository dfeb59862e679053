package com.company.trn

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging
import com.squareup.picasso.PicassoProvider
import com.yandex.metrica.YandexMetrica
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Base of the app's tests: fresh stand-in backends, the host's providers, and a few shorthands. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val db: FirebaseFirestore get() = FirebaseFirestore.getInstance()
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun freshBackends() {
        FirebaseFirestore.reset()
        FirebaseDatabase.resetForTests()
        FirebaseAuth.resetForTests()
        FirebaseMessaging.resetForTests()
        YandexMetrica.resetForTests()
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.company.trn.com.squareup.picasso")
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [task] is done and gives its result. */
    fun <T> await(task: Task<T>): T {
        idle()
        return task.result
    }

    /** The stored fields of a document, or null when it does not exist. */
    fun data(path: String): Map<String, Any?>? = await(doc(path).get()).data

    /** A document by its full path ("user/<uid>/openData/openData"). */
    fun doc(path: String): DocumentReference {
        val parts = path.split("/")
        var ref = db.collection(parts[0]).document(parts[1])
        for (i in 2 until parts.size step 2) ref = ref.collection(parts[i]).document(parts[i + 1])
        return ref
    }

    fun <A : Activity> launch(cls: Class<A>, intent: Intent = Intent()): A {
        val activity = Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().get()
        idle()
        return activity
    }

    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** An e-mail account, signed in, with its user document as the app's sign-up writes it. */
    fun signUp(name: String = "Иван", email: String = "ivan@mail.ru", status: String = "Confirm"): FirebaseUser {
        val user = await(FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1")).user!!
        await(db.collection("user").document(user.uid).set(hashMapOf(
            "Name" to name, "Mail" to email, "Photo" to "-", "id" to user.uid, "Status" to status, "myAd" to ArrayList<String>())))
        await(db.collection("user").document(user.uid).collection("openData").document("openData").set(hashMapOf("booster" to 0L)))
        return user
    }
}
