import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The 2D drawing classes: contour grid, noise stripes, sprite blitter and line drawer. */
class DrawTest {
    /** Traces the contour of one source of radius 25 at (x, y) on the parts' 512x256 grid. */
    static ContourGrid contour(double x, double y) {
        ContourGrid grid = new ContourGrid(45, 45, 512, 256);
        grid.addSource("meta1");
        grid.allocWeights();
        grid.findSource("meta1").setPosition(x, y);
        grid.findSource("meta1").setRadius(25);
        grid.clear();
        grid.extractCrossings();
        grid.classifyCells();
        grid.traceContours();
        grid.computeGradients();
        return grid;
    }

    @Test
    void contourGridTracesTheFirstColumnAndTheCornerCell() {
        // Across column 1 (x 46): one closed contour, each crossing once.
        ContourGrid grid = contour(50, 125);
        assertEquals(1, grid.contourCount);
        // A closed contour has as many segments as crossings.
        assertEquals(grid.segmentCount, grid.crossingCount);
        // Across the top and left edges of cell (0, 0): one open contour, one segment.
        grid = contour(10, 10);
        assertEquals(1, grid.contourCount);
        assertEquals(2, grid.crossingCount);
        assertEquals(1, grid.segmentCount);
    }

    /** Whether every pixel is a grey, no channel spilled into the next. */
    static boolean grey(int[] raster) {
        for (int p : raster)
            if (p >> 16 != (p & 0xff) || (p >> 8 & 0xff) != (p & 0xff))
                return false;
        return true;
    }

    static int[] midGrey() {
        int[] raster = new int[16 * 8];
        java.util.Arrays.fill(raster, 0x808080);
        return raster;
    }

    @Test
    void noiseStripesClampPositiveOffsetsAtWhite() {
        NoiseStripes stripes = new NoiseStripes(16, 8);
        int[] raster = midGrey();
        // An offset of 1000 is far past 255. Each channel must stop at 0xff rather than carry into
        // the next.
        stripes.addRowNoise(raster, 0, 8, 1000, 1);
        assertTrue(grey(raster));
        raster = midGrey();
        stripes.addColumnNoise(raster, 0, 16, 1000, 2);
        assertTrue(grey(raster));
        raster = midGrey();
        stripes.addNoise(raster, 1000, 3);
        assertTrue(grey(raster));
    }

    @Test
    void noiseStripesKeepTheirTableWhenASmallerOneIsMade() {
        NoiseStripes large = new NoiseStripes(16, 8);
        // Building a smaller instance must not shrink the table the first one reads.
        new NoiseStripes(4, 2);
        assertDoesNotThrow(() -> large.addNoise(midGrey(), -1000, 1));
    }

    /** A canvas with its line drawer and blitter bound to it, as its render binds them. */
    static ImageCanvas canvas(int width, int height) {
        ImageCanvas canvas = new ImageCanvas(width, height);
        canvas.init();
        canvas.getLineDrawer().bindPixels(canvas);
        canvas.getBlitter().setTarget(canvas);
        return canvas;
    }

    /** An 8x8 sprite whose column x has grey level 16 * (x + 1), scaled by 2. */
    static Sprite columns() {
        int[] pixels = new int[64];
        for (int i = 0; i < 64; i++)
            pixels[i] = 0x101010 * (i % 8 + 1);
        Sprite sprite = new Sprite(new Texture(pixels, 8));
        sprite.setScale(2, 2);
        return sprite;
    }

    @Test
    void imageBlitterDrawsTheVisiblePartOfAScaledSprite() {
        ImageCanvas canvas = canvas(32, 16);
        int[] pixels = canvas.getBuffer().pixels;
        // Unscaled at x -10..-3, off the canvas; scaled it spans -14..1, so columns 0 and 1 show
        // its last texel.
        Sprite sprite = columns();
        sprite.setPosition(-10, 4);
        canvas.getBlitter().blit(sprite);
        // Row 8, column 0, lies inside the sprite's scaled rows 4 to 19. Only its last texel,
        // 0x808080, reaches columns 0 and 1.
        assertEquals(0x808080, pixels[8 * 32]);
        assertEquals(0, pixels[8 * 32 + 2]);
        // Scaled it spans 4..19; a clip from column 8 cuts off its first two texels.
        sprite = columns();
        sprite.setPosition(8, 4);
        // The clip rectangle is in canvas pixels, left and top inclusive.
        sprite.clipLeft = 8;
        sprite.clipTop = 0;
        sprite.clipRight = 32;
        sprite.clipBottom = 16;
        canvas.getBlitter().blit(sprite);
        assertEquals(0, pixels[8 * 32 + 7]);
        // Texels 0 and 1 cover columns 4 to 7 and are clipped. Column 8 starts texel 2, 0x303030.
        assertEquals(0x303030, pixels[8 * 32 + 8]);
    }

    @Test
    void lineDrawerKeepsTheRightNeighbourInsideTheLastColumn() {
        ImageCanvas canvas = canvas(4, 17);
        LineDrawer lines = canvas.getLineDrawer();
        int[] pixels = canvas.getBuffer().pixels;
        // A steep line from (2, 0) to the bottom-right pixel (3, 16): its right neighbour there
        // would lie past the buffer's end.
        lines.drawLineSolid(4, 2 << 16, 0, 0, 3 << 16, 16 << 16, 0, 0x404040, 0, 0, 4, 17, false);
        assertEquals(0x404040, pixels[16 * 4 + 3]);
        lines.drawLineAdditive(4, 2 << 16, 0, 0, 3 << 16, 16 << 16, 0, 0x404040, 0, 0, 4, 17, false);
        // Additive doubles it: 0x404040 + 0x404040 = 0x808080.
        assertEquals(0x808080, pixels[16 * 4 + 3]);
        lines.drawLineAlpha(4, 2 << 16, 0, 0, 3 << 16, 16 << 16, 0, 0, 128, 0, 0, 4, 17, false);
        // Blending black at alpha 128 halves 0x808080 back to 0x404040.
        assertEquals(0x404040, pixels[16 * 4 + 3]);
    }
}
