// Stand-in for Google Sign-In's GoogleSignIn: the local account is remembered in the app's SharedPreferences.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.SharedPreferences;

public final class GoogleSignIn {
    static final String EMAIL = "email";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context);
    }

    /** The signed-in local account, or null when signed out. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String email = prefs(context).getString(EMAIL, null);
        return email == null ? null : new GoogleSignInAccount(email);
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("google-signin", Context.MODE_PRIVATE);
    }
}
