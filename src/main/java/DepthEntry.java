public class DepthEntry
{

    public double depth;
    /**
     * Either face or particle, or both, may be set; render checks each one for null.
     */
    public Material2 face;
    public Segment particle;

    public DepthEntry()
    {
        face = null;
        particle = null;
    }
}
