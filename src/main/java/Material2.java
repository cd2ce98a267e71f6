/**
 * One triangle of a MeshModel: its three vertex indices (vertexA, vertexB, vertexC), its material
 * and the per-frame lighting, edge and outline state that MeshModel, Scene and PolygonClipper
 * share.
 */
public class Material2 implements Cloneable {
    public MeshModel owner;
    public Material material;
    public int vertexA, vertexB, vertexC;
    public boolean visibleA, visibleB, visibleC; // edges 3-1, 2-3 and 1-2 are drawn
    public boolean queued; // in the render queue this frame
    public Point3D centroid = new Point3D(); // camera-space centroid
    public Point3D normal = new Point3D(); // model-space face normal
    public Point3D viewNormal = new Point3D(); // camera-space face normal
    public int litColor; // flat-lit colour 0xRRGGBB
    public int lightRed, lightGreen, lightBlue; // red, green and blue light in 16.16
    public boolean averaged;
    public int indexCount;
    public int[] indices;
    public int edgeWidth = 1; // edge width: 1 draws thin lines, more draws thick ones
    public int edgeColor;
    public int edgeBlend; // edge blend type in bits 16..23
    public double edgeAlpha; // edge alpha 0..1
    public double alpha; // face alpha 0..1
    public boolean outlineA, outlineB, outlineC;
    public int edgeA, edgeB, edgeC; // edge ids counted in owner.counters
    public int outlineBlend; // outline blend type in bits 16..23
    public int outlineColor;
    public double outlineWidth;
    public double outlineAlpha; // outline alpha 0..1

    /**
     * A field copy with its own points; the caller sets the owner.
     */
    public final Object clone() {
        Material2 c = new Material2();
        // The copy keeps the old owner until the caller replaces it.
        c.owner = owner;
        // The material is shared, not cloned, so changing it affects both faces.
        c.material = material;
        c.vertexA = vertexA;
        c.vertexB = vertexB;
        c.vertexC = vertexC;
        c.visibleA = visibleA;
        c.visibleB = visibleB;
        c.visibleC = visibleC;
        c.queued = queued;
        // Fresh points, so per-frame centroid and normal updates on one face never move the
        // other's.
        c.centroid = (Point3D) centroid.clone();
        c.normal = (Point3D) normal.clone();
        c.viewNormal = (Point3D) viewNormal.clone();
        c.litColor = litColor;
        c.lightRed = lightRed;
        c.lightGreen = lightGreen;
        c.lightBlue = lightBlue;
        c.averaged = averaged;
        c.indexCount = indexCount;
        // The indices array is shared. Writing into it changes both faces.
        c.indices = indices;
        c.edgeWidth = edgeWidth;
        c.edgeColor = edgeColor;
        c.edgeBlend = edgeBlend;
        c.edgeAlpha = edgeAlpha;
        c.alpha = alpha;
        c.outlineA = outlineA;
        c.outlineB = outlineB;
        c.outlineC = outlineC;
        c.edgeA = edgeA;
        c.edgeB = edgeB;
        c.edgeC = edgeC;
        c.outlineBlend = outlineBlend;
        c.outlineColor = outlineColor;
        c.outlineWidth = outlineWidth;
        c.outlineAlpha = outlineAlpha;
        return c;
    }
}
