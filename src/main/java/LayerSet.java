/**
 * Holds four PointNode slots, all null until they are filled.
 */
public class LayerSet {
	public LayerSet() {
		layers = new PointNode[4];
	}
	public PointNode[] layers;
}
