/**
 * Holds an offset and a normal; clone copies the offset and gives the copy normal.clone().
 */
public class Snapshot implements Cloneable {
	public double offset;
	public Point3D normal;
	
	public final Object clone() {
		Snapshot copy = new Snapshot();
		copy.offset = offset; copy.normal = (Point3D) normal.clone();
		return copy;
	}
	
	public Snapshot() {
		normal = new Point3D();
	}
}
