/*
 * Checks two cases. A listener that returns true from onActivityBackPressed stops the press before
 * the activity, so the activity keeps running. Once that listener is removed, the default back
 * handling finishes the activity.
 */
package melratec.app.game.ruracinggame;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import melratec.app.game.rushrally2.RushRally2Activity;
import melratec.rusdk.rugoogleplay.RuGooglePlay;

@RunWith(RobolectricTestRunner.class)
public class RacingGameActivityTest
{
	@Test
	public void backPressStopsAtTheFirstListenerThatTakesIt()
	{
		RacingGameActivity activity = Robolectric.buildActivity(RushRally2Activity.class).setup().get();
		RuGooglePlay taker = new RuGooglePlay(activity)
		{
			@Override
			public boolean onActivityBackPressed()
			{
				return true;
			}
		};
		// Index 0 puts it ahead of the Google Play listener added in onCreate, so it is asked
		// first.
		activity.m_listeners.m_list.add(0, taker);
		activity.onBackPressed();
		assertFalse(activity.isFinishing());

		activity.m_listeners.Remove(taker);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
