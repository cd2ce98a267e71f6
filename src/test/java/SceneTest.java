/*
 * Tests the scene pieces: spline interpolation along a path of keys, camera view and clip planes,
 * clipping of a face that crosses the near plane, drawing without a camera, per-face lighting,
 * material cloning and the 3DS loader. Drawing tests reuse RasterTest.face and RasterTest.render
 * on a 64 by 32 frame and read the centre pixel at 16 * 64 + 32. The 3DS tests build a file in
 * memory from nested little-endian chunks, with the main chunk 0x4D4D holding 0x3D3D, which holds
 * the object chunks, and feed it to ThreeDsLoader through a DataInputStream.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.junit.jupiter.api.Test;

class SceneTest {

    /**
     * Builds one path key: its time goes in frame and its position in value.
     */
    private static Vertex key(double time, double x, double y, double z) {
        Vertex v = new Vertex();
        v.frame = time;
        v.value.posX = x;
        v.value.posY = y;
        v.value.posZ = z;
        return v;
    }

    @Test
    void splinePassesThroughThreeKeysAndClampsOutsideThem() {
        Path track = new Path();
        track.append(key(0, 0, 0, -100));
        track.append(key(25, 62.5, 0, -50));
        track.append(key(50, 100, 0, 0));
        // Interpolation reads head and count only after this call, which also puts keys appended
        // out of order into time order, as the out-of-order path test shows.
        track.sortAndMeasure(new Scene(1, 1));
        Point3D out = new Point3D();
        // At a key's own time the curve meets the key exactly, so time 25 gives x 62.5 and z -50.
        Spline.interpolate(track.head, track.count, 25, out);
        assertEquals(62.5, out.posX, 1e-9);
        assertEquals(-50, out.posZ, 1e-9);
        Spline.interpolate(track.head, track.count, 12.5, out);
        assertTrue(out.posX > 0 && out.posX < 62.5 && out.posZ > -100 && out.posZ < -50);
        // Times outside the keys clamp to the end keys: -10 gives the first key's z of -100, and
        // 80 gives the last key's x of 100 and z of 0.
        Spline.interpolate(track.head, track.count, -10, out);
        assertEquals(-100, out.posZ, 1e-9);
        Spline.interpolate(track.head, track.count, 80, out);
        assertEquals(100, out.posX, 1e-9);
        assertEquals(0, out.posZ, 1e-9);
    }

    /**
     * Transforms the world point into view space in place, since p is both source and target, and
     * then lets computePlaneDistances set visible.
     */
    private static boolean seen(Camera camera, double x, double y, double z) {
        Vertex2 p = new Vertex2();
        p.posX = x;
        p.posY = y;
        p.posZ = z;
        camera.viewMatrix.transformPoint(p, p);
        p.computePlaneDistances(camera);
        return p.visible;
    }

    @Test
    void cameraClipPlanesKeepWhatIsInFrontAndCutWhatIsBehind() {
        Camera camera = new Camera();
        // With the camera at z -100 aimed at the origin, the origin lies 100 ahead and is seen, z
        // -200 lies behind the camera, and x 500 at that depth falls outside the side planes.
        camera.setPosition(0, 0, -100);
        camera.setTarget(0, 0, 0);
        camera.updateViewMatrix();
        camera.updateClipPlanes();
        assertTrue(seen(camera, 0, 0, 0));
        assertFalse(seen(camera, 0, 0, -200));
        assertFalse(seen(camera, 500, 0, 0));

        // Looking straight down, and sitting on the target, both stay finite.
        camera.setPosition(0, 300, 0);
        // Only the view matrix is rebuilt here; updateClipPlanes is not called again, so the check
        // below uses the planes set up earlier.
        camera.updateViewMatrix();
        assertTrue(seen(camera, 0, 0, 0));
        // Position equal to target leaves no view direction; the test asks only that the matrix
        // holds no NaN.
        camera.setPosition(0, 0, 0);
        camera.updateViewMatrix();
        for (double[] row : camera.viewMatrix.matrix)
            for (double value : row)
                assertFalse(Double.isNaN(value));
    }

    @Test
    void polygonClipperDrawsOnlyThePartInFrontOfTheNearPlane() {
        Scene scene = new Scene(64, 32);
        // Flags 1 with colour 0xffffff draw flat white, so every covered pixel reads exactly
        // 0xffffff.
        RasterTest.face(scene, new double[][] {{-20, -20, 100}, {-20, 20, 100}, {200, 0, -50}}, 1, 0xffffff, 0, 0);
        int[] pixels = RasterTest.render(scene, new ImageCanvas(64, 32));
        // The corners in front project near x = 21; the part in front runs right from there to
        // the near plane, far off screen. The corner behind, unclipped, would land to the left.
        assertEquals(0xffffff, pixels[16 * 64 + 40] & 0xffffff);
        assertEquals(0xffffff, pixels[16 * 64 + 62] & 0xffffff);
        assertEquals(RasterTest.BACKGROUND, pixels[16 * 64 + 10] & 0xffffff);
    }

    @Test
    void pathSortsKeysAppendedOutOfOrder() {
        Path track = new Path();
        track.append(key(50, 100, 0, 0));
        track.append(key(0, 0, 0, -100));
        track.append(key(25, 62.5, 0, -50));
        track.sortAndMeasure(new Scene(1, 1));
        Point3D out = new Point3D();
        Spline.interpolate(track.head, track.count, 25, out);
        assertEquals(62.5, out.posX, 1e-9);
    }

    @Test
    void sceneWithoutCameraDrawsFromADefaultOne() {
        Scene scene = new Scene(64, 32);
        RasterTest.face(scene, RasterTest.FRONT, 1, 0xffffff, 0, 0);
        ImageCanvas canvas = new ImageCanvas(64, 32);
        scene.setRasterizer(canvas);
        scene.setup();
        scene.render(0);
        assertEquals(0xffffff, canvas.getBuffer().pixels[16 * 64 + 32] & 0xffffff);
    }

    @Test
    void applyLightingLightsEveryFace() {
        Material lit = new Material();
        // The ambient of 0.5 shows up below as 32768, which is 0.5 times 65536.
        lit.setFlags(0x100);
        lit.setAmbient(0.5, 0.5, 0.5);
        Material flat = new Material();
        flat.setFlags(0x10001);
        flat.setRgb(0x123456);
        MeshModel model = new MeshModel("m", 3, 4);
        // Face 0 lists two indices, 0 and 1, so with smooth shading it takes its light from those
        // two faces.
        model.smoothShading = true;
        model.faces[0].indexCount = 2;
        model.faces[0].indices = new int[] {0, 1};
        for (Material2 face : model.faces) {
            face.material = lit;
            face.queued = true;
        }
        model.faces[3].material = flat;
        model.applyLighting(null);
        // Face 0 takes the average over faces 0 and 1, both lit 0.5.
        assertEquals(32768, model.faces[0].lightRed);
        // Smoothing after face 0 does not end the pass: face 2 is lit too.
        assertEquals(32768, model.faces[2].lightRed);
        // An unlit material's face takes the material's colour.
        assertEquals(0x123456, model.faces[3].litColor);
    }

    @Test
    void materialCloneKeepsAmbientAndSecondaryTexture() {
        Material material = new Material();
        material.setAmbient(0.25, 0.5, 0.75);
        material.setSecondaryTexture(new Sprite(new Texture(new int[1], 1)));
        // The clone carries the ambient values and shares the same secondary texture object, as
        // assertSame checks.
        Material copy = (Material) material.clone();
        assertEquals(0.5, copy.ambient.vecY);
        assertSame(material.secondaryTexture, copy.secondaryTexture);
    }

    /** A little-endian 3DS chunk: id, length, then the parts. */
    private static byte[] chunk(int id, byte[]... parts) {
        // The header is a short id and an int length that counts the 6 header bytes too, so an
        // empty chunk has length 6.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] part : parts)
            body.writeBytes(part);
        return ByteBuffer.allocate(6 + body.size()).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) id).putInt(6 + body.size()).put(body.toByteArray()).array();
    }

    /**
     * Each value is cut to 16 bits and written low byte first, so 32768 becomes the bytes 0x00,
     * 0x80.
     */
    private static byte[] shorts(int... values) {
        ByteBuffer out = ByteBuffer.allocate(2 * values.length).order(ByteOrder.LITTLE_ENDIAN);
        for (int value : values)
            out.putShort((short) value);
        return out.array();
    }

    /**
     * An object chunk 0x4000 holds a zero-terminated name and a 0x4100 mesh, whose 0x4110 vertex
     * list is a count followed by 12 zero bytes per vertex.
     */
    private static byte[] object(String name, int vertices, byte[] faces) {
        return chunk(0x4000, (name + "\0").getBytes(),
                chunk(0x4100, chunk(0x4110, shorts(vertices), new byte[12 * vertices]), faces));
    }

    private static Scene load(byte[]... objects) {
        Scene scene = new Scene(1, 1);
        // The first argument to load is null in every call here.
        byte[] file = chunk(0x4D4D, chunk(0x3D3D, objects));
        new ThreeDsLoader().load(null, scene, new DataInputStream(new ByteArrayInputStream(file)));
        return scene;
    }

    @Test
    void threeDsLoaderReadsEveryObject() {
        // A face list naming a material the file lacks is passed over whole.
        byte[] faces = chunk(0x4120, shorts(1, 0, 1, 2, 0), chunk(0x4130, "x\0".getBytes(), shorts(1, 0)));
        // The face list holds one face with corners 0, 1 and 2 and flag 0, then a 0x4130 chunk
        // naming material x for one face, index 0; object b, read after it, must still be found.
        assertNotNull(load(object("a", 3, faces), object("b", 3, chunk(0x4120, shorts(0)))).findObject("b"));
        // Counts are unsigned.
        assertEquals(32768, load(object("big", 32768, chunk(0x4120, shorts(0)))).findObject("big").vertexCount);
    }
}
