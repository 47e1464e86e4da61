// Stand-in for a room request: the room's callbacks, and whom it auto-matches, invites or joins.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import com.google.android.gms.games.multiplayer.Multiplayer;

import java.util.ArrayList;

public final class RoomConfig {
    private RoomUpdateCallback mUpdateCallback;
    private RoomStatusUpdateCallback mStatusCallback = new RoomStatusUpdateCallback() {};
    private OnRealTimeMessageReceivedListener mMessageListener;
    private Bundle mAutoMatchCriteria;
    private String mInvitationId;
    private final ArrayList<String> mInvitees = new ArrayList<>();

    public static Bundle createAutoMatchCriteria(int minOpponents, int maxOpponents, long exclusiveBitMask) {
        Bundle criteria = new Bundle();
        criteria.putInt(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, minOpponents);
        // exclusiveBitMask is dropped, unlike Play Games, which puts it in the criteria too.
        criteria.putInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, maxOpponents);
        return criteria;
    }

    public static Builder builder(RoomUpdateCallback callback) { return new Builder(callback); }

    public RoomUpdateCallback getRoomUpdateCallback() { return mUpdateCallback; }

    public RoomStatusUpdateCallback getRoomStatusUpdateCallback() { return mStatusCallback; }

    public OnRealTimeMessageReceivedListener getOnMessageReceivedListener() { return mMessageListener; }

    public Bundle getAutoMatchCriteria() { return mAutoMatchCriteria; }

    public String getInvitationId() { return mInvitationId; }

    public ArrayList<String> getInvitedPlayerIds() { return mInvitees; }

    public static final class Builder {
        private final RoomConfig mConfig = new RoomConfig();

        Builder(RoomUpdateCallback callback) { mConfig.mUpdateCallback = callback; }

        public Builder setRoomStatusUpdateCallback(RoomStatusUpdateCallback callback) { mConfig.mStatusCallback = callback; return this; }

        public Builder setOnMessageReceivedListener(OnRealTimeMessageReceivedListener listener) { mConfig.mMessageListener = listener; return this; }

        public Builder setAutoMatchCriteria(Bundle criteria) { mConfig.mAutoMatchCriteria = criteria; return this; }

        public Builder setInvitationIdToAccept(String invitationId) { mConfig.mInvitationId = invitationId; return this; }

        public Builder addPlayersToInvite(ArrayList<String> playerIds) { mConfig.mInvitees.addAll(playerIds); return this; }

        /**
         * Returns the builder's one config, so later setter calls change configs already built;
         * Play Games builds a separate config.
         */
        public RoomConfig build() { return mConfig; }
    }
}
