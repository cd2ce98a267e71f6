/*
 * Renders each frame of a scene where four moving sources drive a ContourGrid. The traced contour
 * is stacked into scaled slices offset along Z to build a cylinder-like MeshModel. init must run
 * first: it scales the sprites from a 512 by 256 design to the screen, sets up the grid's four
 * named sources, the mesh, material and camera, and registers the overlay sprites with the Scene.
 * nextFrame then moves the strips and sources, rebuilds the mesh from the grid, draws background
 * and noise into the shared pixel buffer, renders, may fade and presents the frame. The position
 * point and the two matrices are scratch state reused by these steps.
 */
import java.applet.Applet;
import java.awt.Graphics;
import java.net.URL;

public class MetacylScene extends DemoBase {
  
  /**
   * Owns the rasterizer whose pixel buffer every drawing step writes, plus the mesh, material,
   * camera and overlay sprites registered in init.
   */
  public Scene scene;
  
  /**
   * Grid over the 512 by 256 design space; its crossings, vertices and segments are the raw data
   * the mesh is rebuilt from every frame.
   */
  public ContourGrid grid2d;

  public Sprite backLayer;
  public Sprite texLayer; 
  public MeshModel mesh;
  public Sprite alphaLayer;
  public Sprite stefanLayer;
  public NoiseStripes glow;

  public Sprite addblok1Layer;
  /**
   * scrollA to scrollD are built in init from the scaled textures of addblok1 to addblok4 in that
   * order.
   */
  public Sprite scrollA;

  public Sprite addblok3Layer;
  public Sprite scrollB;
  public Sprite scrollC;

  public Sprite addblok4Layer;
  public Sprite scrollD;

  public Sprite addblok2Layer;
  
  /**
   * The vertex count is sized by this, while the vertex loop fills copiesNum - 1 slices and the
   * face loop joins copiesNum - 2 bands.
   */
  public int copiesNum = 17;
  /**
   * Scratch point reused for each vertex position, each normal and the camera position, so each
   * use overwrites the last.
   */
  public Point3D position = new Point3D();
  /**
   * Reset and rebuilt for every slice, then reused for the camera orbit; normalMat takes a copy of
   * it before the translation.
   */
  public Matrix sourceMat;
  public Matrix normalMat;

  public int width;
  public int height;
  
  /**
   * Creates the two reusable matrices once, so nextFrame builds no matrices per frame.
   */
  public MetacylScene() {
    new Point3D();
    sourceMat = new Matrix();
    normalMat = new Matrix();
  }   

  /**
   * Needs init to have run; timer drives all motion, while millis only selects the closing fade
   * and whether the frame is shown. Each call rebuilds the whole mesh, so no geometry carries over
   * between frames.
   */
  public final void nextFrame(Graphics graphics, double timer, long millis, int xOffset, int yOffset) {
    int[] pixels = scene.rasterizer.getBuffer().pixels;

    // Factors mapping 512 by 256 design coordinates to the real screen, e.g. 2.0 and 2.0 at 1024
    // by 512.
    double scaleX = 1.0 * width / 512;
    double scaleY = 1.0 * height / 256;
    
    // Strips scroll at speeds proportional to timer; each one is paired with a copy placed one
    // strip width further on. Every pair uses addblok1's width, so all strips are assumed to share
    // that width.
    addblok1Layer.setPosition((int) (-timer * scaleX) % width, (int) (112 * scaleY));
    scrollA.setPosition((int) (-timer * scaleX) % width + addblok1Layer.texture.width, (int) (112 * scaleY));
    
    addblok2Layer.setPosition((int) (-timer / 2.0 * scaleX) % width, (int) (118 * scaleY));
    scrollB.setPosition((int) (-timer / 2.0 * scaleX) % width + addblok1Layer.texture.width, (int) (118 * scaleY));
    
    addblok3Layer.setPosition((int) (timer / 2.0 * scaleX) % width, (int) (143 * scaleY));
    scrollC.setPosition((int) (timer / 2.0 * scaleX) % width - addblok1Layer.texture.width, (int) (143 * scaleY));
    
    addblok4Layer.setPosition((int) (timer * scaleX) % width, (int) (149 * scaleY));
    scrollD.setPosition((int) (timer * scaleX) % width - addblok1Layer.texture.width, (int) (149 * scaleY));
    
    // The background scrolls at half speed and is drawn by hand below, since it was never added
    // to the scene.
    backLayer.setPosition((int) (-timer / 2.0 * scaleX), 0);

    Particle source;
    scene.rasterizer.getLineDrawer();
    source = grid2d.findSource("meta1");
    // Angles are timer taken as degrees and converted to radians; meta1 swings 30 units either
    // side of x 426 on the centre row.
    source.setPosition(426 + Math.sin(timer * Math.PI / 180) * 30, 128);
    source.setRadius(25);

    source = grid2d.findSource("meta2");
    source.setPosition(256, 128 + Math.cos(timer * Math.PI / 180) * 80);
    source.setRadius(25);

    source = grid2d.findSource("meta3");
    // meta3 traces an ellipse with half-axes 170 and 52 around (256, 128); meta4 below moves at
    // twice the angular rate.
    source.setPosition(256 + Math.sin(timer * Math.PI / 180) * 170, 128 + Math.cos(timer * Math.PI / 180) * 52);
    source.setRadius(25);

    source = grid2d.findSource("meta4");
    source.setPosition(256 - Math.sin(timer * 2 * Math.PI / 180) * 70, 128 + Math.sin(timer * 2 * Math.PI / 180) * 30);
    source.setRadius(25);

    // The five grid calls run in this order after the sources move; the loops below read
    // crossingCount, vertices, segments and segmentCount as these calls leave them.
    grid2d.clear();
    grid2d.extractCrossings();
    grid2d.classifyCells();
    grid2d.traceContours();
    grid2d.computeGradients();

    mesh.vertexCount = grid2d.crossingCount * copiesNum;
    mesh.faceCount = 0;

    MeshModel msh = mesh;
    int index = 0;

    // Stack scaled copies of the contour along Z to form the cylinder
    for (int slice = 0; slice < copiesNum - 1; slice++) {
      // normalMat is copied after the reset and before the translate, so normals skip the Z
      // offset. Slices sit 10 apart, from (0 - 8) * 10 = -80 for slice 0 to 70 for slice 15, since
      // copiesNum / 2 is the integer 8.
      sourceMat.resetMatrix();
      normalMat.setMatrix(sourceMat.matrix);
      sourceMat.translate(0, 0, (slice - copiesNum / 2) * 10);
      
      for (int crossing = 0; crossing < grid2d.crossingCount; crossing++) {
        // Recentres on (256, 128), divides by 8 and multiplies by a factor that swings between 0.7
        // and 2.7 with slice and time; e.g. u 336 at slice 0 and timer 0 gives 80 / 8 * 2.7 = 27.
        position.posX = (grid2d.vertices[crossing].u - 256) / 8.0 * (1.7000000000000002 + Math.cos(slice / 3.0 + timer / 40));
        position.posY = (grid2d.vertices[crossing].v - 128) / 8.0 * (1.7000000000000002 + Math.cos(slice / 3.0 + timer / 40)) ;
        position.posZ = 0.0;

        // Transforms in place: the result is written back into the same scratch point.
        sourceMat.transformVector(position, position);

        msh.positions[index].posX = position.posX;
        msh.positions[index].posY = position.posY;
        msh.positions[index].posZ = position.posZ;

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
    // Total vertices actually written, crossingCount * 16; the modulo below wraps any index past
    // it back to the start.
    int vertexCount = index;
    index = 0;
    int band, offset;

    for (band = 0; band < copiesNum - 2; band++) {
      for (int segment = 0; segment < grid2d.segmentCount; segment++) {
        offset = grid2d.segmentCount * band;
        // Not read below; in double arithmetic a vertical segment gives infinity instead of
        // throwing.
        slope = (grid2d.segments[segment].tail.y - grid2d.segments[segment].head.y) / (grid2d.segments[segment].tail.x - grid2d.segments[segment].head.x);

        // Each segment yields two triangles. They join its tail and head in one band to the same
        // endpoints shifted by segmentCount indices, forming a quad between neighbouring bands.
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

    // The band loop writes 2 * segmentCount * 15 faces; faces and positions are indexed with no
    // bounds check, so the grid output must fit the arrays the mesh was created with.
    mesh.faceCount = index;
    mesh.resetCounters();

    mesh.setRotation(0, Math.PI / 2, 0);

    // Drawing order is background, then noise on top, then the scene render, so the mesh and
    // sprites appear over both.
    scene.rasterizer.getBlitter().blit(backLayer);

    glow.addNoise(pixels, -25, timer);

    // Rotates (0, 0, 200) about Y by timer / 100, so the camera circles the origin at distance 200
    // while aimed at it.
    sourceMat.resetMatrix();
    sourceMat.rotateY(timer / 100.0);
    position.posX = 0.0D;
    position.posY = 0.0D;
    position.posZ = 200;
    sourceMat.transformVector(position, position);
    Camera camera = scene.findCamera("camera");
    camera.setPosition(position);
    camera.setTarget(0.0, 0.0, 0.0);
    camera.setFov(60);

    scene.render((float) timer);

    // Fade the frame to black
    if ((millis >= 164096) && (millis <= 170000)) {
      int levels = (int) (256 * (1.0 - ((millis - 164096) / 5904.0)));
      if (levels < 0) {
        levels = 0;
      }
      if (levels > 256) {
        levels = 256;
      }
      int color;
      int n = width * height;
      for (int i = 0; i < n; i++) {
      color = pixels[i];
      // Scales red, green and blue by levels / 256 with integer shifts; the top byte is not
      // rebuilt, so it comes out zero.
      pixels[i]= (((((color>>16)&255) * levels) >> 8) << 16) + (((((color>>8)&255)  * levels) >> 8) << 8) + (((color&255) * levels) >> 8);
      }
    }

    // Past 170000 ms the rendered frame is no longer presented.
    if (millis<=170000)
    scene.drawFrame(graphics, xOffset, yOffset);

  }

  /**
   * Must run before nextFrame. It loads every image through loader, scales them to the screen and
   * registers the sprites, with scene setup called last.
   */
  public final void init(Applet applet, URL url, CanvasBase canvas, int width, int height, ResourceLoader loader) {
    this.width = width;
    this.height = height;
    
    scene = new Scene(width, height);

    /*** Load images files ***/
    texLayer = new Sprite(loader.openStream("data/metacyl/texture.jpg"), "data/metacyl/texture.jpg", loader.sizeOf("data/metacyl/texture.jpg"));
    backLayer = new Sprite(loader.openStream("data/metacyl/back.jpg"), "data/metacyl/back.jpg", loader.sizeOf("data/metacyl/back.jpg"));
    
    alphaLayer = new Sprite(loader.openStream("data/metacyl/alpha.gif"), "data/metacyl/alpha.gif", loader.sizeOf("data/metacyl/alpha.gif"));
    stefanLayer = new Sprite(loader.openStream("data/metacyl/portrait.gif"), "data/metacyl/portrait.gif", loader.sizeOf("data/metacyl/portrait.gif"));
    addblok1Layer = new Sprite(loader.openStream("data/metacyl/addblok1.jpg"), "data/metacyl/addblok1.jpg", loader.sizeOf("data/metacyl/addblok1.jpg"));
    addblok2Layer = new Sprite(loader.openStream("data/metacyl/addblok2.jpg"), "data/metacyl/addblok2.jpg", loader.sizeOf("data/metacyl/addblok2.jpg"));
    addblok3Layer = new Sprite(loader.openStream("data/metacyl/addblok3.jpg"), "data/metacyl/addblok3.jpg", loader.sizeOf("data/metacyl/addblok3.jpg"));
    addblok4Layer = new Sprite(loader.openStream("data/metacyl/addblok4.jpg"), "data/metacyl/addblok4.jpg", loader.sizeOf("data/metacyl/addblok4.jpg"));
    
    double scaleX = 1.0 * width / 512;
    double scaleY = 1.0 * height / 256;

    // Textures are scaled in place before scrollA to scrollD are built from them, so the scroll
    // sprites see the scaled sizes that nextFrame uses as strip width.
    backLayer.texture.scaleBilinear(scaleX, scaleY);
    stefanLayer.texture.scaleBilinear(scaleX, scaleY);
    alphaLayer.texture.scaleBilinear(scaleX, scaleY);
   
    addblok1Layer.texture.scaleBilinear(scaleX, scaleY);
    addblok2Layer.texture.scaleBilinear(scaleX, scaleY);
    addblok3Layer.texture.scaleBilinear(scaleX, scaleY);
    addblok4Layer.texture.scaleBilinear(scaleX, scaleY);
    
    scrollA = new Sprite(addblok1Layer.texture);
    scrollB = new Sprite(addblok2Layer.texture);
    scrollC = new Sprite(addblok3Layer.texture);
    scrollD = new Sprite(addblok4Layer.texture);  
    
    // Sources are added before allocWeights, and their names must match the ones nextFrame looks
    // up.
    grid2d = new ContourGrid(45, 45, 512, 256);
    grid2d.addSource("meta1");
    grid2d.addSource("meta2");
    grid2d.addSource("meta3");
    grid2d.addSource("meta4");
    grid2d.allocWeights();

    // Added under a name and fetched back, so mesh refers to the scene's own object.
    scene.addObject(new MeshModel("metatorus", 1000, 1000));
    mesh = scene.findObject("metatorus");

    scene.addMaterial("MAT01");
    // recentMaterial is the material addMaterial just created, so the texture and flags land on
    // MAT01.
    scene.recentMaterial.setTextureMap(texLayer);
    scene.recentMaterial.setFlags(3);    
    glow = new NoiseStripes(width, height);

    mesh.setMaterial("MAT01");

    scene.addCamera("camera");

    // The background is never added to the scene (nextFrame blits it by hand), so this
    // moveToBack() changes nothing drawn.
    backLayer.moveToBack();
    
    scene.addSprite(alphaLayer);
    alphaLayer.setPosition((int) (192 * scaleX), 0);
    alphaLayer.setAdditive();
    alphaLayer.moveToFront();
    // Every overlay gets drawOrder 100 and additive blending, so where they overlap their colours
    // add.
    alphaLayer.drawOrder = 100;
    
     scene.addSprite(stefanLayer);
    // Centred on the screen using the scaled texture size, then shifted 3 pixels down.
    stefanLayer.setPosition((width - stefanLayer.texture.width)/2, (height - stefanLayer.texture.height)/2+3);
    stefanLayer.setAdditive();
    stefanLayer.moveToFront();
    stefanLayer.drawOrder = 100;
    
    scene.addSprite(addblok1Layer);
    addblok1Layer.setAdditive();
    addblok1Layer.moveToFront();
    addblok1Layer.drawOrder = 100;

    scene.addSprite(addblok2Layer);
    addblok2Layer.setAdditive();
    addblok2Layer.moveToFront();
    addblok2Layer.drawOrder = 100;
        
    scene.addSprite(addblok3Layer);
    addblok3Layer.setAdditive();
    addblok3Layer.moveToFront();
    addblok3Layer.drawOrder = 100;

    scene.addSprite(addblok4Layer);
    addblok4Layer.setAdditive();
    addblok4Layer.moveToFront();
    addblok4Layer.drawOrder = 100;
    
    scene.addSprite(scrollA);
    scrollA.setAdditive();
    scrollA.moveToFront();
    scrollA.drawOrder = 100;

    scene.addSprite(scrollB);
    scrollB.setAdditive();
    scrollB.moveToFront();
    scrollB.drawOrder = 100;
     
    scene.addSprite(scrollC);
    scrollC.setAdditive();
    scrollC.moveToFront();
    scrollC.drawOrder = 100;
    
    scene.addSprite(scrollD);
    scrollD.setAdditive();
    scrollD.moveToFront();
    scrollD.drawOrder = 100;
    
    // setup runs only after all objects, sprites and the rasterizer are in place.
    scene.setRasterizer(canvas);
    scene.disableVerbose();
    scene.setup();

    // Emptied so nothing is drawn before the first nextFrame rebuild.
    mesh.faceCount = 0;
    mesh.vertexCount = 0;
  }

}
