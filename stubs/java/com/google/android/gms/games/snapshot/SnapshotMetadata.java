// Stand-in for a saved game's metadata: its name and the stored version it was opened at.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata {
    public final String uniqueName;
    public final int version;

    public SnapshotMetadata(String uniqueName, int version) {
        this.uniqueName = uniqueName;
        this.version = version;
    }
}
