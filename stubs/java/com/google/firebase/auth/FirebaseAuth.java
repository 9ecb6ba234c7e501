/** Stand-in for Firebase Auth (not the real library): signing in always succeeds at once and makes the credential's user current. */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private volatile FirebaseUser user;

    public static FirebaseAuth getInstance() { return INSTANCE; }

    /**
     * Firebase checks the credential with its backend and can fail; this stub never checks or
     * fails.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential c) {
        FirebaseUser u = new FirebaseUser(c.idToken);
        user = u;
        return Tasks.forResult(() -> u);
    }

    public FirebaseUser getCurrentUser() { return user; }
}
