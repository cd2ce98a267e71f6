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
        // next is shared with the copy, not duplicated.
        point3d.next = next;
        return point3d;
    }

    public final void projectInto(Point3D point3d, double d, double d1, double d2, double d3)
    {
        double d4 = posX;
        double d5 = posY;
        double d6 = posZ;
        // This is the same projection as Vertex2.projectToScreen, but it leaves this point
        // unchanged.
        double d7 = (posX * d) / posZ + d2;
        double d8 = (posY * d1) / posZ + d3;
        point3d.posX = d7;
        point3d.posY = d8;
        point3d.posZ = d6;
    }

    public Point3D()
    {
        posZ = 0.0D;
        posY = 0.0D;
        posX = 0.0D;
    }
}
