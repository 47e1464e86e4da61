/*
 * Hands each lifecycle callback of the activity on to an ordered list of listeners, with a Google
 * Play listener added in onCreate. Most callbacks run the superclass first and then notify every
 * listener in list order. Back presses and activity results go the other way: listeners are asked
 * first, and the superclass runs only if none of them returns true. A listener placed earlier in
 * the list can therefore swallow such an event before later listeners or the activity see it.
 */
package melratec.app.game.ruracinggame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import melratec.rusdk.rucore.RuActivityListener;
import melratec.rusdk.rucore.RuActivityListenerList;
import melratec.rusdk.rugoogleplay.RuGooglePlay;

/**
 * Base activity of the racing games: creates the Google Play layer and hands every lifecycle call
 * on to the activity listeners.
 */
public class RacingGameActivity extends Activity
{
	/**
	 * Subclasses and tests reach into m_list directly. List order is both the order listeners are
	 * notified in and the order they are asked to take an event.
	 */
	protected RuActivityListenerList m_listeners = new RuActivityListenerList();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Added only after super.onCreate has returned, so a listener that a subclass adds after
		// calling super.onCreate comes behind this one in the list.
		m_listeners.Add(new RuGooglePlay(this));
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		for (RuActivityListener l : m_listeners.m_list) l.onActivityStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		for (RuActivityListener l : m_listeners.m_list) l.onActivityStop();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		for (RuActivityListener l : m_listeners.m_list) l.onActivityPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		for (RuActivityListener l : m_listeners.m_list) l.onActivityResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		for (RuActivityListener l : m_listeners.m_list) l.onWindowFocusChanged(hasFocus);
	}

	// The first listener that takes the back press stops it
	@Override
	public void onBackPressed()
	{
		// If no listener takes the press, the superclass handles it. For a plain Activity that
		// finishes the activity, which the test of this class checks.
		for (RuActivityListener l : m_listeners.m_list)
		{
			if (l.onActivityBackPressed()) return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		for (RuActivityListener l : m_listeners.m_list) l.onActivitySaveInstanceState(outState);
	}

	// The first listener that takes the result stops it
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Same first-taker rule as onBackPressed. A request code that no listener claims falls
		// through to the superclass.
		for (RuActivityListener l : m_listeners.m_list)
		{
			if (l.onActivityResult(requestCode, resultCode, data)) return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		for (RuActivityListener l : m_listeners.m_list) l.onActivityDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		for (RuActivityListener l : m_listeners.m_list) l.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
