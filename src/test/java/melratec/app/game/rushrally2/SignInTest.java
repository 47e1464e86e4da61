/*
 * Covers the three modes that SignIn takes, judged by what the shadow activity starts and what the
 * engine log records. Mode 2 opens the account chooser at once. Mode 0 never opens a screen and
 * signs in only with an account the sign-in service already holds. Mode 1 opens the chooser after
 * failing, but a second attempt after that failure opens nothing.
 */
package melratec.app.game.rushrally2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import melratec.rusdk.rugoogleplay.RuGooglePlay;

@RunWith(RobolectricTestRunner.class)
public class SignInTest
{
	@Test
	public void interactiveSignInThenSignOut()
	{
		RushRally2Activity activity = Game.launch();
		RuGooglePlay play = RuGooglePlay.Get();
		assertTrue(play.GetIsServiceAvailable());

		play.SignIn(2);
		// Connecting stays true until the chooser is answered.
		assertTrue(play.GetIsConnecting());
		Game.answerScreen(activity, Activity.RESULT_OK, Game.accountChosen("ann@example.com"));
		assertFalse(play.GetIsConnecting());
		assertTrue(play.GetIsConnected());
		assertEquals(Arrays.asList("onSignInResult(0)"), Game.engineLog());

		play.SignOut();
		assertEquals("onSignOutResult()", Game.engineLog().get(1));
		assertFalse(play.GetIsConnected());
	}

	@Test
	public void silentOnlyModeSignsInOnlyWhenAnAccountIsSignedIn()
	{
		RushRally2Activity activity = Game.launch();
		RuGooglePlay.Get().SignIn(0);
		Game.idle();
		// With no account held, mode 0 neither opens a screen nor logs a result.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertTrue(Game.engineLog().isEmpty());

		Game.signIn(activity, "ben@example.com");
		// The next start of the game signs in silently with the account kept by the sign-in service
		Robolectric.buildActivity(RushRally2Activity.class).setup();
		RuGooglePlay.Get().SignIn(0);
		// Two success lines: one from the chooser earlier and one from the silent sign-in on the
		// new start.
		assertEquals(Arrays.asList("onSignInResult(0)", "onSignInResult(0)"), Game.engineLog());
		assertTrue(RuGooglePlay.Get().GetIsConnected());
	}

	@Test
	public void silentModeOpensTheSignInScreenOnceWhenItFails()
	{
		RushRally2Activity activity = Game.launch();
		RuGooglePlay play = RuGooglePlay.Get();
		play.SignIn(1);
		Game.idle();
		assertTrue(play.GetIsConnecting());
		Game.answerScreen(activity, Activity.RESULT_CANCELED, null);
		// The cancelled chooser is the only line logged.
		assertEquals(Arrays.asList("onSignInResult(16)"), Game.engineLog());
		assertFalse(play.GetIsConnecting());
		assertFalse(play.GetIsConnected());

		play.SignIn(1);
		Game.idle();
		// After that failure, a second attempt in the same mode opens no screen.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}
}
