public class Node implements Cloneable {
	public Node next;
	
	public final Object clone() {
		Node returnclone;
		return returnclone = null;
	}
}
