// Stand-in for Firebase Auth phone verification, which can't be had. Written from the app's
// callers. verifyPhoneNumber "sends" a 6-digit code: it is kept in memory (read it with
// getLastSentCode()) and the callbacks get onCodeSent(verificationId, token) on the given executor.
// FirebaseAuth.signInWithCredential succeeds when the credential's code matches the code sent.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private static PhoneAuthProvider instance;

    private static final Map<String, String> sentCodes = new HashMap<String, String>();
    private static String lastPhoneNumber;
    private static String lastSentCode;

    private final Random random = new Random();

    private PhoneAuthProvider() {
    }

    public static synchronized PhoneAuthProvider getInstance() {
        if (instance == null) {
            instance = new PhoneAuthProvider();
        }
        return instance;
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Executor executor,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        synchronized (PhoneAuthProvider.class) {
            sentCodes.put(verificationId, code);
            lastPhoneNumber = phoneNumber;
            lastSentCode = code;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    /** The code most recently "sent" by SMS, or null when none was sent. */
    public static synchronized String getLastSentCode() {
        return lastSentCode;
    }

    /** The phone number the last code was "sent" to. */
    public static synchronized String getLastPhoneNumber() {
        return lastPhoneNumber;
    }

    static synchronized boolean matches(PhoneAuthCredential credential) {
        String sent = sentCodes.get(credential.getVerificationId());
        return sent != null && sent.equals(credential.getSmsCode());
    }

    public static class ForceResendingToken {

        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public void onCodeSent(String verificationId, ForceResendingToken forceResendingToken) {
        }

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);
    }
}
