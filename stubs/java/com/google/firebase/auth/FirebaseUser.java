/** Stand-in for Firebase Auth (not the real library): a user whose uid is the id token it signed in with. */
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;
    public FirebaseUser(String uid) { this.uid = uid; }
    public String getUid() { return uid; }
}
