/*
 * Checks the data code against the no.dat archive and against PNG and GIF streams built in memory.
 * The shared loader() gives each test a ResourceLoader whose applet sits in a visible frame, and
 * its streams feed Texture, ThreeDsLoader and Scene. The tests check that every archive entry
 * opens and decodes at its size and that models load their objects, cameras and key-frame motion.
 * PNG tests cover transparency keys, palettes, split data and short reads, while bad GIFs must
 * leave no pixels. A final test decodes entries copied to a folder with the archive turned off.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataTest {
    static final URL CODEBASE = DataTest.class.getResource("/no.dat");

    /** A loader whose applet shows its bar, as base does while it loads. */
    static ResourceLoader loader() {
        base applet = new base();
        Frame frame = new Frame();
        frame.add(applet);
        frame.setSize(200, 100);
        // Showing the frame makes the applet displayable, which createImage needs before it
        // returns an image.
        frame.setVisible(true);
        // The off-screen image and its graphics are set before the loader is built, as base sets
        // them before it loads.
        applet.doubleBuffer = applet.createImage(1, 1);
        applet.offScreenGraphics = applet.doubleBuffer.getGraphics();
        return new ResourceLoader(applet, CODEBASE);
    }

    // The size each placeholder image was made at, in the table's order; models and music have none.
    static final int[][] SIZES = {
        {512, 24}, {512, 24}, {512, 24}, {128, 128}, {1024, 256}, {512, 24}, {128, 256}, {256, 256},
        {256, 256}, {512, 256}, {256, 32}, {256, 32}, {256, 32}, {256, 32}, {256, 32}, {256, 32},
        {256, 256}, {256, 256}, {1024, 32}, {1024, 256}, {512, 32}, {512, 256}, {256, 256}, null,
        {512, 256}, {16, 16}, {512, 64}, {512, 24}, {512, 24}, {512, 24}, null, {256, 256},
        {1024, 256}, {128, 64}, {128, 64}, {128, 64}, null, {1024, 256}, {64, 128}, {64, 128},
        {64, 128}, {64, 128}, {338, 64}, {1536, 256}, {256, 256}, null, {512, 256}, null};

    @Test
    void everyArchiveEntryOpensAndEachImageDecodesAtItsSize() throws Exception {
        ResourceLoader resources = loader();
        // SIZES is read by the same index, so its rows must follow the order of paths. A null row
        // means the entry is checked only by its first bytes.
        for (int i = 0; i < resources.paths.length; i++) {
            String path = resources.paths[i];
            DataInputStream in = resources.openStream(path);
            if (SIZES[i] == null) {
                // .au entries must start with the four-byte value that SoundClip also checks, and
                // other entries without a size must start with the two bytes 0x4d4d.
                int magic = path.endsWith(".au") ? in.readInt() : in.readUnsignedShort();
                assertEquals(path.endsWith(".au") ? 0x2e736e64 : 0x4d4d, magic, path);
                continue;
            }
            Texture texture = new Texture(in, path, resources.sizeOf(path));
            assertEquals(SIZES[i][0], texture.width, path);
            assertEquals(SIZES[i][1], texture.height, path);
        }
        // 48 equals the number of rows in SIZES, one for each entry opened.
        assertEquals(48, resources.loadCount);
    }

    static Scene load(ResourceLoader resources, String path) {
        Scene scene = new Scene(64, 32);
        new ThreeDsLoader().load(null, scene, resources.openStream(path));
        return scene;
    }

    @Test
    void theLoaderBuildsEachModelsObjectsAndCameras() {
        ResourceLoader resources = loader();
        Scene addcube = load(resources, "data/addcube/addcube.3ds");
        for (String name : new String[] {"1", "2", "3"})
            assertEquals(12, addcube.findObject(name).faceCount, name);
        assertNotNull(addcube.activeCamera);
        assertNotNull(load(resources, "data/subball/dgsphere.3ds").findObject("GeoSphere0"));
        Scene strit = load(resources, "data/alpha/strit.3ds");
        for (int i = 4; i <= 8; i++)
            assertNotNull(strit.findObject("Cylinder0" + i));

        Scene cones = load(resources, "data/distb/cones.3ds");
        assertNotNull(cones.activeCamera);
        MeshModel cone = cones.findObject("Cone02");
        assertNotNull(cone.faces[0].material);
        cones.setRasterizer(new ImageCanvas(64, 32));
        cones.setup();
        cones.advance(0);
        // The matrix row and the camera position are copied before advancing, so the later reads
        // compare time 0 with time 450 instead of an object with itself.
        double[] start = cone.translation.matrix[3].clone();
        Point3D camera = (Point3D) cones.activeCamera.position.clone();
        cones.advance(450);
        assertNotEquals(start[1], cone.translation.matrix[3][1]);
        assertNotEquals(camera.posX, cones.activeCamera.position.posX);
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws Exception {
        // The CRC covers the type and the data but not the length, as PNG requires.
        CRC32 crc = new CRC32();
        crc.update(type.getBytes());
        crc.update(data);
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    @Test
    void textureDecodesATruecolourPngWithATransparentKey() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[] {(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
        // IHDR gives width 2, height 1, 8 bits per sample, colour type 2 (truecolour) and no
        // interlace.
        chunk(out, "IHDR", new byte[] {0, 0, 0, 2, 0, 0, 0, 1, 8, 2, 0, 0, 0});
        // For truecolour, tRNS holds one 16-bit value per channel, which makes RGB (10, 20, 30)
        // the transparent key.
        chunk(out, "tRNS", new byte[] {0, 10, 0, 20, 0, 30});
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(rows)) {
            // One row: filter byte 0, then the pixels (10, 20, 30) and (40, 50, 60).
            z.write(new byte[] {0, 10, 20, 30, 40, 50, 60});
        }
        chunk(out, "IDAT", rows.toByteArray());
        chunk(out, "IEND", new byte[0]);
        Texture texture = new Texture(new DataInputStream(new ByteArrayInputStream(png.toByteArray())), "key.png", png.size());
        assertEquals(2, texture.width);
        // The first pixel matches the key, so its alpha is 0. The second pixel is opaque, giving
        // 0xff28323c.
        assertEquals(0x000a141e, texture.pixels[0]);
        assertEquals(0xff28323c, texture.pixels[1]);
    }

    /** A 2x1 indexed PNG with gamma, palette, transparency, text and its data in two IDAT chunks. */
    static byte[] indexedPng() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[] {(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
        // Colour type 3 is indexed. PLTE then holds two entries, (10, 20, 30) and (40, 50, 60),
        // and tRNS gives index 0 an alpha of 0x80 while index 1 stays opaque.
        chunk(out, "IHDR", new byte[] {0, 0, 0, 2, 0, 0, 0, 1, 8, 3, 0, 0, 0});
        chunk(out, "gAMA", new byte[] {0, 0, (byte) 0xb1, (byte) 0x8f});
        chunk(out, "PLTE", new byte[] {10, 20, 30, 40, 50, 60});
        chunk(out, "tRNS", new byte[] {(byte) 0x80});
        chunk(out, "tEXt", "Title\0demo".getBytes());
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(rows)) {
            z.write(new byte[] {0, 0, 1});
        }
        byte[] data = rows.toByteArray();
        // The compressed data is cut after two bytes across two IDAT chunks, so the decoder must
        // join them before inflating.
        chunk(out, "IDAT", Arrays.copyOf(data, 2));
        chunk(out, "IDAT", Arrays.copyOfRange(data, 2, data.length));
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    @Test
    void aPngFromAStreamThatGivesAFewBytesAReadDecodes() throws Exception {
        byte[] png = indexedPng();
        // Like a network stream: at most three bytes a read.
        FilterInputStream slow = new FilterInputStream(new ByteArrayInputStream(png)) {
            public int read(byte[] b, int off, int len) throws IOException {
                // Each bulk read is capped at three bytes, so the decode passes only if Texture
                // keeps reading until it has every byte it asked for.
                return super.read(b, off, Math.min(len, 3));
            }
        };
        Texture texture = new Texture(new DataInputStream(slow), "slow.png", png.length);
        assertEquals(2, texture.width);
        // Index 0 carries its tRNS alpha of 0x80, and the gAMA and tEXt chunks leave the colours
        // unchanged.
        assertEquals(0x800a141e, texture.pixels[0]);
        assertEquals(0xff28323c, texture.pixels[1]);
    }

    @Test
    void aGifThatCannotBeReadOrDecodedLeavesTheTextureEmpty() throws Exception {
        // The preemptive timeout makes a decoder that waits forever fail the test instead of
        // hanging it.
        Texture garbage = assertTimeoutPreemptively(Duration.ofSeconds(10),
                () -> new Texture(new DataInputStream(new ByteArrayInputStream("no image".getBytes())), "bad.gif", 8));
        assertNull(garbage.pixels);
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "gif", gif);
        // The stream ends after the header, short of the size asked for.
        byte[] head = Arrays.copyOf(gif.toByteArray(), 20);
        Texture cut = assertTimeoutPreemptively(Duration.ofSeconds(10),
                () -> new Texture(new DataInputStream(new ByteArrayInputStream(head)), "cut.gif", gif.size()));
        assertNull(cut.pixels);
    }

    @Test
    void aTextureMadeFromPixelsScalesAtItsSize() {
        Texture texture = new Texture(new int[] {1, 2, 3, 4}, 2);
        // Each texel of the 2x2 image becomes a 2x2 block, giving a 4x4 result.
        texture.scaleNearest(2, 2);
        assertEquals(4, texture.height);
        assertArrayEquals(new int[] {1, 1, 2, 2, 1, 1, 2, 2, 3, 3, 4, 4, 3, 3, 4, 4}, texture.pixels);
    }

    @Test
    void namesOpenedAsTheirOwnFilesDecode(@TempDir Path dir) throws Exception {
        ResourceLoader resources = loader();
        String path = "data/metacyl/portrait.gif";
        byte[] gif = new byte[resources.sizeOf(path)];
        resources.openStream(path).readFully(gif);
        Files.createDirectories(dir.resolve("data/metacyl"));
        Files.write(dir.resolve(path), gif);
        Files.write(dir.resolve("key.png"), indexedPng());
        // With the archive off and the base URL on the temporary folder, openStream reads the
        // copied file instead.
        resources.useArchive = false;
        resources.baseUrl = dir.toUri().toURL();
        assertEquals(128, new Texture(resources.openStream(path), path, gif.length).width);
        Texture png = new Texture();
        // Reads key.png by URL from the same folder. Its second pixel is palette entry 1, which is
        // opaque.
        png.loadFromUrl(null, resources.baseUrl, "key.png");
        assertEquals(0xff28323c, png.pixels[1]);
    }
}
