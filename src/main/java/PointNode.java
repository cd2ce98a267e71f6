// Class PointNode
// ---------------
// linked list node storing the data of a single point

public class PointNode {
	public double x;
	public double y;

	public double u;
	public double v;
	public double normalX;
	public double normalY;
	public int index;
	public Particle emitter;
	/**
	 * Next point in the list, or null at the end.
	 */
	public PointNode next;
	public int contour;
	
}
