/*
 * Animates a textured tube built from rings of vertices, rippling its surface each frame and
 * layering timed sprite effects over it. load must run first. It builds the scene, loads the
 * images and scales them from a 512x256 layout, fills the mesh's vertices and faces, stores random
 * per-vertex jitter in bakedVertices, and registers the camera and sprites. Each nextFrame call
 * then does its work in order: fade the black sprite in, scroll the greeting, slide the backdrop,
 * rewrite vertex positions and texture V, move the camera, render, optionally fade the buffer to
 * black, and present it. Scripted windows use millis, while continuous motion uses timer, with
 * lastTime carrying the previous timer between calls.
 */
import java.applet.Applet;
import java.awt.Graphics;
import java.net.URL;

public class CylinderDemo extends DemoBase {
    public Scene world;
    public int width;
    public int height;

    public Sprite black;
    public Sprite backdrop;
    public Sprite texture;
    public Sprite light;
    public Sprite greet;
    public Sprite alpha;

    public MeshModel cylinder;

    /**
     * The mesh has rings x segments vertices (450), but load and nextFrame both fill only the
     * first rings - 1 rings. Both loops must use these same fields so that index lines up with the
     * vertex order set in load.
     */
    public int rings = 25;
    public int segments = 18;
    /**
     * The value -1.0 means the greeting has not started. The first frame in its window stores
     * timer here, so the scroll begins at the right edge.
     */
    public double greetStart = -1.0;
    /**
     * Holds the timer from the previous call. Because it starts at 0, the first frame's rotation
     * step uses the whole timer value.
     */
    public double lastTime;
    /**
     * Accumulated texture phase that is added to every texV, so the texture keeps scrolling along
     * the tube at a speed that varies over time.
     */
    public double rotation;
    /**
     * Offsets the time windows for the black fade and the greeting.
     */
    public long offset = 51328;

    public CylinderDemo() {
        new EdgeBlender();
    }

    public final void nextFrame(Graphics graphics, double timer, long millis, int xOffset, int yOffset) {
        // Maps the 512-wide layout to the real width. For example, a width of 640 gives 1.25.
        double xScale = width / 512.0;

        // With offset 51328, this window runs from 63576 to 64576 ms. Opacity rises linearly, so
        // millis 64076 gives 0.5.
        if (millis >= 12248 + offset && millis < 13248 + offset) {
            double opacity = (millis - (12248 + offset)) / 1000.0;
            black.show();
            black.setAlpha(opacity);
            // The black sprite is centred vertically using the greeting's height, which keeps the
            // two sprites lined up.
            black.setPosition(0, (height - greet.texture.height) / 2);
            black.show();
        }

        if (millis >= 13248 + offset) {
            black.setAlpha(1.0);
            if (greetStart == -1.0) greetStart = timer;
            // The greeting moves left 4 layout pixels per timer unit. With width 512, it sits at x
            // = 112 after 100 timer units.
            greet.setPosition(width - (int) ((timer - greetStart) * 4.0 * xScale), (height - greet.texture.height) / 2);
            greet.show();
        }

        int[] pixels = world.rasterizer.getBuffer().pixels;
        // The speed factor (cos + 1) * 120 swings between 0 and 240. It is multiplied by the timer
        // elapsed since the last frame, so rotation depends on time rather than frame count.
        rotation += (timer - lastTime) * ((Math.cos((timer / 400.0)) + 1.0) * 120.0);

        backdrop.setPosition((-timer / 2.0 * xScale), 0.0);
        // Stops the backdrop once its right edge reaches the screen's right edge. A 1024-wide
        // texture on a 512-wide screen stops at x = -512.
        if (backdrop.positionX < -backdrop.texture.width + width) {
            backdrop.positionX = -backdrop.texture.width + width;
        }

        cylinder.setPosition(0.0, 0.0, 10.0);

        int index = 0;
        double bulge;

        // Extra radius between 0 and 40 for every fourth vertex, with a period of 2π seconds.
        bulge = (Math.sin((millis / 1000.0)) + 1.0) * 20.0;

        for (int i = 0; i < rings - 1; i++) {
            for (int j = 0; j < segments; j++) {
                double a = 2 * Math.PI / segments * j;
                // Radius between 40 and 80. The i / 3 term shifts each ring's phase, so the
                // swelling travels along the tube.
                double r = (Math.cos((i / 3.0 + timer / 30.0)) + 3.0) * 20.0;

                // Uses the same integer ring base as load's v1 (for example, i = 0 gives -78643),
                // plus two scroll terms.
                double texV = (i - rings / 2) * 65536 / 10 + timer * 200 + rotation;

                // All three vertex copies get the same V so they stay consistent for rendering.
                cylinder.screenVertices[index].texV = (int) texV;
                cylinder.viewVertices[index].texV = (int) texV;
                cylinder.positions[index].texV = (int) texV;

                // Every fourth vertex is pushed out further to make the surface bulge.
                if ((index & 3) == 0) {
                    cylinder.positions[index].posX = Math.cos(a) * (r + bulge) + cylinder.bakedVertices[index].posX;
                    cylinder.positions[index].posY = Math.sin(a) * (r + bulge) + cylinder.bakedVertices[index].posY;
                } else {
                    cylinder.positions[index].posX = Math.cos(a) * (r) + cylinder.bakedVertices[index].posX;
                    cylinder.positions[index].posY = Math.sin(a) * (r);
                    // X and Y add the jitter stored in bakedVertices. Z is left as load set it.
                    cylinder.positions[index].posY += cylinder.bakedVertices[index].posY;
                }

                index++;
            }
        }

        cylinder.normalsStale = true;

        // The camera sits about 700 units up the Y axis, bobbing by ±25, and looks at the origin.
        // Its roll is π/2 plus a wobble of ±0.25.
        Camera camera = world.findCamera("camera");
        camera.setPosition(0.0, 700.0 + Math.cos(timer / 250.0) * 25.0, 0.0);
        camera.setTarget(0.0, 0.0, 0.0);
        camera.setRoll(1.0 * Math.PI / 2.0 + Math.cos(timer / 250.0) / 4.0);

        world.render((float) timer);

        // This window uses absolute times and is not shifted by offset.
        if (millis >= 80832 && millis < 84352) {
            // Fades to black over 3520 ms. levels runs from 256 down to 0, and >> 8 scales by
            // levels / 256.
            int levels = (int) ((1.0 - (millis - 80832) / 3520.0) * 256);
            if ((levels < 0)) levels = 0;
            if (levels > 256) levels = 256;
            int count = width * height;
            for (int i = 0; i < count; i++) {
                int c = pixels[i];
                int red = (((c >> 16) & 0xff) * levels) >> 8;
                int green = (((c >> 8) & 0xff) * levels) >> 8;
                int blue = ((c & 0xff) * levels) >> 8;
                // Repacking drops the top byte, so the faded pixels carry no alpha bits.
                pixels[i] = ((red << 16) + (green << 8) + blue);
            }
        }

        // From 84352 ms on, nothing is presented, so the last faded frame stays on screen.
        if (millis < 84352) {
            world.drawFrame(graphics, xOffset, yOffset);
        }

        // Stored last so that the next call's rotation step measures the full time between frames.
        lastTime = timer;
    }

    /**
     * Must be called before nextFrame. It creates the scene at the given size, and the sprite
     * layout is scaled from 512x256.
     */
    public final void load(Applet applet, URL url, CanvasBase visualCanvas, int width, int height, ResourceLoader resourceLoader) {
        this.width = width;
        this.height = height;
        this.world = new Scene(width, height);

        texture = new Sprite(resourceLoader.openStream("data/cyldisp/texture.jpg"), "data/cyldisp/texture.jpg", resourceLoader.sizeOf("data/cyldisp/texture.jpg"));
        light = new Sprite(resourceLoader.openStream("data/cyldisp/light.gif"), "data/cyldisp/light.gif", resourceLoader.sizeOf("data/cyldisp/light.gif"));

        backdrop = new Sprite(resourceLoader.openStream("data/cyldisp/back.jpg"), "data/cyldisp/back.jpg", resourceLoader.sizeOf("data/cyldisp/back.jpg"));
        greet = new Sprite(resourceLoader.openStream("data/cyldisp/greet.gif"), "data/cyldisp/greet.gif", resourceLoader.sizeOf("data/cyldisp/greet.gif"));
        black = new Sprite(resourceLoader.openStream("data/cyldisp/black.gif"), "data/cyldisp/black.gif", resourceLoader.sizeOf("data/cyldisp/black.gif"));
        alpha = new Sprite(resourceLoader.openStream("data/cyldisp/alpha.gif"), "data/cyldisp/alpha.gif", resourceLoader.sizeOf("data/cyldisp/alpha.gif"));

        double scaleX = width / 512.0;
        double scaleY = height / 256.0;

        backdrop.texture.scaleBilinear(scaleX, scaleY);
        alpha.texture.scaleBilinear(scaleX, scaleY);

        greet.texture.scaleNearest(scaleX, scaleY);
        black.texture.scaleNearest(scaleX, scaleY);

        world.addMaterial("MAT01");
        world.recentMaterial.setTextureMap(texture);
        world.recentMaterial.setSecondaryTexture(light);
        world.recentMaterial.setFlags(770);
        // Allocates segments * rings vertices (450) and twice that many faces (900). Only 828
        // faces are filled below.
        world.addObject(new MeshModel("pigcylinder", segments * rings, segments * rings * 2));
        cylinder = world.findObject("pigcylinder");
        cylinder.setMaterial("MAT01");

        int index = 0, faceIndex = 0;

        for (int i = 0; i < rings - 1; i++) {
            for (int j = 0; j < segments; j++) {
                // Takes the atan of the segment angle, scales it by 256 / π, truncates it, then
                // multiplies by 1024. For j = 0, u1 is 0.
                double u1 = (int) (256.0 * Math.atan(2 * Math.PI / segments * j) / Math.PI) * 256 * 4;
                double v1 = (i - rings / 2) * 65536 / 10;
                cylinder.screenVertices[index].texU = (int) u1;
                cylinder.screenVertices[index].texV = (int) v1;
                cylinder.viewVertices[index].texU = (int) u1;
                cylinder.viewVertices[index].texV = (int) v1;
                cylinder.positions[index].texU = (int) u1;
                cylinder.positions[index].texV = (int) v1;
                // Rings are spaced 40 apart around ring 12, running from -480 at i = 0 to 440 at i
                // = 23.
                cylinder.positions[index].posZ = (i - rings / 2) * 40;
                index++;
            }
        }

        // Two triangles per quad between neighbouring rings.
        for (int i = 0; i < rings - 2; i++) {
            for (int j = 0; j < segments; j++) {
                cylinder.faces[faceIndex].vertexA = j + i * segments;
                // (j + 1) % segments wraps the last segment back to 0, which closes the tube. For
                // i = 0 and j = 17, B is 0 and C is 35.
                cylinder.faces[faceIndex].vertexB = (j + 1) % (segments) + i * segments;
                cylinder.faces[faceIndex].vertexC = j + segments + i * segments;
                faceIndex++;

                cylinder.faces[faceIndex].vertexA = (j + 1) % (segments) + i * segments;
                cylinder.faces[faceIndex].vertexB = (j + 1) % (segments) + segments + i * segments;
                cylinder.faces[faceIndex].vertexC = j + segments + i * segments;
                faceIndex++;
            }
        }

        // The count is (rings - 2) * segments * 2 = 828, matching the faces written above.
        cylinder.faceCount = faceIndex;
        cylinder.saveBakedVertices();

        // Overwrites the saved X and Y with random jitter, so nextFrame treats bakedVertices as
        // per-vertex offsets rather than rest positions.
        for (int i = 0; i < cylinder.vertexCount; i++) {
            // (sin + 1) lies between 0 and 2 and the random factor between 0 and 10, so each
            // offset lies between 0 and 20 and differs on every load.
            cylinder.bakedVertices[i].posX = (Math.sin((i / 12.0)) + 1) * (15.0 / 1.5 * Math.random());
            cylinder.bakedVertices[i].posY = (Math.cos((i / 12.0)) + 1) * (15.0 / 1.5 * Math.random());
        }

        cylinder.normalsStale = true;

        // nextFrame finds this camera by the name "camera" each frame.
        world.addCamera("camera");

        world.addSprite(alpha);
        alpha.setPosition((width - alpha.texture.width) / 2, (height - alpha.texture.height) / 2);
        alpha.setAdditive();
        alpha.moveToFront();
        alpha.drawOrder = 100;

        world.addSprite(black);
        black.moveToFront();
        black.drawOrder = 2000;
        // Black and greet stay hidden until nextFrame reaches their time windows. The drawOrder
        // values 100, 2000 and 4000 set the order of the three overlays.
        black.hide();

        world.addSprite(greet);
        greet.moveToFront();
        greet.drawOrder = 4000;
        greet.hide();

        world.addSprite(backdrop);
        backdrop.moveToBack();

        // The rasterizer is attached after everything is registered, and setup runs last.
        world.setRasterizer(visualCanvas);
        world.disableVerbose();
        world.setup();
    }
}
