// Stand-in for a saved game's metadata: its owner, its name, and the stored version it was opened at.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata {
    public final String playerId;
    public final String uniqueName;
    public final int version;

    public SnapshotMetadata(String playerId, String uniqueName, int version) {
        this.playerId = playerId;
        this.uniqueName = uniqueName;
        this.version = version;
    }
}
