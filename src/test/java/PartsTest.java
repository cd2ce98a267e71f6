/*
 * Renders single frames of each demo part from the archive and checks chosen pixels of its
 * 512-wide frame buffer. A DemoFrame is built and its scenes are loaded once for the whole class,
 * so every test drives the same shared parts. Each test calls a part's nextFrame twice at one time
 * inside that part's window. It then reads back grey levels or colours at points expected to be
 * lit or black.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Each part, loaded by DemoFrame from no.dat, draws a frame inside its own time window. */
class PartsTest {
    static DemoFrame demo;

    @BeforeAll
    static void loadScenes() {
        ResourceLoader resources = DataTest.loader();
        // The loader's applet is passed twice and the codebase is no.dat's. The 512x256 frame size
        // is what at() relies on.
        demo = new DemoFrame(resources, false, resources.owner, resources.owner, DataTest.CODEBASE, 512, 256);
        demo.loadScenes();
        // A failed load here fails every test in the class.
        assertFalse(demo.failed);
    }

    /** The grey level of a pixel (its blue byte; the placeholder art is grey or black). */
    static int at(Scene scene, int x, int y) {
        // Rows are 512 pixels wide, and masking with 0xff keeps the blue byte.
        return scene.rasterizer.getBuffer().pixels[y * 512 + x] & 0xff;
    }

    @Test
    void addCubeDrawsItsCubesOverTheBackground() {
        for (int i = 0; i < 2; i++)
            demo.addCubeDemo.nextFrame(null, 110, 8000, 0, 0);
        Scene scene = demo.addCubeDemo.scene;
        // Before 8500 ms the frame is darkened, not jittered, so the values are fixed.
        assertEquals(0x5f, at(scene, 228, 103));
        assertEquals(0x5f, at(scene, 290, 152));
        assertEquals(0, at(scene, 50, 200));
    }

    @Test
    void subballTakesItsSphereOffTheBackdrop() {
        for (int i = 0; i < 2; i++)
            demo.subballDemo.nextFrame(null, 500, 40146, 0, 0);
        Scene scene = demo.subballDemo.world;
        assertEquals(0, at(scene, 330, 180));
        assertTrue(at(scene, 450, 150) > 0x40);
    }

    @Test
    void cylinderDrawsItsTube() {
        for (int i = 0; i < 2; i++)
            demo.cylinderDemo.nextFrame(null, 400, 67840, 0, 0);
        Scene scene = demo.cylinderDemo.world;
        // Both the centre and a point to its right must be at least half bright, while the top
        // edge stays black.
        assertTrue(at(scene, 256, 128) >= 0x80 && at(scene, 400, 128) >= 0x80);
        assertEquals(0, at(scene, 256, 10));
    }

    @Test
    void metatorusDrawsItsContourMesh() {
        for (int i = 0; i < 2; i++)
            demo.metatorusScene.nextFrame(null, 300, 99392, 0, 0);
        Scene scene = demo.metatorusScene.scene;
        assertEquals(0x80, at(scene, 380, 220));
        assertEquals(0, at(scene, 50, 50));
    }

    @Test
    void alphaDrawsItsCylindersInTheirColour() {
        for (int i = 0; i < 2; i++)
            demo.alphaDemo.nextFrame(null, 50, 125248, 0, 0);
        int[] pixels = demo.alphaDemo.scene.rasterizer.getBuffer().pixels;
        // Only the low 24 bits are compared, so the pixel's top byte is ignored.
        assertEquals(0x705640, pixels[120 * 512 + 165] & 0xffffff);
        assertEquals(0, pixels[50 * 512 + 50] & 0xffffff);
    }

    @Test
    void distbDrawsItsConesMovedByTheirKeys() {
        for (int i = 0; i < 2; i++)
            demo.distbDemo.nextFrame(null, 450, 143424, 0, 0);
        Scene scene = demo.distbDemo.world;
        assertTrue(at(scene, 256, 100) > 0x30);
        assertTrue(at(scene, 50, 50) < 0x20);
    }

    @Test
    void metacylDrawsItsContourMesh() {
        for (int i = 0; i < 2; i++)
            demo.metacylScene.nextFrame(null, 250, 161892, 0, 0);
        Scene scene = demo.metacylScene.scene;
        assertEquals(0x80, at(scene, 236, 10));
        assertEquals(0, at(scene, 50, 50));
    }
}
