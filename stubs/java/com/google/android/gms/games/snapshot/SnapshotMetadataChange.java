// Stand-in for a change to a saved game's metadata; the in-memory store keeps none.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {
    public static final class Builder {
        public SnapshotMetadataChange build() { return new SnapshotMetadataChange(); }
    }
}
