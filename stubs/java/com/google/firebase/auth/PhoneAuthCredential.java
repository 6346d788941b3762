// Stand-in for the Firebase Auth phone credential, which can't be had. Written from the app's
// callers: PhoneAuthProvider.getCredential(verificationId, code) and getSmsCode().
package com.google.firebase.auth;

public class PhoneAuthCredential {

    private final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    String getVerificationId() {
        return verificationId;
    }

    public String getSmsCode() {
        return smsCode;
    }
}
