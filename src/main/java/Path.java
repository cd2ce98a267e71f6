//******************
//* PATH def. *
//******************
public class Path implements Cloneable {
    public Vertex tail; //last item
    public Vertex head; //first spline node.
    public int count;

    /**
     * Each vertex is cloned and re-linked through append, so the copy shares no nodes with the
     * source.
     */
    public final Object clone() {
        Path path_copy;
        Vertex at;

        path_copy = new Path();

        //***********************************
        //* clone Path linked list *
        //***********************************
        at = this.head;

        while (at != null) {
            path_copy.append((Vertex) at.clone());
            at = at.next;
        }
        // count is copied as stored, not recounted from the cloned nodes.
        path_copy.count = this.count;

        return path_copy;

    }

    /**
     * v.next is cleared, so any chain hanging off v is cut from this path. The first append sets
     * both head and tail.
     */
    public final void append(Vertex v) {
        if (tail == null) {
            tail = v;
            tail.next = null;
            head = tail;
        } else {
            tail.next = v;
            tail = tail.next;
            tail.next = null;
        }
    }

    public final void appendNew() {
        if (tail == null) {
            tail = new Vertex();
            tail.next = null;
            head = tail;
        } else {
            tail.next = new Vertex();
            tail = tail.next;
            tail.next = null;
        }
    }

    /**
     * Recounts the nodes before use, because count may be stale after append, which does not
     * update it.
     */
    public final void sortAndMeasure(Scene s) {
        Spline spline;
        Vertex at_vertex;
        int path_count = 0;
        spline = new Spline();

        //* count vertices
        at_vertex = this.head;
        while (at_vertex != null) {
            path_count++;
            at_vertex = at_vertex.next;
        }

        this.count = path_count;

        sortVertices(head, count);

        at_vertex = this.head;
        while (at_vertex != null) {
            // timeScale is only ever raised, to the largest vertex distance across every path
            // measured.
            if (at_vertex.distance > s.timeScale) {
                s.timeScale = at_vertex.distance;
            }
            at_vertex = at_vertex.next;
        }
        spline.computeTangents(this.head, count);

    }

    private final void sortVertices(Vertex v, int path_count) {
        Vertex a, b, c, p, q;
        int i, j;
        double aDistance, bDistance;

        p = v;
        q = v;

        for (i = 0; i < path_count; i++)//sort nodes by distance
        {
            for (j = i + 1; j < path_count; j++) {
                a = v;
                for (int x = 0; x < i; x++)
                    a = a.next;//get ith node
                b = v;
                for (int y = 0; y < j; y++)
                    b = b.next;//get jth node
                aDistance = a.distance;
                bDistance = b.distance;
                if (aDistance > bDistance) {
                    // the two keys trade contents; the links stay as they are
                    p = a;
                    q = b;
                    c = (Vertex) p.clone();
                    p.distance = q.distance;
                    p.pointA = q.pointA;
                    p.pointB = q.pointB;
                    p.pointC = q.pointC;
                    p.weight = q.weight;
                    p.speed = q.speed;
                    p.phase = q.phase;
                    p.bias = q.bias;
                    p.scaleFactor = q.scaleFactor;
                    q.distance = c.distance;
                    q.pointA = c.pointA;
                    q.pointB = c.pointB;
                    q.pointC = c.pointC;
                    q.weight = c.weight;
                    q.speed = c.speed;
                    q.phase = c.phase;
                    q.bias = c.bias;
                    q.scaleFactor = c.scaleFactor;
                }
            }
        }
    }
}//END PATH LIST
