/*
 * Captures microphone audio as 16 kHz mono 16-bit PCM on a background thread. It writes the audio
 * after a 44-byte placeholder, which becomes the WAV header once the data size is known. start and
 * stop are synchronized and stop joins the thread, so at most one recording runs and the file is
 * finished when stop returns. Callbacks run on the recording thread, and onVoiceEnd always comes
 * last.
 */
package org.cocos2dx.cpp.SpeechRecognition;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import org.cocos2dx.cpp.Utils.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone (16 kHz mono 16-bit PCM) on its own thread into a WAV file, for at most
 * the given time, and hands each chunk to the callback as it arrives.
 */
public class VoiceRecorder {
    public static final int SAMPLE_RATE = 16000;
    private static final int WAV_HEADER_SIZE = 44;

    /** Told of the recording's start, each chunk with its largest amplitude, and its end. */
    public static abstract class Callback {
        public void onVoiceStart() {
        }

        public void onVoice(byte[] data, int size, int max_amplitude) {
        }

        public void onVoiceEnd() {
        }
    }

    private final Callback mCallback;
    private Thread mThread = null;
    /**
     * Set by start and stop on the caller's thread and polled by the recording loop, hence
     * volatile.
     */
    private volatile boolean mStopRequested = false;

    public VoiceRecorder(Callback callback) {
        mCallback = callback;
    }

    /** Starts recording into a WAV file at path, stopping any recording still running. */
    public synchronized void start(String path, int maxMillis) {
        stop();
        mStopRequested = false;
        mThread = new Thread(() -> record(path, maxMillis), "VoiceRecorder");
        mThread.start();
    }

    /** Ends the recording and returns once the file is complete. */
    public synchronized void stop() {
        mStopRequested = true;
        // If called from the recording thread itself, for example from a callback, joining would
        // wait on itself forever, so in that case only the flag is set.
        if (mThread != null && mThread != Thread.currentThread()) {
            try {
                mThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        mThread = null;
    }

    private void record(String path, int maxMillis) {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // The total bytes allowed are 16000 samples/s × 2 bytes × ms / 1000, so 3000 ms gives
        // 96000 bytes. Long math keeps large limits from overflowing.
        long maxBytes = (long) SAMPLE_RATE * 2 * maxMillis / 1000;
        AudioRecord audioRecord = null;
        try (RandomAccessFile wav = new RandomAccessFile(path, "rw")) {
            wav.setLength(0);
            wav.write(new byte[WAV_HEADER_SIZE]);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            audioRecord.startRecording();
            mCallback.onVoiceStart();

            byte[] buffer = new byte[bufferSize];
            long written = 0;
            while (!mStopRequested && written < maxBytes) {
                // Each read is capped at the bytes still allowed, so the data never exceeds
                // maxBytes.
                int size = audioRecord.read(buffer, 0, (int) Math.min(buffer.length, maxBytes - written));
                if (size < 0) {
                    Log.e("read failed : " + size);
                    break;
                }
                wav.write(buffer, 0, size);
                written += size;
                // The same buffer is reused for every read, so a callback that keeps the data must
                // copy it.
                mCallback.onVoice(buffer, size, maxAmplitude(buffer, size));
            }
            writeHeader(wav, written);
        } catch (IOException | RuntimeException e) {
            Log.e("" + e);
        } finally {
            if (audioRecord != null) {
                audioRecord.release();
            }
            // Runs even when opening the file or the microphone failed, so onVoiceEnd can arrive
            // without a preceding onVoiceStart.
            mCallback.onVoiceEnd();
        }
    }

    private static int maxAmplitude(byte[] data, int size) {
        int max = 0;
        for (int i = 0; i + 1 < size; i += 2) {
            // Little-endian: the low byte is masked to unsigned and the high byte carries the
            // sign. Bytes 0x00, 0x80 give -32768, whose absolute value 32768 is the largest
            // possible result.
            int sample = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
            max = Math.max(max, Math.abs(sample));
        }
        return max;
    }

    private static void writeHeader(RandomAccessFile wav, long dataSize) throws IOException {
        wav.seek(0);
        wav.writeBytes("RIFF");
        // RandomAccessFile writes big-endian, so each value is byte-reversed into WAV's
        // little-endian order. The RIFF size counts the 36 header bytes after it plus the data,
        // for example 96036 for 96000 data bytes.
        wav.writeInt(Integer.reverseBytes((int) (36 + dataSize)));
        wav.writeBytes("WAVEfmt ");
        wav.writeInt(Integer.reverseBytes(16));
        wav.writeShort(Short.reverseBytes((short) 1));              // PCM
        wav.writeShort(Short.reverseBytes((short) 1));              // mono
        wav.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        wav.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));        // byte rate
        wav.writeShort(Short.reverseBytes((short) 2));              // block align
        wav.writeShort(Short.reverseBytes((short) 16));             // bits per sample
        wav.writeBytes("data");
        wav.writeInt(Integer.reverseBytes((int) dataSize));
    }
}
