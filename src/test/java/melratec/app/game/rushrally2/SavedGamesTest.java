/*
 * Drives the saved-game calls that the engine makes by reflection, and reads the outcome from the
 * onSnapshotLoaded and onSnapshotResolve lines in the engine log. opened reopens a save through
 * the snapshots client so that a test can write to or delete it. Data shows as a byte count
 * followed by hex, so "abc" logs as 3 bytes 616263.
 */
package melratec.app.game.rushrally2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import melratec.rusdk.rugoogleplay.RuGooglePlay;

@RunWith(RobolectricTestRunner.class)
public class SavedGamesTest
{
	/**
	 * Set by signedIn, and opened relies on it, so each test calls signedIn first.
	 */
	private RushRally2Activity m_activity;

	private RushRally2Activity signedIn(String email)
	{
		m_activity = Game.launch();
		Game.signIn(m_activity, email);
		return m_activity;
	}

	// The save as the engine holds it after onSnapshotLoaded
	private Snapshot opened(String name)
	{
		SnapshotsClient client = Games.getSnapshotsClient(m_activity, GoogleSignIn.getLastSignedInAccount(m_activity));
		// true creates the save if it does not exist. The manual policy leaves any conflict for
		// the caller to resolve.
		return client.open(name, true, SnapshotsClient.RESOLUTION_POLICY_MANUAL).getResult().getData();
	}

	private String lastEngineLine()
	{
		List<String> log = Game.engineLog();
		return log.get(log.size() - 1);
	}

	@Test
	public void requestWriteAndReload() throws Exception
	{
		RushRally2Activity activity = signedIn("kim@example.com");
		// While signed in, the cloud limit is the client's MAX_DATA_SIZE. After a cancelled
		// sign-in it reads 0.
		assertEquals(SnapshotsClient.MAX_DATA_SIZE, RuGooglePlay.Get().GetCloudMaxDataSize());

		Game.engineCall(RuGooglePlay.Get(), "RequestSnapshot", "career");
		// A save never written opens with 0 bytes. The last field is true after a request and
		// false after a write.
		assertEquals("onSnapshotLoaded(career, 0 bytes , true)", lastEngineLine());
		Game.engineCall(RuGooglePlay.Get(), "WriteDataToSnapshot", "career", opened("career"), "abc".getBytes());
		assertEquals("onSnapshotLoaded(career, 3 bytes 616263, false)", lastEngineLine());
		Game.engineCall(RuGooglePlay.Get(), "RequestSnapshot", "no spaces allowed");
		// A name with spaces yields null data instead of an exception.
		assertEquals("onSnapshotLoaded(no spaces allowed, null, true)", lastEngineLine());

		RuGooglePlay.Get().SignIn(2);
		Game.answerScreen(activity, Activity.RESULT_CANCELED, null);
		assertEquals(0, RuGooglePlay.Get().GetCloudMaxDataSize());
	}

	@Test
	public void conflictingWritesAreResolvedByTheEngine() throws Exception
	{
		signedIn("lea@example.com");
		Snapshot first = opened("career");
		// Both handles are opened before either write, so the second write conflicts with the
		// first.
		Snapshot second = opened("career");
		Game.engineCall(RuGooglePlay.Get(), "WriteDataToSnapshot", "career", first, "one".getBytes());
		// Lets the first write land before the second starts.
		Game.idle();
		Game.engineCall(RuGooglePlay.Get(), "WriteDataToSnapshot", "career", second, "two".getBytes());
		List<String> log = Game.engineLog();
		// The conflict is reported as stored "one" (6f6e65) against new "two" (74776f), and the
		// save ends holding two, which a later request reads back.
		assertEquals(Arrays.asList("onSnapshotLoaded(career, 3 bytes 6f6e65, false)",
				"onSnapshotResolve(3 bytes 6f6e65, 3 bytes 74776f)", "onSnapshotLoaded(career, 3 bytes 74776f, false)"),
				log.subList(log.size() - 3, log.size()));

		Game.engineCall(RuGooglePlay.Get(), "RequestSnapshot", "career");
		assertEquals("onSnapshotLoaded(career, 3 bytes 74776f, true)", lastEngineLine());
	}

	@Test
	public void deletedSaveOpensEmpty() throws Exception
	{
		signedIn("max@example.com");
		Game.engineCall(RuGooglePlay.Get(), "WriteDataToSnapshot", "career", opened("career"), "abc".getBytes());
		// Deleting after a write makes the next request open an empty save instead of the old
		// bytes.
		Game.engineCall(RuGooglePlay.Get(), "DeleteSnapshot", opened("career"));
		Game.idle();
		Game.engineCall(RuGooglePlay.Get(), "RequestSnapshot", "career");
		assertEquals("onSnapshotLoaded(career, 0 bytes , true)", lastEngineLine());
	}
}
