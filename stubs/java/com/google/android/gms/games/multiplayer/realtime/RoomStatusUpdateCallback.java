// Stand-in for the callback of a room's members coming and going; each does nothing unless overridden.
package com.google.android.gms.games.multiplayer.realtime;

import java.util.List;

/**
 * Play Games declares these methods abstract, so its subclasses must implement each one.
 */
public abstract class RoomStatusUpdateCallback {
    public void onConnectedToRoom(Room room) {}

    public void onDisconnectedFromRoom(Room room) {}

    public void onPeersConnected(Room room, List<String> participantIds) {}

    public void onPeersDisconnected(Room room, List<String> participantIds) {}

    public void onPeerDeclined(Room room, List<String> participantIds) {}

    public void onPeerInvitedToRoom(Room room, List<String> participantIds) {}

    public void onP2PDisconnected(String participantId) {}

    public void onP2PConnected(String participantId) {}

    public void onPeerJoined(Room room, List<String> participantIds) {}

    public void onPeerLeft(Room room, List<String> participantIds) {}

    public void onRoomAutoMatching(Room room) {}

    public void onRoomConnecting(Room room) {}
}
