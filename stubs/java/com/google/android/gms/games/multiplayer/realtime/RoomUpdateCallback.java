// Stand-in for the callback of a room's creation, joining, connection and leaving; each does nothing unless overridden.
package com.google.android.gms.games.multiplayer.realtime;

public abstract class RoomUpdateCallback {
    public void onRoomCreated(int statusCode, Room room) {}

    public void onJoinedRoom(int statusCode, Room room) {}

    public void onRoomConnected(int statusCode, Room room) {}

    public void onLeftRoom(int statusCode, String roomId) {}
}
