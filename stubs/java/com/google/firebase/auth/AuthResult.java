// Stand-in for the Firebase Auth sign-in result, which can't be had. The app only checks that the
// sign-in task succeeded, so it has no members.
package com.google.firebase.auth;

public interface AuthResult {
}
