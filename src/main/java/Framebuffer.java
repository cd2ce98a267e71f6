public class Framebuffer
{

    public int width;
    public int height;
    public int pixels[];
    public int depthBuffer[];

    public Framebuffer(int width, int height, boolean withDepthBuffer)
    {
        this.width = width;
        this.height = height;
        // The depth buffer is allocated only when withDepthBuffer is set; ImageScene.render fills
        // it without checking, so it must exist there.
        if(withDepthBuffer)
            depthBuffer = new int[width * height];
        pixels = new int[width * height];
    }

    public Framebuffer()
    {
    }
}
