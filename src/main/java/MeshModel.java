// Class MeshModel
// -------------
// 3d model stores a collection of materialized faces
// references a list of vertices and keeps references
// to the scene it belongs to. has matrices for spatial
// transformation

public class MeshModel implements Cloneable {

	public String name;    	 	 		         // name of this object
	public int vertexCount;                			 // number of vertices in this object
	public int faceCount;                 		     // number of faces in this object
	public Vertex2[] positions;   					 // vertex array
	public Vertex2[] viewVertices;    	 		 	 // camera-space vertex buffer
	public Vertex2[] screenVertices;	 		 			 // projected screen vertices and their colors
	public Vertex2[] bakedVertices;            		 // baked vertices
	public Vertex2 origin;        	 				 // object origin
	public Vertex2 viewOrigin;					     // object origin in camera space, used for view clipping
	public Material2[] faces;         	 			 // face array
	public boolean useFaceNormals = true;        	     // transform the face normals ?
	public boolean useVertexNormals = true;		         // transform the vertex normals ?
	public double boundRadius;                		 // object bounding sphere radius
	public int[][] vertexFaces;                		 // list of faces for a given vertex
	public int[] vertexFaceCount;                 	 // number of faces for a given vertex
	public boolean visible;                 			 // clipping result
	public double time;			 		 	 	 // animation time
	public Point3D scale;             		 // scale along x, y and z
	public Matrix rotation;				 			 // the rotation matrix
	public Matrix translation;      				 // the transform matrix
	public boolean outlined;        			 // draw outline edges ?
	public Node head;                     			 // first node of the chain
	public Node tail;                     			 // last node of the chain
	public int[] counters;                     		 // counters
	public int counterCount;                     	 // number of counters
	public boolean smoothShading = false;            // use Gouraud shading ?		
	public double extent;                         	 // extent
	public Path positionTrack;                  		 // position key track
	public Path scaleTrack;                		 // scale key track
	public Path rotationTrack;                		 // rotation key track
	public boolean frozen = true;			         // kept off the key tracks ?
	public boolean cullBackFaces = true;		         // queue only the faces that face the camera ?
	public boolean normalsStale = false;		         // recompute the normals next frame ?
	public boolean disabled;                     		 // neither lit, transformed nor drawn ?
	public boolean drawable;                  		 // model is directly rasterizable ?
	public Scene scene;                        		 // reference to the scene this model belongs to	
	public MeshModel nextModel;            	  		 // reference to the next model for this scene
	public static Point3D tmpVector = new Point3D();     // temp vector
	public static Vector3D tmpColor = new Vector3D();    // temp color
	public static Material2 currentFace;                 // current face for illumination
	public static Vertex2 currentVertex;                 // current vertex for illumination
	public static Vertex2 currentLitVertex;              // current vertex color for illumination
	public static Point3D currentNormal;             	 // current normal for illumination
	public static Material currentMaterial;              // current material for illumination
	public static Vector3D tmpLightColor;            	 // temp color for illumination
	public static int currentIndex;                      // current index for illumination
	public static double lightFactor;				     // light influency for the illumination routine

	// object cloning    
	public final Object copyWithName(String newName) {
		MeshModel obj = new MeshModel();
		obj.name = newName;
		obj.vertexCount = vertexCount;
		obj.faceCount = faceCount;
		obj.positions = new Vertex2[vertexCount];
		obj.viewVertices = new Vertex2[vertexCount];
		obj.screenVertices = new Vertex2[vertexCount];

		for (int i = 0; i < vertexCount; i++) {
			// Every slot up to vertexCount must be non-null in all three buffers, or the clone
			// call throws; setVertexCount fills them all.
			obj.positions[i] = (Vertex2) positions[i].clone();
			obj.viewVertices[i] = (Vertex2) viewVertices[i].clone();
			obj.screenVertices[i] = (Vertex2) screenVertices[i].clone();
		}

		// The baked buffer is optional and only copied when saveBakedVertices has run at least
		// once.
		if (bakedVertices != null) {
			obj.bakedVertices = new Vertex2[vertexCount];

			for (int i = 0; i < vertexCount; i++)
				obj.bakedVertices[i] = (Vertex2) bakedVertices[i].clone();
		}

		obj.origin = (Vertex2) origin.clone();
		obj.viewOrigin = (Vertex2) viewOrigin.clone();
		obj.faces = new Material2[faceCount];

		for (int i = 0; i < faceCount; i++) {
			// Each cloned face is reattached to the copy so it no longer reports this model as its
			// owner.
			obj.faces[i] = (Material2) faces[i].clone();
			obj.faces[i].owner = obj;
		}

		// Adjacency lists are rebuilt element by element, so the copy never shares an inner array
		// with this model.
		if (vertexFaceCount != null) {
			obj.vertexFaces = new int[vertexCount][];
			obj.vertexFaceCount = new int[vertexCount];

			for (int i = 0; i < vertexCount; i++) {
				obj.vertexFaces[i] = new int[vertexFaceCount[i]];
				obj.vertexFaceCount[i] = vertexFaceCount[i];

				for (int j = 0; j < vertexFaceCount[i]; j++)
					obj.vertexFaces[i][j] = vertexFaces[i][j];
				}
		}
        
		obj.time = time;
		obj.scale = (Point3D) scale.clone();
		obj.rotation = (Matrix) rotation.clone();
		obj.translation = (Matrix) translation.clone();
		obj.outlined = outlined;

		// clone the node chain

		Node at = head;

		while (at != null) {
			Node clone = (Node) at.clone();

			// The first cloned node starts the copy's chain; later ones are appended, and each
			// link is cut so no clone keeps pointing into this model's chain.
			if (obj.tail == null) {
				obj.tail = clone;
				obj.tail.next = null;
				obj.head = obj.tail;
			} else {
				obj.tail.next = clone;
				obj.tail = obj.tail.next;
				obj.tail.next = null;
			}

			at = at.next;
		}

		// copy all counters
		if (counterCount > 0) {
			obj.counters = new int[counterCount];

			for (int i = 0; i < counterCount; i++)
				obj.counters[i] = counters[i];
		}
		obj.counterCount = counterCount;
		obj.smoothShading = smoothShading;
		obj.extent = extent;
		// The three key tracks must be non-null; init always creates them.
		obj.positionTrack = (Path) positionTrack.clone();
        obj.scaleTrack = (Path) scaleTrack.clone();
        obj.rotationTrack = (Path) rotationTrack.clone();
		obj.frozen = frozen;
		obj.cullBackFaces = cullBackFaces;
		obj.normalsStale = normalsStale;
		obj.disabled = disabled;
		obj.drawable = drawable;
		// The scene is shared by reference, and nextModel is not copied, so the copy belongs to
		// the same scene but is not in its model chain.
		obj.scene = scene;
		return obj;
	}

	public final Object clone() {
		return copyWithName(name);
	}

	// setFaceCount
	// ------------
	// helper routine: initializes the internal
	// face array to hold newFaceCount faces

	public final void setFaceCount(int newFaceCount) {
		// Replaces every face with a fresh one; existing face data and vertex-face lists built
		// earlier are not kept in step.
		faceCount = newFaceCount;
		faces = new Material2[newFaceCount];

		for (int i = 0; i < newFaceCount; i++) {
			faces[i] = new Material2();
			faces[i].owner = this;
		}
	}

	// setVertexCount
	// --------------
	// allocates the vertex buffers to handle
	// a total of newVertexCount entries

	public final void setVertexCount(int newVertexCount) {
		// Replaces all vertex buffers with fresh vertices; any baked buffer or adjacency built for
		// the old count is left as it was.
		vertexCount = newVertexCount;
		positions = new Vertex2[newVertexCount];
		viewVertices = new Vertex2[newVertexCount];
		screenVertices = new Vertex2[newVertexCount];

		for (int i = 0; i < newVertexCount; i++) {
			positions[i] = new Vertex2();
			viewVertices[i] = new Vertex2();
			screenVertices[i] = new Vertex2();
		}
	}

	// setScale
	// --------
	// sets the scale of this object along x, y and z

	public final void setScale(double x, double y, double z) {
		scale.posX = x;
		scale.posY = y;
		scale.posZ = z;
	}

	// resetCounters
	// -------------
	// sets every counter to 0

	public final void resetCounters() {
		for (int i = 0; i < counterCount; i++)
			counters[i] = 0;
		}

	// applyLighting
	// -------------
	// calculates face and vertex colors from a list of shapes,
	// depending on the lighting type of each face's material

	public final void applyLighting(Shape lamps) {
		// The clipped flag marks a vertex already lit during this pass, so a vertex shared by
		// several faces is lit only once.
		for (int v = 0; v < vertexCount; v++)
			viewVertices[v].clipped = false;

		for (int f = 0; f < faceCount; f++) {
			// get current face
			currentFace = faces[f];
			if (!currentFace.queued)
				continue;

			// get material for this face
			currentMaterial = currentFace.material;

			// get the color model flags for this face

			int colorFormat = currentMaterial.flags & 0xff;
			// Bits 8 to 15 of the material flags select the lighting type and bits 0 to 7 the
			// color format.
			int type = (currentMaterial.flags >> 8) & 0xff;

			// copy the material's color
			if ((type << 8) == 0)
				currentFace.litColor = currentMaterial.rgb;

			// per-face lighting
			if ((type << 8) == 256) {
				// light the face

				accumulateLight(lamps,
								currentFace.centroid,
								currentFace.viewNormal,
								currentMaterial.ambient,
								currentMaterial.diffuse,
								currentMaterial.specular);

				// modulate color ?
				if (colorFormat == 1) {
					// get modulation color from material's rgb
					int modColor = currentMaterial.rgb;

					// Scales each channel by an 8-bit component of the rgb color and then by
					// 1/256, so a component of 128 halves the light, e.g. 1.0 becomes 0.5.
					tmpColor.vecX *= (modColor >> 16) & 0xff;
					tmpColor.vecY *= (modColor >> 8) & 0xff;
					tmpColor.vecZ *= (modColor) & 0xff;
					tmpColor.vecX *= 1 / 256d;
					tmpColor.vecY *= 1 / 256d;
					tmpColor.vecZ *= 1 / 256d;
				}
                
				// get a fixed-point version
				currentFace.lightRed = (int)(tmpColor.vecX * 65536);
				currentFace.lightGreen = (int)(tmpColor.vecY * 65536);
                currentFace.lightBlue = (int)(tmpColor.vecZ * 65536);

				// convert the above calculated color to an RGB value
				int r = currentFace.lightRed >> 8;
                int g = currentFace.lightGreen >> 8;
				int b = currentFace.lightBlue >> 8;

				// clip RGB values
				if (r > 0xff)
					r = 0xff;

				if (g > 0xff)
					g = 0xff;

				if (b > 0xff)
					b = 0xff;

				// store result
				currentFace.litColor = (r << 16) + (g << 8) + b;
				currentFace.averaged = false;

				// in smooth shading mode, average the colors and
				// bind the result to the faces listed in each face's indices

				if (smoothShading) {
					// for every face
					for (int k = 0; k < faceCount; k++) {
						currentFace = faces[k];
						if (!currentFace.queued)
							continue;

						if (currentFace.averaged)
							continue;

						if (currentFace.indexCount == 0)
							continue;

						int vr = 0;
						int vg = 0;
						int vb = 0;
						int lightR = 0;
						int lightG = 0;
						int lightB = 0;

						// accumulate the colors, then calculate an
						// average value to bind back to the listed faces

						int count = currentFace.indexCount;

						// Each pass re-reads the same face's color, so the sum is indexCount times
						// one value and the average below equals that face's own color.
						for (int j = 0; j < count; j++) {
							vr += (currentFace.litColor >> 16) & 0xff;
							vg += (currentFace.litColor >> 8) & 0xff;
							vb += (currentFace.litColor) & 0xff;
							lightR += currentFace.lightRed;
							lightG += currentFace.lightGreen;
							lightB += currentFace.lightBlue;

							// Marking listed faces averaged keeps them from being averaged again as
							// the loop reaches them.
							faces[currentFace.indices[j]].averaged = true;
						}

						lightR /= count;
						lightG /= count;
						lightB /= count;
						
                        vr /= count;
						vg /= count;
						vb /= count;

						for (int j = 0; j < count; j++) {
							currentIndex = currentFace.indices[j];

							// store averaged colors to the faces

							faces[currentIndex].litColor = (vr << 16) + (vg << 8) + vb;
							faces[currentIndex].lightRed = lightR;
							faces[currentIndex].lightGreen = lightG;
							faces[currentIndex].lightBlue = lightB;
						}
					}
				}
			}

			// apply Gouraud shading
			if ((type << 8) == 512) {
				// first vertex
				currentVertex = viewVertices[currentFace.vertexA];
				currentLitVertex = screenVertices[currentFace.vertexA];

				// ensure the current vertex wasn't previously lit
				if (!currentVertex.clipped) {
					tmpVector.posX = currentVertex.posX;
					tmpVector.posY = currentVertex.posY;
					tmpVector.posZ = currentVertex.posZ;

					// calculate per-vertex color
					accumulateLight(lamps,
									tmpVector,
									currentVertex.normal,
									currentMaterial.ambient,
									currentMaterial.diffuse,
									currentMaterial.specular);

					// modulate color ?
					if (colorFormat == 1) {
						// get modulation color from material's rgb

						int modColor = currentMaterial.rgb;

						tmpColor.vecX *= (modColor >> 16) & 0xff;
						tmpColor.vecY *= (modColor >> 8) & 0xff;
						tmpColor.vecZ *= (modColor) & 0xff;
						tmpColor.vecX *= 1 / 256d;
						tmpColor.vecY *= 1 / 256d;
						tmpColor.vecZ *= 1 / 256d;
					}

					// The x, y and z light sums go to blue, green and red in that order.
					currentLitVertex.blue = (int)(tmpColor.vecX * 65536);
					currentLitVertex.green = (int)(tmpColor.vecY * 65536);
					currentLitVertex.red = (int)(tmpColor.vecZ * 65536);

					// Formats 0 and 1 cap each channel at 61440 (0.9375 in 16.16); every format
					// gets a floor of 6400, about 0.098, so no vertex ends fully black.
					if (colorFormat == 0 || colorFormat == 1) {
						if (currentLitVertex.blue > 61440)
							currentLitVertex.blue = 61440;

						if (currentLitVertex.green > 61440)
							currentLitVertex.green = 61440;

						if (currentLitVertex.red > 61440)
							currentLitVertex.red = 61440;
					}

					if (currentLitVertex.blue < 6400)
						currentLitVertex.blue = 6400;

					if (currentLitVertex.green < 6400)
						currentLitVertex.green = 6400;

					if (currentLitVertex.red < 6400)
						currentLitVertex.red = 6400;

					// The clamped color is copied onto the view vertex too, and the clipped flag
					// skips this vertex for later faces that share it.
					currentVertex.blue = currentLitVertex.blue;
					currentVertex.green = currentLitVertex.green;
					currentVertex.red = currentLitVertex.red;
					currentVertex.clipped = true;
				}

				// second vertex

				currentVertex = viewVertices[currentFace.vertexB];
				currentLitVertex = screenVertices[currentFace.vertexB];

				if (!currentVertex.clipped) {
					tmpVector.posX = currentVertex.posX;
					tmpVector.posY = currentVertex.posY;
					tmpVector.posZ = currentVertex.posZ;

					accumulateLight(lamps,
									tmpVector,
									currentVertex.normal,
									currentMaterial.ambient,
									currentMaterial.diffuse,
									currentMaterial.specular);
					// modulate color ?
					if (colorFormat == 1) {
						// get modulation color from material's rgb

						int modColor = currentMaterial.rgb;

						tmpColor.vecX *= (modColor >> 16) & 0xff;
						tmpColor.vecY *= (modColor >> 8) & 0xff;
						tmpColor.vecZ *= (modColor) & 0xff;
						tmpColor.vecX *= 1 / 256d;
						tmpColor.vecY *= 1 / 256d;
						tmpColor.vecZ *= 1 / 256d;
					}

					currentLitVertex.blue = (int)(tmpColor.vecX * 65536);
					currentLitVertex.green = (int)(tmpColor.vecY * 65536);
					currentLitVertex.red = (int)(tmpColor.vecZ * 65536);

					if (colorFormat == 0 || colorFormat == 1) {
						if (currentLitVertex.blue > 61440) currentLitVertex.blue = 61440;

						if (currentLitVertex.green > 61440) currentLitVertex.green = 61440;

						if (currentLitVertex.red > 61440) currentLitVertex.red = 61440;
					}

					if (currentLitVertex.blue < 6400) currentLitVertex.blue = 6400;

					if (currentLitVertex.green < 6400) currentLitVertex.green = 6400;

					if (currentLitVertex.red < 6400) currentLitVertex.red = 6400;

					currentVertex.blue = currentLitVertex.blue;
					currentVertex.green = currentLitVertex.green;
					currentVertex.red = currentLitVertex.red;
					currentVertex.clipped = true;
				}

				// third vertex

				currentVertex = viewVertices[currentFace.vertexC];
				currentLitVertex = screenVertices[currentFace.vertexC];

				if (!currentVertex.clipped) {
					tmpVector.posX = currentVertex.posX;
					tmpVector.posY = currentVertex.posY;
					tmpVector.posZ = currentVertex.posZ;

					accumulateLight(lamps,
									tmpVector,
									currentVertex.normal,
									currentMaterial.ambient,
									currentMaterial.diffuse,
									currentMaterial.specular);
					// modulate color ?
					if (colorFormat == 1) {
						// get modulation color from material's rgb

						int modColor = currentMaterial.rgb;

						tmpColor.vecX *= (modColor >> 16) & 0xff;
						tmpColor.vecY *= (modColor >> 8) & 0xff;
						tmpColor.vecZ *= (modColor) & 0xff;
						tmpColor.vecX *= 1 / 256d;
						tmpColor.vecY *= 1 / 256d;
						tmpColor.vecZ *= 1 / 256d;
					}

					currentLitVertex.blue = (int)(tmpColor.vecX * 65536);
					currentLitVertex.green = (int)(tmpColor.vecY * 65536);
					currentLitVertex.red = (int)(tmpColor.vecZ * 65536);

					if (colorFormat == 0 || colorFormat == 1) {
						if (currentLitVertex.blue > 61440) currentLitVertex.blue = 61440;

						if (currentLitVertex.green > 61440) currentLitVertex.green = 61440;

						if (currentLitVertex.red > 61440) currentLitVertex.red = 61440;
					}

					if (currentLitVertex.blue < 6400) currentLitVertex.blue = 6400;

					if (currentLitVertex.green < 6400) currentLitVertex.green = 6400;

					if (currentLitVertex.red < 6400) currentLitVertex.red = 6400;

					currentVertex.blue = currentLitVertex.blue;
					currentVertex.green = currentLitVertex.green;
					currentVertex.red = currentLitVertex.red;
					currentVertex.clipped = true;
				}
			}
		}
	}

	// accumulateLight
	// ---------------
	// sums up into tmpColor the light contributions of
	// every shape for which isNotChild(this) holds

	private final void accumulateLight(Shape lamps,
									   Point3D point,
									   Point3D normal,
									   Vector3D ambientColor,
									   Vector3D diffuseColor,
									   Vector3D specularColor) {
		// attenuation of the current light; keeps its
		// value from one light to the next

		double attenuation = 1.0;

		// start from the base color
		tmpColor.vecX = ambientColor.vecX;
		tmpColor.vecY = ambientColor.vecY;
		tmpColor.vecZ = ambientColor.vecZ;

		// iterate through the shape list

		Shape lamp = lamps;

		while (lamp != null) {
			if (lamp.isNotChild(this)) {

				// compute distance and direction from
				// vertex to current light source

				tmpVector.posX = lamp.viewPosition.posX - point.posX;
				tmpVector.posY = lamp.viewPosition.posY - point.posY;
				tmpVector.posZ = lamp.viewPosition.posZ - point.posZ;

				// get distance

				double distance = Math.sqrt(tmpVector.posX * tmpVector.posX +
                                            tmpVector.posY * tmpVector.posY +
                                            tmpVector.posZ * tmpVector.posZ);

				// A light placed on the point itself gives distance 1 instead of a division by
				// zero.
				if (distance == 0.0) distance = 1.0;

				// normalize segment direction

				double inverse = 1 / distance;
				tmpVector.posX *= inverse;
				tmpVector.posY *= inverse;
				tmpVector.posZ *= inverse;

				// compute dot product between vertex normal
				// and the vertex->light direction vector

				double intensity = normal.posX * tmpVector.posX +
                                   normal.posY * tmpVector.posY +
                                   normal.posZ * tmpVector.posZ;

				// Written as a negated test so a NaN intensity is skipped as well as a zero or
				// negative one.
				if (!(intensity > 0.0)) {
					lamp = lamp.next;
					continue;
				}

				// The shape's specularPower is the specular exponent, e.g. intensity 0.9 with
				// specularPower 8 gives about 0.43.
				double specular = Math.pow(intensity, lamp.specularPower);

				// diffuse color

				tmpLightColor = diffuseColor;
				double lr = tmpLightColor.vecX * intensity;
				double lg = tmpLightColor.vecY * intensity;
				double lb = tmpLightColor.vecZ * intensity;

				// add specular color

				tmpLightColor = specularColor;
				lr = lr + tmpLightColor.vecX * specular;
				lg = lg + tmpLightColor.vecY * specular;
				lb = lb + tmpLightColor.vecZ * specular;

				if (lamp.attenuated) {
					// convert vertex-to-light distance to an
					// intensity value (0..1)

					if (distance >= lamp.innerRange &&
                        distance <= lamp.outerRange)
					{
						// Linear falloff between innerRange and outerRange, e.g. innerRange 10,
						// outerRange 30 and distance 20 give 0.5.
						attenuation = 1 - ((distance - lamp.innerRange) /
                                             (lamp.outerRange - lamp.innerRange));
					}

					if (distance > lamp.outerRange)
						attenuation = 0.0;
						
					if (distance < lamp.innerRange)
						attenuation = 1.0;

					// intensity scales the light's strength on top of the distance falloff.
					attenuation *= lamp.intensity;

					// only positive contributions are added

					double rr = lr * attenuation * lamp.color.vecX;

					if (rr > 0.0)
						tmpColor.vecX += rr;

					double rg = lg * attenuation * lamp.color.vecY;

					if (rg > 0.0)
						tmpColor.vecY += rg;

					double rb = lb * attenuation * lamp.color.vecZ;

					if (rb > 0.0)
						tmpColor.vecZ += rb;
				} else {
					// otherwise the intensity is constant

					lightFactor = lamp.intensity;

					// only positive contributions are added

					double rr = lightFactor * lr * lamp.color.vecX;

					if (rr > 0.0)
						tmpColor.vecX += rr;

					double rg = lightFactor * lg * lamp.color.vecY;

					if (rg > 0.0)
						tmpColor.vecY += rg;

					double rb = lightFactor * lb * lamp.color.vecZ;

					if (rb > 0.0)
						tmpColor.vecZ += rb;
				}
			}

			lamp = lamp.next;
		}
	}

	// computeNormals
	// --------------
	// calculates vertex and face normals from this
	// objects geometry, can be used to regen. entire normal buffer

	public final void computeNormals() {
		// for every face
		for (int i = 0; i < faceCount; i++) {
			currentFace = faces[i];

			// get the 3 vertex indices
			int a = currentFace.vertexA;
			int b = currentFace.vertexB;
			int c = currentFace.vertexC;

			// load the 3 vertex positions

			currentLitVertex = positions[a];
			double ax = currentLitVertex.posX;
			double ay = currentLitVertex.posY;
			double az = currentLitVertex.posZ;
			currentLitVertex = positions[b];
			double bx = currentLitVertex.posX;
			double by = currentLitVertex.posY;
			double bz = currentLitVertex.posZ;
			currentLitVertex = positions[c];
			double cx = currentLitVertex.posX;
			double cy = currentLitVertex.posY;
			double cz = currentLitVertex.posZ;

			// perform a cross product

			double nx = (ay - by) * (az - cz) - (az - bz) * (ay - cy);
			double ny = (az - bz) * (ax - cx) - (ax - bx) * (az - cz);
			double nz = (ax - bx) * (ay - cy) - (ay - by) * (ax - cx);

			// normalize the vector

			double ln = 1 / Math.sqrt(nx * nx + ny * ny + nz * nz);
			currentFace.normal.posX = nx * ln;
			currentFace.normal.posY = ny * ln;
			currentFace.normal.posZ = nz * ln;
		}

		// for every vertex
		for (int i = 0; i < vertexCount; i++) {
			// Averaging before normalizing does not change the direction; only the final
			// normalization sets the length.
			double l = vertexFaceCount[i];
			double dx = 0;
			double dy = 0;
			double dz = 0;

			int count = vertexFaceCount[i];

			for (int j = 0; j < count; j++) {
				// add up the normals of the faces owned by this vertex

				currentNormal = faces[vertexFaces[i][j]].normal;
				dx += currentNormal.posX;
				dy += currentNormal.posY;
				dz += currentNormal.posZ;
			}

			// average

			l = 1 / l;
			dx *= l;
			dy *= l;
			dz *= l;

			// normalize again

			l = 1 / Math.sqrt(dx * dx + dy * dy + dz * dz);
			positions[i].normal.posX = dx * l;
			positions[i].normal.posY = dy * l;
			positions[i].normal.posZ = dz * l;
		}
	}

	// buildVertexFaceLists
	// --------------------
	// generates a list of shared faces for any vertex in the object

	public final void buildVertexFaceLists() {
		// allocate space for the contour data
		vertexFaces = new int[vertexCount][];
		vertexFaceCount = new int[vertexCount];

		// for every vertex
		for (int i = 0; i < vertexCount; i++) {
			int k = 0;

			// get the face count for this vertex contour

			for (int j = 0; j < faceCount; j++) {
				// A face naming the same vertex twice is counted, and listed, once per occurrence.
				if (faces[j].vertexA == i)
					k++;

				if (faces[j].vertexB == i)
					k++;

				if (faces[j].vertexC == i)
					k++;
			}

			// The first pass sizes the array exactly so the second pass can fill it without
			// growing.
			vertexFaces[i] = new int[k];
			vertexFaceCount[i] = k;
			k = 0;

			// now, add the required face references

			for (int j = 0; j < faceCount; j++) {
				if (faces[j].vertexA == i) {
					vertexFaces[i][k] = j;
					k++;
				}

				if (faces[j].vertexB == i) {
					vertexFaces[i][k] = j;
					k++;
				}

				if (faces[j].vertexC == i) {
					vertexFaces[i][k] = j;
					k++;
				}
			}
		}
	}

	// setRotation
	// -----------
	// reset the object's rotation matrix and rotate a new one using
	// x, y & z as rotation angles along the 3 axis.

	public final void setRotation(double rotX, double rotY, double rotZ) {
		// The y rotation is applied with the first argument and the x rotation with the second, in
		// y, x, z order.
		rotation.resetMatrix();
		rotation.rotateY(rotX);
		rotation.rotateX(rotY);
		rotation.rotateZ(rotZ);
	}

	// setPosition
	// -----------
	// updates the origin variable and recreates the transform matrix
	// accordingly.

	public final void setPosition(double x, double y, double z) {
		origin.posX = x;
		origin.posY = y;
		origin.posZ = z;

		translation.resetMatrix();
		translation.translate(origin.posX,
							  origin.posY,
							  origin.posZ);
	}

	// saveBakedVertices
	// -----------------
	// copies the entire vertex buffer to the baked vertex buffer

	public final void saveBakedVertices() {
		// Fresh vertices are made so the baked buffer shares no objects with positions, including
		// the normal objects.
		bakedVertices = new Vertex2[vertexCount];

		for (int i = 0; i < vertexCount; i++)
			bakedVertices[i] = new Vertex2();

		for (int i = 0; i < vertexCount; i++) {
			bakedVertices[i].posX = positions[i].posX;
			bakedVertices[i].posY = positions[i].posY;
			bakedVertices[i].posZ = positions[i].posZ;
			bakedVertices[i].texU = positions[i].texU;
			bakedVertices[i].texV = positions[i].texV;
			bakedVertices[i].alpha = positions[i].alpha;
			bakedVertices[i].intensity = positions[i].intensity;
			bakedVertices[i].blue = positions[i].blue;
			bakedVertices[i].green = positions[i].green;
			bakedVertices[i].red = positions[i].red;
			bakedVertices[i].normal.posX = positions[i].normal.posX;
			bakedVertices[i].normal.posY = positions[i].normal.posY;
			bakedVertices[i].normal.posZ = positions[i].normal.posZ;
		}
	}

	// setMaterial
	// -----------
	// sets a new material for the object's faces
	// specified by matName, replacing the existing
	// component at the same time.

	public final void setMaterial(String matName) {
		// find the requested material in the parent scene

		Material newMaterial = scene.findMaterial(matName);

		if (newMaterial == null) {
			System.out.println("Material '" + matName + "' not found.");
			return;
		}

		// change everything

		for (int i = 0; i < faceCount; i++)
			faces[i].material = newMaterial;
	}

	// setEdgeWidth
	// ------------
	// sets the edge line width to use for
	// every face of the object.

	public final void setEdgeWidth(int width) {
		for (int i = 0; i < faceCount; i++)
			faces[i].edgeWidth = width;
	}

	// setEdgeColor
	// ------------
	// sets the color of the drawn edges

	public final void setEdgeColor(int r, int g, int b) {
		// Each component is expected in 0..255; larger values spill into the next channel.
		int rgb = (r << 16) + (g << 8) + b;

		for (int i = 0; i < faceCount; i++)
			faces[i].edgeColor = rgb;
	}

	// setEdgeColor
	// ------------
	// sets the color of the drawn edges

	public final void setEdgeColor(int color) {
		for (int i = 0; i < faceCount; i++)
			faces[i].edgeColor = color;
	}

	// disableBackfaceCulling
	// ----------------------
	// this model won't cull the back faces,
	// every face is queued

	public final void disableBackfaceCulling() {
		cullBackFaces = false;
	}

	// setEdgeBlend
	// ------------
	// Assigns a common edge blend type (bits 16..23) to all the faces in this object.

	public final void setEdgeBlend(int blend) {
		for (int i = 0; i < faceCount; i++)
			faces[i].edgeBlend = blend;
	}

	// setSolidEdges
	// -------------
	// sets the edge blend type to 1 (solid edges)
	// for the entire object

	public final void setSolidEdges() {
		// 1 << 16 puts blend type 1 in bits 16..23.
		setEdgeBlend(1 << 16);
	}

	// flush
	// -----
	// does nothing

	public final void flush() {
	}

	// computeBoundRadius
	// ------------------
	// updates the object's bounding sphere radius
	// this variable is only used for clipping purposes

	public final void computeBoundRadius() {
		// Measured from the model's local origin (0,0,0), so it holds for any position set later.
		boundRadius = 0.0;

		// compute the distance from each vertex to the origin
		// and keep the highest value for the object

		for (int i = 0; i < vertexCount; i++) {
			double dx = positions[i].posX;
			double dy = positions[i].posY;
			double dz = positions[i].posZ;
			double dist =  Math.sqrt(dx*dx + dy*dy + dz*dz);

			if (dist > boundRadius)
				boundRadius = dist;
			}
	}

	// computeProjection
	// -----------------
	// calculates screen coordinates for [src], an array for
	// vertices in camera space. coordinates are output in
	// [dest]. [width] and [height] define the size of the viewport.
	// [fov] is the field of view used for perspective calculations.

	public final void computeProjection(Vertex2[] dest,
										Vertex2[] src,
										double width,
										double height,
										double fov) {
		double cx = width / 2;
		double cy = height / 2;
		// fov is the full field of view in degrees; fov*PI/360 is half of it in radians, e.g. 90
		// degrees on a width of 640 gives sx = 320.
		double sx = cx / Math.tan((fov * Math.PI) / 360);
		// The vertical scale uses the full height rather than half of it.
		double sy = height / Math.tan((fov * Math.PI) / 360);

		for (int i = 0; i < vertexCount; i++) {
			// copy vectors from the projection source

			dest[i].posX = src[i].posX;
			dest[i].posY = src[i].posY;
			dest[i].posZ = src[i].posZ;

			// project them to the screen

			dest[i].projectToScreen(sx, sy, cx, cy);
		}
	}

	// isInView
	// --------
	// checks the clipping result for this model
	// given the clipping planes and bounding radius.
	// it is used to discard the culled models.

	public final boolean isInView(Camera camera) {
		// get the total number of clipping planes

		int planeCount = camera.clipPlanes.count;
		viewOrigin.computePlaneDistances(camera);

		// clip

		for (int i = 0; i < planeCount; i++) {
			// The model is dropped only when its whole bounding sphere lies behind some plane; a
			// sphere crossing a plane stays visible.
			if (viewOrigin.planeDistances[i] < -boundRadius) {
				visible = false;
				return false;
			}
		}

		visible = true;
		return true;
	}

	// project
	// -------
	// computes the clipping plane distances of
	// all camera-space vertices in the model

	public final void project(Camera camera) {
		for (int i = 0; i < vertexCount; i++)
			viewVertices[i].computePlaneDistances(camera);
	}

	// constructor
	public MeshModel(String objName) {
		init();
		name = objName;
	}

	public MeshModel(String objName, int verts, int tris) {
		init();
		name = objName;
		setVertexCount(verts);
		setFaceCount(tris);
	}	

	public MeshModel() {
		init();
	}

	/**
	 * Every constructor runs this so matrices, scale, origin and key tracks are never null
	 * when copied or set.
	 */
	private final void init() {
		disabled = false;
		rotation = new Matrix();
		translation = new Matrix();
		scale = new Point3D();
		scale.posX = 1;
		scale.posY = 1;
		scale.posZ = 1;
		origin = new Vertex2();
		viewOrigin = new Vertex2();
		normalsStale = false;
		positionTrack = new Path();
		rotationTrack = new Path();
		scaleTrack = new Path();

	}
}
