public class Snapshot implements Cloneable {
	public double zoom;
	public Point3D matrix;
	
	public final Object clone() {
		Snapshot copy = new Snapshot();
		copy.zoom = zoom; copy.matrix = (Point3D) matrix.clone();
		return copy;
	}
	
	public Snapshot() {
		matrix = new Point3D();
	}
}
