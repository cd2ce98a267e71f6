import java.applet.Applet;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;

public class ThreeDsLoader extends Applet {

	public DataInputStream input;
	public int bytesRead;

	public GridSize mainChunk;
	public GridSize chunk;

	public Path currentTrack;

	public Applet applet;
	public String dataPath = "data/";
	public URL dataUrl;

	public boolean chunkDone;

	public String objectName;
	public String name;

	public int lastChunkId;

	public Vector3D currentColour;

	public Scene scene;
	public boolean debug = false;

	public boolean readMaterials;
	public boolean readLights;
	public boolean readCameras;

	private final boolean parseChunks(Applet appletIn, Scene sceneIn, String label) {

		scene = sceneIn;

		mainChunk = new GridSize();
		chunk = new GridSize();
		new ChunkTable();

		bytesRead = 0;

		try {

			chunkDone = false;

			readChunkHeader(mainChunk);

			if (mainChunk.id != 19789) {

				System.out.println(label + "is not a .3ds file.");

				return false;
			}

			while (bytesRead < mainChunk.length) {

				chunkDone = false;

				readChunkHeader(chunk);

				if (chunk.length < 6) {

					break;
				}

				if (chunk.id == 15677) {

					chunkDone = true;
				}

				if (chunk.id == 16384) {

					readObjectName();
				}

				if (readMaterials) {

					if (chunk.id == 16640) {

						readObjectEntry();
					}

					if (chunk.id == 16656) {

						readVertices();
					}

					if (chunk.id == 16672) {

						readFaces();
					}

					if (chunk.id == 16704) {

						readVertexUVs();
					}

					if (chunk.id == 16736) {

						readMeshTranslate();
					}
				}

				if (readCameras && chunk.id == 18176) {

					readCamera();
				}

				if (readLights && chunk.id == 17920) {

					readLight();
				}

				if (chunk.id == 45056) {

					chunkDone = true;
				}

				if (chunk.id == 45064) {

					readAnimationRange();
				}

				if (chunk.id == 45058 || chunk.id == 45059 ||
				    chunk.id == 45060 || chunk.id == 45061) {

					lastChunkId = chunk.id;
					currentTrack = null;

					chunkDone = true; // path info
				}

				if (readCameras) {

					if (chunk.id == 45059) {

						chunkDone = true; // camera path info
					}

					if (chunk.id == 45091) {

						currentTrack = scene.findCamera(name).fovTrack;

						readFloatTrack();
					}

					if (chunk.id == 45092) {

						currentTrack = scene.findCamera(name).rollTrack;

						readFloatTrack();

						// convert all angles to radians

						currentTrack.tail = currentTrack.head;

						while (currentTrack.tail != null) {

							currentTrack.tail.value.posX *= 0.017453292519943295;
							currentTrack.tail.value.posY *= 0.017453292519943295;
							currentTrack.tail.value.posZ *= 0.017453292519943295;

							currentTrack.tail = currentTrack.tail.next;
						}
					}
				}

				if (chunk.id == 45072) {

					readName();
				}

				if (chunk.id == 45088) {

					// keyframe data

					if (lastChunkId == 45058 && readMaterials) {

						currentTrack = scene.findObject(name).positionTrack;
					}

					if (lastChunkId == 45059 && readCameras) {

						currentTrack = scene.findCamera(name).positionTrack;
					}

					if (lastChunkId == 45060 && readCameras) {

						currentTrack = scene.findCamera(name).targetTrack;
					}

					if (lastChunkId == 45061 && readLights) {

						currentTrack = scene.findLamp(name).positionTrack;
					}

					readVectorTrack();
				}

				if (chunk.id == 45089 && readMaterials) {

					currentTrack = scene.findObject(name).rotationTrack;

					readRotationTrack();
				}

				if (chunk.id == 45090 && readMaterials) {

					currentTrack = scene.findObject(name).scaleTrack;

					readVectorTrack();
				}

				if (chunk.id == 18011) {

					// light multiplier

					scene.recentLamp.setIntensity(Float.intBitsToFloat(readInt()));

					chunkDone = true;
				}

				if (readMaterials) {

					if (chunk.id == 40976) {

						currentColour = scene.recentMaterial.ambient;

						chunkDone = true;
					}

					if (chunk.id == 40992) {

						currentColour = scene.recentMaterial.diffuse;

						chunkDone = true;
					}

					if (chunk.id == 41008) {

						currentColour = scene.recentMaterial.specular;

						chunkDone = true;
					}
				}

				if (chunk.id == 0x0010) {

					readColorFloats();
				}

				if (chunk.id == 0x0011) {

					readColorBytes();
				}

				if (chunk.id == 45055 && readMaterials) {

					scene.addMaterial("");

					chunkDone = true;
				}

				if (chunk.id == 40960 && readMaterials) {

					readMaterialName();
				}

				if (chunk.id == 41472 && readMaterials) {

					readTextureMapStart();
				}

				if (chunk.id == 41728 && readMaterials) {

					readTextureFileName();
				}

				if (chunk.id == 16688 && readMaterials) {

					readFaceMaterial();
				}

				if (!chunkDone) {

					skip(chunk.length - 6);
				}
			}

			input.close();
		}
		catch (IOException e) {}

		input = null;

		return true;
	}

	public final void load(Applet appletIn, Scene sceneIn, DataInputStream stream) {

		applet = appletIn;
		readMaterials = true;
		readLights = true;
		readCameras = true;
		input = stream;

		parseChunks(applet, sceneIn, "streamed data file");
	}

	private final void readFloatTrack() {
		int keyCount;
		int makeLooped;

		if (currentTrack != null) {

			skip(10);

			keyCount = readShort();

			makeLooped = readShort();

			for (int i = 0; i < keyCount; i++) {

				currentTrack.appendNew();
				currentTrack.tail.frame = readShort();

				makeLooped = readShort();

				readTrackFlags(currentTrack.tail);

				double scale = Float.intBitsToFloat(readInt());

				currentTrack.tail.value.posX = scale;
				currentTrack.tail.value.posY = scale;
				currentTrack.tail.value.posZ = scale;
			}

			chunkDone = true;
		}
		else {

			chunkDone = false;
		}
	}

	private final void readRotationTrack() {
		int keyCount;
		int makeLooped;

		if (currentTrack != null) {

			skip(10);

			keyCount = readShort();

			makeLooped = readShort();

			for (int i = 0; i < keyCount; i++) {

				currentTrack.appendNew();
				currentTrack.tail.frame = readShort();

				makeLooped = readShort();

				readTrackFlags(currentTrack.tail);

				double angle = Float.intBitsToFloat(readInt());
				double posX = Float.intBitsToFloat(readInt());
				double posY = Float.intBitsToFloat(readInt());
				double posZ = -Float.intBitsToFloat(readInt());

				currentTrack.tail.value.posX = posX;
				currentTrack.tail.value.posY = posZ;
				currentTrack.tail.value.posZ = posY;
			}

			chunkDone = true;
		}
		else {

			chunkDone = false;
		}
	}

	private final void readVectorTrack() {
		int keyCount;
		int makeLooped;

		if (currentTrack != null) {

			skip(10);

			keyCount = readShort();

			makeLooped = readShort();

			for (int i = 0; i < keyCount; i++) {

				currentTrack.appendNew();
				currentTrack.tail.frame = readShort();

				makeLooped = readShort();

				readTrackFlags(currentTrack.tail);

				double posX = Float.intBitsToFloat(readInt());
				double posY = Float.intBitsToFloat(readInt());
				double posZ = -Float.intBitsToFloat(readInt());

				currentTrack.tail.value.posX = posX;
				currentTrack.tail.value.posY = posZ;
				currentTrack.tail.value.posZ = posY;
			}

			chunkDone = true;
		}
		else {

			chunkDone = false;
		}
	}

	private final void readTrackFlags(Vertex key) {
		int flags = readShort();

		for (int i = 1; i <= 5; i++) {

			if (((flags & (1 << (i - 1))) != 0)) {

				double value = Float.intBitsToFloat(readInt());

				if (i == 1) {

					key.tension = ((value / 50) - 1);
				}

				if (i == 2) {

					key.continuity = ((value / 50) - 1);
				}

				if (i == 3) {

					key.bias = ((value / 50) - 1);
				}

				if (i == 4) {

					key.easeTo = (value / 50);
				}

				if (i == 5) {

					key.easeFrom = (value / 50);
				}
			}
		}
	}

	private final void readName() {
		char nextChar;
		name = "";

		while ((nextChar = readChar()) != '\u0000') {

			name += nextChar;
		}

		readShort();
		readShort();
		readShort();

		chunkDone = true;
	}

	private final void readAnimationRange() {
		scene.startFrame = readInt();
		scene.endFrame = readInt();

		if (debug) {

			System.out.println("animation starts at: " + scene.startFrame +
			                   "  stops at: " + scene.endFrame);
		}

		chunkDone = true;
	}

	private final void readCamera() {
		scene.addCamera(objectName);

		scene.activeCamera.frozen = false;

		double px = Float.intBitsToFloat(readInt());
		double py = Float.intBitsToFloat(readInt());
		double pz = -Float.intBitsToFloat(readInt());

		scene.activeCamera.setPosition(px, pz, py);

		px = Float.intBitsToFloat(readInt());
		py = Float.intBitsToFloat(readInt());
		pz = -Float.intBitsToFloat(readInt());

		scene.activeCamera.setTarget(px, pz, py);

		px = readInt();
		py = readInt();

		chunkDone = true;
	}

	private final void readLight() {
		scene.addLamp(objectName);

		scene.recentLamp.frozen = false;

		double px = Float.intBitsToFloat(readInt());
		double py = Float.intBitsToFloat(readInt());
		double pz = -Float.intBitsToFloat(readInt());

		scene.recentLamp.setPosition(px, pz, py);

		currentColour = scene.recentLamp.color;

		chunkDone = true;
	}

	private final void readMeshTranslate() {
		double px = Float.intBitsToFloat(readInt());
		double py = Float.intBitsToFloat(readInt());
		double pz = Float.intBitsToFloat(readInt());

		px = Float.intBitsToFloat(readInt());
		py = Float.intBitsToFloat(readInt());
		pz = Float.intBitsToFloat(readInt());

		px = Float.intBitsToFloat(readInt());
		py = Float.intBitsToFloat(readInt());
		pz = Float.intBitsToFloat(readInt());

		scene.recentObject.rotation.resetMatrix();

		double originX = Float.intBitsToFloat(readInt());
		double originY = Float.intBitsToFloat(readInt());
		double originZ = -Float.intBitsToFloat(readInt());

		scene.recentObject.setPosition(originX, originZ, originY);

		for (int i = 0; i < scene.recentObject.vertexCount; i++) {

			scene.recentObject.positions[i].posX -= originX;
			scene.recentObject.positions[i].posY -= originZ;
			scene.recentObject.positions[i].posZ -= originY;
		}

		chunkDone = true;
	}

	private final void readVertexUVs() {
		int count = 0;

		count = readShort();

		for (int i = 0; i < count; i++) {

			double u = Float.intBitsToFloat(readInt());
			double v = Float.intBitsToFloat(readInt());

			if (i >= scene.recentObject.positions.length ||
			    i >= scene.recentObject.viewVertices.length ||
			    i >= scene.recentObject.screenVertices.length) {

				continue;
			}

			scene.recentObject.positions[i].texU = (int) (65536 * u);
			scene.recentObject.positions[i].texV = (int) (65536 * v);

			scene.recentObject.viewVertices[i].texU = scene.recentObject.positions[i].texU;
			scene.recentObject.viewVertices[i].texV = scene.recentObject.positions[i].texV;

			scene.recentObject.screenVertices[i].texU = scene.recentObject.positions[i].texU;
			scene.recentObject.screenVertices[i].texV = scene.recentObject.positions[i].texV;
		}

		chunkDone = true;
	}

	private final void readFaces() {
		int count;
		int flags = 0;

		count = readShort();

		scene.recentObject.setFaceCount(count);

		for (int i = 0; i < count; i++) {

			scene.recentObject.faces[i].vertexA = readShort();
			scene.recentObject.faces[i].vertexB = readShort();
			scene.recentObject.faces[i].vertexC = readShort();

			flags = readShort();

			scene.recentObject.faces[i].visibleC = false;
			scene.recentObject.faces[i].visibleB = false;
			scene.recentObject.faces[i].visibleA = false;

			if ((flags & 1) == 1) {

				scene.recentObject.faces[i].visibleA = true;
			}

			if (((flags >> 1) & 1) == 1) {

				scene.recentObject.faces[i].visibleB = true;
			}

			if (((flags >> 2) & 1) == 1) {

				scene.recentObject.faces[i].visibleC = true;
			}
		}

		chunkDone = true;
	}

	private final void readVertices() {
		int count = 0;

		count = readShort();
		scene.recentObject.setVertexCount(count);

		for (int i = 0; i < count; i++) {

			scene.recentObject.positions[i].posX = Float.intBitsToFloat(readInt());
			scene.recentObject.positions[i].posZ = Float.intBitsToFloat(readInt());
			scene.recentObject.positions[i].posY = -Float.intBitsToFloat(readInt());
		}

		chunkDone = true;
	}

	private final void readObjectEntry() {
		scene.addObject(new MeshModel(objectName));

		scene.recentObject.frozen = false;

		chunkDone = true;
	}

	public final void readFaceMaterial() {
		char nextChar;
		String materialName = "";

		while ((nextChar = readChar()) != '\u0000') {

			materialName += nextChar;
		}

		int count = readShort();
		int face = 0;

		Material targetMaterial = scene.findMaterial(materialName);

		if (targetMaterial == null) {

			System.out.println("Material +'" + materialName + "' not found.");

			// the face list is passed over, so the next chunk is read from its start
			skip(count * 2);

			chunkDone = true;

			return;
		}

		for (int i = 0; i < count; i++) {

			face = readShort();

			if (face < 0 || face >= scene.recentObject.faces.length) {

				continue;
			}

			scene.recentObject.faces[face].material = targetMaterial;
		}

		chunkDone = true;
	}

	private final void readTextureFileName() {
		char nextChar;
		String bitmapPath = "";

		while ((nextChar = readChar()) != '\u0000') {

			bitmapPath += nextChar;
		}

		scene.recentMaterial.texture.loadFromUrl(applet, dataUrl, dataPath + bitmapPath);

		chunkDone = true;
	}

	public final void readColorBytes() {
		currentColour.vecZ = (readByte() & 0xFF) / 256.0;
		currentColour.vecY = (readByte() & 0xFF) / 256.0;
		currentColour.vecX = (readByte() & 0xFF) / 256.0;

		chunkDone = true;
	}

	public final void readColorFloats() {
		currentColour.vecZ = Float.intBitsToFloat(readInt());
		currentColour.vecY = Float.intBitsToFloat(readInt());
		currentColour.vecX = Float.intBitsToFloat(readInt());

		chunkDone = true;
	}

	private final void readTextureMapStart() {
		scene.recentMaterial.textureMap = new Texture(null, 0);
		scene.recentMaterial.texture = scene.recentMaterial.textureMap;

		chunkDone = true;
	}

	private final void readMaterialName() {
		char nextChar;
		scene.recentMaterial.name = "";

		while ((nextChar = readChar()) != '\u0000') {

			scene.recentMaterial.name += nextChar;
		}

		if (debug) {
			System.out.println("found material:" + scene.recentMaterial.name);
		}

		chunkDone = true;
	}

	private final void readObjectName() {
		char nextChar = 0;
		objectName = "";

		while ((nextChar = readChar()) != '\u0000') {

			objectName += nextChar;
		}

		if (debug) {

			System.out.println("found object:" + objectName);
		}

		chunkDone = true;
	}

	private final void readChunkHeader(GridSize header) {
		header.id = readShort();
		header.length = readInt();

		header.id += 0xFFFF;
		header.id %= 0xFFFF;
	}

	private final int readInt() {
		int value = 0;

		try {

			value = input.readInt();

			bytesRead += 4;
		}
		catch (IOException e) {}

		value = ((value >> 24) & 0x000000FF) +
			((((value >> 16) & 0x000000FF) << 8)) +
			((((value >> 8) & 0x000000FF) << 16)) +
			((((value) & 0x000000FF) << 24));

		if (value >= 0) {

			value += 0;
		}

		return value;
	}

	private final int readShort() {
		int value = 0;

		try {

			value = input.readUnsignedShort();

			bytesRead += 2;
		}
		catch (IOException e) {}

		value = ((value >> 8) & 0x00FF) + (((value) & 0x00FF) << 8);

		return value;
	}

	private final byte readByte() {
		byte value = (byte)0;

		try {

			value = input.readByte();

			bytesRead++;
		}
		catch (IOException e) {}

		return value;
	}

	private final char readChar() {
		char value = '\u0000';

		try {

			value = (char) input.readByte();

			bytesRead++;
		}
		catch (IOException e) {}

		return value;
	}

	private final void skip(int length) {
		try {

			input.skipBytes(length);

			bytesRead += length;
		}
		catch (IOException e) {}
	}
}
