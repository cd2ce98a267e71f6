/*
 * Builds each frame from two passes over one rendered scene. The objects are rotated, the camera
 * bobs and rolls, and the scene is rendered once. Sprites are then drawn twice over a copy of the
 * background: first with every object on MAT02 into bufferA, then with every object on MAT01 into
 * bufferB. The two buffers are mixed per pixel into bufferB through a horizontally scrolling mask,
 * and noise is added during one time window before drawFrame. init must run first to load the
 * images, model, materials and camera and to set up both buffers.
 */
import java.applet.Applet;
import java.awt.Graphics;
import java.net.URL;

public class AlphaDemo extends DemoBase {
    public int width;
    public int height;
    public Scene scene;
    public ThreeDsLoader loader = new ThreeDsLoader();
    public Sprite alphaTexture;
    public Sprite backTexture;
    public NoiseWash ripple;
    public Sprite texture;
    /**
     * The rasterizer's own buffer after setup; bufferB is a second buffer of the same size that
     * receives the blended result.
     */
    public Framebuffer bufferA;
    public Framebuffer bufferB;

    public final void nextFrame(Graphics graphics, double timer, long millis, int xOffset, int yOffset) {
        Camera camera;
        int maskIndex;
        int pixelIndex;
        int x;
        int noiseAmount;
        int weight;
        MeshModel object;
        int y;
        int blendedGreen;
        int blendedRed;

        object = scene.findObject("Cylinder04");
        // Each cylinder turns about one axis only, at its own rate and direction.
        object.setRotation((timer / 10), 0, 0);
        object = scene.findObject("Cylinder05");
        object.setRotation(((-timer) / 19), 0, 0);
        object = scene.findObject("Cylinder06");
        object.setRotation((timer / 25), 0, 0);
        object = scene.findObject("Cylinder07");
        object.setRotation(((-timer) / 15), 0, 0);
        object = scene.findObject("Cylinder08");
        object.setRotation((timer / 10), 0, 0);
        camera = scene.findCamera("camera");
        camera.setTarget(0, -20, 0);
        // The camera bobs 25 units above and below y = -20 while it keeps looking at (0, -20, 0).
        camera.setPosition(0, -20 + 25 * Math.sin(timer / 10), 80);
        camera.setRoll(Math.cos(timer / 250) / 7);
        camera.setFov(110);
        scene.advance((float)timer);
        scene.renderScene();
        for (object = scene.objects; object != null; object = object.nextModel) {
            object.setMaterial("MAT02");
        }

        scene.rasterizer.setBuffer(bufferA);
        // Each pass starts from a fresh background copy, overwriting the previous frame's pixels.
        System.arraycopy(backTexture.texture.pixels, 0, bufferA.pixels, 0, width * height);
        scene.drawSprites();
        for (object = scene.objects; object != null; object = object.nextModel) {
            object.setMaterial("MAT01");
        }

        // The rasterizer stays on bufferB from here until the next frame switches it back to
        // bufferA.
        scene.rasterizer.setBuffer(bufferB);
        System.arraycopy(backTexture.texture.pixels, 0, bufferB.pixels, 0, width * height);
        scene.drawSprites();

        int[] sourcePixels = bufferA.pixels;
        int[] targetPixels = bufferB.pixels;
        int frameWidth = width;
        int frameHeight = height;
        double scaleX = frameWidth / 512.;
        int[] maskPixels = alphaTexture.texture.pixels;
        // The mask scrolls 10*scaleX pixels per timer unit and is clamped so a frame-wide window
        // never runs past the mask's right edge.
        int maskOffsetX = (int)(timer*10*scaleX);
        int maskRowWidth = alphaTexture.texture.width;
        if (maskOffsetX+width >= (alphaTexture.texture.width)) maskOffsetX = alphaTexture.texture.width-width;
        // mix both renders through the scrolling alpha mask
        pixelIndex = 0;
        maskIndex = maskOffsetX;
        for (y = 0; y < frameHeight; y++) {
            for (x = 0; x < frameWidth; x++) {
                // Only the low byte of the mask pixel is the weight: 255 takes the bufferA pixel
                // and 0 keeps the bufferB pixel.
                weight = maskPixels[maskIndex++]&0xff;
                int inverseWeight = (255 - weight);
                blendedGreen = (((targetPixels[pixelIndex] >> 8)&0xff) * inverseWeight);
                blendedRed = (((targetPixels[pixelIndex] >> 16)&0xff) * inverseWeight);
                int blendedBlue = ((targetPixels[pixelIndex])&0xff) * inverseWeight;
                blendedGreen += (((sourcePixels[pixelIndex] >> 8)&0xff) * weight);
                blendedRed += (((sourcePixels[pixelIndex] >> 16)&0xff) * weight);
                blendedBlue += ((sourcePixels[pixelIndex])&0xff) * weight;
                // Example: a bufferA channel of 200, a bufferB channel of 100 and a weight of 128
                // give (25600 + 12700) >> 8 = 149. The shift by 8 divides by 256, so a 255 channel
                // comes out as at most 254.
                targetPixels[pixelIndex++] = ((blendedRed >> 8) << 16)
                        + ((blendedGreen >> 8) << 8)
                        + (blendedBlue >> 8);
            }
            // Skips the rest of the mask row so the next row starts at the same scrolled column.
            maskIndex += maskRowWidth - frameWidth;
        }

        // Noise runs only during this 4000 ms window, and its amount falls linearly from 260 at
        // the start to 0 at the end.
        if (millis >= 128768 && millis <= 132768) {
            // Example: at millis 130768 the amount is (1 - 0.5) * 260 = 130.
            noiseAmount = (int)((1 - ((millis-128768) / 4000.0)) * 260);
            ripple.addNoise(targetPixels, noiseAmount, timer * 100);
        }

        scene.drawFrame(graphics, xOffset, yOffset);
    }

    /**
     * Here the materials and the camera are added after the model is loaded, and bufferA is read
     * only once setRasterizer and setup have run.
     */
    public final void init(Applet applet, URL url, CanvasBase surface, int areaWidth, int areaHeight, ResourceLoader resourceLoader) {
        width = areaWidth;
        height = areaHeight;
        scene = new Scene(areaWidth, areaHeight);
        ripple = new NoiseWash(areaWidth, areaHeight);
        texture = new Sprite(resourceLoader.openStream("data/alpha/texture.jpg"), "data/alpha/texture.jpg", resourceLoader.sizeOf("data/alpha/texture.jpg"));
        backTexture = new Sprite(resourceLoader.openStream("data/alpha/back.jpg"), "data/alpha/back.jpg", resourceLoader.sizeOf("data/alpha/back.jpg"));
        alphaTexture = new Sprite(resourceLoader.openStream("data/alpha/alpha.gif"), "data/alpha/alpha.gif", resourceLoader.sizeOf("data/alpha/alpha.gif"));
        double scaleX = width/512.;
        double scaleY = height/256.;
        backTexture.texture.scaleBilinear(scaleX,scaleY);
        alphaTexture.texture.scaleBilinear(scaleX,scaleY);
        this.loader.load(applet, scene, resourceLoader.openStream("data/alpha/strit.3ds"));
        scene.addMaterial("MAT01");
        scene.recentMaterial.setFlags(131073);
        scene.recentMaterial.setRgb(0x622D01);
        scene.addMaterial("MAT02");
        scene.recentMaterial.setTextureMap(texture);
        scene.recentMaterial.setFlags(2);
        scene.recentMaterial.setRgb(0x4084F3);
        scene.addCamera("camera");
        scene.setRasterizer(surface);
        scene.disableVerbose();
        scene.setup();
        bufferA = scene.rasterizer.getBuffer();
        bufferB = new Framebuffer(areaWidth, areaHeight, true);
    }
}
