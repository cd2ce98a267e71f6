/**
 * Holds one link, next, so nodes can be chained singly.
 */
public class Node implements Cloneable {
	public Node next;
	
	public final Object clone() {
		return null;
	}
}
