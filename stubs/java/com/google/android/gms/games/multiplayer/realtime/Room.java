// Stand-in for a room of the in-memory games server.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.List;

public class Room {
    private final String mRoomId;
    private final List<Participant> mParticipants;

    // participants is the server's live list of the room's members
    public Room(String roomId, List<Participant> participants) {
        mRoomId = roomId;
        mParticipants = participants;
    }

    public String getRoomId() { return mRoomId; }

    public String getParticipantId(String playerId) {
        for (Participant p : mParticipants) if (p.getPlayer().getPlayerId().equals(playerId)) return p.getParticipantId();
        return null;
    }

    public ArrayList<Participant> getParticipants() { return new ArrayList<>(mParticipants); }
}
