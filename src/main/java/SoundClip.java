import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

/**
 * Plays a Sun .au clip (µ-law or linear PCM) once through Java Sound. The whole clip is read in
 * the constructor, since the archive closes the stream on its next open. Without a sound line the
 * clip stays silent and start and stop do nothing.
 */
public class SoundClip {
    public Clip clip;

    public SoundClip(DataInputStream in) {
        try {
            // The standard .au magic number. Any other stream falls into the catch below and stays
            // silent.
            if (in.readInt() != 0x2e736e64) {
                throw new Exception("not an .au stream");
            }
            // .au header fields are big-endian 32-bit ints, which is how DataInputStream reads
            // them.
            int headerSize = in.readInt();
            int dataSize = in.readInt();
            int encoding = in.readInt();
            float rate = in.readInt();
            int channels = in.readInt();
            // Skips whatever follows the six 24-byte fields, such as an annotation.
            in.skipBytes(headerSize - 24);
            byte[] data = new byte[dataSize];
            in.readFully(data);
            // Encoding 1 is 8-bit µ-law. Linear encodings 2, 3, 4 carry 8 * (encoding - 1) bits,
            // so encoding 3 gives 16.
            int bits = encoding == 1 ? 8 : 8 * (encoding - 1);
            // .au samples are big-endian, hence the final true.
            AudioFormat format = new AudioFormat(encoding == 1 ? AudioFormat.Encoding.ULAW : AudioFormat.Encoding.PCM_SIGNED,
                    rate, bits, channels, channels * bits / 8, rate, true);
            // Frame count, e.g. 16-bit stereo: 4 bytes a frame, so 8000 bytes give 2000 frames.
            AudioInputStream stream = new AudioInputStream(new ByteArrayInputStream(data), format, dataSize / format.getFrameSize());
            // The clip is opened with 16-bit signed little-endian PCM converted from the file's
            // format.
            AudioFormat pcm = new AudioFormat(rate, 16, channels, true, false);
            clip = AudioSystem.getClip();
            clip.open(AudioSystem.getAudioInputStream(pcm, stream));
        } catch (Exception e) {
            System.out.println("sound unavailable: " + e);
            clip = null;
        }
    }

    public final void start() {
        if (clip != null) {
            // Rewinds so every start plays from the beginning.
            clip.setFramePosition(0);
            clip.start();
        }
    }

    public final void stop() {
        if (clip != null) {
            clip.stop();
        }
    }
}
