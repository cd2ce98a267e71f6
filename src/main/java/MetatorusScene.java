/*
 * Renders each frame of a torus built from a ContourGrid contour. Four named sources move with
 * time and the grid is re-traced; 15 copies of its contour are then placed around a ring and
 * stitched into a closed MeshModel. init loads and scales the background, texture and six caption
 * sprites, and builds the grid, mesh, material and camera; it must run before nextFrame. Each
 * frame copies the background into the pixel buffer, rebuilds the mesh and orbits the camera. It
 * then fades in at most one timed caption, adds row noise, renders, applies a timed noise
 * darkening and presents the result. The position point and both matrices are scratch state shared
 * by these steps.
 */
import java.applet.Applet;
import java.awt.Graphics;
import java.net.URL;

public class MetatorusScene extends DemoBase {

  /**
   * Screen size stored by init; the background copy and the row-noise bounds depend on it.
   */
  public int viewWidth;
  public int viewHeight;

  public Scene scene;
  public ContourGrid grid2d;

  public Sprite backLayer;
  public Sprite texLayer;
  public Sprite kvaLayer;
  public Sprite bytLayer;
  public Sprite fthrLayer;
  public Sprite simLayer;
  public Sprite stoLayer;
  public Sprite vicLayer;

  public MeshModel mesh;

  public NoiseStripes glowA;
  public NoiseStripes glowB;

  /**
   * Used only for the darkening between 107000 and 111000 ms.
   */
  public NoiseWash fade;

  /**
   * Number of ring copies; the face loop runs over all of them, so every copy is joined to the
   * next.
   */
  public int copiesNum = 15;
  /**
   * Scratch point reused for vertex positions, normals and the camera position.
   */
  public Point3D position = new Point3D();
  public Matrix sourceMat;
  public Matrix normalMat;

  public MetatorusScene() {
    new Point3D();
    sourceMat = new Matrix();
    normalMat = new Matrix();
  }

  /**
   * Needs init to have run; motion follows timer through fastTimer, while millis picks the caption
   * and darkening windows. The mesh is fully rebuilt on each call.
   */
  public final void nextFrame(Graphics graphics, double timer, long millis, int xOffset, int yOffset) {
    scene.rasterizer.getLineDrawer();
    int[] pixels = scene.rasterizer.getBuffer().pixels;

    // Overwrites the whole frame with the scaled background first, so nothing from the previous
    // frame remains; the background must hold at least viewWidth * viewHeight pixels.
    System.arraycopy(backLayer.texture.pixels, 0, pixels, 0, viewWidth * viewHeight);

    // All motion below runs three times faster than the incoming timer.
    double fastTimer = timer * 3.0;

    Particle source;
    scene.rasterizer.getLineDrawer();
    source = grid2d.findSource("meta1");
    // Angles are degrees converted to radians; meta1 swings 30 units either side of x 426.
    source.setPosition(426 + Math.sin(fastTimer * Math.PI / 180) * 30, 128);
    source.setRadius(25);

    source = grid2d.findSource("meta2");
    // The timer squared term slowly drifts the phase, so the paths do not repeat exactly.
    source.setPosition(256, 128 + Math.cos(fastTimer * Math.PI / 180) * 60 - Math.sin(fastTimer * fastTimer / 100000 * Math.PI / 180) * 30);
    source.setRadius(25);

    source = grid2d.findSource("meta3");
    source.setPosition(256 + Math.sin(fastTimer * Math.PI / 180) * 150 - Math.cos(fastTimer * fastTimer / 100000 * Math.PI / 180) * 25, 128 + Math.cos(fastTimer * Math.PI / 180) * 52);
    source.setRadius(25);

    source = grid2d.findSource("meta4");
    source.setPosition(256 - Math.sin(fastTimer * 2 * Math.PI / 180) * 70, 128 + Math.sin(fastTimer * 2 * Math.PI / 180) * 30);
    source.setRadius(25);

    // The grid calls run in this order after the sources move; the loops below read the crossings,
    // vertices and segments they leave.
    grid2d.clear();
    grid2d.extractCrossings();
    grid2d.classifyCells();
    grid2d.traceContours();
    grid2d.computeGradients();

    mesh.vertexCount = grid2d.crossingCount * copiesNum;
    mesh.faceCount = 0;

    int crossings = grid2d.crossingCount;
    double angle;

    MeshModel msh = mesh;
    int index = 0;

    // Place copies of the contour around a ring to form the torus
    for (int copy = 0; copy < copiesNum; copy++) {
      // Copies sit 2 * pi / 15 apart, i.e. 24 degrees; copy 5 at 120 degrees is offset by about
      // (-20, 34.6) at radius 40.
      angle = 2 * Math.PI / copiesNum * copy;

      sourceMat.resetMatrix();
      sourceMat.rotateX(Math.PI / 2); // X axe          
      sourceMat.rotateZ(angle);
      // Snapshot taken before the translate, so normals are only rotated and not offset.
      normalMat.setMatrix(sourceMat.matrix);
      sourceMat.translate(Math.cos(angle) * 40, Math.sin(angle) * 40, 0);

      for (int crossing = 0; crossing < crossings; crossing++) {
        // Recentres the grid on (256, 128) and scales it, e.g. u 336 becomes (336-256)/8*1.4 =
        // 14.
        position.posX = (grid2d.vertices[crossing].u - 256) / 8.0 * 1.4000000000000001;
        position.posY = (grid2d.vertices[crossing].v - 128) / 8.0 * 1.4000000000000001;
        position.posZ = 0.0;

        // In-place transform: the result replaces the scratch point.
        sourceMat.transformVector(position, position);

        msh.positions[index].posX = position.posX;
        msh.positions[index].posY = position.posY;
        msh.positions[index].posZ = position.posZ;

        // The unit gradient (normalX, normalY) is carried through as the normal, rotated like the
        // slice.
        position.posX = grid2d.vertices[crossing].normalX;
        position.posY = grid2d.vertices[crossing].normalY;
        position.posZ = 0.0;

        normalMat.transformVector(position, position);

        msh.positions[index].normal.posX = position.posX;
        msh.positions[index].normal.posY = position.posY;
        msh.positions[index].normal.posZ = position.posZ;
        index++;
      }
    }

    double slope;
    // vertexCount is the total over all copies; the modulo below wraps the last copy's faces back
    // onto the first and closes the ring.
    int vertexCount = index;
    index = 0;
    for (int copy = 0; copy < copiesNum; copy++) {
      for (int segment = 0; segment < grid2d.segmentCount; segment++) {

        // Each segment gives two triangles joining its tail and head in this copy to the same two
        // endpoints shifted by segmentCount indices.
        int offset = grid2d.segmentCount * copy;

        // slope is computed but never read; a vertical segment divides by zero and gives infinity,
        // not an exception, since this is double arithmetic.
        slope = (grid2d.segments[segment].tail.y - grid2d.segments[segment].head.y) / (grid2d.segments[segment].tail.x - grid2d.segments[segment].head.x);

        mesh.faces[index].vertexA = (grid2d.segments[segment].tail.index + offset) % vertexCount;
        mesh.faces[index].vertexB = (grid2d.segments[segment].head.index + offset) % vertexCount;
        mesh.faces[index].vertexC = (grid2d.segments[segment].tail.index + grid2d.segmentCount + offset) % vertexCount;

        index++;

        mesh.faces[index].vertexA = (grid2d.segments[segment].head.index + offset) % vertexCount;
        mesh.faces[index].vertexB = (grid2d.segments[segment].head.index + grid2d.segmentCount + offset) % vertexCount;
        mesh.faces[index].vertexC = (grid2d.segments[segment].tail.index + grid2d.segmentCount + offset) % vertexCount;

        index++;

      }
    }

    // 2 * segmentCount * 15 faces are written; faces and positions are indexed with no bounds
    // check, so the grid output must fit the arrays the mesh was built with.
    mesh.faceCount = index;
    mesh.resetCounters();

    Camera camera = scene.findCamera("camera");
    position.posX = 0.0D;
    position.posY = 0.0D;
    position.posZ = 90;

    // (0, 0, 90) rotated about Y by fastTimer / 1000 keeps the camera 90 from the origin while it
    // aims at (50, 0, 0).
    sourceMat.resetMatrix();
    sourceMat.rotateY(fastTimer / 1000.0);
    sourceMat.transformVector(position, position);

    // A slow spin: one full turn takes 2000 * 2 * pi, about 12566 units of fastTimer.
    mesh.setRotation(-fastTimer / 2000.0, 0, 0);

    camera.setPosition(position);
    camera.setTarget(50, 0, 0);
    camera.setFov(110.0);
    // Roll rocks between -1/3 and 1/3.
    camera.setRoll(Math.cos(fastTimer / 100) / 3.0);

    double startEffect;
    double lenEffect;
    double alpha;

    // All six captions are hidden every frame; the windows below then show at most one, each
    // following the last every 2500 ms from 88000 to 103000 ms.
    kvaLayer.hide();
    bytLayer.hide();
    fthrLayer.hide();
    simLayer.hide();
    stoLayer.hide();
    vicLayer.hide();

    startEffect = 88000;
    lenEffect = 2500;

    // The bounds are exclusive, so alpha is always strictly between 0 and 1 and the clamps and
    // zero check never fire.
    if (millis > startEffect && millis < startEffect + lenEffect) {

      // Alpha rises linearly across the window; e.g. millis 89250 gives 0.5.
      alpha = (millis - startEffect) / lenEffect;
      kvaLayer.show();
      kvaLayer.setAlpha(alpha);
      if (alpha == 0) {
        kvaLayer.hide();
      }
    }

    startEffect = 90500;
    lenEffect = 2500;

    // At exactly 90500 neither this window nor the previous one matches, so no caption shows; each
    // later boundary behaves the same.
    if (millis > startEffect && millis < startEffect + lenEffect) {

      alpha = (millis - startEffect) / lenEffect;
      if (alpha < 0) {
        alpha = 0;
      }
      if (alpha > 1) {
        alpha = 1;
      }
      bytLayer.show();
      bytLayer.setAlpha(alpha);
      if (alpha == 0) {
        bytLayer.hide();
      }
    }

    startEffect = 93000;
    lenEffect = 2500;

    if (millis > startEffect && millis < startEffect + lenEffect) {
      alpha = (millis - startEffect) / lenEffect;
      if (alpha < 0) {
        alpha = 0;
      }
      if (alpha > 1) {
        alpha = 1;
      }
      fthrLayer.show();
      fthrLayer.setAlpha(alpha);
      if (alpha == 0) {
        fthrLayer.hide();
      }

    }

    startEffect = 95500;
    lenEffect = 2500;

    if (millis > startEffect && millis < startEffect + lenEffect) {

      alpha = (millis - startEffect) / lenEffect;
      if (alpha < 0) {
        alpha = 0;
      }
      if (alpha > 1) {
        alpha = 1;
      }
      simLayer.show();
      simLayer.setAlpha(alpha);
      if (alpha == 0) {
        simLayer.hide();
      }

    }

    startEffect = 98000;
    lenEffect = 2500;

    if (millis > startEffect && millis < startEffect + lenEffect) {

      alpha = (millis - startEffect) / lenEffect;
      if (alpha < 0) {
        alpha = 0;
      }
      if (alpha > 1) {
        alpha = 1;
      }
      stoLayer.show();
      stoLayer.setAlpha(alpha);
      if (alpha == 0) {
        stoLayer.hide();
      }

    }

    startEffect = 100500;
    lenEffect = 2500;

    if (millis > startEffect && millis < startEffect + lenEffect) {
      alpha = (millis - startEffect) / lenEffect;
      if (alpha < 0) {
        alpha = 0;
      }
      if (alpha > 1) {
        alpha = 1;
      }
      vicLayer.show();
      vicLayer.setAlpha(alpha);
      if (alpha == 0) {
        vicLayer.hide();
      }
    }

    // Row bounds are given on the 256-line design and scaled; e.g. at height 512, glowA covers
    // rows 160 to 300 and glowB 380 to 460.
    double yScale = viewHeight / 256.0;

    glowA.addRowNoise(pixels, (int) (80 * yScale), (int) (150 * yScale), -160, fastTimer);
    glowB.addRowNoise(pixels, (int) (190 * yScale), (int) (230 * yScale), -50, fastTimer);

    // Both the scene render and the darkening noise use fastTimer / 10, which is timer * 0.3.
    double renderTime = fastTimer / 10.0;

    scene.render((float) renderTime);

    // Darkness ramps up at 130 per 2000 ms but is capped at 80, reached near millis 108231;
    // addNoise receives the amount negated.
    if (millis >= 107000 && millis <= 109000) {
      double darkness = (millis - 107000) / 2000.0 * 130;
      if (darkness > 80) {
        darkness = 80;
      }
      fade.addNoise(pixels, -(int) (darkness), renderTime * 100);
    }

    // The mirror ramp starts at 130, is held at 80 until about millis 109769, then falls to 0 at
    // 111000.
    if (millis >= 109000 && millis <= 111000) {
      double darkness = (1.0 - (millis - 109000) / 2000.0) * 130;
      if (darkness > 80) {
        darkness = 80;
      }
      fade.addNoise(pixels, -(int) (darkness), renderTime * 100);
    }


    scene.drawFrame(graphics, xOffset, yOffset);

  }

  /**
   * Must run before nextFrame. It scales images from the 512 by 256 design, sets up the grid,
   * mesh, material, camera and captions, and calls setup last.
   */
  public final void init(Applet applet, URL url, CanvasBase canvas, int width, int height, ResourceLoader loader) {
    viewWidth = width;
    viewHeight = height;

    scene = new Scene(width, height);

    glowA = new NoiseStripes(width, height);
    glowB = new NoiseStripes(width, height);

    fade = new NoiseWash(width, height);

    /*** Load images files ***/
    texLayer = new Sprite(loader.openStream("data/metator/texture.jpg"), "data/metator/texture.jpg", loader.sizeOf("data/metator/texture.jpg"));
    backLayer = new Sprite(loader.openStream("data/metator/back.jpg"), "data/metator/back.jpg", loader.sizeOf("data/metator/back.jpg"));

    kvaLayer = new Sprite(loader.openStream("data/metator/kva.gif"), "data/metator/kva.gif", loader.sizeOf("data/metator/kva.gif"));
    bytLayer = new Sprite(loader.openStream("data/metator/byt.gif"), "data/metator/byt.gif", loader.sizeOf("data/metator/byt.gif"));
    fthrLayer = new Sprite(loader.openStream("data/metator/fthr.gif"), "data/metator/fthr.gif", loader.sizeOf("data/metator/fthr.gif"));
    simLayer = new Sprite(loader.openStream("data/metator/sim.gif"), "data/metator/sim.gif", loader.sizeOf("data/metator/sim.gif"));
    stoLayer = new Sprite(loader.openStream("data/metator/sto.gif"), "data/metator/sto.gif", loader.sizeOf("data/metator/sto.gif"));
    vicLayer = new Sprite(loader.openStream("data/metator/vic.gif"), "data/metator/vic.gif", loader.sizeOf("data/metator/vic.gif"));

    double scaleX = 1.0 * width / 512;
    double scaleY = 1.0 * height / 256;

    // The captions use nearest scaling below, which copies pixel values unchanged, so the key
    // colour set on them still matches exactly.
    backLayer.texture.scaleBilinear(scaleX, scaleY);

    kvaLayer.texture.scaleNearest(scaleX, scaleY);
    bytLayer.texture.scaleNearest(scaleX, scaleY);
    fthrLayer.texture.scaleNearest(scaleX, scaleY);
    simLayer.texture.scaleNearest(scaleX, scaleY);
    stoLayer.texture.scaleNearest(scaleX, scaleY);
    vicLayer.texture.scaleNearest(scaleX, scaleY);

    // Four sources must match the names looked up in nextFrame; allocWeights runs after they are
    // added.
    grid2d = new ContourGrid(45, 45, 512, 256);
    grid2d.addSource("meta1");
    grid2d.addSource("meta2");
    grid2d.addSource("meta3");
    grid2d.addSource("meta4");
    grid2d.allocWeights();

    // Added and then fetched by name, so mesh is the scene's own object; MAT01 gets the texture
    // through recentMaterial.
    scene.addObject(new MeshModel("metatorus", 1000, 1000));
    mesh = scene.findObject("metatorus");

    scene.addMaterial("MAT01");
    scene.recentMaterial.setTextureMap(texLayer);
    scene.recentMaterial.setFlags(3);
    mesh.setMaterial("MAT01");

    scene.addCamera("camera");

    scene.addSprite(kvaLayer);
    // Every caption is hidden at start and shown only by the timed blocks in nextFrame.
    kvaLayer.setKeyColor(16711680);
    // Captions share design x 10 and differ only in their row.
    kvaLayer.setPosition((int) (10 * scaleX), (int) (134 * scaleY));
    kvaLayer.drawOrder = 100;
    kvaLayer.moveToFront();

    scene.addSprite(bytLayer);
    bytLayer.setKeyColor(16711680);
    bytLayer.setPosition((int) (10 * scaleX), (int) (131 * scaleY));
    bytLayer.drawOrder = 100;
    bytLayer.moveToFront();
    bytLayer.hide();

    scene.addSprite(fthrLayer);
    fthrLayer.setKeyColor(16711680);
    fthrLayer.setPosition((int) (10 * scaleX), (int) (132 * scaleY));
    fthrLayer.drawOrder = 100;
    fthrLayer.moveToFront();
    fthrLayer.hide();

    scene.addSprite(simLayer);
    simLayer.setKeyColor(16711680);
    simLayer.setPosition((int) (10 * scaleX), (int) (113 * scaleY));
    simLayer.drawOrder = 100;
    simLayer.moveToFront();
    simLayer.hide();

    scene.addSprite(stoLayer);
    stoLayer.setKeyColor(16711680);
    stoLayer.setPosition((int) (10 * scaleX), (int) (135 * scaleY));
    stoLayer.drawOrder = 100;
    stoLayer.moveToFront();
    stoLayer.hide();

    scene.addSprite(vicLayer);
    vicLayer.setKeyColor(16711680);
    vicLayer.setPosition((int) (10 * scaleX), (int) (113 * scaleY));
    vicLayer.drawOrder = 100;
    vicLayer.moveToFront();
    vicLayer.hide();

    // setup follows every addition and the rasterizer assignment.
    scene.setRasterizer(canvas);
    scene.disableVerbose();
    scene.setup();

    // Starting empty means nothing is drawn before the first nextFrame call fills the mesh.
    mesh.faceCount = 0;
    mesh.vertexCount = 0;

  }

}
