/**
 * One triangle of a MeshModel: its three vertex indices (type, shading, flags), its material and
 * the per-frame lighting, edge and outline state that MeshModel, Scene and PolygonClipper share.
 */
public class Material2 implements Cloneable {
    public MeshModel owner;
    public Material texture;
    public int type, shading, flags; // vertex indices a, b, c
    public boolean visibleA, visibleB, visibleC; // edges 3-1, 2-3 and 1-2 are drawn
    public boolean castShadow; // queued this frame
    public Point3D offset = new Point3D(); // camera-space centroid
    public Point3D ambientColor = new Point3D(); // model-space face normal
    public Point3D diffuseVec = new Point3D(); // camera-space face normal
    public int mapIndex; // flat-lit colour 0xRRGGBB
    public int mapU, mapV, mapRotation; // red, green and blue light in 16.16
    public boolean smooth;
    public int indexCount;
    public int[] indices;
    public int shininessMode = 1; // edge width: 1 draws thin lines, more draws thick ones
    public int diffuseColor; // edge colour
    public int layer; // edge blend type in bits 16..23
    public double shininess; // edge alpha 0..1
    public double bumpStrength; // face alpha 0..1
    public boolean selected, hidden, locked;
    public int wrapMode, mapType, tiling; // edge ids counted in owner.counters
    public int specularLevel; // outline blend type in bits 16..23
    public int specularColor; // outline colour
    public double opacity; // outline width
    public double transparency; // outline alpha 0..1

    /**
     * A field copy with its own points; the caller sets the owner.
     */
    public final Object clone() {
        Material2 c = new Material2();
        c.owner = owner;
        c.texture = texture;
        c.type = type;
        c.shading = shading;
        c.flags = flags;
        c.visibleA = visibleA;
        c.visibleB = visibleB;
        c.visibleC = visibleC;
        c.castShadow = castShadow;
        c.offset = (Point3D) offset.clone();
        c.ambientColor = (Point3D) ambientColor.clone();
        c.diffuseVec = (Point3D) diffuseVec.clone();
        c.mapIndex = mapIndex;
        c.mapU = mapU;
        c.mapV = mapV;
        c.mapRotation = mapRotation;
        c.smooth = smooth;
        c.indexCount = indexCount;
        c.indices = indices;
        c.shininessMode = shininessMode;
        c.diffuseColor = diffuseColor;
        c.layer = layer;
        c.shininess = shininess;
        c.bumpStrength = bumpStrength;
        c.selected = selected;
        c.hidden = hidden;
        c.locked = locked;
        c.wrapMode = wrapMode;
        c.mapType = mapType;
        c.tiling = tiling;
        c.specularLevel = specularLevel;
        c.specularColor = specularColor;
        c.opacity = opacity;
        c.transparency = transparency;
        return c;
    }
}
