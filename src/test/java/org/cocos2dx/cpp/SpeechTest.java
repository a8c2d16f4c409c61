/*
 * Tests voice recording and pocketsphinx recognition against pocketsphinx's own test data under
 * /usr/share/pocketsphinx, together with the JNI library that ShadowAppActivity loads.
 * feedMicrophone swaps ShadowAudioRecord's source, so AppActivity's recorder hears a known sound
 * and then silence. record writes a recording to a temporary file, waits for enough onAmplitude
 * calls to cover 15 s, and then stops. recognize sets the dictionary and grammar, asks for a WAV
 * to be recognized, and waits for a result or error callback. wavData checks and strips the
 * 44-byte header, and wavOf builds one.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioRecord;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest {
    private static final String DATA = "/usr/share/pocketsphinx/test/data/";
    private static final String DICT = "/usr/share/pocketsphinx/model/en-us/cmudict-en-us.dict";
    /**
     * 16000 samples/s × 2 bytes × 15 s = 480000 bytes.
     */
    private static final int FULL_RECORDING = 16000 * 2 * 15;   // 15000 ms of 16-bit samples

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Headerless 16-bit PCM, read again before each test.
     */
    private byte[] goForward;

    @Before
    public void start() throws Exception {
        goForward = Files.readAllBytes(Paths.get(DATA + "goforward.raw"));
        // Started after the read, so each test begins with an empty call record.
        Host.start();
    }

    /** The microphone hears the sound, then silence; each read waits delayMillis. */
    private void feedMicrophone(byte[] sound, long delayMillis) {
        // A one-element array, so the anonymous source can move the position forward between
        // reads.
        int[] position = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(delayMillis);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                // n is what is left of the sound, clamped between 0 and size; with 500 bytes left
                // and size 1280, 500 bytes are copied and 780 are zeroed.
                int n = Math.max(0, Math.min(size, sound.length - position[0]));
                System.arraycopy(sound, position[0], data, offset, n);
                Arrays.fill(data, offset + n, offset + size, (byte) 0);
                position[0] += n;
                // The full size is always reported, so input never ends; only stopVoiceRecord or
                // the recorder's own limit ends a recording.
                return size;
            }
        });
    }

    /** The PCM data of a WAV file, after checking its header says 16 kHz mono 16-bit. */
    private static byte[] wavData(File wav) throws Exception {
        byte[] bytes = Files.readAllBytes(wav.toPath());
        ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(bytes, 0, 4, "US-ASCII"));
        // Offset 4 holds the RIFF size, which is the file length less the 8 bytes of "RIFF" and
        // the size itself.
        assertEquals(bytes.length - 8, header.getInt(4));
        assertEquals("WAVEfmt ", new String(bytes, 8, 8, "US-ASCII"));
        // Offset 20 holds format 1 (PCM), offset 22 the channel count 1, offset 24 the rate, and
        // offset 34 the bits per sample.
        assertEquals(1, header.getShort(20));
        assertEquals(1, header.getShort(22));
        assertEquals(16000, header.getInt(24));
        assertEquals(16, header.getShort(34));
        assertEquals("data", new String(bytes, 36, 4, "US-ASCII"));
        // The data size at offset 40 has to equal everything after the 44-byte header.
        assertEquals(bytes.length - 44, header.getInt(40));
        return Arrays.copyOfRange(bytes, 44, bytes.length);
    }

    private File wavOf(byte[] pcm) throws Exception {
        File wav = folder.newFile();
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // RIFF size 36 + data length, fmt chunk size 16, PCM, mono, 16000 Hz, byte rate 32000 =
        // 16000 × 2, block align 2, 16 bits.
        header.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(pcm.length);
        Files.write(wav.toPath(), header.array());
        // The PCM is appended after the header written above.
        Files.write(wav.toPath(), pcm, java.nio.file.StandardOpenOption.APPEND);
        return wav;
    }

    private File record(byte[] sound) throws Exception {
        File wav = folder.newFile();
        feedMicrophone(sound, 0);
        AppActivity.startVoiceRecord(wav.getPath());
        // Each amplitude call is counted as one chunk of chunkSize() bytes, so the wait ends once
        // the calls cover 480000 bytes.
        assertTrue(Host.await(() -> ShadowAppActivity.received("onAmplitude").size() * chunkSize() >= FULL_RECORDING));
        AppActivity.stopVoiceRecord();
        return wav;
    }

    private static int chunkSize() {
        // The minimum buffer for 16 kHz mono 16-bit input, the size the amplitude calls are
        // counted in.
        return AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    }

    private static String recognize(File wav, String dict, String grammar) {
        // Results and errors received so far, so the wait ends on this request's own callback even
        // when earlier ones exist.
        int before = ShadowAppActivity.received("onSpeechRecognizedResult").size() + ShadowAppActivity.received("onSpeechRecognizedError").size();
        AppActivity.setDictionaryForPocketSphinx(dict, grammar);
        AppActivity.requestSpeechRecognizeForWavFile(true, wav.getPath(), dict, grammar, "");
        assertTrue(Host.await(() -> ShadowAppActivity.received("onSpeechRecognizedResult").size()
                + ShadowAppActivity.received("onSpeechRecognizedError").size() > before));
        List<List<Object>> results = ShadowAppActivity.received("onSpeechRecognizedResult");
        List<List<Object>> errors = ShadowAppActivity.received("onSpeechRecognizedError");
        // Once any error has been recorded, its first text is returned; otherwise the newest
        // result is returned.
        return errors.isEmpty() ? (String) results.get(results.size() - 1).get(0) : "error: " + errors.get(0).get(0);
    }

    @Test
    public void recordingWritesTheHeardSoundForAtMost15SecondsWithEachChunksAmplitude() throws Exception {
        byte[] pcm = wavData(record(goForward));

        // Exactly 480000 bytes: the recording stopped by itself at 15 s, although the source never
        // ran dry.
        assertEquals(FULL_RECORDING, pcm.length);
        assertArrayEquals(goForward, Arrays.copyOf(pcm, goForward.length));
        List<Object> expected = new ArrayList<>();
        ByteBuffer samples = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN);
        // Expected per chunk: the largest absolute sample in it, with the last chunk possibly
        // short; getShort widens to int, so -32768 gives 32768.
        for (int chunk = 0; chunk < pcm.length; chunk += chunkSize()) {
            int max = 0;
            for (int i = chunk; i < Math.min(pcm.length, chunk + chunkSize()); i += 2) {
                max = Math.max(max, Math.abs(samples.getShort(i)));
            }
            expected.add(List.of(max));
        }
        assertEquals(expected, ShadowAppActivity.received("onAmplitude"));
    }

    @Test
    public void stopVoiceRecordEndsTheFileEarly() throws Exception {
        File wav = folder.newFile();
        // 10 ms per read keeps the recording going long enough to be stopped after three chunks.
        feedMicrophone(goForward, 10);
        AppActivity.startVoiceRecord(wav.getPath());
        assertTrue(Host.await(() -> ShadowAppActivity.received("onAmplitude").size() >= 3));
        AppActivity.stopVoiceRecord();

        byte[] pcm = wavData(wav);
        // The early stop leaves a non-empty file shorter than 15 s, holding an unchanged prefix of
        // the sound.
        assertTrue(pcm.length > 0 && pcm.length < FULL_RECORDING);
        assertArrayEquals(Arrays.copyOf(goForward, pcm.length), pcm);
    }

    @Test
    public void wavFilesAreRecognizedWithTheirDictionaryAndGrammar() throws Exception {
        assertEquals("go forward ten meters", recognize(wavOf(goForward), DICT, DATA + "goforward.gram"));
        // This file is used as it is, header included.
        assertEquals("four queen of clubs", recognize(new File(DATA + "cards/002.wav"), DICT, DATA + "cards/cards.gram"));
    }

    @Test
    public void aRecordingIsRecognized() throws Exception {
        assertEquals("go forward ten meters", recognize(record(goForward), DICT, DATA + "goforward.gram"));
    }

    @Test
    public void missingFilesGiveAnError() throws Exception {
        // Both a missing WAV and a missing dictionary end in an error callback rather than a
        // result.
        assertTrue(recognize(new File(folder.getRoot(), "none.wav"), DICT, DATA + "goforward.gram").startsWith("error: "));
        assertTrue(recognize(wavOf(goForward), DATA + "none.dict", DATA + "goforward.gram").startsWith("error: "));
    }
}
