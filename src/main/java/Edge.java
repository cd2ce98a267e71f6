// Class Edge
// ----------
// holds the first and last point of an edge

public class Edge {
	/**
	 * Both ends of the edge's point chain.
	 */
	public PointNode head;
	public PointNode tail;
}
