/*
 * Plays audio through PulseAudio and records the default sink's monitor with parec to measure how
 * loud it is. One test makes a three-second 440 Hz tone, encodes it as mu-law in an AU stream in
 * memory, plays it with SoundClip and checks that it is loud while playing and near silent after
 * stop. The other starts the applet host with SOUND=on, waits for the music clip to run, posts a
 * space key and waits for state 0 with the clip stopped.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import org.junit.jupiter.api.Test;

/** Needs PulseAudio with a null sink as the default; .ci/run starts it. */
class SoundTest {

    /** The loudest 16-bit sample that the sink's monitor records in the given time. */
    static int loudestRecorded(long ms) throws Exception {
        // Raw mono 16-bit little-endian at 8000 Hz, the layout that the decoding loop below
        // assumes.
        Process parec = new ProcessBuilder("parec", "-d", "@DEFAULT_MONITOR@", "--raw", "--format=s16le", "--rate=8000", "--channels=1").start();
        InputStream in = parec.getInputStream();
        long end = System.currentTimeMillis() + ms;
        int loudest = 0;
        // 800 bytes hold 400 samples, 50 ms at 8000 Hz.
        byte[] buffer = new byte[800];
        while (System.currentTimeMillis() < end) {
            // Clearing the low bit drops an odd trailing byte so that samples stay in pairs; a -1
            // at end of stream becomes -2, and the loop then does nothing.
            int n = in.read(buffer) & ~1;
            for (int i = 0; i < n; i += 2)
                loudest = Math.max(loudest, Math.abs((short) ((buffer[i] & 0xff) | buffer[i + 1] << 8)));
        }
        parec.destroy();
        return loudest;
    }

    @Test
    void aClipPlaysUntilItIsStopped() throws Exception {
        // 8000 samples a second, 2 bytes each, for 3 seconds gives 48000 bytes.
        byte[] tone = new byte[8000 * 2 * 3];
        for (int i = 0; i < tone.length / 2; i++) {
            short s = (short) (12000 * Math.sin(i * 2 * Math.PI * 440 / 8000));
            // High byte first, matching the big-endian PCM format declared below.
            tone[2 * i] = (byte) (s >> 8);
            tone[2 * i + 1] = (byte) s;
        }
        AudioFormat pcm = new AudioFormat(8000, 16, 1, true, true);
        AudioInputStream ulaw = AudioSystem.getAudioInputStream(AudioFormat.Encoding.ULAW,
                new AudioInputStream(new ByteArrayInputStream(tone), pcm, tone.length / 2));
        ByteArrayOutputStream au = new ByteArrayOutputStream();
        AudioSystem.write(ulaw, AudioFileFormat.Type.AU, au);
        SoundClip clip = new SoundClip(new DataInputStream(new ByteArrayInputStream(au.toByteArray())));
        clip.start();
        // The tone peaks at 12000, well above the threshold of 2000; after stop, a 300 ms wait
        // passes before the check for silence below 100.
        assertTrue(loudestRecorded(1000) > 2000);
        clip.stop();
        Thread.sleep(300);
        assertTrue(loudestRecorded(500) < 100);
    }

    @Test
    void theStartWithSoundOnPlaysTheMusicUntilAKeyEndsIt() throws Exception {
        AppletHost host = new AppletHost(new String[] {"WIDTH=320", "HEIGHT=200", "SOUND=on"});
        base applet = host.applet;
        // Waits up to 60 seconds for the main frame and a running music clip.
        StartTest.waitFor(() -> applet.mainFrame != null && applet.mainFrame.soundClip != null && applet.mainFrame.soundClip.clip.isRunning(), 60000);
        DemoFrame demo = applet.mainFrame;
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new KeyEvent(demo, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_SPACE, ' '));
        StartTest.waitFor(() -> demo.currentState() == 0 && !demo.soundClip.clip.isRunning(), 5000);
        host.frame.dispose();
    }
}
