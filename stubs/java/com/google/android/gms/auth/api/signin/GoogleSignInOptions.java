// Stand-in for sign-in options: the in-memory sign-in service asks for nothing, so they hold nothing.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder {
        public Builder(GoogleSignInOptions options) {}

        public Builder requestProfile() { return this; }

        public Builder requestScopes(Scope... scopes) { return this; }

        public GoogleSignInOptions build() { return new GoogleSignInOptions(); }
    }
}
