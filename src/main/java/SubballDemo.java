/*
 * Renders a loaded sphere mesh whose vertices ripple each frame, with three strip sprites and
 * their mirror copies, noise passes, and a timed pixelation effect. The file also holds static
 * pixel-buffer and vector helpers, and DistbDemo calls adjustBrightness. load brightens the sphere
 * texture, loads the model, and registers the camera and sprites. nextFrame renders first and then
 * sets the camera, sphere and sprite positions, so those updates take effect at the next render.
 * It then adds noise and effects to the rendered buffer and presents it.
 */
import java.applet.Applet;
import java.awt.Graphics;
import java.net.URL;

public class SubballDemo extends DemoBase {
    public ThreeDsLoader loader = new ThreeDsLoader();
    public Sprite textLogo;

    public Sprite scroll1;
    public Sprite scroll2;
    public Sprite scroll3;

    public Sprite scroll1Mirror;
    public Sprite scroll2Mirror;
    public Sprite scroll3Mirror;

    public Sprite backdrop;
    public Sprite texture;

    public EdgeBlender blender = new EdgeBlender();
    public NoiseWash wash;
    public NoiseStripes stripes;

    public Scene world;
    public int width;
    public int height;

    // Replaces every size x size block of the buffer with its average colour.
    public static void pixelate(int pixels[], int width, int height, int size) {
        int pixelIndex;
        // Pixel distance between the starts of two block rows.
        int stride = size * width;

        int blocksAcross = width / size;
        int blocksDown = height / size;
        int sx = width - blocksAcross * size;
        int sy = height - blocksDown * size;

        // A leftover strip becomes one extra, narrower block. For width 100 and size 8, there are
        // 13 columns and the last is 4 wide. For width 96, there are 12 columns, all 8 wide.
        if (sx > 0) blocksAcross += 1;
        else sx = size;
        if (sy > 0) blocksDown += 1;
        else sy = size;

        int y, row;
        int clrR, clrG, clrB;

        for (y = 0, row = 0; row < blocksDown; y += stride, row++) {
            for (int x = 0, col = 0; col < blocksAcross; x += size, col++) {
                int wx = size;
                int wy = size;

                // Only the last column or row uses the leftover size.
                if (col == blocksAcross - 1) wx = sx;
                if (row == blocksDown - 1) wy = sy;

                clrR = clrG = clrB = 0;

                pixelIndex = x + y;
                for (int py = 0; py < wy; py++) {
                    for (int px = 0; px < wx; px++, pixelIndex++) {
                        int c = pixels[pixelIndex];
                        clrR += (c >> 16) & 0xff;
                        clrG += (c >> 8) & 0xff;
                        clrB += (c) & 0xff;
                    }
                    // Jumps from the block's right edge to its left edge on the next row.
                    pixelIndex += width - wx;
                }

                // size must be positive, which is why the caller uses only blockSize > 1. This
                // makes wx and wy at least 1, so count is never zero.
                int count = wx * wy;

                // Integer averages are packed without a top byte, so alpha is cleared.
                int c = (((clrR / count) << 16)
                        + ((clrG / count) << 8)
                        + (clrB / count));

                pixelIndex = x + y;
                for (int py = 0; py < wy; py++) {
                    for (int px = 0; px < wx; px++, pixelIndex++) {
                        pixels[pixelIndex] = c;
                    }
                    pixelIndex += width - wx;
                }
            }
        }
    }

    /**
     * Scales the vector to length 1 in place. For a zero vector, l is Infinity and each component
     * becomes NaN.
     */
    public static void normalize(Point3D vector) {
        double l = 1.0 / length(vector);
        vector.posX *= l;
        vector.posY *= l;
        vector.posZ *= l;
    }

    public static double length(Point3D vector) {
        return Math.sqrt(vector.posX * vector.posX
                + vector.posY * vector.posY
                + vector.posZ * vector.posZ);
    }

    /**
     * Multiplies two 16.16 fixed-point values in double to avoid int overflow. 131072 (2.0) times
     * 98304 (1.5) gives 196608 (3.0).
     */
    public final static int multiplyFixed(int a, int b) {
        return (int) (((double) a * b) / 65536.0);
    }

    /**
     * Divides in 16.16 fixed point. 196608 / 131072 gives 98304. With b equal to 0, the double
     * result is infinite or NaN and the cast gives Integer.MAX_VALUE, Integer.MIN_VALUE or 0.
     */
    public final static int divideFixed(int a, int b) {
        return (int) (((double) a * 65536.0) / b);
    }

    /**
     * Adds amount to every channel of the first pixels entries. src and dest may be the same
     * array, as both callers pass. The sign decides which single clamp is needed, because a
     * negative amount cannot push a channel above 255. The output has no top byte.
     */
    public static final void adjustBrightness(int[] src, int[] dest, int amount, int pixels) {
        int color;

        if (amount < 0) {
            for (int i = 0; i < pixels; i++) {
                color = src[i];
                int r = ((color >> 16) & 0xff) + amount;
                int g = ((color >> 8) & 0xff) + amount;
                int b = ((color) & 0xff) + amount;
                if (r < 0) r = 0;
                if (g < 0) g = 0;
                if (b < 0) b = 0;

                dest[i] = (r << 16) + (g << 8) + b;
            }
            return;
        }

        // An amount of 0 also reaches this loop and simply copies the channels.
        for (int i = 0; i < pixels; i++) {
            color = src[i];
            int r = ((color >> 16) & 0xff) + amount;
            int g = ((color >> 8) & 0xff) + amount;
            int b = ((color) & 0xff) + amount;
            if (r > 255) r = 255;
            if (g > 255) g = 255;
            if (b > 255) b = 255;

            dest[i] = (r << 16) + (g << 8) + b;
        }
    }

    public final void nextFrame(Graphics graphics, double timer, long millis, int xOffset, int yOffset) {
        double yScale = height / 256.0;
        world.render((float) timer);
        // The camera is set after this frame's render, so it affects the next one.
        Camera cam = world.findCamera("camera");
        cam.setPosition(0.0, 300.0, 0.0);
        cam.setTarget(0.0, 0.0, 0.0);

        // Rotates the sphere about X by timer / 100 and offsets it 50 units along X.
        world.findObject("GeoSphere0").setRotation(timer / 100.0, 0.0, 0.0);
        world.findObject("GeoSphere0").setPosition(50.0, 0.0, 0.0);

        // The cast applies to -timer, and Java's % keeps the sign, so x runs from 0 down to
        // -(width - 1) and then wraps. The mirror sits one texture width to the right.
        scroll1.setPosition((int) -timer % width, (int) (166 * yScale));
        scroll1Mirror.setPosition((int) -timer % width + scroll1.texture.width, (int) (166 * yScale));

        // Same as above at half speed.
        scroll2.setPosition((int) (-timer / 2) % width, (int) (166 * yScale));
        scroll2Mirror.setPosition((int) (-timer / 2) % width + scroll1.texture.width, (int) (166 * yScale));

        // This strip moves right, with x between 0 and width - 1. Its mirror trails one scroll1
        // width to the left.
        scroll3.setPosition(((int) (timer / 2) % width) % width, (int) (166 * yScale));
        scroll3Mirror.setPosition(((int) (timer / 2) % width) - scroll1.texture.width, (int) (166 * yScale));

        waveSpheres(world.findObject("GeoSphere0"), timer / 20.0);

        // Both noise passes alter the already rendered buffer before it is presented.
        wash.addNoise(world.rasterizer.getBuffer().pixels, -30, timer);
        stripes.addColumnNoise(world.rasterizer.getBuffer().pixels, (int) (30 * yScale), (int) (190 * yScale), -100, timer);

        // Over these 8500 ms the block size falls from about 13 toward 0, with an added swing
        // of -15 to +5 from sin(timer).
        if (millis >= 36608 && millis <= 45108) {
            double swing = Math.sin(timer) * 1.0;
            // Its sign picks a vertical or horizontal weighted blend each frame. An exact 0 picks
            // neither.
            double direction = Math.sin(timer * 10.0) * 1.0;
            // At 36608 ms with swing 0, the result is 13 + (int)(-5) = 8. Near the end, the first
            // term is 0 and the total lies between -15 and 5.
            int blockSize = (int) ((1.0 - (millis - 36608) / 8500.0) * 13) + (int) (swing * 10 - 5);

            if (blockSize > 1) {
                pixelate(world.rasterizer.getBuffer().pixels, width, height, blockSize);
            }

            if (blockSize > 1 && direction > 0.0) blender.blendVerticalWeighted(world.rasterizer.getBuffer().pixels, 0, blockSize, 0, 0, width, height, width);
            if (blockSize > 1 && direction < 0.0) blender.blendHorizontalWeighted(world.rasterizer.getBuffer().pixels, 0, blockSize, 0, 0, width, height, width);

            // Brightness shifts by blockSize * 4. A negative size darkens, so -10 gives -40.
            adjustBrightness(world.rasterizer.getBuffer().pixels, world.rasterizer.getBuffer().pixels, blockSize * 4, width * height);
        }

        world.drawFrame(graphics, xOffset, yOffset);
    }

    public final void load(Applet applet, URL url, CanvasBase visualCanvas, int width, int height, ResourceLoader resourceLoader) {
        this.width = width;
        this.height = height;
        this.world = new Scene(width, height);
        // Both noise generators are sized to the screen.
        this.stripes = new NoiseStripes(width, height);
        this.wash = new NoiseWash(width, height);
        double scaleX = width / 512.0;
        double scaleY = height / 256.0;

        texture = new Sprite(resourceLoader.openStream("data/subball/texture.jpg"), "data/subball/texture.jpg", resourceLoader.sizeOf("data/subball/texture.jpg"));
        backdrop = new Sprite(resourceLoader.openStream("data/subball/back.jpg"), "data/subball/back.jpg", resourceLoader.sizeOf("data/subball/back.jpg"));

        // Brighten the sphere texture four times, clamped per channel.
        int length = texture.texture.pixels.length;
        int pixels[] = texture.texture.pixels;
        for (int i = 0; i < length; i++) {
            int color = pixels[i];
            int r = (color >> 16) & 0xff;
            int g = (color >> 8) & 0xff;
            int b = (color) & 0xff;
            r *= 4;
            g *= 4;
            b *= 4;
            if (r > 255) r = 255;
            if (g > 255) g = 255;
            if (b > 255) b = 255;

            // This runs before the texture becomes MAT01's map, so the sphere is drawn with these
            // pixels. The top byte is dropped.
            pixels[i] = (r << 16) + (g << 8) + b;
        }

        // logo.gif is read but not used.
        new Sprite(resourceLoader.openStream("data/subball/logo.gif"), "data/subball/logo.gif", resourceLoader.sizeOf("data/subball/logo.gif"));
        textLogo = new Sprite(resourceLoader.openStream("data/subball/text.gif"), "data/subball/text.gif", resourceLoader.sizeOf("data/subball/text.gif"));

        scroll1 = new Sprite(resourceLoader.openStream("data/subball/scroll1.gif"), "data/subball/scroll1.gif", resourceLoader.sizeOf("data/subball/scroll1.gif"));
        scroll2 = new Sprite(resourceLoader.openStream("data/subball/scroll2.gif"), "data/subball/scroll2.gif", resourceLoader.sizeOf("data/subball/scroll2.gif"));
        scroll3 = new Sprite(resourceLoader.openStream("data/subball/scroll3.gif"), "data/subball/scroll3.gif", resourceLoader.sizeOf("data/subball/scroll3.gif"));

        scroll1Mirror = new Sprite(scroll1.texture);
        scroll2Mirror = new Sprite(scroll2.texture);
        scroll3Mirror = new Sprite(scroll3.texture);

        backdrop.texture.scaleBilinear(scaleX, scaleY);
        textLogo.texture.scaleNearest(scaleX, scaleY);
        scroll1.texture.scaleNearest(scaleX, scaleY);
        scroll2.texture.scaleNearest(scaleX, scaleY);
        scroll3.texture.scaleNearest(scaleX, scaleY);

        world.addMaterial("MAT01");
        world.recentMaterial.setTextureMap(texture);
        world.recentMaterial.setFlags(196611);

        loader.load(applet, world, resourceLoader.openStream("data/subball/dgsphere.3ds"));
        // Saves rest positions that waveSpheres reads every frame. The model must contain an
        // object named GeoSphere0.
        world.findObject("GeoSphere0").saveBakedVertices();
        // Every loaded mesh gets MAT01, not only the sphere.
        for (MeshModel meshModel = world.objects; meshModel != null; meshModel = meshModel.nextModel) {
            meshModel.setMaterial("MAT01");
        }

        // nextFrame looks this camera up by the name "camera" every frame.
        world.addCamera("camera");

        world.addSprite(backdrop);
        backdrop.moveToBack();

        world.addSprite(textLogo);
        textLogo.moveToFront();
        textLogo.drawOrder = 100;
        textLogo.setKeyColor(16711680);
        // Placed at the left edge and centred vertically. Its drawOrder of 100 is below the
        // strips' 200.
        textLogo.setPosition(0, (height - textLogo.texture.height) / 2);

        world.addSprite(scroll1);
        scroll1.moveToFront();
        scroll1.drawOrder = 200;
        scroll1.setKeyColor(16711680);
        scroll1.setAdditive();

        // Each mirror is built from its strip's texture before scaling and is placed by nextFrame
        // to cover the wrap gap.
        world.addSprite(scroll1Mirror);
        scroll1Mirror.moveToFront();
        scroll1Mirror.drawOrder = 200;
        scroll1Mirror.setKeyColor(16711680);
        scroll1Mirror.setAdditive();

        world.addSprite(scroll2);
        scroll2.moveToFront();
        scroll2.drawOrder = 200;
        scroll2.setKeyColor(16711680);
        scroll2.setAdditive();

        world.addSprite(scroll2Mirror);
        scroll2Mirror.moveToFront();
        scroll2Mirror.drawOrder = 200;
        scroll2Mirror.setKeyColor(16711680);
        scroll2Mirror.setAdditive();

        world.addSprite(scroll3);
        scroll3.moveToFront();
        scroll3.drawOrder = 200;
        scroll3.setKeyColor(16711680);
        scroll3.setAdditive();

        world.addSprite(scroll3Mirror);
        scroll3Mirror.moveToFront();
        scroll3Mirror.drawOrder = 200;
        scroll3Mirror.setKeyColor(16711680);
        scroll3Mirror.setAdditive();

        world.setRasterizer(visualCanvas);
        world.disableVerbose();
        world.setup();
    }

    /**
     * Rebuilds every vertex from bakedVertices, so the effect does not accumulate across frames.
     */
    private final void waveSpheres(MeshModel meshModel, double timer) {
        double radius = 2.0;

        for (int i = 0; i < meshModel.vertexCount; i++) {
            // The wave sum lies between -3 and 3, so r lies between -1 and 5 and scales each rest
            // position radially.
            double r = wave(meshModel.bakedVertices[i].posX * 4.5, meshModel.bakedVertices[i].posY * 4.5, meshModel.bakedVertices[i].posZ * 4.5, timer / 1.4000000000000001) + radius;

            // Adds a circular offset of radius 40 with phase timer / 10. The i * 10000 term gives
            // each vertex a different phase.
            meshModel.positions[i].posX = (meshModel.bakedVertices[i].posX * r + Math.cos(i * 10000 + (float) timer * 10.0f / 100.0) * 40.0);
            meshModel.positions[i].posY = (meshModel.bakedVertices[i].posY * r + Math.sin(i * 10000 + (float) timer * 10.0f / 100.0) * 40.0);
            meshModel.positions[i].posZ = (meshModel.bakedVertices[i].posZ * r + Math.sin(i * 10000 + (float) timer * 10.0f / 100.0) * Math.cos(i * 100 + (float) timer * 10.0f / 100.0) * 40.0);
        }

        // Marks the normals as out of date after moving the vertices. The scale of 0.5 is set
        // again on every call.
        meshModel.normalsStale = true;
        meshModel.setScale(0.5, 0.5, 0.5);
    }

    /**
     * Returns the sum of three sines, each between -1 and 1. Their arguments are weighted
     * coordinate sums divided by scale, and all share the phase timer / 3.
     */
    private final double wave(double x, double y, double z, double timer) {
        // scale is the static 390.
        return Math.sin((x + x + y + x + z) / scale + timer / 3.0) + Math.sin((y + x + y + x + y) / scale + timer / 3.0) + Math.sin((z + z + z + z + z) / scale + timer / 3.0);
    }

    private final static double scale = 390.0;
}
