// Stand-in for a room participant: its id is its player's id.
package com.google.android.gms.games.multiplayer;

import com.google.android.gms.games.Player;

public class Participant {
    private final Player mPlayer;

    public Participant(Player player) { mPlayer = player; }

    public Player getPlayer() { return mPlayer; }

    /**
     * Play Games participant ids differ from player ids.
     */
    public String getParticipantId() { return mPlayer.getPlayerId(); }

    public String getDisplayName() { return mPlayer.getDisplayName(); }
}
