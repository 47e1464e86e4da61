/*
 * Checks what launching the game does: it shows a long toast with text, makes RuGooglePlay
 * reachable through Get, passes a sign-in result through the activity's listener list to the
 * engine, and tears down the licence check when the activity is destroyed.
 */
package melratec.app.game.rushrally2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import melratec.rusdk.rugoogleplay.RuGooglePlay;

@RunWith(RobolectricTestRunner.class)
public class RushRally2ActivityTest
{
	@Test
	public void startShowsToastAndWiresGooglePlayToTheEngine()
	{
		ActivityController<RushRally2Activity> game = Game.launch(null);

		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
		assertNotNull(RuGooglePlay.Get());

		// A sign-in result with no data goes through the activity to the engine as a cancelled sign-in
		shadowOf(game.get()).callOnActivityResult(RuGooglePlay.RC_SIGN_IN_CODE, Activity.RESULT_CANCELED, null);
		assertTrue(Game.engineLog().contains("onSignInResult(16)"));

		game.pause().stop().destroy();
		// The first line under the License tag must end with destroyLVL, so destroying the
		// activity reaches the licence teardown and nothing is logged under that tag before it.
		assertTrue(ShadowLog.getLogsForTag("License").get(0).msg.endsWith("destroyLVL"));
	}
}
