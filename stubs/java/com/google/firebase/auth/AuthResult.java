/** Stand-in for Firebase Auth (not the real library): the signed-in user. */
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
