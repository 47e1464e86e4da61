/*
 * Runs both audio decoders against Robolectric's media extractor shadow, and checks the device
 * queries of RuCoreHelpers against shadowed system services. Each decoder test registers a track
 * with a fixed format and the four AUDIO bytes. It then reads the samples the way native code
 * would, through Game.engineCall. The device tests change one shadow setting at a time and check
 * that the helper's answer follows it.
 */
package melratec.app.game.rushrally2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaFormat;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

import melratec.rusdk.ruaudio.RuAudioDecoder;
import melratec.rusdk.ruaudio.RuAudioDecoderOldSDK;
import melratec.rusdk.rucore.RuCoreHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioAndDeviceTest
{
	// Two 16-bit little-endian samples: 1 and -2
	private static final byte[] AUDIO = { 1, 0, (byte) 0xfe, (byte) 0xff };

	/**
	 * AAC at 22050 Hz in stereo. The decoder tests expect this sample rate and channel count to
	 * come back unchanged.
	 */
	private static MediaFormat format()
	{
		return MediaFormat.createAudioFormat("audio/mp4a-latm", 22050, 2);
	}

	/**
	 * Calls readShortData until it returns null and appends each chunk. A decoder that hands
	 * samples over in several parts therefore still yields one array.
	 */
	private static short[] decodeAll(Object decoder) throws Exception
	{
		short[] all = new short[0];
		for (short[] part; (part = (short[]) Game.engineCall(decoder, "readShortData")) != null; )
		{
			int at = all.length;
			all = Arrays.copyOf(all, at + part.length);
			System.arraycopy(part, 0, all, at, part.length);
		}
		return all;
	}

	/**
	 * The test expects a file with this prefix in the app's private files while decoding is
	 * pending, and none once the last samples have been read.
	 */
	private static boolean decodeFileExists(Context context)
	{
		return Arrays.stream(context.fileList()).anyMatch(name -> name.startsWith("decodefile_"));
	}

	@Test
	public void memoryDecoderGivesFormatAndSamplesUntilTheEnd() throws Exception
	{
		// Any MediaDataSource is one source to the extractor
		ShadowMediaExtractor.addTrack(DataSource.toDataSource(new RuAudioDecoder(new byte[0], null)), format(), AUDIO);
		RuAudioDecoder decoder = new RuAudioDecoder(new byte[] { 9, 9 }, Game.launch().getApplicationContext());
		assertEquals(22050, decoder.getSampleRate());
		assertEquals(2, decoder.getNumChannels());
		assertArrayEquals(new short[] { 1, -2 }, decodeAll(decoder));
		// After the end, further reads keep returning null instead of throwing.
		assertNull(Game.engineCall(decoder, "readShortData"));
		decoder.destroy();
	}

	@Test
	public void fileDecoderDecodesThroughItsPrivateFile() throws Exception
	{
		// The test expects neither legacy switch to be on by default.
		assertFalse(RuAudioDecoderOldSDK.GetUseOldDecoder());
		assertFalse(RuAudioDecoderOldSDK.UseLegacyMode());
		// The extractor's track is keyed by what the decoder's file holds
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			try
			{
				// Reads the whole file behind the descriptor as a string. The track added for
				// "container" is found only if the decoder wrote exactly those bytes to its file.
				return new String(new FileInputStream(fd).readAllBytes());
			}
			catch (IOException e)
			{
				throw new RuntimeException(e);
			}
		});
		ShadowMediaExtractor.addTrack(DataSource.toDataSource("container"), format(), AUDIO);
		Context context = Game.launch().getApplicationContext();
		RuAudioDecoderOldSDK decoder = new RuAudioDecoderOldSDK("container".getBytes(), context);
		assertTrue(decodeFileExists(context));
		assertEquals(22050, decoder.getSampleRate());
		assertArrayEquals(new short[] { 1, -2 }, decodeAll(decoder));
		// Reading to the end is what removes the private file.
		assertFalse(decodeFileExists(context));
	}

	@Test
	public void dataWithNoAudioTrackGivesNoSamples() throws Exception
	{
		Context context = Game.launch().getApplicationContext();
		// No track is registered in this test. For both decoders the very first read therefore
		// returns null rather than failing.
		assertNull(Game.engineCall(new RuAudioDecoder(new byte[] { 1, 2 }, context), "readShortData"));
		assertNull(Game.engineCall(new RuAudioDecoderOldSDK(new byte[] { 1, 2 }, context), "readShortData"));
	}

	@Test
	public void deviceQueries()
	{
		RushRally2Activity activity = Game.launch();
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 4,000,000,000 bytes must come out as 4000 MB, so the helper divides by 1,000,000.
		// Dividing by 1,048,576 would give about 3814.7.
		memory.totalMem = 4_000_000_000L;
		shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
		assertEquals(4000f, RuCoreHelpers.GetDeviceTotalMemoryMB(activity), 0.01f);

		// The UDID is the secure ANDROID_ID setting, returned as stored.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", RuCoreHelpers.GetUDID(activity));

		assertFalse(RuCoreHelpers.GetIsAndroidTV(activity));
		// Detection follows the UI mode manager's current mode type, so switching it to television
		// flips the answer.
		shadowOf(activity.getSystemService(UiModeManager.class)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
		assertTrue(RuCoreHelpers.GetIsAndroidTV(activity));

		activity.getApplicationInfo().nativeLibraryDir = "/data/app/game/lib";
		assertEquals("/data/app/game/lib", RuCoreHelpers.GetNativeLibraryDirectory(activity));
	}

	@Test
	public void amazonDeviceByMakerOrByInstaller()
	{
		RushRally2Activity activity = Game.launch();
		// The Play Store as installer does not count; the venezia installer does.
		assertFalse(RuCoreHelpers.GetIsAmazonModel(activity));
		activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.android.vending");
		assertFalse(RuCoreHelpers.GetIsAmazonModel(activity));
		activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.android.venezia");
		assertTrue(RuCoreHelpers.GetIsAmazonModel(activity));

		ShadowBuild.setManufacturer("Amazon");
		// With the manufacturer set to Amazon, a null context still answers true, so the maker
		// alone settles the question without the context being used.
		assertTrue(RuCoreHelpers.GetIsAmazonModel(null));
	}
}
