/**
 * Carries one vertex through projection and clipping: position, screen position, texture
 * coordinates, colour, a normal and its signed distance to each camera clip plane.
 * computePlaneDistances reads posX, posY and posZ as camera-space values, so it must run before
 * projectToScreen, which overwrites them with 16.16 fixed-point screen values. clone copies every
 * field, including a cloned normal.
 */
public class Vertex2 implements Cloneable
{

    public double posX;
    public double posY;
    public double posZ;
    public double screenX;
    public double screenY;
    public double screenZ;
    public int texU;
    public int texV;
    public int red;
    public int green;
    public int blue;
    public int alpha;
    public int intensity;
    public Point3D normal;
    public boolean clipped;
    public boolean visible;
    public double planeDistances[];

    public final Object clone()
    {
        Vertex2 vertex2 = new Vertex2();
        vertex2.posX = posX;
        vertex2.posY = posY;
        vertex2.posZ = posZ;
        vertex2.screenX = screenX;
        vertex2.screenY = screenY;
        vertex2.screenZ = screenZ;
        vertex2.texU = texU;
        vertex2.texV = texV;
        vertex2.red = red;
        vertex2.green = green;
        vertex2.blue = blue;
        vertex2.alpha = alpha;
        vertex2.intensity = intensity;
        // The normal is cloned, so the copy gets its own point, though both still share that
        // point's next link.
        vertex2.normal = (Point3D)normal.clone();
        vertex2.clipped = clipped;
        vertex2.visible = visible;
        // Values are copied into the new vertex's own six-element array, not shared.
        for(int i = 0; i < planeDistances.length; i++)
            vertex2.planeDistances[i] = planeDistances[i];

        return vertex2;
    }

    public final void projectToScreen(double focalX, double focalY, double centerX, double centerY)
    {
        double depth = posZ;
        // This is a perspective divide by posZ, scaled by focalX and focalY and offset by centerX
        // and centerY; a posZ of zero gives an infinite or NaN result.
        double projectedX = (posX * focalX) / posZ + centerX;
        double projectedY = (posY * focalY) / posZ + centerY;
        // posX, posY and posZ are replaced with the projected values times 65536, so the
        // camera-space position is lost after this call.
        posX = projectedX * 65536D;
        posY = projectedY * 65536D;
        posZ = depth * 65536D;
        screenX = projectedX;
        screenY = projectedY;
        screenZ = depth;
    }

    public final void computePlaneDistances(Camera camera)
    {
        Snapshot planes[] = camera.clipPlanes.items;
        int planeCount = camera.clipPlanes.count;
        // visible ends true only if no plane gives a negative distance; a point exactly on a plane
        // counts as visible.
        visible = true;
        for(int j = 0; j < planeCount; j++)
        {
            Point3D planeNormal = planes[j].normal;
            double distance = (posX * planeNormal.posX + posY * planeNormal.posY + posZ * planeNormal.posZ) + planes[j].offset;
            if(distance < 0.0D)
                visible = false;
            // Distances go into planeDistances, which the constructor sizes at six.
            planeDistances[j] = distance;
        }

    }

    public Vertex2()
    {
        clipped = false;
        visible = false;
        planeDistances = new double[6];
        normal = new Point3D();
    }
}
