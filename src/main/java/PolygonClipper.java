/**
 * Draws one triangular mesh face. It writes normal-derived shading or texture values onto the
 * corners, clips the triangle against the camera's clip planes when any corner is hidden, projects
 * the result, and hands triangles to a LightingPass and edge and outline lines to a LineDrawer.
 * renderPolygon calls clipAndDraw. That method either draws the mesh's screen vertices directly or
 * runs a Sutherland–Hodgman style clip that alternates between two static vertex rings, and then
 * fan-triangulates what remains. drawTriangle picks a fill routine from three 8-bit fields of the
 * material flags, while drawEdge, drawSplitEdge and drawOutline pick line routines from the face's
 * blend and width fields. The clip rings, focal lengths and distance temporaries are static and so
 * are shared by every instance, while the scratch vertices and the tile size and shift belong to
 * each instance.
 */
public class PolygonClipper {
    /**
     * Start point of the edge that drawSplitEdge cuts. It is reused on every call and ends up
     * holding either a clipped and projected point or a copy of a screen vertex.
     */
    public Vertex2 scratchStart;
    /**
     * Partner of scratchStart, filled in the same way from the second end of the edge.
     */
    public Vertex2 scratchEnd;
    /**
     * Ring read during the current clip pass. Once the plane loop in clipAndDraw finishes, it
     * holds the final clipped polygon that is projected and drawn.
     */
    public static Vertex2[] currentRing;
    /**
     * Ring written during the current clip pass; it swaps roles with currentRing after each plane.
     */
    public static Vertex2[] nextRing;
    /**
     * Horizontal focal length from the last clipped draw: half the width divided by the tangent of
     * half the field of view. Being static, it is shared by all instances.
     */
    public static double focalX;
    /**
     * Vertical focal length from the last clipped draw. Both focal values are also passed into
     * drawSplitEdge as arguments.
     */
    public static double focalY;
    /**
     * Tile size passed to every fill routine. setTileSize keeps it a power of two from 1 to 32768.
     */
    public int tileSize;
    /**
     * Base-two logarithm of tileSize, for example 4 for 16.
     */
    public int tileShift;
    /**
     * Temporary used only inside copyVertex to hold the destination's plane-distance array. It is
     * static, so all instances share it.
     */
    public static double[] dstDistances;
    /**
     * Temporary used only inside copyVertex to hold the source's plane-distance array.
     */
    public static double[] srcDistances;
    /**
     * Two rings of 15 vertices each, shared by all instances and filled by the constructor.
     * Starting from 3 vertices, a plane can add at most one vertex to a convex ring in exact
     * arithmetic, so 15 slots cover up to 12 clip planes.
     */
    public static Vertex2[][] clipBuffers = new Vertex2[2][15];

    /**
     * Entry point for one face; width and height are the target size in pixels. The two mode
     * blocks below must run before clipAndDraw, because the clipper copies the values they write
     * from the view vertices.
     */
    public final void renderPolygon(LightingPass lightingPass, LineDrawer lines, int width, int height, Material2 face, Camera camera) {
        // colour mode sits in bits 8..15 of the material's flags, mapping mode in bits 0..7
        int colorType = ((face.material.flags >> 8) & 0xff) << 8;
        // mapType is the low byte of the same flags word. For example, flags 0x20302 give
        // colorType 768 (3 << 8) and mapType 2.
        int mapType = face.material.flags & 0xff;

        // Colour mode 768 derives red and green from the x and y of each corner's normal. A
        // component in -1..1 lands in about 0..65536, centred on 32768: 0.5 gives 16384 + 32768 =
        // 49152, and the int cast truncates toward zero. The values are stored on the mesh's own
        // vertex objects, so they remain after the call.
        if (colorType == 768) {
            Vertex2 color1 = face.owner.screenVertices[face.vertexA];
            Vertex2 color2 = face.owner.screenVertices[face.vertexB];
            Vertex2 color3 = face.owner.screenVertices[face.vertexC];
            Vertex2 vertex1 = face.owner.viewVertices[face.vertexA];
            Vertex2 vertex2 = face.owner.viewVertices[face.vertexB];
            Vertex2 vertex3 = face.owner.viewVertices[face.vertexC];
            // fixed-point lookup coordinates derived from the vertex normals
            color1.red = (int) (vertex1.normal.posX * 128.0 * 256.0) + 32768;
            color1.green = (int) (vertex1.normal.posY * 128.0 * 256.0) + 32768;
            color2.red = (int) (vertex2.normal.posX * 128.0 * 256.0) + 32768;
            color2.green = (int) (vertex2.normal.posY * 128.0 * 256.0) + 32768;
            color3.red = (int) (vertex3.normal.posX * 128.0 * 256.0) + 32768;
            color3.green = (int) (vertex3.normal.posY * 128.0 * 256.0) + 32768;
            // The same coordinates are also written onto the view vertices. The clipping path
            // copies from those vertices, so without this a clipped face would interpolate stale
            // values.
            vertex1.red = color1.red;
            vertex1.green = color1.green;
            vertex2.red = color2.red;
            vertex2.green = color2.green;
            vertex3.red = color3.red;
            vertex3.green = color3.green;
        }

        // Mapping mode 3 applies the same normal mapping to texture coordinates, but with the axes
        // swapped compared with colour mode 768: texU comes from normal y and texV from normal x.
        // Both blocks run for the same face when colorType is 768 and mapType is 3.
        if (mapType == 3) {
            Vertex2 color1 = face.owner.screenVertices[face.vertexA];
            Vertex2 color2 = face.owner.screenVertices[face.vertexB];
            Vertex2 color3 = face.owner.screenVertices[face.vertexC];
            Vertex2 vertex1 = face.owner.viewVertices[face.vertexA];
            Vertex2 vertex2 = face.owner.viewVertices[face.vertexB];
            Vertex2 vertex3 = face.owner.viewVertices[face.vertexC];
            color1.texU = (int) (vertex1.normal.posY * 128.0 * 256.0) + 32768;
            color2.texU = (int) (vertex2.normal.posY * 128.0 * 256.0) + 32768;
            color3.texU = (int) (vertex3.normal.posY * 128.0 * 256.0) + 32768;
            color1.texV = (int) (vertex1.normal.posX * 128.0 * 256.0) + 32768;
            color2.texV = (int) (vertex2.normal.posX * 128.0 * 256.0) + 32768;
            color3.texV = (int) (vertex3.normal.posX * 128.0 * 256.0) + 32768;
            // These are mirrored onto the view vertices for the same reason as the colour mode 3
            // values: the clipper reads them from there.
            vertex1.texU = color1.texU;
            vertex2.texU = color2.texU;
            vertex3.texU = color3.texU;
            vertex1.texV = color1.texV;
            vertex2.texV = color2.texV;
            vertex3.texV = color3.texV;
        }

        // The int width and height widen to double here. clipAndDraw casts them back to int for
        // drawing and keeps the doubles for the focal lengths.
        clipAndDraw(lightingPass, lines, camera, face, width, height);
    }

    /**
     * When all three corners are visible, the face is drawn straight from the screen vertices.
     * Otherwise it is clipped in the 3D space of the view vertices and then projected here.
     */
    private final void clipAndDraw(LightingPass lightingPass, LineDrawer lines, Camera camera, Material2 face, double width, double height) {
        // Index of the buffer that currentRing points at; it is flipped with XOR after each plane.
        int activeRing = 0;
        // Decoded the same way as in renderPolygon. These two values decide which attributes
        // copyVertex and the clip interpolation carry along.
        int mapType = face.material.flags & 0xff;
        int colorType = ((face.material.flags >> 8) & 0xff) << 8;
        // Number of entries read from each vertex's planeDistances and copied by copyVertex.
        int clipPlaneCount = camera.clipPlanes.count;
        MeshModel mesh = face.owner;
        Vertex2 v1 = mesh.viewVertices[face.vertexA];
        Vertex2 v2 = mesh.viewVertices[face.vertexB];
        Vertex2 v3 = mesh.viewVertices[face.vertexC];

        // The fast path needs every corner visible. A single hidden corner sends the whole face
        // through the clipper, however small the hidden part is.
        if (v1.visible && v2.visible && v3.visible) {
            Vertex2 c1 = mesh.screenVertices[face.vertexA];
            Vertex2 c2 = mesh.screenVertices[face.vertexB];
            Vertex2 c3 = mesh.screenVertices[face.vertexC];
            // The screen vertices' visible flags are set to match, mirroring the copy the clipped
            // branch makes from the view vertices.
            c1.visible = true;
            c2.visible = true;
            c3.visible = true;
            // Draws straight from the mesh's screen vertices; this path never touches the clip
            // rings.
            drawTriangle(lightingPass, (int) width, face, c1, c2, c3);
            // The flags pick edges: visibleC draws edge 1-2, visibleB draws edge 2-3, and
            // visibleA draws edge 3-1.
            if (face.visibleC) {
                drawEdge(lines, (int) width, (int) height, face, c1, c2);
            }

            if (face.visibleB) {
                drawEdge(lines, (int) width, (int) height, face, c2, c3);
            }

            if (face.visibleA) {
                // c1 is passed before c3, so this line runs from the first corner to the third.
                // The clipped branch passes the same edge from C to A.
                drawEdge(lines, (int) width, (int) height, face, c1, c3);
            }

            // Outlines are drawn after the fill and the edges on both paths, so they end up on top
            // in draw order.
            drawOutline(lines, (int) width, (int) height, face, c1, c2, c3);
        } else {
            // Copies the three view-space corners into the first ring. The view vertices
            // themselves are never moved by clipping.
            copyVertex(clipBuffers[0][0], v1, clipPlaneCount, mapType, colorType);
            copyVertex(clipBuffers[0][1], v2, clipPlaneCount, mapType, colorType);
            copyVertex(clipBuffers[0][2], v3, clipPlaneCount, mapType, colorType);
            // currentRing starts on buffer 0 and nextRing on buffer 1.
            currentRing = clipBuffers[activeRing];
            nextRing = clipBuffers[activeRing ^ 1];
            // With no clip planes the loop is skipped, and these three copies are projected and
            // drawn as a single triangle.
            int outputCount = 3;

            // clip the polygon against each plane in turn, alternating between the two buffers
            for (int plane = 0; plane < clipPlaneCount; ++plane) {
                // Each pass walks every edge of currentRing, from each vertex to its successor,
                // and writes the kept and cut vertices into nextRing.
                int inputCount = outputCount;
                outputCount = 0;

                for (int index = 0; index < inputCount; ++index) {
                    int nextIndex = index + 1;
                    // The last vertex pairs with vertex 0 to close the ring.
                    if (nextIndex == inputCount) {
                        nextIndex = 0;
                    }

                    Vertex2 current = currentRing[index];
                    Vertex2 next = currentRing[nextIndex];
                    // A distance of exactly 0 counts as inside, so a corner lying on the plane is
                    // kept.
                    if (current.planeDistances[plane] >= 0.0) {
                        copyVertex(nextRing[outputCount], current, clipPlaneCount, mapType, colorType);
                        ++outputCount;
                    }

                    double fraction;
                    Vertex2 clipped;
                    double dx;
                    double dy;
                    double dz;
                    double firstDelta;
                    // Outside-to-inside edge: the new vertex starts as a copy of current and moves
                    // toward next by fraction. With current distance -2 and next distance 6,
                    // fraction is 2 / 8 = 0.25, a quarter of the way along the edge, where the two
                    // distances interpolate to 0.
                    if (next.planeDistances[plane] >= 0.0 && current.planeDistances[plane] < 0.0) {
                        // next minus current is positive in this branch, so the divisor is never
                        // zero and fraction stays in (0, 1].
                        fraction = Math.abs(current.planeDistances[plane] / (next.planeDistances[plane] - current.planeDistances[plane]));
                        // Copying current first brings along its texture, colour and distance
                        // values, which the lines below then shift by the same fraction.
                        copyVertex(nextRing[outputCount], current, clipPlaneCount, mapType, colorType);
                        dx = next.posX - current.posX;
                        dy = next.posY - current.posY;
                        dz = next.posZ - current.posZ;
                        (clipped = nextRing[outputCount]).posX += dx * fraction;
                        clipped.posY += dy * fraction;
                        clipped.posZ += dz * fraction;
                        // Only the attributes that copyVertex carries for the active modes are
                        // interpolated. The other fields of the slot keep whatever it last held.
                        if (mapType == 2 || mapType == 3) {
                            firstDelta = next.texU - current.texU;
                            double secondDelta = next.texV - current.texV;
                            clipped = nextRing[outputCount];
                            // Interpolated values are truncated to int, so 100.7 becomes 100.
                            clipped.texU = (int) (clipped.texU + firstDelta * fraction);
                            clipped = nextRing[outputCount];
                            clipped.texV = (int) (clipped.texV + secondDelta * fraction);
                        }

                        // Colour mode 512 carries blue, alpha and intensity, and mode 768 carries
                        // the red and green written in renderPolygon. Mode 256 interpolates no
                        // colour.
                        if (colorType == 512) {
                            firstDelta = next.blue - current.blue;
                            double secondDelta = next.alpha - current.alpha;
                            double thirdDelta = next.intensity - current.intensity;
                            clipped = nextRing[outputCount];
                            clipped.blue = (int) (clipped.blue + firstDelta * fraction);
                            clipped = nextRing[outputCount];
                            clipped.alpha = (int) (clipped.alpha + secondDelta * fraction);
                            clipped = nextRing[outputCount];
                            clipped.intensity = (int) (clipped.intensity + thirdDelta * fraction);
                        } else if (colorType == 768) {
                            firstDelta = next.red - current.red;
                            double secondDelta = next.green - current.green;
                            clipped = nextRing[outputCount];
                            clipped.red = (int) (clipped.red + firstDelta * fraction);
                            clipped = nextRing[outputCount];
                            clipped.green = (int) (clipped.green + secondDelta * fraction);
                        }

                        // Distances are recomputed from the new position for every plane. The
                        // copied values belong to current and would misclassify the point against
                        // later planes.
                        nextRing[outputCount].computePlaneDistances(camera);
                        ++outputCount;
                    }

                    double thirdDelta;
                    double secondDelta;
                    // Inside-to-outside edge: the new vertex starts as a copy of next and moves
                    // back toward current. With current distance 3 and next distance -1, fraction
                    // is 1 / 4 = 0.25, measured from next. The intersection follows current in the
                    // output, which keeps the ring's winding order.
                    if (next.planeDistances[plane] < 0.0 && current.planeDistances[plane] >= 0.0) {
                        // current minus next is positive here, so the divisor is never zero.
                        fraction = Math.abs(next.planeDistances[plane] / (current.planeDistances[plane] - next.planeDistances[plane]));
                        // The two crossing cases cannot both fire for one edge, since their sign
                        // tests exclude each other.
                        copyVertex(nextRing[outputCount], next, clipPlaneCount, mapType, colorType);
                        dx = current.posX - next.posX;
                        dy = current.posY - next.posY;
                        dz = current.posZ - next.posZ;
                        (clipped = nextRing[outputCount]).posX += dx * fraction;
                        clipped.posY += dy * fraction;
                        clipped.posZ += dz * fraction;
                        if (mapType == 2 || mapType == 3) {
                            firstDelta = current.texU - next.texU;
                            secondDelta = current.texV - next.texV;
                            clipped = nextRing[outputCount];
                            clipped.texU = (int) (clipped.texU + firstDelta * fraction);
                            clipped = nextRing[outputCount];
                            clipped.texV = (int) (clipped.texV + secondDelta * fraction);
                        }

                        if (colorType == 512) {
                            firstDelta = current.blue - next.blue;
                            secondDelta = current.alpha - next.alpha;
                            thirdDelta = current.intensity - next.intensity;
                            clipped = nextRing[outputCount];
                            clipped.blue = (int) (clipped.blue + firstDelta * fraction);
                            clipped = nextRing[outputCount];
                            clipped.alpha = (int) (clipped.alpha + secondDelta * fraction);
                            clipped = nextRing[outputCount];
                            clipped.intensity = (int) (clipped.intensity + thirdDelta * fraction);
                        } else if (colorType == 768) {
                            firstDelta = current.red - next.red;
                            secondDelta = current.green - next.green;
                            clipped = nextRing[outputCount];
                            clipped.red = (int) (clipped.red + firstDelta * fraction);
                            clipped = nextRing[outputCount];
                            clipped.green = (int) (clipped.green + secondDelta * fraction);
                        }

                        nextRing[outputCount].computePlaneDistances(camera);
                        ++outputCount;
                    }
                }

                // After the swap, currentRing is the buffer just written, so when the loop ends it
                // holds the final polygon. If a pass leaves 0 vertices, later passes do nothing
                // and no triangle is drawn.
                activeRing ^= 1;
                currentRing = clipBuffers[activeRing];
                nextRing = clipBuffers[activeRing ^ 1];
            }

            // Projection runs only on this clipped path; the fast path uses screenVertices as they
            // are.
            double halfWidth = width / 2.0;
            double halfHeight = height / 2.0;
            // fov is in degrees, so fov * PI / 360 is half the angle in radians. With fov 90 and
            // width 640, the tangent is 1 and focalX is 320.
            focalX = halfWidth / Math.tan(camera.fov * Math.PI / 360.0);
            // focalY divides the full height, not half of it: with fov 90 and height 480 it is
            // 480.
            focalY = height / Math.tan(camera.fov * Math.PI / 360.0);

            for (int index = 0; index < outputCount; ++index) {
                // projectToScreen is called on the ring vertices themselves, and these same
                // objects are what drawTriangle receives below.
                currentRing[index].projectToScreen(focalX, focalY, halfWidth, halfHeight);
            }

            // fan-triangulate the clipped polygon
            for (int index = 3; index <= outputCount; ++index) {
                // A ring of n vertices gives n - 2 triangles that share vertex 0. With 5 vertices
                // these are (0,1,2), (0,2,3) and (0,3,4); fewer than 3 vertices draws nothing. A
                // fan works because cutting a triangle with planes leaves a convex polygon.
                drawTriangle(lightingPass, (int) width, face, currentRing[0], currentRing[index - 2], currentRing[index - 1]);
            }

            // Visibility is taken back from the unclipped view vertices, so edge and outline
            // drawing can tell which corners were actually on screen.
            Vertex2 c1 = mesh.screenVertices[face.vertexA];
            Vertex2 c2 = mesh.screenVertices[face.vertexB];
            Vertex2 c3 = mesh.screenVertices[face.vertexC];
            c1.visible = mesh.viewVertices[face.vertexA].visible;
            c2.visible = mesh.viewVertices[face.vertexB].visible;
            c3.visible = mesh.viewVertices[face.vertexC].visible;
            if (face.visibleC) {
                // Edges are redrawn from the original corners, not from the clipped ring, so the
                // cuts made by clip planes never get edge lines.
                drawSplitEdge(lines, camera, focalX, focalY, (int) width, (int) height, face, mesh.screenVertices[face.vertexA], mesh.screenVertices[face.vertexB], mesh.viewVertices[face.vertexA], mesh.viewVertices[face.vertexB]);
            }

            if (face.visibleB) {
                drawSplitEdge(lines, camera, focalX, focalY, (int) width, (int) height, face, mesh.screenVertices[face.vertexB], mesh.screenVertices[face.vertexC], mesh.viewVertices[face.vertexB], mesh.viewVertices[face.vertexC]);
            }

            if (face.visibleA) {
                // This edge is passed from C to A, whereas the fast path draws it from A to C.
                drawSplitEdge(lines, camera, focalX, focalY, (int) width, (int) height, face, mesh.screenVertices[face.vertexC], mesh.screenVertices[face.vertexA], mesh.viewVertices[face.vertexC], mesh.viewVertices[face.vertexA]);
            }

            // The outline still uses the unclipped screen vertices c1 and c2, even when one of
            // them was hidden.
            drawOutline(lines, (int) width, (int) height, face, c1, c2, c3);
        }
    }

    /**
     * Copies position, the attributes of the active mapping and colour modes, and the first
     * planeCount plane distances. Fields of other modes are left as dst already held them. Both
     * planeDistances arrays need at least planeCount entries, or System.arraycopy throws.
     */
    private final void copyVertex(Vertex2 dst, Vertex2 src, int planeCount, int mapType, int colorType) {
        dst.posX = src.posX;
        dst.posY = src.posY;
        dst.posZ = src.posZ;
        // Mapping modes 2 and 3 carry texU and texV; modes 0 and 1 carry no texture coordinates.
        if (mapType == 2 || mapType == 3) {
            dst.texU = src.texU;
            dst.texV = src.texV;
        }

        // Colour mode 256 copies no colour fields, since drawTriangle takes its colour from the
        // face rather than the vertices.
        if (colorType == 512) {
            dst.blue = src.blue;
            dst.alpha = src.alpha;
            dst.intensity = src.intensity;
        } else if (colorType == 768) {
            dst.red = src.red;
            dst.green = src.green;
        }

        // The arrays are not swapped; their contents are copied, so dst keeps its own array.
        dstDistances = dst.planeDistances;
        srcDistances = src.planeDistances;
        System.arraycopy(srcDistances, 0, dstDistances, 0, planeCount);
    }

    /**
     * Picks one LightingPass fill from the lighting, colour and mapping fields of the material
     * flags and passes on the three vertices, the target width and this instance's tile size and
     * shift. Combinations without a branch draw nothing, for example colour mode 0 with mapping
     * mode 0, or colour mode 768 with mapping mode 1.
     */
    private final void drawTriangle(LightingPass lightingPass, int width, Material2 face, Vertex2 screenVertex1, Vertex2 screenVertex2, Vertex2 screenVertex3) {
        int mapType = face.material.flags & 0xff;
        int colorType = ((face.material.flags >> 8) & 0xff) << 8;
        // Like colorType, lightingType keeps the field in place: a lighting byte of 2 gives
        // 131072.
        int lightingType = ((face.material.flags >> 16) & 0xff) << 16;

        // Lighting 0 and 65536 both fall to the plain branch at the end. 131072, 196608 and 262144
        // select the Additive, Subtractive and Alpha fill families, and any other value draws
        // nothing.
        if (lightingType != 65536 && lightingType != 0) {
            if (lightingType == 131072) {
                if (colorType == 0) {
                    if (mapType == 1) {
                        lightingPass.fillFlatAdditive(width, screenVertex1, screenVertex2, screenVertex3, face.material.rgb, tileSize, tileShift);
                    } else if (mapType == 2 || mapType == 3) {
                        lightingPass.fillTexturedAdditive(width, screenVertex1, screenVertex2, screenVertex3, face.material.textureMap, tileSize, tileShift);
                    }
                } else if (colorType == 256) {
                    if (mapType == 0 || mapType == 1) {
                        // In colour mode 256 with a flat or plain map, the face's litColor is
                        // passed where the other modes pass the material's colour.
                        lightingPass.fillFlatAdditive(width, screenVertex1, screenVertex2, screenVertex3, face.litColor, tileSize, tileShift);
                    } else if (mapType == 2 || mapType == 3) {
                        // Textured faces in colour mode 256 take the per-face lightRed, lightGreen
                        // and lightBlue as a tint instead of litColor.
                        lightingPass.fillTintedAdditive(width, screenVertex1, screenVertex2, screenVertex3, face.material.textureMap, face.lightRed, face.lightGreen, face.lightBlue, tileSize, tileShift);
                    }
                } else if (colorType == 512) {
                    if (mapType == 0 || mapType == 1) {
                        // Colour mode 512 passes no colour argument. On the clipped path, the
                        // vertices carry interpolated blue, alpha and intensity for this mode.
                        lightingPass.fillGouraudAdditive(width, screenVertex1, screenVertex2, screenVertex3, tileSize, tileShift);
                    } else if (mapType == 2 || mapType == 3) {
                        lightingPass.fillTexturedGouraudAdditive(width, screenVertex1, screenVertex2, screenVertex3, face.material.textureMap, tileSize, tileShift);
                    }
                } else if (colorType == 768) {
                    // Colour mode 768 uses the secondary texture. With mapping mode 0 it is the
                    // only texture; with modes 2 or 3 it is passed ahead of textureMap.
                    if (mapType == 0) {
                        lightingPass.fillTexturedAdditive(width, screenVertex1, screenVertex2, screenVertex3, face.material.secondaryTexture, tileSize, tileShift);
                    } else if (mapType == 2 || mapType == 3) {
                        lightingPass.fillDualTexturedAdditive(width, screenVertex1, screenVertex2, screenVertex3, face.material.secondaryTexture, face.material.textureMap, tileSize, tileShift);
                    }
                }
            } else if (lightingType == 196608) {
                // The Subtractive branch mirrors the Additive one case for case.
                if (colorType == 0) {
                    if (mapType == 1) {
                        lightingPass.fillFlatSubtractive(width, screenVertex1, screenVertex2, screenVertex3, face.material.rgb, tileSize, tileShift);
                    } else if (mapType == 2 || mapType == 3) {
                        lightingPass.fillTexturedSubtractive(width, screenVertex1, screenVertex2, screenVertex3, face.material.textureMap, tileSize, tileShift);
                    }
                } else if (colorType == 256) {
                    if (mapType == 0 || mapType == 1) {
                        lightingPass.fillFlatSubtractive(width, screenVertex1, screenVertex2, screenVertex3, face.litColor, tileSize, tileShift);
                    } else if (mapType == 2 || mapType == 3) {
                        lightingPass.fillTintedSubtractive(width, screenVertex1, screenVertex2, screenVertex3, face.material.textureMap, face.lightRed, face.lightGreen, face.lightBlue, tileSize, tileShift);
                    }
                } else if (colorType == 512) {
                    if (mapType == 0 || mapType == 1) {
                        lightingPass.fillGouraudSubtractive(width, screenVertex1, screenVertex2, screenVertex3, tileSize, tileShift);
                    } else if (mapType == 2 || mapType == 3) {
                        lightingPass.fillTexturedGouraudSubtractive(width, screenVertex1, screenVertex2, screenVertex3, face.material.textureMap, tileSize, tileShift);
                    }
                } else if (colorType == 768) {
                    if (mapType == 0) {
                        lightingPass.fillTexturedSubtractive(width, screenVertex1, screenVertex2, screenVertex3, face.material.secondaryTexture, tileSize, tileShift);
                    } else if (mapType == 2 || mapType == 3) {
                        lightingPass.fillDualTexturedSubtractive(width, screenVertex1, screenVertex2, screenVertex3, face.material.secondaryTexture, face.material.textureMap, tileSize, tileShift);
                    }
                }
            } else if (lightingType == 262144) {
                // The Alpha branch mirrors the others but adds the face alpha, scaled to 0..255,
                // to each call.
                if (colorType == 0) {
                    if (mapType == 1) {
                        // The alpha variants scale the face's alpha from 0..1 to 0..255, for
                        // example 0.5 gives 127 after truncation.
                        lightingPass.fillFlatAlpha(width, screenVertex1, screenVertex2, screenVertex3, face.material.rgb, (int) (face.alpha * 255.0), tileSize, tileShift);
                    } else if (mapType == 2 || mapType == 3) {
                        lightingPass.fillTexturedAlpha(width, screenVertex1, screenVertex2, screenVertex3, face.material.textureMap, (int) (face.alpha * 255.0), tileSize, tileShift);
                    }
                } else if (colorType == 256) {
                    if (mapType == 0 || mapType == 1) {
                        lightingPass.fillFlatAlpha(width, screenVertex1, screenVertex2, screenVertex3, face.litColor, (int) (face.alpha * 255.0), tileSize, tileShift);
                    } else if (mapType == 2 || mapType == 3) {
                        lightingPass.fillTintedAlpha(width, screenVertex1, screenVertex2, screenVertex3, face.material.textureMap, face.lightRed, face.lightGreen, face.lightBlue, (int) (face.alpha * 255.0), tileSize, tileShift);
                    }
                } else if (colorType == 512) {
                    if (mapType == 0 || mapType == 1) {
                        lightingPass.fillGouraudAlpha(width, screenVertex1, screenVertex2, screenVertex3, (int) (face.alpha * 255.0), tileSize, tileShift);
                    } else if (mapType == 2 || mapType == 3) {
                        lightingPass.fillTexturedGouraudAlpha(width, screenVertex1, screenVertex2, screenVertex3, face.material.textureMap, (int) (face.alpha * 255.0), tileSize, tileShift);
                    }
                } else if (colorType == 768) {
                    if (mapType == 0) {
                        lightingPass.fillTexturedAlpha(width, screenVertex1, screenVertex2, screenVertex3, face.material.secondaryTexture, (int) (face.alpha * 255.0), tileSize, tileShift);
                    } else if (mapType == 2 || mapType == 3) {
                        lightingPass.fillDualTexturedAlpha(width, screenVertex1, screenVertex2, screenVertex3, face.material.secondaryTexture, face.material.textureMap, (int) (face.alpha * 255.0), tileSize, tileShift);
                    }
                }
            }
        } else if (colorType == 0) {
            if (mapType == 1) {
                lightingPass.fillFlatSolid(width, screenVertex1, screenVertex2, screenVertex3, face.material.rgb, tileSize, tileShift);
            } else if (mapType == 2 || mapType == 3) {
                lightingPass.fillTexturedSolid(width, screenVertex1, screenVertex2, screenVertex3, face.material.textureMap, tileSize, tileShift);
            }
        } else if (colorType == 256) {
            if (mapType == 0 || mapType == 1) {
                lightingPass.fillFlatSolid(width, screenVertex1, screenVertex2, screenVertex3, face.litColor, tileSize, tileShift);
            } else if (mapType == 2 || mapType == 3) {
                lightingPass.fillTintedSolid(width, screenVertex1, screenVertex2, screenVertex3, face.material.textureMap, face.lightRed, face.lightGreen, face.lightBlue, tileSize, tileShift);
            }
        } else if (colorType == 512) {
            if (mapType == 0 || mapType == 1) {
                lightingPass.fillGouraudSolid(width, screenVertex1, screenVertex2, screenVertex3, tileSize, tileShift);
            } else if (mapType == 2 || mapType == 3) {
                lightingPass.fillTexturedGouraudSolid(width, screenVertex1, screenVertex2, screenVertex3, face.material.textureMap, tileSize, tileShift);
            }
        } else if (colorType == 768) {
            if (mapType == 0) {
                lightingPass.fillTexturedSolid(width, screenVertex1, screenVertex2, screenVertex3, face.material.secondaryTexture, tileSize, tileShift);
            } else if (mapType == 2 || mapType == 3) {
                lightingPass.fillDualTexturedSolid(width, screenVertex1, screenVertex2, screenVertex3, face.material.secondaryTexture, face.material.textureMap, tileSize, tileShift);
            }
        }

    }

    /**
     * The edge blend mode is bits 16..23 of edgeBlend: 1 solid, 2 additive, 3 stub, 4 alpha.
     * edgeWidth 1 draws a thin line, and above 1 it is the thickness. Zero or below draws
     * nothing. Coordinates are truncated to int.
     */
    private final void drawEdge(LineDrawer lines, int width, int height, Material2 face, Vertex2 vertex1, Vertex2 vertex2) {
        // The shift binds before the mask, so edgeBlend 0x020000 gives type 2 and bits above 23
        // are ignored.
        int edgeType = face.edgeBlend >> 16 & 0xff;
        if (edgeType == 1) {
            if (face.edgeWidth == 1) {
                // Every edge call passes the clip rectangle 0, 0, width, height and false as its
                // last argument.
                lines.drawLineSolid(width, (int) vertex1.posX, (int) vertex1.posY, (int) vertex1.posZ, (int) vertex2.posX, (int) vertex2.posY, (int) vertex2.posZ, face.edgeColor, 0, 0, width, height, false);
            } else if (face.edgeWidth > 1) {
                lines.drawThickLineSolid(width, (int) vertex1.posX, (int) vertex1.posY, (int) vertex1.posZ, (int) vertex2.posX, (int) vertex2.posY, (int) vertex2.posZ, face.edgeWidth, face.edgeColor, 0, 0, width, height, false);
            }
        } else if (edgeType == 2) {
            if (face.edgeWidth == 1) {
                lines.drawLineAdditive(width, (int) vertex1.posX, (int) vertex1.posY, (int) vertex1.posZ, (int) vertex2.posX, (int) vertex2.posY, (int) vertex2.posZ, face.edgeColor, 0, 0, width, height, false);
            } else if (face.edgeWidth > 1) {
                lines.drawThickLineAdditive(width, (int) vertex1.posX, (int) vertex1.posY, (int) vertex1.posZ, (int) vertex2.posX, (int) vertex2.posY, (int) vertex2.posZ, face.edgeWidth, face.edgeColor, 0, 0, width, height, false);
            }
        } else if (edgeType == 4) {
            if (face.edgeWidth == 1) {
                // Alpha for edge lines comes from edgeAlpha scaled to 0..255.
                lines.drawLineAlpha(width, (int) vertex1.posX, (int) vertex1.posY, (int) vertex1.posZ, (int) vertex2.posX, (int) vertex2.posY, (int) vertex2.posZ, face.edgeColor, (int) (face.edgeAlpha * 255.0), 0, 0, width, height, false);
            } else if (face.edgeWidth > 1) {
                lines.drawThickLineAlpha(width, (int) vertex1.posX, (int) vertex1.posY, (int) vertex1.posZ, (int) vertex2.posX, (int) vertex2.posY, (int) vertex2.posZ, face.edgeWidth, face.edgeColor, (int) (face.edgeAlpha * 255.0), 0, 0, width, height, false);
            }
        } else if (edgeType == 3) {
            // The branches exclude each other, so testing type 3 last changes nothing; any type
            // other than 1 to 4 draws nothing.
            if (face.edgeWidth == 1) {
                lines.drawLineStub(width, (int) vertex1.posX, (int) vertex1.posY, (int) vertex1.posZ, (int) vertex2.posX, (int) vertex2.posY, (int) vertex2.posZ, face.edgeColor, 0, 0, width, height, false);
            } else if (face.edgeWidth > 1) {
                lines.drawThickLineStub(width, (int) vertex1.posX, (int) vertex1.posY, (int) vertex1.posZ, (int) vertex2.posX, (int) vertex2.posY, (int) vertex2.posZ, face.edgeWidth, face.edgeColor, 0, 0, width, height, false);
            }
        }
    }

    /**
     * Draws one original edge when at least one end is visible. If both ends are visible, the
     * already-projected screen vertices are used directly. Otherwise the edge is cut against the
     * planes using the shared scratch vertices, which makes this method unsafe to call from more
     * than one thread at once.
     */
    private final void drawSplitEdge(LineDrawer lines, Camera camera, double focalX, double focalY, int width, int height, Material2 face, Vertex2 screenVertex1, Vertex2 screenVertex2, Vertex2 viewVertex1, Vertex2 viewVertex2) {
        // count bounds the plane loop, and items supplies each plane's normal and offset, so items
        // must hold at least count planes.
        int clipPlaneCount = camera.clipPlanes.count;
        Snapshot[] clipPlanes = camera.clipPlanes.items;
        // An edge with both ends hidden is skipped entirely, even if its middle crosses the view.
        if (viewVertex1.visible || viewVertex2.visible) {
            if (viewVertex1.visible && viewVertex2.visible) {
                drawEdge(lines, width, height, face, screenVertex1, screenVertex2);
            } else {
                // Both scratch vertices start at the view-space ends; a plane below may pull one
                // of them onto itself.
                scratchStart.posX = viewVertex1.posX;
                scratchStart.posY = viewVertex1.posY;
                scratchStart.posZ = viewVertex1.posZ;
                scratchEnd.posX = viewVertex2.posX;
                scratchEnd.posY = viewVertex2.posY;
                scratchEnd.posZ = viewVertex2.posZ;
                // The direction runs from the second end toward the first. Both cut formulas
                // measure fraction from viewVertex1 along this vector.
                double dx = scratchStart.posX - scratchEnd.posX;
                double dy = scratchStart.posY - scratchEnd.posY;
                double dz = scratchStart.posZ - scratchEnd.posZ;
                // move whichever end lies behind a clip plane onto that plane
                for (int plane = 0; plane < clipPlaneCount; ++plane) {
                    // The same plane index selects the normal, the offset and the distance used in
                    // the tests.
                    Point3D planeNormal = clipPlanes[plane].normal;
                    double nx = planeNormal.posX;
                    double ny = planeNormal.posY;
                    double nz = planeNormal.posZ;
                    // Distances are recomputed on every pass, so a cut made for an earlier plane
                    // is seen by later tests.
                    scratchStart.computePlaneDistances(camera);
                    scratchEnd.computePlaneDistances(camera);
                    double fraction;
                    if (scratchStart.planeDistances[plane] < 0.0 && scratchEnd.planeDistances[plane] >= 0.0) {
                        // fraction is measured from the original viewVertex1 along dx, dy, dz, not
                        // from an already-cut point. If n·v1 + offset is -1 and n·v2 + offset is
                        // 3, the denominator is -4 and fraction is -0.25, giving v1 + 0.25 * (v2 -
                        // v1), where the plane expression is 0.
                        fraction = -(nx * viewVertex1.posX + ny * viewVertex1.posY + nz * viewVertex1.posZ + clipPlanes[plane].offset) / (nx * dx + ny * dy + nz * dz);
                        scratchStart.posX = viewVertex1.posX + fraction * dx;
                        scratchStart.posY = viewVertex1.posY + fraction * dy;
                        scratchStart.posZ = viewVertex1.posZ + fraction * dz;
                    }

                    // The same formula places a hidden second end. With n·v1 + offset = 3 and n·v2
                    // + offset = -1, fraction is -3 / 4 = -0.75, which lands three quarters of the
                    // way from v1 to v2.
                    if (scratchStart.planeDistances[plane] >= 0.0 && scratchEnd.planeDistances[plane] < 0.0) {
                        fraction = -(nx * viewVertex1.posX + ny * viewVertex1.posY + nz * viewVertex1.posZ + clipPlanes[plane].offset) / (nx * dx + ny * dy + nz * dz);
                        scratchEnd.posX = viewVertex1.posX + fraction * dx;
                        scratchEnd.posY = viewVertex1.posY + fraction * dy;
                        scratchEnd.posZ = viewVertex1.posZ + fraction * dz;
                    }
                }

                // Only an end that was hidden is projected here. A visible end takes the screen
                // position already stored in its screen vertex, so it is not projected twice.
                if (!viewVertex1.visible) {
                    // width / 2 and height / 2 are integer divisions, so a width of 641 gives a
                    // centre of 320.
                    scratchStart.projectToScreen(focalX, focalY, width / 2, height / 2);
                } else {
                    scratchStart.posX = screenVertex1.posX;
                    scratchStart.posY = screenVertex1.posY;
                    scratchStart.posZ = screenVertex1.posZ;
                }

                if (!viewVertex2.visible) {
                    scratchEnd.projectToScreen(focalX, focalY, width / 2, height / 2);
                } else {
                    scratchEnd.posX = screenVertex2.posX;
                    scratchEnd.posY = screenVertex2.posY;
                    scratchEnd.posZ = screenVertex2.posZ;
                }

                // Draws between the cut and projected scratch points with the same edge style as
                // unclipped edges.
                drawEdge(lines, width, height, face, scratchStart, scratchEnd);
            }
        }
    }

    /**
     * Only the edge from vertex1 to vertex2 is used. outlineA takes priority over outlineB, and
     * outlineB over outlineC. If none of them is set, nothing is drawn.
     */
    private final void drawOutline(LineDrawer lines, int width, int height, Material2 face, Vertex2 vertex1, Vertex2 vertex2, Vertex2 vertex3) {
        // Outline blend mode comes from bits 16..23 of outlineBlend and uses the same 1..4 codes
        // as drawEdge.
        int outlineType = face.outlineBlend >> 16 & 255;
        double x1;
        double y1;
        double z1;
        double x2;
        double y2;
        double z2;
        // All three outline flags lead to identical drawing code, so the result depends only on
        // whether any of them is set.
        if (face.outlineA) {
            x1 = vertex1.posX;
            y1 = vertex1.posY;
            z1 = vertex1.posZ;
            x2 = vertex2.posX;
            y2 = vertex2.posY;
            z2 = vertex2.posZ;
            // An outlineWidth of exactly 1.0 gives a thin line, and above 1.0 it is used as the
            // thickness. Below 1.0 nothing is drawn. The clip rectangle here stops at width - 1
            // and height - 1, unlike drawEdge.
            if (face.outlineWidth == 1.0) {
                if (outlineType == 1) {
                    lines.drawLineSolid(width, (int) x1, (int) y1, (int) z1, (int) x2, (int) y2, (int) z2, face.outlineColor, 0, 0, width - 1, height - 1, false);
                } else if (outlineType == 2) {
                    lines.drawLineAdditive(width, (int) x1, (int) y1, (int) z1, (int) x2, (int) y2, (int) z2, face.outlineColor, 0, 0, width - 1, height - 1, false);
                } else if (outlineType == 4) {
                    // Alpha for outlines comes from outlineAlpha scaled to 0..255.
                    lines.drawLineAlpha(width, (int) x1, (int) y1, (int) z1, (int) x2, (int) y2, (int) z2, face.outlineColor, (int) (face.outlineAlpha * 255.0), 0, 0, width - 1, height - 1, false);
                } else if (outlineType == 3) {
                    lines.drawLineStub(width, (int) x1, (int) y1, (int) z1, (int) x2, (int) y2, (int) z2, face.outlineColor, 0, 0, width - 1, height - 1, false);
                }
            } else if (face.outlineWidth > 1.0) {
                if (outlineType == 1) {
                    lines.drawThickLineSolid(width, (int) x1, (int) y1, (int) z1, (int) x2, (int) y2, (int) z2, face.outlineWidth, face.outlineColor, 0, 0, width - 1, height - 1, false);
                } else if (outlineType == 2) {
                    lines.drawThickLineAdditive(width, (int) x1, (int) y1, (int) z1, (int) x2, (int) y2, (int) z2, face.outlineWidth, face.outlineColor, 0, 0, width - 1, height - 1, false);
                } else if (outlineType == 4) {
                    lines.drawThickLineAlpha(width, (int) x1, (int) y1, (int) z1, (int) x2, (int) y2, (int) z2, face.outlineWidth, face.outlineColor, (int) (face.outlineAlpha * 255.0), 0, 0, width - 1, height - 1, false);
                } else if (outlineType == 3) {
                    lines.drawThickLineStub(width, (int) x1, (int) y1, (int) z1, (int) x2, (int) y2, (int) z2, face.outlineWidth, face.outlineColor, 0, 0, width - 1, height - 1, false);
                }
            }
        } else if (face.outlineB) {
            x1 = vertex1.posX;
            y1 = vertex1.posY;
            z1 = vertex1.posZ;
            x2 = vertex2.posX;
            y2 = vertex2.posY;
            z2 = vertex2.posZ;
            if (face.outlineWidth == 1.0) {
                if (outlineType == 1) {
                    lines.drawLineSolid(width, (int) x1, (int) y1, (int) z1, (int) x2, (int) y2, (int) z2, face.outlineColor, 0, 0, width - 1, height - 1, false);
                } else if (outlineType == 2) {
                    lines.drawLineAdditive(width, (int) x1, (int) y1, (int) z1, (int) x2, (int) y2, (int) z2, face.outlineColor, 0, 0, width - 1, height - 1, false);
                } else if (outlineType == 4) {
                    lines.drawLineAlpha(width, (int) x1, (int) y1, (int) z1, (int) x2, (int) y2, (int) z2, face.outlineColor, (int) (face.outlineAlpha * 255.0), 0, 0, width - 1, height - 1, false);
                } else if (outlineType == 3) {
                    lines.drawLineStub(width, (int) x1, (int) y1, (int) z1, (int) x2, (int) y2, (int) z2, face.outlineColor, 0, 0, width - 1, height - 1, false);
                }
            } else if (face.outlineWidth > 1.0) {
                if (outlineType == 1) {
                    lines.drawThickLineSolid(width, (int) x1, (int) y1, (int) z1, (int) x2, (int) y2, (int) z2, face.outlineWidth, face.outlineColor, 0, 0, width - 1, height - 1, false);
                } else if (outlineType == 2) {
                    lines.drawThickLineAdditive(width, (int) x1, (int) y1, (int) z1, (int) x2, (int) y2, (int) z2, face.outlineWidth, face.outlineColor, 0, 0, width - 1, height - 1, false);
                } else if (outlineType == 4) {
                    lines.drawThickLineAlpha(width, (int) x1, (int) y1, (int) z1, (int) x2, (int) y2, (int) z2, face.outlineWidth, face.outlineColor, (int) (face.outlineAlpha * 255.0), 0, 0, width - 1, height - 1, false);
                } else if (outlineType == 3) {
                    lines.drawThickLineStub(width, (int) x1, (int) y1, (int) z1, (int) x2, (int) y2, (int) z2, face.outlineWidth, face.outlineColor, 0, 0, width - 1, height - 1, false);
                }
            }
        } else if (face.outlineC) {
            x1 = vertex1.posX;
            y1 = vertex1.posY;
            z1 = vertex1.posZ;
            x2 = vertex2.posX;
            y2 = vertex2.posY;
            z2 = vertex2.posZ;
            if (face.outlineWidth == 1.0) {
                if (outlineType == 1) {
                    lines.drawLineSolid(width, (int) x1, (int) y1, (int) z1, (int) x2, (int) y2, (int) z2, face.outlineColor, 0, 0, width - 1, height - 1, false);
                } else if (outlineType == 2) {
                    lines.drawLineAdditive(width, (int) x1, (int) y1, (int) z1, (int) x2, (int) y2, (int) z2, face.outlineColor, 0, 0, width - 1, height - 1, false);
                } else if (outlineType == 4) {
                    lines.drawLineAlpha(width, (int) x1, (int) y1, (int) z1, (int) x2, (int) y2, (int) z2, face.outlineColor, (int) (face.outlineAlpha * 255.0), 0, 0, width - 1, height - 1, false);
                } else if (outlineType == 3) {
                    lines.drawLineStub(width, (int) x1, (int) y1, (int) z1, (int) x2, (int) y2, (int) z2, face.outlineColor, 0, 0, width - 1, height - 1, false);
                }
            } else if (face.outlineWidth > 1.0) {
                if (outlineType == 1) {
                    lines.drawThickLineSolid(width, (int) x1, (int) y1, (int) z1, (int) x2, (int) y2, (int) z2, face.outlineWidth, face.outlineColor, 0, 0, width - 1, height - 1, false);
                } else if (outlineType == 2) {
                    lines.drawThickLineAdditive(width, (int) x1, (int) y1, (int) z1, (int) x2, (int) y2, (int) z2, face.outlineWidth, face.outlineColor, 0, 0, width - 1, height - 1, false);
                } else if (outlineType == 4) {
                    lines.drawThickLineAlpha(width, (int) x1, (int) y1, (int) z1, (int) x2, (int) y2, (int) z2, face.outlineWidth, face.outlineColor, (int) (face.outlineAlpha * 255.0), 0, 0, width - 1, height - 1, false);
                } else if (outlineType == 3) {
                    lines.drawThickLineStub(width, (int) x1, (int) y1, (int) z1, (int) x2, (int) y2, (int) z2, face.outlineWidth, face.outlineColor, 0, 0, width - 1, height - 1, false);
                }
            }
        }

    }

    /**
     * Resets to 16 and shift 4 first, then scans 1 << 0 through 1 << 15 for an exact match. For
     * example, 64 sets tileSize 64 and tileShift 6, while 100, 0, negatives and 65536 keep 16 and
     * 4.
     */
    public final void setTileSize(int size) {
        tileSize = 16;
        tileShift = 4;

        // only powers of two are accepted; anything else falls back to 16
        for (int i = 0; i < 16; ++i) {
            // The powers are distinct, so at most one i matches and assigns.
            if (size == 1 << i) {
                tileSize = size;
                tileShift = i;
            }
        }

    }

    /**
     * Allocates this instance's two scratch vertices and replaces every slot of the static clip
     * rings with a new Vertex2, so creating any instance resets the rings that all instances
     * share.
     */
    public PolygonClipper() {
        scratchStart = new Vertex2();
        scratchEnd = new Vertex2();

        // Fills all 15 slots of both rings, so the clipper can write into any slot without
        // allocating.
        for (int ringIndex = 0; ringIndex < 15; ++ringIndex) {
            for (int bufferIndex = 0; bufferIndex < 2; ++bufferIndex) {
                clipBuffers[bufferIndex][ringIndex] = new Vertex2();
            }
        }

        // Calling setTileSize(16) leaves the defaults of size 16 and shift 4.
        setTileSize(16);
    }

    static {
        new Point3D();
    }
}
