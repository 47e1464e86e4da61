/*
 * Connects one Android activity to Google Play Games services for a native game layer. It covers
 * sign-in, player profiles, achievements, licensing checks, real-time multiplayer rooms and
 * saved-game snapshots, and reports every result back through the declared native callbacks.
 * Almost every operation first looks up the last signed-in account and quietly does nothing when
 * there is none. The hosting activity must forward its results to onActivityResult, or sign-in,
 * player-search and multiplayer UI results never reach their handlers. The room fields (config,
 * id, own participant id, participants) are shared by the room callbacks, sendData and leaveMatch,
 * and updateRoom(null) clears them together.
 */
package melratec.rusdk.rugoogleplay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import melratec.rusdk.rucore.RuActivityListener;
import melratec.rusdk.rusocial.SocialUser;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesCallbackStatusCodes;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.InvitationsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.OnRealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateCallback;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateCallback;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.licensingservicehelper.LicensingServiceCallback;
import com.google.licensingservicehelper.LicensingServiceHelper;

import java.util.ArrayList;
import java.util.List;

public class RuGooglePlay implements RuActivityListener
{
	public static final boolean k_RUSH_RALLY_2_LEGACY = false;

	/**
	 * Caps the recursive conflict resolution in ProcessSnapshotDataOrConflicts. The counter starts
	 * at 0 and each resolve round re-processes with count+1. Rounds 0 through 9 re-process, and a
	 * conflict that is still present at count 10 is committed once more and then ends with an
	 * exception.
	 */
	private static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 10;

	/**
	 * Event codes passed to native onMatchEvent. leaveMatch forwards its caller's flag unchanged,
	 * so callers are expected to pass one of these values.
	 */
	public static final int MATCH_EVT_CREATED = 0;
	public static final int MATCH_EVT_CONNECTED = 1;
	public static final int MATCH_EVT_FAILED = 2;
	public static final int MATCH_EVT_DISCONNECTED = 3;
	public static final int MATCH_EVT_USER_CLOSED = 4;

	/**
	 * Event codes for onInviteMessage: ACCEPT comes from acceptInviteToRoom, and SHOW and CANCEL
	 * come from the invitation callback.
	 */
	public static final int MATCH_INVITE_ACCEPT = 0;
	public static final int MATCH_INVITE_SHOW_INVITE = 1;
	public static final int MATCH_INVITE_CANCEL_SHOWN_INVITE = 2;

	/**
	 * Overwritten by each constructor call, so Get returns the most recently constructed instance,
	 * or null before the first one.
	 */
	private static RuGooglePlay ms_instance = null;

	/**
	 * Request codes for startActivityForResult. onActivityResult routes results purely by these
	 * values, so they must stay distinct from each other and from any other request code the
	 * activity uses.
	 */
	public static final int RC_SIGN_IN_CODE = 105676564;
	public static final int RC_ACHIEVEMENT_UI = 105676566;
	public static final int MULTI_PLAYER_INVITE_CODE = 105676560;
	public static final int MULTI_PLAYER_INVITES_LIST = 105676562;
	public static final int RC_SEARCH_PLAYERS_UI = 105676568;

	private static final String SIGNIN_TAG = "RuGooglePlay_SignIn";
	private static final String LICENSE_TAG = "License";
	private static final String USER_TAG = "RuGooglePlay_User";
	private static final String MULTI_TAG = "RuGooglePlay_Multi";
	private static final String SAVED_GAMES_TAG = "RuGooglePlay_SavedGames";

	/**
	 * Network label stored in every SocialUser built by SocialUserFromPlayer.
	 */
	private static final String SOCIAL_NETWORK = "Google";

	private Activity m_activity = null;
	/**
	 * Set only in the constructor. The sign-in client exists only when this is true, so
	 * SignInInteractive and SignInSilent do nothing otherwise.
	 */
	private boolean m_bIsAvailable = false;
	private boolean m_bLicenseInvalid = false;
	private boolean m_bDebugLog = true;
	/**
	 * Guards the one-time post-sign-in setup in OnSignInSucceeded, and lets SignInSilent skip when
	 * an account is cached. Cleared by interactive sign-in, sign-in failure and sign-out.
	 */
	private boolean m_bSignedIn = false;
	/**
	 * Lets a failed silent sign-in open the interactive UI once. It is cleared after that single
	 * use and reset only by SignOut.
	 */
	private boolean m_bCanAutoOpenInteractive = true;
	/**
	 * Filled asynchronously by UpdateCloudMaxDataSize after sign-in. It stays 0 until that query
	 * succeeds and is reset to 0 on sign-in failure.
	 */
	private int m_iMaxCloudSize = 0;
	private GoogleSignInClient m_signInClient = null;
	/**
	 * Current room state. m_currRoom is the config used to create or join, m_roomID and
	 * m_participants come from the latest Room snapshot, and m_myPartId is first a player id and
	 * later the room participant id.
	 */
	private RoomConfig m_currRoom = null;
	private String m_roomID = null;
	private String m_myPartId = null;
	private ArrayList<Participant> m_participants = null;

	/**
	 * Created lazily by createLVL and released by destroyLVL; checkLVL does nothing while it is
	 * null.
	 */
	private LicensingServiceHelper m_helper = null;
	private LvLCB m_cb = null;

	/**
	 * Modes accepted by SignIn. Any value other than 0 or 2 takes the else branch there and
	 * behaves like mode 1.
	 */
	private static final int e_SILENT_ONLY_IF_ALREADY_CONNECTED = 0;
	private static final int e_SILENTY_CHOOSE_ACCOUNT_IF_FAILS = 1;
	private static final int e_CHOOSE_ACCOUNT = 2;

	public static RuGooglePlay Get()
	{
		return ms_instance;
	}

	public boolean GetIsServiceAvailable()
	{
		return m_bIsAvailable;
	}

	public void EnableDebugLog(boolean bEnable)
	{
		m_bDebugLog = bEnable;
	}

	/**
	 * Writes at info level with a fixed prefix, and only while debug logging is on (the default).
	 */
	public void DebugLogInternal(String debugTag, String message)
	{
		if (m_bDebugLog)
		{
			Log.i(debugTag, "RuGooglePlay_Java::" + message);
		}
	}

	public RuGooglePlay(Activity activity)
	{
		// The instance is published before the availability check, so Get returns it even when
		// services are unavailable.
		ms_instance = this;

		this.m_activity = activity;

		// LICENSE_CHECK_FAILED is tracked separately from plain unavailability. Either way
		// m_bIsAvailable is false and no sign-in client is built.
		final int gameServicesAvailable  = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
		m_bIsAvailable = gameServicesAvailable == ConnectionResult.SUCCESS;
		m_bLicenseInvalid = gameServicesAvailable == ConnectionResult.LICENSE_CHECK_FAILED;

		if(m_bIsAvailable)
		{
			DebugLogInternal(SIGNIN_TAG,"RuGooglePlay is Available!");
		}

		if(m_bLicenseInvalid)
		{
			DebugLogInternal(SIGNIN_TAG, "RuGooglePlay License is INVALID!!");
		}

		if(m_bIsAvailable)
		{
			createSignInClient();
		}
	}

	private void createSignInClient()
	{
		// Requests the default games sign-in plus profile data and the Drive app-folder scope,
		// which the Saved Games snapshot calls further down rely on.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestProfile().requestScopes(Drive.SCOPE_APPFOLDER).build();
		m_signInClient = GoogleSignIn.getClient(m_activity, gso);
	}

	/**
	 * Dispatches on mode. Mode 2 always opens the account chooser. Mode 0 signs in silently only
	 * when an account is cached; with no cached account, nothing happens and no onSignInResult is
	 * sent. Any other mode tries silently and may fall back to the interactive UI.
	 */
	public void SignIn(int mode)
	{
		if(mode == e_CHOOSE_ACCOUNT)
		{
			SignInInteractive();
		}
		else if(mode  == e_SILENT_ONLY_IF_ALREADY_CONNECTED)
		{
			GoogleSignInAccount act = GoogleSignIn.getLastSignedInAccount(m_activity);
			if(act != null)
			{
				SignInSilent(false);
			}
		}
		else
		{
			SignInSilent(true);
		}
	}
	/**
	 * True only while the interactive sign-in UI is outstanding; HandleSignInResult clears it.
	 * Silent sign-in never sets it.
	 */
	private boolean m_bConnecting = false;
	public void SignInInteractive()
	{
		// Cleared so that OnSignInSucceeded runs its setup again once the UI returns.
		m_bSignedIn = false;
		DebugLogInternal(SIGNIN_TAG,"SignInInteractive\n");
		if(m_signInClient != null)
		{
			Intent intent = m_signInClient.getSignInIntent();
			m_activity.startActivityForResult(intent, RC_SIGN_IN_CODE);
			m_bConnecting = true;
		}

	}

	/**
	 * Skipped when an account is cached and setup has already run. On silent failure the
	 * interactive UI opens only if both the caller and m_bCanAutoOpenInteractive allow it.
	 * Otherwise the failure reaches the native side with no callback at all.
	 */
	public void SignInSilent(final boolean bCanInteract)
	{

		DebugLogInternal(SIGNIN_TAG,"SignInSilent\n");
		GoogleSignInAccount act = GoogleSignIn.getLastSignedInAccount(m_activity);
		if(act==null || !m_bSignedIn)
		{
			if(m_signInClient != null)
			{
				// The activity-scoped listener overload is used, so the Tasks library drops the
				// listener when the activity stops.
				m_signInClient.silentSignIn().addOnCompleteListener(m_activity, new OnCompleteListener<GoogleSignInAccount>()
						{
							@Override
							public void onComplete(Task<GoogleSignInAccount> task)
							{
								if (task.isSuccessful())
								{
									OnSignInSucceeded();
								}
								else if (m_bCanAutoOpenInteractive && bCanInteract)
								{
									SignInInteractive();
									m_bCanAutoOpenInteractive = false;
								}
							}
						});
			}
		}
	}

	public void HandleSignInResult(int resultCode,  Intent data)
	{
		// Success or failure is read from the task carried in the intent.
		// getResult(ApiException.class) rethrows a failed sign-in as ApiException, whose status
		// code is forwarded to native.
		Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
		try
		{
			task.getResult(ApiException.class);
			OnSignInSucceeded();
		}
		catch (ApiException apiException)
		{
			int statusCode = apiException.getStatusCode();
			DebugLogInternal(SIGNIN_TAG,"HandleSignInResult:failed code=" + statusCode);
			DebugLogInternal(SIGNIN_TAG,"HandleSignInResult:message =" + CommonStatusCodes.getStatusCodeString(statusCode));
			OnSignInFailed(statusCode);
		}
		// Cleared on both the success and the failure path.
		m_bConnecting = false;
	}

	public boolean GetIsConnecting()
	{
		return m_bConnecting;
	}
	/**
	 * Checks only for a cached account, so this can be true while m_bSignedIn is still false, for
	 * example right after launch before any sign-in call completes.
	 */
	public boolean GetIsConnected()
	{
		return GoogleSignIn.getLastSignedInAccount(m_activity)!=null;
	}

	public void SignOut()
	{
		// Local flags are reset immediately. Native onSignOutResult fires only when the sign-out
		// task completes, whether or not it succeeded.
		m_bSignedIn = false;
		m_bCanAutoOpenInteractive = true;
		if(m_signInClient != null)
		{
			m_signInClient.signOut().addOnCompleteListener(m_activity, new OnCompleteListener<Void>()
			{
				@Override
				public void onComplete(Task<Void> task)
				{
					onSignOutResult();
				}
			});
		}
	}

	public void OnSignInFailed(int errCode)
	{
		// Also drops the cloud size, so GetCloudMaxDataSize returns 0 until the next successful
		// sign-in.
		m_bSignedIn = false;
		m_iMaxCloudSize = 0;
		onSignInResult(errCode);
	}

	public void OnSignInSucceeded()
	{
		// Native is told SUCCESS on every call. The setup below runs only on the first call per
		// signed-in session, because m_bSignedIn then becomes true.
		onSignInResult(CommonStatusCodes.SUCCESS);
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(m_activity);
		if(account != null && !m_bSignedIn)
		{
			// Started before m_bSignedIn is set; the size arrives later through its own completion
			// listener.
			UpdateCloudMaxDataSize();

			m_bSignedIn = true;
			InvitationsClient invitesClient = Games.getInvitationsClient(m_activity, account);
			if (invitesClient != null)
			{
				invitesClient.registerInvitationCallback(m_invitationCallbackHandler);
			}

			GamesClient gamesClient = Games.getGamesClient(m_activity, account);
			if (gamesClient != null)
			{
				// get the invitation from the activation hint
				gamesClient.getActivationHint().addOnSuccessListener(new OnSuccessListener<Bundle>()
				{
					@Override
					public void onSuccess(Bundle hint)
					{
						if (hint != null)
						{
							// When the app was launched from a multiplayer invitation, the hint
							// bundle carries it, and the invitation is accepted directly without
							// asking the native side.
							Invitation invitation = hint.getParcelable(Multiplayer.EXTRA_INVITATION);

							if (invitation != null)
							{
								acceptInviteToRoom(invitation.getInvitationId());
							}
						}
					}
				});
			}
		}
	}

	private SocialUser SocialUserFromPlayer(Player player)
	{
		// The image URL is empty when the player has no hi-res image. Email and the last
		// constructor field are left empty; RequestUserProfile fills email separately.
		String strImageUrl = "";
		if(player.getHiResImageUri()!=null)
		{
			strImageUrl = player.getHiResImageUri().toString();
		}

		String strUserID		= player.getPlayerId();
		String strDisplayName 	= player.getDisplayName();
		return new SocialUser(strUserID,strDisplayName,strImageUrl,SOCIAL_NETWORK,"");
	}
	public void RequestUserProfile()
	{
		// Guarantees exactly one native callback. It is either the immediate failure below when no
		// account or client exists, or the async success or failure from getCurrentPlayer.
		boolean bProcessing = false;
		final GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(m_activity);
		if(acc != null)
		{
			PlayersClient playersClient = Games.getPlayersClient(m_activity, acc);
			if(playersClient != null)
			{
				bProcessing = true;
				playersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>()
				{
					@Override
					public void onComplete(Task<Player> task)
					{
						if(task.isSuccessful())
						{
							Player player = task.getResult();
							SocialUser usr = SocialUserFromPlayer(player);
							// Merges the game Player data with the sign-in account. Profile
							// picture is the account photo, or empty when there is none.
							usr.mEmail = acc.getEmail();
							usr.mProfilePictureUrl = acc.getPhotoUrl()!= null ? acc.getPhotoUrl().toString() : "";
							onRequestUserSuccess(usr);

						}
						else
						{
							onRequestUserFailure("Account not connected");
						}

					}
				});
			}
		}
		if(!bProcessing)
		{
			onRequestUserFailure("Account not connected");
		}

	}

	public void RequestFriendProfiles()
	{
		GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(m_activity);
		if(acc != null)
		{
			PlayersClient playersClient = Games.getPlayersClient(m_activity, acc);
			if(playersClient != null)
			{
				// Loads up to 25 recently played-with players, without forcing a reload, so cached
				// data may be returned. With no account, neither friends callback fires.
				playersClient.loadRecentlyPlayedWithPlayers(25, false).addOnCompleteListener(new OnCompleteListener<AnnotatedData<PlayerBuffer>>()
				{
					@Override
					public void onComplete(Task<AnnotatedData<PlayerBuffer>> task)
					{
						SocialUser[] aFriends = null;
						if(task.isSuccessful())
						{
							AnnotatedData<PlayerBuffer> res = task.getResult();
							if(res != null)
							{
								PlayerBuffer buff = res.get();
								if(buff != null)
								{
									aFriends = new SocialUser[buff.getCount()];
									for(int i =0 ; i < buff.getCount();i++)
									{
										aFriends[i] = SocialUserFromPlayer(buff.get(i));
									}
									// Each player is converted to a SocialUser before release,
									// because Player objects taken from a data buffer are backed
									// by it.
									buff.release();
								}
							}

							// A successful task with no data is still reported as success, with an
							// empty array.
							if(aFriends==null)
							{
								aFriends = new SocialUser[0];
							}

							onRequestFriendsSuccess(aFriends);
						}
						else
						{
							onRequestFriendsFailure("Error requesting friends\n");
						}
					}
				});
			}
		}
	}

	/**
	 * The chosen players come back through onActivityResult under RC_SEARCH_PLAYERS_UI and are
	 * reported with onRequestFriendsSuccess.
	 */
	public void SearchForPlayers()
	{
		// Shows the Google Play player search UI
		try
		{
			GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(m_activity);
			if (acc != null)
			{
				PlayersClient playersClient = Games.getPlayersClient(m_activity, acc);
				if(playersClient != null)
				{
					playersClient.getPlayerSearchIntent().addOnSuccessListener(new OnSuccessListener<Intent>()
					{
						@Override
						public void onSuccess(Intent intent)
						{
							m_activity.startActivityForResult(intent, RC_SEARCH_PLAYERS_UI);
						}
					});
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// --- ACHIEVEMENTS --- //
	protected void UnlockAchievement(String achievementId)
	{
		// achievementId is the name of a string resource in the app package, not the achievement
		// id itself. The resource's value is what gets unlocked. An unknown name yields identifier
		// 0, and nothing is unlocked.
		try
		{
			GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(m_activity);
			if (acc != null)
			{
				AchievementsClient achievementsClient = Games.getAchievementsClient(m_activity, acc);
				Resources res = m_activity.getResources();
				int ElementId = res.getIdentifier(achievementId, "string", m_activity.getBaseContext().getPackageName());
				if (ElementId != 0)
				{
					achievementsClient.unlock(res.getString(ElementId));
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	protected void ShowAchievements()
	{
		// The achievements UI result is only consumed in onActivityResult; nothing is reported to
		// native.
		try
		{
			GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(m_activity);
			if (acc != null)
			{
				AchievementsClient achievementsClient = Games.getAchievementsClient(m_activity, acc);
				achievementsClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>()
				{
					@Override
					public void onSuccess(Intent intent)
					{
						m_activity.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
					}
				});
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// --- ACTIVITY EVENTS --- //
	@Override
	public void onActivityStart()
	{

	}

	@Override
	public void onActivityStop()
	{
		// Leaving here means a stopped activity drops out of an active multiplayer match.
		onActivityStopMultiplayer();
	}

	@Override
	public void onActivityPause()
	{

	}

	@Override
	public void onActivityResume()
	{

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{

	}

	@Override
	public boolean onActivityBackPressed()
	{
		return false;
	}

	@Override
	public void onActivitySaveInstanceState(Bundle outState)
	{

	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		DebugLogInternal(SIGNIN_TAG, "onActivityResult(Req: " + requestCode + ", Res: " + resultCode + ")");
		if (requestCode == RC_SIGN_IN_CODE)
		{
			HandleSignInResult(resultCode, data);
			return true;
		}

		if (requestCode == RC_ACHIEVEMENT_UI)
		{
			return true;
		}

		if( requestCode == RC_SEARCH_PLAYERS_UI)
		{
			// If the search is cancelled, or the result holds no player list, no friends callback
			// is sent.
			if (resultCode == Activity.RESULT_OK)
			{
				// Retrieve the Player metadata from the data intent.
				ArrayList<Player> results = data.getParcelableArrayListExtra(Games.EXTRA_PLAYER_SEARCH_RESULTS);

				if (results != null)
				{
					SocialUser[] aFriends = new SocialUser[results.size()];
					for(int i =0 ; i < results.size(); i++)
					{
						aFriends[i] = SocialUserFromPlayer(results.get(i));
					}
					onRequestFriendsSuccess(aFriends);
				}
			}

			return true;
		}

		if(onActivityResultMultiplayer(requestCode, resultCode, data))
		{
			return true;
		}

		return false;
	}

	@Override
	public void onActivityDestroy()
	{
		destroyLVL();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{

	}

	public void destroyLVL()
	{
		DebugLogInternal(LICENSE_TAG,"destroyLVL");
		if (null != m_helper)
		{
			m_helper.onDestroy();
		}
		this.m_helper = null;
	}

	/**
	 * Only the first call builds the helper and callback. Later calls, even with a different key,
	 * are ignored until destroyLVL clears the helper.
	 */
	public void createLVL(String androidLicenseKey, boolean bUsePromo)
	{
		DebugLogInternal(LICENSE_TAG,"createLVL");
		if(m_helper == null)
		{
			m_helper = new LicensingServiceHelper(m_activity, androidLicenseKey, bUsePromo);
			m_cb = new LvLCB();
		}
	}

	/**
	 * The outcome arrives asynchronously on LvLCB.
	 */
	public void checkLVL()
	{
		DebugLogInternal(LICENSE_TAG,"checkLVL");
		if (null != m_helper)
		{
			m_helper.checkLicense(m_cb);
		}
	}

	/**
	 * All three licensing outcomes forward only their reason code to native onLAW, so the native
	 * side distinguishes allow, deny and error purely by that code. Callbacks that arrive after
	 * the activity is gone or finishing are dropped.
	 */
	private class LvLCB implements LicensingServiceCallback
	{
		@Override
		public void allow(int reason, String signedData)
		{
			if (null == m_activity || m_activity.isFinishing())
			{
				return;
			}

			if(m_activity != null)
			{
				onLAW(reason);
			}
		}

		@Override
		public void dontAllow(int reason, PendingIntent pendingIntent)
		{
			if (null == m_activity || m_activity.isFinishing())
			{
				return;
			}

			if(m_activity != null)
			{
				onLAW(reason);
			}
		}

		@Override
		public void applicationError(int reason, String message)
		{
			if (null == m_activity || m_activity.isFinishing())
			{
				return;
			}

			if(m_activity != null)
			{
				onLAW(reason);
			}
		}
	}

	/**
	 * Implemented in native code through JNI; receives the raw licensing reason code.
	 */
	public native void onLAW(int iReturnCode);

	/**
	 * Captures m_currRoom at call time, so a later change to the field does not affect this
	 * pending create or join. The actual room call waits until the current player has been
	 * fetched.
	 */
	private void creatOrJoinCurrentRoom(final GoogleSignInAccount acc,final boolean bJoin)
	{
		PlayersClient playersClient = Games.getPlayersClient(m_activity, acc);
		if(playersClient != null)
		{
			final RoomConfig theRoom = m_currRoom;
			playersClient.getCurrentPlayer().addOnSuccessListener(new OnSuccessListener<Player>()
			{
				@Override
				public void onSuccess(Player player)
				{
					if(player != null)
					{
						// The player id is stored for now. onConnectedToRoom later replaces it
						// with the participant id that the room assigns.
						m_myPartId = player.getPlayerId();
						if(bJoin)
						{
							RealTimeMultiplayerClient roomClient = Games.getRealTimeMultiplayerClient(m_activity, acc);
							roomClient.join(theRoom);
						}
						else
						{
							RealTimeMultiplayerClient roomClient = Games.getRealTimeMultiplayerClient(m_activity, acc);
							roomClient.create(theRoom);
						}
					}
				}
			});
		}
	}

	// --- MULTIPLAYER FUNCTIONS --- //
	public boolean findMatch(int iMinPlayers,int iMaxPlayers)
	{
		// The player counts include the local player, so one is subtracted to get opponent counts.
		// For example, 2 to 4 players becomes 1 to 3 opponents, with no exclusive role mask. The
		// method returns true once the request is started, not when a match is found. The outcome
		// arrives as MATCH_EVT_CREATED or MATCH_EVT_FAILED through m_roomUpdateCallback.
		boolean bFound = false;
		GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(m_activity);
		if (acc != null)
		{
			int iMinOpp = (iMinPlayers - 1);
			int iMaxOpp = (iMaxPlayers - 1);
			DebugLogInternal(MULTI_TAG, "createAutoMatchCriteria(" + iMinOpp + "," + iMaxOpp + ")\n");
			Bundle amb = RoomConfig.createAutoMatchCriteria(iMinOpp, iMaxOpp, 0);

			RoomConfig.Builder rb = makeBasicRoomConfigBuilder();
			rb.setAutoMatchCriteria(amb);

			m_currRoom = rb.build();
			creatOrJoinCurrentRoom(acc,false);
			bFound = true;
		}
		return bFound;
	}

	public void leaveMatch(int iFlag)
	{
		DebugLogInternal(MULTI_TAG, "leaveMatch(" + iFlag + ")\n");
		// The id and config are copied before updateRoom(null) clears them, because leave needs
		// both. Native is notified before the leave request is sent.
		String roomId = m_roomID;
		RoomConfig rm = m_currRoom;

		updateRoom(null);

		onMatchEventInternal(iFlag);

		if (roomId != null && rm != null)
		{
			GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(m_activity);
			if (acc != null)
			{
				RealTimeMultiplayerClient multiplayerC = Games.getRealTimeMultiplayerClient(m_activity, acc);
				multiplayerC.leave(rm, roomId);
			}
		}
	}

	void onMatchEventInternal(int matchEvent)
	{
		DebugLogInternal(MULTI_TAG, "onMatchEvent(" + matchEvent + ")\n");
		// Sends the current m_myPartId, which is null after leaveMatch or a disconnect has cleared
		// the room state.
		onMatchEvent(matchEvent, m_myPartId);
	}

	void onPlayerEventInternal(String playerId, boolean bConnected)
	{
		DebugLogInternal(MULTI_TAG, "onPlayerEvent(" + playerId + "," + (bConnected ? "connected" : "disconnected") + ")\n");
		onPlayerEvent(playerId, bConnected);
	}

	void acceptInviteToRoom(String invitationId)
	{
		// accept the invitation
		DebugLogInternal(MULTI_TAG, "Accepting invitation: " + invitationId);

		// Native receives MATCH_INVITE_ACCEPT as soon as the join is requested, before the room
		// result arrives. Without an account, nothing is joined or reported.
		GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(m_activity);
		if (acc != null)
		{
			RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
			roomConfigBuilder.setInvitationIdToAccept(invitationId);
			m_currRoom = roomConfigBuilder.build();
			creatOrJoinCurrentRoom(acc,true);
			onInviteMessage(MATCH_INVITE_ACCEPT,invitationId,"");
		}
	}

	public void showInvitations()
	{
		GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(m_activity);
		if (acc != null)
		{
			// The invitation picked in the inbox returns through onActivityResult under
			// MULTI_PLAYER_INVITES_LIST.
			InvitationsClient invClient = Games.getInvitationsClient(m_activity, acc);
			invClient.getInvitationInboxIntent().addOnSuccessListener(new OnSuccessListener<Intent>()
			{
				@Override
				public void onSuccess(Intent intent)
				{
					m_activity.startActivityForResult(intent, MULTI_PLAYER_INVITES_LIST);
				}
			});
		}
	}
	public boolean findMatchInvite(int iMinPlayers,int iMaxPlayers)
	{
		// Uses the same minus-one conversion as findMatch for the opponent picker. The selection
		// returns under MULTI_PLAYER_INVITE_CODE, and true only means the picker was requested.
		boolean bFound = false;
		GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(m_activity);
		if (acc != null)
		{
			RealTimeMultiplayerClient client = Games.getRealTimeMultiplayerClient(m_activity,acc);
			client.getSelectOpponentsIntent(iMinPlayers - 1, iMaxPlayers - 1).addOnSuccessListener(new OnSuccessListener<Intent>()
			{
				@Override
				public void onSuccess(Intent intent)
				{
					m_activity.startActivityForResult(intent, MULTI_PLAYER_INVITE_CODE);
				}
			});
			bFound = true;
		}
		return bFound;
	}

	private void handleSelectPlayersResult(int response, Intent data)
	{
		// Builds a room that invites the chosen players. Automatch slots are added only when the
		// picker returned a nonzero minimum or maximum. For example, one invitee with min 1 and
		// max 1 creates a room that invites that player and automatches one more.
		DebugLogInternal(MULTI_TAG, "handleSelectPlayersResult(" + response + ")\n");
		GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(m_activity);
		if (acc != null)
		{
			final ArrayList<String> invitees = data.getStringArrayListExtra(Multiplayer.EXTRA_PLAYERS);
			// get the automatch criteria
			Bundle autoMatchCriteria = null;

			int minAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
			int maxAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);

			DebugLogInternal(MULTI_TAG, "Invitee count: " + invitees.size());

			if (minAutoMatchPlayers > 0 || maxAutoMatchPlayers > 0)
			{
				autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minAutoMatchPlayers, maxAutoMatchPlayers, 0);
				DebugLogInternal(MULTI_TAG, "Automatch criteria: " + autoMatchCriteria);
			}

			// create the room
			DebugLogInternal(MULTI_TAG, "Creating room with params: " + autoMatchCriteria);

			RoomConfig.Builder rb = makeBasicRoomConfigBuilder();
			rb.addPlayersToInvite(invitees);
			if (autoMatchCriteria != null)
			{
				rb.setAutoMatchCriteria(autoMatchCriteria);
			}
			m_currRoom = rb.build();
			creatOrJoinCurrentRoom(acc,false);
		}
	}

	/**
	 * Does nothing unless signed in and inside a room with known participants. A null or empty
	 * receiver id means broadcast.
	 */
	public void sendData(byte[] data,String recieverId, boolean bIsReliable)
	{
		GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(m_activity);
		if(acc != null && m_roomID != null && m_participants != null)
		{
			boolean bIsBroadcast = recieverId == null || (recieverId != null && recieverId.length() == 0);
			if(bIsReliable)
			{
				// Reliable messages are sent one per participant, always skipping the local
				// participant. With participants A (self), B and C, a broadcast sends 2 messages,
				// and receiver "C" sends only 1.
				for (Participant p : m_participants)
				{
					if (!p.getParticipantId().equals(m_myPartId))
					{
						if(!bIsBroadcast && !p.getParticipantId().equals(recieverId))
						{
							continue;
						}
						Games.getRealTimeMultiplayerClient(m_activity, acc).sendReliableMessage(data, m_roomID,
								p.getParticipantId(), m_handleMessageSentCallback);
					}
				}
			}
			else
			{
				if(bIsBroadcast)
				{
					// An unreliable broadcast uses the library's send-to-others call instead of a
					// per-participant loop.
					Games.getRealTimeMultiplayerClient(m_activity, acc).sendUnreliableMessageToOthers(data, m_roomID);
				}
				else
				{
					Games.getRealTimeMultiplayerClient(m_activity, acc).sendUnreliableMessage(data, m_roomID, recieverId);
				}

			}
		}
	}

	private void onActivityStopMultiplayer()
	{
		// Leaves only when more than one participant is in the room, and reports
		// MATCH_EVT_DISCONNECTED.
		if (m_roomID != null)
		{
			if (m_participants.size() > 1)
			{
				leaveMatch(MATCH_EVT_DISCONNECTED);
			}
		}
	}

	private boolean onActivityResultMultiplayer(int requestCode, int response, Intent data)
	{
		// Returns false on every path, so the caller never treats these results as consumed.
		DebugLogInternal(MULTI_TAG, "onActivityResultMultiplayer req: " + requestCode + " response " + response + "\n");
		if (requestCode == MULTI_PLAYER_INVITE_CODE)
		{
			// A cancelled opponent picker is reported as a failed match.
			if (response != Activity.RESULT_OK)
			{

				onMatchEventInternal(MATCH_EVT_FAILED);
				return false;
			}
			handleSelectPlayersResult(response, data);
		}
		else if (requestCode == MULTI_PLAYER_INVITES_LIST)
		{
			// A cancelled inbox sends no event.
			if (response == Activity.RESULT_OK)
			{
				Bundle extras = data.getExtras();
				Invitation invitation = extras.getParcelable(Multiplayer.EXTRA_INVITATION);

				if (invitation != null)
				{
					acceptInviteToRoom(invitation.getInvitationId());
				}
			}
		}

		return false;
	}

	private void updateRoom(Room room)
	{
		// A null room clears all four room fields. A non-null room refreshes only the id and
		// participants, so the creating config and own participant id survive status updates.
		if (room == null)
		{
			m_currRoom = null;
			m_roomID = null;
			m_myPartId = null;
			m_participants = null;
		}
		else
		{
			m_roomID = room.getRoomId();
			m_participants = room.getParticipants();
		}
	}

	// Handle messages received through real time multiplayer
	OnRealTimeMessageReceivedListener m_messageReceivedHandler = new OnRealTimeMessageReceivedListener()
	{
		@Override
		public void onRealTimeMessageReceived(RealTimeMessage realTimeMessage)
		{
			// Forwards the raw payload and the sender's participant id to native without copying
			// or parsing it.
			byte[] buf = realTimeMessage.getMessageData();
			String sender = realTimeMessage.getSenderParticipantId();
			onRecieveData(sender,buf);
		}
	};

	// Handle messages sent through real time multiplayer
	private RealTimeMultiplayerClient.ReliableMessageSentCallback m_handleMessageSentCallback = new RealTimeMultiplayerClient.ReliableMessageSentCallback()
	{
		// Delivery status of reliable messages is ignored.
		@Override
		public void onRealTimeMessageSent(int statusCode, int tokenId, String recipientId)
		{

		}
	};

	/**
	 * Most status events only refresh the room snapshot. Player events are reported for peers
	 * connecting and disconnecting and for P2P connections.
	 */
	private RoomStatusUpdateCallback m_RoomStatusCallback = new RoomStatusUpdateCallback()
	{
		@Override
		public void onConnectedToRoom(final Room room)
		{
			DebugLogInternal(MULTI_TAG, "onConnectedToRoom\n");
			// get room ID, participants and my ID:
			GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(m_activity);
			if (acc != null)
			{
				PlayersClient playerClient = Games.getPlayersClient(m_activity, acc);
				if (playerClient != null)
				{
					playerClient.getCurrentPlayer().addOnSuccessListener(new OnSuccessListener<Player>()
					{
						@Override
						public void onSuccess(Player player)
						{
							if (player != null)
							{
								// Room messages and participant lists use participant ids, so
								// sendData compares against this value. Updating the room before
								// firing CONNECTED lets the native handler send data immediately.
								m_myPartId = room.getParticipantId(player.getPlayerId());
								updateRoom(room);
								onMatchEventInternal(MATCH_EVT_CONNECTED);
							}
						}
					});
				}
			}
		}

		@Override
		public void onDisconnectedFromRoom(Room room)
		{
			DebugLogInternal(MULTI_TAG, "onDisconnectedFromRoom\n");
			// State is cleared first, so the DISCONNECTED event carries a null player id.
			updateRoom(null);
			onMatchEventInternal(MATCH_EVT_DISCONNECTED);
		}

		@Override
		public void onPeersConnected(Room room, List<String> list)
		{
			DebugLogInternal(MULTI_TAG, "onPeersConnected\n");
			updateRoom(room);
			for (String s : list)
			{
				onPlayerEventInternal(s, true);
			}
		}

		@Override
		public void onPeersDisconnected(Room room, List<String> list)
		{
			DebugLogInternal(MULTI_TAG, "onPeersDisconnected\n");
			updateRoom(room);
			for (String s : list)
			{
				onPlayerEventInternal(s, false);
			}

		}

		@Override
		public void onPeerDeclined(Room room, List<String> list)
		{
			DebugLogInternal(MULTI_TAG, "onPeerDeclined\n");
			updateRoom(room);
		}

		@Override
		public void onPeerInvitedToRoom(Room room, List<String> list)
		{
			DebugLogInternal(MULTI_TAG, "onPeerInvitedToRoom\n");
			updateRoom(room);
		}

		@Override
		public void onP2PDisconnected(String s)
		{
			// Only logged; peer loss is reported through onPeersDisconnected.
			DebugLogInternal(MULTI_TAG, "onP2PDisconnected\n");
		}

		@Override
		public void onP2PConnected(String s)
		{
			DebugLogInternal(MULTI_TAG, "onP2PConnected\n");
			// The id here is a participant id, so a peer can be reported connected both here and
			// from onPeersConnected.
			onPlayerEventInternal(s, true);
		}

		@Override
		public void onPeerJoined(Room room, List<String> list)
		{
			DebugLogInternal(MULTI_TAG, "onPeerJoined\n");
			updateRoom(room);
		}

		@Override
		public void onPeerLeft(Room room, List<String> list)
		{
			DebugLogInternal(MULTI_TAG, "onPeerLeft\n");
			updateRoom(room);
		}

		@Override
		public void onRoomAutoMatching(Room room)
		{
			DebugLogInternal(MULTI_TAG, "onRoomAutoMatching\n");
			updateRoom(room);
		}

		@Override
		public void onRoomConnecting(Room room)
		{
			DebugLogInternal(MULTI_TAG, "onRoomConnecting\n");
			updateRoom(room);
		}
	};

	RoomUpdateCallback m_roomUpdateCallback = new RoomUpdateCallback()
	{
		// Both creating and joining a room report MATCH_EVT_CREATED. A failure clears the room
		// state and reports MATCH_EVT_FAILED.
		@Override
		public void onRoomCreated(int statusCode, Room room)
		{
			DebugLogInternal(MULTI_TAG, "onRoomCreated " + statusCode + "\n");
			if (statusCode == GamesCallbackStatusCodes.OK)
			{
				updateRoom(room);
				onMatchEventInternal(MATCH_EVT_CREATED);
			}
			else
			{
				updateRoom(null);
				onMatchEventInternal(MATCH_EVT_FAILED);
			}
		}

		@Override
		public void onJoinedRoom(int statusCode, Room room)
		{
			DebugLogInternal(MULTI_TAG, "onJoinedRoom " + statusCode + "\n");
			if (statusCode == GamesCallbackStatusCodes.OK)
			{
				updateRoom(room);
				onMatchEventInternal(MATCH_EVT_CREATED);
			}
			else
			{
				updateRoom(null);
				onMatchEventInternal(MATCH_EVT_FAILED);
			}
		}

		@Override
		public void onRoomConnected(int statusCode, Room room)
		{
			DebugLogInternal(MULTI_TAG, "onRoomConnected " + statusCode + "\n");
			// Success only refreshes the room; MATCH_EVT_CONNECTED is sent from onConnectedToRoom
			// after the participant id is resolved.
			if (statusCode == GamesCallbackStatusCodes.OK)
			{
				updateRoom(room);
			}
			else
			{
				updateRoom(null);
				onMatchEventInternal(MATCH_EVT_FAILED);
			}
		}

		@Override
		public void onLeftRoom(int statusCode, String s)
		{
			DebugLogInternal(MULTI_TAG, "onLeftRoom " + statusCode + "\n");
			// Clears state without sending an event; leaveMatch has already notified native.
			updateRoom(null);
		}
	};

	/**
	 * Registered in OnSignInSucceeded. It forwards new invitations with the inviter's display
	 * name, and withdrawn ones with an empty name.
	 */
	private InvitationCallback m_invitationCallbackHandler = new InvitationCallback()
	{
		@Override
		public void onInvitationReceived(Invitation invitation)
		{
			onInviteMessage(MATCH_INVITE_SHOW_INVITE,invitation.getInvitationId(), invitation.getInviter().getDisplayName());
		}

		@Override
		public void onInvitationRemoved(String invitationID)
		{
			onInviteMessage(MATCH_INVITE_CANCEL_SHOWN_INVITE,invitationID, "");
		}
	};

	private RoomConfig.Builder makeBasicRoomConfigBuilder()
	{
		// Every room config created here shares the same three handlers, so all rooms feed the
		// same fields and native callbacks.
		return RoomConfig.builder(m_roomUpdateCallback).setOnMessageReceivedListener(m_messageReceivedHandler).setRoomStatusUpdateCallback(m_RoomStatusCallback);
	}

	public native void onMatchEvent(int iMatchEvent,String playerId);
	public native void onPlayerEvent(String playerId,boolean bConnected);
	public native void onRecieveData(String senderId , byte[] data);
	public native void onSignInResult(int iErrorCode);
	public native void onSignOutResult();
	public native void onRequestUserSuccess(SocialUser user);
	public native void onRequestFriendsSuccess(SocialUser[] aFriends);
	public native void onRequestUserFailure(String strError);
	public native void onRequestFriendsFailure(String strError);
	public native void onInviteMessage(int iEvent , String invitationID, String strInvitingPlayer);
	public native void onLDNA(int errorCode);



	// ------------------------------- Saved Games Functions ------------------------------//
	public int GetCloudMaxDataSize()
	{
		// Returns 0 until the asynchronous size query after sign-in succeeds.
		return m_iMaxCloudSize;
	}
	private void UpdateCloudMaxDataSize()
	{
		final GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(m_activity);
		if(acc != null)
		{
			SnapshotsClient snapshotsClient = Games.getSnapshotsClient(m_activity, acc);
			snapshotsClient.getMaxDataSize().addOnCompleteListener(new OnCompleteListener<Integer>()
			{
				@Override
				public void onComplete(Task<Integer> task)
				{
					try
					{
						// On failure the previous value is kept, and any exception is swallowed.
						if (task == null || !task.isSuccessful())
						{
							return;
						}

						m_iMaxCloudSize = task.getResult();
						DebugLogInternal(SAVED_GAMES_TAG, "snapshotsClient.getMaxDataSize returned " + m_iMaxCloudSize);
					}
					catch (Exception e)
					{

					}
				}
			});
		}
	}

	private void RequestSnapshot(String nativeSnapshotString)
	{
		DebugLogInternal(SAVED_GAMES_TAG, "RuGooglePlay_RequestSnapshot");
		// Requests coming through here are flagged so that the later onSnapshotLoaded reports
		// bCalledFromNative as true.
		RequestSnapshotInternal(nativeSnapshotString, true);
	}

	private void RequestSnapshotInternal(final String nativeSnapshotString,final boolean bCallback)
	{
		DebugLogInternal(SAVED_GAMES_TAG, "RuGooglePlay_RequestSnapshotInternal");
		final GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(m_activity);
		if(acc != null)
		{
			SnapshotsClient snapshotsClient = Games.getSnapshotsClient(m_activity, acc);
			// Open the saved game using its name.
			snapshotsClient.open(nativeSnapshotString, true, SnapshotsClient.RESOLUTION_POLICY_MANUAL).addOnFailureListener(new OnFailureListener()
					{
						@Override
						public void onFailure(Exception e)
						{
							DebugLogInternal(SAVED_GAMES_TAG, "snapshotsClient.open onFailure, Error while opening Snapshot." + e.getMessage());
							// On failure native receives a null snapshot. The continuation below
							// still runs, but there getResult throws, and the error is only
							// logged.
							onSnapshotLoaded(null, nativeSnapshotString, bCallback);
						}
					}).continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Integer>()
							{
								@Override
								public Integer then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception
								{
									DebugLogInternal(SAVED_GAMES_TAG, "snapshotsClient.open started continuation task");

									try
									{
										SnapshotsClient.DataOrConflict<Snapshot> dosc = task.getResult();
										ProcessSnapshotDataOrConflicts(dosc, nativeSnapshotString, 0,bCallback);
									}
									catch (Exception e)
									{
										DebugLogInternal(SAVED_GAMES_TAG, "Error while reading Snapshot." + e.getMessage());
									}

									return null;
								}
							}
					);
		}
	}

	private void ProcessSnapshotDataOrConflicts(SnapshotsClient.DataOrConflict<Snapshot> dosc,final String nativeSnapshotString,final int iNumTries,final boolean bCallback)
	{
		// Without a conflict, the contents are read only to log their size. Native receives the
		// Snapshot object itself and reads it there.
		byte[] snapDataRead = null;

		if (!dosc.isConflict())
		{
			// There was no conflict, so return the result of the source.
			Snapshot userSnapshot = dosc.getData();
			int snapDataRead_len = 0;
			try
			{
				snapDataRead = userSnapshot.getSnapshotContents().readFully();
				snapDataRead_len = snapDataRead.length;
			}
			catch (Exception e)
			{

			}

			DebugLogInternal(SAVED_GAMES_TAG, "ProcessSnapshotDataOrConflicts, no conflict! " + snapDataRead_len + " bytes");
			onSnapshotLoaded(userSnapshot, nativeSnapshotString,bCallback);
		}
		else
		{
			DebugLogInternal(SAVED_GAMES_TAG, "ProcessSnapshotDataOrConflicts resolving conflict");
			// There was a conflict.  Fetch the contents of both snapshots and merge them.
			// Get the two conflicting snapshots
			SnapshotsClient.SnapshotConflict snapshotConflict = dosc.getConflict();
			Snapshot localUserSnapshot = snapshotConflict.getSnapshot();
			Snapshot remoteSnapshot = snapshotConflict.getConflictingSnapshot();

			byte[] localData = null;
			byte[] remoteData = null;

			try
			{
				localData = localUserSnapshot.getSnapshotContents().readFully();
				remoteData = remoteSnapshot.getSnapshotContents().readFully();
			}
			catch (Exception e)
			{
				DebugLogInternal(SAVED_GAMES_TAG, "Error while reading snapshot for conflict resolve." + e.getMessage());
			}

			// Resolve the conflict by sending both sets of data:
			if (localData != null && remoteData != null)
			{
				byte[] resolveData = onSnapshotResolve(localData, remoteData);
				localUserSnapshot.getSnapshotContents().writeBytes(resolveData);
			}


			// Commit resolved data back
			final GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(m_activity);
			if(acc != null)
			{
				Games.getSnapshotsClient(m_activity, acc).resolveConflict(snapshotConflict.getConflictId(), localUserSnapshot)
						.continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Integer>()
						{
							@Override
							public Integer then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception
							{
								// A resolve may yield yet another conflict, so the result is
								// processed again with an incremented try count.
								if (iNumTries < MAX_SNAPSHOT_RESOLVE_RETRIES)
								{
									// Recursively attempt again
									SnapshotsClient.DataOrConflict<Snapshot> dosc = task.getResult();
									ProcessSnapshotDataOrConflicts(dosc, nativeSnapshotString, iNumTries + 1,bCallback);
								}
								else
								{
									// This fails the continuation task, which has no listener, so
									// native gets no onSnapshotLoaded for this request.
									throw (new Exception("Could not resolve snapshot conflicts"));
								}
								return null;
							}
						});
			}
		}
	}

	/**
	 * Returns null when the contents cannot be read.
	 */
	private byte[] GetDataFromSnapshot(Snapshot snapshot)
	{
		byte[] data = null;

		try
		{
			data = snapshot.getSnapshotContents().readFully();
		}
		catch (Exception e)
		{
			DebugLogInternal(SAVED_GAMES_TAG, "Error while reading snapshot for conflict resolve." + e.getMessage());
		}

		return data;
	}

	private void WriteDataToSnapshot(final String savename, Snapshot toWriteSS, byte[] data)
	{
		final GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(m_activity);
		if(acc != null)
		{
			SnapshotsClient snapshotsClient = Games.getSnapshotsClient(m_activity, acc);
			// Writes the bytes, commits them with an empty metadata change and closes the
			// snapshot. It then re-opens the save by name with bCallback false, so native receives
			// a fresh onSnapshotLoaded. The re-open happens when the commit completes, whether or
			// not it succeeded.
			if (toWriteSS.getSnapshotContents() != null)
			{
				toWriteSS.getSnapshotContents().writeBytes(data);
				final SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder().build();
				final int dataSize = data.length;
				snapshotsClient.commitAndClose(toWriteSS, metadataChange)
						.addOnCompleteListener(m_activity, new OnCompleteListener<SnapshotMetadata>()
						{
							@Override
							public void onComplete(Task<SnapshotMetadata> task)
							{
								DebugLogInternal(SAVED_GAMES_TAG, "Write Success " + dataSize + " bytes! snapshotsClient.commitAndClose onComplete");
								// re-fetch the snapshot after writing
								RequestSnapshotInternal(savename,false);
							}
						});
			}
		}
	}

	private void DeleteSnapshot(Snapshot snapshot)
	{
		final GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(m_activity);
		if(acc != null)
		{
			SnapshotsClient snapshotsClient = Games.getSnapshotsClient(m_activity, acc);
			// Deletes by the snapshot's metadata and only logs the returned id or the error.
			snapshotsClient.delete(snapshot.getMetadata())
					.addOnCompleteListener(m_activity, new OnCompleteListener<String>()
					{
						@Override
						public void onComplete(Task<String> task)
						{
							DebugLogInternal(SAVED_GAMES_TAG, "snapshotsClient.delete onComplete(%s)" + (task.isSuccessful() ? task.getResult() : task.getException()));
						}
					});
		}
	}

	/**
	 * toReadSS is null when opening failed. bCalledFromNative is true for RequestSnapshot and
	 * false for the re-fetch after a write.
	 */
	public native void onSnapshotLoaded(final Snapshot toReadSS, String nativeSnapshotString,boolean bCalledFromNative);
	/**
	 * Must return the merged bytes; they are written into the local snapshot and committed as the
	 * resolved version.
	 */
	public native byte[] onSnapshotResolve(byte[] localSnapshotData , byte[] remoteSnapshotData);
}
