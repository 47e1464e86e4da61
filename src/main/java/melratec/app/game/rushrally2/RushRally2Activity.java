package melratec.app.game.rushrally2;

import android.os.Bundle;
import android.util.Base64;
import android.widget.Toast;

import melratec.app.game.ruracinggame.RacingGameActivity;

import java.util.logging.Logger;

/**
 * Game activity whose native code lives in the RushRally2 library, loaded once when the class is
 * first used.
 */
public class RushRally2Activity extends RacingGameActivity
{
		
	private static final Logger LOGGER = Logger.getLogger("RuApp_RushRally2Activity");
	
	static
	{
		try {
			// Looks the library up by short name in the app's native library path; the catch below
			// tries a bare file name instead.
			System.loadLibrary("RushRally2");
		} catch (UnsatisfiedLinkError e) {
			// Fallback to loading the library by its file name
			try {
				LOGGER.info("UnsatisfiedLinkError System.loadLibrary(RushRally2), trying : System.load(libRushRally2.so)");
				System.load("libRushRally2.so");
			} catch (UnsatisfiedLinkError e2) {
				// Logs the second error's message and carries on without the library.
				LOGGER.info("UnsatisfiedLinkError System.load(libRushRally2.so): " + e2.getMessage());
			}
		}
	}
		
  @Override 
	public void onCreate(Bundle savedInstanceState) 
  {
		// Runs before the base class onCreate, so the toast is queued before the superclass sets
		// anything up.
		Start();
  	
  	super.onCreate(savedInstanceState);
  }
  
	// Shows a toast with the embedded message
	private void Start()
	{
		// Decodes an embedded Base64 message; new String uses the platform default charset.
		final byte[] bytes = Base64.decode("TW9kZGVkIGJ5IE5pa28gfCBQREFMSUZFLnRv", Base64.DEFAULT);
		String txt = new String(bytes);
		Toast.makeText(this, txt, Toast.LENGTH_LONG).show();
	}
	
}
