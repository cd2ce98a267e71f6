import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SceneTest {

    private static Vertex key(double time, double x, double y, double z) {
        Vertex v = new Vertex();
        v.distance = time;
        v.pointA.posX = x;
        v.pointA.posY = y;
        v.pointA.posZ = z;
        return v;
    }

    @Test
    void splinePassesThroughThreeKeysAndClampsOutsideThem() {
        Path track = new Path();
        track.append(key(0, 0, 0, -100));
        track.append(key(25, 62.5, 0, -50));
        track.append(key(50, 100, 0, 0));
        track.sortAndMeasure(new Scene(1, 1));
        Point3D out = new Point3D();
        Spline.interpolate(track.head, track.count, 25, out);
        assertEquals(62.5, out.posX, 1e-9);
        assertEquals(-50, out.posZ, 1e-9);
        Spline.interpolate(track.head, track.count, 12.5, out);
        assertTrue(out.posX > 0 && out.posX < 62.5 && out.posZ > -100 && out.posZ < -50);
        Spline.interpolate(track.head, track.count, -10, out);
        assertEquals(-100, out.posZ, 1e-9);
        Spline.interpolate(track.head, track.count, 80, out);
        assertEquals(100, out.posX, 1e-9);
        assertEquals(0, out.posZ, 1e-9);
    }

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
        camera.setPosition(0, 0, -100);
        camera.setTarget(0, 0, 0);
        camera.updateViewMatrix();
        camera.updateClipPlanes();
        assertTrue(seen(camera, 0, 0, 0));
        assertFalse(seen(camera, 0, 0, -200));
        assertFalse(seen(camera, 500, 0, 0));

        // Looking straight down, and sitting on the target, both stay finite.
        camera.setPosition(0, 300, 0);
        camera.updateViewMatrix();
        assertTrue(seen(camera, 0, 0, 0));
        camera.setPosition(0, 0, 0);
        camera.updateViewMatrix();
        for (double[] row : camera.viewMatrix.matrix)
            for (double value : row)
                assertFalse(Double.isNaN(value));
    }

    @Test
    void polygonClipperDrawsOnlyThePartInFrontOfTheNearPlane() {
        Scene scene = new Scene(64, 32);
        RasterTest.face(scene, new double[][] {{-20, -20, 100}, {-20, 20, 100}, {200, 0, -50}}, 1, 0xffffff, 0, 0);
        int[] pixels = RasterTest.render(scene, new ImageCanvas(64, 32));
        // The corners in front project near x = 21; the part in front runs right from there to
        // the near plane, far off screen. The corner behind, unclipped, would land to the left.
        assertEquals(0xffffff, pixels[16 * 64 + 40] & 0xffffff);
        assertEquals(0xffffff, pixels[16 * 64 + 62] & 0xffffff);
        assertEquals(RasterTest.BACKGROUND, pixels[16 * 64 + 10] & 0xffffff);
    }
}
