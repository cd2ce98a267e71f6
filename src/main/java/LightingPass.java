/**
 * Perspective-correct triangle rasterizers that draw into a shared pixel buffer.
 */
public class LightingPass
{
	/**
	 * scanline is the row being drawn and rowOffset is its start index, scanline * stride, which
	 * is kept in step by adding stride once per row. spanLength holds the pixels still left on a
	 * row and drops to zero or below after the last block, which ends the block loop. spanIndex
	 * counts pixels inside one block. regionTop and regionBottom bound the half-open row range
	 * that the flat fillers walk.
	 */
	public static int scanline, regionTop, regionBottom, spanLength, spanIndex, rowOffset;
	/**
	 * Scratch slot for the three compare-and-swap steps that order the vertices by row; nothing
	 * reads it once sorting is done.
	 */
	public static Vertex2 swapVertex;
	/**
	 * shortEdgeX follows the short edges, vertex0 to vertex1 and then vertex1 to vertex2, and
	 * longEdgeX follows the long edge vertex0 to vertex2, both in 16.16. leftEdgeX and rightEdgeX
	 * are their whole-pixel parts after putting them in order, and rightEdgeX itself is not
	 * filled.
	 */
	public static int leftEdgeX, rightEdgeX, shortEdgeX, longEdgeX;
	// Pixel memory.
	public static int bufferIndex;
	/**
	 * Per-row 16.16 x change along whichever short edge is being walked: vertex0 to vertex1 for
	 * the upper half, then recomputed from vertex1 to vertex2 before the lower half starts.
	 */
	public static int shortEdgeSlope;
	/**
	 * Computed once per triangle and used by both halves, so longEdgeX reaches vertex2's x only
	 * through accumulated steps. The textured and Gouraud fillers also turn it into pixels per row
	 * with / 65536.0 when measuring the split width.
	 */
	public static int longEdgeSlope;
	
	/**
	 * posX and posY cast to int and read as 16.16 fixed point, so a vertex's row is vertexY >> 16
	 * and its edge x starts as the full 16.16 value.
	 */
	public static int vertexX0, vertexX1, vertexX2, vertexY0, vertexY1, vertexY2;
	/**
	 * Whole rows of the sorted vertices, so row0 <= row1 <= row2. The upper half covers rows
	 * [row0, row1) and the lower half [row1, row2), so row2 itself is never drawn.
	 */
	public static int row0, row1, row2;
	
	/**
	 * Shared scratch for every division: 1 / depth, 1 / edge height, 1 / split width and 1 /
	 * scanInvW. Each assignment replaces the last, so its value only means something right after
	 * it is set.
	 */
	public static double reciprocal;
	
	/**
	 * Texture pixels in 0xRRGGBB form, read through shifts and masks. Each textured filler
	 * reassigns it from its Texture argument before drawing.
	 */
	public static int[] texels;
	/**
	 * Second texture sampled only by fillDualTexturedSolid.
	 */
	public static int[] lightmap;
	/**
	 * Shift that turns a wrapped row number into an array offset, so a texel index is column +
	 * (row << texelPitch).
	 */
	public static int texelPitch;
	/**
	 * Right shift that drops the fractional bits of curU and curV before they are wrapped.
	 */
	public static int texelShift;
	/**
	 * Mask applied after texelShift, so coordinates wrap and the texture tiles. Example: with
	 * texelShift 16, texelMask 63 and texelPitch 6, curU = 70 << 16 and curV = 3 << 16 give column
	 * 70 & 63 = 6, row 3, index 6 + (3 << 6) = 198.
	 */
	public static int texelMask;
	
	/**
	 * Lightmap counterparts of texelPitch, texelShift and texelMask, set from lightmapTexture and
	 * applied the same way to curLightU and curLightV.
	 */
	public static int lightPitch;
	public static int lightShift;
	public static int lightMask;
	
	/**
	 * texelColor holds the latest fetch: a texel, then, depending on the filler, a lightmap texel
	 * or the destination pixel. tintRed, tintGreen and tintBlue are per-channel constants computed
	 * once from color at the start of a flat filler.
	 */
	public static int texelColor, tintRed, tintGreen, tintBlue;
	
	/**
	 * curU and curV are the integer texture coordinates of the current pixel, stepped linearly
	 * inside a block. spanStartU and spanStartV hold the perspective-correct values at the next
	 * block boundary, so each block ends exactly where the next one begins.
	 */
	public static int curU;
	public static int spanStartU;
	public static int curV;
	public static int spanStartV;
	
	/**
	 * Lightmap equivalents of curU, spanStartU, curV and spanStartV, used only by
	 * fillDualTexturedSolid.
	 */
	public static int curLightU;
	public static int spanLightU;
	public static int curLightV;
	public static int spanLightV;
	
	/**
	 * The meaning depends on the filler. In the dual-textured, tinted and flat fillers these hold
	 * the channel being computed. In the Gouraud-based fillers they hold the interpolated
	 * per-pixel multiplier or color, with fractional bits. startRed, startGreen and startBlue hold
	 * the perspective-correct value at the next block boundary.
	 */
	public static int red;
	public static int startRed;
	public static int green;
	public static int startGreen;
	public static int blue;
	public static int startBlue;
	
	/**
	 * These hold screenX, screenY and, in depth*, screenZ of the sorted vertices.
	 */
	public static double screenX0;
	public static double screenX1;
	public static double screenY0;
	public static double screenY1;
	public static double screenY2;
	public static double depth0;
	public static double depth1;
	public static double depth2;
	
	/**
	 * shortStep values are per-row changes along the short edge, longStep values along the long
	 * edge, and splitStep values per pixel across a row. All are in divided-by-depth form.
	 */
	public static double shortStepU;
	public static double longStepU;
	public static double splitStepU;
	public static double shortStepV;
	public static double longStepV;
	public static double splitStepV;
	/**
	 * Interpolated 1 / depth. Dividing any divided-by-depth attribute by it gives back the
	 * attribute itself at that point, which is how each block boundary gets perspective-correct
	 * values.
	 */
	public static double longStepInvW;
	public static double splitStepInvW;
	public static double shortStepInvW;
	public static double longStepC;
	public static double splitStepC;
	public static double shortStepC;
	public static double shortStepD;
	public static double longStepD;
	public static double splitStepD;
	public static double longStepE;
	public static double splitStepE;
	public static double shortStepE;
	public static double shortStepA;
	public static double longStepA;
	public static double splitStepA;
	public static double shortStepB;
	public static double longStepB;
	public static double splitStepB;
	/**
	 * texU and texV multiplied by 1 / screenZ. In this form they change linearly across the
	 * screen, so constant amounts can be added per row and per pixel.
	 */
	public static double u0, u1, u2;
	public static double v0, v1, v2;
	/**
	 * attrA comes from each vertex's red field and attrB from its green field, both divided by
	 * depth; fillDualTexturedSolid samples the lightmap with them.
	 */
	public static double attrA0, attrA1, attrA2;
	public static double attrB0, attrB1, attrB2;
	/**
	 * 1 / screenZ for each sorted vertex. A screenZ of 0 makes this infinite, and so does every
	 * value derived from it.
	 */
	public static double invW0, invW1, invW2;
	/**
	 * attrC, attrD and attrE come from the vertex fields blue, alpha and intensity, divided by
	 * depth. The Gouraud-based fillers turn them into the red, green and blue channel values, in
	 * that order.
	 */
	public static double attrC0, attrC1, attrC2;
	public static double attrD0, attrD1, attrD2;
	public static double attrE0, attrE1, attrE2;

	/**
	 * Divided-by-depth values at the current position on the row being drawn. They are loaded from
	 * the left edge's values and then advanced by splitStep times the block length before each
	 * perspective divide.
	 */
	public static double scanAttrA, scanAttrB;
	public static double scanU, scanV, scanInvW;
	public static double scanAttrC, scanAttrD, scanAttrE;
	
	/**
	 * Each follows the edge its name gives, whichever side of the screen that edge lies on.
	 */
	public static double shortEdgeInvW;
	public static double longEdgeInvW;
	public static double longEdgeAttrE;
	public static double shortEdgeAttrE;
	public static double longEdgeAttrD;
	public static double shortEdgeAttrD;
	public static double longEdgeAttrC;
	public static double shortEdgeAttrC;
	public static double longEdgeAttrB;
	public static double shortEdgeAttrB;
	public static double longEdgeAttrA;
	public static double shortEdgeAttrA;
	public static double longEdgeV;
	public static double shortEdgeV;
	public static double longEdgeU;
	public static double shortEdgeU;
	
	// Steps for all needed values.
	public static int stepU, stepV;
	/**
	 * Like stepU and stepV, these are integer per-pixel increments inside one block, taken from
	 * the difference between the block's start and end values.
	 */
	public static int lightStepU, lightStepV;
	/**
	 * Per-pixel increments of red, green and blue inside one block in the Gouraud-based fillers.
	 */
	public static int stepRed, stepGreen, stepBlue;
	/**
	 * Final channel values in the Gouraud-based fillers, brought back toward 0..255 before
	 * packing.
	 */
	public static int outRed, outGreen, outBlue;

	/**
	 * shadeTable[weight][value] holds weight * value / 256 once initShadeTable has run; until then
	 * every entry is 0.
	 */
	public static short[][] shadeTable = new short[256][256];
	/**
	 * Destination buffer set by bindPixelBuffer; pixel (x, row) lives at row * stride + x. Every
	 * filler writes into it directly with no bounds checks.
	 */
	public static int[] pixels;

	/**
	 * Ignores its argument and runs the no-argument constructor, which does nothing; all drawing
	 * state lives in static fields that every instance shares.
	 */
	public LightingPass(int unused) {
		this();
	}
	
	public void	fillDualTexturedAlpha(int stride, Vertex2 vertex0, Vertex2 vertex1, Vertex2 vertex2, Texture lightmapTexture, Texture texture, int alpha, int scale, int spanSize) {
		System.out.println("non implemented filler error.");
	}

	public void	fillDualTexturedSubtractive(int stride, Vertex2 vertex0, Vertex2 vertex1, Vertex2 vertex2, Texture lightmapTexture, Texture texture, int scale, int spanSize) {
		System.out.println("non implemented filler error.");
	}

	public void	fillDualTexturedAdditive(int stride, Vertex2 vertex0, Vertex2 vertex1, Vertex2 vertex2,
	Texture lightmapTexture, Texture texture, int scale, int spanSize) {
		System.out.println("non implemented filler error.");
	}

	/**
	 * Draws texture modulated by lightmapTexture. The vertices' red and green fields carry the
	 * lightmap coordinates. Preconditions: pixels is bound, stride is the buffer width in
	 * pixels, scale == 1 << spanSize with scale > 0, and every covered pixel lies inside the
	 * buffer, since spans are written without bounds checks.
	 */
	public void	fillDualTexturedSolid(int stride, Vertex2 vertex0, Vertex2 vertex1, Vertex2 vertex2, Texture lightmapTexture, Texture texture, int scale, int spanSize) {
		// The inner loops read the texture and lightmap layout only from these static fields, so
		// they must be set before any span is drawn. Each call overwrites the values left by the
		// previous textured fill.
		texels = texture.pixels;
		texelPitch = texture.scaleInverseShift;
		texelShift = texture.scaleShift;
		texelMask = texture.indexMask;
		lightmap = lightmapTexture.pixels;
		lightPitch = lightmapTexture.scaleInverseShift;
		lightShift = lightmapTexture.scaleShift;
		lightMask = lightmapTexture.indexMask;
		// Three compare-and-swap steps order the vertices by whole row: vertex0 against vertex2,
		// then vertex1 against vertex2 so that vertex2 is lowest, then vertex0 against vertex1.
		// Example: rows 9, 5, 2 become 2, 5, 9 after the first swap alone. Which of two same-row
		// vertices ends up first is not fixed. Only the local references move; the Vertex2 objects
		// are not changed.
		if ((int) vertex0.posY >> 16 > (int) vertex2.posY >> 16) {
			swapVertex = vertex2;
			vertex2 = vertex0;
			vertex0 = swapVertex;
		}
		if ((int) vertex1.posY >> 16 > (int) vertex2.posY >> 16) {
			swapVertex = vertex1;
			vertex1 = vertex2;
			vertex2 = swapVertex;
		}
		if ((int) vertex0.posY >> 16 > (int) vertex1.posY >> 16) {
			swapVertex = vertex0;
			vertex0 = vertex1;
			vertex1 = swapVertex;
		}
		// Edges are walked with the 16.16 posX and posY, while all gradients are measured with the
		// double screenX and screenY.
		vertexX0 = (int) vertex0.posX;
		vertexX1 = (int) vertex1.posX;
		vertexX2 = (int) vertex2.posX;
		vertexY0 = (int) vertex0.posY;
		vertexY1 = (int) vertex1.posY;
		vertexY2 = (int) vertex2.posY;
		screenX0 = vertex0.screenX;
		screenX1 = vertex1.screenX;
		screenY0 = vertex0.screenY;
		screenY1 = vertex1.screenY;
		screenY2 = vertex2.screenY;
		depth0 = vertex0.screenZ;
		depth1 = vertex1.screenZ;
		depth2 = vertex2.screenZ;
		// The row of each vertex, found with the same >> 16 test that the sort used, so row0 <=
		// row1 <= row2 holds here.
		row0 = (int) vertex0.posY >> 16;
		row1 = (int) vertex1.posY >> 16;
		row2 = (int) vertex2.posY >> 16;
		// Every attribute is multiplied by 1 / depth at each vertex so that it varies linearly in
		// screen space; dividing by the interpolated invW later undoes this for each block
		// boundary.
		reciprocal = 1.0 / depth0;
		u0 = vertex0.texU * reciprocal;
		v0 = vertex0.texV * reciprocal;
		attrA0 = vertex0.red * reciprocal;
		attrB0 = vertex0.green * reciprocal;
		invW0 = reciprocal;
		reciprocal = 1.0 / depth1;
		u1 = vertex1.texU * reciprocal;
		v1 = vertex1.texV * reciprocal;
		attrA1 = vertex1.red * reciprocal;
		attrB1 = vertex1.green * reciprocal;
		invW1 = reciprocal;
		reciprocal = 1.0 / depth2;
		u2 = vertex2.texU * reciprocal;
		v2 = vertex2.texV * reciprocal;
		attrA2 = vertex2.red * reciprocal;
		attrB2 = vertex2.green * reciprocal;
		invW2 = reciprocal;
		// When row0 equals row2 the triangle covers no whole row, so nothing is drawn and no
		// slopes or steps are computed.
		if (row0 != row2) {
			// The result is used as a 16.16 x change per row: it is added to longEdgeX each row and
			// divided by 65536 for the split width.
			longEdgeSlope = SubballDemo.divideFixed(vertexX2 - vertexX0, vertexY2 - vertexY0);
			// The long steps are changes per unit of screenY along the long edge, in
			// divided-by-depth form. They are added once per row, so one unit of screenY counts as
			// one row.
			reciprocal = 1.0 / (screenY2 - screenY0);
			longStepA = (attrA2 - attrA0) * reciprocal;
			longStepB = (attrB2 - attrB0) * reciprocal;
			longStepU = (u2 - u0) * reciprocal;
			longStepV = (v2 - v0) * reciprocal;
			longStepInvW = (invW2 - invW0) * reciprocal;
			// Signed x distance, at vertex1's height, from the long edge to vertex1, given that
			// the long edge moves longEdgeSlope / 65536 pixels per row. Example: screenX0 10,
			// screenX1 30, longEdgeSlope 32768 and screenY1 - screenY0 of 20 give 20 - 0.5 * 20 =
			// 10 pixels. Each split step is the attribute difference across that width divided by
			// the width. When vertex1 lies left of the long edge, both difference and width are
			// negative, so the rate per pixel going right still comes out right.
			reciprocal = (screenX1 - screenX0) - ((longEdgeSlope / 65536.0) * (screenY1 - screenY0));
			// A zero width means vertex1 lies on the long edge. The per-pixel steps are then set
			// to 0 instead of dividing by zero, and every pixel of a row takes its left-edge
			// values.
			if (reciprocal != 0.0D) {
				reciprocal = 1.0D / reciprocal;
				splitStepA = ((attrA1 - attrA0) - (longStepA * (screenY1 - screenY0))) * reciprocal;
				splitStepB = ((attrB1 - attrB0) - (longStepB * (screenY1 - screenY0))) * reciprocal;
				splitStepU = ((u1 - u0) - (longStepU * (screenY1 - screenY0))) * reciprocal;
				splitStepV = ((v1 - v0) - (longStepV * (screenY1 - screenY0))) * reciprocal;
				splitStepInvW = ((invW1 - invW0) - (longStepInvW * (screenY1 - screenY0))) * reciprocal;
			} else {
				splitStepA = 0.0D;
				splitStepB = 0.0D;
				splitStepU = 0.0D;
				splitStepV = 0.0D;
				splitStepInvW = 0.0D;
			}
			// Both edges begin at vertex0. The long edge and its attributes then run unbroken from
			// row0 to row2 across both halves.
			longEdgeX = vertexX0;
			shortEdgeX = vertexX0;
			shortEdgeU = longEdgeU = u0;
			shortEdgeV = longEdgeV = v0;
			shortEdgeInvW = longEdgeInvW = invW0;
			shortEdgeAttrA = longEdgeAttrA = attrA0;
			shortEdgeAttrB = longEdgeAttrB = attrB0;
			// The upper half exists only when vertex1 lies below vertex0's row. With a flat top,
			// the else branch starts the short edge at vertex1 instead.
			if (row0 != row1) {
				shortEdgeSlope = SubballDemo.divideFixed(vertexX1 - vertexX0, vertexY1 - vertexY0);
				reciprocal = 1.0 / (screenY1 - screenY0);
				shortStepA = (attrA1 - attrA0) * reciprocal;
				shortStepB = (attrB1 - attrB0) * reciprocal;
				shortStepU = (u1 - u0) * reciprocal;
				shortStepV = (v1 - v0) * reciprocal;
				shortStepInvW = (invW1 - invW0) * reciprocal;
				// rowOffset is built from row0 here and afterwards only advanced by stride, one
				// row per pass of the loop.
				rowOffset = row0 * stride;
				scanline = row0;
				while (scanline < row1) {
					// The scan always starts at the leftmost pixel. When shortEdgeX > longEdgeX the
					// long edge is on the left, so the span starts from the long-edge (longEdge*)
					// values. Otherwise it starts from the short-edge (shortEdge*) values.
					if (shortEdgeX > longEdgeX) {
						leftEdgeX = longEdgeX >> 16;
						rightEdgeX = shortEdgeX >> 16;
						scanAttrA = longEdgeAttrA;
						scanAttrB = longEdgeAttrB;
						scanU = longEdgeU;
						scanV = longEdgeV;
						scanInvW = longEdgeInvW;
					} else {
						leftEdgeX = shortEdgeX >> 16;
						rightEdgeX = longEdgeX >> 16;
						scanAttrA = shortEdgeAttrA;
						scanAttrB = shortEdgeAttrB;
						scanU = shortEdgeU;
						scanV = shortEdgeV;
						scanInvW = shortEdgeInvW;
					}
					// On a row narrower than one whole pixel both edges round to the same column,
					// and nothing is drawn.
					if (leftEdgeX != rightEdgeX) {
						spanLength = rightEdgeX - leftEdgeX;
						bufferIndex = leftEdgeX + rowOffset;
						// First perspective divide of the row, giving integer texture and lightmap
						// coordinates at the leftmost pixel.
						reciprocal = 1.0 / scanInvW;
						spanStartU = (int) (scanU * reciprocal);
						spanStartV = (int) (scanV * reciprocal);
						spanLightU = (int) (scanAttrA * reciprocal);
						spanLightV = (int) (scanAttrB * reciprocal);
						// The row is drawn in blocks of scale pixels, with one perspective divide
						// at each block end and linear steps in between; a shorter final block
						// uses the remaining count. Example: spanLength 37 with scale 16 draws 16,
						// 16 and 5 pixels, after which spanLength falls to 5 - 16 = -11 and the
						// loop ends.
						while (spanLength > 0) {
							curU = spanStartU;
							curV = spanStartV;
							curLightU = spanLightU;
							curLightV = spanLightV;
							// A full block can divide the coordinate change by scale with a shift.
							// The last, shorter block needs a real division by its own length.
							if (spanLength >= scale) {
								// Moves the scan values to the block's right end. The divide there
								// gives the values this block steps toward and the next block
								// starts from.
								scanAttrA += (splitStepA * scale);
								scanAttrB += (splitStepB * scale);
								scanU += (splitStepU * scale);
								scanV += (splitStepV * scale);
								scanInvW += (splitStepInvW * scale);
								reciprocal = 1.0 / scanInvW;
								spanLightU = (int) (scanAttrA * reciprocal);
								spanLightV = (int) (scanAttrB * reciprocal);
								spanStartU = (int) (scanU * reciprocal);
								spanStartV = (int) (scanV * reciprocal);
								// Shifting by spanSize divides by scale because scale == 1 <<
								// spanSize. Example: with spanSize 4, a change of 160 gives 10 per
								// pixel, and a change of -17 gives -2 because the shift rounds
								// toward negative infinity.
								stepU = (spanStartU - curU) >> spanSize;
								stepV = (spanStartV - curV) >> spanSize;
								lightStepU = (spanLightU - curLightU) >> spanSize;
								lightStepV = (spanLightV - curLightV) >> spanSize;
								spanIndex = 0;
								while (spanIndex < scale) {
									// Texel fetch with wraparound. The coordinates lose their
									// fraction, are masked to the texture's size and combined into
									// a row-major index, so coordinates past an edge repeat the
									// texture.
									texelColor = texels[(curU >> texelShift & texelMask) + ((curV >> texelShift & texelMask) << texelPitch)];
									red = texelColor >> 16 & 0xFF;
									green = texelColor >> 8 & 0xFF;
									blue = texelColor & 0xFF;
									// Same fetch from the lightmap, using the lightmap coordinates
									// and the lightmap's own shift, mask and pitch.
									texelColor = lightmap[(curLightU >> lightShift & lightMask) + ((curLightV >> lightShift & lightMask) << lightPitch)];
									// Each texture channel is multiplied by the matching lightmap
									// channel and shifted down 8 bits. Example: texel red 200 and
									// lightmap red 128 give 25600 >> 8 = 100.
									red *= (texelColor >> 16 & 0xFF);
									green *= (texelColor >> 8 & 0xFF);
									blue *= (texelColor & 0xFF);
									red >>= 8;
									green >>= 8;
									blue >>= 8;
									if (red > 0xFF) red = 0xFF;
									if (green > 0xFF) green = 0xFF;
									if (blue > 0xFF) blue = 0xFF;
									// The channels are packed as 0xRRGGBB, with nothing in the top
									// byte.
									pixels[bufferIndex++] = (red << 16) + (green << 8) + blue;
									curU += stepU;
									curV += stepV;
									curLightU += lightStepU;
									curLightV += lightStepV;
									spanIndex++;
								}
							} else {
								// The last block covers only spanLength pixels, so the scan values
								// advance by that many and the divide lands on the row's right
								// end.
								scanAttrA += (splitStepA * spanLength);
								scanAttrB += (splitStepB * spanLength);
								scanU += (splitStepU * spanLength);
								scanV += (splitStepV * spanLength);
								scanInvW += (splitStepInvW * spanLength);
								reciprocal = 1.0 / scanInvW;
								spanStartU = (int) (scanU * reciprocal);
								spanStartV = (int) (scanV * reciprocal);
								spanLightU = (int) (scanAttrA * reciprocal);
								spanLightV = (int) (scanAttrB * reciprocal);
								// Integer division here truncates toward zero, unlike the shifts
								// used for full blocks. Example: a change of -17 over 5 pixels
								// gives -3. spanLength is above 0 inside the loop, so the divisor
								// is never 0.
								stepU = (spanStartU - curU) / spanLength;
								stepV = (spanStartV - curV) / spanLength;
								lightStepU = (spanLightU - curLightU) / spanLength;
								lightStepV = (spanLightV - curLightV) / spanLength;
								spanIndex = 0;
								while (spanIndex < spanLength) {
									texelColor = texels[(curU >> texelShift & texelMask) + ((curV >> texelShift & texelMask) << texelPitch)];
									red = texelColor >> 16 & 0xFF;
									green = texelColor >> 8 & 0xFF;
									blue = texelColor & 0xFF;
									texelColor = lightmap[(curLightU >> lightShift & lightMask) + ((curLightV >> lightShift & lightMask) << lightPitch)];
									red *= (texelColor >> 16 & 0xFF);
									green *= (texelColor >> 8 & 0xFF);
									blue *= (texelColor & 0xFF);
									red >>= 8;
									green >>= 8;
									blue >>= 8;
									if (red > 0xFF) red = 0xFF;
									if (green > 0xFF) green = 0xFF;
									if (blue > 0xFF) blue = 0xFF;
									pixels[bufferIndex++] = (red << 16) + (green << 8) + blue;
									curU += stepU;
									curV += stepV;
									curLightU += lightStepU;
									curLightV += lightStepV;
									spanIndex++;
								}
							}
							// After a short final block this leaves spanLength at zero or below,
							// which ends the loop.
							spanLength -= scale;
						}
					}
					// Both edges advance one row: the shortEdge* values along the short edge and
					// the longEdge* values along the long edge.
					rowOffset += stride;
					shortEdgeX += shortEdgeSlope;
					longEdgeX += longEdgeSlope;
					shortEdgeAttrA += shortStepA;
					longEdgeAttrA += longStepA;
					shortEdgeAttrB += shortStepB;
					longEdgeAttrB += longStepB;
					shortEdgeU += shortStepU;
					longEdgeU += longStepU;
					shortEdgeV += shortStepV;
					longEdgeV += longStepV;
					shortEdgeInvW += shortStepInvW;
					longEdgeInvW += longStepInvW;
					scanline++;
				}
			} else {
				// Flat top: vertex0 and vertex1 share a row, so no upper rows are drawn and the
				// short edge starts at vertex1 with vertex1's own attributes.
				shortEdgeX = vertexX1;
				shortEdgeAttrA = attrA1;
				shortEdgeAttrB = attrB1;
				shortEdgeU = u1;
				shortEdgeV = v1;
				shortEdgeInvW = invW1;
			}
			// The lower half exists only when vertex2 lies below vertex1's row; otherwise the
			// triangle is finished after the upper half.
			if (row1 != row2) {
				// Slope of the second short edge, vertex1 to vertex2, which replaces the upper
				// edge's slope for the rest of the walk.
				shortEdgeSlope = SubballDemo.divideFixed(vertexX2 - vertexX1, vertexY2 - vertexY1);
				reciprocal = 1.0 / (screenY2 - screenY1);
				shortStepA = (attrA2 - attrA1) * reciprocal;
				shortStepB = (attrB2 - attrB1) * reciprocal;
				shortStepU = (u2 - u1) * reciprocal;
				shortStepV = (v2 - v1) * reciprocal;
				shortStepInvW = (invW2 - invW1) * reciprocal;
				// The short edge and its attributes are reset exactly to vertex1, discarding drift
				// from the upper half. longEdgeX and the longEdge* values carry on along the long
				// edge without a reset.
				shortEdgeX = vertexX1;
				shortEdgeU = u1;
				shortEdgeV = v1;
				shortEdgeAttrA = attrA1;
				shortEdgeAttrB = attrB1;
				shortEdgeInvW = invW1;
				// The row start is rebuilt from row1 rather than taken from where the upper loop
				// stopped; both give the same value when the upper half ran.
				rowOffset = row1 * stride;
				scanline = row1;
				// Same per-row work as the upper half: choose the left edge, draw blocks with a
				// perspective divide at each block end, then advance both edges one row.
				while (scanline < row2) {
					if (shortEdgeX > longEdgeX) {
						leftEdgeX = longEdgeX >> 16;
						rightEdgeX = shortEdgeX >> 16;
						scanU = longEdgeU;
						scanV = longEdgeV;
						scanAttrA = longEdgeAttrA;
						scanAttrB = longEdgeAttrB;
						scanInvW = longEdgeInvW;
					} else {
						leftEdgeX = shortEdgeX >> 16;
						rightEdgeX = longEdgeX >> 16;
						scanU = shortEdgeU;
						scanV = shortEdgeV;
						scanAttrA = shortEdgeAttrA;
						scanAttrB = shortEdgeAttrB;
						scanInvW = shortEdgeInvW;
					}
					if (leftEdgeX != rightEdgeX) {
						spanLength = rightEdgeX - leftEdgeX;
						bufferIndex = leftEdgeX + rowOffset;
						reciprocal = 1.0 / scanInvW;
						spanStartU = (int) (scanU * reciprocal);
						spanStartV = (int) (scanV * reciprocal);
						spanLightU = (int) (scanAttrA * reciprocal);
						spanLightV = (int) (scanAttrB * reciprocal);
						// Same block split as the upper half, so scale must still equal 1 <<
						// spanSize for the shifts below to divide correctly.
						while (spanLength > 0) {
							curU = spanStartU;
							curV = spanStartV;
							curLightU = spanLightU;
							curLightV = spanLightV;
							if (spanLength >= scale) {
								scanU += (splitStepU * scale);
								scanV += (splitStepV * scale);
								scanInvW += (splitStepInvW * scale);
								scanAttrA += (splitStepA * scale);
								scanAttrB += (splitStepB * scale);
								reciprocal = 1.0 / scanInvW;
								spanStartU = (int) (scanU * reciprocal);
								spanStartV = (int) (scanV * reciprocal);
								spanLightU = (int) (scanAttrA * reciprocal);
								spanLightV = (int) (scanAttrB * reciprocal);
								// Full-block steps come from shifting by spanSize, so negative
								// changes round toward negative infinity here as well.
								stepU = (spanStartU - curU) >> spanSize;
								stepV = (spanStartV - curV) >> spanSize;
								lightStepU = (spanLightU - curLightU) >> spanSize;
								lightStepV = (spanLightV - curLightV) >> spanSize;
								spanIndex = 0;
								while (spanIndex < scale) {
									texelColor = texels[(curU >> texelShift & texelMask) + ((curV >> texelShift & texelMask) << texelPitch)];
									red = texelColor >> 16 & 0xFF;
									green = texelColor >> 8 & 0xFF;
									blue = texelColor & 0xFF;
									texelColor = lightmap[(curLightU >> lightShift & lightMask) + ((curLightV >> lightShift & lightMask) << lightPitch)];
									red *= (texelColor >> 16 & 0xFF);
									green *= (texelColor >> 8 & 0xFF);
									blue *= (texelColor & 0xFF);
									red >>= 8;
									green >>= 8;
									blue >>= 8;
									if (red > 0xFF) red = 0xFF;
									if (green > 0xFF) green = 0xFF;
									if (blue > 0xFF) blue = 0xFF;
									pixels[bufferIndex++] = (red << 16) + (green << 8) + blue;
									curU += stepU;
									curV += stepV;
									curLightU += lightStepU;
									curLightV += lightStepV;
									spanIndex++;
								}
							} else {
								scanU += (splitStepU * spanLength);
								scanV += (splitStepV * spanLength);
								scanInvW += (splitStepInvW * spanLength);
								scanAttrA += (splitStepA * spanLength);
								scanAttrB += (splitStepB * spanLength);
								reciprocal = 1.0 / scanInvW;
								spanStartU = (int) (scanU * reciprocal);
								spanStartV = (int) (scanV * reciprocal);
								spanLightU = (int) (scanAttrA * reciprocal);
								spanLightV = (int) (scanAttrB * reciprocal);
								// Remainder steps use truncating division by the pixels left, so a
								// slope can differ by one unit from the shifted one.
								stepU = (spanStartU - curU) / spanLength;
								stepV = (spanStartV - curV) / spanLength;
								lightStepU = (spanLightU - curLightU) / spanLength;
								lightStepV = (spanLightV - curLightV) / spanLength;
								spanIndex = 0;
								while (spanIndex < spanLength) {
									texelColor = texels[(curU >> texelShift & texelMask) + ((curV >> texelShift & texelMask) << texelPitch)];
									red = texelColor >> 16 & 0xFF;
									green = texelColor >> 8 & 0xFF;
									blue = texelColor & 0xFF;
									texelColor = lightmap[(curLightU >> lightShift & lightMask) + ((curLightV >> lightShift & lightMask) << lightPitch)];
									red *= (texelColor >> 16 & 0xFF);
									green *= (texelColor >> 8 & 0xFF);
									blue *= (texelColor & 0xFF);
									red >>= 8;
									green >>= 8;
									blue >>= 8;
									if (red > 0xFF) red = 0xFF;
									if (green > 0xFF) green = 0xFF;
									if (blue > 0xFF) blue = 0xFF;
									pixels[bufferIndex++] = (red << 16) + (green << 8) + blue;
									curU += stepU;
									curV += stepV;
									curLightU += lightStepU;
									curLightV += lightStepV;
									spanIndex++;
								}
							}
							spanLength -= scale;
						}
					}
					rowOffset += stride;
					shortEdgeX += shortEdgeSlope;
					longEdgeX += longEdgeSlope;
					shortEdgeAttrA += shortStepA;
					longEdgeAttrA += longStepA;
					shortEdgeAttrB += shortStepB;
					longEdgeAttrB += longStepB;
					shortEdgeU += shortStepU;
					longEdgeU += longStepU;
					shortEdgeV += shortStepV;
					longEdgeV += longStepV;
					shortEdgeInvW += shortStepInvW;
					longEdgeInvW += longStepInvW;
					scanline++;
				}
			}
		}
	}

	public void	fillTexturedGouraudAlpha(int stride, Vertex2 vertex0, Vertex2 vertex1, Vertex2 vertex2, Texture texture, int alpha, int scale, int spanSize) {
		System.out.println("non implemented filler error.");
	}

	public void	fillTexturedGouraudSubtractive(int stride, Vertex2 vertex0, Vertex2 vertex1, Vertex2 vertex2, Texture texture, int scale, int spanSize) {
		System.out.println("non implemented filler error.");
	}

	public void	fillTexturedGouraudAdditive(int stride, Vertex2 vertex0, Vertex2 vertex1, Vertex2 vertex2, Texture texture, int scale, int spanSize) {
		System.out.println("non implemented filler error.");
	}

	/**
	 * Draws the texture with each channel multiplied by a perspective-correct value interpolated
	 * from the vertices. The preconditions are the same as for fillDualTexturedSolid.
	 */
	public void	fillTexturedGouraudSolid(int stride,
	Vertex2 vertex0,
	Vertex2 vertex1,
	Vertex2 vertex2, Texture texture, int scale, int spanSize) {
		// The texture layout goes into the same shared fields that the other textured fillers use,
		// replacing whatever they left there.
		texels = texture.pixels;
		texelPitch = texture.scaleInverseShift;
		texelShift = texture.scaleShift;
		texelMask = texture.indexMask;
		// Same three-step row sort as the other fillers; after it, row0 <= row1 <= row2.
		if ((int) vertex0.posY >> 16 > (int) vertex2.posY >> 16) {
			swapVertex = vertex2;
			vertex2 = vertex0;
			vertex0 = swapVertex;
		}
		if ((int) vertex1.posY >> 16 > (int) vertex2.posY >> 16) {
			swapVertex = vertex1;
			vertex1 = vertex2;
			vertex2 = swapVertex;
		}
		if ((int) vertex0.posY >> 16 > (int) vertex1.posY >> 16) {
			swapVertex = vertex0;
			vertex0 = vertex1;
			vertex1 = swapVertex;
		}
		vertexX0 = (int) vertex0.posX;
		vertexX1 = (int) vertex1.posX;
		vertexX2 = (int) vertex2.posX;
		vertexY0 = (int) vertex0.posY;
		vertexY1 = (int) vertex1.posY;
		vertexY2 = (int) vertex2.posY;
		screenX0 = vertex0.screenX;
		screenX1 = vertex1.screenX;
		screenY0 = vertex0.screenY;
		screenY1 = vertex1.screenY;
		screenY2 = vertex2.screenY;
		depth0 = vertex0.screenZ;
		depth1 = vertex1.screenZ;
		depth2 = vertex2.screenZ;
		row0 = (int) vertex0.posY >> 16;
		row1 = (int) vertex1.posY >> 16;
		row2 = (int) vertex2.posY >> 16;
		reciprocal = 1.0 / depth0;
		u0 = vertex0.texU * reciprocal;
		v0 = vertex0.texV * reciprocal;
		// The vertex fields blue, alpha and intensity, divided by depth, become the multipliers
		// for the red, green and blue channels respectively.
		attrC0 = vertex0.blue * reciprocal;
		attrD0 = vertex0.alpha * reciprocal;
		attrE0 = vertex0.intensity * reciprocal;
		invW0 = reciprocal;
		reciprocal = 1.0 / depth1;
		u1 = vertex1.texU * reciprocal;
		v1 = vertex1.texV * reciprocal;
		attrC1 = vertex1.blue * reciprocal;
		attrD1 = vertex1.alpha * reciprocal;
		attrE1 = vertex1.intensity * reciprocal;
		invW1 = reciprocal;
		reciprocal = 1.0 / depth2;
		u2 = vertex2.texU * reciprocal;
		v2 = vertex2.texV * reciprocal;
		attrC2 = vertex2.blue * reciprocal;
		attrD2 = vertex2.alpha * reciprocal;
		attrE2 = vertex2.intensity * reciprocal;
		invW2 = reciprocal;
		// A triangle inside one row draws nothing, as in fillDualTexturedSolid.
		if (row0 != row2) {
			longEdgeSlope = SubballDemo.divideFixed(vertexX2 - vertexX0, vertexY2 - vertexY0);
			reciprocal = 1.0 / (screenY2 - screenY0);
			longStepU = (u2 - u0) * reciprocal;
			longStepV = (v2 - v0) * reciprocal;
			longStepC = (attrC2 - attrC0) * reciprocal;
			longStepD = (attrD2 - attrD0) * reciprocal;
			longStepE = (attrE2 - attrE0) * reciprocal;
			longStepInvW = (invW2 - invW0) * reciprocal;
			// Width at vertex1's row between the long edge and vertex1, as in
			// fillDualTexturedSolid. The six split steps below are the per-pixel changes of u, v,
			// the three multipliers and 1 / depth.
			reciprocal = (screenX1 - screenX0) - ((longEdgeSlope / 65536.0) * (screenY1 - screenY0));
			// A zero width gives zero per-pixel steps, so each row uses its left-edge multipliers
			// and texture coordinates throughout.
			if (reciprocal != 0.0D) {
				reciprocal = 1.0D / reciprocal;
				splitStepU = ((u1 - u0) - (longStepU * (screenY1 - screenY0))) * reciprocal;
				splitStepV = ((v1 - v0) - (longStepV * (screenY1 - screenY0))) * reciprocal;
				splitStepC = ((attrC1 - attrC0) - (longStepC * (screenY1 - screenY0))) * reciprocal;
				splitStepD = ((attrD1 - attrD0) - (longStepD * (screenY1 - screenY0))) * reciprocal;
				splitStepE = ((attrE1 - attrE0) - (longStepE * (screenY1 - screenY0))) * reciprocal;
				splitStepInvW = ((invW1 - invW0) - (longStepInvW * (screenY1 - screenY0))) * reciprocal;
			} else {
				splitStepU = 0.0D;
				splitStepV = 0.0D;
				splitStepC = 0.0D;
				splitStepD = 0.0D;
				splitStepE = 0.0D;
				splitStepInvW = 0.0D;
			}
			// Both edges, with all five attributes and 1 / depth, start at vertex0.
			longEdgeX = vertexX0;
			shortEdgeX = vertexX0;
			shortEdgeU = longEdgeU = u0;
			shortEdgeV = longEdgeV = v0;
			shortEdgeAttrC = longEdgeAttrC = attrC0;
			shortEdgeAttrD = longEdgeAttrD = attrD0;
			shortEdgeAttrE = longEdgeAttrE = attrE0;
			shortEdgeInvW = longEdgeInvW = invW0;
			// The upper half runs only when vertex1 is below vertex0's row.
			if (row0 != row1) {
				shortEdgeSlope = SubballDemo.divideFixed(vertexX1 - vertexX0, vertexY1 - vertexY0);
				reciprocal = 1.0 / (screenY1 - screenY0);
				shortStepU = (u1 - u0) * reciprocal;
				shortStepV = (v1 - v0) * reciprocal;
				shortStepC = (attrC1 - attrC0) * reciprocal;
				shortStepD = (attrD1 - attrD0) * reciprocal;
				shortStepE = (attrE1 - attrE0) * reciprocal;
				shortStepInvW = (invW1 - invW0) * reciprocal;
				rowOffset = row0 * stride;
				scanline = row0;
				while (scanline < row1) {
					// The left end supplies the starting values because the split steps are added
					// moving right.
					if (shortEdgeX > longEdgeX) {
						leftEdgeX = longEdgeX >> 16;
						rightEdgeX = shortEdgeX >> 16;
						scanU = longEdgeU;
						scanV = longEdgeV;
						scanAttrC = longEdgeAttrC;
						scanAttrD = longEdgeAttrD;
						scanAttrE = longEdgeAttrE;
						scanInvW = longEdgeInvW;
					} else {
						leftEdgeX = shortEdgeX >> 16;
						rightEdgeX = longEdgeX >> 16;
						scanU = shortEdgeU;
						scanV = shortEdgeV;
						scanAttrC = shortEdgeAttrC;
						scanAttrD = shortEdgeAttrD;
						scanAttrE = shortEdgeAttrE;
						scanInvW = shortEdgeInvW;
					}
					// Rows whose edges round to the same column are skipped.
					if (leftEdgeX != rightEdgeX) {
						spanLength = rightEdgeX - leftEdgeX;
						bufferIndex = leftEdgeX + rowOffset;
						reciprocal = 1.0 / scanInvW;
						spanStartU = (int) (scanU * reciprocal);
						spanStartV = (int) (scanV * reciprocal);
						// Perspective-correct multipliers at the row's left end; a multiplier of
						// 65536 means one times the texel channel.
						startRed = (int) (scanAttrC * reciprocal);
						startGreen = (int) (scanAttrD * reciprocal);
						startBlue = (int) (scanAttrE * reciprocal);
						// Rows are drawn in blocks of scale pixels with one perspective divide per
						// block end, as in fillDualTexturedSolid.
						while (spanLength > 0) {
							curU = spanStartU;
							curV = spanStartV;
							red = startRed;
							green = startGreen;
							blue = startBlue;
							if (spanLength >= scale) {
								scanU += (splitStepU * scale);
								scanV += (splitStepV * scale);
								scanAttrC += (splitStepC * scale);
								scanAttrD += (splitStepD * scale);
								scanAttrE += (splitStepE * scale);
								scanInvW += (splitStepInvW * scale);
								reciprocal = 1.0 / scanInvW;
								spanStartU = (int) (scanU * reciprocal);
								spanStartV = (int) (scanV * reciprocal);
								startRed = (int) (scanAttrC * reciprocal);
								startGreen = (int) (scanAttrD * reciprocal);
								startBlue = (int) (scanAttrE * reciprocal);
								stepU = (spanStartU - curU) >> spanSize;
								stepV = (spanStartV - curV) >> spanSize;
								// The multiplier steps use the same shift as the coordinates, so
								// they also round toward negative infinity.
								stepRed = (startRed - red) >> spanSize;
								stepGreen = (startGreen - green) >> spanSize;
								stepBlue = (startBlue - blue) >> spanSize;
								spanIndex = 0;
								while (spanIndex < scale) {
									texelColor = texels[(curU >> texelShift & texelMask) + ((curV >> texelShift & texelMask) << texelPitch)];
									outRed = texelColor >> 16 & 0xFF;
									outGreen = texelColor >> 8 & 0xFF;
									outBlue = texelColor & 0xFF;
									// Example: texel red 200 times multiplier 32768 is 6553600,
									// and >> 16 gives 100; a multiplier of 65536 returns 200
									// unchanged.
									outRed *= red;
									outGreen *= green;
									outBlue *= blue;
									outRed >>= 16;
									outGreen >>= 16;
									outBlue >>= 16;
									// Multipliers above 65536 can push a channel past 255, so each
									// channel is capped. Example: 200 with 98304 gives 300, stored
									// as 255.
									if (outRed > 0xFF) outRed = 0xFF;
									if (outGreen > 0xFF) outGreen = 0xFF;
									if (outBlue > 0xFF) outBlue = 0xFF;
									// Packed as 0xRRGGBB; the result does not depend on the pixel
									// already in the buffer.
									pixels[bufferIndex++] = (outRed << 16) + (outGreen << 8) + outBlue;
									curU += stepU;
									curV += stepV;
									red += stepRed;
									green += stepGreen;
									blue += stepBlue;
									spanIndex++;
								}
							} else {
								// The last, shorter block advances the scan values by the pixels
								// it actually covers.
								scanU += (splitStepU * spanLength);
								scanV += (splitStepV * spanLength);
								scanAttrC += (splitStepC * spanLength);
								scanAttrD += (splitStepD * spanLength);
								scanAttrE += (splitStepE * spanLength);
								scanInvW += (splitStepInvW * spanLength);
								reciprocal = 1.0 / scanInvW;
								spanStartU = (int) (scanU * reciprocal);
								spanStartV = (int) (scanV * reciprocal);
								startRed = (int) (scanAttrC * reciprocal);
								startGreen = (int) (scanAttrD * reciprocal);
								startBlue = (int) (scanAttrE * reciprocal);
								stepU = (spanStartU - curU) / spanLength;
								stepV = (spanStartV - curV) / spanLength;
								// Truncating division by the remaining count, which is above 0
								// here.
								stepRed = (startRed - red) / spanLength;
								stepGreen = (startGreen - green) / spanLength;
								stepBlue = (startBlue - blue) / spanLength;
								spanIndex = 0;
								while (spanIndex < spanLength) {
									texelColor = texels[(curU >> texelShift & texelMask) + ((curV >> texelShift & texelMask) << texelPitch)];
									outRed = texelColor >> 16 & 0xFF;
									outGreen = texelColor >> 8 & 0xFF;
									outBlue = texelColor & 0xFF;
									outRed *= red;
									outGreen *= green;
									outBlue *= blue;
									outRed >>= 16;
									outGreen >>= 16;
									outBlue >>= 16;
									if (outRed > 0xFF) outRed = 0xFF;
									if (outGreen > 0xFF) outGreen = 0xFF;
									if (outBlue > 0xFF) outBlue = 0xFF;
									pixels[bufferIndex++] = (outRed << 16) + (outGreen << 8) + outBlue;
									curU += stepU;
									curV += stepV;
									red += stepRed;
									green += stepGreen;
									blue += stepBlue;
									spanIndex++;
								}
							}
							// Negative or zero after the final short block, which ends the loop.
							spanLength -= scale;
						}
					}
					// Both edges advance one row, each by its own steps.
					rowOffset += stride;
					shortEdgeX += shortEdgeSlope;
					longEdgeX += longEdgeSlope;
					shortEdgeU += shortStepU;
					longEdgeU += longStepU;
					shortEdgeV += shortStepV;
					longEdgeV += longStepV;
					shortEdgeAttrC += shortStepC;
					longEdgeAttrC += longStepC;
					shortEdgeAttrD += shortStepD;
					longEdgeAttrD += longStepD;
					shortEdgeAttrE += shortStepE;
					longEdgeAttrE += longStepE;
					shortEdgeInvW += shortStepInvW;
					longEdgeInvW += longStepInvW;
					scanline++;
				}
			} else {
				// Flat top: the short edge begins at vertex1 with its three multipliers, texture
				// coordinates and 1 / depth.
				shortEdgeX = vertexX1;
				shortEdgeU = u1;
				shortEdgeV = v1;
				shortEdgeAttrC = attrC1;
				shortEdgeAttrD = attrD1;
				shortEdgeAttrE = attrE1;
				shortEdgeInvW = invW1;
			}
			// The lower half is skipped when vertex1 and vertex2 share a row.
			if (row1 != row2) {
				// New short slope from vertex1 to vertex2; the long edge keeps its slope.
				shortEdgeSlope = SubballDemo.divideFixed(vertexX2 - vertexX1, vertexY2 - vertexY1);
				reciprocal = 1.0 / (screenY2 - screenY1);
				shortStepU = (u2 - u1) * reciprocal;
				shortStepV = (v2 - v1) * reciprocal;
				shortStepC = (attrC2 - attrC1) * reciprocal;
				shortStepD = (attrD2 - attrD1) * reciprocal;
				shortStepE = (attrE2 - attrE1) * reciprocal;
				shortStepInvW = (invW2 - invW1) * reciprocal;
				// The short edge restarts exactly at vertex1, while the long edge keeps
				// accumulating from the upper half.
				shortEdgeX = vertexX1;
				shortEdgeU = u1;
				shortEdgeV = v1;
				shortEdgeAttrC = attrC1;
				shortEdgeAttrD = attrD1;
				shortEdgeAttrE = attrE1;
				shortEdgeInvW = invW1;
				// Row start rebuilt from row1.
				rowOffset = row1 * stride;
				scanline = row1;
				// Lower rows use the same left-edge choice, block split and modulation as the
				// upper rows.
				while (scanline < row2) {
					if (shortEdgeX > longEdgeX) {
						leftEdgeX = longEdgeX >> 16;
						rightEdgeX = shortEdgeX >> 16;
						scanU = longEdgeU;
						scanV = longEdgeV;
						scanAttrC = longEdgeAttrC;
						scanAttrD = longEdgeAttrD;
						scanAttrE = longEdgeAttrE;
						scanInvW = longEdgeInvW;
					} else {
						leftEdgeX = shortEdgeX >> 16;
						rightEdgeX = longEdgeX >> 16;
						scanU = shortEdgeU;
						scanV = shortEdgeV;
						scanAttrC = shortEdgeAttrC;
						scanAttrD = shortEdgeAttrD;
						scanAttrE = shortEdgeAttrE;
						scanInvW = shortEdgeInvW;
					}
					if (leftEdgeX != rightEdgeX) {
						spanLength = rightEdgeX - leftEdgeX;
						bufferIndex = leftEdgeX + rowOffset;
						reciprocal = 1.0 / scanInvW;
						spanStartU = (int) (scanU * reciprocal);
						spanStartV = (int) (scanV * reciprocal);
						startRed = (int) (scanAttrC * reciprocal);
						startGreen = (int) (scanAttrD * reciprocal);
						startBlue = (int) (scanAttrE * reciprocal);
						while (spanLength > 0) {
							curU = spanStartU;
							curV = spanStartV;
							red = startRed;
							green = startGreen;
							blue = startBlue;
							// Full block: divide at the block end, then step coordinates and
							// multipliers by shifting.
							if (spanLength >= scale) {
								scanU += (splitStepU * scale);
								scanV += (splitStepV * scale);
								scanAttrC += (splitStepC * scale);
								scanAttrD += (splitStepD * scale);
								scanAttrE += (splitStepE * scale);
								scanInvW += (splitStepInvW * scale);
								reciprocal = 1.0 / scanInvW;
								spanStartU = (int) (scanU * reciprocal);
								spanStartV = (int) (scanV * reciprocal);
								startRed = (int) (scanAttrC * reciprocal);
								startGreen = (int) (scanAttrD * reciprocal);
								startBlue = (int) (scanAttrE * reciprocal);
								// Shift by spanSize stands for division by scale, as above.
								stepU = (spanStartU - curU) >> spanSize;
								stepV = (spanStartV - curV) >> spanSize;
								stepRed = (startRed - red) >> spanSize;
								stepGreen = (startGreen - green) >> spanSize;
								stepBlue = (startBlue - blue) >> spanSize;
								spanIndex = 0;
								while (spanIndex < scale) {
									texelColor = texels[(curU >> texelShift & texelMask) + ((curV >> texelShift & texelMask) << texelPitch)];
									outRed = texelColor >> 16 & 0xFF;
									outGreen = texelColor >> 8 & 0xFF;
									outBlue = texelColor & 0xFF;
									outRed *= red;
									outGreen *= green;
									outBlue *= blue;
									outRed >>= 16;
									outGreen >>= 16;
									outBlue >>= 16;
									if (outRed > 0xFF) outRed = 0xFF;
									if (outGreen > 0xFF) outGreen = 0xFF;
									if (outBlue > 0xFF) outBlue = 0xFF;
									pixels[bufferIndex++] = (outRed << 16) + (outGreen << 8) + outBlue;
									curU += stepU;
									curV += stepV;
									red += stepRed;
									green += stepGreen;
									blue += stepBlue;
									spanIndex++;
								}
							} else {
								// Short final block of the lower half.
								scanU += (splitStepU * spanLength);
								scanV += (splitStepV * spanLength);
								scanAttrC += (splitStepC * spanLength);
								scanAttrD += (splitStepD * spanLength);
								scanAttrE += (splitStepE * spanLength);
								scanInvW += (splitStepInvW * spanLength);
								reciprocal = 1.0 / scanInvW;
								spanStartU = (int) (scanU * reciprocal);
								spanStartV = (int) (scanV * reciprocal);
								startRed = (int) (scanAttrC * reciprocal);
								startGreen = (int) (scanAttrD * reciprocal);
								startBlue = (int) (scanAttrE * reciprocal);
								// Truncating division, nonzero divisor.
								stepU = (spanStartU - curU) / spanLength;
								stepV = (spanStartV - curV) / spanLength;
								stepRed = (startRed - red) / spanLength;
								stepGreen = (startGreen - green) / spanLength;
								stepBlue = (startBlue - blue) / spanLength;
								spanIndex = 0;
								while (spanIndex < spanLength) {
									texelColor = texels[(curU >> texelShift & texelMask) + ((curV >> texelShift & texelMask) << texelPitch)];
									outRed = texelColor >> 16 & 0xFF;
									outGreen = texelColor >> 8 & 0xFF;
									outBlue = texelColor & 0xFF;
									outRed *= red;
									outGreen *= green;
									outBlue *= blue;
									outRed >>= 16;
									outGreen >>= 16;
									outBlue >>= 16;
									if (outRed > 0xFF) outRed = 0xFF;
									if (outGreen > 0xFF) outGreen = 0xFF;
									if (outBlue > 0xFF) outBlue = 0xFF;
									pixels[bufferIndex++] = (outRed << 16) + (outGreen << 8) + outBlue;
									curU += stepU;
									curV += stepV;
									red += stepRed;
									green += stepGreen;
									blue += stepBlue;
									spanIndex++;
								}
							}
							// Ends the block loop once the row is covered.
							spanLength -= scale;
						}
					}
					rowOffset += stride;
					shortEdgeX += shortEdgeSlope;
					longEdgeX += longEdgeSlope;
					shortEdgeU += shortStepU;
					longEdgeU += longStepU;
					shortEdgeV += shortStepV;
					longEdgeV += longStepV;
					shortEdgeAttrC += shortStepC;
					longEdgeAttrC += longStepC;
					shortEdgeAttrD += shortStepD;
					longEdgeAttrD += longStepD;
					shortEdgeAttrE += shortStepE;
					longEdgeAttrE += longStepE;
					shortEdgeInvW += shortStepInvW;
					longEdgeInvW += longStepInvW;
					scanline++;
				}
			}
		}
	}

	public void	fillTintedAlpha(int stride, Vertex2 vertex0, Vertex2 vertex1, Vertex2 vertex2, Texture texture, int scaleRed, int scaleGreen, int scaleBlue, int alpha, int scale, int spanSize) {
		System.out.println("non implemented filler error.");
	}

	public void	fillTintedSubtractive(int stride, Vertex2 vertex0, Vertex2 vertex1, Vertex2 vertex2, Texture texture, int scaleRed, int scaleGreen, int scaleBlue, int scale, int spanSize) {
		System.out.println("non implemented filler error.");
	}

	public void	fillTintedAdditive(int stride, Vertex2 vertex0, Vertex2 vertex1, Vertex2 vertex2, Texture texture, int scaleRed, int scaleGreen, int scaleBlue, int scale, int spanSize) {
		System.out.println("non implemented filler error.");
	}

	/**
	 * Draws the texture with constant per-channel multipliers that have 16 fractional bits, so
	 * 65536 leaves a channel unchanged. The preconditions are the same as for
	 * fillDualTexturedSolid.
	 */
	public void	fillTintedSolid(int stride, Vertex2 vertex0, Vertex2 vertex1, Vertex2 vertex2, Texture texture, int scaleRed, int scaleGreen, int scaleBlue, int scale, int spanSize) {
		// The texture layout is loaded into the shared fields before sorting, replacing the
		// previous fill's values.
		texels = texture.pixels;
		texelPitch = texture.scaleInverseShift;
		texelShift = texture.scaleShift;
		texelMask = texture.indexMask;
		// Vertices sorted by whole row with the same three compare-and-swap steps.
		if ((int) vertex0.posY >> 16 > (int) vertex2.posY >> 16) {
			swapVertex = vertex2;
			vertex2 = vertex0;
			vertex0 = swapVertex;
		}
		if ((int) vertex1.posY >> 16 > (int) vertex2.posY >> 16) {
			swapVertex = vertex1;
			vertex1 = vertex2;
			vertex2 = swapVertex;
		}
		if ((int) vertex0.posY >> 16 > (int) vertex1.posY >> 16) {
			swapVertex = vertex0;
			vertex0 = vertex1;
			vertex1 = swapVertex;
		}
		vertexX0 = (int) vertex0.posX;
		vertexX1 = (int) vertex1.posX;
		vertexX2 = (int) vertex2.posX;
		vertexY0 = (int) vertex0.posY;
		vertexY1 = (int) vertex1.posY;
		vertexY2 = (int) vertex2.posY;
		screenX0 = vertex0.screenX;
		screenX1 = vertex1.screenX;
		screenY0 = vertex0.screenY;
		screenY1 = vertex1.screenY;
		screenY2 = vertex2.screenY;
		depth0 = vertex0.screenZ;
		depth1 = vertex1.screenZ;
		depth2 = vertex2.screenZ;
		row0 = (int) vertex0.posY >> 16;
		row1 = (int) vertex1.posY >> 16;
		row2 = (int) vertex2.posY >> 16;
		// Only texture coordinates and 1 / depth are interpolated, because the channel scales are
		// constant over the whole triangle.
		reciprocal = 1.0 / depth0;
		u0 = vertex0.texU * reciprocal;
		v0 = vertex0.texV * reciprocal;
		invW0 = reciprocal;
		reciprocal = 1.0 / depth1;
		u1 = vertex1.texU * reciprocal;
		v1 = vertex1.texV * reciprocal;
		invW1 = reciprocal;
		reciprocal = 1.0 / depth2;
		u2 = vertex2.texU * reciprocal;
		v2 = vertex2.texV * reciprocal;
		invW2 = reciprocal;
		// A triangle inside one row draws nothing.
		if (row0 != row2) {
			longEdgeSlope = SubballDemo.divideFixed(vertexX2 - vertexX0, vertexY2 - vertexY0);
			reciprocal = 1.0 / (screenY2 - screenY0);
			longStepU = (u2 - u0) * reciprocal;
			longStepV = (v2 - v0) * reciprocal;
			longStepInvW = (invW2 - invW0) * reciprocal;
			// Split width at vertex1's row; its reciprocal turns attribute differences into
			// per-pixel steps.
			reciprocal = (screenX1 - screenX0) - ((longEdgeSlope / 65536.0) * (screenY1 - screenY0));
			// Zero width gives zero per-pixel steps.
			if (reciprocal != 0.0D) {
				reciprocal = 1.0D / reciprocal;
				splitStepU = ((u1 - u0) - (longStepU * (screenY1 - screenY0))) * reciprocal;
				splitStepV = ((v1 - v0) - (longStepV * (screenY1 - screenY0))) * reciprocal;
				splitStepInvW = ((invW1 - invW0) - (longStepInvW * (screenY1 - screenY0))) * reciprocal;
			} else {
				splitStepU = 0.0D;
				splitStepV = 0.0D;
				splitStepInvW = 0.0D;
			}
			// Both edges start at vertex0 with its divided-by-depth texture coordinates.
			longEdgeX = vertexX0;
			shortEdgeX = vertexX0;
			shortEdgeU = longEdgeU = u0;
			shortEdgeV = longEdgeV = v0;
			shortEdgeInvW = longEdgeInvW = invW0;
			// Upper half only when vertex1 lies below vertex0's row.
			if (row0 != row1) {
				shortEdgeSlope = SubballDemo.divideFixed(vertexX1 - vertexX0, vertexY1 - vertexY0);
				reciprocal = 1.0 / (screenY1 - screenY0);
				shortStepU = (u1 - u0) * reciprocal;
				shortStepV = (v1 - v0) * reciprocal;
				shortStepInvW = (invW1 - invW0) * reciprocal;
				rowOffset = row0 * stride;
				scanline = row0;
				while (scanline < row1) {
					// The left edge supplies the starting texture coordinates for the row.
					if (shortEdgeX > longEdgeX) {
						leftEdgeX = longEdgeX >> 16;
						rightEdgeX = shortEdgeX >> 16;
						scanU = longEdgeU;
						scanV = longEdgeV;
						scanInvW = longEdgeInvW;
					} else {
						leftEdgeX = shortEdgeX >> 16;
						rightEdgeX = longEdgeX >> 16;
						scanU = shortEdgeU;
						scanV = shortEdgeV;
						scanInvW = shortEdgeInvW;
					}
					if (leftEdgeX != rightEdgeX) {
						spanLength = rightEdgeX - leftEdgeX;
						bufferIndex = leftEdgeX + rowOffset;
						reciprocal = 1.0 / scanInvW;
						spanStartU = (int) (scanU * reciprocal);
						spanStartV = (int) (scanV * reciprocal);
						// Block loop: perspective divide at each block end, linear texture steps
						// in between.
						while (spanLength > 0) {
							curU = spanStartU;
							curV = spanStartV;
							if (spanLength >= scale) {
								scanU += (splitStepU * scale);
								scanV += (splitStepV * scale);
								scanInvW += (splitStepInvW * scale);
								reciprocal = 1.0 / scanInvW;
								spanStartU = (int) (scanU * reciprocal);
								spanStartV = (int) (scanV * reciprocal);
								// Shift by spanSize divides by scale, rounding toward negative
								// infinity.
								stepU = (spanStartU - curU) >> spanSize;
								stepV = (spanStartV - curV) >> spanSize;
								spanIndex = 0;
								while (spanIndex < scale) {
									texelColor = texels[(curU >> texelShift & texelMask) + ((curV >> texelShift & texelMask) << texelPitch)];
									red = texelColor >> 16 & 0xFF;
									green = texelColor >> 8 & 0xFF;
									blue = texelColor & 0xFF;
									// Each channel is multiplied by its scale and shifted down 16
									// bits. Example: texel red 200 with scaleRed 32768 gives 100,
									// while scaleRed 98304 gives 300.
									red *= scaleRed;
									green *= scaleGreen;
									blue *= scaleBlue;
									red >>= 16;
									green >>= 16;
									blue >>= 16;
									// Caps channels pushed past 255 by scales above 65536, so the
									// 300 above is stored as 255.
									if (red > 0xFF) red = 0xFF;
									if (green > 0xFF) green = 0xFF;
									if (blue > 0xFF) blue = 0xFF;
									pixels[bufferIndex++] = (red << 16) + (green << 8) + blue;
									curU += stepU;
									curV += stepV;
									spanIndex++;
								}
							} else {
								scanU += (splitStepU * spanLength);
								scanV += (splitStepV * spanLength);
								scanInvW += (splitStepInvW * spanLength);
								reciprocal = 1.0 / scanInvW;
								spanStartU = (int) (scanU * reciprocal);
								spanStartV = (int) (scanV * reciprocal);
								// The final short block divides by its own length, truncating
								// toward zero.
								stepU = (spanStartU - curU) / spanLength;
								stepV = (spanStartV - curV) / spanLength;
								spanIndex = 0;
								while (spanIndex < spanLength) {
									texelColor = texels[(curU >> texelShift & texelMask) + ((curV >> texelShift & texelMask) << texelPitch)];
									red = texelColor >> 16 & 0xFF;
									green = texelColor >> 8 & 0xFF;
									blue = texelColor & 0xFF;
									red *= scaleRed;
									green *= scaleGreen;
									blue *= scaleBlue;
									red >>= 16;
									green >>= 16;
									blue >>= 16;
									if (red > 0xFF) red = 0xFF;
									if (green > 0xFF) green = 0xFF;
									if (blue > 0xFF) blue = 0xFF;
									pixels[bufferIndex++] = (red << 16) + (green << 8) + blue;
									curU += stepU;
									curV += stepV;
									spanIndex++;
								}
							}
							spanLength -= scale;
						}
					}
					rowOffset += stride;
					shortEdgeX += shortEdgeSlope;
					longEdgeX += longEdgeSlope;
					longEdgeU += longStepU;
					shortEdgeU += shortStepU;
					longEdgeV += longStepV;
					shortEdgeV += shortStepV;
					longEdgeInvW += longStepInvW;
					shortEdgeInvW += shortStepInvW;
					scanline++;
				}
			} else {
				// Flat top: the short edge starts at vertex1.
				shortEdgeX = vertexX1;
				shortEdgeU = u1;
				shortEdgeV = v1;
				shortEdgeInvW = invW1;
			}
			// Lower half only when vertex2 lies below vertex1's row.
			if (row1 != row2) {
				shortEdgeSlope = SubballDemo.divideFixed(vertexX2 - vertexX1, vertexY2 - vertexY1);
				reciprocal = 1.0 / (screenY2 - screenY1);
				shortStepU = (u2 - u1) * reciprocal;
				shortStepV = (v2 - v1) * reciprocal;
				shortStepInvW = (invW2 - invW1) * reciprocal;
				// Short edge reset to vertex1; the long edge carries on from the upper half.
				shortEdgeX = vertexX1;
				shortEdgeU = u1;
				shortEdgeV = v1;
				shortEdgeInvW = invW1;
				rowOffset = row1 * stride;
				scanline = row1;
				while (scanline < row2) {
					if (shortEdgeX > longEdgeX) {
						leftEdgeX = longEdgeX >> 16;
						rightEdgeX = shortEdgeX >> 16;
						scanU = longEdgeU;
						scanV = longEdgeV;
						scanInvW = longEdgeInvW;
					} else {
						leftEdgeX = shortEdgeX >> 16;
						rightEdgeX = longEdgeX >> 16;
						scanU = shortEdgeU;
						scanV = shortEdgeV;
						scanInvW = shortEdgeInvW;
					}
					if (leftEdgeX != rightEdgeX) {
						spanLength = rightEdgeX - leftEdgeX;
						bufferIndex = leftEdgeX + rowOffset;
						reciprocal = 1.0 / scanInvW;
						spanStartU = (int) (scanU * reciprocal);
						spanStartV = (int) (scanV * reciprocal);
						while (spanLength > 0) {
							curU = spanStartU;
							curV = spanStartV;
							if (spanLength >= scale) {
								scanU += (splitStepU * scale);
								scanV += (splitStepV * scale);
								scanInvW += (splitStepInvW * scale);
								reciprocal = 1.0 / scanInvW;
								spanStartU = (int) (scanU * reciprocal);
								spanStartV = (int) (scanV * reciprocal);
								// Full-block steps in the lower half, again by shifting.
								stepU = (spanStartU - curU) >> spanSize;
								stepV = (spanStartV - curV) >> spanSize;
								spanIndex = 0;
								while (spanIndex < scale) {
									texelColor = texels[(curU >> texelShift & texelMask) + ((curV >> texelShift & texelMask) << texelPitch)];
									red = texelColor >> 16 & 0xFF;
									green = texelColor >> 8 & 0xFF;
									blue = texelColor & 0xFF;
									red *= scaleRed;
									green *= scaleGreen;
									blue *= scaleBlue;
									red >>= 16;
									green >>= 16;
									blue >>= 16;
									if (red > 0xFF) red = 0xFF;
									if (green > 0xFF) green = 0xFF;
									if (blue > 0xFF) blue = 0xFF;
									pixels[bufferIndex++] = (red << 16) + (green << 8) + blue;
									curU += stepU;
									curV += stepV;
									spanIndex++;
								}
							} else {
								scanU += (splitStepU * spanLength);
								scanV += (splitStepV * spanLength);
								scanInvW += (splitStepInvW * spanLength);
								reciprocal = 1.0 / scanInvW;
								spanStartU = (int) (scanU * reciprocal);
								spanStartV = (int) (scanV * reciprocal);
								// Remainder steps in the lower half, by truncating division.
								stepU = (spanStartU - curU) / spanLength;
								stepV = (spanStartV - curV) / spanLength;
								spanIndex = 0;
								while (spanIndex < spanLength) {
									texelColor = texels[(curU >> texelShift & texelMask) + ((curV >> texelShift & texelMask) << texelPitch)];
									red = texelColor >> 16 & 0xFF;
									green = texelColor >> 8 & 0xFF;
									blue = texelColor & 0xFF;
									red *= scaleRed;
									green *= scaleGreen;
									blue *= scaleBlue;
									red >>= 16;
									green >>= 16;
									blue >>= 16;
									if (red > 0xFF) red = 0xFF;
									if (green > 0xFF) green = 0xFF;
									if (blue > 0xFF) blue = 0xFF;
									pixels[bufferIndex++] = (red << 16) + (green << 8) + blue;
									curU += stepU;
									curV += stepV;
									spanIndex++;
								}
							}
							spanLength -= scale;
						}
					}
					rowOffset += stride;
					shortEdgeX += shortEdgeSlope;
					longEdgeX += longEdgeSlope;
					longEdgeU += longStepU;
					shortEdgeU += shortStepU;
					longEdgeV += longStepV;
					shortEdgeV += shortStepV;
					longEdgeInvW += longStepInvW;
					shortEdgeInvW += shortStepInvW;
					scanline++;
				}
			}
		}
	}

	public void	fillTexturedAlpha(int stride, Vertex2 vertex0, Vertex2 vertex1, Vertex2 vertex2, Texture texture, int alpha, int scale, int spanSize) {
		System.out.println("non implemented filler error.");
	}

	public void	fillTexturedSubtractive(int stride, Vertex2 vertex0, Vertex2 vertex1, Vertex2 vertex2, Texture texture, int scale, int spanSize) {
		System.out.println("non implemented filler error.");
	}

	/**
	 * Adds the texture to the existing pixels per channel, saturating at 255. The preconditions
	 * are the same as for fillDualTexturedSolid.
	 */
	public void	fillTexturedAdditive(int stride, Vertex2 vertex0, Vertex2 vertex1, Vertex2 vertex2, Texture texture, int scale, int spanSize) {
		// The texture layout is loaded into the shared fields, replacing the previous fill's
		// values.
		texels = texture.pixels;
		texelPitch = texture.scaleInverseShift;
		texelShift = texture.scaleShift;
		texelMask = texture.indexMask;
		if ((int) vertex0.posY >> 16 > (int) vertex2.posY >> 16) {
			swapVertex = vertex2;
			vertex2 = vertex0;
			vertex0 = swapVertex;
		}
		if ((int) vertex1.posY >> 16 > (int) vertex2.posY >> 16) {
			swapVertex = vertex1;
			vertex1 = vertex2;
			vertex2 = swapVertex;
		}
		if ((int) vertex0.posY >> 16 > (int) vertex1.posY >> 16) {
			swapVertex = vertex0;
			vertex0 = vertex1;
			vertex1 = swapVertex;
		}
		vertexX0 = (int) vertex0.posX;
		vertexX1 = (int) vertex1.posX;
		vertexX2 = (int) vertex2.posX;
		vertexY0 = (int) vertex0.posY;
		vertexY1 = (int) vertex1.posY;
		vertexY2 = (int) vertex2.posY;
		screenX0 = vertex0.screenX;
		screenX1 = vertex1.screenX;
		screenY0 = vertex0.screenY;
		screenY1 = vertex1.screenY;
		screenY2 = vertex2.screenY;
		depth0 = vertex0.screenZ;
		depth1 = vertex1.screenZ;
		depth2 = vertex2.screenZ;
		row0 = (int) vertex0.posY >> 16;
		row1 = (int) vertex1.posY >> 16;
		row2 = (int) vertex2.posY >> 16;
		// Texture coordinates and 1 / depth are divided by depth at each vertex; no other
		// attributes are needed.
		reciprocal = 1.0 / depth0;
		u0 = vertex0.texU * reciprocal;
		v0 = vertex0.texV * reciprocal;
		invW0 = reciprocal;
		reciprocal = 1.0 / depth1;
		u1 = vertex1.texU * reciprocal;
		v1 = vertex1.texV * reciprocal;
		invW1 = reciprocal;
		reciprocal = 1.0 / depth2;
		u2 = vertex2.texU * reciprocal;
		v2 = vertex2.texV * reciprocal;
		invW2 = reciprocal;
		// A triangle inside one row draws nothing.
		if (row0 != row2) {
			longEdgeSlope = SubballDemo.divideFixed(vertexX2 - vertexX0, vertexY2 - vertexY0);
			reciprocal = 1.0 / (screenY2 - screenY0);
			longStepU = (u2 - u0) * reciprocal;
			longStepV = (v2 - v0) * reciprocal;
			longStepInvW = (invW2 - invW0) * reciprocal;
			// Split width at vertex1's row, turned into per-pixel steps for u, v and 1 / depth.
			reciprocal = (screenX1 - screenX0) - ((longEdgeSlope / 65536.0) * (screenY1 - screenY0));
			if (reciprocal != 0.0D) {
				reciprocal = 1.0D / reciprocal;
				splitStepU = ((u1 - u0) - (longStepU * (screenY1 - screenY0))) * reciprocal;
				splitStepV = ((v1 - v0) - (longStepV * (screenY1 - screenY0))) * reciprocal;
				splitStepInvW = ((invW1 - invW0) - (longStepInvW * (screenY1 - screenY0))) * reciprocal;
			} else {
				splitStepU = 0.0D;
				splitStepV = 0.0D;
				splitStepInvW = 0.0D;
			}
			longEdgeX = vertexX0;
			shortEdgeX = vertexX0;
			shortEdgeU = longEdgeU = u0;
			shortEdgeV = longEdgeV = v0;
			shortEdgeInvW = longEdgeInvW = invW0;
			// Upper half only when vertex1 lies below vertex0's row.
			if (row0 != row1) {
				shortEdgeSlope = SubballDemo.divideFixed(vertexX1 - vertexX0, vertexY1 - vertexY0);
				reciprocal = 1.0 / (screenY1 - screenY0);
				shortStepU = (u1 - u0) * reciprocal;
				shortStepV = (v1 - v0) * reciprocal;
				shortStepInvW = (invW1 - invW0) * reciprocal;
				rowOffset = row0 * stride;
				scanline = row0;
				while (scanline < row1) {
					if (shortEdgeX > longEdgeX) {
						leftEdgeX = longEdgeX >> 16;
						rightEdgeX = shortEdgeX >> 16;
						scanU = longEdgeU;
						scanV = longEdgeV;
						scanInvW = longEdgeInvW;
					} else {
						leftEdgeX = shortEdgeX >> 16;
						rightEdgeX = longEdgeX >> 16;
						scanU = shortEdgeU;
						scanV = shortEdgeV;
						scanInvW = shortEdgeInvW;
					}
					// Rows whose edges round to the same column are skipped.
					if (leftEdgeX != rightEdgeX) {
						spanLength = rightEdgeX - leftEdgeX;
						bufferIndex = leftEdgeX + rowOffset;
						reciprocal = 1.0 / scanInvW;
						spanStartU = (int) (scanU * reciprocal);
						spanStartV = (int) (scanV * reciprocal);
						while (spanLength > 0) {
							curU = spanStartU;
							curV = spanStartV;
							if (spanLength >= scale) {
								scanU += (splitStepU * scale);
								scanV += (splitStepV * scale);
								scanInvW += (splitStepInvW * scale);
								reciprocal = 1.0 / scanInvW;
								spanStartU = (int) (scanU * reciprocal);
								spanStartV = (int) (scanV * reciprocal);
								// Full-block texture steps by shifting, so scale must equal 1 <<
								// spanSize.
								stepU = (spanStartU - curU) >> spanSize;
								stepV = (spanStartV - curV) >> spanSize;
								spanIndex = 0;
								while (spanIndex < scale) {
									// Texel fetch with the same wraparound indexing as the other
									// textured fillers.
									texelColor = texels[(curU >> texelShift & texelMask) + ((curV >> texelShift & texelMask) << texelPitch)];
									red = texelColor >> 16 & 0xFF;
									green = texelColor >> 8 & 0xFF;
									blue = texelColor & 0xFF;
									// Reads the destination at the same index before overwriting
									// it; bufferIndex moves on only after the write.
									texelColor = pixels[bufferIndex];
									// Example: texel red 200 on a destination red of 100 sums to
									// 300, which the cap below stores as 255.
									red += (texelColor >> 16 & 0xFF);
									green += (texelColor >> 8 & 0xFF);
									blue += (texelColor & 0xFF);
									if (red > 0xFF) red = 0xFF;
									if (green > 0xFF) green = 0xFF;
									if (blue > 0xFF) blue = 0xFF;
									pixels[bufferIndex] = (red << 16) + (green << 8) + blue;
									// The index advances here rather than in the store, because
									// the store reuses the index that the read used.
									bufferIndex++;
									curU += stepU;
									curV += stepV;
									spanIndex++;
								}
							} else {
								scanU += (splitStepU * spanLength);
								scanV += (splitStepV * spanLength);
								scanInvW += (splitStepInvW * spanLength);
								reciprocal = 1.0 / scanInvW;
								spanStartU = (int) (scanU * reciprocal);
								spanStartV = (int) (scanV * reciprocal);
								// Short final block: truncating division by the pixels left.
								stepU = (spanStartU - curU) / spanLength;
								stepV = (spanStartV - curV) / spanLength;
								spanIndex = 0;
								while (spanIndex < spanLength) {
									texelColor = texels[(curU >> texelShift & texelMask) + ((curV >> texelShift & texelMask) << texelPitch)];
									red = texelColor >> 16 & 0xFF;
									green = texelColor >> 8 & 0xFF;
									blue = texelColor & 0xFF;
									texelColor = pixels[bufferIndex];
									red += (texelColor >> 16 & 0xFF);
									green += (texelColor >> 8 & 0xFF);
									blue += (texelColor & 0xFF);
									if (red > 0xFF) red = 0xFF;
									if (green > 0xFF) green = 0xFF;
									if (blue > 0xFF) blue = 0xFF;
									pixels[bufferIndex] = (red << 16) + (green << 8) + blue;
									bufferIndex++;
									curU += stepU;
									curV += stepV;
									spanIndex++;
								}
							}
							spanLength -= scale;
						}
					}
					rowOffset += stride;
					shortEdgeX += shortEdgeSlope;
					longEdgeX += longEdgeSlope;
					longEdgeU += longStepU;
					shortEdgeU += shortStepU;
					longEdgeV += longStepV;
					shortEdgeV += shortStepV;
					longEdgeInvW += longStepInvW;
					shortEdgeInvW += shortStepInvW;
					scanline++;
				}
			} else {
				shortEdgeX = vertexX1;
				shortEdgeU = u1;
				shortEdgeV = v1;
				shortEdgeInvW = invW1;
			}
			// Lower half only when vertex2 lies below vertex1's row.
			if (row1 != row2) {
				shortEdgeSlope = SubballDemo.divideFixed(vertexX2 - vertexX1, vertexY2 - vertexY1);
				reciprocal = 1.0 / (screenY2 - screenY1);
				shortStepU = (u2 - u1) * reciprocal;
				shortStepV = (v2 - v1) * reciprocal;
				shortStepInvW = (invW2 - invW1) * reciprocal;
				// Short edge reset to vertex1; the long edge continues from the upper half.
				shortEdgeX = vertexX1;
				shortEdgeU = u1;
				shortEdgeV = v1;
				shortEdgeInvW = invW1;
				rowOffset = row1 * stride;
				scanline = row1;
				while (scanline < row2) {
					if (shortEdgeX > longEdgeX) {
						leftEdgeX = longEdgeX >> 16;
						rightEdgeX = shortEdgeX >> 16;
						scanU = longEdgeU;
						scanV = longEdgeV;
						scanInvW = longEdgeInvW;
					} else {
						leftEdgeX = shortEdgeX >> 16;
						rightEdgeX = longEdgeX >> 16;
						scanU = shortEdgeU;
						scanV = shortEdgeV;
						scanInvW = shortEdgeInvW;
					}
					if (leftEdgeX != rightEdgeX) {
						spanLength = rightEdgeX - leftEdgeX;
						bufferIndex = leftEdgeX + rowOffset;
						reciprocal = 1.0 / scanInvW;
						spanStartU = (int) (scanU * reciprocal);
						spanStartV = (int) (scanV * reciprocal);
						while (spanLength > 0) {
							curU = spanStartU;
							curV = spanStartV;
							if (spanLength >= scale) {
								scanU += (splitStepU * scale);
								scanV += (splitStepV * scale);
								scanInvW += (splitStepInvW * scale);
								reciprocal = 1.0 / scanInvW;
								spanStartU = (int) (scanU * reciprocal);
								spanStartV = (int) (scanV * reciprocal);
								stepU = (spanStartU - curU) >> spanSize;
								stepV = (spanStartV - curV) >> spanSize;
								spanIndex = 0;
								while (spanIndex < scale) {
									texelColor = texels[(curU >> texelShift & texelMask) + ((curV >> texelShift & texelMask) << texelPitch)];
									red = texelColor >> 16 & 0xFF;
									green = texelColor >> 8 & 0xFF;
									blue = texelColor & 0xFF;
									// Lower rows also read the destination before adding to it.
									texelColor = pixels[bufferIndex];
									red += (texelColor >> 16 & 0xFF);
									green += (texelColor >> 8 & 0xFF);
									blue += (texelColor & 0xFF);
									if (red > 0xFF) red = 0xFF;
									if (green > 0xFF) green = 0xFF;
									if (blue > 0xFF) blue = 0xFF;
									pixels[bufferIndex] = (red << 16) + (green << 8) + blue;
									bufferIndex++;
									curU += stepU;
									curV += stepV;
									spanIndex++;
								}
							} else {
								scanU += (splitStepU * spanLength);
								scanV += (splitStepV * spanLength);
								scanInvW += (splitStepInvW * spanLength);
								reciprocal = 1.0 / scanInvW;
								spanStartU = (int) (scanU * reciprocal);
								spanStartV = (int) (scanV * reciprocal);
								stepU = (spanStartU - curU) / spanLength;
								stepV = (spanStartV - curV) / spanLength;
								spanIndex = 0;
								while (spanIndex < spanLength) {
									texelColor = texels[(curU >> texelShift & texelMask) + ((curV >> texelShift & texelMask) << texelPitch)];
									red = texelColor >> 16 & 0xFF;
									green = texelColor >> 8 & 0xFF;
									blue = texelColor & 0xFF;
									// Same read-add-cap sequence for the remainder pixels.
									texelColor = pixels[bufferIndex];
									red += (texelColor >> 16 & 0xFF);
									green += (texelColor >> 8 & 0xFF);
									blue += (texelColor & 0xFF);
									if (red > 0xFF) red = 0xFF;
									if (green > 0xFF) green = 0xFF;
									if (blue > 0xFF) blue = 0xFF;
									pixels[bufferIndex] = (red << 16) + (green << 8) + blue;
									bufferIndex++;
									curU += stepU;
									curV += stepV;
									spanIndex++;
								}
							}
							spanLength -= scale;
						}
					}
					rowOffset += stride;
					shortEdgeX += shortEdgeSlope;
					longEdgeX += longEdgeSlope;
					longEdgeU += longStepU;
					shortEdgeU += shortStepU;
					longEdgeV += longStepV;
					shortEdgeV += shortStepV;
					longEdgeInvW += longStepInvW;
					shortEdgeInvW += shortStepInvW;
					scanline++;
				}
			}
		}
	}

	/**
	 * Copies texels straight into the buffer, using the same sort, edge walk and blocked
	 * perspective divide as fillDualTexturedSolid, whose preconditions apply. The texel is stored
	 * as read, with no channel unpacking or clamping.
	 */
	public void	fillTexturedSolid(int stride,
	Vertex2 vertex0,
	Vertex2 vertex1,
	Vertex2 vertex2, Texture texture, int scale, int spanSize) {
		texels = texture.pixels;
		texelPitch = texture.scaleInverseShift;
		texelShift = texture.scaleShift;
		texelMask = texture.indexMask;
		if ((int) vertex0.posY >> 16 > (int) vertex2.posY >> 16) {
			swapVertex = vertex2;
			vertex2 = vertex0;
			vertex0 = swapVertex;
		}
		if ((int) vertex1.posY >> 16 > (int) vertex2.posY >> 16) {
			swapVertex = vertex1;
			vertex1 = vertex2;
			vertex2 = swapVertex;
		}
		if ((int) vertex0.posY >> 16 > (int) vertex1.posY >> 16) {
			swapVertex = vertex0;
			vertex0 = vertex1;
			vertex1 = swapVertex;
		}
		vertexX0 = (int) vertex0.posX;
		vertexX1 = (int) vertex1.posX;
		vertexX2 = (int) vertex2.posX;
		vertexY0 = (int) vertex0.posY;
		vertexY1 = (int) vertex1.posY;
		vertexY2 = (int) vertex2.posY;
		screenX0 = vertex0.screenX;
		screenX1 = vertex1.screenX;
		screenY0 = vertex0.screenY;
		screenY1 = vertex1.screenY;
		screenY2 = vertex2.screenY;
		depth0 = vertex0.screenZ;
		depth1 = vertex1.screenZ;
		depth2 = vertex2.screenZ;
		row0 = (int) vertex0.posY >> 16;
		row1 = (int) vertex1.posY >> 16;
		row2 = (int) vertex2.posY >> 16;
		reciprocal = 1.0 / depth0;
		u0 = vertex0.texU * reciprocal;
		v0 = vertex0.texV * reciprocal;
		invW0 = reciprocal;
		reciprocal = 1.0 / depth1;
		u1 = vertex1.texU * reciprocal;
		v1 = vertex1.texV * reciprocal;
		invW1 = reciprocal;
		reciprocal = 1.0 / depth2;
		u2 = vertex2.texU * reciprocal;
		v2 = vertex2.texV * reciprocal;
		invW2 = reciprocal;
		if (row0 != row2) {
			// Long slope and steps; a triangle inside one row never reaches here.
			longEdgeSlope = SubballDemo.divideFixed(vertexX2 - vertexX0, vertexY2 - vertexY0);
			reciprocal = 1.0 / (screenY2 - screenY0);
			longStepU = (u2 - u0) * reciprocal;
			longStepV = (v2 - v0) * reciprocal;
			longStepInvW = (invW2 - invW0) * reciprocal;
			// Split width at vertex1's row, as in the other textured fillers; zero width gives
			// zero per-pixel steps.
			reciprocal = (screenX1 - screenX0) - ((longEdgeSlope / 65536.0) * (screenY1 - screenY0));
			if (reciprocal != 0.0D) {
				reciprocal = 1.0D / reciprocal;
				splitStepU = ((u1 - u0) - (longStepU * (screenY1 - screenY0))) * reciprocal;
				splitStepV = ((v1 - v0) - (longStepV * (screenY1 - screenY0))) * reciprocal;
				splitStepInvW = ((invW1 - invW0) - (longStepInvW * (screenY1 - screenY0))) * reciprocal;
			} else {
				splitStepU = 0.0D;
				splitStepV = 0.0D;
				splitStepInvW = 0.0D;
			}
			longEdgeX = vertexX0;
			shortEdgeX = vertexX0;
			shortEdgeU = longEdgeU = u0;
			shortEdgeV = longEdgeV = v0;
			shortEdgeInvW = longEdgeInvW = invW0;
			// Upper half only when vertex1 lies below vertex0's row.
			if (row0 != row1) {
				shortEdgeSlope = SubballDemo.divideFixed(vertexX1 - vertexX0, vertexY1 - vertexY0);
				reciprocal = 1.0 / (screenY1 - screenY0);
				shortStepU = (u1 - u0) * reciprocal;
				shortStepV = (v1 - v0) * reciprocal;
				shortStepInvW = (invW1 - invW0) * reciprocal;
				rowOffset = row0 * stride;
				scanline = row0;
				while (scanline < row1) {
					if (shortEdgeX > longEdgeX) {
						leftEdgeX = longEdgeX >> 16;
						rightEdgeX = shortEdgeX >> 16;
						scanU = longEdgeU;
						scanV = longEdgeV;
						scanInvW = longEdgeInvW;
					} else {
						leftEdgeX = shortEdgeX >> 16;
						rightEdgeX = longEdgeX >> 16;
						scanU = shortEdgeU;
						scanV = shortEdgeV;
						scanInvW = shortEdgeInvW;
					}
					// Skips rows whose edges round to the same column.
					if (leftEdgeX != rightEdgeX) {
						spanLength = rightEdgeX - leftEdgeX;
						bufferIndex = leftEdgeX + rowOffset;
						reciprocal = 1.0 / scanInvW;
						spanStartU = (int) (scanU * reciprocal);
						spanStartV = (int) (scanV * reciprocal);
						while (spanLength > 0) {
							curU = spanStartU;
							curV = spanStartV;
							if (spanLength >= scale) {
								scanU += (splitStepU * scale);
								scanV += (splitStepV * scale);
								scanInvW += (splitStepInvW * scale);
								reciprocal = 1.0 / scanInvW;
								spanStartU = (int) (scanU * reciprocal);
								spanStartV = (int) (scanV * reciprocal);
								// Shift by spanSize divides by scale, rounding toward negative
								// infinity.
								stepU = (spanStartU - curU) >> spanSize;
								stepV = (spanStartV - curV) >> spanSize;
								spanIndex = 0;
								while (spanIndex < scale) {
									// The texel word is stored unchanged, including any bits above
									// the three color channels, unlike the fillers that repack
									// 0xRRGGBB.
									pixels[bufferIndex++] = texels[(curU >> texelShift & texelMask) + ((curV >> texelShift & texelMask) << texelPitch)];
									curU += stepU;
									curV += stepV;
									spanIndex++;
								}
							} else {
								scanU += (splitStepU * spanLength);
								scanV += (splitStepV * spanLength);
								scanInvW += (splitStepInvW * spanLength);
								reciprocal = 1.0 / scanInvW;
								spanStartU = (int) (scanU * reciprocal);
								spanStartV = (int) (scanV * reciprocal);
								// Remainder block: truncating division by its length.
								stepU = (spanStartU - curU) / spanLength;
								stepV = (spanStartV - curV) / spanLength;
								spanIndex = 0;
								while (spanIndex < spanLength) {
									pixels[bufferIndex++] = texels[(curU >> texelShift & texelMask) + ((curV >> texelShift & texelMask) << texelPitch)];
									curU += stepU;
									curV += stepV;
									spanIndex++;
								}
							}
							spanLength -= scale;
						}
					}
					rowOffset += stride;
					shortEdgeX += shortEdgeSlope;
					longEdgeX += longEdgeSlope;
					longEdgeU += longStepU;
					shortEdgeU += shortStepU;
					longEdgeV += longStepV;
					shortEdgeV += shortStepV;
					longEdgeInvW += longStepInvW;
					shortEdgeInvW += shortStepInvW;
					scanline++;
				}
			} else {
				// Flat top: the short edge starts at vertex1.
				shortEdgeX = vertexX1;
				shortEdgeU = u1;
				shortEdgeV = v1;
				shortEdgeInvW = invW1;
			}
			// Lower half only when vertex2 lies below vertex1's row.
			if (row1 != row2) {
				shortEdgeSlope = SubballDemo.divideFixed(vertexX2 - vertexX1, vertexY2 - vertexY1);
				reciprocal = 1.0 / (screenY2 - screenY1);
				shortStepU = (u2 - u1) * reciprocal;
				shortStepV = (v2 - v1) * reciprocal;
				shortStepInvW = (invW2 - invW1) * reciprocal;
				shortEdgeX = vertexX1;
				shortEdgeU = u1;
				shortEdgeV = v1;
				shortEdgeInvW = invW1;
				rowOffset = row1 * stride;
				scanline = row1;
				while (scanline < row2) {
					if (shortEdgeX > longEdgeX) {
						leftEdgeX = longEdgeX >> 16;
						rightEdgeX = shortEdgeX >> 16;
						scanU = longEdgeU;
						scanV = longEdgeV;
						scanInvW = longEdgeInvW;
					} else {
						leftEdgeX = shortEdgeX >> 16;
						rightEdgeX = longEdgeX >> 16;
						scanU = shortEdgeU;
						scanV = shortEdgeV;
						scanInvW = shortEdgeInvW;
					}
					if (leftEdgeX != rightEdgeX) {
						spanLength = rightEdgeX - leftEdgeX;
						bufferIndex = leftEdgeX + rowOffset;
						reciprocal = 1.0 / scanInvW;
						spanStartU = (int) (scanU * reciprocal);
						spanStartV = (int) (scanV * reciprocal);
						while (spanLength > 0) {
							curU = spanStartU;
							curV = spanStartV;
							if (spanLength >= scale) {
								scanU += (splitStepU * scale);
								scanV += (splitStepV * scale);
								scanInvW += (splitStepInvW * scale);
								reciprocal = 1.0 / scanInvW;
								spanStartU = (int) (scanU * reciprocal);
								spanStartV = (int) (scanV * reciprocal);
								stepU = (spanStartU - curU) >> spanSize;
								stepV = (spanStartV - curV) >> spanSize;
								spanIndex = 0;
								while (spanIndex < scale) {
									// Lower-half full blocks copy texels the same way.
									pixels[bufferIndex++] = texels[(curU >> texelShift & texelMask) + ((curV >> texelShift & texelMask) << texelPitch)];
									curU += stepU;
									curV += stepV;
									spanIndex++;
								}
							} else {
								scanU += (splitStepU * spanLength);
								scanV += (splitStepV * spanLength);
								scanInvW += (splitStepInvW * spanLength);
								reciprocal = 1.0 / scanInvW;
								spanStartU = (int) (scanU * reciprocal);
								spanStartV = (int) (scanV * reciprocal);
								stepU = (spanStartU - curU) / spanLength;
								stepV = (spanStartV - curV) / spanLength;
								spanIndex = 0;
								while (spanIndex < spanLength) {
									// Lower-half remainder copies texels the same way.
									pixels[bufferIndex++] = texels[(curU >> texelShift & texelMask) + ((curV >> texelShift & texelMask) << texelPitch)];
									curU += stepU;
									curV += stepV;
									spanIndex++;
								}
							}
							spanLength -= scale;
						}
					}
					rowOffset += stride;
					shortEdgeX += shortEdgeSlope;
					longEdgeX += longEdgeSlope;
					longEdgeU += longStepU;
					shortEdgeU += shortStepU;
					longEdgeV += longStepV;
					shortEdgeV += shortStepV;
					longEdgeInvW += longStepInvW;
					shortEdgeInvW += shortStepInvW;
					scanline++;
				}
			}
		}
	}

	/**
	 * Blends a perspective-correct interpolated color over the existing pixels with a constant
	 * weight alpha out of 256, so each channel becomes (value * alpha + dest * (256 - alpha)) >>
	 * 8. No texture is read; the requirements on pixels, stride, scale and spanSize are those of
	 * fillDualTexturedSolid.
	 */
	public void	fillGouraudAlpha(int stride, Vertex2 vertex0, Vertex2 vertex1, Vertex2 vertex2, int alpha, int scale, int spanSize) {
	// Weight of the existing pixel. With alpha 0 the destination keeps its value, and with alpha
	// 256 it is ignored.
	int destAlpha = 0x100 - alpha;
	if ((int) vertex0.posY >> 16 > (int) vertex2.posY >> 16) {
		swapVertex = vertex2;
		vertex2 = vertex0;
		vertex0 = swapVertex;
	}
	if ((int) vertex1.posY >> 16 > (int) vertex2.posY >> 16) {
		swapVertex = vertex1;
		vertex1 = vertex2;
		vertex2 = swapVertex;
	}
	if ((int) vertex0.posY >> 16 > (int) vertex1.posY >> 16) {
		swapVertex = vertex0;
		vertex0 = vertex1;
		vertex1 = swapVertex;
	}
	vertexX0 = (int) vertex0.posX;
	vertexX1 = (int) vertex1.posX;
	vertexX2 = (int) vertex2.posX;
	vertexY0 = (int) vertex0.posY;
	vertexY1 = (int) vertex1.posY;
	vertexY2 = (int) vertex2.posY;
	screenX0 = vertex0.screenX;
	screenX1 = vertex1.screenX;
	screenY0 = vertex0.screenY;
	screenY1 = vertex1.screenY;
	screenY2 = vertex2.screenY;
	depth0 = vertex0.screenZ;
	depth1 = vertex1.screenZ;
	depth2 = vertex2.screenZ;
	row0 = (int) vertex0.posY >> 16;
	row1 = (int) vertex1.posY >> 16;
	row2 = (int) vertex2.posY >> 16;
	reciprocal = 1.0 / depth0;
	// The vertex fields blue, alpha and intensity, divided by depth, become the red, green and
	// blue values; the loops drop 8 fractional bits from them.
	attrC0 = vertex0.blue * reciprocal;
	attrD0 = vertex0.alpha * reciprocal;
	attrE0 = vertex0.intensity * reciprocal;
	invW0 = reciprocal;
	reciprocal = 1.0 / depth1;
	attrC1 = vertex1.blue * reciprocal;
	attrD1 = vertex1.alpha * reciprocal;
	attrE1 = vertex1.intensity * reciprocal;
	invW1 = reciprocal;
	reciprocal = 1.0 / depth2;
	attrC2 = vertex2.blue * reciprocal;
	attrD2 = vertex2.alpha * reciprocal;
	attrE2 = vertex2.intensity * reciprocal;
	invW2 = reciprocal;
	// A triangle inside one row draws nothing.
	if (row0 != row2) {
		longEdgeSlope = SubballDemo.divideFixed(vertexX2 - vertexX0, vertexY2 - vertexY0);
		reciprocal = 1.0 / (screenY2 - screenY0);
		longStepC = (attrC2 - attrC0) * reciprocal;
		longStepD = (attrD2 - attrD0) * reciprocal;
		longStepE = (attrE2 - attrE0) * reciprocal;
		longStepInvW = (invW2 - invW0) * reciprocal;
		// Split width at vertex1's row; its reciprocal gives per-pixel steps for the three colors
		// and 1 / depth.
		reciprocal = (screenX1 - screenX0) - ((longEdgeSlope / 65536.0) * (screenY1 - screenY0));
		if (reciprocal != 0.0D) {
			reciprocal = 1.0D / reciprocal;
			splitStepC = ((attrC1 - attrC0) - (longStepC * (screenY1 - screenY0))) * reciprocal;
			splitStepD = ((attrD1 - attrD0) - (longStepD * (screenY1 - screenY0))) * reciprocal;
			splitStepE = ((attrE1 - attrE0) - (longStepE * (screenY1 - screenY0))) * reciprocal;
			splitStepInvW = ((invW1 - invW0) - (longStepInvW * (screenY1 - screenY0))) * reciprocal;
		} else {
			splitStepC = 0.0D;
			splitStepD = 0.0D;
			splitStepE = 0.0D;
			splitStepInvW = 0.0D;
		}
		// Both edges start at vertex0.
		longEdgeX = vertexX0;
		shortEdgeX = vertexX0;
		shortEdgeAttrC = longEdgeAttrC = attrC0;
		shortEdgeAttrD = longEdgeAttrD = attrD0;
		shortEdgeAttrE = longEdgeAttrE = attrE0;
		shortEdgeInvW = longEdgeInvW = invW0;
		// Upper half only when vertex1 lies below vertex0's row.
		if (row0 != row1) {
			shortEdgeSlope = SubballDemo.divideFixed(vertexX1 - vertexX0, vertexY1 - vertexY0);
			reciprocal = 1.0 / (screenY1 - screenY0);
			shortStepC = (attrC1 - attrC0) * reciprocal;
			shortStepD = (attrD1 - attrD0) * reciprocal;
			shortStepE = (attrE1 - attrE0) * reciprocal;
			shortStepInvW = (invW1 - invW0) * reciprocal;
			rowOffset = row0 * stride;
			scanline = row0;
			while (scanline < row1) {
				if (shortEdgeX > longEdgeX) {
					leftEdgeX = longEdgeX >> 16;
					rightEdgeX = shortEdgeX >> 16;
					scanAttrC = longEdgeAttrC;
					scanAttrD = longEdgeAttrD;
					scanAttrE = longEdgeAttrE;
					scanInvW = longEdgeInvW;
				} else {
					leftEdgeX = shortEdgeX >> 16;
					rightEdgeX = longEdgeX >> 16;
					scanAttrC = shortEdgeAttrC;
					scanAttrD = shortEdgeAttrD;
					scanAttrE = shortEdgeAttrE;
					scanInvW = shortEdgeInvW;
				}
				// Rows whose edges round to the same column are skipped.
				if (leftEdgeX != rightEdgeX) {
					spanLength = rightEdgeX - leftEdgeX;
					bufferIndex = leftEdgeX + rowOffset;
					reciprocal = 1.0 / scanInvW;
					// Perspective-correct colors with 8 fractional bits at the row's left end.
					startRed = (int) (scanAttrC * reciprocal);
					startGreen = (int) (scanAttrD * reciprocal);
					startBlue = (int) (scanAttrE * reciprocal);
					while (spanLength > 0) {
						red = startRed;
						green = startGreen;
						blue = startBlue;
						if (spanLength >= scale) {
							scanAttrC += (splitStepC * scale);
							scanAttrD += (splitStepD * scale);
							scanAttrE += (splitStepE * scale);
							scanInvW += (splitStepInvW * scale);
							reciprocal = 1.0 / scanInvW;
							startRed = (int) (scanAttrC * reciprocal);
							startGreen = (int) (scanAttrD * reciprocal);
							startBlue = (int) (scanAttrE * reciprocal);
							// Color steps by shifting, which divides by scale because scale == 1
							// << spanSize.
							stepRed = (startRed - red) >> spanSize;
							stepGreen = (startGreen - green) >> spanSize;
							stepBlue = (startBlue - blue) >> spanSize;
							spanIndex = 0;
							while (spanIndex < scale) {
								texelColor = pixels[bufferIndex];
								// Example: red 0xC800 gives 200; with alpha 64, destination red
								// 100 and destAlpha 192, the result is (12800 + 19200) >> 8 = 125.
								outRed = red >> 8;
								outRed *= alpha;
								outRed += (texelColor >> 16 & 0xFF) * destAlpha;
								outRed >>= 8;
								outGreen = green >> 8;
								outGreen *= alpha;
								outGreen += (texelColor >> 8 & 0xFF) * destAlpha;
								outGreen >>= 8;
								outBlue = blue >> 8;
								outBlue *= alpha;
								outBlue += (texelColor & 0xFF) * destAlpha;
								outBlue >>= 8;
								// The blended value replaces the destination at the index just
								// read.
								pixels[bufferIndex++] = (outRed << 16) + (outGreen << 8) + outBlue;
								red += stepRed;
								green += stepGreen;
								blue += stepBlue;
								spanIndex++;
							}
						} else {
							scanAttrC += (splitStepC * spanLength);
							scanAttrD += (splitStepD * spanLength);
							scanAttrE += (splitStepE * spanLength);
							scanInvW += (splitStepInvW * spanLength);
							reciprocal = 1.0 / scanInvW;
							startRed = (int) (scanAttrC * reciprocal);
							startGreen = (int) (scanAttrD * reciprocal);
							startBlue = (int) (scanAttrE * reciprocal);
							// Remainder block: truncating division by its length.
							stepRed = (startRed - red) / spanLength;
							stepGreen = (startGreen - green) / spanLength;
							stepBlue = (startBlue - blue) / spanLength;
							spanIndex = 0;
							while (spanIndex < spanLength) {
								texelColor = pixels[bufferIndex];
								outRed = red >> 8;
								outRed *= alpha;
								outRed += (texelColor >> 16 & 0xFF) * destAlpha;
								outRed >>= 8;
								outGreen = green >> 8;
								outGreen *= alpha;
								outGreen += (texelColor >> 8 & 0xFF) * destAlpha;
								outGreen >>= 8;
								outBlue = blue >> 8;
								outBlue *= alpha;
								outBlue += (texelColor & 0xFF) * destAlpha;
								outBlue >>= 8;
								pixels[bufferIndex++] = (outRed << 16) + (outGreen << 8) + outBlue;
								red += stepRed;
								green += stepGreen;
								blue += stepBlue;
								spanIndex++;
							}
						}
						spanLength -= scale;
					}
				}
				rowOffset += stride;
				shortEdgeX += shortEdgeSlope;
				longEdgeX += longEdgeSlope;
				shortEdgeAttrC += shortStepC;
				longEdgeAttrC += longStepC;
				shortEdgeAttrD += shortStepD;
				longEdgeAttrD += longStepD;
				shortEdgeAttrE += shortStepE;
				longEdgeAttrE += longStepE;
				shortEdgeInvW += shortStepInvW;
				longEdgeInvW += longStepInvW;
				scanline++;
			}
		} else {
			// Flat top: the short edge starts at vertex1 with its colors and 1 / depth.
			shortEdgeX = vertexX1;
			shortEdgeAttrC = attrC1;
			shortEdgeAttrD = attrD1;
			shortEdgeAttrE = attrE1;
			shortEdgeInvW = invW1;
		}
		// Lower half only when vertex2 lies below vertex1's row.
		if (row1 != row2) {
			shortEdgeSlope = SubballDemo.divideFixed(vertexX2 - vertexX1, vertexY2 - vertexY1);
			reciprocal = 1.0 / (screenY2 - screenY1);
			shortStepC = (attrC2 - attrC1) * reciprocal;
			shortStepD = (attrD2 - attrD1) * reciprocal;
			shortStepE = (attrE2 - attrE1) * reciprocal;
			shortStepInvW = (invW2 - invW1) * reciprocal;
			// Short edge reset to vertex1; the long edge continues from the upper half.
			shortEdgeX = vertexX1;
			shortEdgeAttrC = attrC1;
			shortEdgeAttrD = attrD1;
			shortEdgeAttrE = attrE1;
			shortEdgeInvW = invW1;
			rowOffset = row1 * stride;
			scanline = row1;
			while (scanline < row2) {
				if (shortEdgeX > longEdgeX) {
					leftEdgeX = longEdgeX >> 16;
					rightEdgeX = shortEdgeX >> 16;
					scanAttrC = longEdgeAttrC;
					scanAttrD = longEdgeAttrD;
					scanAttrE = longEdgeAttrE;
					scanInvW = longEdgeInvW;
				} else {
					leftEdgeX = shortEdgeX >> 16;
					rightEdgeX = longEdgeX >> 16;
					scanAttrC = shortEdgeAttrC;
					scanAttrD = shortEdgeAttrD;
					scanAttrE = shortEdgeAttrE;
					scanInvW = shortEdgeInvW;
				}
				if (leftEdgeX != rightEdgeX) {
					spanLength = rightEdgeX - leftEdgeX;
					bufferIndex = leftEdgeX + rowOffset;
					reciprocal = 1.0 / scanInvW;
					startRed = (int) (scanAttrC * reciprocal);
					startGreen = (int) (scanAttrD * reciprocal);
					startBlue = (int) (scanAttrE * reciprocal);
					while (spanLength > 0) {
						red = startRed;
						green = startGreen;
						blue = startBlue;
						if (spanLength >= scale) {
							scanAttrC += (splitStepC * scale);
							scanAttrD += (splitStepD * scale);
							scanAttrE += (splitStepE * scale);
							scanInvW += (splitStepInvW * scale);
							reciprocal = 1.0 / scanInvW;
							startRed = (int) (scanAttrC * reciprocal);
							startGreen = (int) (scanAttrD * reciprocal);
							startBlue = (int) (scanAttrE * reciprocal);
							// Full-block color steps in the lower half.
							stepRed = (startRed - red) >> spanSize;
							stepGreen = (startGreen - green) >> spanSize;
							stepBlue = (startBlue - blue) >> spanSize;
							spanIndex = 0;
							while (spanIndex < scale) {
								texelColor = pixels[bufferIndex];
								// Same blend as the upper half, with the destination read at the
								// current index.
								outRed = red >> 8;
								outRed *= alpha;
								outRed += (texelColor >> 16 & 0xFF) * destAlpha;
								outRed >>= 8;
								outGreen = green >> 8;
								outGreen *= alpha;
								outGreen += (texelColor >> 8 & 0xFF) * destAlpha;
								outGreen >>= 8;
								outBlue = blue >> 8;
								outBlue *= alpha;
								outBlue += (texelColor & 0xFF) * destAlpha;
								outBlue >>= 8;
								pixels[bufferIndex++] = (outRed << 16) + (outGreen << 8) + outBlue;
								red += stepRed;
								green += stepGreen;
								blue += stepBlue;
								spanIndex++;
							}
						} else {
							scanAttrC += (splitStepC * spanLength);
							scanAttrD += (splitStepD * spanLength);
							scanAttrE += (splitStepE * spanLength);
							scanInvW += (splitStepInvW * spanLength);
							reciprocal = 1.0 / scanInvW;
							startRed = (int) (scanAttrC * reciprocal);
							startGreen = (int) (scanAttrD * reciprocal);
							startBlue = (int) (scanAttrE * reciprocal);
							// Remainder color steps in the lower half.
							stepRed = (startRed - red) / spanLength;
							stepGreen = (startGreen - green) / spanLength;
							stepBlue = (startBlue - blue) / spanLength;
							spanIndex = 0;
							while (spanIndex < spanLength) {
								texelColor = pixels[bufferIndex];
								outRed = red >> 8;
								outRed *= alpha;
								outRed += (texelColor >> 16 & 0xFF) * destAlpha;
								outRed >>= 8;
								outGreen = green >> 8;
								outGreen *= alpha;
								outGreen += (texelColor >> 8 & 0xFF) * destAlpha;
								outGreen >>= 8;
								outBlue = blue >> 8;
								outBlue *= alpha;
								outBlue += (texelColor & 0xFF) * destAlpha;
								outBlue >>= 8;
								pixels[bufferIndex++] = (outRed << 16) + (outGreen << 8) + outBlue;
								red += stepRed;
								green += stepGreen;
								blue += stepBlue;
								spanIndex++;
							}
						}
						spanLength -= scale;
					}
				}
				rowOffset += stride;
				shortEdgeX += shortEdgeSlope;
				longEdgeX += longEdgeSlope;
				shortEdgeAttrC += shortStepC;
				longEdgeAttrC += longStepC;
				shortEdgeAttrD += shortStepD;
				longEdgeAttrD += longStepD;
				shortEdgeAttrE += shortStepE;
				longEdgeAttrE += longStepE;
				shortEdgeInvW += shortStepInvW;
				longEdgeInvW += longStepInvW;
				scanline++;
			}
		}
	}
	}

	public void	fillGouraudSubtractive(int stride, Vertex2 vertex0, Vertex2 vertex1, Vertex2 vertex2, int scale, int spanSize) {
		System.out.println("non implemented filler error.");
	}

	public void	fillGouraudAdditive(int stride, Vertex2 vertex0, Vertex2 vertex1, Vertex2 vertex2, int scale, int spanSize) {
		System.out.println("non implemented filler error.");
	}

	/**
	 * Fills with a perspective-correct interpolated color, writing each pixel without reading the
	 * buffer. The sort, edge walk and blocking match fillGouraudAlpha, and the requirements on
	 * pixels, stride, scale and spanSize are those of fillDualTexturedSolid.
	 */
	public void	fillGouraudSolid(int stride, Vertex2 vertex0, Vertex2 vertex1, Vertex2 vertex2, int scale, int spanSize) {
	if ((int) vertex0.posY >> 16 > (int) vertex2.posY >> 16) {
		swapVertex = vertex2;
		vertex2 = vertex0;
		vertex0 = swapVertex;
	}
	if ((int) vertex1.posY >> 16 > (int) vertex2.posY >> 16) {
		swapVertex = vertex1;
		vertex1 = vertex2;
		vertex2 = swapVertex;
	}
	if ((int) vertex0.posY >> 16 > (int) vertex1.posY >> 16) {
		swapVertex = vertex0;
		vertex0 = vertex1;
		vertex1 = swapVertex;
	}
	vertexX0 = (int) vertex0.posX;
	vertexX1 = (int) vertex1.posX;
	vertexX2 = (int) vertex2.posX;
	vertexY0 = (int) vertex0.posY;
	vertexY1 = (int) vertex1.posY;
	vertexY2 = (int) vertex2.posY;
	screenX0 = vertex0.screenX;
	screenX1 = vertex1.screenX;
	screenY0 = vertex0.screenY;
	screenY1 = vertex1.screenY;
	screenY2 = vertex2.screenY;
	depth0 = vertex0.screenZ;
	depth1 = vertex1.screenZ;
	depth2 = vertex2.screenZ;
	row0 = (int) vertex0.posY >> 16;
	row1 = (int) vertex1.posY >> 16;
	row2 = (int) vertex2.posY >> 16;
	reciprocal = 1.0 / depth0;
	// The vertex fields blue, alpha and intensity, divided by depth, become the red, green and
	// blue values with 8 fractional bits.
	attrC0 = vertex0.blue * reciprocal;
	attrD0 = vertex0.alpha * reciprocal;
	attrE0 = vertex0.intensity * reciprocal;
	invW0 = reciprocal;
	reciprocal = 1.0 / depth1;
	attrC1 = vertex1.blue * reciprocal;
	attrD1 = vertex1.alpha * reciprocal;
	attrE1 = vertex1.intensity * reciprocal;
	invW1 = reciprocal;
	reciprocal = 1.0 / depth2;
	attrC2 = vertex2.blue * reciprocal;
	attrD2 = vertex2.alpha * reciprocal;
	attrE2 = vertex2.intensity * reciprocal;
	invW2 = reciprocal;
	if (row0 != row2) {
		longEdgeSlope = SubballDemo.divideFixed(vertexX2 - vertexX0, vertexY2 - vertexY0);
		reciprocal = 1.0 / (screenY2 - screenY0);
		longStepC = (attrC2 - attrC0) * reciprocal;
		longStepD = (attrD2 - attrD0) * reciprocal;
		longStepE = (attrE2 - attrE0) * reciprocal;
		longStepInvW = (invW2 - invW0) * reciprocal;
		// Split width at vertex1's row; zero width gives zero per-pixel steps.
		reciprocal = (screenX1 - screenX0) - ((longEdgeSlope / 65536.0) * (screenY1 - screenY0));
		if (reciprocal != 0.0D) {
			reciprocal = 1.0D / reciprocal;
			splitStepC = ((attrC1 - attrC0) - (longStepC * (screenY1 - screenY0))) * reciprocal;
			splitStepD = ((attrD1 - attrD0) - (longStepD * (screenY1 - screenY0))) * reciprocal;
			splitStepE = ((attrE1 - attrE0) - (longStepE * (screenY1 - screenY0))) * reciprocal;
			splitStepInvW = ((invW1 - invW0) - (longStepInvW * (screenY1 - screenY0))) * reciprocal;
		} else {
			splitStepC = 0.0D;
			splitStepD = 0.0D;
			splitStepE = 0.0D;
			splitStepInvW = 0.0D;
		}
		longEdgeX = vertexX0;
		shortEdgeX = vertexX0;
		shortEdgeAttrC = longEdgeAttrC = attrC0;
		shortEdgeAttrD = longEdgeAttrD = attrD0;
		shortEdgeAttrE = longEdgeAttrE = attrE0;
		shortEdgeInvW = longEdgeInvW = invW0;
		if (row0 != row1) {
			shortEdgeSlope = SubballDemo.divideFixed(vertexX1 - vertexX0, vertexY1 - vertexY0);
			reciprocal = 1.0 / (screenY1 - screenY0);
			shortStepC = (attrC1 - attrC0) * reciprocal;
			shortStepD = (attrD1 - attrD0) * reciprocal;
			shortStepE = (attrE1 - attrE0) * reciprocal;
			shortStepInvW = (invW1 - invW0) * reciprocal;
			rowOffset = row0 * stride;
			scanline = row0;
			while (scanline < row1) {
				if (shortEdgeX > longEdgeX) {
					leftEdgeX = longEdgeX >> 16;
					rightEdgeX = shortEdgeX >> 16;
					scanAttrC = longEdgeAttrC;
					scanAttrD = longEdgeAttrD;
					scanAttrE = longEdgeAttrE;
					scanInvW = longEdgeInvW;
				} else {
					leftEdgeX = shortEdgeX >> 16;
					rightEdgeX = longEdgeX >> 16;
					scanAttrC = shortEdgeAttrC;
					scanAttrD = shortEdgeAttrD;
					scanAttrE = shortEdgeAttrE;
					scanInvW = shortEdgeInvW;
				}
				if (leftEdgeX != rightEdgeX) {
					spanLength = rightEdgeX - leftEdgeX;
					bufferIndex = leftEdgeX + rowOffset;
					reciprocal = 1.0 / scanInvW;
					// Perspective-correct colors at the row's left end.
					startRed = (int) (scanAttrC * reciprocal);
					startGreen = (int) (scanAttrD * reciprocal);
					startBlue = (int) (scanAttrE * reciprocal);
					while (spanLength > 0) {
						red = startRed;
						green = startGreen;
						blue = startBlue;
						if (spanLength >= scale) {
							scanAttrC += (splitStepC * scale);
							scanAttrD += (splitStepD * scale);
							scanAttrE += (splitStepE * scale);
							scanInvW += (splitStepInvW * scale);
							reciprocal = 1.0 / scanInvW;
							startRed = (int) (scanAttrC * reciprocal);
							startGreen = (int) (scanAttrD * reciprocal);
							startBlue = (int) (scanAttrE * reciprocal);
							// Shift by spanSize divides by scale, rounding toward negative
							// infinity.
							stepRed = (startRed - red) >> spanSize;
							stepGreen = (startGreen - green) >> spanSize;
							stepBlue = (startBlue - blue) >> spanSize;
							spanIndex = 0;
							while (spanIndex < scale) {
								// Dropping the 8 fractional bits gives the channel directly, with
								// no cap. A value of 65536 or more gives 256 or more, which
								// reaches into the next channel's bits when packed.
								outRed = red >> 8;
								outGreen = green >> 8;
								outBlue = blue >> 8;
								pixels[bufferIndex++] = (outRed << 16) + (outGreen << 8) + outBlue;
								red += stepRed;
								green += stepGreen;
								blue += stepBlue;
								spanIndex++;
							}
						} else {
							scanAttrC += (splitStepC * spanLength);
							scanAttrD += (splitStepD * spanLength);
							scanAttrE += (splitStepE * spanLength);
							scanInvW += (splitStepInvW * spanLength);
							reciprocal = 1.0 / scanInvW;
							startRed = (int) (scanAttrC * reciprocal);
							startGreen = (int) (scanAttrD * reciprocal);
							startBlue = (int) (scanAttrE * reciprocal);
							// Remainder block: truncating division by its length.
							stepRed = (startRed - red) / spanLength;
							stepGreen = (startGreen - green) / spanLength;
							stepBlue = (startBlue - blue) / spanLength;
							spanIndex = 0;
							while (spanIndex < spanLength) {
								outRed = red >> 8;
								outGreen = green >> 8;
								outBlue = blue >> 8;
								pixels[bufferIndex++] = (outRed << 16) + (outGreen << 8) + outBlue;
								red += stepRed;
								green += stepGreen;
								blue += stepBlue;
								spanIndex++;
							}
						}
						spanLength -= scale;
					}
				}
				rowOffset += stride;
				shortEdgeX += shortEdgeSlope;
				longEdgeX += longEdgeSlope;
				shortEdgeAttrC += shortStepC;
				longEdgeAttrC += longStepC;
				shortEdgeAttrD += shortStepD;
				longEdgeAttrD += longStepD;
				shortEdgeAttrE += shortStepE;
				longEdgeAttrE += longStepE;
				shortEdgeInvW += shortStepInvW;
				longEdgeInvW += longStepInvW;
				scanline++;
			}
		} else {
			// Flat top: the short edge starts at vertex1.
			shortEdgeX = vertexX1;
			shortEdgeAttrC = attrC1;
			shortEdgeAttrD = attrD1;
			shortEdgeAttrE = attrE1;
			shortEdgeInvW = invW1;
		}
		// Lower half only when vertex2 lies below vertex1's row.
		if (row1 != row2) {
			shortEdgeSlope = SubballDemo.divideFixed(vertexX2 - vertexX1, vertexY2 - vertexY1);
			reciprocal = 1.0 / (screenY2 - screenY1);
			shortStepC = (attrC2 - attrC1) * reciprocal;
			shortStepD = (attrD2 - attrD1) * reciprocal;
			shortStepE = (attrE2 - attrE1) * reciprocal;
			shortStepInvW = (invW2 - invW1) * reciprocal;
			shortEdgeX = vertexX1;
			shortEdgeAttrC = attrC1;
			shortEdgeAttrD = attrD1;
			shortEdgeAttrE = attrE1;
			shortEdgeInvW = invW1;
			rowOffset = row1 * stride;
			scanline = row1;
			while (scanline < row2) {
				if (shortEdgeX > longEdgeX) {
					leftEdgeX = longEdgeX >> 16;
					rightEdgeX = shortEdgeX >> 16;
					scanAttrC = longEdgeAttrC;
					scanAttrD = longEdgeAttrD;
					scanAttrE = longEdgeAttrE;
					scanInvW = longEdgeInvW;
				} else {
					leftEdgeX = shortEdgeX >> 16;
					rightEdgeX = longEdgeX >> 16;
					scanAttrC = shortEdgeAttrC;
					scanAttrD = shortEdgeAttrD;
					scanAttrE = shortEdgeAttrE;
					scanInvW = shortEdgeInvW;
				}
				if (leftEdgeX != rightEdgeX) {
					spanLength = rightEdgeX - leftEdgeX;
					bufferIndex = leftEdgeX + rowOffset;
					reciprocal = 1.0 / scanInvW;
					startRed = (int) (scanAttrC * reciprocal);
					startGreen = (int) (scanAttrD * reciprocal);
					startBlue = (int) (scanAttrE * reciprocal);
					while (spanLength > 0) {
						red = startRed;
						green = startGreen;
						blue = startBlue;
						if (spanLength >= scale) {
							scanAttrC += (splitStepC * scale);
							scanAttrD += (splitStepD * scale);
							scanAttrE += (splitStepE * scale);
							scanInvW += (splitStepInvW * scale);
							reciprocal = 1.0 / scanInvW;
							startRed = (int) (scanAttrC * reciprocal);
							startGreen = (int) (scanAttrD * reciprocal);
							startBlue = (int) (scanAttrE * reciprocal);
							stepRed = (startRed - red) >> spanSize;
							stepGreen = (startGreen - green) >> spanSize;
							stepBlue = (startBlue - blue) >> spanSize;
							spanIndex = 0;
							while (spanIndex < scale) {
								// Lower half writes colors the same way, uncapped.
								outRed = red >> 8;
								outGreen = green >> 8;
								outBlue = blue >> 8;
								pixels[bufferIndex++] = (outRed << 16) + (outGreen << 8) + outBlue;
								red += stepRed;
								green += stepGreen;
								blue += stepBlue;
								spanIndex++;
							}
						} else {
							scanAttrC += (splitStepC * spanLength);
							scanAttrD += (splitStepD * spanLength);
							scanAttrE += (splitStepE * spanLength);
							scanInvW += (splitStepInvW * spanLength);
							reciprocal = 1.0 / scanInvW;
							startRed = (int) (scanAttrC * reciprocal);
							startGreen = (int) (scanAttrD * reciprocal);
							startBlue = (int) (scanAttrE * reciprocal);
							// Remainder steps in the lower half.
							stepRed = (startRed - red) / spanLength;
							stepGreen = (startGreen - green) / spanLength;
							stepBlue = (startBlue - blue) / spanLength;
							spanIndex = 0;
							while (spanIndex < spanLength) {
								outRed = red >> 8;
								outGreen = green >> 8;
								outBlue = blue >> 8;
								pixels[bufferIndex++] = (outRed << 16) + (outGreen << 8) + outBlue;
								red += stepRed;
								green += stepGreen;
								blue += stepBlue;
								spanIndex++;
							}
						}
						spanLength -= scale;
					}
				}
				rowOffset += stride;
				shortEdgeX += shortEdgeSlope;
				longEdgeX += longEdgeSlope;
				shortEdgeAttrC += shortStepC;
				longEdgeAttrC += longStepC;
				shortEdgeAttrD += shortStepD;
				longEdgeAttrD += longStepD;
				shortEdgeAttrE += shortStepE;
				longEdgeAttrE += longStepE;
				shortEdgeInvW += shortStepInvW;
				longEdgeInvW += longStepInvW;
				scanline++;
			}
		}
	}
	}

	/**
	 * Pulls the existing pixels toward color: each channel becomes color * alpha / 256 plus dest *
	 * (255 - alpha) / 256. alpha must be 0..255 because it indexes shadeTable, and initShadeTable
	 * must have run, or the destination term is 0.
	 */
	public void	fillFlatAlpha(int stride, Vertex2 vertex0, Vertex2 vertex1, Vertex2 vertex2, int color, int alpha, int scale, int spanSize) {
		// The row for 255 - alpha scales the destination by the remaining weight.
		short[] shades = shadeTable[255 - alpha];
		// The source term is computed once because color and alpha are fixed for the whole
		// triangle. Example: a green of 100 with alpha 64 gives 6400 >> 8 = 25.
		tintRed = ((color >> 16 & 0xFF) * alpha) >> 8;
		tintGreen = ((color >> 8 & 0xFF) * alpha) >> 8;
		tintBlue = ((color & 0xFF) * alpha) >> 8;
		// Same three-step row sort as the other fillers; flat fillers use only posX and posY.
		if ((int) vertex0.posY >> 16 > (int) vertex2.posY >> 16) {
			swapVertex = vertex2;
			vertex2 = vertex0;
			vertex0 = swapVertex;
		}
		if ((int) vertex1.posY >> 16 > (int) vertex2.posY >> 16) {
			swapVertex = vertex1;
			vertex1 = vertex2;
			vertex2 = swapVertex;
		}
		if ((int) vertex0.posY >> 16 > (int) vertex1.posY >> 16) {
			swapVertex = vertex0;
			vertex0 = vertex1;
			vertex1 = swapVertex;
		}
		vertexX0 = (int) vertex0.posX;
		vertexX1 = (int) vertex1.posX;
		vertexX2 = (int) vertex2.posX;
		vertexY0 = (int) vertex0.posY;
		vertexY1 = (int) vertex1.posY;
		vertexY2 = (int) vertex2.posY;
		// Rows come straight from the 16.16 vertexY values; no screen coordinates or depth are
		// needed.
		row0 = vertexY0 >> 16;
		row1 = vertexY1 >> 16;
		row2 = vertexY2 >> 16;
		if (row0 != row2) {
			// Only the x positions of the edges are tracked, since nothing varies across the
			// triangle.
			longEdgeSlope = SubballDemo.divideFixed(vertexX2 - vertexX0, vertexY2 - vertexY0);
			longEdgeX = vertexX0;
			shortEdgeX = vertexX0;
			// Upper half only when vertex1 lies below vertex0's row. With a flat top the short
			// edge starts at vertex1 and only the lower half is drawn.
			if (row0 != row1) {
				shortEdgeSlope = SubballDemo.divideFixed(vertexX1 - vertexX0, vertexY1 - vertexY0);
				// Rows from regionTop up to, but not including, regionBottom are filled.
				regionTop = row0;
				regionBottom = row1;
				rowOffset = regionTop * stride;
				scanline = regionTop;
				while (scanline < regionBottom) {
					if (shortEdgeX > longEdgeX) {
						leftEdgeX = longEdgeX >> 16;
						rightEdgeX = shortEdgeX >> 16;
					} else {
						leftEdgeX = shortEdgeX >> 16;
						rightEdgeX = longEdgeX >> 16;
					}
					// Rows whose edges round to the same column are skipped.
					if (leftEdgeX != rightEdgeX) {
						spanLength = rightEdgeX - leftEdgeX;
						bufferIndex = leftEdgeX + rowOffset;
						spanIndex = 0;
						while (spanIndex < spanLength) {
							// Each pixel is read, blended and written back at the same index.
							int destColor = pixels[bufferIndex];
							// Example: color red 255 and alpha 128 give tintRed 127, and
							// destination 200 gives 127 * 200 / 256 = 99, so the pixel becomes
							// 226. The sum stays at most 254, so no clamp is needed.
							red = tintRed + shades[destColor >> 16 & 0xFF];
							green = tintGreen + shades[destColor >> 8 & 0xFF];
							blue = tintBlue + shades[destColor & 0xFF];
							pixels[bufferIndex++] = (red << 16) + (green << 8) + blue;
							spanIndex++;
						}
					}
					rowOffset += stride;
					shortEdgeX += shortEdgeSlope;
					longEdgeX += longEdgeSlope;
					scanline++;
				}
			} else shortEdgeX = vertexX1;
			if (row1 != row2) {
				// Here the differences are taken from vertex2 back to vertex1, where the textured
				// fillers take them from vertex1 to vertex2.
				shortEdgeSlope = SubballDemo.divideFixed(vertexX1 - vertexX2, vertexY1 - vertexY2);
				shortEdgeX = vertexX1;
				regionTop = row1;
				regionBottom = row2;
				rowOffset = regionTop * stride;
				scanline = regionTop;
				// Lower rows blend the same way; the long edge continues from the upper half.
				while (scanline < regionBottom) {
					if (shortEdgeX > longEdgeX) {
						leftEdgeX = longEdgeX >> 16;
						rightEdgeX = shortEdgeX >> 16;
					} else {
						leftEdgeX = shortEdgeX >> 16;
						rightEdgeX = longEdgeX >> 16;
					}
					if (leftEdgeX != rightEdgeX) {
						spanLength = rightEdgeX - leftEdgeX;
						bufferIndex = leftEdgeX + rowOffset;
						spanIndex = 0;
						while (spanIndex < spanLength) {
							// Same read, blend through shades and write back for the lower rows.
							int destColor = pixels[bufferIndex];
							red = tintRed + shades[destColor >> 16 & 0xFF];
							green = tintGreen + shades[destColor >> 8 & 0xFF];
							blue = tintBlue + shades[destColor & 0xFF];
							pixels[bufferIndex++] = (red << 16) + (green << 8) + blue;
							spanIndex++;
						}
					}
					rowOffset += stride;
					shortEdgeX += shortEdgeSlope;
					longEdgeX += longEdgeSlope;
					scanline++;
				}
			}
		}
	}

	/**
	 * Subtracts color from the existing pixels per channel, stopping at 0. The spans use the same
	 * edge walk as fillFlatSolid.
	 */
	public void	fillFlatSubtractive(int stride, Vertex2 vertex0, Vertex2 vertex1, Vertex2 vertex2, int color, int scale, int spanSize) {
		// The full color channels are subtracted, with no weight.
		tintRed = color >> 16 & 0xFF;
		tintGreen = color >> 8 & 0xFF;
		tintBlue = color & 0xFF;
		if ((int) vertex0.posY >> 16 > (int) vertex2.posY >> 16) {
			swapVertex = vertex2;
			vertex2 = vertex0;
			vertex0 = swapVertex;
		}
		if ((int) vertex1.posY >> 16 > (int) vertex2.posY >> 16) {
			swapVertex = vertex1;
			vertex1 = vertex2;
			vertex2 = swapVertex;
		}
		if ((int) vertex0.posY >> 16 > (int) vertex1.posY >> 16) {
			swapVertex = vertex0;
			vertex0 = vertex1;
			vertex1 = swapVertex;
		}
		vertexX0 = (int) vertex0.posX;
		vertexX1 = (int) vertex1.posX;
		vertexX2 = (int) vertex2.posX;
		vertexY0 = (int) vertex0.posY;
		vertexY1 = (int) vertex1.posY;
		vertexY2 = (int) vertex2.posY;
		row0 = vertexY0 >> 16;
		row1 = vertexY1 >> 16;
		row2 = vertexY2 >> 16;
		// A triangle inside one row draws nothing.
		if (row0 != row2) {
			longEdgeSlope = SubballDemo.divideFixed(vertexX2 - vertexX0, vertexY2 - vertexY0);
			longEdgeX = vertexX0;
			shortEdgeX = vertexX0;
			// Upper half only when vertex1 lies below vertex0's row.
			if (row0 != row1) {
				shortEdgeSlope = SubballDemo.divideFixed(vertexX1 - vertexX0, vertexY1 - vertexY0);
				regionTop = row0;
				regionBottom = row1;
				rowOffset = regionTop * stride;
				scanline = regionTop;
				while (scanline < regionBottom) {
					if (shortEdgeX > longEdgeX) {
						leftEdgeX = longEdgeX >> 16;
						rightEdgeX = shortEdgeX >> 16;
					} else {
						leftEdgeX = shortEdgeX >> 16;
						rightEdgeX = longEdgeX >> 16;
					}
					if (leftEdgeX != rightEdgeX) {
						spanLength = rightEdgeX - leftEdgeX;
						bufferIndex = leftEdgeX + rowOffset;
						spanIndex = 0;
						while (spanIndex < spanLength) {
							int destColor = pixels[bufferIndex];
							// Example: a destination red of 200 minus tintRed 80 leaves 120, while
							// 50 minus 80 gives -30, which is raised to 0.
							red = (destColor >> 16 & 0xFF) - tintRed;
							if (red < 0) red = 0;
							green = (destColor >> 8 & 0xFF) - tintGreen;
							if (green < 0) green = 0;
							blue = (destColor & 0xFF) - tintBlue;
							if (blue < 0) blue = 0;
							pixels[bufferIndex++] = (red << 16) + (green << 8) + blue;
							spanIndex++;
						}
					}
					rowOffset += stride;
					shortEdgeX += shortEdgeSlope;
					longEdgeX += longEdgeSlope;
					scanline++;
				}
			} else shortEdgeX = vertexX1;
			if (row1 != row2) {
				// Differences taken from vertex2 back to vertex1, as in fillFlatAlpha.
				shortEdgeSlope = SubballDemo.divideFixed(vertexX1 - vertexX2, vertexY1 - vertexY2);
				shortEdgeX = vertexX1;
				regionTop = row1;
				regionBottom = row2;
				rowOffset = regionTop * stride;
				scanline = regionTop;
				while (scanline < regionBottom) {
					if (shortEdgeX > longEdgeX) {
						leftEdgeX = longEdgeX >> 16;
						rightEdgeX = shortEdgeX >> 16;
					} else {
						leftEdgeX = shortEdgeX >> 16;
						rightEdgeX = longEdgeX >> 16;
					}
					if (leftEdgeX != rightEdgeX) {
						spanLength = rightEdgeX - leftEdgeX;
						bufferIndex = leftEdgeX + rowOffset;
						spanIndex = 0;
						while (spanIndex < spanLength) {
							int destColor = pixels[bufferIndex];
							// Same per-channel subtraction, stopping at 0, for the lower rows.
							red = (destColor >> 16 & 0xFF) - tintRed;
							if (red < 0) red = 0;
							green = (destColor >> 8 & 0xFF) - tintGreen;
							if (green < 0) green = 0;
							blue = (destColor & 0xFF) - tintBlue;
							if (blue < 0) blue = 0;
							pixels[bufferIndex++] = (red << 16) + (green << 8) + blue;
							spanIndex++;
						}
					}
					rowOffset += stride;
					shortEdgeX += shortEdgeSlope;
					longEdgeX += longEdgeSlope;
					scanline++;
				}
			}
		}
	}

	/**
	 * Adds color to the existing pixels per channel, capping each at 255, with the same edge walk
	 * as the other flat fillers and the same requirement that covered pixels lie inside the
	 * buffer.
	 */
	public void	fillFlatAdditive(int stride, Vertex2 vertex0, Vertex2 vertex1, Vertex2 vertex2, int color, int scale, int spanSize) {
		tintRed = color >> 16 & 0xFF;
		tintGreen = color >> 8 & 0xFF;
		tintBlue = color & 0xFF;
		if ((int) vertex0.posY >> 16 > (int) vertex2.posY >> 16) {
			swapVertex = vertex2;
			vertex2 = vertex0;
			vertex0 = swapVertex;
		}
		if ((int) vertex1.posY >> 16 > (int) vertex2.posY >> 16) {
			swapVertex = vertex1;
			vertex1 = vertex2;
			vertex2 = swapVertex;
		}
		if ((int) vertex0.posY >> 16 > (int) vertex1.posY >> 16) {
			swapVertex = vertex0;
			vertex0 = vertex1;
			vertex1 = swapVertex;
		}
		vertexX0 = (int) vertex0.posX;
		vertexX1 = (int) vertex1.posX;
		vertexX2 = (int) vertex2.posX;
		vertexY0 = (int) vertex0.posY;
		vertexY1 = (int) vertex1.posY;
		vertexY2 = (int) vertex2.posY;
		row0 = vertexY0 >> 16;
		row1 = vertexY1 >> 16;
		row2 = vertexY2 >> 16;
		// A triangle inside one row draws nothing.
		if (row0 != row2) {
			longEdgeSlope = SubballDemo.divideFixed(vertexX2 - vertexX0, vertexY2 - vertexY0);
			longEdgeX = vertexX0;
			shortEdgeX = vertexX0;
			// Upper half only when vertex1 lies below vertex0's row.
			if (row0 != row1) {
				shortEdgeSlope = SubballDemo.divideFixed(vertexX1 - vertexX0, vertexY1 - vertexY0);
				regionTop = row0;
				regionBottom = row1;
				rowOffset = regionTop * stride;
				scanline = regionTop;
				while (scanline < regionBottom) {
					if (shortEdgeX > longEdgeX) {
						leftEdgeX = longEdgeX >> 16;
						rightEdgeX = shortEdgeX >> 16;
					} else {
						leftEdgeX = shortEdgeX >> 16;
						rightEdgeX = longEdgeX >> 16;
					}
					if (leftEdgeX != rightEdgeX) {
						spanLength = rightEdgeX - leftEdgeX;
						bufferIndex = leftEdgeX + rowOffset;
						spanIndex = 0;
						while (spanIndex < spanLength) {
							int destColor = pixels[bufferIndex];
							// Example: tintRed 100 on a destination red of 200 gives 300, which
							// the next line caps to 255.
							red = tintRed + (destColor >> 16 & 0xFF);
							if (red > 0xFF) red = 0xFF;
							green = tintGreen + (destColor >> 8 & 0xFF);
							if (green > 0xFF) green = 0xFF;
							blue = tintBlue + (destColor & 0xFF);
							if (blue > 0xFF) blue = 0xFF;
							pixels[bufferIndex++] = (red << 16) + (green << 8) + blue;
							spanIndex++;
						}
					}
					rowOffset += stride;
					shortEdgeX += shortEdgeSlope;
					longEdgeX += longEdgeSlope;
					scanline++;
				}
			} else shortEdgeX = vertexX1;
			if (row1 != row2) {
				// Differences taken from vertex2 back to vertex1, as in fillFlatAlpha.
				shortEdgeSlope = SubballDemo.divideFixed(vertexX1 - vertexX2, vertexY1 - vertexY2);
				shortEdgeX = vertexX1;
				regionTop = row1;
				regionBottom = row2;
				rowOffset = regionTop * stride;
				scanline = regionTop;
				while (scanline < regionBottom) {
					if (shortEdgeX > longEdgeX) {
						leftEdgeX = longEdgeX >> 16;
						rightEdgeX = shortEdgeX >> 16;
					} else {
						leftEdgeX = shortEdgeX >> 16;
						rightEdgeX = longEdgeX >> 16;
					}
					if (leftEdgeX != rightEdgeX) {
						spanLength = rightEdgeX - leftEdgeX;
						bufferIndex = leftEdgeX + rowOffset;
						spanIndex = 0;
						while (spanIndex < spanLength) {
							int destColor = pixels[bufferIndex];
							// Same add-and-cap for the lower rows.
							red = tintRed + (destColor >> 16 & 0xFF);
							if (red > 0xFF) red = 0xFF;
							green = tintGreen + (destColor >> 8 & 0xFF);
							if (green > 0xFF) green = 0xFF;
							blue = tintBlue + (destColor & 0xFF);
							if (blue > 0xFF) blue = 0xFF;
							pixels[bufferIndex++] = (red << 16) + (green << 8) + blue;
							spanIndex++;
						}
					}
					rowOffset += stride;
					shortEdgeX += shortEdgeSlope;
					longEdgeX += longEdgeSlope;
					scanline++;
				}
			}
		}
	}

	/**
	 * Writes color into every covered pixel without reading the buffer, using the flat fillers'
	 * edge walk; covered pixels must lie inside the buffer.
	 */
	public void	fillFlatSolid(int stride, Vertex2 vertex0, Vertex2 vertex1, Vertex2 vertex2, int color, int scale, int spanSize) {
		if ((int) vertex0.posY >> 16 > (int) vertex2.posY >> 16) {
			swapVertex = vertex2;
			vertex2 = vertex0;
			vertex0 = swapVertex;
		}
		if ((int) vertex1.posY >> 16 > (int) vertex2.posY >> 16) {
			swapVertex = vertex1;
			vertex1 = vertex2;
			vertex2 = swapVertex;
		}
		if ((int) vertex0.posY >> 16 > (int) vertex1.posY >> 16) {
			swapVertex = vertex0;
			vertex0 = vertex1;
			vertex1 = swapVertex;
		}
		vertexX0 = (int) vertex0.posX;
		vertexX1 = (int) vertex1.posX;
		vertexX2 = (int) vertex2.posX;
		vertexY0 = (int) vertex0.posY;
		vertexY1 = (int) vertex1.posY;
		vertexY2 = (int) vertex2.posY;
		row0 = vertexY0 >> 16;
		row1 = vertexY1 >> 16;
		row2 = vertexY2 >> 16;
		// A triangle inside one row draws nothing.
		if (row0 != row2) {
			longEdgeSlope = SubballDemo.divideFixed(vertexX2 - vertexX0, vertexY2 - vertexY0);
			longEdgeX = vertexX0;
			shortEdgeX = vertexX0;
			// Upper half only when vertex1 lies below vertex0's row.
			if (row0 != row1) {
				shortEdgeSlope = SubballDemo.divideFixed(vertexX1 - vertexX0, vertexY1 - vertexY0);
				regionTop = row0;
				regionBottom = row1;
				rowOffset = regionTop * stride;
				scanline = regionTop;
				while (scanline < regionBottom) {
					if (shortEdgeX > longEdgeX) {
						leftEdgeX = longEdgeX >> 16;
						rightEdgeX = shortEdgeX >> 16;
					} else {
						leftEdgeX = shortEdgeX >> 16;
						rightEdgeX = longEdgeX >> 16;
					}
					if (leftEdgeX != rightEdgeX) {
						spanLength = rightEdgeX - leftEdgeX;
						bufferIndex = leftEdgeX + rowOffset;
						spanIndex = 0;
						while (spanIndex < spanLength) {
							// color is stored exactly as given, all 32 bits, without unpacking
							// into channels.
							pixels[bufferIndex++] = color;
							spanIndex++;
						}
					}
					rowOffset += stride;
					shortEdgeX += shortEdgeSlope;
					longEdgeX += longEdgeSlope;
					scanline++;
				}
			} else shortEdgeX = vertexX1;
			if (row1 != row2) {
				// Differences taken from vertex2 back to vertex1, as in fillFlatAlpha.
				shortEdgeSlope = SubballDemo.divideFixed(vertexX1 - vertexX2, vertexY1 - vertexY2);
				shortEdgeX = vertexX1;
				regionTop = row1;
				regionBottom = row2;
				rowOffset = regionTop * stride;
				scanline = regionTop;
				while (scanline < regionBottom) {
					if (shortEdgeX > longEdgeX) {
						leftEdgeX = longEdgeX >> 16;
						rightEdgeX = shortEdgeX >> 16;
					} else {
						leftEdgeX = shortEdgeX >> 16;
						rightEdgeX = longEdgeX >> 16;
					}
					if (leftEdgeX != rightEdgeX) {
						spanLength = rightEdgeX - leftEdgeX;
						bufferIndex = leftEdgeX + rowOffset;
						spanIndex = 0;
						while (spanIndex < spanLength) {
							// Lower rows receive the same color.
							pixels[bufferIndex++] = color;
							spanIndex++;
						}
					}
					rowOffset += stride;
					shortEdgeX += shortEdgeSlope;
					longEdgeX += longEdgeSlope;
					scanline++;
				}
			}
		}
	}

	/**
	 * Must run before any filler. Fills write into the same array object that the canvas buffer's
	 * pixels field holds at this moment; if that field later points to another array, this has to
	 * be called again.
	 */
	public void bindPixelBuffer(CanvasBase canvas) {
		pixels = canvas.getBuffer().pixels;
	}

	/**
	 * Must run before fillFlatAlpha. Example: shadeTable[128][200] = 100. The largest entry,
	 * 255 * 255 / 256, is 254, which fits a short.
	 */
	public void	initShadeTable() {
		// Fills all 256 weights for each of the 256 values.
		for (int weight = 0; weight < 256; weight++)
		for (int value = 0; value < 256; value++) {
			// Integer division rounds down. Example: weight 64 and value 100 give 6400 / 256 = 25.
			shadeTable[weight][value] = (short) ((weight * value) / 256);
		}
	}

	/**
	 * This pass draws without a depth buffer.
	 */
	public boolean needsDepthBuffer() {
		return false;
	}

	/**
	 * Does nothing; every field the fillers use is static and is set by the fill calls,
	 * bindPixelBuffer and initShadeTable.
	 */
	public LightingPass() {}
}
