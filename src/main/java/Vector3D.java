/**
 * Holds three double components, and clone returns a new vector with the same values.
 */
public class Vector3D implements Cloneable
{

    public double vecX;
    public double vecY;
    public double vecZ;

    public Vector3D(double x, double y, double z)
    {
        vecX = x;
        vecY = y;
        vecZ = z;
    }

    public Vector3D()
    {
    }

    public final Object clone()
    {
        return new Vector3D(vecX, vecY, vecZ);
    }
}
