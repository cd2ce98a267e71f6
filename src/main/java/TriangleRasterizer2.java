/**
 * Software triangle fillers that draw into a packed RGB pixel buffer.
 * Positions and interpolated values are 16.16 fixed point; the vertices are
 * sorted by row, then the upper and the lower half of the triangle are scanned.
 */
public class TriangleRasterizer2 extends LightingPass {
	/**
	 * Per-vertex red, green and blue copied from the sorted vertices (A top, B middle, C bottom)
	 * by the Gouraud fillers. Every colour step below is computed from these endpoints.
	 */
	public static int vertexARed;
	public static int vertexBRed;
	public static int vertexCRed;
	public static int vertexAGreen;
	public static int vertexBGreen;
	public static int vertexCGreen;
	public static int vertexABlue;
	public static int vertexBBlue;
	public static int vertexCBlue;
	/**
	 * Texture coordinates of the sorted vertices. Only the bits from textureShift upward choose a
	 * texel, so the lower bits carry sub-texel progress as the steps are added.
	 */
	public static int vertexATexU;
	public static int vertexATexV;
	public static int vertexBTexU;
	public static int vertexBTexV;
	public static int vertexCTexU;
	public static int vertexCTexV;
	/**
	 * Second coordinate pair, used only by fillDualTexturedSolid. It is copied from the vertices'
	 * red and green fields and addresses texturePixels2.
	 */
	public static int vertexAParamS;
	public static int vertexAParamT;
	public static int vertexBParamS;
	public static int vertexBParamT;
	public static int vertexCParamS;
	public static int vertexCParamT;
	/**
	 * Row cursor for the half being scanned. Each loop runs it from the half's first row up to the
	 * next vertex's row, not including that row.
	 */
	public static int currentRow;
	/**
	 * Bounds of the current half, set only by the flat fillers just before their row loops.
	 */
	public static int startRow;
	public static int endRow;
	/**
	 * Pixel count of the current span, spanEnd minus spanStart. spanIndex counts from zero up to
	 * it.
	 */
	public static int spanLength;
	public static int spanIndex;
	/**
	 * Index of the first pixel of currentRow in pixelBuffer, that is row times stride. It is set
	 * once per half and then grows by stride after each row instead of being multiplied again.
	 */
	public static int rowOffset;
	/**
	 * Constant colour of the flat blending fillers. fillFlatAlpha stores each channel already
	 * multiplied by alpha, while fillFlatAdditive stores the bare 0..255 channel.
	 */
	public static int tintRed;
	public static int tintGreen;
	public static int tintBlue;
	/**
	 * Light on the current row at the two edges. The A values follow the short edge through the
	 * middle vertex; the B values follow the long edge from the top vertex to the bottom vertex.
	 */
	public static int lightRedA;
	public static int lightRedB;
	public static int lightGreenA;
	public static int lightGreenB;
	public static int lightBlueA;
	public static int lightBlueB;
	/**
	 * Light at the pixel being drawn. It is seeded from the span's left edge and advanced by the
	 * per-pixel steps.
	 */
	public static int lightRed;
	public static int lightGreen;
	public static int lightBlue;
	/**
	 * Scratch slot for the three compare-and-swap steps that order the vertices by row. Nothing
	 * reads it once sorting is done.
	 */
	public static Vertex2 swapVertex;
	/**
	 * Fixed-point x of the short edge on the current row. It runs from top to middle vertex, then
	 * from middle to bottom; its column is the value shifted right by 16.
	 */
	public static int edgeXUpper;
	/**
	 * Fixed-point x of the long edge, from top vertex to bottom vertex. It is set once and keeps
	 * stepping through both halves, because that edge spans the whole height.
	 */
	public static int edgeXLong;
	/**
	 * Integer columns of the current span. spanStart is drawn and spanEnd is not.
	 */
	public static int spanStart;
	public static int spanEnd;
	/**
	 * Next pixelBuffer index to write. The inner loops post-increment it, so each span fills
	 * contiguous pixels.
	 */
	public static int pixelIndex;
	/**
	 * Per-row x increments of the short and long edges. stepXUpper is recomputed for the lower
	 * half.
	 */
	public static int stepXUpper;
	public static int stepXLong;
	/**
	 * Raw y of the sorted vertices. Their differences divide every per-row step.
	 */
	public static int fixedYA;
	public static int fixedYB;
	public static int fixedYC;
	/**
	 * Raw x of the sorted vertices, later copied into the edge cursors.
	 */
	public static int edgeXA;
	public static int edgeXB;
	public static int edgeXC;
	/**
	 * Integer rows of the sorted vertices, y shifted right by 16. Comparing them decides which
	 * halves are scanned.
	 */
	public static int rowStartA;
	public static int rowStartB;
	public static int rowStartC;
	/**
	 * Per-row texture coordinate increments along the short (Upper) and long edges.
	 */
	public static int stepTexUUpper;
	public static int stepTexULong;
	public static int stepTexVUpper;
	public static int stepTexVLong;
	/**
	 * Per-pixel texture coordinate increments across a span. One value serves every row, because a
	 * linearly interpolated value changes at the same horizontal rate everywhere in the triangle.
	 */
	public static int pixelStepTexU;
	public static int pixelStepTexV;
	/**
	 * Texture coordinates on the current row, at the short edge (A) and at the long edge (B).
	 */
	public static int edgeTexUA;
	public static int edgeTexUB;
	public static int edgeTexVA;
	public static int edgeTexVB;
	/**
	 * Horizontal distance, at the middle vertex's height, from the long edge to the middle vertex.
	 * It is the one width the per-pixel steps are measured over, and it is zero when the three
	 * vertices are in line.
	 */
	public static int midSpanWidth;
	/**
	 * Per-row light increments: A along the short edge, B along the long edge.
	 */
	public static int stepRedA;
	public static int stepRedB;
	public static int stepGreenA;
	public static int stepGreenB;
	public static int stepBlueA;
	public static int stepBlueB;
	/**
	 * Per-pixel light increments across a span, found once from midSpanWidth.
	 */
	public static int pixelStepRed;
	public static int pixelStepGreen;
	public static int pixelStepBlue;
	/**
	 * Working channels of the pixel being built. Every filler packs them as red in bits 16..23,
	 * green in bits 8..15 and blue in bits 0..7.
	 */
	public static int channelR;
	public static int channelG;
	public static int channelB;
	/**
	 * Holds a texel read from a texture, or, in the blending fillers, the destination pixel read
	 * back from pixelBuffer.
	 */
	public static int texel;
	/**
	 * Texture coordinates at the current pixel, stepped by pixelStepTexU and pixelStepTexV.
	 */
	public static int texUCursor;
	public static int texVCursor;
	/**
	 * Per-row steps of the second coordinate pair, used only in fillDualTexturedSolid.
	 */
	public static int stepParamSUpper;
	public static int stepParamSLong;
	public static int stepParamTUpper;
	public static int stepParamTLong;
	/**
	 * Per-pixel steps of the second coordinate pair, measured over midSpanWidth.
	 */
	public static int pixelStepParamS;
	public static int pixelStepParamT;
	/**
	 * Second coordinate pair on the current row, at the short edge (A) and the long edge (B).
	 */
	public static int edgeParamSA;
	public static int edgeParamSB;
	public static int edgeParamTA;
	public static int edgeParamTB;
	/**
	 * Second coordinate pair at the pixel being drawn.
	 */
	public static int currentParamS;
	public static int currentParamT;
	/**
	 * Texel arrays of the bound textures. texturePixels2 is read only by fillDualTexturedSolid,
	 * and both stay bound between calls.
	 */
	public static int[] texturePixels;
	public static int[] texturePixels2;
	/**
	 * Addressing of texturePixels: each coordinate is shifted right by textureShift and masked
	 * with textureMask, and the row number is then shifted left by textureRowShift. For example,
	 * shift 16, mask 63 and row shift 6 turn u 0x00050000 and v 0x00030000 into 5 + (3 << 6) =
	 * 197.
	 */
	public static int textureRowShift;
	public static int textureShift;
	public static int textureMask;
	/**
	 * The same three addressing values, for texturePixels2.
	 */
	public static int textureRowShift2;
	public static int textureShift2;
	public static int textureMask2;
	/**
	 * Destination of every filler, indexed as row times stride plus column, and set by
	 * bindPixelBuffer. The fillers do no clipping, so each covered pixel must lie inside the
	 * array; otherwise the write throws ArrayIndexOutOfBoundsException.
	 */
	public static int[] pixelBuffer;

	public final void fillDualTexturedAlpha(int stride,
			Vertex2 vertexA,
			Vertex2 vertexB,
			Vertex2 vertexC,
			Texture textureB,
			Texture textureA,
			int alpha,
			int tileSize,
			int tileShift) {
		System.out.println("non implemented filler error.");
	}

	public final void fillDualTexturedSubtractive(int stride,
			Vertex2 vertexA,
			Vertex2 vertexB,
			Vertex2 vertexC,
			Texture textureB,
			Texture textureA,
			int tileSize,
			int tileShift) {
		System.out.println("non implemented filler error.");
	}

	public final void fillDualTexturedAdditive(int stride,
			Vertex2 vertexA,
			Vertex2 vertexB,
			Vertex2 vertexC,
			Texture textureB,
			Texture textureA,
			int tileSize,
			int tileShift) {
		System.out.println("non implemented filler error.");
	}

	// Adds the texels of two textures, each with its own coordinates, and clamps every channel.
	public final void fillDualTexturedSolid(int stride,
			Vertex2 vertexTop,
			Vertex2 vertexMid,
			Vertex2 vertexBottom,
			Texture textureB,
			Texture textureA,
			int tileSize,
			int tileShift) {
		// Texture state lives in static fields shared by all fillers, so it is reloaded on every
		// call; a previous filler's binding would otherwise still be used. Here textureA goes to
		// the first slot and textureB to the second.
		texturePixels = textureA.pixels;
		textureRowShift = textureA.scaleInverseShift;
		textureShift = textureA.scaleShift;
		textureMask = textureA.indexMask;
		texturePixels2 = textureB.pixels;
		textureRowShift2 = textureB.scaleInverseShift;
		textureShift2 = textureB.scaleShift;
		textureMask2 = textureB.indexMask;
		// Three compare-and-swap steps sort the vertices by integer row. The first puts top at or
		// above bottom, the second leaves the lowest vertex in bottom, and the third orders top
		// and middle. Rows 3, 5, 1 become 1, 5, 3 after the first step and 1, 3, 5 after the
		// second. Only rows are compared, so vertices on one row keep their given order.
		if ((int) vertexTop.posY >> 16 > (int) vertexBottom.posY >> 16) {
			swapVertex = vertexBottom;
			vertexBottom = vertexTop;
			vertexTop = swapVertex;
		}
		if ((int) vertexMid.posY >> 16 > (int) vertexBottom.posY >> 16) {
			swapVertex = vertexMid;
			vertexMid = vertexBottom;
			vertexBottom = swapVertex;
		}
		if ((int) vertexTop.posY >> 16 > (int) vertexMid.posY >> 16) {
			swapVertex = vertexTop;
			vertexTop = vertexMid;
			vertexMid = swapVertex;
		}
		// Positions are cast to int and handled as 16.16 fixed point from here on; the integer row
		// or column is the value shifted right by 16.
		edgeXA = (int) vertexTop.posX;
		edgeXB = (int) vertexMid.posX;
		edgeXC = (int) vertexBottom.posX;
		fixedYA = (int) vertexTop.posY;
		fixedYB = (int) vertexMid.posY;
		fixedYC = (int) vertexBottom.posY;
		rowStartA = fixedYA >> 16;
		rowStartB = fixedYB >> 16;
		rowStartC = fixedYC >> 16;
		vertexATexU = vertexTop.texU;
		vertexATexV = vertexTop.texV;
		vertexBTexU = vertexMid.texU;
		vertexBTexV = vertexMid.texV;
		vertexCTexU = vertexBottom.texU;
		vertexCTexV = vertexBottom.texV;
		// The second texture's coordinates are taken from the vertices' red and green fields, not
		// from a second set of texture coordinates.
		vertexAParamS = vertexTop.red;
		vertexAParamT = vertexTop.green;
		vertexBParamS = vertexMid.red;
		vertexBParamT = vertexMid.green;
		vertexCParamS = vertexBottom.red;
		vertexCParamT = vertexBottom.green;
		// If the top and bottom vertices share a row, nothing is drawn. When the rows differ,
		// fixedYC is above fixedYA, so the long-edge height used as a divisor is positive.
		if (rowStartA != rowStartC) {
			// Long-edge steps are the change from the top to the bottom vertex divided through
			// SubballDemo.divideFixed by the full height. Each is added once per row.
			stepXLong = SubballDemo.divideFixed(edgeXC - edgeXA, fixedYC - fixedYA);
			stepTexULong = SubballDemo.divideFixed(vertexCTexU - vertexATexU, fixedYC - fixedYA);
			stepTexVLong = SubballDemo.divideFixed(vertexCTexV - vertexATexV, fixedYC - fixedYA);
			stepParamSLong = SubballDemo.divideFixed(vertexCParamS - vertexAParamS, fixedYC - fixedYA);
			stepParamTLong = SubballDemo.divideFixed(vertexCParamT - vertexAParamT, fixedYC - fixedYA);
			// midSpanWidth is the middle vertex's x minus where the long edge lies at the middle
			// vertex's y. With top at x 10, middle at x 30 and bottom at x 10 (all shifted left
			// 16), the long edge is vertical and the width is 20 pixels in fixed point.
			midSpanWidth = edgeXB - edgeXA - SubballDemo.multiplyFixed(stepXLong, fixedYB - fixedYA);
			if (midSpanWidth != 0) {
				// Each per-pixel step is the value at the middle vertex minus the long edge's
				// value at that height, divided by midSpanWidth. One measurement then serves every
				// span of the triangle.
				pixelStepTexU = SubballDemo.divideFixed(vertexBTexU - vertexATexU - SubballDemo.multiplyFixed(stepTexULong, fixedYB - fixedYA), midSpanWidth);
				pixelStepTexV = SubballDemo.divideFixed(vertexBTexV - vertexATexV - SubballDemo.multiplyFixed(stepTexVLong, fixedYB - fixedYA), midSpanWidth);
				pixelStepParamS = SubballDemo.divideFixed(vertexBParamS - vertexAParamS - SubballDemo.multiplyFixed(stepParamSLong, fixedYB - fixedYA), midSpanWidth);
				pixelStepParamT = SubballDemo.divideFixed(vertexBParamT - vertexAParamT - SubballDemo.multiplyFixed(stepParamTLong, fixedYB - fixedYA), midSpanWidth);
			} else {
				// A zero width means the vertices lie in line. The steps are zeroed rather than
				// passed to divideFixed with a zero divisor, so any span keeps its starting value.
				pixelStepTexU = 0;
				pixelStepTexV = 0;
				pixelStepParamS = 0;
				pixelStepParamT = 0;
			}
			// Both edge cursors start at the top vertex, because both the short and the long edge
			// leave from it.
			edgeTexUA = vertexATexU;
			edgeTexUB = vertexATexU;
			edgeTexVA = vertexATexV;
			edgeTexVB = vertexATexV;
			edgeParamSA = vertexAParamS;
			edgeParamSB = vertexAParamS;
			edgeParamTA = vertexAParamT;
			edgeParamTB = vertexAParamT;
			edgeXUpper = edgeXLong = edgeXA;
			// The upper half exists only when the middle vertex lies on a later row than the top.
			// Only then is the top-to-middle height nonzero for the short-edge divisions.
			if (rowStartA != rowStartB) {
				stepXUpper = SubballDemo.divideFixed(edgeXB - edgeXA, fixedYB - fixedYA);
				stepTexUUpper = SubballDemo.divideFixed(vertexBTexU - vertexATexU, fixedYB - fixedYA);
				stepTexVUpper = SubballDemo.divideFixed(vertexBTexV - vertexATexV, fixedYB - fixedYA);
				stepParamSUpper = SubballDemo.divideFixed(vertexBParamS - vertexAParamS, fixedYB - fixedYA);
				stepParamTUpper = SubballDemo.divideFixed(vertexBParamT - vertexAParamT, fixedYB - fixedYA);
				// rowOffset starts at the top row's first pixel. From then on it only grows by
				// stride.
				rowOffset = rowStartA * stride;
				currentRow = rowStartA;
				while (currentRow < rowStartB) {
					// The edge further left gives the span's start column and its starting
					// coordinates; the other edge gives only the end column. For a long edge at
					// 0x000A8000 (10.5) and a short edge at 0x00140000 (20), the span starts at
					// column 10 and ends at 20, covering ten pixels from the long edge's B values.
					if (edgeXUpper > edgeXLong) {
						spanStart = edgeXLong >> 16;
						spanEnd = edgeXUpper >> 16;
						texUCursor = edgeTexUB;
						texVCursor = edgeTexVB;
						currentParamS = edgeParamSB;
						currentParamT = edgeParamTB;
					} else {
						spanStart = edgeXUpper >> 16;
						spanEnd = edgeXLong >> 16;
						texUCursor = edgeTexUA;
						texVCursor = edgeTexVA;
						currentParamS = edgeParamSA;
						currentParamT = edgeParamTA;
					}
					// A span whose ends truncate to the same column draws nothing. The pixel at
					// spanEnd itself is never written, so neighbouring triangles sharing an edge
					// do not both draw it.
					if (spanStart != spanEnd) {
						spanLength = spanEnd - spanStart;
						pixelIndex = spanStart + rowOffset;
						spanIndex = 0;
						while (spanIndex < spanLength) {
							// Masking wraps the coordinates, so the texture tiles. With mask 63, a
							// shifted coordinate of -1 becomes 63 and reads the last column or
							// row.
							texel = texturePixels[(texUCursor >> textureShift & textureMask) + ((texVCursor >> textureShift & textureMask) << textureRowShift)];
							channelR = texel >> 16 & 0xff;
							channelG = texel >> 8 & 0xff;
							channelB = texel & 0xff;
							// The second texture is read with the red/green (lightmap) coordinates and
							// its own shift and mask. textureA is sampled with texU/texV and
							// textureB with red/green, which is the reverse of the parameter
							// order.
							texel = texturePixels2[(currentParamS >> textureShift2 & textureMask2) + ((currentParamT >> textureShift2 & textureMask2) << textureRowShift2)];
							// The two texels' channels are summed. A sum of 180 + 120 = 300 is
							// clamped to 255 below; sums of 255 or less pass through unchanged.
							channelR += texel >> 16 & 0xff;
							channelG += texel >> 8 & 0xff;
							channelB += texel & 0xff;
							if (channelR > 255) {
								channelR = 255;
							}
							if (channelG > 255) {
								channelG = 255;
							}
							if (channelB > 255) {
								channelB = 255;
							}
							// The channels are packed with nothing above bit 23, so the written
							// pixel's top byte is zero.
							pixelBuffer[pixelIndex++] = (channelR << 16) + (channelG << 8) + channelB;
							// The per-pixel steps are the same on every row; rows differ only in
							// the starting values taken from the edges.
							texUCursor += pixelStepTexU;
							texVCursor += pixelStepTexV;
							currentParamS += pixelStepParamS;
							currentParamT += pixelStepParamT;
							spanIndex++;
						}
					}
					// After each row every edge cursor advances: the A values by the short-edge
					// steps and the B values by the long-edge steps.
					rowOffset += stride;
					edgeXUpper += stepXUpper;
					edgeXLong += stepXLong;
					edgeTexUA += stepTexUUpper;
					edgeTexUB += stepTexULong;
					edgeTexVA += stepTexVUpper;
					edgeTexVB += stepTexVLong;
					edgeParamSA += stepParamSUpper;
					edgeParamSB += stepParamSLong;
					edgeParamTA += stepParamTUpper;
					edgeParamTB += stepParamTLong;
					currentRow++;
				}
			} else {
				// Top and middle share a row, so there is no upper half. The short edge starts at
				// the middle vertex while the long edge stays at the top.
				edgeXUpper = edgeXB;
				edgeTexUA = vertexBTexU;
				edgeTexVA = vertexBTexV;
				edgeParamSA = vertexBParamS;
				edgeParamTA = vertexBParamT;
			}
			// Lower half: the short edge is re-aimed from the middle to the bottom vertex. The
			// long-edge B values continue from where the upper half left them.
			if (rowStartB != rowStartC) {
				stepXUpper = SubballDemo.divideFixed(edgeXC - edgeXB, fixedYC - fixedYB);
				stepTexUUpper = SubballDemo.divideFixed(vertexCTexU - vertexBTexU, fixedYC - fixedYB);
				stepTexVUpper = SubballDemo.divideFixed(vertexCTexV - vertexBTexV, fixedYC - fixedYB);
				stepParamSUpper = SubballDemo.divideFixed(vertexCParamS - vertexBParamS, fixedYC - fixedYB);
				stepParamTUpper = SubballDemo.divideFixed(vertexCParamT - vertexBParamT, fixedYC - fixedYB);
				// The short-edge cursors restart exactly at the middle vertex, which drops any
				// drift built up while stepping the upper half.
				edgeXUpper = edgeXB;
				edgeTexUA = vertexBTexU;
				edgeTexVA = vertexBTexV;
				edgeParamSA = vertexBParamS;
				edgeParamTA = vertexBParamT;
				// Scanning stops before rowStartC, so the bottom vertex's own row is left undrawn.
				rowOffset = rowStartB * stride;
				currentRow = rowStartB;
				while (currentRow < rowStartC) {
					if (edgeXUpper > edgeXLong) {
						spanStart = edgeXLong >> 16;
						spanEnd = edgeXUpper >> 16;
						texUCursor = edgeTexUB;
						texVCursor = edgeTexVB;
						currentParamS = edgeParamSB;
						currentParamT = edgeParamTB;
					} else {
						spanStart = edgeXUpper >> 16;
						spanEnd = edgeXLong >> 16;
						texUCursor = edgeTexUA;
						texVCursor = edgeTexVA;
						currentParamS = edgeParamSA;
						currentParamT = edgeParamTA;
					}
					if (spanStart != spanEnd) {
						spanLength = spanEnd - spanStart;
						pixelIndex = spanStart + rowOffset;
						spanIndex = 0;
						while (spanIndex < spanLength) {
							texel = texturePixels[(texUCursor >> textureShift & textureMask) + ((texVCursor >> textureShift & textureMask) << textureRowShift)];
							channelR = texel >> 16 & 0xff;
							channelG = texel >> 8 & 0xff;
							channelB = texel & 0xff;
							texel = texturePixels2[(currentParamS >> textureShift2 & textureMask2) + ((currentParamT >> textureShift2 & textureMask2) << textureRowShift2)];
							channelR += texel >> 16 & 0xff;
							channelG += texel >> 8 & 0xff;
							channelB += texel & 0xff;
							if (channelR > 255) {
								channelR = 255;
							}
							if (channelG > 255) {
								channelG = 255;
							}
							if (channelB > 255) {
								channelB = 255;
							}
							pixelBuffer[pixelIndex++] = (channelR << 16) + (channelG << 8) + channelB;
							texUCursor += pixelStepTexU;
							texVCursor += pixelStepTexV;
							currentParamS += pixelStepParamS;
							currentParamT += pixelStepParamT;
							spanIndex++;
						}
					}
					rowOffset += stride;
					edgeXUpper += stepXUpper;
					edgeXLong += stepXLong;
					edgeTexUA += stepTexUUpper;
					edgeTexUB += stepTexULong;
					edgeTexVA += stepTexVUpper;
					edgeTexVB += stepTexVLong;
					edgeParamSA += stepParamSUpper;
					edgeParamSB += stepParamSLong;
					edgeParamTA += stepParamTUpper;
					edgeParamTB += stepParamTLong;
					currentRow++;
				}
				return;
			}
		}
	}

	public final void fillTexturedGouraudAlpha(int stride,
			Vertex2 vertexA,
			Vertex2 vertexB,
			Vertex2 vertexC,
			Texture texture,
			int alpha,
			int tileSize,
			int tileShift) {
		System.out.println("non implemented filler error.");
	}

	public final void fillTexturedGouraudSubtractive(int stride,
			Vertex2 vertexA,
			Vertex2 vertexB,
			Vertex2 vertexC,
			Texture texture,
			int tileSize,
			int tileShift) {
		System.out.println("non implemented filler error.");
	}

	public final void fillTexturedGouraudAdditive(int stride,
			Vertex2 vertexA,
			Vertex2 vertexB,
			Vertex2 vertexC,
			Texture texture,
			int tileSize,
			int tileShift) {
		System.out.println("non implemented filler error.");
	}

	// Texture modulated by per-vertex RGB light interpolated across the triangle.
	public final void fillTexturedGouraudSolid(int stride,
			Vertex2 vertexTop,
			Vertex2 vertexMid,
			Vertex2 vertexBottom,
			Texture texture,
			int tileSize,
			int tileShift) {
		// Uses the same two-half scan as fillDualTexturedSolid, with one texture and a light
		// factor per channel interpolated from the vertex colours.
		texturePixels = texture.pixels;
		textureRowShift = texture.scaleInverseShift;
		textureShift = texture.scaleShift;
		textureMask = texture.indexMask;
		if ((int) vertexTop.posY >> 16 > (int) vertexBottom.posY >> 16) {
			swapVertex = vertexBottom;
			vertexBottom = vertexTop;
			vertexTop = swapVertex;
		}
		if ((int) vertexMid.posY >> 16 > (int) vertexBottom.posY >> 16) {
			swapVertex = vertexMid;
			vertexMid = vertexBottom;
			vertexBottom = swapVertex;
		}
		if ((int) vertexTop.posY >> 16 > (int) vertexMid.posY >> 16) {
			swapVertex = vertexTop;
			vertexTop = vertexMid;
			vertexMid = swapVertex;
		}
		edgeXA = (int) vertexTop.posX;
		edgeXB = (int) vertexMid.posX;
		edgeXC = (int) vertexBottom.posX;
		fixedYA = (int) vertexTop.posY;
		fixedYB = (int) vertexMid.posY;
		fixedYC = (int) vertexBottom.posY;
		rowStartA = fixedYA >> 16;
		rowStartB = fixedYB >> 16;
		rowStartC = fixedYC >> 16;
		vertexATexU = vertexTop.texU;
		vertexATexV = vertexTop.texV;
		vertexBTexU = vertexMid.texU;
		vertexBTexV = vertexMid.texV;
		vertexCTexU = vertexBottom.texU;
		vertexCTexV = vertexBottom.texV;
		// Light for each vertex comes from its colour fields. Because the multiply below is
		// followed by a right shift of 14, a light of 16384 (1 << 14) leaves a texel unchanged.
		vertexARed = vertexTop.red;
		vertexAGreen = vertexTop.green;
		vertexABlue = vertexTop.blue;
		vertexBRed = vertexMid.red;
		vertexBGreen = vertexMid.green;
		vertexBBlue = vertexMid.blue;
		vertexCRed = vertexBottom.red;
		vertexCGreen = vertexBottom.green;
		vertexCBlue = vertexBottom.blue;
		if (rowStartA != rowStartC) {
			stepXLong = SubballDemo.divideFixed(edgeXC - edgeXA, fixedYC - fixedYA);
			stepTexULong = SubballDemo.divideFixed(vertexCTexU - vertexATexU, fixedYC - fixedYA);
			stepTexVLong = SubballDemo.divideFixed(vertexCTexV - vertexATexV, fixedYC - fixedYA);
			// Long-edge light steps go into the B slots and short-edge ones into the A slots,
			// matching lightRedB and lightRedA.
			stepRedB = SubballDemo.divideFixed(vertexCRed - vertexARed, fixedYC - fixedYA);
			stepGreenB = SubballDemo.divideFixed(vertexCGreen - vertexAGreen, fixedYC - fixedYA);
			stepBlueB = SubballDemo.divideFixed(vertexCBlue - vertexABlue, fixedYC - fixedYA);
			midSpanWidth = edgeXB - edgeXA - SubballDemo.multiplyFixed(stepXLong, fixedYB - fixedYA);
			if (midSpanWidth != 0) {
				pixelStepTexU = SubballDemo.divideFixed(vertexBTexU - vertexATexU - SubballDemo.multiplyFixed(stepTexULong, fixedYB - fixedYA), midSpanWidth);
				pixelStepTexV = SubballDemo.divideFixed(vertexBTexV - vertexATexV - SubballDemo.multiplyFixed(stepTexVLong, fixedYB - fixedYA), midSpanWidth);
				// The per-pixel light steps share the midSpanWidth measurement with the texture
				// steps. Both therefore stop varying when the width is zero.
				pixelStepRed = SubballDemo.divideFixed(vertexBRed - vertexARed - SubballDemo.multiplyFixed(stepRedB, fixedYB - fixedYA), midSpanWidth);
				pixelStepGreen = SubballDemo.divideFixed(vertexBGreen - vertexAGreen - SubballDemo.multiplyFixed(stepGreenB, fixedYB - fixedYA), midSpanWidth);
				pixelStepBlue = SubballDemo.divideFixed(vertexBBlue - vertexABlue - SubballDemo.multiplyFixed(stepBlueB, fixedYB - fixedYA), midSpanWidth);
			} else {
				pixelStepTexU = 0;
				pixelStepTexV = 0;
				pixelStepRed = 0;
				pixelStepGreen = 0;
				pixelStepBlue = 0;
			}
			edgeTexUA = vertexATexU;
			edgeTexUB = vertexATexU;
			edgeTexVA = vertexATexV;
			edgeTexVB = vertexATexV;
			lightRedA = vertexARed;
			lightRedB = vertexARed;
			lightGreenA = vertexAGreen;
			lightGreenB = vertexAGreen;
			lightBlueA = vertexABlue;
			lightBlueB = vertexABlue;
			edgeXUpper = edgeXLong = edgeXA;
			if (rowStartA != rowStartB) {
				stepXUpper = SubballDemo.divideFixed(edgeXB - edgeXA, fixedYB - fixedYA);
				stepTexUUpper = SubballDemo.divideFixed(vertexBTexU - vertexATexU, fixedYB - fixedYA);
				stepTexVUpper = SubballDemo.divideFixed(vertexBTexV - vertexATexV, fixedYB - fixedYA);
				stepRedA = SubballDemo.divideFixed(vertexBRed - vertexARed, fixedYB - fixedYA);
				stepGreenA = SubballDemo.divideFixed(vertexBGreen - vertexAGreen, fixedYB - fixedYA);
				stepBlueA = SubballDemo.divideFixed(vertexBBlue - vertexABlue, fixedYB - fixedYA);
				rowOffset = rowStartA * stride;
				currentRow = rowStartA;
				while (currentRow < rowStartB) {
					// The left-hand edge seeds both the texture cursors and the three light values
					// of the span.
					if (edgeXUpper > edgeXLong) {
						spanStart = edgeXLong >> 16;
						spanEnd = edgeXUpper >> 16;
						texUCursor = edgeTexUB;
						texVCursor = edgeTexVB;
						lightRed = lightRedB;
						lightGreen = lightGreenB;
						lightBlue = lightBlueB;
					} else {
						spanStart = edgeXUpper >> 16;
						spanEnd = edgeXLong >> 16;
						texUCursor = edgeTexUA;
						texVCursor = edgeTexVA;
						lightRed = lightRedA;
						lightGreen = lightGreenA;
						lightBlue = lightBlueA;
					}
					if (spanStart != spanEnd) {
						spanLength = spanEnd - spanStart;
						pixelIndex = spanStart + rowOffset;
						spanIndex = 0;
						while (spanIndex < spanLength) {
							texel = texturePixels[(texUCursor >> textureShift & textureMask) + ((texVCursor >> textureShift & textureMask) << textureRowShift)];
							channelR = texel >> 16 & 0xff;
							channelG = texel >> 8 & 0xff;
							channelB = texel & 0xff;
							// Each texel channel is multiplied by its light and shifted right 14.
							// Red 200 with light 24576 gives 200 * 24576 = 4915200, which shifts
							// to 300 and is clamped to 255; with light 8192 it gives 100.
							channelR *= lightRed;
							channelG *= lightGreen;
							channelB *= lightBlue;
							channelR >>= 14;
							channelG >>= 14;
							channelB >>= 14;
							// Only the upper end is clamped, so lights must be non-negative for
							// the channels to stay in 0..255.
							if (channelR > 255) {
								channelR = 255;
							}
							if (channelG > 255) {
								channelG = 255;
							}
							if (channelB > 255) {
								channelB = 255;
							}
							pixelBuffer[pixelIndex++] = (channelR << 16) + (channelG << 8) + channelB;
							texUCursor += pixelStepTexU;
							texVCursor += pixelStepTexV;
							lightRed += pixelStepRed;
							lightGreen += pixelStepGreen;
							lightBlue += pixelStepBlue;
							spanIndex++;
						}
					}
					rowOffset += stride;
					edgeXUpper += stepXUpper;
					edgeXLong += stepXLong;
					edgeTexUA += stepTexUUpper;
					edgeTexUB += stepTexULong;
					edgeTexVA += stepTexVUpper;
					edgeTexVB += stepTexVLong;
					// Per-row light updates follow the texture ones: A values by the short-edge
					// steps, B values by the long-edge steps.
					lightRedA += stepRedA;
					lightRedB += stepRedB;
					lightGreenA += stepGreenA;
					lightGreenB += stepGreenB;
					lightBlueA += stepBlueA;
					lightBlueB += stepBlueB;
					currentRow++;
				}
			} else {
				// With a flat top, the short edge's x, texture coordinates and light all start at
				// the middle vertex.
				edgeXUpper = edgeXB;
				edgeTexUA = vertexBTexU;
				edgeTexVA = vertexBTexV;
				lightRedA = vertexBRed;
				lightGreenA = vertexBGreen;
				lightBlueA = vertexBBlue;
			}
			if (rowStartB != rowStartC) {
				stepXUpper = SubballDemo.divideFixed(edgeXC - edgeXB, fixedYC - fixedYB);
				stepTexUUpper = SubballDemo.divideFixed(vertexCTexU - vertexBTexU, fixedYC - fixedYB);
				stepTexVUpper = SubballDemo.divideFixed(vertexCTexV - vertexBTexV, fixedYC - fixedYB);
				// Lower-half light steps run from the middle vertex to the bottom vertex. The
				// long-edge light goes on with its original steps.
				stepRedA = SubballDemo.divideFixed(vertexCRed - vertexBRed, fixedYC - fixedYB);
				stepGreenA = SubballDemo.divideFixed(vertexCGreen - vertexBGreen, fixedYC - fixedYB);
				stepBlueA = SubballDemo.divideFixed(vertexCBlue - vertexBBlue, fixedYC - fixedYB);
				edgeXUpper = edgeXB;
				edgeTexUA = vertexBTexU;
				edgeTexVA = vertexBTexV;
				lightRedA = vertexBRed;
				lightGreenA = vertexBGreen;
				lightBlueA = vertexBBlue;
				rowOffset = rowStartB * stride;
				currentRow = rowStartB;
				// Apart from the re-aimed short edge, this half repeats the upper half's per-pixel
				// modulation and clamping.
				while (currentRow < rowStartC) {
					if (edgeXUpper > edgeXLong) {
						spanStart = edgeXLong >> 16;
						spanEnd = edgeXUpper >> 16;
						texUCursor = edgeTexUB;
						texVCursor = edgeTexVB;
						lightRed = lightRedB;
						lightGreen = lightGreenB;
						lightBlue = lightBlueB;
					} else {
						spanStart = edgeXUpper >> 16;
						spanEnd = edgeXLong >> 16;
						texUCursor = edgeTexUA;
						texVCursor = edgeTexVA;
						lightRed = lightRedA;
						lightGreen = lightGreenA;
						lightBlue = lightBlueA;
					}
					if (spanStart != spanEnd) {
						spanLength = spanEnd - spanStart;
						pixelIndex = spanStart + rowOffset;
						spanIndex = 0;
						while (spanIndex < spanLength) {
							texel = texturePixels[(texUCursor >> textureShift & textureMask) + ((texVCursor >> textureShift & textureMask) << textureRowShift)];
							channelR = texel >> 16 & 0xff;
							channelG = texel >> 8 & 0xff;
							channelB = texel & 0xff;
							channelR *= lightRed;
							channelG *= lightGreen;
							channelB *= lightBlue;
							channelR >>= 14;
							channelG >>= 14;
							channelB >>= 14;
							if (channelR > 255) {
								channelR = 255;
							}
							if (channelG > 255) {
								channelG = 255;
							}
							if (channelB > 255) {
								channelB = 255;
							}
							pixelBuffer[pixelIndex++] = (channelR << 16) + (channelG << 8) + channelB;
							texUCursor += pixelStepTexU;
							texVCursor += pixelStepTexV;
							lightRed += pixelStepRed;
							lightGreen += pixelStepGreen;
							lightBlue += pixelStepBlue;
							spanIndex++;
						}
					}
					rowOffset += stride;
					edgeXUpper += stepXUpper;
					edgeXLong += stepXLong;
					edgeTexUA += stepTexUUpper;
					edgeTexUB += stepTexULong;
					edgeTexVA += stepTexVUpper;
					edgeTexVB += stepTexVLong;
					lightRedA += stepRedA;
					lightRedB += stepRedB;
					lightGreenA += stepGreenA;
					lightGreenB += stepGreenB;
					lightBlueA += stepBlueA;
					lightBlueB += stepBlueB;
					currentRow++;
				}
				return;
			}
		}
	}

	public final void fillTintedAlpha(int stride,
			Vertex2 vertexA,
			Vertex2 vertexB,
			Vertex2 vertexC,
			Texture texture,
			int red,
			int green,
			int blue,
			int alpha,
			int tileSize,
			int tileShift) {
		System.out.println("non implemented filler error.");
	}

	public final void fillTintedSubtractive(int stride,
			Vertex2 vertexA,
			Vertex2 vertexB,
			Vertex2 vertexC,
			Texture texture,
			int red,
			int green,
			int blue,
			int tileSize,
			int tileShift) {
		System.out.println("non implemented filler error.");
	}

	public final void fillTintedAdditive(int stride,
			Vertex2 vertexA,
			Vertex2 vertexB,
			Vertex2 vertexC,
			Texture texture,
			int red,
			int green,
			int blue,
			int tileSize,
			int tileShift) {
		System.out.println("non implemented filler error.");
	}

	// Texture scaled by constant 16.16 per-channel factors.
	public final void fillTintedSolid(int stride,
			Vertex2 vertexTop,
			Vertex2 vertexMid,
			Vertex2 vertexBottom,
			Texture texture,
			int red,
			int green,
			int blue,
			int tileSize,
			int tileShift) {
		// Uses the textured scan, but red, green and blue are constant factors applied to every
		// texel; no colour is read from the vertices.
		texturePixels = texture.pixels;
		textureRowShift = texture.scaleInverseShift;
		textureShift = texture.scaleShift;
		textureMask = texture.indexMask;
		if ((int) vertexTop.posY >> 16 > (int) vertexBottom.posY >> 16) {
			swapVertex = vertexBottom;
			vertexBottom = vertexTop;
			vertexTop = swapVertex;
		}
		if ((int) vertexMid.posY >> 16 > (int) vertexBottom.posY >> 16) {
			swapVertex = vertexMid;
			vertexMid = vertexBottom;
			vertexBottom = swapVertex;
		}
		if ((int) vertexTop.posY >> 16 > (int) vertexMid.posY >> 16) {
			swapVertex = vertexTop;
			vertexTop = vertexMid;
			vertexMid = swapVertex;
		}
		edgeXA = (int) vertexTop.posX;
		edgeXB = (int) vertexMid.posX;
		edgeXC = (int) vertexBottom.posX;
		fixedYA = (int) vertexTop.posY;
		fixedYB = (int) vertexMid.posY;
		fixedYC = (int) vertexBottom.posY;
		rowStartA = fixedYA >> 16;
		rowStartB = fixedYB >> 16;
		rowStartC = fixedYC >> 16;
		vertexATexU = vertexTop.texU;
		vertexATexV = vertexTop.texV;
		vertexBTexU = vertexMid.texU;
		vertexBTexV = vertexMid.texV;
		vertexCTexU = vertexBottom.texU;
		vertexCTexV = vertexBottom.texV;
		if (rowStartA != rowStartC) {
			stepXLong = SubballDemo.divideFixed(edgeXC - edgeXA, fixedYC - fixedYA);
			stepTexULong = SubballDemo.divideFixed(vertexCTexU - vertexATexU, fixedYC - fixedYA);
			stepTexVLong = SubballDemo.divideFixed(vertexCTexV - vertexATexV, fixedYC - fixedYA);
			// Only the texture coordinates need per-pixel steps here, because the tint is the same
			// over the whole triangle.
			midSpanWidth = edgeXB - edgeXA - SubballDemo.multiplyFixed(stepXLong, fixedYB - fixedYA);
			if (midSpanWidth != 0) {
				pixelStepTexU = SubballDemo.divideFixed(vertexBTexU - vertexATexU - SubballDemo.multiplyFixed(stepTexULong, fixedYB - fixedYA), midSpanWidth);
				pixelStepTexV = SubballDemo.divideFixed(vertexBTexV - vertexATexV - SubballDemo.multiplyFixed(stepTexVLong, fixedYB - fixedYA), midSpanWidth);
			} else {
				pixelStepTexU = 0;
				pixelStepTexV = 0;
			}
			edgeTexUA = vertexATexU;
			edgeTexUB = vertexATexU;
			edgeTexVA = vertexATexV;
			edgeTexVB = vertexATexV;
			edgeXUpper = edgeXLong = edgeXA;
			if (rowStartA != rowStartB) {
				stepXUpper = SubballDemo.divideFixed(edgeXB - edgeXA, fixedYB - fixedYA);
				stepTexUUpper = SubballDemo.divideFixed(vertexBTexU - vertexATexU, fixedYB - fixedYA);
				stepTexVUpper = SubballDemo.divideFixed(vertexBTexV - vertexATexV, fixedYB - fixedYA);
				rowOffset = rowStartA * stride;
				currentRow = rowStartA;
				while (currentRow < rowStartB) {
					if (edgeXUpper > edgeXLong) {
						spanStart = edgeXLong >> 16;
						spanEnd = edgeXUpper >> 16;
						texUCursor = edgeTexUB;
						texVCursor = edgeTexVB;
					} else {
						spanStart = edgeXUpper >> 16;
						spanEnd = edgeXLong >> 16;
						texUCursor = edgeTexUA;
						texVCursor = edgeTexVA;
					}
					if (spanStart != spanEnd) {
						spanLength = spanEnd - spanStart;
						pixelIndex = spanStart + rowOffset;
						spanIndex = 0;
						while (spanIndex < spanLength) {
							texel = texturePixels[(texUCursor >> textureShift & textureMask) + ((texVCursor >> textureShift & textureMask) << textureRowShift)];
							channelR = texel >> 16 & 0xff;
							channelG = texel >> 8 & 0xff;
							channelB = texel & 0xff;
							// Each channel is multiplied by its factor and shifted right 16, so
							// 0x10000 keeps the texel and 0x8000 halves it. Red 200 with 0x18000
							// gives 200 * 98304 = 19660800, which shifts to 300 and is clamped to
							// 255.
							channelR *= red;
							channelG *= green;
							channelB *= blue;
							channelR >>= 16;
							channelG >>= 16;
							channelB >>= 16;
							// The clamp can change a value only when a factor exceeds 0x10000; at
							// or below that, 255 times the factor shifted right 16 is at most 255.
							if (channelR > 255) {
								channelR = 255;
							}
							if (channelG > 255) {
								channelG = 255;
							}
							if (channelB > 255) {
								channelB = 255;
							}
							pixelBuffer[pixelIndex++] = (channelR << 16) + (channelG << 8) + channelB;
							texUCursor += pixelStepTexU;
							texVCursor += pixelStepTexV;
							spanIndex++;
						}
					}
					rowOffset += stride;
					edgeXUpper += stepXUpper;
					edgeXLong += stepXLong;
					edgeTexUA += stepTexUUpper;
					edgeTexUB += stepTexULong;
					edgeTexVA += stepTexVUpper;
					edgeTexVB += stepTexVLong;
					currentRow++;
				}
			} else {
				// With a flat top, the short edge and its texture coordinates start at the middle
				// vertex.
				edgeXUpper = edgeXB;
				edgeTexUA = vertexBTexU;
				edgeTexVA = vertexBTexV;
			}
			if (rowStartB != rowStartC) {
				// The lower half re-aims the short-edge steps from the middle to the bottom
				// vertex; the long edge keeps its steps.
				stepXUpper = SubballDemo.divideFixed(edgeXC - edgeXB, fixedYC - fixedYB);
				stepTexUUpper = SubballDemo.divideFixed(vertexCTexU - vertexBTexU, fixedYC - fixedYB);
				stepTexVUpper = SubballDemo.divideFixed(vertexCTexV - vertexBTexV, fixedYC - fixedYB);
				edgeXUpper = edgeXB;
				edgeTexUA = vertexBTexU;
				edgeTexVA = vertexBTexV;
				rowOffset = rowStartB * stride;
				currentRow = rowStartB;
				while (currentRow < rowStartC) {
					if (edgeXUpper > edgeXLong) {
						spanStart = edgeXLong >> 16;
						spanEnd = edgeXUpper >> 16;
						texUCursor = edgeTexUB;
						texVCursor = edgeTexVB;
					} else {
						spanStart = edgeXUpper >> 16;
						spanEnd = edgeXLong >> 16;
						texUCursor = edgeTexUA;
						texVCursor = edgeTexVA;
					}
					if (spanStart != spanEnd) {
						spanLength = spanEnd - spanStart;
						pixelIndex = spanStart + rowOffset;
						spanIndex = 0;
						while (spanIndex < spanLength) {
							texel = texturePixels[(texUCursor >> textureShift & textureMask) + ((texVCursor >> textureShift & textureMask) << textureRowShift)];
							channelR = texel >> 16 & 0xff;
							channelG = texel >> 8 & 0xff;
							channelB = texel & 0xff;
							channelR *= red;
							channelG *= green;
							channelB *= blue;
							channelR >>= 16;
							channelG >>= 16;
							channelB >>= 16;
							if (channelR > 255) {
								channelR = 255;
							}
							if (channelG > 255) {
								channelG = 255;
							}
							if (channelB > 255) {
								channelB = 255;
							}
							pixelBuffer[pixelIndex++] = (channelR << 16) + (channelG << 8) + channelB;
							texUCursor += pixelStepTexU;
							texVCursor += pixelStepTexV;
							spanIndex++;
						}
					}
					rowOffset += stride;
					edgeXUpper += stepXUpper;
					edgeXLong += stepXLong;
					edgeTexUA += stepTexUUpper;
					edgeTexUB += stepTexULong;
					edgeTexVA += stepTexVUpper;
					edgeTexVB += stepTexVLong;
					currentRow++;
				}
				return;
			}
		}
	}

	// Texture multiplied with the pixels already in the buffer.
	public final void fillTexturedAlpha(int stride,
			Vertex2 vertexTop,
			Vertex2 vertexMid,
			Vertex2 vertexBottom,
			Texture texture,
			int alpha,
			int tileSize,
			int tileShift) {
		// Each texel channel is multiplied by the matching channel already in pixelBuffer and
		// shifted right 8. A black destination stays black, and a white one keeps the texel almost
		// unchanged.
		texturePixels = texture.pixels;
		textureRowShift = texture.scaleInverseShift;
		textureShift = texture.scaleShift;
		textureMask = texture.indexMask;
		if ((int) vertexTop.posY >> 16 > (int) vertexBottom.posY >> 16) {
			swapVertex = vertexBottom;
			vertexBottom = vertexTop;
			vertexTop = swapVertex;
		}
		if ((int) vertexMid.posY >> 16 > (int) vertexBottom.posY >> 16) {
			swapVertex = vertexMid;
			vertexMid = vertexBottom;
			vertexBottom = swapVertex;
		}
		if ((int) vertexTop.posY >> 16 > (int) vertexMid.posY >> 16) {
			swapVertex = vertexTop;
			vertexTop = vertexMid;
			vertexMid = swapVertex;
		}
		edgeXA = (int) vertexTop.posX;
		edgeXB = (int) vertexMid.posX;
		edgeXC = (int) vertexBottom.posX;
		fixedYA = (int) vertexTop.posY;
		fixedYB = (int) vertexMid.posY;
		fixedYC = (int) vertexBottom.posY;
		rowStartA = fixedYA >> 16;
		rowStartB = fixedYB >> 16;
		rowStartC = fixedYC >> 16;
		vertexATexU = vertexTop.texU;
		vertexATexV = vertexTop.texV;
		vertexBTexU = vertexMid.texU;
		vertexBTexV = vertexMid.texV;
		vertexCTexU = vertexBottom.texU;
		vertexCTexV = vertexBottom.texV;
		if (rowStartA != rowStartC) {
			stepXLong = SubballDemo.divideFixed(edgeXC - edgeXA, fixedYC - fixedYA);
			stepTexULong = SubballDemo.divideFixed(vertexCTexU - vertexATexU, fixedYC - fixedYA);
			stepTexVLong = SubballDemo.divideFixed(vertexCTexV - vertexATexV, fixedYC - fixedYA);
			// The per-pixel texture steps are found from midSpanWidth exactly as in the other
			// textured fillers.
			midSpanWidth = edgeXB - edgeXA - SubballDemo.multiplyFixed(stepXLong, fixedYB - fixedYA);
			if (midSpanWidth != 0) {
				pixelStepTexU = SubballDemo.divideFixed(vertexBTexU - vertexATexU - SubballDemo.multiplyFixed(stepTexULong, fixedYB - fixedYA), midSpanWidth);
				pixelStepTexV = SubballDemo.divideFixed(vertexBTexV - vertexATexV - SubballDemo.multiplyFixed(stepTexVLong, fixedYB - fixedYA), midSpanWidth);
			} else {
				pixelStepTexU = 0;
				pixelStepTexV = 0;
			}
			edgeTexUA = vertexATexU;
			edgeTexUB = vertexATexU;
			edgeTexVA = vertexATexV;
			edgeTexVB = vertexATexV;
			edgeXUpper = edgeXLong = edgeXA;
			if (rowStartA != rowStartB) {
				stepXUpper = SubballDemo.divideFixed(edgeXB - edgeXA, fixedYB - fixedYA);
				stepTexUUpper = SubballDemo.divideFixed(vertexBTexU - vertexATexU, fixedYB - fixedYA);
				stepTexVUpper = SubballDemo.divideFixed(vertexBTexV - vertexATexV, fixedYB - fixedYA);
				rowOffset = rowStartA * stride;
				currentRow = rowStartA;
				while (currentRow < rowStartB) {
					if (edgeXUpper > edgeXLong) {
						spanStart = edgeXLong >> 16;
						spanEnd = edgeXUpper >> 16;
						texUCursor = edgeTexUB;
						texVCursor = edgeTexVB;
					} else {
						spanStart = edgeXUpper >> 16;
						spanEnd = edgeXLong >> 16;
						texUCursor = edgeTexUA;
						texVCursor = edgeTexVA;
					}
					if (spanStart != spanEnd) {
						spanLength = spanEnd - spanStart;
						pixelIndex = spanStart + rowOffset;
						spanIndex = 0;
						while (spanIndex < spanLength) {
							texel = texturePixels[(texUCursor >> textureShift & textureMask) + ((texVCursor >> textureShift & textureMask) << textureRowShift)];
							channelR = texel >> 16 & 0xff;
							channelG = texel >> 8 & 0xff;
							channelB = texel & 0xff;
							// The destination is read at the same index that is written next,
							// because pixelIndex is only post-incremented on the store.
							texel = pixelBuffer[pixelIndex];
							channelR *= texel >> 16 & 0xff;
							channelG *= texel >> 8 & 0xff;
							channelB *= texel & 0xff;
							// 255 * 255 = 65025 shifts to 254, so the result fits in 0..255. For
							// example, 200 * 128 = 25600 shifts to 100.
							channelR >>= 8;
							channelG >>= 8;
							channelB >>= 8;
							pixelBuffer[pixelIndex++] = (channelR << 16) + (channelG << 8) + channelB;
							texUCursor += pixelStepTexU;
							texVCursor += pixelStepTexV;
							spanIndex++;
						}
					}
					rowOffset += stride;
					edgeXUpper += stepXUpper;
					edgeXLong += stepXLong;
					edgeTexUA += stepTexUUpper;
					edgeTexUB += stepTexULong;
					edgeTexVA += stepTexVUpper;
					edgeTexVB += stepTexVLong;
					currentRow++;
				}
			} else {
				// With a flat top, the short edge begins at the middle vertex.
				edgeXUpper = edgeXB;
				edgeTexUA = vertexBTexU;
				edgeTexVA = vertexBTexV;
			}
			if (rowStartB != rowStartC) {
				// The lower half re-aims the short edge toward the bottom vertex; the long edge
				// goes on unchanged.
				stepXUpper = SubballDemo.divideFixed(edgeXC - edgeXB, fixedYC - fixedYB);
				stepTexUUpper = SubballDemo.divideFixed(vertexCTexU - vertexBTexU, fixedYC - fixedYB);
				stepTexVUpper = SubballDemo.divideFixed(vertexCTexV - vertexBTexV, fixedYC - fixedYB);
				edgeXUpper = edgeXB;
				edgeTexUA = vertexBTexU;
				edgeTexVA = vertexBTexV;
				rowOffset = rowStartB * stride;
				currentRow = rowStartB;
				while (currentRow < rowStartC) {
					if (edgeXUpper > edgeXLong) {
						spanStart = edgeXLong >> 16;
						spanEnd = edgeXUpper >> 16;
						texUCursor = edgeTexUB;
						texVCursor = edgeTexVB;
					} else {
						spanStart = edgeXUpper >> 16;
						spanEnd = edgeXLong >> 16;
						texUCursor = edgeTexUA;
						texVCursor = edgeTexVA;
					}
					if (spanStart != spanEnd) {
						spanLength = spanEnd - spanStart;
						pixelIndex = spanStart + rowOffset;
						spanIndex = 0;
						while (spanIndex < spanLength) {
							texel = texturePixels[(texUCursor >> textureShift & textureMask) + ((texVCursor >> textureShift & textureMask) << textureRowShift)];
							channelR = texel >> 16 & 0xff;
							channelG = texel >> 8 & 0xff;
							channelB = texel & 0xff;
							// The lower half blends by the same multiply with the destination
							// pixel.
							texel = pixelBuffer[pixelIndex];
							channelR *= texel >> 16 & 0xff;
							channelG *= texel >> 8 & 0xff;
							channelB *= texel & 0xff;
							channelR >>= 8;
							channelG >>= 8;
							channelB >>= 8;
							if (channelR > 255) {
								channelR = 255;
							}
							if (channelG > 255) {
								channelG = 255;
							}
							if (channelB > 255) {
								channelB = 255;
							}
							pixelBuffer[pixelIndex++] = (channelR << 16) + (channelG << 8) + channelB;
							texUCursor += pixelStepTexU;
							texVCursor += pixelStepTexV;
							spanIndex++;
						}
					}
					rowOffset += stride;
					edgeXUpper += stepXUpper;
					edgeXLong += stepXLong;
					edgeTexUA += stepTexUUpper;
					edgeTexUB += stepTexULong;
					edgeTexVA += stepTexVUpper;
					edgeTexVB += stepTexVLong;
					currentRow++;
				}
				return;
			}
		}
	}

	public final void fillTexturedSubtractive(int stride,
			Vertex2 vertexA,
			Vertex2 vertexB,
			Vertex2 vertexC,
			Texture texture,
			int tileSize,
			int tileShift) {}

	// Texture added to the pixels already in the buffer, clamped per channel.
	public final void fillTexturedAdditive(int stride,
			Vertex2 vertexTop,
			Vertex2 vertexMid,
			Vertex2 vertexBottom,
			Texture texture,
			int tileSize,
			int tileShift) {
		// Each texel is added onto the pixel already in the buffer, channel by channel, with each
		// sum clamped at 255, so overlapping triangles accumulate brightness.
		texturePixels = texture.pixels;
		textureRowShift = texture.scaleInverseShift;
		textureShift = texture.scaleShift;
		textureMask = texture.indexMask;
		if ((int) vertexTop.posY >> 16 > (int) vertexBottom.posY >> 16) {
			swapVertex = vertexBottom;
			vertexBottom = vertexTop;
			vertexTop = swapVertex;
		}
		if ((int) vertexMid.posY >> 16 > (int) vertexBottom.posY >> 16) {
			swapVertex = vertexMid;
			vertexMid = vertexBottom;
			vertexBottom = swapVertex;
		}
		if ((int) vertexTop.posY >> 16 > (int) vertexMid.posY >> 16) {
			swapVertex = vertexTop;
			vertexTop = vertexMid;
			vertexMid = swapVertex;
		}
		edgeXA = (int) vertexTop.posX;
		edgeXB = (int) vertexMid.posX;
		edgeXC = (int) vertexBottom.posX;
		fixedYA = (int) vertexTop.posY;
		fixedYB = (int) vertexMid.posY;
		fixedYC = (int) vertexBottom.posY;
		rowStartA = fixedYA >> 16;
		rowStartB = fixedYB >> 16;
		rowStartC = fixedYC >> 16;
		vertexATexU = vertexTop.texU;
		vertexATexV = vertexTop.texV;
		vertexBTexU = vertexMid.texU;
		vertexBTexV = vertexMid.texV;
		vertexCTexU = vertexBottom.texU;
		vertexCTexV = vertexBottom.texV;
		if (rowStartA != rowStartC) {
			stepXLong = SubballDemo.divideFixed(edgeXC - edgeXA, fixedYC - fixedYA);
			stepTexULong = SubballDemo.divideFixed(vertexCTexU - vertexATexU, fixedYC - fixedYA);
			stepTexVLong = SubballDemo.divideFixed(vertexCTexV - vertexATexV, fixedYC - fixedYA);
			// As in the other textured fillers, one width gives the per-pixel texture steps for
			// the whole triangle.
			midSpanWidth = edgeXB - edgeXA - SubballDemo.multiplyFixed(stepXLong, fixedYB - fixedYA);
			if (midSpanWidth != 0) {
				pixelStepTexU = SubballDemo.divideFixed(vertexBTexU - vertexATexU - SubballDemo.multiplyFixed(stepTexULong, fixedYB - fixedYA), midSpanWidth);
				pixelStepTexV = SubballDemo.divideFixed(vertexBTexV - vertexATexV - SubballDemo.multiplyFixed(stepTexVLong, fixedYB - fixedYA), midSpanWidth);
			} else {
				pixelStepTexU = 0;
				pixelStepTexV = 0;
			}
			edgeTexUA = vertexATexU;
			edgeTexUB = vertexATexU;
			edgeTexVA = vertexATexV;
			edgeTexVB = vertexATexV;
			edgeXUpper = edgeXLong = edgeXA;
			if (rowStartA != rowStartB) {
				stepXUpper = SubballDemo.divideFixed(edgeXB - edgeXA, fixedYB - fixedYA);
				stepTexUUpper = SubballDemo.divideFixed(vertexBTexU - vertexATexU, fixedYB - fixedYA);
				stepTexVUpper = SubballDemo.divideFixed(vertexBTexV - vertexATexV, fixedYB - fixedYA);
				rowOffset = rowStartA * stride;
				currentRow = rowStartA;
				while (currentRow < rowStartB) {
					if (edgeXUpper > edgeXLong) {
						spanStart = edgeXLong >> 16;
						spanEnd = edgeXUpper >> 16;
						texUCursor = edgeTexUB;
						texVCursor = edgeTexVB;
					} else {
						spanStart = edgeXUpper >> 16;
						spanEnd = edgeXLong >> 16;
						texUCursor = edgeTexUA;
						texVCursor = edgeTexVA;
					}
					if (spanStart != spanEnd) {
						spanLength = spanEnd - spanStart;
						pixelIndex = spanStart + rowOffset;
						spanIndex = 0;
						while (spanIndex < spanLength) {
							texel = texturePixels[(texUCursor >> textureShift & textureMask) + ((texVCursor >> textureShift & textureMask) << textureRowShift)];
							channelR = texel >> 16 & 0xff;
							channelG = texel >> 8 & 0xff;
							channelB = texel & 0xff;
							// The current buffer pixel is read before the write at the same index.
							texel = pixelBuffer[pixelIndex];
							// Green 90 from the texture on a buffer green of 200 gives 290, which
							// is clamped to 255; a black texel leaves the buffer pixel as it was.
							channelR += texel >> 16 & 0xff;
							channelG += texel >> 8 & 0xff;
							channelB += texel & 0xff;
							if (channelR > 255) {
								channelR = 255;
							}
							if (channelG > 255) {
								channelG = 255;
							}
							if (channelB > 255) {
								channelB = 255;
							}
							pixelBuffer[pixelIndex++] = (channelR << 16) + (channelG << 8) + channelB;
							texUCursor += pixelStepTexU;
							texVCursor += pixelStepTexV;
							spanIndex++;
						}
					}
					rowOffset += stride;
					edgeXUpper += stepXUpper;
					edgeXLong += stepXLong;
					edgeTexUA += stepTexUUpper;
					edgeTexUB += stepTexULong;
					edgeTexVA += stepTexVUpper;
					edgeTexVB += stepTexVLong;
					currentRow++;
				}
			} else {
				// With a flat top, the short edge starts at the middle vertex.
				edgeXUpper = edgeXB;
				edgeTexUA = vertexBTexU;
				edgeTexVA = vertexBTexV;
			}
			if (rowStartB != rowStartC) {
				// In the lower half, the short edge runs from the middle to the bottom vertex.
				stepXUpper = SubballDemo.divideFixed(edgeXC - edgeXB, fixedYC - fixedYB);
				stepTexUUpper = SubballDemo.divideFixed(vertexCTexU - vertexBTexU, fixedYC - fixedYB);
				stepTexVUpper = SubballDemo.divideFixed(vertexCTexV - vertexBTexV, fixedYC - fixedYB);
				edgeXUpper = edgeXB;
				edgeTexUA = vertexBTexU;
				edgeTexVA = vertexBTexV;
				rowOffset = rowStartB * stride;
				currentRow = rowStartB;
				while (currentRow < rowStartC) {
					if (edgeXUpper > edgeXLong) {
						spanStart = edgeXLong >> 16;
						spanEnd = edgeXUpper >> 16;
						texUCursor = edgeTexUB;
						texVCursor = edgeTexVB;
					} else {
						spanStart = edgeXUpper >> 16;
						spanEnd = edgeXLong >> 16;
						texUCursor = edgeTexUA;
						texVCursor = edgeTexVA;
					}
					if (spanStart != spanEnd) {
						spanLength = spanEnd - spanStart;
						pixelIndex = spanStart + rowOffset;
						spanIndex = 0;
						while (spanIndex < spanLength) {
							texel = texturePixels[(texUCursor >> textureShift & textureMask) + ((texVCursor >> textureShift & textureMask) << textureRowShift)];
							channelR = texel >> 16 & 0xff;
							channelG = texel >> 8 & 0xff;
							channelB = texel & 0xff;
							// The lower half repeats the same read, add and clamp against the
							// buffer.
							texel = pixelBuffer[pixelIndex];
							channelR += texel >> 16 & 0xff;
							channelG += texel >> 8 & 0xff;
							channelB += texel & 0xff;
							if (channelR > 255) {
								channelR = 255;
							}
							if (channelG > 255) {
								channelG = 255;
							}
							if (channelB > 255) {
								channelB = 255;
							}
							pixelBuffer[pixelIndex++] = (channelR << 16) + (channelG << 8) + channelB;
							texUCursor += pixelStepTexU;
							texVCursor += pixelStepTexV;
							spanIndex++;
						}
					}
					rowOffset += stride;
					edgeXUpper += stepXUpper;
					edgeXLong += stepXLong;
					edgeTexUA += stepTexUUpper;
					edgeTexUB += stepTexULong;
					edgeTexVA += stepTexVUpper;
					edgeTexVB += stepTexVLong;
					currentRow++;
				}
				return;
			}
		}
	}

	// Plain texture copy.
	public final void fillTexturedSolid(int stride,
			Vertex2 vertexTop,
			Vertex2 vertexMid,
			Vertex2 vertexBottom,
			Texture texture,
			int tileSize,
			int tileShift) {
		// The only textured filler that copies texels as they are, with no channel split, so the
		// texel's top byte reaches the buffer too.
		texturePixels = texture.pixels;
		textureRowShift = texture.scaleInverseShift;
		textureShift = texture.scaleShift;
		textureMask = texture.indexMask;
		if ((int) vertexTop.posY >> 16 > (int) vertexBottom.posY >> 16) {
			swapVertex = vertexBottom;
			vertexBottom = vertexTop;
			vertexTop = swapVertex;
		}
		if ((int) vertexMid.posY >> 16 > (int) vertexBottom.posY >> 16) {
			swapVertex = vertexMid;
			vertexMid = vertexBottom;
			vertexBottom = swapVertex;
		}
		if ((int) vertexTop.posY >> 16 > (int) vertexMid.posY >> 16) {
			swapVertex = vertexTop;
			vertexTop = vertexMid;
			vertexMid = swapVertex;
		}
		edgeXA = (int) vertexTop.posX;
		edgeXB = (int) vertexMid.posX;
		edgeXC = (int) vertexBottom.posX;
		fixedYA = (int) vertexTop.posY;
		fixedYB = (int) vertexMid.posY;
		fixedYC = (int) vertexBottom.posY;
		rowStartA = fixedYA >> 16;
		rowStartB = fixedYB >> 16;
		rowStartC = fixedYC >> 16;
		vertexATexU = vertexTop.texU;
		vertexATexV = vertexTop.texV;
		vertexBTexU = vertexMid.texU;
		vertexBTexV = vertexMid.texV;
		vertexCTexU = vertexBottom.texU;
		vertexCTexV = vertexBottom.texV;
		if (rowStartA != rowStartC) {
			stepXLong = SubballDemo.divideFixed(edgeXC - edgeXA, fixedYC - fixedYA);
			stepTexULong = SubballDemo.divideFixed(vertexCTexU - vertexATexU, fixedYC - fixedYA);
			stepTexVLong = SubballDemo.divideFixed(vertexCTexV - vertexATexV, fixedYC - fixedYA);
			// Even a plain copy needs the per-pixel texture steps, measured over midSpanWidth.
			midSpanWidth = edgeXB - edgeXA - SubballDemo.multiplyFixed(stepXLong, fixedYB - fixedYA);
			if (midSpanWidth != 0) {
				pixelStepTexU = SubballDemo.divideFixed(vertexBTexU - vertexATexU - SubballDemo.multiplyFixed(stepTexULong, fixedYB - fixedYA), midSpanWidth);
				pixelStepTexV = SubballDemo.divideFixed(vertexBTexV - vertexATexV - SubballDemo.multiplyFixed(stepTexVLong, fixedYB - fixedYA), midSpanWidth);
			} else {
				pixelStepTexU = 0;
				pixelStepTexV = 0;
			}
			edgeTexUA = vertexATexU;
			edgeTexUB = vertexATexU;
			edgeTexVA = vertexATexV;
			edgeTexVB = vertexATexV;
			edgeXUpper = edgeXLong = edgeXA;
			if (rowStartA != rowStartB) {
				stepXUpper = SubballDemo.divideFixed(edgeXB - edgeXA, fixedYB - fixedYA);
				stepTexUUpper = SubballDemo.divideFixed(vertexBTexU - vertexATexU, fixedYB - fixedYA);
				stepTexVUpper = SubballDemo.divideFixed(vertexBTexV - vertexATexV, fixedYB - fixedYA);
				rowOffset = rowStartA * stride;
				currentRow = rowStartA;
				while (currentRow < rowStartB) {
					if (edgeXUpper > edgeXLong) {
						spanStart = edgeXLong >> 16;
						spanEnd = edgeXUpper >> 16;
						texUCursor = edgeTexUB;
						texVCursor = edgeTexVB;
					} else {
						spanStart = edgeXUpper >> 16;
						spanEnd = edgeXLong >> 16;
						texUCursor = edgeTexUA;
						texVCursor = edgeTexVA;
					}
					if (spanStart != spanEnd) {
						spanLength = spanEnd - spanStart;
						pixelIndex = spanStart + rowOffset;
						spanIndex = 0;
						while (spanIndex < spanLength) {
							// One array read and one store per pixel; the texture coordinates then
							// advance by their per-pixel steps.
							pixelBuffer[pixelIndex++] = texturePixels[(texUCursor >> textureShift & textureMask) + ((texVCursor >> textureShift & textureMask) << textureRowShift)];
							texUCursor += pixelStepTexU;
							texVCursor += pixelStepTexV;
							spanIndex++;
						}
					}
					rowOffset += stride;
					edgeXUpper += stepXUpper;
					edgeXLong += stepXLong;
					edgeTexUA += stepTexUUpper;
					edgeTexUB += stepTexULong;
					edgeTexVA += stepTexVUpper;
					edgeTexVB += stepTexVLong;
					currentRow++;
				}
			} else {
				// With a flat top, the short edge starts at the middle vertex.
				edgeXUpper = edgeXB;
				edgeTexUA = vertexBTexU;
				edgeTexVA = vertexBTexV;
			}
			if (rowStartB != rowStartC) {
				// Lower half: the short edge runs from the middle to the bottom vertex.
				stepXUpper = SubballDemo.divideFixed(edgeXC - edgeXB, fixedYC - fixedYB);
				stepTexUUpper = SubballDemo.divideFixed(vertexCTexU - vertexBTexU, fixedYC - fixedYB);
				stepTexVUpper = SubballDemo.divideFixed(vertexCTexV - vertexBTexV, fixedYC - fixedYB);
				edgeXUpper = edgeXB;
				edgeTexUA = vertexBTexU;
				edgeTexVA = vertexBTexV;
				rowOffset = rowStartB * stride;
				currentRow = rowStartB;
				while (currentRow < rowStartC) {
					if (edgeXUpper > edgeXLong) {
						spanStart = edgeXLong >> 16;
						spanEnd = edgeXUpper >> 16;
						texUCursor = edgeTexUB;
						texVCursor = edgeTexVB;
					} else {
						spanStart = edgeXUpper >> 16;
						spanEnd = edgeXLong >> 16;
						texUCursor = edgeTexUA;
						texVCursor = edgeTexVA;
					}
					if (spanStart != spanEnd) {
						spanLength = spanEnd - spanStart;
						pixelIndex = spanStart + rowOffset;
						spanIndex = 0;
						while (spanIndex < spanLength) {
							pixelBuffer[pixelIndex++] = texturePixels[(texUCursor >> textureShift & textureMask) + ((texVCursor >> textureShift & textureMask) << textureRowShift)];
							texUCursor += pixelStepTexU;
							texVCursor += pixelStepTexV;
							spanIndex++;
						}
					}
					rowOffset += stride;
					edgeXUpper += stepXUpper;
					edgeXLong += stepXLong;
					edgeTexUA += stepTexUUpper;
					edgeTexUB += stepTexULong;
					edgeTexVA += stepTexVUpper;
					edgeTexVB += stepTexVLong;
					currentRow++;
				}
				return;
			}
		}
	}

	public final void fillGouraudAlpha(int stride,
			Vertex2 vertexA,
			Vertex2 vertexB,
			Vertex2 vertexC,
			int alpha,
			int tileSize,
			int tileShift) {
		System.out.println("non implemented filler error.");
	}

	public final void fillGouraudSubtractive(int stride,
			Vertex2 vertexA,
			Vertex2 vertexB,
			Vertex2 vertexC,
			int tileSize,
			int tileShift) {
		System.out.println("non implemented filler error.");
	}

	public final void fillGouraudAdditive(int stride,
			Vertex2 vertexA,
			Vertex2 vertexB,
			Vertex2 vertexC,
			int tileSize,
			int tileShift) {
		System.out.println("non implemented filler error.");
	}

	// Untextured fill with per-vertex RGB interpolated across the triangle.
	public final void fillGouraudSolid(int stride,
			Vertex2 vertexTop,
			Vertex2 vertexMid,
			Vertex2 vertexBottom,
			int tileSize,
			int tileShift) {
		// Untextured: no texture field is touched, so a previously bound texture stays in the
		// static fields.
		if ((int) vertexTop.posY >> 16 > (int) vertexBottom.posY >> 16) {
			swapVertex = vertexBottom;
			vertexBottom = vertexTop;
			vertexTop = swapVertex;
		}
		if ((int) vertexMid.posY >> 16 > (int) vertexBottom.posY >> 16) {
			swapVertex = vertexMid;
			vertexMid = vertexBottom;
			vertexBottom = swapVertex;
		}
		if ((int) vertexTop.posY >> 16 > (int) vertexMid.posY >> 16) {
			swapVertex = vertexTop;
			vertexTop = vertexMid;
			vertexMid = swapVertex;
		}
		edgeXA = (int) vertexTop.posX;
		edgeXB = (int) vertexMid.posX;
		edgeXC = (int) vertexBottom.posX;
		fixedYA = (int) vertexTop.posY;
		fixedYB = (int) vertexMid.posY;
		fixedYC = (int) vertexBottom.posY;
		rowStartA = fixedYA >> 16;
		rowStartB = fixedYB >> 16;
		rowStartC = fixedYC >> 16;
		// Vertex colours carry 8 fractional bits; the channel is the value shifted right 8, so
		// 0xC800 gives 200. Channels are neither masked nor clamped, so each colour must lie in
		// 0..0xFFFF to stay inside its own byte when packed.
		vertexARed = vertexTop.red;
		vertexAGreen = vertexTop.green;
		vertexABlue = vertexTop.blue;
		vertexBRed = vertexMid.red;
		vertexBGreen = vertexMid.green;
		vertexBBlue = vertexMid.blue;
		vertexCRed = vertexBottom.red;
		vertexCGreen = vertexBottom.green;
		vertexCBlue = vertexBottom.blue;
		if (rowStartA != rowStartC) {
			stepXLong = SubballDemo.divideFixed(edgeXC - edgeXA, fixedYC - fixedYA);
			stepRedB = SubballDemo.divideFixed(vertexCRed - vertexARed, fixedYC - fixedYA);
			stepGreenB = SubballDemo.divideFixed(vertexCGreen - vertexAGreen, fixedYC - fixedYA);
			stepBlueB = SubballDemo.divideFixed(vertexCBlue - vertexABlue, fixedYC - fixedYA);
			// midSpanWidth gives the per-pixel colour steps here, as no texture steps are needed.
			midSpanWidth = edgeXB - edgeXA - SubballDemo.multiplyFixed(stepXLong, fixedYB - fixedYA);
			if (midSpanWidth != 0) {
				pixelStepRed = SubballDemo.divideFixed(vertexBRed - vertexARed - SubballDemo.multiplyFixed(stepRedB, fixedYB - fixedYA), midSpanWidth);
				pixelStepGreen = SubballDemo.divideFixed(vertexBGreen - vertexAGreen - SubballDemo.multiplyFixed(stepGreenB, fixedYB - fixedYA), midSpanWidth);
				pixelStepBlue = SubballDemo.divideFixed(vertexBBlue - vertexABlue - SubballDemo.multiplyFixed(stepBlueB, fixedYB - fixedYA), midSpanWidth);
			} else {
				pixelStepRed = 0;
				pixelStepGreen = 0;
				pixelStepBlue = 0;
			}
			// Both edge colour cursors start at the top vertex.
			lightRedA = vertexARed;
			lightRedB = vertexARed;
			lightGreenA = vertexAGreen;
			lightGreenB = vertexAGreen;
			lightBlueA = vertexABlue;
			lightBlueB = vertexABlue;
			edgeXUpper = edgeXLong = edgeXA;
			if (rowStartA != rowStartB) {
				stepXUpper = SubballDemo.divideFixed(edgeXB - edgeXA, fixedYB - fixedYA);
				stepRedA = SubballDemo.divideFixed(vertexBRed - vertexARed, fixedYB - fixedYA);
				stepGreenA = SubballDemo.divideFixed(vertexBGreen - vertexAGreen, fixedYB - fixedYA);
				stepBlueA = SubballDemo.divideFixed(vertexBBlue - vertexABlue, fixedYB - fixedYA);
				rowOffset = rowStartA * stride;
				currentRow = rowStartA;
				while (currentRow < rowStartB) {
					if (edgeXUpper > edgeXLong) {
						spanStart = edgeXLong >> 16;
						spanEnd = edgeXUpper >> 16;
						lightRed = lightRedB;
						lightGreen = lightGreenB;
						lightBlue = lightBlueB;
					} else {
						spanStart = edgeXUpper >> 16;
						spanEnd = edgeXLong >> 16;
						lightRed = lightRedA;
						lightGreen = lightGreenA;
						lightBlue = lightBlueA;
					}
					if (spanStart != spanEnd) {
						spanLength = spanEnd - spanStart;
						pixelIndex = spanStart + rowOffset;
						spanIndex = 0;
						while (spanIndex < spanLength) {
							// Red 0xC880 gives channel 200, and its fraction 0x80 stays in
							// lightRed as pixelStepRed is added, so rounding does not build up
							// along the span.
							channelR = lightRed;
							channelG = lightGreen;
							channelB = lightBlue;
							channelR >>= 8;
							channelG >>= 8;
							channelB >>= 8;
							pixelBuffer[pixelIndex++] = (channelR << 16) + (channelG << 8) + channelB;
							lightRed += pixelStepRed;
							lightGreen += pixelStepGreen;
							lightBlue += pixelStepBlue;
							spanIndex++;
						}
					}
					rowOffset += stride;
					edgeXUpper += stepXUpper;
					edgeXLong += stepXLong;
					lightRedA += stepRedA;
					lightRedB += stepRedB;
					lightGreenA += stepGreenA;
					lightGreenB += stepGreenB;
					lightBlueA += stepBlueA;
					lightBlueB += stepBlueB;
					currentRow++;
				}
			} else {
				// With a flat top, the short edge's x and colour start at the middle vertex.
				edgeXUpper = edgeXB;
				lightRedA = vertexBRed;
				lightGreenA = vertexBGreen;
				lightBlueA = vertexBBlue;
			}
			if (rowStartB != rowStartC) {
				// The lower-half colour steps run from the middle to the bottom vertex; the
				// long-edge B values keep stepping.
				stepXUpper = SubballDemo.divideFixed(edgeXC - edgeXB, fixedYC - fixedYB);
				stepRedA = SubballDemo.divideFixed(vertexCRed - vertexBRed, fixedYC - fixedYB);
				stepGreenA = SubballDemo.divideFixed(vertexCGreen - vertexBGreen, fixedYC - fixedYB);
				stepBlueA = SubballDemo.divideFixed(vertexCBlue - vertexBBlue, fixedYC - fixedYB);
				edgeXUpper = edgeXB;
				lightRedA = vertexBRed;
				lightGreenA = vertexBGreen;
				lightBlueA = vertexBBlue;
				rowOffset = rowStartB * stride;
				currentRow = rowStartB;
				while (currentRow < rowStartC) {
					if (edgeXUpper > edgeXLong) {
						spanStart = edgeXLong >> 16;
						spanEnd = edgeXUpper >> 16;
						lightRed = lightRedB;
						lightGreen = lightGreenB;
						lightBlue = lightBlueB;
					} else {
						spanStart = edgeXUpper >> 16;
						spanEnd = edgeXLong >> 16;
						lightRed = lightRedA;
						lightGreen = lightGreenA;
						lightBlue = lightBlueA;
					}
					if (spanStart != spanEnd) {
						spanLength = spanEnd - spanStart;
						pixelIndex = spanStart + rowOffset;
						spanIndex = 0;
						while (spanIndex < spanLength) {
							// The lower half writes the same shifted colours.
							channelR = lightRed;
							channelG = lightGreen;
							channelB = lightBlue;
							channelR >>= 8;
							channelG >>= 8;
							channelB >>= 8;
							pixelBuffer[pixelIndex++] = (channelR << 16) + (channelG << 8) + channelB;
							lightRed += pixelStepRed;
							lightGreen += pixelStepGreen;
							lightBlue += pixelStepBlue;
							spanIndex++;
						}
					}
					rowOffset += stride;
					edgeXUpper += stepXUpper;
					edgeXLong += stepXLong;
					lightRedA += stepRedA;
					lightRedB += stepRedB;
					lightGreenA += stepGreenA;
					lightGreenB += stepGreenB;
					lightBlueA += stepBlueA;
					lightBlueB += stepBlueB;
					currentRow++;
				}
				return;
			}
		}
	}

	// Flat colour blended over the buffer with an alpha of 0..255.
	public final void fillFlatAlpha(int stride,
			Vertex2 vertexTop,
			Vertex2 vertexMid,
			Vertex2 vertexBottom,
			int color,
			int alpha,
			int tileSize,
			int tileShift) {
		// The source channel times alpha is the same for every pixel, so it is worked out once
		// before the scan.
		tintRed = (color >> 16 & 0xff) * alpha;
		tintGreen = (color >> 8 & 0xff) * alpha;
		tintBlue = (color & 0xff) * alpha;
		if ((int) vertexTop.posY >> 16 > (int) vertexBottom.posY >> 16) {
			swapVertex = vertexBottom;
			vertexBottom = vertexTop;
			vertexTop = swapVertex;
		}
		if ((int) vertexMid.posY >> 16 > (int) vertexBottom.posY >> 16) {
			swapVertex = vertexMid;
			vertexMid = vertexBottom;
			vertexBottom = swapVertex;
		}
		if ((int) vertexTop.posY >> 16 > (int) vertexMid.posY >> 16) {
			swapVertex = vertexTop;
			vertexTop = vertexMid;
			vertexMid = swapVertex;
		}
		edgeXA = (int) vertexTop.posX;
		edgeXB = (int) vertexMid.posX;
		edgeXC = (int) vertexBottom.posX;
		fixedYA = (int) vertexTop.posY;
		fixedYB = (int) vertexMid.posY;
		fixedYC = (int) vertexBottom.posY;
		rowStartA = fixedYA >> 16;
		rowStartB = fixedYB >> 16;
		rowStartC = fixedYC >> 16;
		if (rowStartA != rowStartC) {
			// Only x is interpolated: a constant colour needs no per-pixel steps and no
			// midSpanWidth.
			stepXLong = SubballDemo.divideFixed(edgeXC - edgeXA, fixedYC - fixedYA);
			edgeXUpper = edgeXLong = edgeXA;
			if (rowStartA != rowStartB) {
				stepXUpper = SubballDemo.divideFixed(edgeXB - edgeXA, fixedYB - fixedYA);
				// startRow and endRow hold the half's rows; the loop below reads them instead of
				// the vertex rows.
				startRow = rowStartA;
				endRow = rowStartB;
				rowOffset = startRow * stride;
				currentRow = startRow;
				while (currentRow < endRow) {
					if (edgeXUpper > edgeXLong) {
						spanStart = edgeXLong >> 16;
						spanEnd = edgeXUpper >> 16;
					} else {
						spanStart = edgeXUpper >> 16;
						spanEnd = edgeXLong >> 16;
					}
					if (spanStart != spanEnd) {
						spanLength = spanEnd - spanStart;
						pixelIndex = spanStart + rowOffset;
						spanIndex = 0;
						while (spanIndex < spanLength) {
							channelR = tintRed;
							channelG = tintGreen;
							channelB = tintBlue;
							int destination = pixelBuffer[pixelIndex];
							// The blend is (source * alpha + destination * (255 - alpha)) >> 8.
							// With red 200, destination 100 and alpha 128: 25600 + 12700 = 38300,
							// which shifts to 149. The weights sum to 255, so the largest result
							// is 255 * 255 >> 8 = 254 and no clamp is needed. At alpha 255, 200 *
							// 255 >> 8 is 199.
							channelR += (destination >> 16 & 0xff) * (255 - alpha);
							channelG += (destination >> 8 & 0xff) * (255 - alpha);
							channelB += (destination & 0xff) * (255 - alpha);
							channelR >>= 8;
							channelG >>= 8;
							channelB >>= 8;
							pixelBuffer[pixelIndex++] = (channelR << 16) + (channelG << 8) + channelB;
							spanIndex++;
						}
					}
					rowOffset += stride;
					edgeXUpper += stepXUpper;
					edgeXLong += stepXLong;
					currentRow++;
				}
			} else {
				// With a flat top, the short edge starts at the middle vertex's x.
				edgeXUpper = edgeXB;
			}
			if (rowStartB != rowStartC) {
				// The lower-half short-edge step is written as middle minus bottom over their y
				// difference, the reverse operand order of the textured fillers. The short edge's
				// x is restarted at the middle vertex.
				stepXUpper = SubballDemo.divideFixed(edgeXB - edgeXC, fixedYB - fixedYC);
				edgeXUpper = edgeXB;
				startRow = rowStartB;
				endRow = rowStartC;
				rowOffset = startRow * stride;
				currentRow = startRow;
				while (currentRow < endRow) {
					if (edgeXUpper > edgeXLong) {
						spanStart = edgeXLong >> 16;
						spanEnd = edgeXUpper >> 16;
					} else {
						spanStart = edgeXUpper >> 16;
						spanEnd = edgeXLong >> 16;
					}
					if (spanStart != spanEnd) {
						spanLength = spanEnd - spanStart;
						pixelIndex = spanStart + rowOffset;
						spanIndex = 0;
						while (spanIndex < spanLength) {
							channelR = tintRed;
							channelG = tintGreen;
							channelB = tintBlue;
							int destination = pixelBuffer[pixelIndex];
							channelR += (destination >> 16 & 0xff) * (255 - alpha);
							channelG += (destination >> 8 & 0xff) * (255 - alpha);
							channelB += (destination & 0xff) * (255 - alpha);
							channelR >>= 8;
							channelG >>= 8;
							channelB >>= 8;
							pixelBuffer[pixelIndex++] = (channelR << 16) + (channelG << 8) + channelB;
							spanIndex++;
						}
					}
					rowOffset += stride;
					edgeXUpper += stepXUpper;
					edgeXLong += stepXLong;
					currentRow++;
				}
				return;
			}
		}
	}

	public final void fillFlatSubtractive(int stride,
			Vertex2 vertexA,
			Vertex2 vertexB,
			Vertex2 vertexC,
			int color,
			int tileSize,
			int tileShift) {}

	// Flat colour added to the buffer, clamped per channel.
	public final void fillFlatAdditive(int stride,
			Vertex2 vertexTop,
			Vertex2 vertexMid,
			Vertex2 vertexBottom,
			int color,
			int tileSize,
			int tileShift) {
		// Bare channels are stored with no alpha weighting; each is added to the destination as it
		// is.
		tintRed = color >> 16 & 0xff;
		tintGreen = color >> 8 & 0xff;
		tintBlue = color & 0xff;
		if ((int) vertexTop.posY >> 16 > (int) vertexBottom.posY >> 16) {
			swapVertex = vertexBottom;
			vertexBottom = vertexTop;
			vertexTop = swapVertex;
		}
		if ((int) vertexMid.posY >> 16 > (int) vertexBottom.posY >> 16) {
			swapVertex = vertexMid;
			vertexMid = vertexBottom;
			vertexBottom = swapVertex;
		}
		if ((int) vertexTop.posY >> 16 > (int) vertexMid.posY >> 16) {
			swapVertex = vertexTop;
			vertexTop = vertexMid;
			vertexMid = swapVertex;
		}
		// The same vertex values as in the other fillers, set in a different order. Nothing reads
		// them until all nine are set.
		edgeXA = (int) vertexTop.posX;
		fixedYA = (int) vertexTop.posY;
		rowStartA = fixedYA >> 16;
		edgeXB = (int) vertexMid.posX;
		fixedYB = (int) vertexMid.posY;
		rowStartB = fixedYB >> 16;
		edgeXC = (int) vertexBottom.posX;
		fixedYC = (int) vertexBottom.posY;
		rowStartC = fixedYC >> 16;
		if (rowStartA != rowStartC) {
			// Only x is interpolated, and both edges start from the top vertex.
			stepXLong = SubballDemo.divideFixed(edgeXC - edgeXA, fixedYC - fixedYA);
			edgeXUpper = edgeXA;
			edgeXLong = edgeXA;
			if (rowStartA != rowStartB) {
				stepXUpper = SubballDemo.divideFixed(edgeXB - edgeXA, fixedYB - fixedYA);
				startRow = rowStartA;
				endRow = rowStartB;
				rowOffset = startRow * stride;
				currentRow = startRow;
				while (currentRow < endRow) {
					if (edgeXUpper > edgeXLong) {
						spanStart = edgeXLong >> 16;
						spanEnd = edgeXUpper >> 16;
					} else {
						spanStart = edgeXUpper >> 16;
						spanEnd = edgeXLong >> 16;
					}
					if (spanStart != spanEnd) {
						spanLength = spanEnd - spanStart;
						pixelIndex = spanStart + rowOffset;
						spanIndex = 0;
						while (spanIndex < spanLength) {
							channelR = tintRed;
							channelG = tintGreen;
							channelB = tintBlue;
							int destination = pixelBuffer[pixelIndex];
							// Blue 100 on a buffer blue of 220 gives 320, which is clamped to 255.
							// A black colour leaves the buffer unchanged.
							channelR += destination >> 16 & 0xff;
							channelG += destination >> 8 & 0xff;
							channelB += destination & 0xff;
							if (channelR > 255) {
								channelR = 255;
							}
							if (channelG > 255) {
								channelG = 255;
							}
							if (channelB > 255) {
								channelB = 255;
							}
							pixelBuffer[pixelIndex++] = (channelR << 16) + (channelG << 8) + channelB;
							spanIndex++;
						}
					}
					rowOffset += stride;
					edgeXUpper += stepXUpper;
					edgeXLong += stepXLong;
					currentRow++;
				}
			} else {
				// With a flat top, the short edge starts at the middle vertex.
				edgeXUpper = edgeXB;
			}
			if (rowStartB != rowStartC) {
				// In the lower half the short edge heads from the middle vertex to the bottom
				// vertex, restarting at the middle vertex's x.
				stepXUpper = SubballDemo.divideFixed(edgeXB - edgeXC, fixedYB - fixedYC);
				edgeXUpper = edgeXB;
				startRow = rowStartB;
				endRow = rowStartC;
				rowOffset = startRow * stride;
				currentRow = startRow;
				while (currentRow < endRow) {
					if (edgeXUpper > edgeXLong) {
						spanStart = edgeXLong >> 16;
						spanEnd = edgeXUpper >> 16;
					} else {
						spanStart = edgeXUpper >> 16;
						spanEnd = edgeXLong >> 16;
					}
					if (spanStart != spanEnd) {
						spanLength = spanEnd - spanStart;
						pixelIndex = spanStart + rowOffset;
						spanIndex = 0;
						while (spanIndex < spanLength) {
							channelR = tintRed;
							channelG = tintGreen;
							channelB = tintBlue;
							int destination = pixelBuffer[pixelIndex];
							channelR += destination >> 16 & 0xff;
							channelG += destination >> 8 & 0xff;
							channelB += destination & 0xff;
							if (channelR > 255) {
								channelR = 255;
							}
							if (channelG > 255) {
								channelG = 255;
							}
							if (channelB > 255) {
								channelB = 255;
							}
							pixelBuffer[pixelIndex++] = (channelR << 16) + (channelG << 8) + channelB;
							spanIndex++;
						}
					}
					rowOffset += stride;
					edgeXUpper += stepXUpper;
					edgeXLong += stepXLong;
					currentRow++;
				}
				return;
			}
		}
	}

	// Solid fill with a single colour.
	public final void fillFlatSolid(int stride,
			Vertex2 vertexTop,
			Vertex2 vertexMid,
			Vertex2 vertexBottom,
			int color,
			int tileSize,
			int tileShift) {
		// Writes the given colour as it is, top byte included, with no blending. It reads no
		// texture and no vertex colour.
		if ((int) vertexTop.posY >> 16 > (int) vertexBottom.posY >> 16) {
			swapVertex = vertexBottom;
			vertexBottom = vertexTop;
			vertexTop = swapVertex;
		}
		if ((int) vertexMid.posY >> 16 > (int) vertexBottom.posY >> 16) {
			swapVertex = vertexMid;
			vertexMid = vertexBottom;
			vertexBottom = swapVertex;
		}
		if ((int) vertexTop.posY >> 16 > (int) vertexMid.posY >> 16) {
			swapVertex = vertexTop;
			vertexTop = vertexMid;
			vertexMid = swapVertex;
		}
		edgeXA = (int) vertexTop.posX;
		edgeXB = (int) vertexMid.posX;
		edgeXC = (int) vertexBottom.posX;
		fixedYA = (int) vertexTop.posY;
		fixedYB = (int) vertexMid.posY;
		fixedYC = (int) vertexBottom.posY;
		rowStartA = fixedYA >> 16;
		rowStartB = fixedYB >> 16;
		rowStartC = fixedYC >> 16;
		if (rowStartA != rowStartC) {
			// Only x is stepped; the colour is the same at every pixel.
			stepXLong = SubballDemo.divideFixed(edgeXC - edgeXA, fixedYC - fixedYA);
			edgeXUpper = edgeXLong = edgeXA;
			if (rowStartA != rowStartB) {
				stepXUpper = SubballDemo.divideFixed(edgeXB - edgeXA, fixedYB - fixedYA);
				startRow = rowStartA;
				endRow = rowStartB;
				rowOffset = startRow * stride;
				currentRow = startRow;
				while (currentRow < endRow) {
					if (edgeXUpper > edgeXLong) {
						spanStart = edgeXLong >> 16;
						spanEnd = edgeXUpper >> 16;
					} else {
						spanStart = edgeXUpper >> 16;
						spanEnd = edgeXLong >> 16;
					}
					if (spanStart != spanEnd) {
						spanLength = spanEnd - spanStart;
						pixelIndex = spanStart + rowOffset;
						spanIndex = 0;
						while (spanIndex < spanLength) {
							// The inner loop is a run of stores from spanStart up to spanEnd - 1
							// on the current row.
							pixelBuffer[pixelIndex++] = color;
							spanIndex++;
						}
					}
					rowOffset += stride;
					edgeXUpper += stepXUpper;
					edgeXLong += stepXLong;
					currentRow++;
				}
			} else {
				// With a flat top, the short edge starts at the middle vertex.
				edgeXUpper = edgeXB;
			}
			if (rowStartB != rowStartC) {
				// Lower half: the short edge is re-aimed toward the bottom vertex and restarted at
				// the middle vertex's x, while the long edge continues.
				stepXUpper = SubballDemo.divideFixed(edgeXB - edgeXC, fixedYB - fixedYC);
				edgeXUpper = edgeXB;
				startRow = rowStartB;
				endRow = rowStartC;
				rowOffset = startRow * stride;
				currentRow = startRow;
				while (currentRow < endRow) {
					if (edgeXUpper > edgeXLong) {
						spanStart = edgeXLong >> 16;
						spanEnd = edgeXUpper >> 16;
					} else {
						spanStart = edgeXUpper >> 16;
						spanEnd = edgeXLong >> 16;
					}
					if (spanStart != spanEnd) {
						spanLength = spanEnd - spanStart;
						pixelIndex = spanStart + rowOffset;
						spanIndex = 0;
						while (spanIndex < spanLength) {
							pixelBuffer[pixelIndex++] = color;
							spanIndex++;
						}
					}
					rowOffset += stride;
					edgeXUpper += stepXUpper;
					edgeXLong += stepXLong;
					currentRow++;
				}
				return;
			}
		}
	}

	/**
	 * Every filler writes pixelBuffer, so this must run before any fill. Until then the field is
	 * null and a fill throws NullPointerException at its first write; binding a new target
	 * redirects all later fills.
	 */
	public final void bindPixelBuffer(CanvasBase target) {
		pixelBuffer = target.getBuffer().pixels;
	}

	public final void initShadeTable() {}

	/**
	 * Reports false. The fillers here read and write only pixelBuffer and keep no depth values.
	 */
	public final boolean needsDepthBuffer() {
		return false;
	}
}
