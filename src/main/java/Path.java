//******************
//* PATH def. *
//******************
public class Path implements Cloneable {
    public Vertex tail; //last item
    public Vertex head; //first spline node.
    /**
     * append and appendNew do not update count; only clone and sortAndMeasure set it, so after
     * appending, call sortAndMeasure before the animator reads count.
     */
    public int count;

    public final Object clone() {
        Path path_copy;
        Vertex at;

        path_copy = new Path();

        //***********************************
        //* clone Path linked list *
        //***********************************
        at = this.head;

        // Vertex.clone leaves next null and append links each copy behind the last, so the copy
        // keeps this order and shares no nodes with the source.
        while (at != null) {
            path_copy.append((Vertex) at.clone());
            at = at.next;
        }
        path_copy.count = this.count;

        return path_copy;

    }

    public final void append(Vertex v) {
        // v.next is cleared, so appending a node that still links onward drops its followers from
        // this path.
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

        // Sorting comes before computeTangents, which walks the nodes in list order.
        sortVertices(head, count);

        at_vertex = this.head;
        while (at_vertex != null) {
            // endFrame is only ever raised, to the largest key frame across every path
            // measured.
            if (at_vertex.frame > s.endFrame) {
                s.endFrame = at_vertex.frame;
            }
            at_vertex = at_vertex.next;
        }
        spline.computeTangents(this.head, count);

    }

    private final void sortVertices(Vertex v, int path_count) {
        Vertex a, b, c, p, q;
        int i, j;
        double aFrame, bFrame;

        p = v;
        q = v;

        // Each pass i compares node i with every later node and swaps contents whenever node i's
        // frame is larger, so node i ends with the smallest remaining frame; equal frames never
        // swap. Frames 5,2,9: pass 0 swaps to 2,5,9, and nothing changes afterwards. Nodes i and j
        // are reached by walking from v each time.
        for (i = 0; i < path_count; i++)//sort nodes by frame
        {
            for (j = i + 1; j < path_count; j++) {
                a = v;
                for (int x = 0; x < i; x++)
                    a = a.next;//get ith node
                b = v;
                for (int y = 0; y < j; y++)
                    b = b.next;//get jth node
                aFrame = a.frame;
                bFrame = b.frame;
                if (aFrame > bFrame) {
                    // the two keys trade contents; the links stay as they are
                    p = a;
                    q = b;
                    // Because c is a clone, q receives copies of p's old Point3Ds, while p takes
                    // q's Point3D objects by reference.
                    c = (Vertex) p.clone();
                    p.frame = q.frame;
                    p.value = q.value;
                    p.tangentIn = q.tangentIn;
                    p.tangentOut = q.tangentOut;
                    p.tension = q.tension;
                    p.continuity = q.continuity;
                    p.bias = q.bias;
                    p.easeTo = q.easeTo;
                    p.easeFrom = q.easeFrom;
                    q.frame = c.frame;
                    q.value = c.value;
                    q.tangentIn = c.tangentIn;
                    q.tangentOut = c.tangentOut;
                    q.tension = c.tension;
                    q.continuity = c.continuity;
                    q.bias = c.bias;
                    q.easeTo = c.easeTo;
                    q.easeFrom = c.easeFrom;
                }
            }
        }
    }
}//END PATH LIST
