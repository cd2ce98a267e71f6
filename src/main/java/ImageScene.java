/*
 * Renders a scene into a Framebuffer of packed RGB ints and serves those pixels as an AWT image
 * producer. init must run first: it creates the colour model, the consumer list and the offscreen
 * image drawn from this producer, and any missing helpers. render sorts the depth entries, resets
 * the depth buffer, then draws background sprites, each entry's face and particle, and finally
 * foreground sprites. paintFrame pushes the finished pixels to every registered consumer and then
 * draws the offscreen image. The Framebuffer used by render must have a depth buffer, because
 * render writes to it without checking.
 */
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

    /**
     * Created in the constructor; it is handed the lighting pass and line drawer on each
     * renderPolygon call rather than holding them.
     */
    public PolygonClipper rasterizer;
    public LightingPass lightingPass;
    public LineDrawer lineDrawer;
    public ImageBlitter spriteRenderer;
    /**
     * Holds the array from the latest render call so the recursive sort can reach it without
     * passing it down.
     */
    public DepthEntry depthEntries[];
    /**
     * Created in init, so every consumer method needs init to have run first.
     */
    public Vector consumers;
    public DirectColorModel colorModel;
    public int sceneWidth;
    public int sceneHeight;
    public Image offscreenImage;
    public Framebuffer framebuffer;
    /**
     * Static, so every ImageScene swaps its entries through this same slot while sorting.
     */
    public static DepthEntry swapTemp;

    /**
     * Resend requests do nothing; pixels reach consumers only through paintFrame or init.
     */
    public final void requestTopDownLeftRightResend(ImageConsumer imageconsumer)
    {
    }

    /**
     * Only registers the consumer; it gets no pixels until the next paintFrame.
     */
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
        // A consumer already in the list is ignored, so it receives its dimensions and colour
        // model only once.
        if(consumers.contains(imageconsumer))
        {
            return;
        } else
        {
            consumers.addElement(imageconsumer);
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
            // These hints promise one top-down pass of complete scanlines for a single frame,
            // ended by SINGLEFRAMEDONE.
            imageconsumer.setHints(ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES | ImageConsumer.SINGLEPASS | ImageConsumer.SINGLEFRAME);
            // With offset 0 and scansize sceneWidth, framebuffer.pixels must hold at least
            // sceneWidth * sceneHeight values laid out row by row.
            imageconsumer.setPixels(0, 0, sceneWidth, sceneHeight, colorModel, framebuffer.pixels, 0, sceneWidth);
            imageconsumer.imageComplete(ImageConsumer.SINGLEFRAMEDONE);
        }

        // init passes a null Graphics, so only the consumers are updated then.
        if(g != null)
            g.drawImage(offscreenImage, x, y, null);

		repaint();
    }

    public final void paintFrame(Graphics g, int x, int y)
    {
        paintConsumers(g, x, y);
    }

    public final void render(Camera camera, DepthEntry[] entries, int entryCount, Sprite[] sprites, int spriteCount)
    {
        depthEntries = entries;
        // With no entries the sort would read index -1, and one entry has nothing to order.
        if(entryCount > 1)
            sortDepthEntries(0, entryCount - 1);
        int[] depthBuffer = framebuffer.depthBuffer;
        int pixelCount = sceneWidth * sceneHeight;
        // Every slot starts at Integer.MAX_VALUE, so any depth written later compares as nearer.
        for(int p = 0; p < pixelCount; p++)
            depthBuffer[p] = Integer.MAX_VALUE;

        lightingPass.bindPixelBuffer(this);
        lineDrawer.bindPixels(this);
        spriteRenderer.setTarget(this);
        // Sprites not inFront are drawn first as a background, and inFront ones are drawn last,
        // over everything.
        for(int k = 0; k < spriteCount; k++)
        {
            if(!sprites[k].inFront)
                spriteRenderer.blit(sprites[k]);
        }

        for(int k = 0; k < entryCount; k++)
        {
            Material2 face = entries[k].face;
            // An entry may carry both; its face is drawn before its particle, so the particle
            // lands on top.
            if(face != null)
                rasterizer.renderPolygon(lightingPass, lineDrawer, sceneWidth, sceneHeight, face, camera);
            if(entries[k].particle != null)
            {
                Segment segment = entries[k].particle;
                Sprite sprite = segment.sprite;
                sprite.setAlpha(segment.alpha);
                sprite.setScale(segment.dx, segment.dy);
                // Subtracting half the texture size centres the sprite; a 32 by 16 texture at
                // (100, 50) is placed at (84, 42).
                sprite.setPosition(segment.screenPosition.posX - sprite.texture.width / 2, segment.screenPosition.posY - sprite.texture.height / 2);
                spriteRenderer.blit(sprite);
            }
        }

        for(int k = 0; k < spriteCount; k++)
        {
            if(sprites[k].inFront)
                spriteRenderer.blit(sprites[k]);
        }

    }

    // Quicksort by descending depth, so entries are drawn back to front.
    private final void sortDepthEntries(int low, int high)
    {
        int left = low;
        int right = high;
        // Because + binds tighter than >>, this is the middle index (low + high) / 2; for low 0
        // and high 4 it is 2.
        double pivot = depthEntries[low + high >> 1].depth;
        do
        {
            // Both scans stop at an entry equal to the pivot, so they stay in range and equal
            // depths are swapped, which keeps the loop advancing.
            while(depthEntries[left].depth > pivot) 
                left++;
            for(; pivot > depthEntries[right].depth; right--);
            if(left <= right)
            {
                swapTemp = depthEntries[right];
                depthEntries[right] = depthEntries[left];
                depthEntries[left] = swapTemp;
                left++;
                right--;
            }
        } while(left <= right);
        // After the loop right is below left, so the two recursive ranges do not overlap.
        if(low < right)
            sortDepthEntries(low, right);
        if(left < high)
            sortDepthEntries(left, high);
    }

    public final ImageBlitter getBlitter()
    {
        return spriteRenderer;
    }

    public final LineDrawer getLineDrawer()
    {
        return lineDrawer;
    }

    public final void setLightingPass(LightingPass shader)
    {
        // The shade table is set up before the pass is installed, so it is ready for the next
        // render.
        shader.initShadeTable();
        lightingPass = shader;
    }

    public final void setBuffer(Framebuffer buffer)
    {
        framebuffer = buffer;
    }

    public final Framebuffer getBuffer()
    {
        return framebuffer;
    }

    public final void init()
    {
        // The masks pick out red, green and blue with no alpha mask, so consumers ignore each
        // pixel's top byte.
        colorModel = new DirectColorModel(32, 0xff0000, 65280, 255);
        consumers = new Vector();
        offscreenImage = createImage(this);
        // Helpers are created only when none were set, but existing ones are still reinitialised
        // below.
        if(lightingPass == null)
            lightingPass = new LightingPass(0);
        lightingPass.initShadeTable();
        if(lineDrawer == null)
            lineDrawer = new LineDrawer(0);
        lineDrawer.reset();
        if(spriteRenderer == null)
            spriteRenderer = new ImageBlitter(0);
        spriteRenderer.initTables();
        // A framebuffer is built only when the constructor got none, and it has a depth buffer
        // only if the lighting pass asks for one.
        if(framebuffer == null)
            framebuffer = new Framebuffer(sceneWidth, sceneHeight, lightingPass.needsDepthBuffer());
        // The first frame goes to the consumers here; the two position arguments are unused when
        // Graphics is null.
        paintConsumers(null, sceneWidth, sceneHeight);
    }

    public ImageScene(int width, int height, Framebuffer buffer)
    {
        // Only size and buffer are stored, so init must run before render or paintFrame.
        rasterizer = new PolygonClipper();
        sceneWidth = width;
        sceneHeight = height;
        framebuffer = buffer;
    }
}
