// Stand-in for a loaded list of players.
package com.google.android.gms.games;

import java.util.List;

public class PlayerBuffer {
    private final List<Player> mPlayers;

    public PlayerBuffer(List<Player> players) { mPlayers = players; }

    public int getCount() { return mPlayers.size(); }

    public Player get(int i) { return mPlayers.get(i); }

    /**
     * Empties the list, where Play Games' buffer closes its backing data holder.
     */
    public void release() { mPlayers.clear(); }
}
