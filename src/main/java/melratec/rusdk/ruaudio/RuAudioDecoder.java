/*
 * Decodes a compressed audio file held in memory into blocks of 16-bit PCM samples, using the
 * platform MediaExtractor and MediaCodec. The object is also the extractor's MediaDataSource, so
 * the extractor pulls its bytes from the constructor's array through readAt and getSize. The
 * constructor picks the first audio track and then configures and starts a decoder for it.
 * readShortData then feeds compressed samples in and returns decoded blocks until end of stream,
 * when destroy releases the codec and extractor. getSampleRate and getNumChannels read the chosen
 * track's format.
 */
package melratec.rusdk.ruaudio;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaDataSource;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class RuAudioDecoder extends MediaDataSource {
    // Constants

    private static final String 			TAG                                                   = "RuAudioDecoder";

    // Variables

    private MediaExtractor 				m_extractor           = new MediaExtractor();
    private byte[]							m_inputData;
    private MediaFormat					m_inputFormat;
    private MediaCodec 					m_decoder;
    private MediaCodec.BufferInfo m_info                = new MediaCodec.BufferInfo();
    /**
     * Dequeue timeout in microseconds; a value of 1 makes each loop pass poll rather than block.
     */
    private int       					k_TIME_OUT            = 1; // 0 returns immediately
    /**
     * Set once the end-of-stream marker is queued; after that the loop only drains output.
     */
    private boolean                       m_bInputEOF;

    public RuAudioDecoder(byte[] data, Context applicationContext) {

        try {
            // This must be set before setDataSource, because the extractor reads through readAt
            // and getSize right away.
            m_inputData = data;

            m_extractor.setDataSource(this);
            int numTracks = m_extractor.getTrackCount();
            for (int i = 0; i < numTracks; ++i) {
                MediaFormat format = m_extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // Only the first track whose MIME type starts with "audio/" is used; if none
                // matches, m_decoder and m_inputFormat stay null.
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

        } catch (Exception e) {
            // Failures are only logged; when no decoder was created, readShortData returns null at
            // once.
            DebugOutput("RuAudioDecoder failed: " + e.toString());
        }
    }

    private void DebugOutput(String output) {
        Log.i(TAG, output);
    }

    /**
     * Both fields are nulled, so a second call does nothing and readShortData's loop ends.
     */
    public void destroy() {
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
    }

    /**
     * Loops until one non-empty block of decoded samples is ready, and returns null once the
     * decoder has been destroyed.
     */
    private short[] readShortData() {
        while (m_decoder != null) {

            // Queue some input buffer data for decoding if we haven't hit EOF
            if (m_bInputEOF == false) {
                int inputAudioBufferIndex = m_decoder.dequeueInputBuffer(k_TIME_OUT);
                if (inputAudioBufferIndex >= 0) {
                    ByteBuffer decode_ib = m_decoder.getInputBuffer(inputAudioBufferIndex);

                    // A negative result means the extractor has no samples left, so an empty
                    // end-of-stream buffer is queued instead.
                    int sizeOrFlag = m_extractor.readSampleData(decode_ib, 0);
                    if (sizeOrFlag < 0) {
                        m_decoder.queueInputBuffer(inputAudioBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        m_bInputEOF = true;
                    } else {
                        // The sample's presentation time goes with it, then the extractor moves on
                        // to the next sample.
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
                ByteBuffer output = m_decoder.getOutputBuffer(outputAudioBufferIndex);
                short[] shortData = null;
                if (m_info.size > 0) {
                    // m_info.size counts bytes, at two bytes per sample, so a 4096-byte buffer
                    // gives 2048 shorts with the channels interleaved.
                    shortData = new short[m_info.size / 2];
                    ShortBuffer shortOutput = output.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                    shortOutput.get(shortData);
                }

                // The buffer is handed back only after copying; if it were kept, the codec would
                // run out of output buffers.
                m_decoder.releaseOutputBuffer(outputAudioBufferIndex, false);

                // Check for end of stream
                if ((m_info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    // After destroy, m_decoder is null, so this block is the last one returned and
                    // the next call gets null.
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
        // Reached only after destroy or a failed constructor has left m_decoder null.
        return null;
    }

    public int getSampleRate() {
        // Throws NullPointerException if no audio track was found, because m_inputFormat is then
        // null.
        return m_inputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
    }

    public int getNumChannels() {
        return m_inputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
    }

    @Override
    public synchronized void close() 	{
    }

    // MediaDataSource overrides

    @Override
    public synchronized int readAt(long position, byte[] buffer, int offset, int size) {
        // A position at or past the end returns -1, which tells the extractor it has reached the
        // end of the data.
        if (position >= m_inputData.length) {
            return -1;
        }
        if (position + size > m_inputData.length) {
            // Clips the read to the bytes that remain: with length 100, position 90 and size 20,
            // size becomes 10.
            size -= (position + size) - m_inputData.length;
        }
        // The cast to int is safe here because position is already below the array length.
        System.arraycopy(m_inputData, (int)position, buffer, offset, size);
        return size;
    }
    @Override
    public synchronized long getSize() 	{
        return m_inputData.length;
    }

}
