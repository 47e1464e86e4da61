// Stand-in for the sign-in client: the sign-in screen is an Intent, silent sign-in needs a signed-in account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Silent sign-in reads only the in-memory account, lost with the process; Play services keeps
 * sign-in across restarts.
 */
public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";

    public Intent getSignInIntent() { return new Intent(ACTION_SIGN_IN); }

    public Task<GoogleSignInAccount> silentSignIn() {
        if (GoogleSignIn.s_signedIn == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult(GoogleSignIn.s_signedIn);
    }

    public Task<Void> signOut() {
        GoogleSignIn.s_signedIn = null;
        return Tasks.forResult(null);
    }
}
