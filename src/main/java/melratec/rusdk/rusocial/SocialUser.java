package melratec.rusdk.rusocial;

// A user of a social network, as handed to native code

public class SocialUser
{
	public String mUserId;
	public String mDisplayName;
	public String mProfilePictureUrl;
	public String mNetwork;
	public String mEmail;

	/**
	 * Every value is stored as given and none is checked, so any field may be null or empty.
	 */
	public SocialUser(String userId, String displayName, String profilePictureUrl, String network, String email)
	{
		mUserId = userId;
		mDisplayName = displayName;
		mProfilePictureUrl = profilePictureUrl;
		mNetwork = network;
		mEmail = email;
	}
}
