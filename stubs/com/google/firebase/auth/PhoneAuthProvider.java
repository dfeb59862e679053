// Stand-in for Firebase Auth's PhoneAuthProvider: "sends" an SMS code that it keeps, so a test can read
// it back (getSmsCode) and FirebaseAuth can check a typed code against it. The verification id is the
// phone number; a number that is not "+" and 10 to 15 digits fails verification.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final Map<String, String> codeByPhone = new HashMap<>();
    private final Random random = new Random();

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        if (!phoneNumber.matches("\\+\\d{10,15}")) {
            new Handler(Looper.getMainLooper()).post(() -> callbacks.onVerificationFailed(
                    new FirebaseAuthInvalidCredentialsException("Invalid phone number")));
            return;
        }
        synchronized (PhoneAuthProvider.class) {
            codeByPhone.put(phoneNumber, String.format(Locale.ROOT, "%06d", random.nextInt(1000000)));
        }
        new Handler(Looper.getMainLooper()).post(() -> callbacks.onCodeSent(phoneNumber, new ForceResendingToken()));
    }

    /** Tests ("the SMS"): the last code sent to this number, e.g. "+79991234567"; null if none. */
    public static synchronized String getSmsCode(String phoneNumber) {
        return codeByPhone.get(phoneNumber);
    }

    /** The verified phone number for a credential; throws if its code is wrong. */
    static synchronized String check(PhoneAuthCredential credential) throws FirebaseAuthInvalidCredentialsException {
        String code = codeByPhone.get(credential.verificationId);
        if (code == null || !code.equals(credential.smsCode)) throw new FirebaseAuthInvalidCredentialsException("Wrong SMS code");
        return credential.verificationId;
    }

    static synchronized void reset() {
        codeByPhone.clear();
    }
}
