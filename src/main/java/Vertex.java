/**
 * Key node of a Path: a frame, a value, in and out tangent points and per-key spline parameters,
 * linked through next. clone deep-copies the three Point3Ds but leaves next null, so Path.clone
 * relinks the copies through append.
 */
public class Vertex implements Cloneable //*Vertex node*
{
    public double frame; //key frame, the sort key; the largest one sets the scene's endFrame
    public Point3D value, tangentIn, tangentOut;
    public double tension, continuity, bias, easeTo;
    public double easeFrom;
    public Vertex next;

    public Vertex() {
        value = new Point3D();
        tangentIn = new Point3D();
        tangentOut = new Point3D();
    }

    public final Object clone() {
        Vertex c = new Vertex();

        c.frame = this.frame;
        c.value = (Point3D)this.value.clone();
        c.tangentIn = (Point3D)this.tangentIn.clone();
        c.tangentOut = (Point3D)this.tangentOut.clone();
        c.tension = this.tension;
        c.continuity = this.continuity;
        c.bias = this.bias;
        c.easeTo = this.easeTo;
        c.easeFrom = this.easeFrom;
        return c;
    }
}//end Vertex
