public class Segment implements Cloneable {
	public Point3D startPoint;
	public Point3D center;
	public double radius;
	public double angle;
	public double dx;
	public double dy;
	public Sprite sprite;
	public Matrix leftEdge;
	public Matrix rightEdge;
	public Path fill;
	public Segment next;
	
	public final void setCoordinates(double x, double y, double z) {
	}
}
