/*
 * Checks which licence checks reach the engine log: only a check made between createLVL and
 * destroyLVL leaves a line, and none does once the activity is finishing.
 */
package melratec.app.game.rushrally2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.licensingservicehelper.LicensingServiceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import melratec.rusdk.rugoogleplay.RuGooglePlay;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest
{
	@Test
	public void refusedLicenceReachesTheEngine()
	{
		Game.launch();
		RuGooglePlay play = RuGooglePlay.Get();
		play.checkLVL();
		play.createLVL("key", false);
		play.checkLVL();
		play.destroyLVL();
		play.checkLVL();
		// The checks before createLVL and after destroyLVL leave nothing, so exactly one onLAW
		// line is expected.
		assertEquals(Arrays.asList("onLAW(" + LicensingServiceHelper.NOT_LICENSED + ")"), Game.engineLog());
	}

	@Test
	public void nothingReachesTheEngineOnceTheActivityIsFinishing()
	{
		Game.launch().finish();
		// The activity is already finishing when the licence check is created and run.
		RuGooglePlay.Get().createLVL("key", true);
		RuGooglePlay.Get().checkLVL();
		assertTrue(Game.engineLog().isEmpty());
	}
}
