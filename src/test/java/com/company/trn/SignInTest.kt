/*
 * Drives the sign-in and registration screens end to end under Robolectric. It covers Google
 * picking through LoginActivity, phone registration and sign-in by SMS code, e-mail registration
 * and sign-in, changing the phone, sign-out and account deletion. Tests act on views as a user
 * would and read the code the test phone provider issued for a number. They then check the user
 * document and its openData child, the Mail, Telephone and Id arrays in ALLUSER/ALLUSER, the
 * PROFILE preferences, the toast and the next started screen. Each refusal is checked by a field
 * error or toast, together with no signed-in user and no new screen.
 */
package com.company.trn

import android.app.Activity
import android.app.AlertDialog as FrameworkAlertDialog
import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.company.trn.login.LoginActivity
import com.company.trn.login.MailLogin
import com.company.trn.login.MailSign
import com.company.trn.login.PhoneLogin
import com.company.trn.login.PhoneSign
import com.company.trn.login.UpdatePhone
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.firestore.FieldValue
import com.google.firebase.Timestamp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SignInTest : AppTest() {
    /**
     * The getter reads the PROFILE file on each access, so it sees the latest values the screens
     * committed.
     */
    private val prefs get() = app.getSharedPreferences("PROFILE", Context.MODE_PRIVATE)
    /**
     * A picker result for one sample account with a name and a photo URL. Both Google tests feed
     * it back, so the returning-user test signs in with the same address.
     */
    private val picked = GoogleSignIn.resultIntent("anna@gmail.com", "Анна", Uri.parse("https://example.com/a.jpg"))

    private fun Activity.edit(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    /**
     * Clicks, then idles, so the async tasks and posted callbacks the click starts finish before
     * the test asserts.
     */
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick().also { idle() }
    /**
     * Gives null when nothing was started, so a test can assert that no screen opened.
     */
    private fun started(): String? = nextStarted()?.component?.className
    /**
     * Throws if the document is missing or the field is not a list.
     */
    private fun list(path: String, field: String) = data(path)!![field] as List<*>

    /** Opens the registration sheet, taps its Google button and hands the picker's [result] back as the host. */
    private fun googleFlow(result: android.content.Intent, resultCode: Int = Activity.RESULT_OK): LoginActivity {
        val login = launch(LoginActivity::class.java)
        login.click(R.id.google_login)
        assertTrue(login.loginBottom.isShowing)
        (login.googleLoginButton.getChildAt(0)).performClick()
        val request = shadowOf(login).nextStartedActivityForResult
        shadowOf(login).receiveResult(request.intent, resultCode, result)
        idle()
        return login
    }

    /** Registers [phone] by the phone screen and gives the new uid. */
    private fun registerByPhone(name: String = "Олег", phone: String = "79991234567"): String {
        val screen = launch(PhoneLogin::class.java)
        screen.edit(R.id.name_id, name)
        screen.edit(R.id.telephone, phone)
        screen.findViewById<CheckBox>(R.id.agree_id).isChecked = true
        screen.click(R.id.sendKey_id)
        screen.edit(R.id.key_id, PhoneAuthProvider.getSmsCode("+$phone")!!)
        screen.click(R.id.enterKey_id)
        return FirebaseAuth.getInstance().currentUser!!.uid
    }

    /** Fills the e-mail registration form as a user does and sends it. */
    private fun MailLogin.register(mail: String, password: String) = apply {
        edit(R.id.name_id, "Пётр")
        edit(R.id.email, mail)
        edit(R.id.password, password)
        findViewById<CheckBox>(R.id.mail_login_agree).isChecked = true
        click(R.id.mail_login_button)
    }

    /**
     * The shown dialog may be an AppCompat or a framework AlertDialog. For any other dialog type
     * nothing is clicked and the method only idles.
     */
    private fun positive(fragment: DialogFragment) {
        when (val dialog = fragment.dialog) {
            is AlertDialog -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            is FrameworkAlertDialog -> dialog.getButton(FrameworkAlertDialog.BUTTON_POSITIVE).performClick()
        }
        idle()
    }

    @Test
    fun googleNewAccountRegisters() {
        // The preset LOVE_GAMES value must be copied into the new user's LoveGame field.
        prefs.edit().putString("LOVE_GAMES", "Rust, ").commit()
        googleFlow(picked)
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val user = data("user/$uid")!!
        assertEquals("Анна", user["Name"])
        assertEquals("anna@gmail.com", user["Mail"])
        assertEquals("https://example.com/a.jpg", user["Photo"])
        assertEquals(uid, user["id"])
        assertEquals("Confirm", user["Status"])
        assertEquals("Rust, ", user["LoveGame"])
        assertTrue(user["Date reg"] is Timestamp)
        // "new comments" is stored as the string "0", not a number.
        assertEquals("0", data("user/$uid/openData/openData")!!["new comments"])
        assertEquals(listOf("anna@gmail.com"), list("ALLUSER/ALLUSER", "Mail"))
        assertEquals(listOf(uid), list("ALLUSER/ALLUSER", "Id"))
        assertEquals(uid, prefs.getString("USER_ID", null))
        assertEquals("Анна", prefs.getString("NAME", null))
        assertEquals("Добро пожаловать, Анна", toast())
        val main = nextStarted()!!
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals("Reg", main.getStringExtra("StatusSign"))
        // The mask comparison requires both flags and ignores any others set on the intent.
        val newTask = android.content.Intent.FLAG_ACTIVITY_NEW_TASK or android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK
        assertEquals(newTask, main.flags and newTask)
    }

    @Test
    fun googleReturningAccountUpdatesGamesAndLastSign() {
        // Prepares a returning account: an auth user, its document and its mail in ALLUSER, then
        // signs out so the flow has to sign in again.
        val uid = await(FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("anna@gmail.com", null))).user!!.uid
        await(doc("user/$uid").set(hashMapOf("Name" to "Анна", "LoveGame" to "Dota 2, ")))
        await(doc("ALLUSER/ALLUSER").update("Mail", FieldValue.arrayUnion("anna@gmail.com")))
        FirebaseAuth.getInstance().signOut()
        prefs.edit().putString("LOVE_GAMES", "Rust, ").commit()

        googleFlow(picked)
        assertEquals(uid, FirebaseAuth.getInstance().currentUser!!.uid)
        // The stored LoveGame value is replaced by the one in prefs.
        assertEquals("Rust, ", data("user/$uid")!!["LoveGame"])
        assertTrue(data("user/$uid")!!["Last Sign"] is Timestamp)
        // The mail appears only once, so a returning sign-in does not add it to ALLUSER again.
        assertEquals(listOf("anna@gmail.com"), list("ALLUSER/ALLUSER", "Mail"))
        assertEquals("С возвращением, Анна", toast())
        val main = nextStarted()!!
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertNull(main.getStringExtra("StatusSign"))
        // A signed-in user opening LoginActivity is forwarded to main, and the login screen
        // finishes.
        val again = launch(LoginActivity::class.java)
        assertEquals(MainActivity::class.java.name, started())
        assertTrue(again.isFinishing)
    }

    @Test
    fun googleCancelledOrOfflineGetsItsToast() {
        // A cancelled picker result ends in the "Ошибка" toast and leaves no user signed in.
        googleFlow(android.content.Intent(), Activity.RESULT_CANCELED)
        assertEquals("Ошибка", toast())
        assertNull(FirebaseAuth.getInstance().currentUser)

        val login = launch(LoginActivity::class.java)
        // With no active network, the sign-in sheet's Google button only toasts and starts no
        // picker request.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        login.click(R.id.dialog_sign)
        login.googleSignButton.getChildAt(0).performClick()
        assertNull(shadowOf(login).nextStartedActivityForResult)
        assertEquals("Нет интернет соединения", toast())
    }

    @Test
    fun sheetsLeadToTheirScreens() {
        val login = launch(LoginActivity::class.java)
        // dialog_sign opens signBottom, whose mail and phone entries open MailSign and PhoneSign.
        // google_login opens the login sheet, whose views with the same ids open MailLogin and
        // PhoneLogin.
        login.click(R.id.dialog_sign)
        login.signView.findViewById<View>(R.id.mail_sign).performClick()
        assertEquals(MailSign::class.java.name, started())
        login.signView.findViewById<View>(R.id.phone).performClick()
        assertEquals(PhoneSign::class.java.name, started())
        // Closes the first sheet before the second one opens.
        login.signBottom.dismiss()
        login.click(R.id.google_login)
        login.loginView.findViewById<View>(R.id.mail_sign).performClick()
        assertEquals(MailLogin::class.java.name, started())
        login.loginView.findViewById<View>(R.id.phone).performClick()
        assertEquals(PhoneLogin::class.java.name, started())
    }

    @Test
    fun phoneRegistration() {
        prefs.edit().putString("LOVE_GAMES", "Rust, ").commit()
        val uid = registerByPhone()
        val user = data("user/$uid")!!
        assertEquals("Олег", user["Name"])
        assertEquals("79991234567", user["Telephone"])
        assertEquals("Rust, ", user["LoveGame"])
        assertEquals("0", data("user/$uid/openData/openData")!!["new comments"])
        assertEquals(listOf("79991234567"), list("ALLUSER/ALLUSER", "Telephone"))
        assertEquals(listOf(uid), list("ALLUSER/ALLUSER", "Id"))
        assertEquals("Олег", prefs.getString("NAME", null))
        assertEquals("Добро пожаловать, Олег!", toast())
        assertEquals(MainActivity::class.java.name, started())
    }

    @Test
    fun phoneRegistrationRefusals() {
        // Refusals are tried in order: a missing name, a 6-digit number, a 10-digit number,
        // consent off, a 16-digit number, a registered number, then a wrong code. The accepted
        // numbers in these tests have 11 digits.
        await(doc("ALLUSER/ALLUSER").update("Telephone", FieldValue.arrayUnion("79990000000")))
        val screen = launch(PhoneLogin::class.java)
        screen.findViewById<CheckBox>(R.id.agree_id).isChecked = true
        screen.edit(R.id.telephone, "79991234567")
        screen.click(R.id.sendKey_id)
        assertEquals("Введите имя", screen.findViewById<EditText>(R.id.name_id).error)
        screen.edit(R.id.name_id, "Олег")
        screen.edit(R.id.telephone, "799912")
        screen.click(R.id.sendKey_id)
        assertEquals("Введите настоящий номер телефона", screen.findViewById<EditText>(R.id.telephone).error)
        screen.edit(R.id.telephone, "7999123456")
        // Clearing the error first means the next assertion proves the 10-digit number sets the
        // error again.
        screen.findViewById<EditText>(R.id.telephone).error = null
        screen.click(R.id.sendKey_id)
        assertEquals("Введите настоящий номер телефона", screen.findViewById<EditText>(R.id.telephone).error)
        screen.edit(R.id.telephone, "79991234567")
        screen.findViewById<CheckBox>(R.id.agree_id).isChecked = false
        screen.click(R.id.sendKey_id)
        assertEquals("Примите политику конфиденциальности", toast())
        screen.findViewById<CheckBox>(R.id.agree_id).isChecked = true
        // A 16-digit number draws the "Ошибка" toast instead of a field error. The key view stays
        // hidden, and tapping enter does not sign anyone in.
        screen.edit(R.id.telephone, "7999123456789012")
        screen.click(R.id.sendKey_id)
        assertEquals("Ошибка", toast())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.sendKey_id).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.keyView).visibility)
        screen.edit(R.id.key_id, "123456")
        screen.click(R.id.enterKey_id)
        assertNull(FirebaseAuth.getInstance().currentUser)
        screen.edit(R.id.telephone, "79990000000")
        screen.click(R.id.sendKey_id)
        // A number already in ALLUSER is refused on the field, and no code is issued for it.
        assertEquals("Этот номер уже зарегистрирован", screen.findViewById<EditText>(R.id.telephone).error)
        assertNull(PhoneAuthProvider.getSmsCode("+79990000000"))

        screen.edit(R.id.telephone, "79991234567")
        screen.click(R.id.sendKey_id)
        val code = PhoneAuthProvider.getSmsCode("+79991234567")!!
        // Picks a code that surely differs from the issued one.
        screen.edit(R.id.key_id, if (code == "000000") "111111" else "000000")
        screen.click(R.id.enterKey_id)
        assertEquals("Неверный код", toast())
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertNull(nextStarted())
    }

    @Test
    fun privacyPolicyOverlayAndBack() {
        val screen = launch(PhoneLogin::class.java)
        // The policy opens a CustomWebViewFragment in bottom_fragment through the framework
        // fragment manager, which is why the deprecation warning is suppressed, and it hides the
        // appbar.
        screen.click(R.id.privacy_policy)
        @Suppress("DEPRECATION")
        val overlay = screen.fragmentManager.findFragmentById(R.id.bottom_fragment)
        assertTrue(overlay is CustomWebViewFragment && overlay.isVisible)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.appbar).visibility)
        // The first back press only hides the overlay and shows the form again. The second one
        // finishes the screen.
        screen.onBackPressed()
        idle()
        assertTrue(overlay.isHidden)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.sendKey_id).visibility)
        assertFalse(screen.isFinishing)
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun phoneSignIn() {
        val uid = registerByPhone()
        FirebaseAuth.getInstance().signOut()
        // Discards the main screen started by registration, so the later started call sees the
        // sign-in's own screen.
        nextStarted()
        prefs.edit().putString("LOVE_GAMES", "CS:GO, ").commit()
        val screen = launch(PhoneSign::class.java)
        screen.edit(R.id.telephone, "79991234567")
        screen.click(R.id.sendKey_id)
        screen.edit(R.id.key_id, PhoneAuthProvider.getSmsCode("+79991234567")!!)
        screen.click(R.id.enterKey_id)
        assertEquals(uid, FirebaseAuth.getInstance().currentUser!!.uid)
        // Sign-in copies the current LOVE_GAMES into the stored LoveGame.
        assertEquals("CS:GO, ", data("user/$uid")!!["LoveGame"])
        assertEquals(MainActivity::class.java.name, started())
    }

    @Test
    fun phoneSignInRefusesUnknownNumber() {
        val screen = launch(PhoneSign::class.java)
        // An empty number draws "Введите номер". A number missing from ALLUSER is refused with no
        // code issued.
        screen.click(R.id.sendKey_id)
        assertEquals("Введите номер", toast())
        screen.edit(R.id.telephone, "79995555555")
        screen.click(R.id.sendKey_id)
        assertEquals("Данный пользователь не зарегестрирован", toast())
        assertNull(PhoneAuthProvider.getSmsCode("+79995555555"))
        // This 16-digit number is listed in ALLUSER, so it passes the lookup. It then fails at the
        // provider with "Ошибка", keeps the field text and signs no one in.
        await(doc("ALLUSER/ALLUSER").update("Telephone", FieldValue.arrayUnion("7999123456789012")))
        screen.edit(R.id.telephone, "7999123456789012")
        screen.click(R.id.sendKey_id)
        assertEquals("Ошибка", toast())
        assertEquals("7999123456789012", screen.findViewById<EditText>(R.id.telephone).text.toString())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.sendKey_id).visibility)
        screen.edit(R.id.key_id, "123456")
        screen.click(R.id.enterKey_id)
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun mailRegistration() {
        // The spaces around the address are trimmed in the stored mail, the ALLUSER entry and the
        // verification target.
        launch(MailLogin::class.java).register(" petr@mail.ru ", "secret1")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        assertEquals(listOf("petr@mail.ru"), FirebaseAuth.getSentVerificationEmails())
        assertEquals("Пётр", data("user/$uid")!!["Name"])
        assertEquals("petr@mail.ru", data("user/$uid")!!["Mail"])
        assertNotNull(data("user/$uid/openData/openData"))
        assertEquals(listOf("petr@mail.ru"), list("ALLUSER/ALLUSER", "Mail"))
        assertEquals(listOf(uid), list("ALLUSER/ALLUSER", "Id"))
        assertEquals(uid, prefs.getString("USER_ID", null))
        assertEquals(MainActivity::class.java.name, started())
    }

    @Test
    fun mailRegistrationRefusesTakenMailAndWeakPassword() {
        signUp(email = "ivan@mail.ru")
        FirebaseAuth.getInstance().signOut()
        // The taken address draws its toast, and the weak password "123" draws another.
        val screen = launch(MailLogin::class.java).register("ivan@mail.ru", "secret1")
        assertEquals("Эта почта уже зарегистрирована", toast())
        screen.register("petr@mail.ru", "123")
        assertEquals("Слишком простой пароль", toast())
        assertNull(FirebaseAuth.getInstance().currentUser)
        // Only the document written by signUp exists, and ALLUSER Mail stays empty, so neither
        // refused attempt stored anything.
        assertEquals(1, await(db.collection("user").get()).count())
        assertTrue(list("ALLUSER/ALLUSER", "Mail").isEmpty())
        assertNull(nextStarted())
    }

    @Test
    fun mailSignIn() {
        val uid = signUp(email = "ivan@mail.ru").uid
        FirebaseAuth.getInstance().signOut()
        val screen = launch(MailSign::class.java)
        screen.edit(R.id.email, "ivan@mail.ru")
        screen.edit(R.id.password, "wrong1")
        screen.click(R.id.mail_sign_button)
        assertEquals("Неверный пароль", toast())
        assertNull(nextStarted())
        screen.edit(R.id.password, "secret1")
        screen.click(R.id.mail_sign_button)
        assertEquals(uid, FirebaseAuth.getInstance().currentUser!!.uid)
        // After sign-in, NAME in prefs holds the name stored in the user document.
        assertEquals("Иван", prefs.getString("NAME", null))
        assertEquals(MainActivity::class.java.name, started())
    }

    @Test
    fun updatePhone() {
        val uid = registerByPhone(phone = "79991234567")
        await(doc("ALLUSER/ALLUSER").update("Telephone", FieldValue.arrayUnion("79990000000")))
        // The taken number toasts, and the 16-digit number draws "Ошибка" with sendKey_id still
        // shown. Tapping enter before any code is sent changes nothing.
        val screen = launch(UpdatePhone::class.java)
        screen.edit(R.id.telephone, "79990000000")
        screen.click(R.id.sendKey)
        assertEquals("Этот номер уже зарегистрирован", toast())
        screen.edit(R.id.telephone, "7999765432100000")
        screen.click(R.id.sendKey)
        assertEquals("Ошибка", toast())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.sendKey_id).visibility)
        screen.click(R.id.enterKey)
        screen.edit(R.id.telephone, "79997654321")
        screen.click(R.id.sendKey)
        screen.edit(R.id.key_id, PhoneAuthProvider.getSmsCode("+79997654321")!!)
        screen.click(R.id.enterKey)
        // The new number replaces Telephone in the user document.
        assertEquals("79997654321", data("user/$uid")!!["Telephone"])
        // In ALLUSER the old number is removed and the new one is appended after the existing
        // entry.
        assertEquals(listOf("79990000000", "79997654321"), list("ALLUSER/ALLUSER", "Telephone"))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun signOutFromAccountTab() {
        val uid = signUp().uid
        // Sign-out must clear USER_ID while keeping LOVE_GAMES, then start MainActivity again.
        prefs.edit().putString("USER_ID", uid).putString("NAME", "Иван").putString("LOVE_GAMES", "Rust, ").commit()
        val main = launch(MainActivity::class.java)
        main.findViewById<BottomNavigationView>(R.id.navigation_id).selectedItemId = R.id.action_p
        idle()
        main.click(R.id.exit_account)
        positive(main.supportFragmentManager.findFragmentByTag("custom") as DialogFragment)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertNull(prefs.getString("USER_ID", null))
        assertEquals("Rust, ", prefs.getString("LOVE_GAMES", null))
        assertEquals(MainActivity::class.java.name, started())
    }

    @Test
    fun deleteAccountFromSettings() {
        val uid = signUp().uid
        await(db.collection("game").document("game_1").set(hashMapOf("Name" to "Rust")))
        await(db.collection("sport").document("sp_2").set(hashMapOf("Name" to "Футбол")))
        await(db.collection("game").document("game_9").set(hashMapOf("Name" to "Dota 2")))
        // myAd lists game_1 and sp_2. Each is deleted from the collection shown by its path, while
        // game_9, which is not listed, must survive.
        await(doc("user/$uid").update("myAd", listOf("game_1", "sp_2")))
        val screen = launch(AccountSetting::class.java)
        screen.click(R.id.account_setting_delete)
        positive(screen.supportFragmentManager.findFragmentByTag("custom") as DialogFragment)
        assertNull(data("game/game_1"))
        assertNull(data("sport/sp_2"))
        assertNotNull(data("game/game_9"))
        assertNull(data("user/$uid"))
        assertNull(FirebaseAuth.getInstance().currentUser)
        // Signing in with the old password fails, so deletion also removed the auth account and
        // not just the session.
        val signIn = FirebaseAuth.getInstance().signInWithEmailAndPassword("ivan@mail.ru", "secret1")
        idle()
        assertFalse(signIn.isSuccessful)
        assertEquals(LoginActivity::class.java.name, started())
    }
}
