import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Enumeration;
import java.util.Vector;

public class ImageScene extends CanvasBase
    implements ImageProducer
{

    public PolygonClipper rasterizer;
    public LightingPass lightingPass;
    public LineDrawer shadingPass;
    public ImageBlitter spriteRenderer;
    public DepthEntry depthEntries[];
    public Vector consumers;
    public DirectColorModel colorModel;
    public int sceneWidth;
    public int sceneHeight;
    public Image offscreenImage;
    public Framebuffer framebuffer;
    public static DepthEntry swapTemp;

    public final void requestTopDownLeftRightResend(ImageConsumer imageconsumer)
    {
    }

    public final void startProduction(ImageConsumer imageconsumer)
    {
        addConsumer(imageconsumer);
    }

    public final void removeConsumer(ImageConsumer imageconsumer)
    {
        consumers.removeElement(imageconsumer);
    }

    public final boolean isConsumer(ImageConsumer imageconsumer)
    {
        return consumers.contains(imageconsumer);
    }

    public final void addConsumer(ImageConsumer imageconsumer)
    {
        if(consumers.contains(imageconsumer))
        {
            return;
        } else
        {
            consumers.addElement(imageconsumer);
            // A consumer receives dimensions and the colour model only once, when it is first
            // added; duplicate adds do nothing.
            imageconsumer.setDimensions(sceneWidth, sceneHeight);
            imageconsumer.setColorModel(colorModel);
            return;
        }
    }

    private final void paintConsumers(Graphics g, int x, int y)
    {
        for(Enumeration enumeration = consumers.elements(); enumeration.hasMoreElements();)
        {
            ImageConsumer imageconsumer = (ImageConsumer)enumeration.nextElement();
            // 30 is the sum of the ImageConsumer hint flags TOPDOWNLEFTRIGHT, COMPLETESCANLINES,
            // SINGLEPASS and SINGLEFRAME, and 2 in imageComplete is SINGLEFRAMEDONE.
            imageconsumer.setHints(30);
            imageconsumer.setPixels(0, 0, sceneWidth, sceneHeight, colorModel, framebuffer.pixels, 0, sceneWidth);
            imageconsumer.imageComplete(2);
        }

        if(g != null)
            g.drawImage(offscreenImage, x, y, null);

		// repaint is requested after every push, so painting is driven continuously.
		repaint();
    }

    public final void paintFrame(Graphics g, int x, int y)
    {
        paintConsumers(g, x, y);
    }

    public final void render(Camera camera, DepthEntry[] entries, int i, Sprite[] sprites, int j)
    {
        depthEntries = entries;
        // Sorting happens before drawing, since entries are painted back to front in array order.
        if(i > 1)
            sortDepthEntries(0, i - 1);
        int[] ai = framebuffer.depthBuffer;
        int l = sceneWidth * sceneHeight;
        // The depth buffer is reset to the largest int so the first write to any pixel passes.
        for(int j1 = 0; j1 < l; j1++)
            ai[j1] = 0x7fffffff;

        lightingPass.bindPixelBuffer(this);
        shadingPass.bindPixels(this);
        spriteRenderer.setTarget(this);
        // Disabled sprites are drawn first as a background, and enabled ones are drawn last, over
        // everything.
        for(int k1 = 0; k1 < j; k1++)
        {
            if(!sprites[k1].enabled)
                spriteRenderer.blit(sprites[k1]);
        }

        for(int l1 = 0; l1 < i; l1++)
        {
            Material2 mesh = entries[l1].mesh;
            if(mesh != null)
                rasterizer.renderPolygon(lightingPass, shadingPass, sceneWidth, sceneHeight, mesh, camera);
            if(entries[l1].spriteInstance != null)
            {
                Segment segment = entries[l1].spriteInstance;
                Sprite sprite = segment.sprite;
                sprite.setAlpha(segment.radius);
                sprite.setScale(segment.dx, segment.dy);
                // The sprite is centred on the segment by offsetting half the texture size.
                sprite.setPosition(segment.center.posX - sprite.texture.width / 2, segment.center.posY - sprite.texture.height / 2);
                spriteRenderer.blit(sprite);
            }
        }

        for(int i2 = 0; i2 < j; i2++)
        {
            if(sprites[i2].enabled)
                spriteRenderer.blit(sprites[i2]);
        }

    }

    // Quicksort by descending depth, so entries are drawn back to front.
    private final void sortDepthEntries(int i, int j)
    {
        int k = i;
        int l = j;
        // The pivot is the middle element; for equal depths both scans stop, so the swaps still
        // make progress.
        double d1 = depthEntries[i + j >> 1].depth;
        do
        {
            while(depthEntries[k].depth > d1) 
                k++;
            for(; d1 > depthEntries[l].depth; l--);
            if(k <= l)
            {
                swapTemp = depthEntries[l];
                depthEntries[l] = depthEntries[k];
                depthEntries[k] = swapTemp;
                k++;
                l--;
            }
        } while(k <= l);
        if(i < l)
            sortDepthEntries(i, l);
        if(k < j)
            sortDepthEntries(k, j);
    }

    public final ImageBlitter getThirdStage()
    {
        return spriteRenderer;
    }

    public final LineDrawer getSecondStage()
    {
        return shadingPass;
    }

    public final void setLightingPass(LightingPass shader)
    {
        shader.initShadeTable();
        lightingPass = shader;
    }

    public final void setBuffer(Framebuffer framebuffer1)
    {
        framebuffer = framebuffer1;
    }

    public final Framebuffer getBuffer()
    {
        return framebuffer;
    }

    public final void init()
    {
        // The colour model is 32-bit RGB with no alpha mask, matching the pixels written by
        // setPixels.
        colorModel = new DirectColorModel(32, 0xff0000, 65280, 255);
        consumers = new Vector();
        offscreenImage = createImage(this);
        if(lightingPass == null)
            lightingPass = new LightingPass(0);
        lightingPass.initShadeTable();
        if(shadingPass == null)
            shadingPass = new LineDrawer(0);
        shadingPass.reset();
        if(spriteRenderer == null)
            spriteRenderer = new ImageBlitter(0);
        spriteRenderer.initTables();
        // The framebuffer asks the lighting pass whether a depth buffer is needed, so it must be
        // set up after lightingPass.
        if(framebuffer == null)
            framebuffer = new Framebuffer(sceneWidth, sceneHeight, lightingPass.needsDepthBuffer());
        paintConsumers(null, sceneWidth, sceneHeight);
    }

    public ImageScene(int i, int j, Framebuffer framebuffer1)
    {
        rasterizer = new PolygonClipper();
        sceneWidth = i;
        sceneHeight = j;
        framebuffer = framebuffer1;
    }
}
