// Stand-in for saved games: a store in memory per player. A commit made on an older version than the stored one
// is kept as a conflict, which the next open returns until it is resolved. A name is 1-100 of A-Z a-z 0-9 . _ ~ -.
package com.google.android.gms.games;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SnapshotsClient {
    public static final int RESOLUTION_POLICY_MANUAL = -1;
    public static final int MAX_DATA_SIZE = 3 * 1024 * 1024;

    private static final class Stored {
        int version;
        byte[] data = new byte[0];
        byte[] conflict;
    }

    private static final Map<String, Stored> s_store = new HashMap<>();

    private final Player mPlayer;

    SnapshotsClient(Player player) { mPlayer = player; }

    public static class DataOrConflict<T> {
        private final T mData;
        private final SnapshotConflict mConflict;

        DataOrConflict(T data, SnapshotConflict conflict) {
            mData = data;
            mConflict = conflict;
        }

        public boolean isConflict() { return mConflict != null; }

        public T getData() { return mData; }

        public SnapshotConflict getConflict() { return mConflict; }
    }

    public static class SnapshotConflict {
        private final Snapshot mSnapshot;
        private final Snapshot mConflicting;

        SnapshotConflict(Snapshot snapshot, Snapshot conflicting) {
            mSnapshot = snapshot;
            mConflicting = conflicting;
        }

        public String getConflictId() { return mSnapshot.getMetadata().uniqueName; }

        public Snapshot getSnapshot() { return mSnapshot; }

        public Snapshot getConflictingSnapshot() { return mConflicting; }
    }

    private String key(String name) { return mPlayer.getPlayerId() + "/" + name; }

    private DataOrConflict<Snapshot> current(String name) {
        Stored stored = s_store.get(key(name));
        SnapshotMetadata metadata = new SnapshotMetadata(name, stored.version);
        Snapshot snapshot = new Snapshot(metadata, stored.data);
        if (stored.conflict == null) return new DataOrConflict<>(snapshot, null);
        return new DataOrConflict<>(null, new SnapshotConflict(snapshot, new Snapshot(metadata, stored.conflict)));
    }

    /**
     * conflictPolicy is ignored: conflicts always wait for resolveConflict, as under Play Games'
     * manual policy, whose other policies resolve them automatically.
     */
    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        if (!name.matches("[A-Za-z0-9._~-]{1,100}")) return Tasks.forException(new IllegalArgumentException("Bad saved game name " + name));
        if (!s_store.containsKey(key(name))) {
            if (!createIfNotFound) return Tasks.forException(new IOException("No saved game " + name));
            s_store.put(key(name), new Stored());
        }
        return Tasks.forResult(current(name));
    }

    /**
     * The metadata change is ignored, so a description or cover image set through it is not
     * stored, unlike Play Games.
     */
    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        Stored stored = s_store.computeIfAbsent(key(snapshot.getMetadata().uniqueName), k -> new Stored());
        byte[] data = snapshot.getSnapshotContents().readFully();
        if (snapshot.getMetadata().version == stored.version) {
            stored.data = data;
            stored.version++;
        } else {
            stored.conflict = data;
        }
        return Tasks.forResult(snapshot.getMetadata());
    }

    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        Stored stored = s_store.get(key(conflictId));
        stored.data = snapshot.getSnapshotContents().readFully();
        stored.version++;
        stored.conflict = null;
        return Tasks.forResult(current(conflictId));
    }

    public Task<String> delete(SnapshotMetadata metadata) {
        s_store.remove(key(metadata.uniqueName));
        return Tasks.forResult(metadata.uniqueName);
    }

    public Task<Integer> getMaxDataSize() { return Tasks.forResult(MAX_DATA_SIZE); }
}
