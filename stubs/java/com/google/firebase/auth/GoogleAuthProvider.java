/** Stand-in for Firebase Auth (not the real library): makes a credential from a Google id token. */
package com.google.firebase.auth;

public class GoogleAuthProvider {
    /**
     * The access token is ignored here, unlike Firebase, which keeps both tokens.
     */
    public static AuthCredential getCredential(String idToken, String accessToken) { return new AuthCredential(idToken); }
}
