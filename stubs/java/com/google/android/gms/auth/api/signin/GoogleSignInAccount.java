// Stand-in for a signed-in Google account: its e-mail is the account name, and it has no photo.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String mEmail;

    GoogleSignInAccount(String email) { mEmail = email; }

    public String getEmail() { return mEmail; }

    public Uri getPhotoUrl() { return null; }
}
