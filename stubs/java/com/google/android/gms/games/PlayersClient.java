// Stand-in for the players client: the current player, and the players met in the in-memory server's rooms.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayersClient {
    public static final String ACTION_SEARCH_PLAYERS = "com.google.android.gms.games.SEARCH_PLAYERS";

    // Player id to the players who shared a room with that player, latest last
    static final Map<String, List<Player>> s_playedWith = new HashMap<>();

    private final Player mPlayer;

    PlayersClient(Player player) { mPlayer = player; }

    public Task<Player> getCurrentPlayer() { return Tasks.forResult(mPlayer); }

    public Task<AnnotatedData<PlayerBuffer>> loadRecentlyPlayedWithPlayers(int pageSize, boolean forceReload) {
        List<Player> all = s_playedWith.getOrDefault(mPlayer.getPlayerId(), new ArrayList<>());
        List<Player> recent = all.subList(Math.max(0, all.size() - pageSize), all.size());
        return Tasks.forResult(new AnnotatedData<>(new PlayerBuffer(new ArrayList<>(recent))));
    }

    public Task<Intent> getPlayerSearchIntent() { return Tasks.forResult(new Intent(ACTION_SEARCH_PLAYERS)); }

    static void playedWith(Player player, Player other) {
        List<Player> list = s_playedWith.computeIfAbsent(player.getPlayerId(), id -> new ArrayList<>());
        list.removeIf(p -> p.getPlayerId().equals(other.getPlayerId()));
        list.add(other);
    }
}
