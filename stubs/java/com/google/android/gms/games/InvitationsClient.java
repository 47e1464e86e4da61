// Stand-in for the invitations client: a player's pending invitations on the in-memory games server.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InvitationsClient {
    public static final String ACTION_SHOW_INVITATIONS = "com.google.android.gms.games.SHOW_INVITATIONS";
    public static final String EXTRA_INVITATIONS = "invitations";

    private static final Map<String, InvitationCallback> s_callbacks = new HashMap<>();
    static final Map<String, ArrayList<Invitation>> s_pending = new HashMap<>();

    private final Player mPlayer;

    InvitationsClient(Player player) { mPlayer = player; }

    public void registerInvitationCallback(InvitationCallback callback) { s_callbacks.put(mPlayer.getPlayerId(), callback); }

    // The inbox screen lists the pending invitations; its result names the one accepted
    public Task<Intent> getInvitationInboxIntent() {
        ArrayList<Invitation> pending = new ArrayList<>(s_pending.getOrDefault(mPlayer.getPlayerId(), new ArrayList<>()));
        // This Intent names no activity; Play Games' inbox Intent opens its screen.
        return Tasks.forResult(new Intent(ACTION_SHOW_INVITATIONS).putParcelableArrayListExtra(EXTRA_INVITATIONS, pending));
    }

    static void invite(String playerId, Invitation invitation) {
        s_pending.computeIfAbsent(playerId, id -> new ArrayList<>()).add(invitation);
        InvitationCallback callback = s_callbacks.get(playerId);
        // Runs inside the inviter's create call, not from Play Games' servers.
        if (callback != null) callback.onInvitationReceived(invitation);
    }
}
