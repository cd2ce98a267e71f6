public class Framebuffer
{

    public int width;
    public int height;
    public int pixels[];
    public int depthBuffer[];

    public Framebuffer(int i, int j, boolean flag)
    {
        width = i;
        height = j;
        // The depth buffer is allocated only when flag is set; ImageScene.render fills it without
        // checking, so it must exist there.
        if(flag)
            depthBuffer = new int[i * j];
        pixels = new int[i * j];
    }

    public Framebuffer()
    {
    }
}
