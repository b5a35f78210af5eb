// Stand-in for Firebase Authentication's FirebaseUser (firebase-auth is not served here).
// The uid is derived deterministically from the Google account: the "sub" claim when the id token is
// a JWT, otherwise the token itself, hashed (SHA-256, 28 hex characters like a Firebase uid).
// Display name and e-mail are the token's "name" and "email" claims when present, otherwise null.
package com.google.firebase.auth;

import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class FirebaseUser {
    private final String uid;
    private final String displayName;
    private final String email;

    FirebaseUser(AuthCredential credential) {
        String token = credential.idToken != null ? credential.idToken : credential.accessToken;
        JSONObject claims = readClaims(credential.idToken);
        String key = token;
        String name = null;
        String mail = null;
        if (claims != null) {
            if (claims.optString("sub", "").length() > 0) key = claims.optString("sub");
            if (claims.optString("name", "").length() > 0) name = claims.optString("name");
            if (claims.optString("email", "").length() > 0) mail = claims.optString("email");
        }
        uid = hash(key);
        displayName = name;
        email = mail;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    private static JSONObject readClaims(String idToken) {
        if (idToken == null) return null;
        String[] parts = idToken.split("\\.");
        if (parts.length < 2) return null;
        try {
            byte[] json = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            return new JSONObject(new String(json, StandardCharsets.UTF_8));
        } catch (Throwable t) {
            return null;
        }
    }

    private static String hash(String key) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.substring(0, 28);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
