// Stand-in for Google Sign-In (play-services-auth), a sign-in service that can't run here: the
// client's sign-in Intent goes nowhere, and the signed-in account is read back from the result
// Intent's extras; a result without an account (a cancelled sign-in) gives a failed task.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null
                : (GoogleSignInAccount) data.getSerializableExtra(GoogleSignInAccount.EXTRA_ACCOUNT);
        return account == null ? new Task<>(null, new Exception("Sign-in cancelled")) : new Task<>(account, null);
    }
}
