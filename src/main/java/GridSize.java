/**
 * A .3ds chunk header: width is the chunk id, height its length including the 6-byte header.
 */
public class GridSize {
    public int id;
    public int length;
}
