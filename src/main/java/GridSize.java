/**
 * A .3ds chunk header: the chunk id, and its length including the 6-byte header.
 */
public class GridSize {
    public int id;
    /**
     * A length of 6 means the chunk has no body.
     */
    public int length;
}
