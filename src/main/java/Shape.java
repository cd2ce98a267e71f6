import java.util.Vector;

public class Shape implements Cloneable {
    public String name;      //name
    public Point3D position;    //world position.
    public Point3D viewPosition;      //position in camera space.
    public boolean attenuated;
    public double innerRange;
    public double outerRange;

    public Matrix transform = new Matrix();
    public Vector children = new Vector();

    public double time; //current interpolation position in time for animation.

    public Path positionTrack;//animation path of control points.
    public boolean frozen = true;

    public double intensity;
    public Vector3D color;

    public double specularPower = 40d;

    public Shape next;

    public Shape() {
        intensity = 2d;
        color = new Vector3D(1d, 1d, 1d);
        positionTrack = new Path();
        position = new Point3D();
        viewPosition = new Point3D();
        attenuated = false;
        positionTrack = new Path();
    }

    //****************
    //* SHAPE TOOLS  *
    //****************
    public final Object copy(String name) {
        Shape shape_copy = new Shape();

        shape_copy.name = name;

        shape_copy.position = (Point3D)this.position.clone();
        shape_copy.viewPosition = (Point3D)this.viewPosition.clone();
        shape_copy.attenuated = this.attenuated;
        shape_copy.innerRange = this.innerRange;
        shape_copy.outerRange = this.outerRange;

        // Copied deeply, so transforming the copy leaves the source's matrix unchanged.
        shape_copy.transform = (Matrix)this.transform.clone(); //local transform matrix copy.
        shape_copy.children = (Vector)this.children.clone();

        shape_copy.time = this.time;

        // The path is cloned node by node, so the copy's vertices can be edited independently.
        shape_copy.positionTrack = (Path)this.positionTrack.clone();
        shape_copy.frozen = this.frozen;

        shape_copy.intensity = this.intensity;
        shape_copy.color = (Vector3D)this.color.clone();

        shape_copy.specularPower = this.specularPower;
        return shape_copy;
    }

    public final Object clone() {
        return copy(this.name);
    }

    /**
     * position and viewPosition are set to the same point; the scene turns viewPosition into
     * camera space when it renders.
     */
    public final void setPosition(double x, double y, double z) {
        position.posX = x;
        position.posY = y;
        position.posZ = z;
        viewPosition.posX = x;
        viewPosition.posY = y;
        viewPosition.posZ = z;
    }

    public final void setIntensity(double multiplier) {
        intensity = multiplier;
    }

    /**
     * Uses Vector.contains, so the test is by equals, and a null argument simply returns true.
     */
    public final boolean isNotChild(MeshModel model) { //if the shape is not in the model's children list then return true for not child, false for is child
        if(!children.contains(model)) {
            return true;
        } else return false;
    }
}//END SHAPE
