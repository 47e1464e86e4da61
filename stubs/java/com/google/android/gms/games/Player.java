// Stand-in for a Play Games player: its id and name derive from the account's e-mail.
package com.google.android.gms.games;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class Player implements Parcelable {
    private final String mEmail;

    public Player(String email) { mEmail = email; }

    /**
     * Play Games player ids are opaque and do not hold the e-mail.
     */
    public String getPlayerId() { return "player_" + mEmail; }

    public String getDisplayName() { return mEmail.split("@")[0]; }

    public Uri getHiResImageUri() { return null; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) { dest.writeString(mEmail); }
}
