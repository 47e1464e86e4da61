package melratec.app.game.rushrally2;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import melratec.rusdk.rugoogleplay.RuGooglePlay;

// Launches the game as Robolectric starts it, and reads what reaches the engine stand-in
final class Game
{
	static ActivityController<RushRally2Activity> launch(Intent intent)
	{
		// The in-memory sign-in service outlives a test: start signed out
		GoogleSignIn.getClient(null, null).signOut();
		// Sends Android log output to standard output, so failing tests show it.
		ShadowLog.stream = System.out;
		return Robolectric.buildActivity(RushRally2Activity.class, intent).setup();
	}

	static RushRally2Activity launch()
	{
		return launch(null).get();
	}

	static List<String> engineLog()
	{
		// Runs queued main-looper work first, so callbacks that have been posted but not yet run
		// are logged before the log is read.
		idle();
		List<String> lines = new ArrayList<>();
		// Only lines logged under the "RushRally2" tag count as engine calls.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RushRally2"))
		{
			lines.add(item.msg);
		}
		return lines;
	}

	static void idle()
	{
		shadowOf(getMainLooper()).idle();
	}

	// The screen that the activity opened last
	static Intent screen(Activity activity)
	{
		idle();
		// Throws if the activity started no screen for a result since the last call.
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	static void answer(Activity activity, Intent screen, int resultCode, Intent data)
	{
		shadowOf(activity).receiveResult(screen, resultCode, data);
		idle();
	}

	static void answerScreen(Activity activity, int resultCode, Intent data)
	{
		answer(activity, screen(activity), resultCode, data);
	}

	static void signIn(Activity activity, String email)
	{
		// Mode 2 opens the sign-in screen at once; the chosen-account intent then answers it.
		RuGooglePlay.Get().SignIn(2);
		answerScreen(activity, Activity.RESULT_OK, accountChosen(email));
	}

	// Another player's account, used with the stand-in's client API; the signed-in account stays
	static GoogleSignInAccount otherAccount(String email)
	{
		GoogleSignInAccount me = GoogleSignIn.getLastSignedInAccount(null);
		// Reading an account from a chosen-account intent also signs it in. That is why the
		// previous account, or the signed-out state, is restored straight after.
		GoogleSignInAccount other = GoogleSignIn.getSignedInAccountFromIntent(accountChosen(email)).getResult();
		if (me != null)
		{
			GoogleSignIn.getSignedInAccountFromIntent(accountChosen(me.getEmail()));
		}
		else
		{
			GoogleSignIn.getClient(null, null).signOut();
		}
		return other;
	}

	static Intent accountChosen(String email)
	{
		return new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email);
	}

	// Calls a method that only the engine calls, by reflection as JNI does
	static Object engineCall(Object target, String name, Object... args) throws Exception
	{
		for (Method m : target.getClass().getDeclaredMethods())
		{
			// The first method matching by name and argument count wins; overloads with the same
			// count are not told apart.
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
			{
				// Needed because the engine also reaches private methods.
				m.setAccessible(true);
				return m.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}
}
