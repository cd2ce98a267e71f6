/**
 * A scene camera: position, target, roll and field of view, each with a key-frame track, the view
 * matrix built from them and the clip planes in camera space (x right, y down, z forward).
 */
public class Camera {
    public String name;
    public Camera next;
    public boolean frozen = true; // true keeps the camera off its tracks
    public double time; // the camera's animation time
    public Path positionTrack, targetTrack, rollTrack, fovTrack;
    public double fov = 60; // full horizontal angle in degrees
    public Matrix viewMatrix;
    public Sextet clipPlanes; // plane normal in Snapshot.normal, offset in Snapshot.offset
    public Point3D position, target;
    public double roll; // radians

    public Camera() {
        positionTrack = new Path();
        targetTrack = new Path();
        rollTrack = new Path();
        fovTrack = new Path();
        viewMatrix = new Matrix();
        clipPlanes = new Sextet();
        position = new Point3D();
        target = new Point3D();
    }

    public final void setPosition(double x, double y, double z) {
        position.posX = x;
        position.posY = y;
        position.posZ = z;
    }

    public final void setPosition(Point3D p) {
        setPosition(p.posX, p.posY, p.posZ);
    }

    public final void setTarget(double x, double y, double z) {
        target.posX = x;
        target.posY = y;
        target.posZ = z;
    }

    public final void setRoll(double radians) {
        roll = radians;
    }

    public final void setFov(double degrees) {
        fov = degrees;
    }

    /**
     * Turns the world so that the target lies on the +z axis. Angles rather than a cross product
     * keep it finite when the camera looks straight down or sits on its target.
     */
    public final void updateViewMatrix() {
        double dx = target.posX - position.posX;
        double dy = target.posY - position.posY;
        double dz = target.posZ - position.posZ;
        viewMatrix.resetMatrix();
        viewMatrix.translate(-position.posX, -position.posY, -position.posZ);
        // Yaw: atan2(dx, dz) is the target's angle about y, measured from +z. Turning by its
        // negative brings the target into the y-z plane.
        viewMatrix.rotateY(-Math.atan2(dx, dz));
        // Pitch from the height over the horizontal distance. atan2(0, 0) is 0, so a camera
        // sitting on its target gets no NaN.
        viewMatrix.rotateX(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        viewMatrix.rotateZ(roll);
    }

    /**
     * Near (z >= 1), left, right, top, bottom and far (z <= 32767, so 16.16 depths fit an int).
     * The vertical slope is half the horizontal one, as the projection scales y by the full
     * height.
     */
    public final void updateClipPlanes() {
        // Tangent of half the field of view, since fov * PI / 360 is the half angle in radians.
        // For example, fov 60 gives tan 30 degrees, about 0.577.
        double t = Math.tan(fov * Math.PI / 360);
        // A point is inside when normal . p + offset >= 0. Here that is z - 1 >= 0.
        setPlane(0, 0, 0, 1, -1);
        // Left plane x + t * z >= 0, so x >= -t * z.
        setPlane(1, 1, 0, t, 0);
        setPlane(2, -1, 0, t, 0);
        setPlane(3, 0, 1, t / 2, 0);
        setPlane(4, 0, -1, t / 2, 0);
        setPlane(5, 0, 0, -1, 32767);
    }

    private final void setPlane(int i, double x, double y, double z, double d) {
        // Offset is divided by the same length as the normal, so normal . p + offset is a true
        // distance. None of the six normals here has length zero.
        double length = Math.sqrt(x * x + y * y + z * z);
        Snapshot plane = clipPlanes.items[i];
        plane.normal.posX = x / length;
        plane.normal.posY = y / length;
        plane.normal.posZ = z / length;
        plane.offset = d / length;
    }
}
