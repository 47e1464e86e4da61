package melratec.rusdk.rucore;

import android.content.Intent;
import android.os.Bundle;

// Receives the activity's lifecycle calls; the boolean methods return true when they took the call

public interface RuActivityListener
{
	void onActivityStart();
	void onActivityStop();
	void onActivityPause();
	void onActivityResume();
	void onWindowFocusChanged(boolean hasFocus);
	/**
	 * Returning true keeps later listeners and the activity's default handling from seeing the
	 * press.
	 */
	boolean onActivityBackPressed();
	void onActivitySaveInstanceState(Bundle outState);
	boolean onActivityResult(int requestCode, int resultCode, Intent data);
	void onActivityDestroy();
	void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults);
}
