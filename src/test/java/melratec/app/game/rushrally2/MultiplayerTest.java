/*
 * Plays real-time multiplayer between the game and Peer objects that act as other players through
 * the games client API, and checks the engine log lines each step leaves. Each Peer gets its own
 * account from Game.otherAccount without replacing the account the game is signed in with. It then
 * creates or joins a room and records the messages and departures it sees in heard. After each
 * test, peersLeave makes every peer leave its room, and the tests that match end with leaveMatch,
 * so rooms do not carry over between tests.
 */
package melratec.app.game.rushrally2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.InvitationsClient;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.realtime.OnRealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateCallback;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import melratec.rusdk.rugoogleplay.RuGooglePlay;

@RunWith(RobolectricTestRunner.class)
public class MultiplayerTest
{
	// The other player, through the stand-in's client API
	private static final class Peer extends RoomUpdateCallback implements OnRealTimeMessageReceivedListener
	{
		/**
		 * Obtained without displacing the game's signed-in account, so client() acts as this
		 * player only.
		 */
		final GoogleSignInAccount account;
		final List<String> heard = new ArrayList<>();
		/**
		 * Set by create and by onRoomCreated. peersLeave hands both of them to leave.
		 */
		RoomConfig config;
		String roomId;

		Peer(String email)
		{
			account = Game.otherAccount(email);
		}

		RealTimeMultiplayerClient client()
		{
			return Games.getRealTimeMultiplayerClient(null, account);
		}

		void create(RoomConfig.Builder builder)
		{
			// The peer is its own message listener. onPeerLeft is recorded as "left [ids]", which
			// is the line the tests look for when the game leaves.
			config = builder.setOnMessageReceivedListener(this).setRoomStatusUpdateCallback(new RoomStatusUpdateCallback()
			{
				@Override
				public void onPeerLeft(Room room, List<String> ids)
				{
					heard.add("left " + ids);
				}
			}).build();
			client().create(config);
		}

		void autoMatch()
		{
			// createAutoMatchCriteria(1, 1, 0) asks for exactly one other player with no exclusive
			// bit mask, so it pairs with the game's open auto-match.
			create(RoomConfig.builder(this).setAutoMatchCriteria(RoomConfig.createAutoMatchCriteria(1, 1, 0)));
		}

		@Override
		public void onRoomCreated(int statusCode, Room room)
		{
			roomId = room.getRoomId();
		}

		@Override
		public void onRealTimeMessageReceived(RealTimeMessage message)
		{
			// Recorded as "sender: text" so the tests see both who sent a message and what it
			// said.
			heard.add(message.getSenderParticipantId() + ": " + new String(message.getMessageData()));
		}
	}

	private final List<Peer> m_peers = new ArrayList<>();

	private Peer peer(String email)
	{
		Peer peer = new Peer(email);
		m_peers.add(peer);
		return peer;
	}

	@After
	public void peersLeave()
	{
		for (Peer peer : m_peers)
		{
			peer.client().leave(peer.config, peer.roomId);
		}
	}

	@Test
	public void autoMatchSendReceiveAndLeave()
	{
		RushRally2Activity activity = Game.launch();
		RuGooglePlay play = RuGooglePlay.Get();
		// findMatch refuses while no account is signed in.
		assertFalse(play.findMatch(2, 4));
		Game.signIn(activity, "amy@example.com");
		assertTrue(play.findMatch(2, 4));
		// Lets the room creation that findMatch posted finish before bob looks for a match, so bob
		// joins the game's room.
		Game.idle();
		Peer bob = peer("bob@example.com");
		bob.autoMatch();
		// Filling the room leaves two match events for the game's own player and a peer event for
		// bob.
		assertTrue(Game.engineLog().containsAll(Arrays.asList("onMatchEvent(0, player_amy@example.com)",
				"onMatchEvent(1, player_amy@example.com)", "onPlayerEvent(player_bob@example.com, true)")));

		// Covers a reliable and an unreliable send, each once to bob by id and once to everyone
		// through a null or empty target. All four arrive at bob in this order.
		play.sendData("r".getBytes(), "player_bob@example.com", true);
		play.sendData("R".getBytes(), null, true);
		play.sendData("u".getBytes(), "player_bob@example.com", false);
		play.sendData("U".getBytes(), "", false);
		assertEquals(Arrays.asList("player_amy@example.com: r", "player_amy@example.com: R",
				"player_amy@example.com: u", "player_amy@example.com: U"), bob.heard);

		// Bob's message must reach the engine as one onRecieveData line with the sender and the
		// bytes in hex: "hey" is 3 bytes, 68 65 79. The count of 1 shows that the game's own sends
		// are not echoed back.
		bob.client().sendUnreliableMessage("hey".getBytes(), bob.roomId, "player_amy@example.com");
		List<String> log = Game.engineLog();
		assertEquals("onRecieveData(player_bob@example.com, 3 bytes 686579)", log.get(log.size() - 1));
		assertEquals(1, log.stream().filter(line -> line.startsWith("onRecieveData")).count());

		play.leaveMatch(RuGooglePlay.MATCH_EVT_USER_CLOSED);
		// log.size() is the index just past the earlier log, so this event must be the first line
		// after leaveMatch.
		assertEquals("onMatchEvent(4, null)", Game.engineLog().get(log.size()));
		// Indices 0 to 3 hold the four messages, so index 4 is the departure.
		assertEquals("left [player_amy@example.com]", bob.heard.get(4));
	}

	@Test
	public void invitationAcceptedFromTheInbox()
	{
		RushRally2Activity activity = Game.launch();
		Game.signIn(activity, "cal@example.com");
		Peer dee = peer("dee@example.com");
		// Inviting by player id instead of auto-matching. The game logs the invitation, with the
		// inviter's name, as soon as dee's room is created.
		dee.create(RoomConfig.builder(dee).addPlayersToInvite(new ArrayList<>(Arrays.asList("player_cal@example.com"))));
		assertTrue(Game.engineLog().contains("onInviteMessage(1, " + dee.roomId + ", dee)"));

		RuGooglePlay.Get().showInvitations();
		Intent inbox = Game.screen(activity);
		// The inbox screen carries the pending invitations. Answering it with one of them accepts
		// that invitation.
		Invitation invitation = inbox.<Invitation>getParcelableArrayListExtra(InvitationsClient.EXTRA_INVITATIONS).get(0);
		Game.answer(activity, inbox, Activity.RESULT_OK, new Intent().putExtra(Multiplayer.EXTRA_INVITATION, invitation));
		// Accepting logs the invitation again with an empty name, and the game then joins as in an
		// auto-match.
		assertTrue(Game.engineLog().containsAll(Arrays.asList("onInviteMessage(0, " + dee.roomId + ", )",
				"onMatchEvent(0, player_cal@example.com)", "onMatchEvent(1, player_cal@example.com)",
				"onPlayerEvent(player_dee@example.com, true)")));
		RuGooglePlay.Get().leaveMatch(RuGooglePlay.MATCH_EVT_USER_CLOSED);
	}

	@Test
	public void invitationAcceptedFromTheActivationHint()
	{
		Peer eli = peer("eli@example.com");
		eli.create(RoomConfig.builder(eli).addPlayersToInvite(new ArrayList<>(Arrays.asList("player_flo@example.com"))));
		// The invitation is fetched before the game starts and is handed in through the launch
		// intent.
		Intent inbox = Games.getInvitationsClient(null, Game.otherAccount("flo@example.com")).getInvitationInboxIntent().getResult();
		Invitation invitation = inbox.<Invitation>getParcelableArrayListExtra(InvitationsClient.EXTRA_INVITATIONS).get(0);

		ActivityController<RushRally2Activity> game = Game.launch(new Intent().putExtra(Multiplayer.EXTRA_INVITATION, invitation));
		// The test expects the accept lines only once sign-in has completed.
		Game.signIn(game.get(), "flo@example.com");
		assertTrue(Game.engineLog().containsAll(Arrays.asList("onInviteMessage(0, " + eli.roomId + ", )",
				"onMatchEvent(1, player_flo@example.com)")));
		RuGooglePlay.Get().leaveMatch(RuGooglePlay.MATCH_EVT_USER_CLOSED);
	}

	@Test
	public void opponentPickerCancelledFailsAndChosenInvites()
	{
		RushRally2Activity activity = Game.launch();
		Game.signIn(activity, "gil@example.com");
		RuGooglePlay play = RuGooglePlay.Get();
		assertTrue(play.findMatchInvite(2, 4));
		Game.answerScreen(activity, Activity.RESULT_CANCELED, null);
		// Index 0 is sign-in's onSignInResult line, so cancelling the picker logs just this one
		// event with no player.
		assertEquals("onMatchEvent(2, null)", Game.engineLog().get(1));

		play.findMatchInvite(2, 4);
		// Choosing hub by id sends hub an invitation, which hub's own inbox then lists.
		Game.answerScreen(activity, Activity.RESULT_OK, new Intent().putStringArrayListExtra(Multiplayer.EXTRA_PLAYERS,
				new ArrayList<>(Arrays.asList("player_hub@example.com"))));
		assertEquals("onMatchEvent(0, player_gil@example.com)", Game.engineLog().get(2));
		Intent hubInbox = Games.getInvitationsClient(null, Game.otherAccount("hub@example.com")).getInvitationInboxIntent().getResult();
		assertEquals(1, hubInbox.getParcelableArrayListExtra(InvitationsClient.EXTRA_INVITATIONS).size());
		play.leaveMatch(RuGooglePlay.MATCH_EVT_USER_CLOSED);
	}

	@Test
	public void activityStopLeavesAConnectedRoom()
	{
		ActivityController<RushRally2Activity> game = Game.launch(null);
		Game.signIn(game.get(), "ida@example.com");
		RuGooglePlay.Get().findMatch(2, 2);
		// Each idle lets the posted room work finish, so jon's auto-match joins the room the game
		// has already created.
		Game.idle();
		Peer jon = peer("jon@example.com");
		jon.autoMatch();
		Game.idle();

		// Pause and stop in Android's order. onStop reaches RuGooglePlay through the listener
		// list, and while in a connected room it makes the game leave, which jon hears.
		game.pause().stop();
		List<String> log = Game.engineLog();
		assertEquals("onMatchEvent(3, null)", log.get(log.size() - 1));
		assertEquals(Arrays.asList("left [player_ida@example.com]"), jon.heard);
	}
}
