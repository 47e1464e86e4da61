// Stand-in for Google sign-in, in memory: the signed-in account is the one chosen on the sign-in screen.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /**
     * Kept only in memory, so a restart signs out, unlike Google Sign-In, which stores the
     * account.
     */
    static GoogleSignInAccount s_signedIn;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) { return s_signedIn; }

    // The sign-in screen's result carries the chosen account's name; none means it was cancelled
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        s_signedIn = new GoogleSignInAccount(name);
        return Tasks.forResult(s_signedIn);
    }
}
