public class Vertex implements Cloneable //*Vertex node*
{
    public double distance; //sort key; the largest one sets the scene's time scale
    public Point3D pointA, pointB, pointC;
    public double weight, speed, phase, bias;
    public double scaleFactor;
    public Vertex next;

    public Vertex() {
        pointA = new Point3D();
        pointB = new Point3D();
        pointC = new Point3D();
    }

    /**
     * next is not copied, so a clone starts unlinked. Path.clone links the clones itself.
     */
    public final Object clone() {
        Vertex c = new Vertex();

        c.distance = this.distance;
        c.pointA = (Point3D)this.pointA.clone();
        c.pointB = (Point3D)this.pointB.clone();
        c.pointC = (Point3D)this.pointC.clone();
        c.weight = this.weight;
        c.speed = this.speed;
        c.phase = this.phase;
        c.bias = this.bias;
        c.scaleFactor = this.scaleFactor;
        return c;
    }
}//end Vertex
