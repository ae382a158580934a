// Stand-in for Google Sign-In's GoogleSignInClient: signing in gives the local account local@localhost at once.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    /**
     * This always succeeds, unlike Google Sign-In, which fails when there was no earlier sign-in.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignIn.prefs(context).edit().putString(GoogleSignIn.EMAIL, "local@localhost").commit();
        return Tasks.forResult(GoogleSignIn.getLastSignedInAccount(context));
    }

    public Task<Void> signOut() {
        GoogleSignIn.prefs(context).edit().remove(GoogleSignIn.EMAIL).commit();
        return Tasks.forResult(null);
    }
}
