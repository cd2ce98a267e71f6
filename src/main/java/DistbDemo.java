/*
 * Renders a cone model loaded from a 3DS file over a scrolling backdrop, softens the result with
 * neighbour blending, then blits four pulsing images and a text image by hand. load scales all
 * images from a 512x256 layout, restyles every material and mesh the loader created, and places
 * the overlays. nextFrame must run after load. During one second it fades the text in while
 * brightening the whole frame, starting at +50 and easing to 0.
 */
import java.applet.Applet;
import java.awt.Graphics;
import java.net.URL;

public class DistbDemo extends DemoBase {
    public ThreeDsLoader loader = new ThreeDsLoader();
    public EdgeBlender postFilter = new EdgeBlender();

    public Sprite textImage;
    public Sprite backdrop;
    public Sprite leftImage1;
    public Sprite leftImage2;
    public Sprite rightImage1;
    public Sprite rightImage2;

    public Scene world;
    public int width;
    public int height;

    public final void nextFrame(Graphics graphics, double timer, long millis, int xOffset, int yOffset) {
        double xScale = width / 512.0;
        // The backdrop scrolls left at one sixth of the timer rate. Nothing clamps it.
        backdrop.setPosition((int) (-timer / 6.0 * xScale), 0);
        double opacity;

        // Over 1000 ms the text fades in from alpha 0 to 1. It stays shown afterwards with its
        // last alpha.
        if (millis > 142848 && millis < 143848) {
            opacity = (millis - 142848) / 1000.0;
            if (opacity < 0.0) opacity = 0.0;
            if (opacity > 1.0) opacity = 1.0;
            textImage.show();
            textImage.setAlpha(opacity);
        }

        // The alpha pulses between 0.6 and 1.0 with a period of 20π timer units, so the clamps do
        // not change it with these constants.
        opacity = 0.8 + Math.sin(timer / 10.0) / 5.0;
        if (opacity < 0.0) opacity = 0.0;
        if (opacity > 1.0) opacity = 1.0;
        leftImage1.setAlpha(opacity);
        leftImage2.setAlpha(opacity);
        rightImage1.setAlpha(opacity);
        rightImage2.setAlpha(opacity);

        // Sets the field of view on the active camera every frame, right before rendering.
        world.activeCamera.setFov(60);
        world.render((float) timer);

        // The buffer is taken after rendering, so the blends below act on the finished 3D frame.
        int pixels[] = world.rasterizer.getBuffer().pixels;

        // A horizontal pass, then a vertical pass, each over the full width x height with the row
        // stride equal to width. The overlays are blitted afterwards, so they stay unblended.
        postFilter.blendHorizontalNeighbours(pixels, 0, 0, 0, width, height, width);
        postFilter.blendVerticalNeighbours(pixels, 0, 0, 0, width, height, width);

        world.rasterizer.getBlitter().blit(leftImage1);
        world.rasterizer.getBlitter().blit(leftImage2);
        world.rasterizer.getBlitter().blit(rightImage1);
        world.rasterizer.getBlitter().blit(rightImage2);
        // Blit order sets stacking, so the text is drawn over the four side images.
        world.rasterizer.getBlitter().blit(textImage);

        if (millis > 142848 && millis < 143848) {
            // Adds 50 to each channel at the window's start and 0 at its end, clamped at 255. At
            // 143348 ms the amount is 25.
            SubballDemo.adjustBrightness(pixels, pixels, (int) ((1.0 - (millis - 142848) / 1000.0) * 50), width * height);
        }

        world.drawFrame(graphics, xOffset, yOffset);
    }

    public final void load(Applet applet, URL url, CanvasBase visualCanvas, int width, int height, ResourceLoader resourceLoader) {
        this.width = width;
        this.height = height;
        this.world = new Scene(width, height);

        backdrop = new Sprite(resourceLoader.openStream("data/distb/back.jpg"), "data/distb/back.jpg", resourceLoader.sizeOf("data/distb/back.jpg"));

        leftImage1 = new Sprite(resourceLoader.openStream("data/distb/left1.gif"), "data/distb/left1.gif", resourceLoader.sizeOf("data/distb/left1.gif"));
        leftImage2 = new Sprite(resourceLoader.openStream("data/distb/left2.gif"), "data/distb/left2.gif", resourceLoader.sizeOf("data/distb/left2.gif"));
        rightImage1 = new Sprite(resourceLoader.openStream("data/distb/right1.gif"), "data/distb/right1.gif", resourceLoader.sizeOf("data/distb/right1.gif"));
        rightImage2 = new Sprite(resourceLoader.openStream("data/distb/right2.gif"), "data/distb/right2.gif", resourceLoader.sizeOf("data/distb/right2.gif"));

        textImage = new Sprite(resourceLoader.openStream("data/distb/text.gif"), "data/distb/text.gif", resourceLoader.sizeOf("data/distb/text.gif"));

        double scaleX = width / 512.0;
        double scaleY = height / 256.0;

        backdrop.texture.scaleBilinear(scaleX, scaleY);
        leftImage1.texture.scaleBilinear(scaleX, scaleY);
        leftImage2.texture.scaleBilinear(scaleX, scaleY);
        rightImage1.texture.scaleBilinear(scaleX, scaleY);
        rightImage2.texture.scaleBilinear(scaleX, scaleY);
        textImage.texture.scaleNearest(scaleX, scaleY);

        // Material flags are cleared, and every face gets solid edges in one colour and is queued
        // whether it faces the camera or not.
        loader.load(applet, world, resourceLoader.openStream("data/distb/cones.3ds"));

        // Walks the linked material list from world.materials, so this covers every material the
        // loader added.
        for (Material material = world.materials; material != null; material = material.next) {
            material.setFlags(0);
        }

        // Walks every mesh from world.objects through nextModel.
        for (MeshModel meshModel = world.objects; meshModel != null; meshModel = meshModel.nextModel) {
            meshModel.setSolidEdges();
            meshModel.setEdgeColor(255, 245, 220);
            meshModel.disableBackfaceCulling();
        }

        world.addSprite(backdrop);
        backdrop.moveToBack();

        leftImage1.setAdditive();
        // Positions are layout pixels times the scale. On a 1024-wide screen, leftImage1 lands at
        // x = 214.
        leftImage1.setPosition((int) (107 * scaleX), 0);
        leftImage1.moveToFront();
        leftImage1.drawOrder = 100;

        leftImage2.setAdditive();
        leftImage2.setPosition((int) (79 * scaleX), (int) (20 * scaleY));
        leftImage2.moveToFront();
        leftImage2.drawOrder = 100;

        rightImage1.setAdditive();
        rightImage1.setPosition((int) (359 * scaleX), 0);
        rightImage1.moveToFront();
        rightImage1.drawOrder = 100;

        rightImage2.setAdditive();
        rightImage2.setPosition((int) (433 * scaleX), (int) (26 * scaleY));
        rightImage2.moveToFront();
        rightImage2.drawOrder = 100;

        textImage.setAdditive();
        textImage.setPosition((int) (87 * scaleX), (int) (117 * scaleY));
        textImage.moveToFront();
        textImage.drawOrder = 100;
        // The overlay images are never added to the scene, so moveToFront and drawOrder change
        // nothing; nextFrame blits them by hand, and the text stays hidden until nextFrame
        // reaches the fade window.
        textImage.hide();

        world.setRasterizer(visualCanvas);
        world.disableVerbose();
        world.setup();
    }
}
