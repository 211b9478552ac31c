// Stand-in for Google sign-in's client (a sign-in service that can't be had here). Its sign-in
// intent names no activity of this app: the host (a test or the start example) answers it with
// GoogleSignIn.EXTRA_EMAIL and GoogleSignIn.EXTRA_DISPLAY_NAME in the result.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).putExtra("requestEmail", options.requestEmail);
    }

    public Task<Void> signOut() {
        // Succeeds at once and signs nothing out, unlike the real client.
        return Task.forResult(null);
    }
}
