// Stand-in for real-time multiplayer: a room server in memory, in-process. A room connects once it holds two
// players; messages go straight to the named participant's listener.
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * create, join, leave and the send methods return nothing here, where Play Games returns a Task
 * from each.
 */
public class RealTimeMultiplayerClient {
    public static final String ACTION_SELECT_OPPONENTS = "com.google.android.gms.games.SELECT_OPPONENTS";
    private static final int STATUS_ROOM_GONE = 1;

    public interface ReliableMessageSentCallback {
        void onRealTimeMessageSent(int statusCode, int tokenId, String recipientId);
    }

    private static final class Hosted {
        final List<Participant> members = new ArrayList<>();
        final Map<String, RoomConfig> configs = new HashMap<>();
        final Room room;
        int autoMatchSlots;

        Hosted(String roomId) { room = new Room(roomId, members); }
    }

    private static final Map<String, Hosted> s_rooms = new LinkedHashMap<>();
    private static int s_lastRoom = 0;
    private static int s_lastToken = 0;

    private final Player mPlayer;

    RealTimeMultiplayerClient(Player player) { mPlayer = player; }

    // An auto-match request joins another player's waiting auto-match room, or makes one that waits
    public void create(RoomConfig config) {
        Bundle criteria = config.getAutoMatchCriteria();
        if (criteria != null) {
            for (Hosted hosted : s_rooms.values()) {
                // Any waiting room with a free slot is taken, whatever its counts, unlike Play
                // Games, which matches requests on their counts and exclusive bitmask.
                if (hosted.autoMatchSlots > 0 && !hosted.configs.containsKey(mPlayer.getPlayerId())) {
                    hosted.autoMatchSlots--;
                    enter(hosted, config);
                    // Callbacks run at once on the caller's thread, before this method returns;
                    // Play Games delivers room callbacks later, asynchronously.
                    config.getRoomUpdateCallback().onRoomCreated(GamesCallbackStatusCodes.OK, hosted.room);
                    connect(hosted);
                    return;
                }
            }
        }
        Hosted hosted = new Hosted("room_" + (++s_lastRoom));
        hosted.autoMatchSlots = criteria == null ? 0 : criteria.getInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS);
        s_rooms.put(hosted.room.getRoomId(), hosted);
        Participant me = enter(hosted, config);
        config.getRoomUpdateCallback().onRoomCreated(GamesCallbackStatusCodes.OK, hosted.room);
        for (String invitee : config.getInvitedPlayerIds()) {
            InvitationsClient.invite(invitee, new Invitation(hosted.room.getRoomId(), me));
        }
    }

    public void join(RoomConfig config) {
        Hosted hosted = s_rooms.get(config.getInvitationId());
        if (hosted == null) {
            config.getRoomUpdateCallback().onJoinedRoom(STATUS_ROOM_GONE, null);
            return;
        }
        List<Invitation> pending = InvitationsClient.s_pending.getOrDefault(mPlayer.getPlayerId(), new ArrayList<>());
        pending.removeIf(invitation -> invitation.getInvitationId().equals(config.getInvitationId()));
        enter(hosted, config);
        config.getRoomUpdateCallback().onJoinedRoom(GamesCallbackStatusCodes.OK, hosted.room);
        connect(hosted);
    }

    public void leave(RoomConfig config, String roomId) {
        Hosted hosted = s_rooms.get(roomId);
        String myId = mPlayer.getPlayerId();
        if (hosted == null || hosted.configs.remove(myId) == null) return;
        hosted.members.removeIf(p -> p.getParticipantId().equals(myId));
        config.getRoomUpdateCallback().onLeftRoom(GamesCallbackStatusCodes.OK, roomId);
        for (RoomConfig other : hosted.configs.values()) {
            other.getRoomStatusUpdateCallback().onPeerLeft(hosted.room, Collections.singletonList(myId));
            other.getRoomStatusUpdateCallback().onPeersDisconnected(hosted.room, Collections.singletonList(myId));
        }
        if (hosted.members.isEmpty()) s_rooms.remove(roomId);
    }

    public Task<Intent> getSelectOpponentsIntent(int minOpponents, int maxOpponents) {
        return Tasks.forResult(new Intent(ACTION_SELECT_OPPONENTS).putExtra("min_opponents", minOpponents).putExtra("max_opponents", maxOpponents));
    }

    /**
     * Checks no message length, unlike Play Games, which caps it; the token id reaches only the
     * callback.
     */
    public void sendReliableMessage(byte[] data, String roomId, String recipientId, ReliableMessageSentCallback callback) {
        deliver(data, roomId, recipientId);
        callback.onRealTimeMessageSent(GamesCallbackStatusCodes.OK, ++s_lastToken, recipientId);
    }

    public void sendUnreliableMessage(byte[] data, String roomId, String recipientId) {
        deliver(data, roomId, recipientId);
    }

    public void sendUnreliableMessageToOthers(byte[] data, String roomId) {
        Hosted hosted = s_rooms.get(roomId);
        if (hosted == null) return;
        for (Participant p : new ArrayList<>(hosted.members)) deliver(data, roomId, p.getParticipantId());
    }

    private void deliver(byte[] data, String roomId, String recipientId) {
        Hosted hosted = s_rooms.get(roomId);
        RoomConfig to = hosted == null ? null : hosted.configs.get(recipientId);
        if (to != null && !recipientId.equals(mPlayer.getPlayerId())) {
            to.getOnMessageReceivedListener().onRealTimeMessageReceived(new RealTimeMessage(mPlayer.getPlayerId(), data.clone()));
        }
    }

    private Participant enter(Hosted hosted, RoomConfig config) {
        Participant me = new Participant(mPlayer);
        for (Participant other : hosted.members) {
            PlayersClient.playedWith(mPlayer, other.getPlayer());
            PlayersClient.playedWith(other.getPlayer(), mPlayer);
        }
        hosted.members.add(me);
        hosted.configs.put(mPlayer.getPlayerId(), config);
        return me;
    }

    // Once the room holds two players it is connected: the newcomer, or both of the first two, learn so
    private void connect(Hosted hosted) {
        String myId = mPlayer.getPlayerId();
        boolean first = hosted.members.size() == 2;
        for (Participant member : new ArrayList<>(hosted.members)) {
            RoomConfig config = hosted.configs.get(member.getParticipantId());
            boolean isMe = member.getParticipantId().equals(myId);
            List<String> peers = Collections.singletonList(myId);
            if (isMe) {
                peers = new ArrayList<>();
                for (Participant p : hosted.members) if (p != member) peers.add(p.getParticipantId());
            }
            if (!isMe) config.getRoomStatusUpdateCallback().onPeerJoined(hosted.room, peers);
            if (isMe || first) {
                config.getRoomUpdateCallback().onRoomConnected(GamesCallbackStatusCodes.OK, hosted.room);
                config.getRoomStatusUpdateCallback().onConnectedToRoom(hosted.room);
            }
            config.getRoomStatusUpdateCallback().onPeersConnected(hosted.room, peers);
        }
    }
}
