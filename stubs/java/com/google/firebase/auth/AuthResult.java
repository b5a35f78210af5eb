// Stand-in for Firebase Authentication's AuthResult (firebase-auth is not served here):
// the outcome of FirebaseAuth.signInWithCredential.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
