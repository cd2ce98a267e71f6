/**
 * Holds a point and a link next. clone copies the coordinates but shares next, and projectInto
 * writes the perspective projection (x * focalX / z + centerX, likewise for y) into out while
 * keeping z.
 */
public class Point3D implements Cloneable
{

    public double posZ;
    public double posX;
    public double posY;
    public Point3D next;

    public final Object clone()
    {
        Point3D point3d = new Point3D();
        point3d.posX = posX;
        point3d.posY = posY;
        point3d.posZ = posZ;
        point3d.next = next;
        return point3d;
    }

    public final void projectInto(Point3D out, double focalX, double focalY, double centerX, double centerY)
    {
        double z = posZ;
        double screenX = (posX * focalX) / posZ + centerX;
        double screenY = (posY * focalY) / posZ + centerY;
        out.posX = screenX;
        out.posY = screenY;
        out.posZ = z;
    }

    public Point3D()
    {
        posZ = 0.0D;
        posY = 0.0D;
        posX = 0.0D;
    }
}
