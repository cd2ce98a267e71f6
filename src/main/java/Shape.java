import java.util.Vector;

public class Shape implements Cloneable {
    public String name;      //name
    public Point3D start;    //start point.
    public Point3D end;      //end point.
    public boolean closed;
    public double thickness;
    public double tension;

    public Matrix transform = new Matrix();
    public Vector children = new Vector();

    public double depth; //current interpolation position in time for animation.

    public Path vertices;//animation path of control points.
    public boolean hidden = true;

    public double lineWidth;
    public Vector3D color;

    public double size = 40d;

    public Shape next;

    public Shape() {
        lineWidth = 2d;
        color = new Vector3D(1d, 1d, 1d);
        vertices = new Path();
        start = new Point3D();
        end = new Point3D();
        closed = false;
        vertices = new Path();
    }

    //****************
    //* SHAPE TOOLS  *
    //****************
    public final Object copy(String name) {
        Shape shape_copy = new Shape();

        shape_copy.name = name;

        shape_copy.start = (Point3D)this.start.clone();
        shape_copy.end = (Point3D)this.end.clone();
        shape_copy.closed = this.closed;
        shape_copy.thickness = this.thickness;
        shape_copy.tension = this.tension;

        // Copied deeply, so transforming the copy leaves the source's matrix unchanged.
        shape_copy.transform = (Matrix)this.transform.clone(); //local transform matrix copy.
        shape_copy.children = (Vector)this.children.clone();

        shape_copy.depth = this.depth;

        // The path is cloned node by node, so the copy's vertices can be edited independently.
        shape_copy.vertices = (Path)this.vertices.clone();
        shape_copy.hidden = this.hidden;

        shape_copy.lineWidth = this.lineWidth;
        shape_copy.color = (Vector3D)this.color.clone();

        shape_copy.size = this.size;
        return shape_copy;
    }

    public final Object clone() {
        return copy(this.name);
    }

    /**
     * start and end are set to the same point, so the shape becomes a single-point position.
     */
    public final void setPosition(double x, double y, double z) {
        start.posX = x;
        start.posY = y;
        start.posZ = z;
        end.posX = x;
        end.posY = y;
        end.posZ = z;
    }

    public final void setLineWidth(double multiplier) {
        lineWidth = multiplier;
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
