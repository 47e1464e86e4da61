// Stand-in for a saved game's data.
package com.google.android.gms.games.snapshot;

public class SnapshotContents {
    private byte[] mData;

    public SnapshotContents(byte[] data) { mData = data.clone(); }

    /**
     * Declares no IOException, unlike the Play Games readFully, which can throw one.
     */
    public byte[] readFully() { return mData.clone(); }

    public boolean writeBytes(byte[] data) {
        mData = data.clone();
        return true;
    }
}
