/**
 * Holds a 4x4 affine transform in row-vector form: a point (x,y,z) is treated as the row
 * (x,y,z,1), so row 3 carries the translation and column 3 is never read by the transform methods.
 * translate, scale and the rotate calls change matrix in place. Each rotation is built in the
 * static rotation array and folded in through multiply, which post-multiplies, so a later call
 * acts on a point after the earlier ones. Both static arrays are shared by all Matrix instances,
 * and each rotation call overwrites them.
 */
public class Matrix implements Cloneable {
    public double[][] matrix = new double[4][4];

    public static double workMatrix[][] = new double[4][4];
    public static double rotation[][] = new double[4][4];

    /**
     * Builds a fresh identity Matrix and overwrites all 16 entries with this one's values, so the
     * copy's array is separate and later edits to either matrix do not show in the other.
     */
    public final Object clone() {
        Matrix copy = new Matrix();

        for (int i = 0; i < 4; i++)
            for (int j = 0; j < 4; j++) {
                copy.matrix[i][j] = this.matrix[i][j];
                this.workMatrix[i][j] = this.workMatrix[i][j];
                this.rotation[i][j] = this.rotation[i][j];
            }

        return copy;
    }

    public Matrix() {
        resetMatrix();
    }

    /**
     * All three source coordinates are read into locals before any write, so in and out may be the
     * same Vertex2. Example: identity followed by translate(1,2,3) maps (0,0,0) to (1,2,3).
     */
    public final void transformPoint(Vertex2 in, Vertex2 out) //transform 1 vertex2
    {
        double sx, sy, sz;

        sx = in.posX;
        sy = in.posY;
        sz = in.posZ;

        out.posX = (sx*matrix[0][0]) + (sy*matrix[1][0]) + (sz*matrix[2][0]) + matrix[3][0];
        out.posY = (sx*matrix[0][1]) + (sy*matrix[1][1]) + (sz*matrix[2][1]) + matrix[3][1];
        out.posZ = (sx*matrix[0][2]) + (sy*matrix[1][2]) + (sz*matrix[2][2]) + matrix[3][2];
    }

    /**
     * Same affine math as transformPoint, translation row included, applied to a Point3D.
     */
    public final void transformVector(Point3D in, Point3D out)
    {
        double sx, sy, sz;

        sx = in.posX;
        sy = in.posY;
        sz = in.posZ;

        out.posX = sx*matrix[0][0] + (sy*matrix[1][0]) + (sz*matrix[2][0]) + matrix[3][0];
        out.posY = sx*matrix[0][1] + (sy*matrix[1][1]) + (sz*matrix[2][1]) + matrix[3][1];
        out.posZ = sx*matrix[0][2] + (sy*matrix[1][2]) + (sz*matrix[2][2]) + matrix[3][2];
    }

    /**
     * Linear part only: each face normal is rotated and scaled into viewNormal of the same
     * element, with no translation. Only the first count elements are touched.
     */
    public final void transformSegments(Material2[] in, int count) {
        double sx, sy, sz;

        for (int i = 0; i < count; i++) //loop over points
        {
            sx = in[i].normal.posX;
            sy = in[i].normal.posY;
            sz = in[i].normal.posZ;

            in[i].viewNormal.posX = (sx*matrix[0][0]) + (sy*matrix[1][0]) + (sz*matrix[2][0]);
            in[i].viewNormal.posY = (sx*matrix[0][1]) + (sy*matrix[1][1]) + (sz*matrix[2][1]);
            in[i].viewNormal.posZ = (sx*matrix[0][2]) + (sy*matrix[1][2]) + (sz*matrix[2][2]);
        }
    }

    /**
     * Rotates and scales each in[i].normal into out[i].normal without the translation row;
     * positions are neither read nor written.
     */
    public final void transformPointArrayLinear(Vertex2[] in, Vertex2[] out, int count) {
        double sx, sy, sz;

        for (int i = 0; i < count; i++) //loop over points
        {
            sx = in[i].normal.posX;
            sy = in[i].normal.posY;
            sz = in[i].normal.posZ;

            //rotate only, no translation
            out[i].normal.posX = (sx*matrix[0][0]) + (sy*matrix[1][0]) + (sz*matrix[2][0]);
            out[i].normal.posY = (sx*matrix[0][1]) + (sy*matrix[1][1]) + (sz*matrix[2][1]);
            out[i].normal.posZ = (sx*matrix[0][2]) + (sy*matrix[1][2]) + (sz*matrix[2][2]);
        }
    }
    /**
     * Full affine transform of the first count points. in and out may be the same array because
     * each point's coordinates are cached before writing.
     */
    public final void transformPoints (Vertex2[] in, Vertex2[] out, int count) //transform "count" # of vertex2 points
    {
        double sx, sy, sz;

        for (int i = 0; i < count; i++) //loop over points
        {
            sx = in[i].posX;
            sy = in[i].posY;
            sz = in[i].posZ;

            out[i].posX = (sx*matrix[0][0]) + (sy*matrix[1][0]) + (sz*matrix[2][0]) + matrix[3][0];
            out[i].posY = (sx*matrix[0][1]) + (sy*matrix[1][1]) + (sz*matrix[2][1]) + matrix[3][1];
            out[i].posZ = (sx*matrix[0][2]) + (sy*matrix[1][2]) + (sz*matrix[2][2]) + matrix[3][2];
        }
    }

    /**
     * Scales only the columns of the upper 3x3, so each output component is scaled after the
     * rotation part while the translation in row 3 keeps its values.
     */
    public final void scale(double x, double y, double z) {
        matrix[0][0] *= x;
        matrix[1][0] *= x;
        matrix[2][0] *= x;
        matrix[0][1] *= y;
        matrix[1][1] *= y;
        matrix[2][1] *= y;
        matrix[0][2] *= z;
        matrix[1][2] *= z;
        matrix[2][2] *= z;
    }

    /**
     * Builds the rotation in the shared static array and post-multiplies it. With the identity and
     * angle = pi/2, row 0 becomes (0, 1), so (1,0,0) maps to (0,1,0).
     */
    public final void rotateZ(double angle) {
        double cos, sin;

        cos = Math.cos(angle);
        sin = Math.sin(angle);

        this.identity(rotation);
        rotation[0][0] = cos;
        rotation[0][1] = sin;
        rotation[1][0] = -sin;
        rotation[1][1] = cos;

        this.multiply(rotation);
    }

    /**
     * For angle = pi/2 from identity, row 0 becomes (0,0,-1), so (1,0,0) maps to (0,0,-1).
     */
    public final void rotateY(double angle) {
        double cos, sin;

        cos = Math.cos(angle);
        sin = Math.sin(angle);

        this.identity(rotation);
        rotation[0][0] = cos;
        rotation[0][2] = -sin;
        rotation[2][0] = sin;
        rotation[2][2] = cos;

        this.multiply(rotation);
    }

    /**
     * For angle = pi/2 from identity, row 1 becomes (0,0,1), so (0,1,0) maps to (0,0,1).
     */
    public final void rotateX(double angle) {
        double cos, sin;

        cos = Math.cos(angle);
        sin = Math.sin(angle);

        this.identity(rotation);
        rotation[1][1] = cos;
        rotation[1][2] = sin;
        rotation[2][1] = -sin;
        rotation[2][2] = cos;
        this.multiply(rotation);
    }


    /**
     * Adding straight into row 3 equals post-multiplying by a translation while column 3 stays
     * (0,0,0,1), so the offset is applied after the existing rotation and scale.
     */
    public final void translate (double x, double y, double z) {
        matrix[3][0] += x;
        matrix[3][1] += y;
        matrix[3][2] += z;
    }

    //the current transformation matrix is multiplied by "in"
    public final void multiply (double in[][]) {
        // The product goes into the static workMatrix first because each output entry reads a
        // whole row of matrix, which would otherwise be overwritten mid-product; for the same
        // reason in must not be workMatrix itself.
        int x, y;

        for (y = 0; y < 4; y++)//step in the y direction
        {
            for (x = 0; x < 4; x++)//step in the x direction
            {
                workMatrix[y][x] = (matrix[y][0] * in[0][x]) + (matrix[y][1] * in[1][x]) + (matrix[y][2] * in[2][x]) + (matrix[y][3] * in[3][x]);
            }
        }

        for (y = 0; y < 4; y++)//copy the result into the current transformation matrix
        {
            for (x = 0; x < 4; x++)
            {
                matrix[y][x] = workMatrix[y][x];
            }
        }
    }

    public final void setMatrix(double in[][]) {
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 4; x++) {
                matrix[y][x] = in[y][x];
            }
        }
    }

    /**
     * This resets whichever array is passed, not this Matrix.
     */
    public final void identity(double target[][]) {
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 4; x++) {
                target[y][x] = 0f;
            }
            target[y][y] = 1f;
        }
    }

    /**
     * The constructor calls this, so every new Matrix starts as the identity.
     */
    public final void resetMatrix() {
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 4; x++)
                matrix[y][x] = 0f;
            matrix[y][y] = 1f;
        }
    }
}
