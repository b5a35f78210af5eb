// Stand-in for Firebase Authentication's AuthCredential (firebase-auth is not served here):
// holds the Google tokens handed to GoogleAuthProvider.getCredential.
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;
    final String accessToken;

    AuthCredential(String idToken, String accessToken) {
        this.idToken = idToken;
        this.accessToken = accessToken;
    }
}
