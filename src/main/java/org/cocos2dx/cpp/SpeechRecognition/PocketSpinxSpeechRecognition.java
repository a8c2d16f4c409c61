/*
 * Turns speech into text with pocketsphinx in two ways: a whole WAV file decoded at once, or live
 * chunks fed one by one, with a partial result after each, until finishRecognizing ends the
 * utterance. Every step is queued on one static worker thread, so the decoder and the paths it was
 * built from are shared by all instances and touched in submission order. setup must come first,
 * because it sets the model folder and the listener that the decoder and the error paths use.
 */
package org.cocos2dx.cpp.SpeechRecognition;

import android.app.Activity;
import android.content.res.AssetManager;

import org.cocos2dx.cpp.Utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import edu.cmu.pocketsphinx.Config;
import edu.cmu.pocketsphinx.Decoder;
import edu.cmu.pocketsphinx.Hypothesis;

/**
 * Offline speech recognition on pocketsphinx. The acoustic model ships in the app's assets and is
 * copied to the files folder on setup; a pronunciation dictionary and a JSGF grammar (the speech
 * content) say what may be recognized. Work runs in order on one background thread, and results
 * reach the listener there.
 */
public class PocketSpinxSpeechRecognition {
    private static final String ACOUSTIC_MODEL = "en-us";

    public interface Listener {
        void onSpeechRecognized(String text, boolean isFinal);

        void onError(Throwable e);
    }

    /**
     * Running everything on this one thread keeps decoder calls in sequence without locks. It also
     * lets a setter or resetDecoder queued before a recognition take effect before that
     * recognition runs.
     */
    private static final ExecutorService sWorker = Executors.newSingleThreadExecutor();
    private static Decoder sDecoder = null;
    /**
     * These paths name what the current decoder was built with, and decoder() compares against
     * them to decide on a rebuild.
     */
    private static String sDictionaryFilePath = null;
    private static String sSpeechContentFilePath = null;

    private File mModelDir;
    private File mLogFile;
    private Listener mListener;
    /**
     * True from the startUtt of the first recognize chunk until finishRecognizing ends the
     * utterance; it is read and written only on the worker.
     */
    private boolean mbUtteranceStarted = false;

    /** Keeps the listener and copies the acoustic model out of the assets. */
    public void setup(Activity activity, Listener listener) {
        mListener = listener;
        mModelDir = new File(activity.getFilesDir(), ACOUSTIC_MODEL);
        mLogFile = new File(activity.getCacheDir(), "pocketsphinx.log");
        AssetManager assets = activity.getAssets();
        // Because the copy runs on the worker, any recognition queued after setup finds the model
        // files already in place.
        sWorker.execute(() -> {
            try {
                copyAssets(assets, ACOUSTIC_MODEL, mModelDir);
            } catch (IOException e) {
                Log.e("" + e);
                mListener.onError(e);
            }
        });
    }

    /** Drops the decoder, so the next recognition builds one with the current files. */
    public static void resetDecoder() {
        sWorker.execute(() -> {
            if (sDecoder != null) {
                sDecoder.delete();
                sDecoder = null;
            }
        });
    }

    /**
     * This writes the same fields that decoder() compares against, so while a decoder exists a new
     * path here causes no rebuild. After resetDecoder, the next live recognition builds a decoder
     * with the new path.
     */
    public static void setDictionaryFilePath(String path) {
        sWorker.execute(() -> sDictionaryFilePath = path);
    }

    public static void setSpeechContentFilePath(String path) {
        sWorker.execute(() -> sSpeechContentFilePath = path);
    }

    /** Decodes a 16 kHz mono 16-bit WAV file and hands the hypothesis on as final. */
    public void requestSpeechRecognizeForWavFile(String wavFilePath, String dictFile, String contentFile) {
        sWorker.execute(() -> {
            try {
                Decoder decoder = decoder(dictFile, contentFile);
                short[] samples = wavSamples(new File(wavFilePath));
                decoder.startUtt();
                // With the last argument true, the samples are searched as one full utterance
                // rather than as a stream.
                decoder.processRaw(samples, samples.length, false, true);
                decoder.endUtt();
                mListener.onSpeechRecognized(hypothesis(decoder), true);
            } catch (Exception e) {
                Log.e("" + e);
                mListener.onError(e);
            }
        });
    }

    /** Feeds live 16-bit audio; the hypothesis so far is handed on as partial. */
    public void recognize(byte[] data, int size) {
        // Copied on the caller's thread before queueing, since the caller may refill the array
        // before the worker runs; the recorder passes the same buffer every time.
        byte[] chunk = Arrays.copyOf(data, size);
        sWorker.execute(() -> {
            try {
                Decoder decoder = decoder(sDictionaryFilePath, sSpeechContentFilePath);
                if (!mbUtteranceStarted) {
                    decoder.startUtt();
                    mbUtteranceStarted = true;
                }
                short[] samples = samples(chunk, 0, chunk.length);
                decoder.processRaw(samples, samples.length, false, false);
                mListener.onSpeechRecognized(hypothesis(decoder), false);
            } catch (Exception e) {
                Log.e("" + e);
                mListener.onError(e);
            }
        });
    }

    /** Ends the live utterance; with notifyResult its hypothesis is handed on as final. */
    public void finishRecognizing(boolean notifyResult) {
        sWorker.execute(() -> {
            // Without a started utterance there is nothing to end, so a second call, or a call
            // with no chunks fed, does nothing.
            if (!mbUtteranceStarted) {
                return;
            }
            mbUtteranceStarted = false;
            sDecoder.endUtt();
            if (notifyResult) {
                mListener.onSpeechRecognized(hypothesis(sDecoder), true);
            }
        });
    }

    private Decoder decoder(String dictFile, String contentFile) {
        // A rebuild happens when no decoder exists or either path differs. The new decoder is
        // built before the old one is deleted, so if construction throws, the old decoder and its
        // paths stay in place.
        if (sDecoder == null || !dictFile.equals(sDictionaryFilePath) || !contentFile.equals(sSpeechContentFilePath)) {
            Config config = Decoder.defaultConfig();
            config.setString("-hmm", mModelDir.getPath());
            config.setString("-dict", dictFile);
            config.setString("-jsgf", contentFile);
            config.setString("-logfn", mLogFile.getPath());
            Decoder decoder = new Decoder(config);
            if (sDecoder != null) {
                sDecoder.delete();
            }
            sDecoder = decoder;
            sDictionaryFilePath = dictFile;
            sSpeechContentFilePath = contentFile;
        }
        return sDecoder;
    }

    private static String hypothesis(Decoder decoder) {
        Hypothesis hypothesis = decoder.hyp();
        // When there is no hypothesis yet the result is an empty string, so listeners never
        // receive null.
        return hypothesis == null ? "" : hypothesis.getHypstr();
    }

    /** The samples of the WAV file's data chunk. */
    private static short[] wavSamples(File wav) throws IOException {
        ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Skips the 12-byte RIFF header ("RIFF", size, "WAVE") to reach the first chunk. Each
        // chunk starts with a 4-byte id and a little-endian 4-byte size.
        bytes.position(12);
        while (bytes.remaining() >= 8) {
            String chunkId = new String(bytes.array(), bytes.position(), 4, "US-ASCII");
            bytes.position(bytes.position() + 4);
            int chunkSize = bytes.getInt();
            if (chunkId.equals("data")) {
                // For a file written by VoiceRecorder, the "fmt " chunk at offset 12 with size 16
                // is skipped to offset 36, and the "data" chunk there yields samples from offset
                // 44. The size is capped at what the file actually holds.
                return samples(bytes.array(), bytes.position(), Math.min(chunkSize, bytes.remaining()));
            }
            bytes.position(bytes.position() + chunkSize);
        }
        throw new IOException("no data chunk in " + wav);
    }

    private static short[] samples(byte[] data, int offset, int size) {
        short[] samples = new short[size / 2];
        ByteBuffer.wrap(data, offset, size).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        return samples;
    }

    private static void copyAssets(AssetManager assets, String assetDir, File targetDir) throws IOException {
        targetDir.mkdirs();
        for (String name : assets.list(assetDir)) {
            try (InputStream in = assets.open(assetDir + "/" + name);
                 OutputStream out = new FileOutputStream(new File(targetDir, name))) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        }
    }
}
