/**
 * Carries a sprite with its alpha, scale (dx, dy) and screen position, which ImageCanvas uses to
 * draw it centered; next chains segments.
 */
public class Segment implements Cloneable {
	public Point3D viewPosition;
	public Point3D screenPosition;
	public double alpha;
	public double time;
	public double dx;
	public double dy;
	public Sprite sprite;
	public Matrix rotation;
	public Matrix translation;
	public Path positionTrack;
	public Segment next;
	
	public final void setPosition(double x, double y, double z) {
	}
}
