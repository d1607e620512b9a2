// Stand-in for Firebase Auth's FirebaseUser (firebase-auth is not served from Maven here).
package com.google.firebase.auth;

/** A signed-in Firebase user. */
public abstract class FirebaseUser {
    /** The user's unique id in the Firebase project. */
    public abstract String getUid();
}
