/*
 * Holds a 3D scene as singly linked lists of models, lamps, cameras, particles, sprites and
 * materials, each appended at its tail, and drives the per-frame work. setup is called once after
 * loading: it totals faces and particles, sizes the depth queue, builds normals, prepares the key
 * tracks and gives faces without a material the default one. advance does nothing until setup has
 * run. Each render call then sets the time on every element, transforms everything into the active
 * camera's view and queues facing triangles and particles with their depths. It then lights and
 * projects the models and passes the queue, plus the visible sprites sorted by drawOrder, to the
 * rasterizer, which drawFrame later paints.
 */
import java.applet.Applet;
import java.awt.Graphics;

public class Scene extends Applet {

    /**
     * Totals over all models, filled in by setup. totalRenderItems adds particleCount to faceCount
     * and is the length of renderQueue.
     */
    public int faceCount;
    public int vertexCount;
    public int particleCount;
    public int totalRenderItems;
    public int spriteCount;
    public int materialCount;

    /**
     * In each list, the last* field is the tail used for appending and the plain plural field is
     * the head. recent* or activeCamera, where present, is the element added most recently.
     */
    public MeshModel lastObject;
    public MeshModel recentObject;
    public MeshModel objects;
    public Shape lastLamp;
    public Shape recentLamp;
    public Shape lamps;
    public Camera lastCamera;
    public Camera activeCamera;
    public Camera cameras;
    public Segment particles;
    public Sprite lastSprite;
    public Sprite sprites;
    public Material lastMaterialAdded;
    public Material recentMaterial;
    public Material materials;

    public CanvasBase rasterizer;
    /**
     * Allocated once in setup. Each frame overwrites entries 0 to visibleCount-1 in place.
     */
    public DepthEntry renderQueue[];
    /**
     * Scratch array of length spriteCount, reused by drawSprites to hold the visible sprites.
     */
    public Sprite sortedSprites[];
    public Matrix matrix;
    public Material defaultMaterial;

    public double startFrame;
    public double endFrame;
    public boolean verbose;
    public boolean initialized;
    public int visibleCount;
    /**
     * Static scratch fields used by the sort and the face loops. Their values are not needed
     * between calls.
     */
    public static Sprite swapTemp;
    public static Material2 currentFace;
    public int width;
    public int height;

    /**
     * Each find method walks its list from the head and returns the first element whose name
     * equals the argument, so with duplicate names the earliest added wins. findLamp, findCamera
     * and findObject return null when nothing matches.
     */
    public final Shape findLamp(String name) {
        Shape shape = lamps;
        for (; shape != null; shape = shape.next)
            if (name.equals(shape.name))
                return shape;

        return null;
    }

    public final Camera findCamera(String name) {
        Camera camera = cameras;
        for (; camera != null; camera = camera.next)
            if (name.equals(camera.name))
                return camera;

        return null;
    }

    public final MeshModel findObject(String name) {
        MeshModel model = objects;
        for (; model != null; model = model.nextModel)
            if (name.equals(model.name))
                return model;

        return null;
    }

    // Falls back to the first material when no name matches.
    public final Material findMaterial(String name) {
        Material material = materials;
        for (; material != null; material = material.next)
            if (name.equals(material.name))
                return material;

        return materials;
    }

    /**
     * Appends a new material at the tail and makes it the recent material. The first call also
     * sets the head.
     */
    public final void addMaterial(String name) {
        if (lastMaterialAdded == null) {
            lastMaterialAdded = new Material();
            lastMaterialAdded.next = null;
            materials = lastMaterialAdded;
        } else {
            Material material = new Material();
            lastMaterialAdded.next = material;
            lastMaterialAdded = material;
            lastMaterialAdded.next = null;
        }
        lastMaterialAdded.name = name;
        recentMaterial = lastMaterialAdded;
        materialCount++;
    }

    /**
     * Links the given sprite object itself into the list, overwriting its next field, and counts
     * it so that setup can size sortedSprites.
     */
    public final void addSprite(Sprite sprite) {
        if (lastSprite == null) {
            lastSprite = sprite;
            lastSprite.next = null;
            sprites = lastSprite;
        } else {
            Sprite sprite1 = sprite;
            lastSprite.next = sprite1;
            lastSprite = sprite1;
            lastSprite.next = null;
        }
        spriteCount++;
    }

    /**
     * Lamps are not counted. The new lamp becomes recentLamp.
     */
    public final void addLamp(String name) {
        if (lastLamp == null) {
            lastLamp = new Shape();
            lastLamp.next = null;
            lamps = lastLamp;
        } else {
            Shape shape = new Shape();
            lastLamp.next = shape;
            lastLamp = shape;
            lastLamp.next = null;
        }
        lastLamp.name = name;
        recentLamp = lastLamp;
    }

    /**
     * Each added camera becomes the active camera, so the one added last is used for rendering
     * unless activeCamera is changed.
     */
    public final void addCamera(String name) {
        if (lastCamera == null) {
            lastCamera = new Camera();
            lastCamera.next = null;
            cameras = lastCamera;
        } else {
            Camera camera = new Camera();
            lastCamera.next = camera;
            lastCamera = camera;
            lastCamera.next = null;
        }
        lastCamera.name = name;
        activeCamera = lastCamera;
    }

    /**
     * Also points the model's scene field back at this scene.
     */
    public final void addObject(MeshModel model) {
        if (lastObject == null) {
            lastObject = model;
            lastObject.nextModel = null;
            objects = lastObject;
        } else {
            MeshModel model1 = model;
            lastObject.nextModel = model1;
            lastObject = model1;
            lastObject.nextModel = null;
        }
        lastObject.scene = this;
        recentObject = lastObject;
    }

    /**
     * Order matters here. Face and particle totals must be known before the render queue is sized.
     * Normals must exist before the key tracks are prepared. Every face gets a material before the
     * rasterizer starts.
     */
    public final void setup() {
        // Set first, so advance starts working once setup returns.
        initialized = true;
        vertexCount = 0;
        faceCount = 0;

        // Both counts are recomputed from scratch, from each model's own totals.
        for (MeshModel model = objects; model != null; model = model.nextModel) {
            faceCount += model.faceCount;
            vertexCount += model.vertexCount;
        }

        totalRenderItems = faceCount + particleCount;
        // One entry per face and particle, which is the most collectVisibleFaces can queue in a
        // frame. The entries are created here, so per-frame code only rewrites their fields.
        renderQueue = new DepthEntry[totalRenderItems];
        for (int i = 0; i < totalRenderItems; i++)
            renderQueue[i] = new DepthEntry();

        sortedSprites = new Sprite[spriteCount];
        // Vertex-face lists are built before computeNormals is called on each model.
        for (MeshModel model = objects; model != null; model = model.nextModel) {
            model.buildVertexFaceLists();
            model.computeNormals();
        }

        // A default camera is added when there are faces with vertices, or particles, to draw.
        if (cameras == null && (faceCount != 0 && vertexCount != 0 || particleCount != 0)) {
            if (verbose)
                System.out.println("camera missing: adding camera ('camera')");
            // addCamera also makes this camera the active one.
            addCamera("camera");
        }

        MeshModel model2 = objects;
        for (; model2 != null; model2 = model2.nextModel) {
            // Every key track of every model, lamp and camera is prepared, with this scene passed
            // in.
            model2.positionTrack.sortAndMeasure(this);
            model2.rotationTrack.sortAndMeasure(this);
            model2.scaleTrack.sortAndMeasure(this);
        }

        Shape shape = lamps;
        for (; shape != null; shape = shape.next)
            shape.positionTrack.sortAndMeasure(this);

        Camera camera = cameras;
        for (; camera != null; camera = camera.next) {
            camera.positionTrack.sortAndMeasure(this);
            camera.targetTrack.sortAndMeasure(this);
            camera.fovTrack.sortAndMeasure(this);
            camera.rollTrack.sortAndMeasure(this);
        }

        MeshModel model3 = objects;
        for (; model3 != null; model3 = model3.nextModel) {
            model3.flush();
            model3.computeBoundRadius();
            // Faces with no material get the shared default material, so later stages can rely on
            // material being set.
            for (int j = 0; j < model3.faceCount; j++)
                if (model3.faces[j].material == null) {
                    if (verbose)
                        System.out.println((new StringBuffer()).append("object ").append(model3.name)
                                .append(" face no. ").append(j)
                                .append(" has no material attached. Attaching default material.").toString());
                    model3.faces[j].material = defaultMaterial;
                }

        }

        if (rasterizer == null && verbose)
            System.out.println("jvector rasterizer has not been set!");
        rasterizer.init();
        if (verbose)
            System.out.println((new StringBuffer()).append("faces:").append(faceCount)
                    .append("  vertices:").append(vertexCount)
                    .append("  particles:").append(particleCount)
                    .append("  images:").append(spriteCount).toString());
        // A garbage collection is requested after the setup allocations, before frames start.
        System.gc();
    }

    public final void drawFrame(Graphics g, int x, int y) {
        rasterizer.paintFrame(g, x, y);
    }

    /**
     * Runs one frame in three steps: advance moves and culls, renderScene lights and projects, and
     * drawSprites sorts the sprites and hands everything to the rasterizer. This method does not
     * paint; drawFrame does.
     */
    public final void render(float time) {
        advance(time);
        renderScene();
        drawSprites();
    }

    /**
     * Copies the visible sprites, in list order, to the front of sortedSprites. Only the first
     * filled slots are valid, and they are passed on together with the face queue and
     * visibleCount.
     */
    public final void drawSprites() {
        int filled = 0;
        int idx = 0;
        for (Sprite s = sprites; s != null; s = s.next)
            if (s.visible) {
                sortedSprites[idx++] = s;
                filled++;
            }

        // With zero or one visible sprite there is nothing to sort.
        if (filled > 1)
            quickSort(0, filled - 1);
        rasterizer.render(activeCamera, renderQueue, visibleCount, sortedSprites, filled);
    }

    // Sorts the visible sprites by ascending drawOrder.
    private final void quickSort(int lo0, int hi0) {
        int i = lo0;
        int j = hi0;
        // The pivot is the drawOrder of the middle element, at (lo0 + hi0) >> 1 because + binds
        // tighter than >>. For example, with drawOrders 3,1,2 the pivot is 1, the scans stop at
        // indexes 0 and 1, and the swap gives 1,3,2 with i=1 and j=0. Only the right part 1..2
        // then recurses, and its swap gives 1,2,3.
        int pivot = sortedSprites[lo0 + hi0 >> 1].drawOrder;

        do {
            while (sortedSprites[i].drawOrder < pivot)
                i++;
            while (pivot < sortedSprites[j].drawOrder)
                j--;
            // Keys equal to the pivot are swapped too. Both indexes step past the swapped pair,
            // and the loop ends once they cross.
            if (i <= j) {
                swapTemp = sortedSprites[j];
                sortedSprites[j] = sortedSprites[i];
                sortedSprites[i] = swapTemp;
                i++;
                j--;
            }
        } while (i <= j);

        // A side is recursed into only when it holds at least two elements.
        if (lo0 < j)
            quickSort(lo0, j);
        if (i < hi0)
            quickSort(i, hi0);
    }

    /**
     * Does nothing without an active camera. Lighting, particle projection and outline marking run
     * before the camera's clip planes are refreshed and each model is projected.
     */
    public final void renderScene() {
        if (activeCamera == null)
            return;
        lightObjects();
        projectParticles();
        markOutlineEdges();

        activeCamera.updateClipPlanes();
        for (MeshModel model = objects; model != null; model = model.nextModel)
            model.project(activeCamera);
    }

    /**
     * Runs only after setup has set initialized. The time is applied first because transformAll
     * then uses each model's rotation, translation and scale. collectVisibleFaces comes last
     * because it reads the view-space vertices that transformAll writes.
     */
    public final void advance(float t) {
        if (initialized) {
            setTime(t);
            transformAll();
            refreshMeshes();
            collectVisibleFaces();
        }
    }

    /**
     * Writes the same time value into the time field of every object, lamp, camera and particle,
     * then lets Animator apply the transforms.
     */
    public final void setTime(float t) {
        for (MeshModel model = objects; model != null; model = model.nextModel)
            model.time = t;

        for (Shape shape = lamps; shape != null; shape = shape.next)
            shape.time = t;

        for (Camera cam = cameras; cam != null; cam = cam.next)
            cam.time = t;

        for (Segment seg = particles; seg != null; seg = seg.next)
            seg.time = t;

        // Transforms are applied only after every element carries the new time.
        Animator.applyTransforms(this);
    }

    /**
     * The normalsStale flag works as a one-shot request: normals are recomputed once and the flag
     * is cleared.
     */
    public final void refreshMeshes() {
        for (MeshModel model = objects; model != null; model = model.nextModel) {
            if (model.normalsStale) {
                model.computeNormals();
                model.normalsStale = false;
            }
        }
    }

    /**
     * For models with outlined set, counts how often each edgeA, edgeB and edgeC id occurs among
     * the queued faces. A face's outlineA, outlineB or outlineC is set when that edge id occurs
     * exactly once. Counters are reset only for models that are not disabled.
     */
    private final void markOutlineEdges() {
        for (MeshModel model = objects; model != null; model = model.nextModel)
            if (!model.disabled)
                model.resetCounters();

        for (int entry = 0; entry < visibleCount; entry++) {
            // Particle entries have no face and are skipped.
            currentFace = renderQueue[entry].face;
            if (currentFace == null)
                continue;
            currentFace.outlineA = false;
            currentFace.outlineB = false;
            currentFace.outlineC = false;
            MeshModel owner = currentFace.owner;
            // Only outlined models are counted, and each queued face adds one to each of its three
            // edge ids. For example, an edge shared by two queued faces ends at 2 and is not
            // outlined, while an edge of only one queued face ends at 1 and is outlined.
            if (owner.outlined) {
                int edge = currentFace.edgeA;
                owner.counters[edge]++;
                edge = currentFace.edgeB;
                owner.counters[edge]++;
                edge = currentFace.edgeC;
                owner.counters[edge]++;
            }
        }

        // This pass reads the counters for every face of an outlined model, whether the face was
        // queued or not.
        for (MeshModel model = objects; model != null; model = model.nextModel) {
            if (!model.outlined)
                continue;
            int count = model.faceCount;
            for (int i = 0; i < count; i++) {
                currentFace = model.faces[i];
                int c = model.counters[currentFace.edgeA];
                if (c == 1)
                    currentFace.outlineA = true;
                c = model.counters[currentFace.edgeB];
                if (c == 1)
                    currentFace.outlineB = true;
                c = model.counters[currentFace.edgeC];
                if (c == 1)
                    currentFace.outlineC = true;
            }
        }
    }

    /**
     * Disabled models get no lighting. Each enabled model receives the whole lamp list.
     */
    private final void lightObjects() {
        for (MeshModel model = objects; model != null; model = model.nextModel)
            if (!model.disabled)
                model.applyLighting(lamps);
    }

    /**
     * Without an active camera nothing is transformed. The view matrix is refreshed first because
     * every model, lamp and particle matrix ends with it.
     */
    public final void transformAll() {
        if (activeCamera == null)
            return;
        activeCamera.updateViewMatrix();

        MeshModel model = objects;
        for (; model != null; model = model.nextModel)
            if (!model.disabled) {
                // The matrix is composed as rotation, then translation, then the camera view.
                matrix.setMatrix(model.rotation.matrix);
                matrix.multiply(model.translation.matrix);
                matrix.multiply(activeCamera.viewMatrix.matrix);

                // Transforming the zeroed origin gives the model's pivot in view space, and this
                // is computed before isInView is called.
                model.viewOrigin.posZ = model.viewOrigin.posY = model.viewOrigin.posX = 0.0D;
                matrix.transformPoint(model.viewOrigin, model.viewOrigin);

                model.isInView(activeCamera);
                // A model found not visible skips all of its vertex work for this frame.
                if (!model.visible)
                    continue;
                if (model.useVertexNormals)
                    matrix.transformPointArrayLinear(model.positions, model.viewVertices, model.vertexCount);
                if (model.useFaceNormals)
                    matrix.transformSegments(model.faces, model.faceCount);

                // Scale is applied after the normal transforms, so those use the unscaled matrix.
                // The positions, and the projection computed from them, use the scaled matrix.
                matrix.scale(model.scale.posX, model.scale.posY, model.scale.posZ);
                matrix.transformPoints(model.positions, model.viewVertices, model.vertexCount);
                model.computeProjection(model.screenVertices, model.viewVertices, width, height, activeCamera.fov);
            } else {
                // Disabled models are never drawn.
                model.visible = false;
            }

        Shape shape = lamps;
        for (; shape != null; shape = shape.next) {
            // Lamps use only the view matrix, so their position is taken as already being in world
            // space.
            matrix.setMatrix(activeCamera.viewMatrix.matrix);
            matrix.transformVector(shape.position, shape.viewPosition);
        }

        Segment seg = particles;
        for (; seg != null; seg = seg.next) {
            matrix.setMatrix(seg.rotation.matrix);
            matrix.multiply(seg.translation.matrix);
            matrix.multiply(activeCamera.viewMatrix.matrix);
            // As with models, transforming the particle's zeroed origin by its own matrix gives
            // its position in view space.
            seg.viewPosition.posZ = seg.viewPosition.posY = seg.viewPosition.posX = 0.0D;
            matrix.transformVector(seg.viewPosition, seg.viewPosition);
        }
    }

    /**
     * Rebuilds the depth queue from scratch each frame: faces of visible models first, then
     * particles, with visibleCount as the fill level.
     */
    public final void collectVisibleFaces() {
        visibleCount = 0;

        for (MeshModel model = objects; model != null; model = model.nextModel)
            if (model.visible) {
                int faceCount = model.faceCount;
                for (int f = 0; f < faceCount; f++) {
                    currentFace = model.faces[f];
                    Vertex2 p0 = model.viewVertices[currentFace.vertexA];
                    Vertex2 p1 = model.viewVertices[currentFace.vertexB];
                    Vertex2 p2 = model.viewVertices[currentFace.vertexC];

                    // The flag is cleared for every face of a visible model and set again only if
                    // the face is queued.
                    currentFace.queued = false;
                    // Orientation test of the face's triangle against the view origin.
                    double lhs = p0.posX * (p1.posY * p2.posZ - p1.posZ * p2.posY)
                            - p0.posY * (p1.posX * p2.posZ - p1.posZ * p2.posX);
                    // lhs minus rhs is the determinant of the three view-space points. For
                    // example, p0=(0,0,1), p1=(1,0,1) and p2=(0,1,1) give lhs=0 and rhs=-1, a
                    // determinant of 1, so the face counts as facing.
                    double rhs = p0.posZ * (p1.posY * p2.posX - p1.posX * p2.posY);
                    // A zero result counts as facing. With cullBackFaces off, every face of a
                    // visible model is queued.
                    boolean facing = !(lhs < rhs);
                    if (facing && model.cullBackFaces || !model.cullBackFaces) {
                        currentFace.queued = true;
                        renderQueue[visibleCount].face = currentFace;
                        renderQueue[visibleCount].particle = null;
                        // The centroid is the plain mean of the three view-space corners, and its
                        // z is used as the sort depth.
                        currentFace.centroid.posX = (p0.posX + p1.posX + p2.posX) / 3D;
                        currentFace.centroid.posY = (p0.posY + p1.posY + p2.posY) / 3D;
                        double depth = (p0.posZ + p1.posZ + p2.posZ) / 3D;
                        currentFace.centroid.posZ = depth;
                        renderQueue[visibleCount].depth = depth;
                        visibleCount++;
                    }
                }
            }

        Segment seg = particles;
        for (; seg != null; seg = seg.next) {
            boolean visible = true;
            // Particles whose projected z is below 1 are left out. Each particle that is kept
            // carries that z as its depth.
            if (seg.screenPosition.posZ < 1.0D)
                visible = false;
            if (visible) {
                renderQueue[visibleCount].face = null;
                renderQueue[visibleCount].particle = seg;
                renderQueue[visibleCount].depth = seg.screenPosition.posZ;
                visibleCount++;
            }
        }
    }

    /**
     * Projects each particle's view position onto the screen, using the screen centre cx, cy. fov
     * * PI / 360 is half the field of view converted from degrees to radians. With a width of 320
     * and fov 90 the tangent is 1, so fovx is 160.
     */
    private final void projectParticles() {
        if (activeCamera == null)
            return;
        double w = width;
        double h = height;
        double cx = w / 2D;
        double cy = h / 2D;
        double fovx = cx / Math.tan(activeCamera.fov * Math.PI / 360D);
        double fovy = h / Math.tan(activeCamera.fov * Math.PI / 360D);
        for (Segment seg = particles; seg != null; seg = seg.next) {
            seg.viewPosition.projectInto(seg.screenPosition, fovx, fovy, cx, cy);
        }
    }

    public final void setRasterizer(CanvasBase c) {
        rasterizer = c;
    }

    /**
     * Sets the same ambient colour on every material in the list. defaultMaterial is not in the
     * list.
     */
    public final void setAmbient(double r, double g, double b) {
        Material mat = materials;
        for (; mat != null; mat = mat.next)
            mat.setAmbient(r, g, b);
    }

    public final void disableVerbose() {
        verbose = false;
    }

    /**
     * Verbose logging starts switched on. width and height are used in the particle and model
     * projection.
     */
    public Scene(int w, int h) {
        verbose = true;
        initialized = false;
        matrix = new Matrix();
        setAmbient(0.0D, 0.0D, 0.0D);
        height = h;
        width = w;
        // Kept outside the materials list, so findMaterial never returns it and setAmbient never
        // changes it.
        defaultMaterial = new Material();
    }
}
