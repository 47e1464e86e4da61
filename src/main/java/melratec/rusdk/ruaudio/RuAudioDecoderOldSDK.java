package melratec.rusdk.ruaudio;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

// File-based audio decoder for older Android versions

public class RuAudioDecoderOldSDK  {
	// Constants
	
	private static final String 	TAG  = "RuAudioDecoder";
	/**
	 * Shared counter giving each instance its own file name; the lock keeps concurrent
	 * constructors from reusing one.
	 */
	private static int 						k_FILE_ID = 0;
	private static final Object		k_FILE_LOCK = new Object();
	private int       						k_TIME_OUT = 1; // 0 returns immediately
	
	// Variables
	
	private MediaExtractor 				m_extractor 	 = new MediaExtractor();
	private MediaFormat						m_inputFormat;
	private MediaCodec 						m_decoder;
	private MediaCodec.BufferInfo m_info 					 = new MediaCodec.BufferInfo();
	private Context								m_context;
	private String								m_filename 		 = "";
	private boolean      					m_bInputEOF;
	
	public RuAudioDecoderOldSDK(byte[] data, Context applicationContext) 
	{
		try 
		{
			m_context = applicationContext;
			
			// Write the data to a private file in internal storage so the extractor can read it from a file descriptor
			
			synchronized (k_FILE_LOCK) {
				// Names run decodefile_0.m4a, decodefile_1.m4a and so on for the life of the
				// process.
				m_filename = "decodefile_" + k_FILE_ID + ".m4a";
				k_FILE_ID++;
			}
			
			// MODE_PRIVATE overwrites any existing file with this name.
			FileOutputStream outputStream = m_context.openFileOutput(m_filename, Context.MODE_PRIVATE);
	  	outputStream.write(data);
	  	outputStream.close();
	  	
	  	FileInputStream fin = m_context.openFileInput(m_filename);
	  	FileDescriptor fd = fin.getFD();
	
			// The extractor holds its own reference to the descriptor once this returns, so fin can be closed.
			m_extractor.setDataSource(fd);
			fin.close();
    	int numTracks = m_extractor.getTrackCount();
    	for (int i = 0; i < numTracks; ++i) {
    		MediaFormat format = m_extractor.getTrackFormat(i);
    		String mime = format.getString(MediaFormat.KEY_MIME);
    		if (mime.startsWith("audio/")) {
    			m_extractor.selectTrack(i);
    			m_decoder = MediaCodec.createDecoderByType(mime);
    			m_decoder.configure(format, null /* Surface */, null /* Crypto */, 0 /* Flags */);
    			m_inputFormat = format;
	    		break;
    		}
    	}	
    			
    	// Start the decoder - must do this before trying to access encoded audio data
    	
    	if (m_decoder != null) {
			m_decoder.start();
			m_bInputEOF = false;
    	}
    } 
		catch (Exception e) 
		{
			// On failure the file may remain until destroy deletes it.
			DebugOutput("RuAudioDecoder failed: " + e.toString());
		}
	}
	private void DebugOutput(String output) {
		Log.i(TAG, output);
	}
	
	// The old decoder is used below API level 24
	
	public static boolean GetUseOldDecoder() {
		// Used below API 24, where MediaDataSource-based extraction is not taken.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
	}	
	
	// Legacy buffer arrays are used up to API level 20
	
	public static boolean UseLegacyMode() {
		// Up to API 20 buffers come from getInputBuffers/getOutputBuffers arrays instead of
		// per-index getters.
		return Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH;
	}
	
	public void destroy() 
	{
		try 
		{
			// Stop the decoder before releasing it
			if (m_decoder != null) {
				m_decoder.stop();

				m_decoder.release();
				m_decoder = null;
			}
			if (m_extractor != null) {
				m_extractor.release();
				m_extractor = null;
			}		
			// Deletes the temporary file; destroy runs on end of stream, so the file goes after
			// decoding ends.
			m_context.deleteFile(m_filename);
		} 
		catch (Exception e) 
		{
			DebugOutput("RuAudioDecoder failed: " + e.toString());
		}
	}	
	
	@SuppressWarnings("deprecation")
	private short[] readShortData() 
	{
    while (m_decoder != null) {

    	// Queue some input buffer data for decoding if we haven't hit EOF
    	if (m_bInputEOF == false) {
	    	int inputAudioBufferIndex = m_decoder.dequeueInputBuffer(k_TIME_OUT);
	    	if (inputAudioBufferIndex >= 0) {
	        // Picks the array or per-index buffer API by platform level.
	        ByteBuffer decode_ib = UseLegacyMode() ? m_decoder.getInputBuffers()[inputAudioBufferIndex] : m_decoder.getInputBuffer(inputAudioBufferIndex);

	        int sizeOrFlag = m_extractor.readSampleData(decode_ib, 0);
	        if (sizeOrFlag < 0) {
	            m_decoder.queueInputBuffer(inputAudioBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    					m_bInputEOF = true;
	        } else {
		        m_decoder.queueInputBuffer(inputAudioBufferIndex, 0, sizeOrFlag, m_extractor.getSampleTime(), 0);
		        m_extractor.advance();
	        }
	    	} else if (inputAudioBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
	    		// no input buffer available currently, try again later...
	    	} 
    	}
    	
    	// Read the decoded data from the decoder
    	
    	m_info.set(0, 0, 0, 0);
    	int outputAudioBufferIndex = m_decoder.dequeueOutputBuffer(m_info, k_TIME_OUT);
			if (outputAudioBufferIndex >= 0) {
				ByteBuffer output = UseLegacyMode() ? m_decoder.getOutputBuffers()[outputAudioBufferIndex] : m_decoder.getOutputBuffer(outputAudioBufferIndex);
				short[] shortData = null;
				if (m_info.size > 0) {
			    // Same 16-bit PCM rule: byte count halved, an odd last byte dropped.
			    shortData = new short[m_info.size / 2]; 
			    ShortBuffer shortOutput = output.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
			    shortOutput.get(shortData);
			  } 

		  	m_decoder.releaseOutputBuffer(outputAudioBufferIndex, false);

        // Check for end of stream
		  	
        if ((m_info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
        	// Releases codec, extractor and file; the last decoded chunk is still returned.
        	destroy();
        }
        
		  	if (shortData != null) {
		    	return shortData;
		    }
			} else if (outputAudioBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
		  	// didn't get any output data yet, try again later next time
	  	} else if (outputAudioBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
    		// hopefully the format stayed the same (dont want to resize buffers at runtime)
    	} else if (outputAudioBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
    		// appears this is deprecated in favor of getOutputBuffer/getInputBuffer
    	}
    }
    return null;
	}
	
	public int getSampleRate() {
		return m_inputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
	}	
	
	public int getNumChannels() {
		return m_inputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
	}
}
