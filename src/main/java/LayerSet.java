/**
 * Holds a four-slot PointNode array, which the constructor creates with every slot null.
 */
public class LayerSet {
	public LayerSet() {
		crossings = new PointNode[4];
	}
	public PointNode[] crossings;
}
