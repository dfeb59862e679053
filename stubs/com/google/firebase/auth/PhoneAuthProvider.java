// Stand-in for Firebase Auth's PhoneAuthProvider: "sends" an SMS code that it keeps, so a test can read
// it back (getSmsCode / getLastSmsCode) and FirebaseAuth can check a typed code against it.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    public static final String PROVIDER_ID = "phone";
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final Map<String, String[]> sessions = new HashMap<>();
    private static final Map<String, String> codeByPhone = new HashMap<>();
    private static String lastCode;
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
        Handler main = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !phoneNumber.matches("\\+[0-9]{7,15}")) {
            main.post(() -> callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_PHONE_NUMBER", "The format of the phone number provided is incorrect.")));
            return;
        }
        String verificationId = UUID.randomUUID().toString();
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        synchronized (PhoneAuthProvider.class) {
            sessions.put(verificationId, new String[]{phoneNumber, code});
            codeByPhone.put(phoneNumber, code);
            lastCode = code;
        }
        main.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    /** Tests ("the SMS"): the last code sent to this number, e.g. "+79991234567"; null if none. */
    public static synchronized String getSmsCode(String phoneNumber) {
        return codeByPhone.get(phoneNumber);
    }

    /** Tests ("the SMS"): the last code sent to any number. */
    public static synchronized String getLastSmsCode() {
        return lastCode;
    }

    /** The verified phone number for a credential; throws if its id or code is wrong. */
    static synchronized String check(PhoneAuthCredential credential) throws FirebaseAuthInvalidCredentialsException {
        String[] session = sessions.get(credential.verificationId);
        if (session == null) throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_ID",
                "The verification ID used to create the phone auth credential is invalid.");
        if (!session[1].equals(credential.smsCode)) throw new FirebaseAuthInvalidCredentialsException(
                "ERROR_INVALID_VERIFICATION_CODE", "The sms verification code used to create the phone auth credential"
                + " is invalid. Please resend the verification code sms and be sure to use the verification code"
                + " provided by the user.");
        return session[0];
    }

    static synchronized void reset() {
        sessions.clear();
        codeByPhone.clear();
        lastCode = null;
    }
}
