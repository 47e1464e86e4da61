// Stand-in for the achievements client: unlocks are recorded per player on the in-memory games server.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AchievementsClient {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final String EXTRA_UNLOCKED_IDS = "unlocked_ids";

    private static final Map<String, ArrayList<String>> s_unlocked = new HashMap<>();

    private final Player mPlayer;

    AchievementsClient(Player player) { mPlayer = player; }

    private ArrayList<String> unlocked() {
        return s_unlocked.computeIfAbsent(mPlayer.getPlayerId(), id -> new ArrayList<>());
    }

    public void unlock(String id) {
        if (!unlocked().contains(id)) unlocked().add(id);
    }

    /**
     * Its Intent names no activity, only unlocked ids; Play Games' Intent opens its achievements
     * screen.
     */
    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS).putStringArrayListExtra(EXTRA_UNLOCKED_IDS, new ArrayList<>(unlocked())));
    }
}
