import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RasterTest {
    /**
     * Kept apart from every colour the tests draw, so a pixel still equal to it was not touched by
     * the render.
     */
    static final int BACKGROUND = 0x202020;

    /**
     * A 256 by 256 texture of one colour, so every texel sampled gives that colour whatever the
     * mapping coordinates.
     */
    private static Sprite flat(int colour) {
        int[] pixels = new int[256 * 256];
        java.util.Arrays.fill(pixels, colour);
        return new Sprite(new Texture(pixels, 256));
    }

    /**
     * Adds one triangle with a material of its own. Names carry materialCount, so repeated calls
     * in one scene stay distinct. Culling is off, so the corner order does not matter.
     */
    static void face(Scene scene, double[][] corners, int flags, int rgb, int map, int secondary) {
        MeshModel model = new MeshModel("face" + scene.materialCount, 3, 1);
        for (int i = 0; i < 3; i++) {
            model.positions[i].posX = corners[i][0];
            model.positions[i].posY = corners[i][1];
            model.positions[i].posZ = corners[i][2];
        }
        model.faces[0].vertexB = 1;
        model.faces[0].vertexC = 2;
        model.disableBackfaceCulling();
        scene.addMaterial("m" + scene.materialCount);
        scene.recentMaterial.setFlags(flags);
        scene.recentMaterial.setRgb(rgb);
        scene.recentMaterial.setTextureMap(flat(map));
        scene.recentMaterial.setSecondaryTexture(flat(secondary));
        model.faces[0].material = scene.recentMaterial;
        scene.addObject(model);
    }

    /**
     * Lies at depth 100, where the camera is aimed, so it covers the centre pixel and leaves the
     * corner pixel (1, 1) clear.
     */
    static final double[][] FRONT = {{-40, -20, 100}, {40, -20, 100}, {0, 20, 100}};

    /** Sets the scene up on the canvas, fills the frame with the background and renders once. */
    static int[] render(Scene scene, CanvasBase canvas) {
        scene.addCamera("camera");
        scene.activeCamera.setTarget(0, 0, 100);
        scene.setRasterizer(canvas);
        scene.setup();
        // Filled only after setup, so any pixel still holding BACKGROUND was left alone by the
        // render.
        java.util.Arrays.fill(canvas.getBuffer().pixels, BACKGROUND);
        scene.render(0);
        return canvas.getBuffer().pixels;
    }

    private static int centreAfter(LightingPass lightingPass, int flags, int rgb, int map, int secondary) {
        ImageCanvas canvas = new ImageCanvas(64, 32);
        if (lightingPass != null)
            canvas.setLightingPass(lightingPass);
        Scene scene = new Scene(64, 32);
        face(scene, FRONT, flags, rgb, map, secondary);
        int[] pixels = render(scene, canvas);
        // Pixel (1, 1) must stay background, so the face draws only inside its outline. The mask
        // drops the top byte.
        assertEquals(BACKGROUND, pixels[64 + 1] & 0xffffff);
        // Index 16 * 64 + 32 is row 16, column 32 of the 64-wide frame.
        return pixels[16 * 64 + 32] & 0xffffff;
    }

    @Test
    void eachLightingPassDrawsTheFlagsItsPartUses() {
        // AddCubeDemo on r1: additive texture.
        assertEquals(0x606060, centreAfter(null, 0x20002, 0, 0x404040, 0));
        // SubballDemo on r2: the environment map is taken off the frame.
        assertEquals(0x101010, centreAfter(new TriangleRasterizer3(), 0x30003, 0, 0x101010, 0));
        // CylinderDemo on r3: texture plus light map.
        assertEquals(0x606060, centreAfter(new TriangleRasterizer2(), 0x302, 0, 0x404040, 0x202020));
        // AlphaDemo on r4: additive flat colour.
        ImageScene r4 = new ImageScene(64, 32, null);
        r4.setLightingPass(new TriangleRasterizer());
        Scene scene = new Scene(64, 32);
        face(scene, FRONT, 0x20001, 0x622D01, 0, 0);
        int[] pixels = render(scene, r4);
        // Each channel adds to the background: 0x62 + 0x20 = 0x82, 0x2D + 0x20 = 0x4D, 0x01 + 0x20
        // = 0x21.
        assertEquals(0x824D21, pixels[16 * 64 + 32] & 0xffffff);
        assertEquals(BACKGROUND, pixels[64 + 1] & 0xffffff);
    }

    @Test
    void solidLightingDrawsTheDualTextureForEitherMapping() {
        // Mapping mode 3 as well as 2: the texture 0x40 times the light map 0x20.
        assertEquals(0x080808, centreAfter(null, 0x303, 0, 0x404040, 0x202020));
    }

    @Test
    void imageSceneKeepsTheNearerOfTwoOverlappingFaces() {
        ImageScene r4 = new ImageScene(64, 32, null);
        r4.setLightingPass(new TriangleRasterizer());
        Scene scene = new Scene(64, 32);
        face(scene, FRONT, 2, 0, 0x800000, 0);
        // Its centroid lies farther than the flat face, so it is drawn first, but its near corner
        // projects just below the centre, which it covers at a depth of about 30.
        face(scene, new double[][] {{0, 2, 20}, {-150, -60, 150}, {150, -60, 150}}, 2, 0, 0x008000, 0);
        int[] pixels = render(scene, r4);
        // The flat face is drawn later but lies farther, at depth 100, so the depth test must
        // reject it here.
        assertEquals(0x008000, pixels[16 * 64 + 32] & 0xffffff);
        // Row 25 is covered by the flat face alone.
        assertEquals(0x800000, pixels[25 * 64 + 32] & 0xffffff);
    }
}
