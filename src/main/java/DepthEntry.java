public class DepthEntry
{

    public double depth;
    /**
     * Either mesh or spriteInstance, or both, may be set; render checks each one for null.
     */
    public Material2 mesh;
    public Segment spriteInstance;

    public DepthEntry()
    {
        mesh = null;
        spriteInstance = null;
    }
}
