// Stand-in for a message sent in a room.
package com.google.android.gms.games.multiplayer.realtime;

public class RealTimeMessage {
    private final String mSenderId;
    private final byte[] mData;

    public RealTimeMessage(String senderId, byte[] data) {
        mSenderId = senderId;
        mData = data;
    }

    public String getSenderParticipantId() { return mSenderId; }

    public byte[] getMessageData() { return mData; }
}
