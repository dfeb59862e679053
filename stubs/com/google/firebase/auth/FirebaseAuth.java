// Stand-in for Firebase Auth: accounts live in memory; e-mail/password, phone (SMS code from
// PhoneAuthProvider) and Google ID-token sign-in; tasks complete on the main looper.
package com.google.firebase.auth;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    final List<FirebaseUser> accounts = new ArrayList<>();
    final List<String> verificationEmails = new ArrayList<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    /** Tests: forgets every account, the signed-in user and the SMS codes sent. */
    public static synchronized void resetForTests() {
        instance = null;
        PhoneAuthProvider.reset();
    }

    /** Tests: the addresses sendEmailVerification() has mailed, in order. */
    public static List<String> getSentVerificationEmails() {
        return new ArrayList<>(getInstance().verificationEmails);
    }

    /** Tests: the owner of this address followed the verification link. */
    public static void verifyEmail(String email) {
        FirebaseUser user = getInstance().findByEmail(email);
        if (user != null) user.emailVerified = true;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        return signIn(() -> {
            checkEmail(email);
            if (password == null || password.length() < 6)
                throw new FirebaseAuthWeakPasswordException("ERROR_WEAK_PASSWORD",
                        "The given password is invalid. [ Password should be at least 6 characters ]",
                        "Password should be at least 6 characters");
            FirebaseUser user = newUser();
            user.email = email;
            user.password = password;
            return user;
        });
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return signIn(() -> {
            FirebaseUser user = findByEmail(email);
            if (user == null) throw new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier. The user may have been deleted.");
            if (user.password == null || !user.password.equals(password))
                throw new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD",
                        "The password is invalid or the user does not have a password.");
            return user;
        });
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return signIn(() -> {
            if (credential instanceof PhoneAuthCredential) {
                String phone = PhoneAuthProvider.check((PhoneAuthCredential) credential);
                for (FirebaseUser u : accounts) if (phone.equals(u.phoneNumber)) return u;
                FirebaseUser user = newUser();
                user.phoneNumber = phone;
                return user;
            }
            JSONObject claims = googleClaims(credential.idToken);
            String sub = claims.optString("sub", credential.idToken);
            for (FirebaseUser u : accounts) if (sub.equals(u.googleId)) return u;
            String email = claims.optString("email", null);
            FirebaseUser user = email != null ? findByEmail(email) : null;
            if (user == null) {
                user = newUser();
                user.email = email;
            }
            user.googleId = sub;
            user.emailVerified = email != null;
            if (user.displayName == null) user.displayName = claims.optString("name", null);
            if (user.photoUrl == null && claims.has("picture")) user.photoUrl = Uri.parse(claims.optString("picture"));
            return user;
        });
    }

    /** The claims of a Google ID token (an unsigned JWT as GoogleSignIn's stand-in makes them). */
    private static JSONObject googleClaims(String idToken) {
        if (idToken == null) throw new IllegalArgumentException("idToken cannot be null");
        try {
            String[] parts = idToken.split("\\.");
            return new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        } catch (Exception notAJwt) {
            return new JSONObject();
        }
    }

    private Task<AuthResult> signIn(Callable<FirebaseUser> op) {
        return later(() -> {
            FirebaseUser user = op.call();
            currentUser = user;
            return (AuthResult) () -> user;
        });
    }

    <T> Task<T> later(Callable<T> op) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        main.post(() -> {
            try {
                source.setResult(op.call());
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    void checkEmail(String email) throws FirebaseAuthException {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
        if (findByEmail(email) != null) throw new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                "The email address is already in use by another account.");
    }

    FirebaseUser findByEmail(String email) {
        for (FirebaseUser u : accounts) if (u.email != null && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    private FirebaseUser newUser() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++) uid.append(chars.charAt(random.nextInt(chars.length())));
        FirebaseUser user = new FirebaseUser(this, uid.toString());
        accounts.add(user);
        return user;
    }

    void remove(FirebaseUser user) {
        accounts.remove(user);
        if (currentUser == user) currentUser = null;
    }
}
