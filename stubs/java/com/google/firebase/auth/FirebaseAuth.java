// Stand-in for Firebase Auth, which can't be had. Written from the app's callers:
// FirebaseAuth.getInstance().signInWithCredential(credential) gives a Task (the real
// play-services-tasks one) that succeeds when the credential's code is the one PhoneAuthProvider
// sent for its verification id, and fails with a FirebaseException otherwise.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<AuthResult>();
        if (PhoneAuthProvider.matches(credential)) {
            source.setResult(new AuthResult() {
            });
        } else {
            source.setException(new FirebaseException("The verification code is invalid"));
        }
        return source.getTask();
    }
}
