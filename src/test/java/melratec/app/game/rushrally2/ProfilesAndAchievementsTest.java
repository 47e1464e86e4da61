/*
 * Checks the profile, friend, player-search and achievement calls of RuGooglePlay by the lines
 * they leave in the engine log. The expected lines show player ids of the form player_ followed by
 * the email, and display names taken from the part before the at sign. Friends here are players
 * met in a room or returned by the search screen, each logged with an index.
 */
package melratec.app.game.rushrally2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import melratec.rusdk.rugoogleplay.RuGooglePlay;

@RunWith(RobolectricTestRunner.class)
public class ProfilesAndAchievementsTest
{
	@Test
	public void userProfileNeedsAnAccount()
	{
		RushRally2Activity activity = Game.launch();
		RuGooglePlay.Get().RequestUserProfile();
		// Without an account the request fails at once with a reason string.
		assertEquals(Arrays.asList("onRequestUserFailure(Account not connected)"), Game.engineLog());

		Game.signIn(activity, "cat@example.com");
		RuGooglePlay.Get().RequestUserProfile();
		// Index 2 comes after the earlier failure line and sign-in's onSignInResult line.
		assertEquals("onRequestUserSuccess(player_cat@example.com, cat, cat@example.com)", Game.engineLog().get(2));
	}

	@Test
	public void friendsArePlayersWhoSharedARoom()
	{
		RushRally2Activity activity = Game.launch();
		Game.signIn(activity, "dan@example.com");
		RuGooglePlay.Get().RequestFriendProfiles();
		// A new account has met nobody yet, so the count is 0.
		assertEquals("onRequestFriendsSuccess(0)", Game.engineLog().get(1));

		RuGooglePlay.Get().findMatch(2, 2);
		Game.idle();
		// Eve creates a room that matches the game's open auto-match. Having shared it makes her
		// the one friend, listed with an empty last field.
		Games.getRealTimeMultiplayerClient(activity, Game.otherAccount("eve@example.com"))
				.create(RoomConfig.builder(new RoomUpdateCallback() {}).setAutoMatchCriteria(RoomConfig.createAutoMatchCriteria(1, 1, 0)).build());
		RuGooglePlay.Get().RequestFriendProfiles();
		assertTrue(Game.engineLog().containsAll(Arrays.asList("onRequestFriendsSuccess(1)", "friend 0: player_eve@example.com, eve, ")));
		RuGooglePlay.Get().leaveMatch(RuGooglePlay.MATCH_EVT_USER_CLOSED);
	}

	@Test
	public void searchScreenResultReachesTheEngine()
	{
		RushRally2Activity activity = Game.launch();
		Game.signIn(activity, "fay@example.com");
		RuGooglePlay.Get().SearchForPlayers();
		ArrayList<Player> found = new ArrayList<>(Arrays.asList(new Player("gus@example.com"), new Player("hal@example.com")));
		Game.answerScreen(activity, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(Games.EXTRA_PLAYER_SEARCH_RESULTS, found));
		assertEquals(Arrays.asList("onSignInResult(0)", "onRequestFriendsSuccess(2)",
				"friend 0: player_gus@example.com, gus, ", "friend 1: player_hal@example.com, hal, "), Game.engineLog());

		RuGooglePlay.Get().SearchForPlayers();
		// A cancelled search adds no line, so the log stays at the four lines above.
		Game.answerScreen(activity, Activity.RESULT_CANCELED, null);
		assertEquals(4, Game.engineLog().size());
	}

	@Test
	public void achievementsUnlockByResourceName() throws Exception
	{
		RushRally2Activity activity = Game.launch();
		Game.signIn(activity, "ivy@example.com");
		// UnlockAchievement takes a resource name. achievement_first_race resolves to the one
		// unlocked id that the screen lists, while achievement_unknown adds nothing and does not
		// throw.
		Game.engineCall(RuGooglePlay.Get(), "UnlockAchievement", "achievement_first_race");
		Game.engineCall(RuGooglePlay.Get(), "UnlockAchievement", "achievement_unknown");
		Game.engineCall(RuGooglePlay.Get(), "ShowAchievements");
		Intent screen = Game.screen(activity);
		assertEquals(Arrays.asList("placeholder_achievement_first_race"), screen.getStringArrayListExtra(AchievementsClient.EXTRA_UNLOCKED_IDS));
	}
}
