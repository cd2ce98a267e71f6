/*
 * Drives one timed scene per frame. nextFrame shows three logo sprites in turn by elapsed millis,
 * scrolls the background, sways the camera and drifts three named objects. It then renders and
 * post-processes the rendered pixel buffer in place before drawing it. Before 8500 ms the frame is
 * pixelated, blurred and brightened by a pulsing block size; after that it gets a random
 * brightness flicker plus noise, and the first 9000 ms also fade in from black. init must run
 * first: it loads and scales the images, gives every loaded object the textured, edged material
 * and registers the sprites with the scene.
 */
import java.applet.Applet;
import java.awt.Graphics;
import java.net.URL;

public class AddCubeDemo extends DemoBase {
    /**
     * Drawing area size from init; it sets the image scale factors and the pixel count that the
     * buffer loops in nextFrame walk.
     */
    public int width;
    public int height;
    public Scene scene;
    public ThreeDsLoader loader = new ThreeDsLoader();
    public Sprite backTexture;
    public Sprite texture;
    public EdgeBlender blur = new EdgeBlender();
    /**
     * Kept between frames so the brightness shift holds steady until timer reaches the next
     * multiple of 5.
     */
    public double brightnessOffset;
    /**
     * Stores the previous frame's timer/5 without rounding; only its integer part is compared.
     */
    public double lastSlot;
    public Sprite logo1Texture;
    public Sprite logo2Texture;
    public Sprite logo3Texture;
    public NoiseWash ripple;

    /**
     * The timeline checks are separate ifs, so each later threshold overrides what earlier ones
     * set. At millis 24000, logo1 is first shown at scale 2 and reset to scale 1, then the third
     * block hides it and shows logo2 at scale 2, which is the state drawn; past 27200 all three
     * end hidden.
     */
    public final void nextFrame(Graphics graphics, double timer, long millis, int xOffset, int yOffset) {
        int fadeLevel;
        int blockSize;
        int blue;
        int color;
        int i;
        int red;
        double scaleX;
        int green;

        // Ratio of the screen to a 512-pixel-wide layout; at width 640 this is 1.25, so the
        // background moves 1.25 pixels per timer unit.
        scaleX = width / 512.;

        if(millis > 21824) {
            logo1Texture.setScale(2,2);
            logo1Texture.show();
            logo2Texture.hide();
            logo3Texture.hide();
        }
        if(millis > 22492) logo1Texture.setScale(1,1);
        if((millis > 23444)) {
            logo2Texture.setScale(2,2);
            logo1Texture.hide();
            logo2Texture.show();
            logo3Texture.hide();
        }
        if((millis > 24352)) logo2Texture.setScale(1,1);
        if((millis > 25280)) {
            logo1Texture.hide();
            logo2Texture.hide();
            logo3Texture.show();
            logo3Texture.setScale(2,2);
        }
        if((millis > 26204)) logo3Texture.setScale(1,1);
        if((millis > 27200)) {
            logo1Texture.hide();
            logo2Texture.hide();
            logo3Texture.hide();
        }
        backTexture.setPosition((int)(-timer*scaleX), 0);
        // Centres each logo using the size of its already-scaled image.
        logo1Texture.setPosition((width-logo1Texture.texture.width)/2, (height-logo1Texture.texture.height)/2);
        logo2Texture.setPosition((width-logo2Texture.texture.width)/2, (height-logo2Texture.texture.height)/2);
        logo3Texture.setPosition((width-logo3Texture.texture.width)/2, (height-logo3Texture.texture.height)/2);

        // Roll stays within PI/8 plus or minus 0.1 radians, swinging slowly with timer.
        scene.activeCamera.setRoll(Math.PI/8+Math.sin(timer/100)/10);
        // Only x changes with time: object 1 moves at -timer/8, object 2 at +timer/4 and object 3
        // at -timer/3, while y and z keep fixed values.
        scene.findObject("1").setPosition(-176.68959045410156+((-timer/8)), -52.719661712646484, -1439.663818359375);
        scene.findObject("2").setPosition(-42.0236930847168+timer/4, -20.93224334716797, -1439.6636962890625);
        scene.findObject("3").setPosition(-235.79086303710938-((timer/3)), 10.756760597229004, -1439.6636962890625);
        scene.render((float)timer);
        // Everything below edits this buffer directly before drawFrame presents the frame.
        int[] pixels = scene.rasterizer.getBuffer().pixels;

        if (millis < 8500) {
            double swing = Math.sin(timer);
            double direction = Math.sin(timer*10);
            // The effect strength oscillates and shrinks as millis nears 8500; values of 1
            // or less skip pixelate and blur.
            blockSize = (int)(swing*10-5)+(int)((1-(millis/8500.))*13);
            // Example: at millis 0 with swing 0, (int)(-5) + 13 gives 8; by millis 8000 the second
            // term is 0, so the size is at most 5 and often negative.
            if (blockSize > 1) {
                SubballDemo.pixelate(pixels, width, height, blockSize);
            }
            // The sign of direction picks one blur axis; when it is exactly 0, neither blend runs.
            if (blockSize > 1 && direction > 0) {
                blur.blendVerticalWeighted(pixels, 0, blockSize, 0, 0, width, height, width);
            }
            if (blockSize > 1 && direction < 0) {
                blur.blendHorizontalWeighted(pixels, 0, blockSize, 0, 0, width, height, width);
            }
            // Runs whatever blockSize is, so a negative size such as -5 passes -20.
            SubballDemo.adjustBrightness(pixels, pixels, blockSize*4, width*height);
        } else {
            // A new random brightness offset in the range -25 to 25 is picked each time timer
            // crosses a multiple of 5.
            if ((int)(timer/5) != (int)lastSlot) {
                brightnessOffset = Math.random()*50- 25;
            }
            SubballDemo.adjustBrightness(pixels, pixels, (int)brightnessOffset, width*height);
            // The noise amount follows the same offset, from 0 at -25 to 80 at +25.
            ripple.addNoise(pixels, (brightnessOffset+25)*1.6, timer);
        }
        // Updated after the comparison so the next frame compares against this one.
        lastSlot = timer/5;

        // fade in from black
        if (millis < 9000) {
            // Ramps from 0 to 255 over 9000 ms; the clamp allows up to 256, where the shift by
            // 8 would leave channels unchanged.
            fadeLevel = (int)(millis/9000. * 255);
            if (fadeLevel < 0)
                fadeLevel = 0;
            if (fadeLevel > 256)
                fadeLevel = 256;
            // blockSize is reused here as the pixel count.
            blockSize = width * height;
            for (i = 0; i < blockSize; i++) {
                color = pixels[i];
                red = (color >> 16)&0xff;
                green = (color >> 8)&0xff;
                blue = (color)&0xff;
                // Example: red 200 at fadeLevel 128 gives 25600 >> 8 = 100.
                red = (red * fadeLevel) >> 8;
                green = (green * fadeLevel) >> 8;
                blue = (blue * fadeLevel) >> 8;
                // Rebuilt from the three channels only, so any bits above the red byte are
                // cleared.
                pixels[i] = (red << 16)+(green << 8)+blue;
            }
        }
        scene.drawFrame(graphics, xOffset, yOffset);
    }

    /**
     * Loads and scales the images and creates MAT01 before loading the .3ds model into the scene.
     * It then styles every loaded object and layers the sprites; setRasterizer and setup come
     * last, and nextFrame relies on all of this having run.
     */
    public final void init(Applet applet, URL url, CanvasBase surface, int areaWidth, int areaHeight, ResourceLoader resourceLoader) {
        width = areaWidth;
        height = areaHeight;
        scene = new Scene(areaWidth, areaHeight);
        texture = new Sprite(resourceLoader.openStream("data/addcube/texture.jpg"), "data/addcube/texture.jpg", resourceLoader.sizeOf("data/addcube/texture.jpg"));
        backTexture = new Sprite(resourceLoader.openStream("data/addcube/back.jpg"), "data/addcube/back.jpg", resourceLoader.sizeOf("data/addcube/back.jpg"));
        logo1Texture = new Sprite(resourceLoader.openStream("data/addcube/logo1.gif"), "data/addcube/logo1.gif", resourceLoader.sizeOf("data/addcube/logo1.gif"));
        logo2Texture = new Sprite(resourceLoader.openStream("data/addcube/logo2.gif"), "data/addcube/logo2.gif", resourceLoader.sizeOf("data/addcube/logo2.gif"));
        logo3Texture = new Sprite(resourceLoader.openStream("data/addcube/logo3.gif"), "data/addcube/logo3.gif", resourceLoader.sizeOf("data/addcube/logo3.gif"));
        // Layouts are built for 512 by 256, so a 1024 by 512 area doubles every image.
        double scaleX = width/512.;
        double scaleY = height/256.;
        backTexture.texture.scaleBilinear(scaleX,scaleY);
        // The logos are scaled nearest-neighbour and the background bilinear; the logo sizes read
        // at render time are those of the scaled images.
        logo1Texture.texture.scaleNearest(scaleX,scaleY);
        logo2Texture.texture.scaleNearest(scaleX,scaleY);
        logo3Texture.texture.scaleNearest(scaleX,scaleY);
        scene.addMaterial("MAT01");
        scene.recentMaterial.setTextureMap(texture);
        scene.recentMaterial.setFlags(131074);
        this.loader.load(applet, scene, resourceLoader.openStream("data/addcube/addcube.3ds"));
        ripple = new NoiseWash(areaWidth, areaHeight);

        // Walks the scene's object list through nextModel, so every object the loader added gets
        // MAT01, solid edges of width 6 and edge colour 0.
        MeshModel object = scene.objects;
        while (object != null) {
            object.setMaterial("MAT01");
            object.setSolidEdges();
            object.setEdgeColor(0);
            object.setEdgeWidth(6);
            object = object.nextModel;
        }

        scene.addSprite(backTexture);
        // The background sprite is drawn behind the cubes; the logos are drawn in front of them and
        // start hidden until the timeline in nextFrame shows them.
        backTexture.moveToBack();
        scene.addSprite(logo1Texture);
        logo1Texture.moveToFront();
        logo1Texture.setKeyColor(0xFF0000);
        logo1Texture.hide();
        scene.addSprite(logo2Texture);
        logo2Texture.moveToFront();
        logo2Texture.hide();
        logo2Texture.setKeyColor(0xFF0000);
        scene.addSprite(logo3Texture);
        logo3Texture.moveToFront();
        logo3Texture.hide();
        logo3Texture.setKeyColor(0xFF0000);
        scene.setRasterizer(surface);
        scene.disableVerbose();
        scene.setup();
    }
}
