public class Snapshot implements Cloneable {
	public double zoom;
	public Point3D matrix;
	
	public final Object clone() {
		Snapshot returnclone = new Snapshot();
		returnclone.zoom = zoom; returnclone.matrix = (Point3D) matrix.clone();
		return returnclone;
	}
	
	public Snapshot() {
		matrix = new Point3D();
	}
}
