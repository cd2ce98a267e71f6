/**
 * Software triangle fillers writing into the bound pixel buffer. Each filler sorts
 * the three vertices by row and scans the triangle in two halves (above and below
 * the middle vertex), stepping fixed-point edge and span values per row and pixel.
 */
public class TriangleRasterizer3 extends LightingPass {

	/**
	 * Per-vertex shade values for the Gouraud fillers, suffixed by position after the row sort (0
	 * top, 1 middle, 2 bottom). Red is read from the vertex field blue, green from alpha and blue
	 * from intensity. fillTexturedGouraudSolid scales texels so that 16384 leaves a channel
	 * unchanged, while fillGouraudSolid shifts them right by 8 to get a byte.
	 */
	public static int lightRed0;
	public static int lightRed1;
	public static int lightRed2;
	public static int lightGreen0;
	public static int lightGreen1;
	public static int lightGreen2;
	public static int lightBlue0;
	public static int lightBlue1;
	public static int lightBlue2;
	/**
	 * First-texture coordinates of the sorted vertices, copied from texU and texV; the per-row and
	 * per-pixel U and V steps are derived from these and share their fixed-point scale.
	 */
	public static int mapU0;
	public static int mapV0;
	public static int mapU1;
	public static int mapV1;
	public static int mapU2;
	public static int mapV2;
	/**
	 * Second-texture coordinates, read only by fillDualTexturedSolid, which takes U from the
	 * vertex field green and V from the vertex field red.
	 */
	public static int texU0;
	public static int texV0;
	public static int texU1;
	public static int texV1;
	public static int texU2;
	public static int texV2;
	/**
	 * Scan state lives in static fields, so it is shared by every instance and overwritten by each
	 * call; a filler's values cannot be read back meaningfully once another filler has run.
	 */
	public static int rowIndex;
	/**
	 * Half-open row range [rowStart, rowEnd) of the current half; only the flat fillers use it,
	 * the others loop directly from row0 or row1.
	 */
	public static int rowStart;
	public static int rowEnd;
	/**
	 * Pixel count of the current span, spanEndX - spanStartX; positive wherever the pixel loop
	 * runs, because the ends are taken in order and the equal case is skipped.
	 */
	public static int spanWidth;
	public static int spanPixel;
	/**
	 * Buffer index of column 0 on the current row: row * width at the start of each half, raised
	 * by width after every row, so width must be the row stride of targetPixels.
	 */
	public static int rowOffset;
	/**
	 * Colour channels of a flat fill: fillFlatAlpha stores each channel already multiplied by
	 * alpha, fillFlatAdditive stores the bare 0..255 channel.
	 */
	public static int tintR;
	public static int tintG;
	public static int tintB;
	/**
	 * Shade values tracked down the two edges on the current row: A follows the short edge through
	 * the middle vertex, B the long edge from top to bottom vertex.
	 */
	public static int edgeRedA;
	public static int edgeRedB;
	public static int edgeGreenA;
	public static int edgeGreenB;
	public static int edgeBlueA;
	public static int edgeBlueB;
	/**
	 * Shade at the current pixel, seeded from the left edge's value and advanced by the per-pixel
	 * shade steps.
	 */
	public static int spanRed;
	public static int spanGreen;
	public static int spanBlue;
	/**
	 * Holder for the compare-and-swap steps of the row sort; it still refers to the last vertex it
	 * held after the call returns.
	 */
	public static Vertex2 scratchVertex;
	/**
	 * X of the short edge (A) and long edge (B) on the current row, as fixed-point values whose
	 * upper 16 bits are the pixel column. B is seeded once at the top vertex and keeps running
	 * through both halves; A is re-seeded at the middle vertex before the lower half.
	 */
	public static int xEdgeA;
	public static int xEdgeB;
	/**
	 * Whole-pixel columns of the span; pixels from spanStartX up to but not including spanEndX are
	 * written.
	 */
	public static int spanStartX;
	public static int spanEndX;
	/**
	 * Next buffer index to write, post-incremented by each pixel store so consecutive pixels land
	 * side by side on the row.
	 */
	public static int dstIndex;
	/**
	 * Per-row X increments of the short and long edges as returned by divideFixed; shortXStep is
	 * recomputed for the lower half because the short edge changes direction at the middle vertex.
	 */
	public static int shortXStep;
	public static int longXStep;
	/**
	 * Fixed-point vertex positions truncated from posX and posY; shifting right by 16 gives the
	 * pixel row or column.
	 */
	public static int vertexY0;
	public static int vertexY1;
	public static int vertexY2;
	public static int vertexX0;
	public static int vertexX1;
	public static int vertexX2;
	/**
	 * Pixel rows of the sorted vertices, so row0 <= row1 <= row2. Different rows imply different
	 * fixed-point Y, so row0 != row2 keeps the long-edge divisor vertexY2 - vertexY0 non-zero.
	 */
	public static int row0;
	public static int row1;
	public static int row2;
	/**
	 * Per-row first-texture U and V increments along the short and long edges.
	 */
	public static int shortUStep;
	public static int longUStep;
	public static int shortVStep;
	public static int longVStep;
	/**
	 * Per-pixel U and V increments across a span. They are computed once per triangle on the
	 * middle vertex's row and reused on every row, since a linear mapping has the same horizontal
	 * gradient everywhere in the triangle.
	 */
	public static int spanVStep;
	public static int spanUStep;
	/**
	 * First-texture U and V on the short (A) and long (B) edges at the current row.
	 */
	public static int edgeUA;
	public static int edgeUB;
	public static int edgeVA;
	public static int edgeVB;
	/**
	 * Signed horizontal distance from the long edge to the middle vertex on the middle vertex's
	 * row; negative when the middle vertex lies left of the long edge. Zero means the triangle has
	 * no width there, and the span gradients are then set to 0.
	 */
	public static int midSpanWidth;
	/**
	 * Per-row shade increments along the short and long edges.
	 */
	public static int shortRedStep;
	public static int longRedStep;
	public static int shortGreenStep;
	public static int longGreenStep;
	public static int shortBlueStep;
	public static int longBlueStep;
	/**
	 * Per-pixel shade increments across a span, derived from the midSpanWidth gap in the same way
	 * as spanUStep.
	 */
	public static int spanRedStep;
	public static int spanGreenStep;
	public static int spanBlueStep;
	/**
	 * Per-pixel channel working values shared by every filler; their range before packing depends
	 * on each filler's blend step.
	 */
	public static int colorR;
	public static int colorG;
	public static int colorB;
	/**
	 * Current sampled or read-back pixel; the blended fillers reuse it for both the texture sample
	 * and the destination pixel.
	 */
	public static int texel;
	/**
	 * Coordinates at the current pixel for the first texture (spanU, spanV) and the second texture
	 * (spanU2, spanV2).
	 */
	public static int spanU;
	public static int spanV;
	public static int spanU2;
	public static int spanV2;
	/**
	 * Per-row and per-pixel increments for the second texture's U and V, counterparts of the
	 * first-texture steps.
	 */
	public static int longUStep2;
	public static int longVStep2;
	public static int shortVStep2;
	public static int shortUStep2;
	public static int spanUStep2;
	public static int spanVStep2;
	/**
	 * Second-texture U and V on the short (A) and long (B) edges.
	 */
	public static int secondEdgeUB;
	public static int secondEdgeUA;
	public static int secondEdgeVA;
	public static int secondEdgeVB;
	/**
	 * Texture addressing values copied from the Texture on each call: a coordinate is shifted
	 * right by the coordinate shift and masked so it wraps, and the row part is shifted left by
	 * the width shift to form an array index. The fields with suffix 2 hold the same for the
	 * second texture.
	 */
	public static int textureWidthShift;
	public static int[] texturePixels2;
	public static int textureCoordShift;
	public static int[] texturePixels;
	public static int textureMask;
	public static int textureCoordShift2;
	public static int textureWidthShift2;
	public static int textureMask2;
	/**
	 * Pixel buffer of the bound surface, set by bindPixelBuffer. Every filler writes here with no
	 * bounds check.
	 */
	public static int[] targetPixels;

	public final void fillDualTexturedAlpha(int width, Vertex2 vertexA, Vertex2 vertexB, Vertex2 vertexC,
			Texture secondTexture, Texture texture, int alpha, int tileSize, int tileShift) {
		System.out.println("non implemented filler error.");
	}

	public final void fillDualTexturedSubtractive(int width, Vertex2 vertexA, Vertex2 vertexB, Vertex2 vertexC,
			Texture secondTexture, Texture texture, int tileSize, int tileShift) {
		System.out.println("non implemented filler error.");
	}

	public final void fillDualTexturedAdditive(int width, Vertex2 vertexA, Vertex2 vertexB, Vertex2 vertexC,
			Texture secondTexture, Texture texture, int tileSize, int tileShift) {
		System.out.println("non implemented filler error.");
	}

	/**
	 * Draws the triangle with the product of two textures. Each pixel samples both textures at its
	 * own interpolated coordinates, multiplies the matching 0..255 channels and shifts each
	 * product right by 8, so a full-intensity second texel nearly keeps the first texture's colour
	 * (200 times 255 shifted right by 8 gives 199). All four coordinate sets are walked down the
	 * edges and across spans in the same way as the single-texture fillers.
	 */
	public final void fillDualTexturedSolid(int width, Vertex2 vertexA, Vertex2 vertexB, Vertex2 vertexC,
			Texture secondTexture, Texture texture, int tileSize, int tileShift) {
		// The texture's pixel arrays and shifts are copied into fields before the loops, which
		// then read only these fields.
		this.texturePixels = texture.pixels;
		this.textureWidthShift = texture.scaleInverseShift;
		this.textureCoordShift = texture.scaleShift;
		this.textureMask = texture.indexMask;
		this.texturePixels2 = secondTexture.pixels;
		this.textureWidthShift2 = secondTexture.scaleInverseShift;
		this.textureCoordShift2 = secondTexture.scaleShift;
		this.textureMask2 = secondTexture.indexMask;
		// Three compare-and-swaps order the vertices by pixel row only. For rows A=9, B=3, C=5:
		// the first swap gives A=5, C=9, the second changes nothing, the third gives A=3, B=5, so
		// the order is 3, 5, 9. Vertices on the same row keep their incoming order whatever their
		// fractional Y.
		if ((int) vertexA.posY >> 16 > (int) vertexC.posY >> 16) {
			scratchVertex = vertexC;
			vertexC = vertexA;
			vertexA = scratchVertex;
		}

		if ((int) vertexB.posY >> 16 > (int) vertexC.posY >> 16) {
			scratchVertex = vertexB;
			vertexB = vertexC;
			vertexC = scratchVertex;
		}

		if ((int) vertexA.posY >> 16 > (int) vertexB.posY >> 16) {
			scratchVertex = vertexA;
			vertexA = vertexB;
			vertexB = scratchVertex;
		}

		// From here on index 0 is the top vertex, 1 the middle and 2 the bottom, and every later
		// value uses this order.
		vertexX0 = (int) vertexA.posX;
		vertexX1 = (int) vertexB.posX;
		vertexX2 = (int) vertexC.posX;
		vertexY0 = (int) vertexA.posY;
		vertexY1 = (int) vertexB.posY;
		vertexY2 = (int) vertexC.posY;
		row0 = vertexY0 >> 16;
		row1 = vertexY1 >> 16;
		row2 = vertexY2 >> 16;
		mapV0 = vertexA.texV;
		mapU0 = vertexA.texU;
		mapV1 = vertexB.texV;
		mapU1 = vertexB.texU;
		mapV2 = vertexC.texV;
		mapU2 = vertexC.texU;
		// Second-texture coordinates come from the vertex colour fields: V from red and U from
		// green.
		texV0 = vertexA.red;
		texU0 = vertexA.green;
		texV1 = vertexB.red;
		texU1 = vertexB.green;
		texV2 = vertexC.red;
		texU2 = vertexC.green;
		// A triangle whose top and bottom lie on one row draws nothing; otherwise vertexY2 -
		// vertexY0 is positive, so the long-edge divisions below have a non-zero divisor.
		if (row0 != row2) {
			// Long edge, top to bottom vertex: each step is the per-row change of X or of a
			// coordinate along that edge, and the same steps serve both halves.
			longXStep = SubballDemo.divideFixed(vertexX2 - vertexX0, vertexY2 - vertexY0);
			longUStep = SubballDemo.divideFixed(mapU2 - mapU0, vertexY2 - vertexY0);
			longVStep = SubballDemo.divideFixed(mapV2 - mapV0, vertexY2 - vertexY0);
			longUStep2 = SubballDemo.divideFixed(texU2 - texU0, vertexY2 - vertexY0);
			longVStep2 = SubballDemo.divideFixed(texV2 - texV0, vertexY2 - vertexY0);
			// midSpanWidth is vertexX1 minus where the long edge sits at vertexY1. For example,
			// A=(0,0), C=(0,10) and B=(5,5) in whole units give a long-edge step of 0. The gap is
			// then 5, and the U gap at that row divided by 5 becomes the per-pixel U step.
			midSpanWidth = SubballDemo.multiplyFixed(longXStep, vertexY1 - vertexY0);
			midSpanWidth = vertexX1 - vertexX0 - midSpanWidth;
			// The zero case would divide by zero; with no width on the middle row the span
			// gradients are simply 0, and each span then uses its left edge's coordinates
			// throughout.
			if (midSpanWidth != 0) {
				spanUStep = SubballDemo
						.divideFixed(mapU1 - mapU0 - SubballDemo.multiplyFixed(longUStep, vertexY1 - vertexY0), midSpanWidth);
				spanVStep = SubballDemo
						.divideFixed(mapV1 - mapV0 - SubballDemo.multiplyFixed(longVStep, vertexY1 - vertexY0), midSpanWidth);
				spanUStep2 = SubballDemo
						.divideFixed(texU1 - texU0 - SubballDemo.multiplyFixed(longUStep2, vertexY1 - vertexY0),
								midSpanWidth);
				spanVStep2 = SubballDemo
						.divideFixed(texV1 - texV0 - SubballDemo.multiplyFixed(longVStep2, vertexY1 - vertexY0),
								midSpanWidth);
			} else {
				spanUStep = 0;
				spanVStep = 0;
				spanUStep2 = 0;
				spanVStep2 = 0;
			}

			// Both edges start at the top vertex; B will track the long edge and A the short one.
			edgeUA = edgeUB = mapU0;
			edgeVA = edgeVB = mapV0;
			secondEdgeUA = secondEdgeUB = texU0;
			secondEdgeVA = secondEdgeVB = texV0;
			xEdgeA = xEdgeB = vertexX0;
			// Upper half, top to middle vertex. If top and middle share a row it is skipped, and
			// the else branch starts the short edge directly at the middle vertex.
			if (row0 != row1) {
				shortXStep = SubballDemo.divideFixed(vertexX1 - vertexX0, vertexY1 - vertexY0);
				shortUStep = SubballDemo.divideFixed(mapU1 - mapU0, vertexY1 - vertexY0);
				shortVStep = SubballDemo.divideFixed(mapV1 - mapV0, vertexY1 - vertexY0);
				shortUStep2 = SubballDemo.divideFixed(texU1 - texU0, vertexY1 - vertexY0);
				shortVStep2 = SubballDemo.divideFixed(texV1 - texV0, vertexY1 - vertexY0);
				rowOffset = row0 * width;

				// Rows row0 through row1 - 1; the middle vertex's row belongs to the lower half,
				// and row2 itself is not drawn by either half.
				for (rowIndex = row0; rowIndex < row1; ++rowIndex) {
					// Whichever edge has the smaller X starts the span, and its coordinates seed
					// the span. Because spanUStep is a change per pixel to the right, with its
					// sign set by midSpanWidth, one step fits either order. Example in whole
					// units: long edge at 10 with U 0, middle vertex at 6 with U 8 gives gap -4
					// and step (0 - 8) ... that is 8 / -4 = -2, so walking right from 6 reaches U
					// 0 at 10. With A at 10.5 and B at 4.25, columns 4 to 9 are filled.
					if (xEdgeA > xEdgeB) {
						spanStartX = xEdgeB >> 16;
						spanEndX = xEdgeA >> 16;
						spanU = edgeUB;
						spanV = edgeVB;
						spanU2 = secondEdgeUB;
						spanV2 = secondEdgeVB;
					} else {
						spanStartX = xEdgeA >> 16;
						spanEndX = xEdgeB >> 16;
						spanU = edgeUA;
						spanV = edgeVA;
						spanU2 = secondEdgeUA;
						spanV2 = secondEdgeVA;
					}

					// Equal columns mean the span is under one pixel wide, and nothing is written
					// on this row.
					if (spanStartX != spanEndX) {
						spanWidth = spanEndX - spanStartX;
						dstIndex = spanStartX + rowOffset;

						for (spanPixel = 0; spanPixel < spanWidth; ++spanPixel) {
							// Texel index: U and V are shifted to texel units and masked so they
							// wrap, then V is shifted into the row position. With coordinate shift
							// 16, mask 63 and width shift 6, U of 70 and V of 3 texels give 6 + (3
							// << 6) = 198.
							texel = this.texturePixels[(spanU >> this.textureCoordShift & this.textureMask)
									+ ((spanV >> this.textureCoordShift & this.textureMask)
											<< this.textureWidthShift)];
							colorR = texel >> 16 & 255;
							colorG = texel >> 8 & 255;
							colorB = texel & 255;
							texel = this.texturePixels2[(spanU2 >> this.textureCoordShift2 & this.textureMask2)
									+ ((spanV2 >> this.textureCoordShift2 & this.textureMask2)
											<< this.textureWidthShift2)];
							// Modulates the first texel's channels by the second's, then divides
							// by 256: 200 times 128 is 25600, shifted right by 8 gives 100.
							colorR *= texel >> 16 & 255;
							colorG *= texel >> 8 & 255;
							colorB *= texel & 255;
							colorR >>= 8;
							colorG >>= 8;
							colorB >>= 8;
							if (colorR > 255) {
								colorR = 255;
							}

							if (colorG > 255) {
								colorG = 255;
							}

							if (colorB > 255) {
								colorB = 255;
							}

							// Packs the three channels with the top byte zero, so no upper byte of
							// either texel reaches the output.
							targetPixels[dstIndex++] = (colorR << 16) + (colorG << 8) + colorB;
							spanU += spanUStep;
							spanV += spanVStep;
							spanU2 += spanUStep2;
							spanV2 += spanVStep2;
						}
					}

					// Advances to the next row: the row offset by the stride, and X and every
					// coordinate on both edges by their per-row steps.
					rowOffset += width;
					xEdgeA += shortXStep;
					xEdgeB += longXStep;
					edgeUA += shortUStep;
					edgeUB += longUStep;
					edgeVA += shortVStep;
					edgeVB += longVStep;
					secondEdgeUA += shortUStep2;
					secondEdgeUB += longUStep2;
					secondEdgeVA += shortVStep2;
					secondEdgeVB += longVStep2;
				}
			} else {
				// Flat top: no upper half is drawn, so the short edge starts at the middle vertex
				// while the long edge stays at the top vertex.
				xEdgeA = vertexX1;
				edgeUA = mapU1;
				edgeVA = mapV1;
				secondEdgeUA = texU1;
				secondEdgeVA = texV1;
			}

			// Lower half, middle to bottom vertex. When middle and bottom share a row the triangle
			// has a flat bottom and is finished after the upper half.
			if (row1 != row2) {
				// New short edge from middle to bottom; vertexY2 - vertexY1 is non-zero because
				// the two rows differ.
				shortXStep = SubballDemo.divideFixed(vertexX2 - vertexX1, vertexY2 - vertexY1);
				shortUStep = SubballDemo.divideFixed(mapU2 - mapU1, vertexY2 - vertexY1);
				shortVStep = SubballDemo.divideFixed(mapV2 - mapV1, vertexY2 - vertexY1);
				shortUStep2 = SubballDemo.divideFixed(texU2 - texU1, vertexY2 - vertexY1);
				shortVStep2 = SubballDemo.divideFixed(texV2 - texV1, vertexY2 - vertexY1);
				// The short edge restarts exactly at the middle vertex rather than where the upper
				// loop left it, while the long edge carries on from its last upper-half row.
				xEdgeA = vertexX1;
				edgeUA = mapU1;
				edgeVA = mapV1;
				secondEdgeUA = texU1;
				secondEdgeVA = texV1;
				// Starts at row1, the first row the upper loop did not draw.
				rowOffset = row1 * width;

				for (rowIndex = row1; rowIndex < row2; ++rowIndex) {
					if (xEdgeA > xEdgeB) {
						spanStartX = xEdgeB >> 16;
						spanEndX = xEdgeA >> 16;
						spanU = edgeUB;
						spanV = edgeVB;
						spanU2 = secondEdgeUB;
						spanV2 = secondEdgeVB;
					} else {
						spanStartX = xEdgeA >> 16;
						spanEndX = xEdgeB >> 16;
						spanU = edgeUA;
						spanV = edgeVA;
						spanU2 = secondEdgeUA;
						spanV2 = secondEdgeVA;
					}

					if (spanStartX != spanEndX) {
						spanWidth = spanEndX - spanStartX;
						dstIndex = spanStartX + rowOffset;

						// Same two-texture modulation as the upper half; the two pixel loops are
						// copies and must be changed together.
						for (spanPixel = 0; spanPixel < spanWidth; ++spanPixel) {
							texel = this.texturePixels[(spanU >> this.textureCoordShift & this.textureMask)
									+ ((spanV >> this.textureCoordShift & this.textureMask)
											<< this.textureWidthShift)];
							colorR = texel >> 16 & 255;
							colorG = texel >> 8 & 255;
							colorB = texel & 255;
							texel = this.texturePixels2[(spanU2 >> this.textureCoordShift2 & this.textureMask2)
									+ ((spanV2 >> this.textureCoordShift2 & this.textureMask2)
											<< this.textureWidthShift2)];
							colorR *= texel >> 16 & 255;
							colorG *= texel >> 8 & 255;
							colorB *= texel & 255;
							colorR >>= 8;
							colorG >>= 8;
							colorB >>= 8;
							if (colorR > 255) {
								colorR = 255;
							}

							if (colorG > 255) {
								colorG = 255;
							}

							if (colorB > 255) {
								colorB = 255;
							}

							targetPixels[dstIndex++] = (colorR << 16) + (colorG << 8) + colorB;
							spanU += spanUStep;
							spanV += spanVStep;
							spanU2 += spanUStep2;
							spanV2 += spanVStep2;
						}
					}

					rowOffset += width;
					xEdgeA += shortXStep;
					xEdgeB += longXStep;
					edgeUA += shortUStep;
					edgeUB += longUStep;
					edgeVA += shortVStep;
					edgeVB += longVStep;
					secondEdgeUA += shortUStep2;
					secondEdgeUB += longUStep2;
					secondEdgeVA += shortVStep2;
					secondEdgeVB += longVStep2;
				}

			}
		}
	}

	public final void fillTexturedGouraudAlpha(int width, Vertex2 vertexA, Vertex2 vertexB, Vertex2 vertexC, Texture texture,
			int alpha, int tileSize, int tileShift) {
		System.out.println("non implemented filler error.");
	}

	public final void fillTexturedGouraudSubtractive(int width, Vertex2 vertexA, Vertex2 vertexB, Vertex2 vertexC, Texture texture,
			int tileSize, int tileShift) {
		System.out.println("non implemented filler error.");
	}

	public final void fillTexturedGouraudAdditive(int width, Vertex2 vertexA, Vertex2 vertexB, Vertex2 vertexC, Texture texture,
			int tileSize, int tileShift) {
		System.out.println("non implemented filler error.");
	}

	/**
	 * Draws a texture modulated by per-vertex shade. Texture coordinates and three shade values
	 * are walked down the edges and across each span; each texel channel is multiplied by its
	 * shade, shifted right by 14 and capped at 255 before packing.
	 */
	public final void fillTexturedGouraudSolid(int width, Vertex2 vertexA, Vertex2 vertexB, Vertex2 vertexC, Texture texture,
			int tileSize, int tileShift) {
		// Texture addressing values are cached in fields, as in the other textured fillers.
		this.texturePixels = texture.pixels;
		this.textureWidthShift = texture.scaleInverseShift;
		this.textureCoordShift = texture.scaleShift;
		this.textureMask = texture.indexMask;
		if ((int) vertexA.posY >> 16 > (int) vertexC.posY >> 16) {
			scratchVertex = vertexC;
			vertexC = vertexA;
			vertexA = scratchVertex;
		}

		if ((int) vertexB.posY >> 16 > (int) vertexC.posY >> 16) {
			scratchVertex = vertexB;
			vertexB = vertexC;
			vertexC = scratchVertex;
		}

		if ((int) vertexA.posY >> 16 > (int) vertexB.posY >> 16) {
			scratchVertex = vertexA;
			vertexA = vertexB;
			vertexB = scratchVertex;
		}

		vertexX0 = (int) vertexA.posX;
		vertexX1 = (int) vertexB.posX;
		vertexX2 = (int) vertexC.posX;
		vertexY0 = (int) vertexA.posY;
		vertexY1 = (int) vertexB.posY;
		vertexY2 = (int) vertexC.posY;
		row0 = vertexY0 >> 16;
		row1 = vertexY1 >> 16;
		row2 = vertexY2 >> 16;
		mapV0 = vertexA.texV;
		mapU0 = vertexA.texU;
		mapV1 = vertexB.texV;
		mapU1 = vertexB.texU;
		mapV2 = vertexC.texV;
		mapU2 = vertexC.texU;
		// Shade channels come from the vertex fields: red from blue, green from alpha, blue from
		// intensity.
		lightBlue0 = vertexA.intensity;
		lightRed0 = vertexA.blue;
		lightGreen0 = vertexA.alpha;
		lightRed1 = vertexB.blue;
		lightGreen1 = vertexB.alpha;
		lightBlue1 = vertexB.intensity;
		lightRed2 = vertexC.blue;
		lightGreen2 = vertexC.alpha;
		lightBlue2 = vertexC.intensity;
		if (row0 != row2) {
			longXStep = SubballDemo.divideFixed(vertexX2 - vertexX0, vertexY2 - vertexY0);
			longUStep = SubballDemo.divideFixed(mapU2 - mapU0, vertexY2 - vertexY0);
			longVStep = SubballDemo.divideFixed(mapV2 - mapV0, vertexY2 - vertexY0);
			// Long-edge per-row shade steps, computed with the same divisor as the texture steps
			// so all values follow the same edge.
			longRedStep = SubballDemo.divideFixed(lightRed2 - lightRed0, vertexY2 - vertexY0);
			longGreenStep = SubballDemo.divideFixed(lightGreen2 - lightGreen0, vertexY2 - vertexY0);
			longBlueStep = SubballDemo.divideFixed(lightBlue2 - lightBlue0, vertexY2 - vertexY0);
			midSpanWidth = SubballDemo.multiplyFixed(longXStep, vertexY1 - vertexY0);
			midSpanWidth = vertexX1 - vertexX0 - midSpanWidth;
			if (midSpanWidth != 0) {
				spanUStep = SubballDemo
						.divideFixed(mapU1 - mapU0 - SubballDemo.multiplyFixed(longUStep, vertexY1 - vertexY0), midSpanWidth);
				spanVStep = SubballDemo
						.divideFixed(mapV1 - mapV0 - SubballDemo.multiplyFixed(longVStep, vertexY1 - vertexY0), midSpanWidth);
				// Per-pixel shade steps: the shade gap between the middle vertex and the long edge
				// on the middle row, divided by midSpanWidth.
				spanRedStep = SubballDemo
						.divideFixed(
								lightRed1 - lightRed0 - SubballDemo.multiplyFixed(longRedStep, vertexY1 - vertexY0),
								midSpanWidth);
				spanGreenStep = SubballDemo
						.divideFixed(
								lightGreen1 - lightGreen0 - SubballDemo.multiplyFixed(longGreenStep, vertexY1 - vertexY0),
								midSpanWidth);
				spanBlueStep = SubballDemo.divideFixed(
						lightBlue1 - lightBlue0 - SubballDemo.multiplyFixed(longBlueStep, vertexY1 - vertexY0),
						midSpanWidth);
			} else {
				spanUStep = 0;
				spanVStep = 0;
				spanRedStep = 0;
				spanGreenStep = 0;
				spanBlueStep = 0;
			}

			// Every edge value, texture and shade, starts at the top vertex.
			edgeUA = edgeUB = mapU0;
			edgeVA = edgeVB = mapV0;
			edgeRedA = edgeRedB = lightRed0;
			edgeGreenA = edgeGreenB = lightGreen0;
			edgeBlueA = edgeBlueB = lightBlue0;
			xEdgeB = vertexX0;
			xEdgeA = vertexX0;
			if (row0 != row1) {
				shortXStep = SubballDemo.divideFixed(vertexX1 - vertexX0, vertexY1 - vertexY0);
				shortUStep = SubballDemo.divideFixed(mapU1 - mapU0, vertexY1 - vertexY0);
				shortVStep = SubballDemo.divideFixed(mapV1 - mapV0, vertexY1 - vertexY0);
				shortRedStep = SubballDemo.divideFixed(lightRed1 - lightRed0, vertexY1 - vertexY0);
				shortGreenStep = SubballDemo.divideFixed(lightGreen1 - lightGreen0, vertexY1 - vertexY0);
				shortBlueStep = SubballDemo.divideFixed(lightBlue1 - lightBlue0, vertexY1 - vertexY0);
				rowOffset = row0 * width;

				// Upper-half rows row0 to row1 - 1.
				for (rowIndex = row0; rowIndex < row1; ++rowIndex) {
					// Texture and shade of the span both start from whichever edge lies further
					// left.
					if (xEdgeA > xEdgeB) {
						spanStartX = xEdgeB >> 16;
						spanEndX = xEdgeA >> 16;
						spanU = edgeUB;
						spanV = edgeVB;
						spanRed = edgeRedB;
						spanGreen = edgeGreenB;
						spanBlue = edgeBlueB;
					} else {
						spanStartX = xEdgeA >> 16;
						spanEndX = xEdgeB >> 16;
						spanU = edgeUA;
						spanV = edgeVA;
						spanRed = edgeRedA;
						spanGreen = edgeGreenA;
						spanBlue = edgeBlueA;
					}

					if (spanStartX != spanEndX) {
						spanWidth = spanEndX - spanStartX;
						dstIndex = spanStartX + rowOffset;

						for (spanPixel = 0; spanPixel < spanWidth; ++spanPixel) {
							texel = this.texturePixels[(spanU >> this.textureCoordShift & this.textureMask)
									+ ((spanV >> this.textureCoordShift & this.textureMask)
											<< this.textureWidthShift)];
							colorR = texel >> 16 & 255;
							colorG = texel >> 8 & 255;
							colorB = texel & 255;
							// Shade 16384 leaves a channel unchanged after the shift by 14: 200
							// times 16384 shifted right by 14 gives 200. Shade 32768 doubles it to
							// 400, which the cap below turns into 255.
							colorR = colorR * spanRed;
							colorG = colorG * spanGreen;
							colorB = colorB * spanBlue;
							colorR >>= 14;
							colorG >>= 14;
							colorB >>= 14;
							// Caps each channel at 255 so it stays inside its byte when packed.
							if (colorR > 255) {
								colorR = 255;
							}

							if (colorG > 255) {
								colorG = 255;
							}

							if (colorB > 255) {
								colorB = 255;
							}

							targetPixels[dstIndex++] = (colorR << 16) + (colorG << 8) + colorB;
							spanU += spanUStep;
							spanV += spanVStep;
							spanRed += spanRedStep;
							spanGreen += spanGreenStep;
							spanBlue += spanBlueStep;
						}
					}

					// Per-row advance of X, texture coordinates and shade on both edges.
					rowOffset += width;
					xEdgeA += shortXStep;
					xEdgeB += longXStep;
					edgeUA += shortUStep;
					edgeUB += longUStep;
					edgeVA += shortVStep;
					edgeVB += longVStep;
					edgeRedA += shortRedStep;
					edgeRedB += longRedStep;
					edgeGreenA += shortGreenStep;
					edgeGreenB += longGreenStep;
					edgeBlueA += shortBlueStep;
					edgeBlueB += longBlueStep;
				}
			} else {
				// Flat top: short-edge texture and shade values start at the middle vertex.
				xEdgeA = vertexX1;
				edgeUA = mapU1;
				edgeVA = mapV1;
				edgeRedA = lightRed1;
				edgeGreenA = lightGreen1;
				edgeBlueA = lightBlue1;
			}

			if (row1 != row2) {
				// Short-edge steps for the lower half, from middle to bottom vertex.
				shortXStep = SubballDemo.divideFixed(vertexX2 - vertexX1, vertexY2 - vertexY1);
				shortUStep = SubballDemo.divideFixed(mapU2 - mapU1, vertexY2 - vertexY1);
				shortVStep = SubballDemo.divideFixed(mapV2 - mapV1, vertexY2 - vertexY1);
				shortRedStep = SubballDemo.divideFixed(lightRed2 - lightRed1, vertexY2 - vertexY1);
				shortGreenStep = SubballDemo.divideFixed(lightGreen2 - lightGreen1, vertexY2 - vertexY1);
				shortBlueStep = SubballDemo.divideFixed(lightBlue2 - lightBlue1, vertexY2 - vertexY1);
				// The short edge restarts at the middle vertex; the long edge keeps its values
				// from the upper half.
				xEdgeA = vertexX1;
				edgeUA = mapU1;
				edgeVA = mapV1;
				edgeRedA = lightRed1;
				edgeGreenA = lightGreen1;
				edgeBlueA = lightBlue1;
				rowOffset = row1 * width;

				for (rowIndex = row1; rowIndex < row2; ++rowIndex) {
					if (xEdgeA > xEdgeB) {
						spanStartX = xEdgeB >> 16;
						spanEndX = xEdgeA >> 16;
						spanU = edgeUB;
						spanV = edgeVB;
						spanRed = edgeRedB;
						spanGreen = edgeGreenB;
						spanBlue = edgeBlueB;
					} else {
						spanStartX = xEdgeA >> 16;
						spanEndX = xEdgeB >> 16;
						spanU = edgeUA;
						spanV = edgeVA;
						spanRed = edgeRedA;
						spanGreen = edgeGreenA;
						spanBlue = edgeBlueA;
					}

					if (spanStartX != spanEndX) {
						spanWidth = spanEndX - spanStartX;
						dstIndex = spanStartX + rowOffset;

						for (spanPixel = 0; spanPixel < spanWidth; ++spanPixel) {
							texel = this.texturePixels[(spanU >> this.textureCoordShift & this.textureMask)
									+ ((spanV >> this.textureCoordShift & this.textureMask)
											<< this.textureWidthShift)];
							colorR = texel >> 16 & 255;
							colorG = texel >> 8 & 255;
							colorB = texel & 255;
							// Same shade modulation as the upper half.
							colorR = colorR * spanRed;
							colorG = colorG * spanGreen;
							colorB = colorB * spanBlue;
							colorR >>= 14;
							colorG >>= 14;
							colorB >>= 14;
							if (colorR > 255) {
								colorR = 255;
							}

							if (colorG > 255) {
								colorG = 255;
							}

							if (colorB > 255) {
								colorB = 255;
							}

							targetPixels[dstIndex++] = (colorR << 16) + (colorG << 8) + colorB;
							spanU += spanUStep;
							spanV += spanVStep;
							spanRed += spanRedStep;
							spanGreen += spanGreenStep;
							spanBlue += spanBlueStep;
						}
					}

					rowOffset += width;
					xEdgeA += shortXStep;
					xEdgeB += longXStep;
					edgeUA += shortUStep;
					edgeUB += longUStep;
					edgeVA += shortVStep;
					edgeVB += longVStep;
					edgeRedA += shortRedStep;
					edgeRedB += longRedStep;
					edgeGreenA += shortGreenStep;
					edgeGreenB += longGreenStep;
					edgeBlueA += shortBlueStep;
					edgeBlueB += longBlueStep;
				}

			}
		}
	}

	public final void fillTintedAlpha(int width, Vertex2 vertexA, Vertex2 vertexB, Vertex2 vertexC, Texture texture,
			int red, int green, int blue, int alpha, int tileSize, int tileShift) {
		System.out.println("non implemented filler error.");
	}

	public final void fillTintedSubtractive(int width, Vertex2 vertexA, Vertex2 vertexB, Vertex2 vertexC, Texture texture,
			int red, int green, int blue, int tileSize, int tileShift) {
		System.out.println("non implemented filler error.");
	}

	public final void fillTintedAdditive(int width, Vertex2 vertexA, Vertex2 vertexB, Vertex2 vertexC, Texture texture,
			int red, int green, int blue, int tileSize, int tileShift) {
		System.out.println("non implemented filler error.");
	}

	/**
	 * Draws a texture scaled by one colour for the whole triangle. red, green and blue multiply
	 * the matching texel channels and each product is shifted right by 16, so a factor of 65536
	 * leaves a channel unchanged.
	 */
	public final void fillTintedSolid(int width, Vertex2 vertexA, Vertex2 vertexB, Vertex2 vertexC, Texture texture,
			int red, int green, int blue, int tileSize, int tileShift) {
		this.texturePixels = texture.pixels;
		this.textureWidthShift = texture.scaleInverseShift;
		this.textureCoordShift = texture.scaleShift;
		this.textureMask = texture.indexMask;
		if ((int) vertexA.posY >> 16 > (int) vertexC.posY >> 16) {
			scratchVertex = vertexC;
			vertexC = vertexA;
			vertexA = scratchVertex;
		}

		if ((int) vertexB.posY >> 16 > (int) vertexC.posY >> 16) {
			scratchVertex = vertexB;
			vertexB = vertexC;
			vertexC = scratchVertex;
		}

		if ((int) vertexA.posY >> 16 > (int) vertexB.posY >> 16) {
			scratchVertex = vertexA;
			vertexA = vertexB;
			vertexB = scratchVertex;
		}

		vertexX0 = (int) vertexA.posX;
		vertexX1 = (int) vertexB.posX;
		vertexX2 = (int) vertexC.posX;
		vertexY0 = (int) vertexA.posY;
		vertexY1 = (int) vertexB.posY;
		vertexY2 = (int) vertexC.posY;
		row0 = vertexY0 >> 16;
		row1 = vertexY1 >> 16;
		row2 = vertexY2 >> 16;
		// Only first-texture coordinates are interpolated; the tint is constant across the
		// triangle.
		mapV0 = vertexA.texV;
		mapU0 = vertexA.texU;
		mapV1 = vertexB.texV;
		mapU1 = vertexB.texU;
		mapV2 = vertexC.texV;
		mapU2 = vertexC.texU;
		if (row0 != row2) {
			longXStep = SubballDemo.divideFixed(vertexX2 - vertexX0, vertexY2 - vertexY0);
			longUStep = SubballDemo.divideFixed(mapU2 - mapU0, vertexY2 - vertexY0);
			longVStep = SubballDemo.divideFixed(mapV2 - mapV0, vertexY2 - vertexY0);
			// Signed gap between the middle vertex and the long edge on the middle row, the
			// divisor for the per-pixel U and V steps.
			midSpanWidth = SubballDemo.multiplyFixed(longXStep, vertexY1 - vertexY0);
			midSpanWidth = vertexX1 - vertexX0 - midSpanWidth;
			if (midSpanWidth != 0) {
				spanUStep = SubballDemo
						.divideFixed(mapU1 - mapU0 - SubballDemo.multiplyFixed(longUStep, vertexY1 - vertexY0), midSpanWidth);
				spanVStep = SubballDemo
						.divideFixed(mapV1 - mapV0 - SubballDemo.multiplyFixed(longVStep, vertexY1 - vertexY0), midSpanWidth);
			} else {
				spanUStep = 0;
				spanVStep = 0;
			}

			// U, V and X of both edges start at the top vertex.
			edgeUA = edgeUB = mapU0;
			edgeVA = edgeVB = mapV0;
			xEdgeB = vertexX0;
			xEdgeA = vertexX0;
			if (row0 != row1) {
				shortXStep = SubballDemo.divideFixed(vertexX1 - vertexX0, vertexY1 - vertexY0);
				shortUStep = SubballDemo.divideFixed(mapU1 - mapU0, vertexY1 - vertexY0);
				shortVStep = SubballDemo.divideFixed(mapV1 - mapV0, vertexY1 - vertexY0);
				rowOffset = row0 * width;

				// Upper-half rows row0 to row1 - 1.
				for (rowIndex = row0; rowIndex < row1; ++rowIndex) {
					if (xEdgeA > xEdgeB) {
						spanStartX = xEdgeB >> 16;
						spanEndX = xEdgeA >> 16;
						spanU = edgeUB;
						spanV = edgeVB;
					} else {
						spanStartX = xEdgeA >> 16;
						spanEndX = xEdgeB >> 16;
						spanU = edgeUA;
						spanV = edgeVA;
					}

					if (spanStartX != spanEndX) {
						spanWidth = spanEndX - spanStartX;
						dstIndex = spanStartX + rowOffset;

						for (spanPixel = 0; spanPixel < spanWidth; ++spanPixel) {
							texel = this.texturePixels[(spanU >> this.textureCoordShift & this.textureMask)
									+ ((spanV >> this.textureCoordShift & this.textureMask)
											<< this.textureWidthShift)];
							colorR = texel >> 16 & 255;
							colorG = texel >> 8 & 255;
							colorB = texel & 255;
							// Factor 32768 halves a channel: 200 times 32768 shifted right by 16
							// gives 100. Factors above 65536 brighten, and the caps below hold the
							// result at 255.
							colorR = colorR * red;
							colorG = colorG * green;
							colorB = colorB * blue;
							colorR >>= 16;
							colorG >>= 16;
							colorB >>= 16;
							if (colorR > 255) {
								colorR = 255;
							}

							if (colorG > 255) {
								colorG = 255;
							}

							if (colorB > 255) {
								colorB = 255;
							}

							// Output is rebuilt from the three channels, so its top byte is zero.
							targetPixels[dstIndex++] = (colorR << 16) + (colorG << 8) + colorB;
							spanU += spanUStep;
							spanV += spanVStep;
						}
					}

					rowOffset += width;
					xEdgeA += shortXStep;
					xEdgeB += longXStep;
					edgeUA += shortUStep;
					edgeUB += longUStep;
					edgeVA += shortVStep;
					edgeVB += longVStep;
				}
			} else {
				// Flat top: short edge begins at the middle vertex.
				xEdgeA = vertexX1;
				edgeUA = mapU1;
				edgeVA = mapV1;
			}

			if (row1 != row2) {
				shortXStep = SubballDemo.divideFixed(vertexX2 - vertexX1, vertexY2 - vertexY1);
				shortUStep = SubballDemo.divideFixed(mapU2 - mapU1, vertexY2 - vertexY1);
				shortVStep = SubballDemo.divideFixed(mapV2 - mapV1, vertexY2 - vertexY1);
				// The short edge restarts at the middle vertex for the lower half; the long edge
				// continues.
				xEdgeA = vertexX1;
				edgeUA = mapU1;
				edgeVA = mapV1;
				rowOffset = row1 * width;

				for (rowIndex = row1; rowIndex < row2; ++rowIndex) {
					if (xEdgeA > xEdgeB) {
						spanStartX = xEdgeB >> 16;
						spanEndX = xEdgeA >> 16;
						spanU = edgeUB;
						spanV = edgeVB;
					} else {
						spanStartX = xEdgeA >> 16;
						spanEndX = xEdgeB >> 16;
						spanU = edgeUA;
						spanV = edgeVA;
					}

					if (spanStartX != spanEndX) {
						spanWidth = spanEndX - spanStartX;
						dstIndex = spanStartX + rowOffset;

						for (spanPixel = 0; spanPixel < spanWidth; ++spanPixel) {
							texel = this.texturePixels[(spanU >> this.textureCoordShift & this.textureMask)
									+ ((spanV >> this.textureCoordShift & this.textureMask)
											<< this.textureWidthShift)];
							colorR = texel >> 16 & 255;
							colorG = texel >> 8 & 255;
							colorB = texel & 255;
							// Same tint step as the upper half.
							colorR = colorR * red;
							colorG = colorG * green;
							colorB = colorB * blue;
							colorR >>= 16;
							colorG >>= 16;
							colorB >>= 16;
							if (colorR > 255) {
								colorR = 255;
							}

							if (colorG > 255) {
								colorG = 255;
							}

							if (colorB > 255) {
								colorB = 255;
							}

							targetPixels[dstIndex++] = (colorR << 16) + (colorG << 8) + colorB;
							spanU += spanUStep;
							spanV += spanVStep;
						}
					}

					rowOffset += width;
					xEdgeA += shortXStep;
					xEdgeB += longXStep;
					edgeUA += shortUStep;
					edgeUB += longUStep;
					edgeVA += shortVStep;
					edgeVB += longVStep;
				}

			}
		}
	}

	public final void fillTexturedAlpha(int width, Vertex2 vertexA, Vertex2 vertexB, Vertex2 vertexC, Texture texture,
			int alpha, int tileSize, int tileShift) {
		System.out.println("non implemented filler error.");
	}

	/**
	 * Darkens the existing pixels by the texture: each destination channel has the texel's
	 * matching channel subtracted and is floored at 0. The buffer must already hold the picture to
	 * be darkened.
	 */
	public final void fillTexturedSubtractive(int width, Vertex2 vertexA, Vertex2 vertexB, Vertex2 vertexC,
			Texture texture, int tileSize, int tileShift) {
		this.texturePixels = texture.pixels;
		this.textureWidthShift = texture.scaleInverseShift;
		this.textureCoordShift = texture.scaleShift;
		this.textureMask = texture.indexMask;
		if ((int) vertexA.posY >> 16 > (int) vertexC.posY >> 16) {
			scratchVertex = vertexC;
			vertexC = vertexA;
			vertexA = scratchVertex;
		}

		if ((int) vertexB.posY >> 16 > (int) vertexC.posY >> 16) {
			scratchVertex = vertexB;
			vertexB = vertexC;
			vertexC = scratchVertex;
		}

		if ((int) vertexA.posY >> 16 > (int) vertexB.posY >> 16) {
			scratchVertex = vertexA;
			vertexA = vertexB;
			vertexB = scratchVertex;
		}

		vertexX0 = (int) vertexA.posX;
		vertexX1 = (int) vertexB.posX;
		vertexX2 = (int) vertexC.posX;
		vertexY0 = (int) vertexA.posY;
		vertexY1 = (int) vertexB.posY;
		vertexY2 = (int) vertexC.posY;
		row0 = vertexY0 >> 16;
		row1 = vertexY1 >> 16;
		row2 = vertexY2 >> 16;
		mapV0 = vertexA.texV;
		mapU0 = vertexA.texU;
		mapV1 = vertexB.texV;
		mapU1 = vertexB.texU;
		mapV2 = vertexC.texV;
		mapU2 = vertexC.texU;
		// Edge and span setup matches the other single-texture fillers; only the pixel step
		// differs.
		if (row0 != row2) {
			longXStep = SubballDemo.divideFixed(vertexX2 - vertexX0, vertexY2 - vertexY0);
			longUStep = SubballDemo.divideFixed(mapU2 - mapU0, vertexY2 - vertexY0);
			longVStep = SubballDemo.divideFixed(mapV2 - mapV0, vertexY2 - vertexY0);
			midSpanWidth = SubballDemo.multiplyFixed(longXStep, vertexY1 - vertexY0);
			midSpanWidth = vertexX1 - vertexX0 - midSpanWidth;
			if (midSpanWidth != 0) {
				spanUStep = SubballDemo
						.divideFixed(mapU1 - mapU0 - SubballDemo.multiplyFixed(longUStep, vertexY1 - vertexY0), midSpanWidth);
				spanVStep = SubballDemo
						.divideFixed(mapV1 - mapV0 - SubballDemo.multiplyFixed(longVStep, vertexY1 - vertexY0), midSpanWidth);
			} else {
				spanUStep = 0;
				spanVStep = 0;
			}

			edgeUA = edgeUB = mapU0;
			edgeVA = edgeVB = mapV0;
			xEdgeB = vertexX0;
			xEdgeA = vertexX0;
			if (row0 != row1) {
				shortXStep = SubballDemo.divideFixed(vertexX1 - vertexX0, vertexY1 - vertexY0);
				shortUStep = SubballDemo.divideFixed(mapU1 - mapU0, vertexY1 - vertexY0);
				shortVStep = SubballDemo.divideFixed(mapV1 - mapV0, vertexY1 - vertexY0);
				rowOffset = row0 * width;

				for (rowIndex = row0; rowIndex < row1; ++rowIndex) {
					if (xEdgeA > xEdgeB) {
						spanStartX = xEdgeB >> 16;
						spanEndX = xEdgeA >> 16;
						spanU = edgeUB;
						spanV = edgeVB;
					} else {
						spanStartX = xEdgeA >> 16;
						spanEndX = xEdgeB >> 16;
						spanU = edgeUA;
						spanV = edgeVA;
					}

					if (spanStartX != spanEndX) {
						spanWidth = spanEndX - spanStartX;
						dstIndex = spanStartX + rowOffset;

						for (spanPixel = 0; spanPixel < spanWidth; ++spanPixel) {
							// Reads the destination pixel before sampling; both pass through
							// texel, so this order matters.
							texel = targetPixels[dstIndex];
							colorR = texel >> 16 & 255;
							colorG = texel >> 8 & 255;
							colorB = texel & 255;
							texel = this.texturePixels[(spanU >> this.textureCoordShift & this.textureMask)
									+ ((spanV >> this.textureCoordShift & this.textureMask)
											<< this.textureWidthShift)];
							// Example: destination red 120 minus texel red 200 is -80, set to 0
							// below; 200 minus 50 stays 150.
							colorR -= texel >> 16 & 255;
							colorG -= texel >> 8 & 255;
							colorB -= texel & 255;
							if (colorR < 0) {
								colorR = 0;
							}

							if (colorG < 0) {
								colorG = 0;
							}

							if (colorB < 0) {
								colorB = 0;
							}

							// Each channel is in 0..255 here, so packing needs no mask; the top
							// byte of the result is zero.
							targetPixels[dstIndex++] = (colorR << 16) + (colorG << 8) + colorB;
							spanU += spanUStep;
							spanV += spanVStep;
						}
					}

					rowOffset += width;
					xEdgeA += shortXStep;
					xEdgeB += longXStep;
					edgeUA += shortUStep;
					edgeUB += longUStep;
					edgeVA += shortVStep;
					edgeVB += longVStep;
				}
			} else {
				// Flat top: short edge begins at the middle vertex.
				xEdgeA = vertexX1;
				edgeUA = mapU1;
				edgeVA = mapV1;
			}

			if (row1 != row2) {
				shortXStep = SubballDemo.divideFixed(vertexX2 - vertexX1, vertexY2 - vertexY1);
				shortUStep = SubballDemo.divideFixed(mapU2 - mapU1, vertexY2 - vertexY1);
				shortVStep = SubballDemo.divideFixed(mapV2 - mapV1, vertexY2 - vertexY1);
				// Short edge restarts at the middle vertex for the lower half.
				xEdgeA = vertexX1;
				edgeUA = mapU1;
				edgeVA = mapV1;
				rowOffset = row1 * width;

				for (rowIndex = row1; rowIndex < row2; ++rowIndex) {
					if (xEdgeA > xEdgeB) {
						spanStartX = xEdgeB >> 16;
						spanEndX = xEdgeA >> 16;
						spanU = edgeUB;
						spanV = edgeVB;
					} else {
						spanStartX = xEdgeA >> 16;
						spanEndX = xEdgeB >> 16;
						spanU = edgeUA;
						spanV = edgeVA;
					}

					if (spanStartX != spanEndX) {
						spanWidth = spanEndX - spanStartX;
						dstIndex = spanStartX + rowOffset;

						for (spanPixel = 0; spanPixel < spanWidth; ++spanPixel) {
							// Destination read first, as in the upper half.
							texel = targetPixels[dstIndex];
							colorR = texel >> 16 & 255;
							colorG = texel >> 8 & 255;
							colorB = texel & 255;
							texel = this.texturePixels[(spanU >> this.textureCoordShift & this.textureMask)
									+ ((spanV >> this.textureCoordShift & this.textureMask)
											<< this.textureWidthShift)];
							colorR -= texel >> 16 & 255;
							colorG -= texel >> 8 & 255;
							colorB -= texel & 255;
							if (colorR < 0) {
								colorR = 0;
							}

							if (colorG < 0) {
								colorG = 0;
							}

							if (colorB < 0) {
								colorB = 0;
							}

							targetPixels[dstIndex++] = (colorR << 16) + (colorG << 8) + colorB;
							spanU += spanUStep;
							spanV += spanVStep;
						}
					}

					rowOffset += width;
					xEdgeA += shortXStep;
					xEdgeB += longXStep;
					edgeUA += shortUStep;
					edgeUB += longUStep;
					edgeVA += shortVStep;
					edgeVB += longVStep;
				}

			}
		}
	}

	/**
	 * Brightens the existing pixels by adding the texel's channels to the destination's, each sum
	 * capped at 255.
	 */
	public final void fillTexturedAdditive(int width, Vertex2 vertexA, Vertex2 vertexB, Vertex2 vertexC, Texture texture,
			int tileSize, int tileShift) {
		this.texturePixels = texture.pixels;
		this.textureWidthShift = texture.scaleInverseShift;
		this.textureCoordShift = texture.scaleShift;
		this.textureMask = texture.indexMask;
		if ((int) vertexA.posY >> 16 > (int) vertexC.posY >> 16) {
			scratchVertex = vertexC;
			vertexC = vertexA;
			vertexA = scratchVertex;
		}

		if ((int) vertexB.posY >> 16 > (int) vertexC.posY >> 16) {
			scratchVertex = vertexB;
			vertexB = vertexC;
			vertexC = scratchVertex;
		}

		if ((int) vertexA.posY >> 16 > (int) vertexB.posY >> 16) {
			scratchVertex = vertexA;
			vertexA = vertexB;
			vertexB = scratchVertex;
		}

		vertexX0 = (int) vertexA.posX;
		vertexX1 = (int) vertexB.posX;
		vertexX2 = (int) vertexC.posX;
		vertexY0 = (int) vertexA.posY;
		vertexY1 = (int) vertexB.posY;
		vertexY2 = (int) vertexC.posY;
		row0 = vertexY0 >> 16;
		row1 = vertexY1 >> 16;
		row2 = vertexY2 >> 16;
		mapV0 = vertexA.texV;
		mapU0 = vertexA.texU;
		mapV1 = vertexB.texV;
		mapU1 = vertexB.texU;
		mapV2 = vertexC.texV;
		mapU2 = vertexC.texU;
		// Setup matches fillTexturedSubtractive; only the per-pixel blend differs.
		if (row0 != row2) {
			longXStep = SubballDemo.divideFixed(vertexX2 - vertexX0, vertexY2 - vertexY0);
			longUStep = SubballDemo.divideFixed(mapU2 - mapU0, vertexY2 - vertexY0);
			longVStep = SubballDemo.divideFixed(mapV2 - mapV0, vertexY2 - vertexY0);
			midSpanWidth = SubballDemo.multiplyFixed(longXStep, vertexY1 - vertexY0);
			midSpanWidth = vertexX1 - vertexX0 - midSpanWidth;
			if (midSpanWidth != 0) {
				spanUStep = SubballDemo
						.divideFixed(mapU1 - mapU0 - SubballDemo.multiplyFixed(longUStep, vertexY1 - vertexY0), midSpanWidth);
				spanVStep = SubballDemo
						.divideFixed(mapV1 - mapV0 - SubballDemo.multiplyFixed(longVStep, vertexY1 - vertexY0), midSpanWidth);
			} else {
				spanUStep = 0;
				spanVStep = 0;
			}

			edgeUA = edgeUB = mapU0;
			edgeVA = edgeVB = mapV0;
			xEdgeB = vertexX0;
			xEdgeA = vertexX0;
			if (row0 != row1) {
				shortXStep = SubballDemo.divideFixed(vertexX1 - vertexX0, vertexY1 - vertexY0);
				shortUStep = SubballDemo.divideFixed(mapU1 - mapU0, vertexY1 - vertexY0);
				shortVStep = SubballDemo.divideFixed(mapV1 - mapV0, vertexY1 - vertexY0);
				rowOffset = row0 * width;

				for (rowIndex = row0; rowIndex < row1; ++rowIndex) {
					if (xEdgeA > xEdgeB) {
						spanStartX = xEdgeB >> 16;
						spanEndX = xEdgeA >> 16;
						spanU = edgeUB;
						spanV = edgeVB;
					} else {
						spanStartX = xEdgeA >> 16;
						spanEndX = xEdgeB >> 16;
						spanU = edgeUA;
						spanV = edgeVA;
					}

					if (spanStartX != spanEndX) {
						spanWidth = spanEndX - spanStartX;
						dstIndex = spanStartX + rowOffset;

						for (spanPixel = 0; spanPixel < spanWidth; ++spanPixel) {
							texel = this.texturePixels[(spanU >> this.textureCoordShift & this.textureMask)
									+ ((spanV >> this.textureCoordShift & this.textureMask)
											<< this.textureWidthShift)];
							colorR = texel >> 16 & 255;
							colorG = texel >> 8 & 255;
							colorB = texel & 255;
							// The texel channels are already extracted, so texel can be reused for
							// the destination pixel.
							texel = targetPixels[dstIndex];
							// Example: 200 plus 100 is 300, capped to 255 below; 100 plus 50 stays
							// 150.
							colorR += texel >> 16 & 255;
							colorG += texel >> 8 & 255;
							colorB += texel & 255;
							if (colorR > 255) {
								colorR = 255;
							}

							if (colorG > 255) {
								colorG = 255;
							}

							if (colorB > 255) {
								colorB = 255;
							}

							targetPixels[dstIndex++] = (colorR << 16) + (colorG << 8) + colorB;
							spanU += spanUStep;
							spanV += spanVStep;
						}
					}

					rowOffset += width;
					xEdgeA += shortXStep;
					xEdgeB += longXStep;
					edgeUA += shortUStep;
					edgeUB += longUStep;
					edgeVA += shortVStep;
					edgeVB += longVStep;
				}
			} else {
				// Flat top: short edge begins at the middle vertex.
				xEdgeA = vertexX1;
				edgeUA = mapU1;
				edgeVA = mapV1;
			}

			if (row1 != row2) {
				shortXStep = SubballDemo.divideFixed(vertexX2 - vertexX1, vertexY2 - vertexY1);
				shortUStep = SubballDemo.divideFixed(mapU2 - mapU1, vertexY2 - vertexY1);
				shortVStep = SubballDemo.divideFixed(mapV2 - mapV1, vertexY2 - vertexY1);
				// Short edge restarts at the middle vertex; the long edge continues from the upper
				// half.
				xEdgeA = vertexX1;
				edgeUA = mapU1;
				edgeVA = mapV1;
				rowOffset = row1 * width;

				for (rowIndex = row1; rowIndex < row2; ++rowIndex) {
					if (xEdgeA > xEdgeB) {
						spanStartX = xEdgeB >> 16;
						spanEndX = xEdgeA >> 16;
						spanU = edgeUB;
						spanV = edgeVB;
					} else {
						spanStartX = xEdgeA >> 16;
						spanEndX = xEdgeB >> 16;
						spanU = edgeUA;
						spanV = edgeVA;
					}

					if (spanStartX != spanEndX) {
						spanWidth = spanEndX - spanStartX;
						dstIndex = spanStartX + rowOffset;

						for (spanPixel = 0; spanPixel < spanWidth; ++spanPixel) {
							texel = this.texturePixels[(spanU >> this.textureCoordShift & this.textureMask)
									+ ((spanV >> this.textureCoordShift & this.textureMask)
											<< this.textureWidthShift)];
							colorR = texel >> 16 & 255;
							colorG = texel >> 8 & 255;
							colorB = texel & 255;
							// Destination read after the texel channels are taken, as in the upper
							// half.
							texel = targetPixels[dstIndex];
							colorR += texel >> 16 & 255;
							colorG += texel >> 8 & 255;
							colorB += texel & 255;
							if (colorR > 255) {
								colorR = 255;
							}

							if (colorG > 255) {
								colorG = 255;
							}

							if (colorB > 255) {
								colorB = 255;
							}

							targetPixels[dstIndex++] = (colorR << 16) + (colorG << 8) + colorB;
							spanU += spanUStep;
							spanV += spanVStep;
						}
					}

					rowOffset += width;
					xEdgeA += shortXStep;
					xEdgeB += longXStep;
					edgeUA += shortUStep;
					edgeUB += longUStep;
					edgeVA += shortVStep;
					edgeVB += longVStep;
				}

			}
		}
	}

	/**
	 * Draws the texture unchanged: each covered pixel receives the sampled texel with no
	 * arithmetic on its channels.
	 */
	public final void fillTexturedSolid(int width, Vertex2 vertexA, Vertex2 vertexB, Vertex2 vertexC,
			Texture texture, int tileSize, int tileShift) {
		this.texturePixels = texture.pixels;
		this.textureWidthShift = texture.scaleInverseShift;
		this.textureCoordShift = texture.scaleShift;
		this.textureMask = texture.indexMask;
		if ((int) vertexA.posY >> 16 > (int) vertexC.posY >> 16) {
			scratchVertex = vertexC;
			vertexC = vertexA;
			vertexA = scratchVertex;
		}

		if ((int) vertexB.posY >> 16 > (int) vertexC.posY >> 16) {
			scratchVertex = vertexB;
			vertexB = vertexC;
			vertexC = scratchVertex;
		}

		if ((int) vertexA.posY >> 16 > (int) vertexB.posY >> 16) {
			scratchVertex = vertexA;
			vertexA = vertexB;
			vertexB = scratchVertex;
		}

		vertexX0 = (int) vertexA.posX;
		vertexX1 = (int) vertexB.posX;
		vertexX2 = (int) vertexC.posX;
		vertexY0 = (int) vertexA.posY;
		vertexY1 = (int) vertexB.posY;
		vertexY2 = (int) vertexC.posY;
		row0 = vertexY0 >> 16;
		row1 = vertexY1 >> 16;
		row2 = vertexY2 >> 16;
		mapV0 = vertexA.texV;
		mapU0 = vertexA.texU;
		mapV1 = vertexB.texV;
		mapU1 = vertexB.texU;
		mapV2 = vertexC.texV;
		mapU2 = vertexC.texU;
		if (row0 != row2) {
			longXStep = SubballDemo.divideFixed(vertexX2 - vertexX0, vertexY2 - vertexY0);
			longUStep = SubballDemo.divideFixed(mapU2 - mapU0, vertexY2 - vertexY0);
			longVStep = SubballDemo.divideFixed(mapV2 - mapV0, vertexY2 - vertexY0);
			midSpanWidth = SubballDemo.multiplyFixed(longXStep, vertexY1 - vertexY0);
			midSpanWidth = vertexX1 - vertexX0 - midSpanWidth;
			if (midSpanWidth != 0) {
				spanUStep = SubballDemo
						.divideFixed(mapU1 - mapU0 - SubballDemo.multiplyFixed(longUStep, vertexY1 - vertexY0), midSpanWidth);
				spanVStep = SubballDemo
						.divideFixed(mapV1 - mapV0 - SubballDemo.multiplyFixed(longVStep, vertexY1 - vertexY0), midSpanWidth);
			} else {
				spanUStep = 0;
				spanVStep = 0;
			}

			edgeUA = edgeUB = mapU0;
			edgeVA = edgeVB = mapV0;
			xEdgeB = vertexX0;
			xEdgeA = vertexX0;
			if (row0 != row1) {
				shortXStep = SubballDemo.divideFixed(vertexX1 - vertexX0, vertexY1 - vertexY0);
				shortUStep = SubballDemo.divideFixed(mapU1 - mapU0, vertexY1 - vertexY0);
				shortVStep = SubballDemo.divideFixed(mapV1 - mapV0, vertexY1 - vertexY0);
				rowOffset = row0 * width;

				for (rowIndex = row0; rowIndex < row1; ++rowIndex) {
					if (xEdgeA > xEdgeB) {
						spanStartX = xEdgeB >> 16;
						spanEndX = xEdgeA >> 16;
						spanU = edgeUB;
						spanV = edgeVB;
					} else {
						spanStartX = xEdgeA >> 16;
						spanEndX = xEdgeB >> 16;
						spanU = edgeUA;
						spanV = edgeVA;
					}

					if (spanStartX != spanEndX) {
						spanWidth = spanEndX - spanStartX;
						dstIndex = spanStartX + rowOffset;

						for (spanPixel = 0; spanPixel < spanWidth; ++spanPixel) {
							// Unlike the blended fillers, the texel is stored whole, including any
							// bits above the low 24.
							targetPixels[dstIndex++] = this.texturePixels[(spanU >> this.textureCoordShift & this.textureMask)
									+ ((spanV >> this.textureCoordShift & this.textureMask)
											<< this.textureWidthShift)];
							spanU += spanUStep;
							spanV += spanVStep;
						}
					}

					rowOffset += width;
					xEdgeA += shortXStep;
					xEdgeB += longXStep;
					edgeUA += shortUStep;
					edgeUB += longUStep;
					edgeVA += shortVStep;
					edgeVB += longVStep;
				}
			} else {
				// Flat top: short edge begins at the middle vertex.
				xEdgeA = vertexX1;
				edgeUA = mapU1;
				edgeVA = mapV1;
			}

			if (row1 != row2) {
				shortXStep = SubballDemo.divideFixed(vertexX2 - vertexX1, vertexY2 - vertexY1);
				shortUStep = SubballDemo.divideFixed(mapU2 - mapU1, vertexY2 - vertexY1);
				shortVStep = SubballDemo.divideFixed(mapV2 - mapV1, vertexY2 - vertexY1);
				xEdgeA = vertexX1;
				edgeUA = mapU1;
				edgeVA = mapV1;
				rowOffset = row1 * width;

				for (rowIndex = row1; rowIndex < row2; ++rowIndex) {
					if (xEdgeA > xEdgeB) {
						spanStartX = xEdgeB >> 16;
						spanEndX = xEdgeA >> 16;
						spanU = edgeUB;
						spanV = edgeVB;
					} else {
						spanStartX = xEdgeA >> 16;
						spanEndX = xEdgeB >> 16;
						spanU = edgeUA;
						spanV = edgeVA;
					}

					if (spanStartX != spanEndX) {
						spanWidth = spanEndX - spanStartX;
						dstIndex = spanStartX + rowOffset;

						for (spanPixel = 0; spanPixel < spanWidth; ++spanPixel) {
							// Same direct copy in the lower half.
							targetPixels[dstIndex++] = this.texturePixels[(spanU >> this.textureCoordShift & this.textureMask)
									+ ((spanV >> this.textureCoordShift & this.textureMask)
											<< this.textureWidthShift)];
							spanU += spanUStep;
							spanV += spanVStep;
						}
					}

					rowOffset += width;
					xEdgeA += shortXStep;
					xEdgeB += longXStep;
					edgeUA += shortUStep;
					edgeUB += longUStep;
					edgeVA += shortVStep;
					edgeVB += longVStep;
				}

			}
		}
	}

	public final void fillGouraudAlpha(int width, Vertex2 vertexA, Vertex2 vertexB, Vertex2 vertexC, int alpha,
			int tileSize, int tileShift) {
		System.out.println("non implemented filler error.");
	}

	public final void fillGouraudSubtractive(int width, Vertex2 vertexA, Vertex2 vertexB, Vertex2 vertexC, int tileSize,
			int tileShift) {
		System.out.println("non implemented filler error.");
	}

	public final void fillGouraudAdditive(int width, Vertex2 vertexA, Vertex2 vertexB, Vertex2 vertexC, int tileSize,
			int tileShift) {
		System.out.println("non implemented filler error.");
	}

	/**
	 * Fills with colour interpolated from three per-vertex shade values. Each channel's shade is
	 * walked down the edges and across spans, and the value shifted right by 8 becomes the output
	 * byte.
	 */
	public final void fillGouraudSolid(int width, Vertex2 vertexA, Vertex2 vertexB, Vertex2 vertexC, int tileSize,
			int tileShift) {
		if ((int) vertexA.posY >> 16 > (int) vertexC.posY >> 16) {
			scratchVertex = vertexC;
			vertexC = vertexA;
			vertexA = scratchVertex;
		}

		if ((int) vertexB.posY >> 16 > (int) vertexC.posY >> 16) {
			scratchVertex = vertexB;
			vertexB = vertexC;
			vertexC = scratchVertex;
		}

		if ((int) vertexA.posY >> 16 > (int) vertexB.posY >> 16) {
			scratchVertex = vertexA;
			vertexA = vertexB;
			vertexB = scratchVertex;
		}

		vertexX0 = (int) vertexA.posX;
		vertexX1 = (int) vertexB.posX;
		vertexX2 = (int) vertexC.posX;
		vertexY0 = (int) vertexA.posY;
		vertexY1 = (int) vertexB.posY;
		vertexY2 = (int) vertexC.posY;
		row0 = vertexY0 >> 16;
		row1 = vertexY1 >> 16;
		row2 = vertexY2 >> 16;
		// Red, green and blue shades come from the vertex fields blue, alpha and intensity.
		lightRed0 = vertexA.blue;
		lightGreen0 = vertexA.alpha;
		lightBlue0 = vertexA.intensity;
		lightRed1 = vertexB.blue;
		lightGreen1 = vertexB.alpha;
		lightBlue1 = vertexB.intensity;
		lightRed2 = vertexC.blue;
		lightGreen2 = vertexC.alpha;
		lightBlue2 = vertexC.intensity;
		if (row0 != row2) {
			longXStep = SubballDemo.divideFixed(vertexX2 - vertexX0, vertexY2 - vertexY0);
			longRedStep = SubballDemo.divideFixed(lightRed2 - lightRed0, vertexY2 - vertexY0);
			longGreenStep = SubballDemo.divideFixed(lightGreen2 - lightGreen0, vertexY2 - vertexY0);
			longBlueStep = SubballDemo.divideFixed(lightBlue2 - lightBlue0, vertexY2 - vertexY0);
			midSpanWidth = SubballDemo.multiplyFixed(longXStep, vertexY1 - vertexY0);
			midSpanWidth = vertexX1 - vertexX0 - midSpanWidth;
			// With no width on the middle row the span shade steps are 0 and each span takes its
			// left edge's shade throughout.
			if (midSpanWidth != 0) {
				spanRedStep = SubballDemo
						.divideFixed(
								lightRed1 - lightRed0 - SubballDemo.multiplyFixed(longRedStep, vertexY1 - vertexY0),
								midSpanWidth);
				spanGreenStep = SubballDemo
						.divideFixed(
								lightGreen1 - lightGreen0 - SubballDemo.multiplyFixed(longGreenStep, vertexY1 - vertexY0),
								midSpanWidth);
				spanBlueStep = SubballDemo.divideFixed(
						lightBlue1 - lightBlue0 - SubballDemo.multiplyFixed(longBlueStep, vertexY1 - vertexY0),
						midSpanWidth);
			} else {
				spanRedStep = 0;
				spanGreenStep = 0;
				spanBlueStep = 0;
			}

			// All edge shades and both X edges start at the top vertex.
			edgeRedA = edgeRedB = lightRed0;
			edgeGreenA = edgeGreenB = lightGreen0;
			edgeBlueA = edgeBlueB = lightBlue0;
			xEdgeB = vertexX0;
			xEdgeA = vertexX0;
			if (row0 != row1) {
				shortXStep = SubballDemo.divideFixed(vertexX1 - vertexX0, vertexY1 - vertexY0);
				shortRedStep = SubballDemo.divideFixed(lightRed1 - lightRed0, vertexY1 - vertexY0);
				shortGreenStep = SubballDemo.divideFixed(lightGreen1 - lightGreen0, vertexY1 - vertexY0);
				shortBlueStep = SubballDemo.divideFixed(lightBlue1 - lightBlue0, vertexY1 - vertexY0);
				rowOffset = row0 * width;

				for (rowIndex = row0; rowIndex < row1; ++rowIndex) {
					// The span's shades start from whichever edge lies further left.
					if (xEdgeA > xEdgeB) {
						spanStartX = xEdgeB >> 16;
						spanEndX = xEdgeA >> 16;
						spanRed = edgeRedB;
						spanGreen = edgeGreenB;
						spanBlue = edgeBlueB;
					} else {
						spanStartX = xEdgeA >> 16;
						spanEndX = xEdgeB >> 16;
						spanRed = edgeRedA;
						spanGreen = edgeGreenA;
						spanBlue = edgeBlueA;
					}

					if (spanStartX != spanEndX) {
						spanWidth = spanEndX - spanStartX;
						dstIndex = spanStartX + rowOffset;

						for (spanPixel = 0; spanPixel < spanWidth; ++spanPixel) {
							// There is no cap or mask, so the packing keeps channels apart only
							// while each shade stays within 0 to 65535, which gives 0 to 255 after
							// the shift. Example: 51200 shifted right by 8 gives 200.
							colorR = spanRed;
							colorG = spanGreen;
							colorB = spanBlue;
							colorR >>= 8;
							colorG >>= 8;
							colorB >>= 8;
							targetPixels[dstIndex++] = (colorR << 16) + (colorG << 8) + colorB;
							spanRed += spanRedStep;
							spanGreen += spanGreenStep;
							spanBlue += spanBlueStep;
						}
					}

					rowOffset += width;
					xEdgeA += shortXStep;
					xEdgeB += longXStep;
					edgeRedA += shortRedStep;
					edgeRedB += longRedStep;
					edgeGreenA += shortGreenStep;
					edgeGreenB += longGreenStep;
					edgeBlueA += shortBlueStep;
					edgeBlueB += longBlueStep;
				}
			} else {
				// Flat top: short edge starts at the middle vertex with its shades.
				xEdgeA = vertexX1;
				edgeRedA = lightRed1;
				edgeGreenA = lightGreen1;
				edgeBlueA = lightBlue1;
			}

			if (row1 != row2) {
				shortXStep = SubballDemo.divideFixed(vertexX2 - vertexX1, vertexY2 - vertexY1);
				shortRedStep = SubballDemo.divideFixed(lightRed2 - lightRed1, vertexY2 - vertexY1);
				shortGreenStep = SubballDemo.divideFixed(lightGreen2 - lightGreen1, vertexY2 - vertexY1);
				shortBlueStep = SubballDemo.divideFixed(lightBlue2 - lightBlue1, vertexY2 - vertexY1);
				// Short edge restarts at the middle vertex; the long edge continues.
				xEdgeA = vertexX1;
				edgeRedA = lightRed1;
				edgeGreenA = lightGreen1;
				edgeBlueA = lightBlue1;
				rowOffset = row1 * width;

				for (rowIndex = row1; rowIndex < row2; ++rowIndex) {
					if (xEdgeA > xEdgeB) {
						spanStartX = xEdgeB >> 16;
						spanEndX = xEdgeA >> 16;
						spanRed = edgeRedB;
						spanGreen = edgeGreenB;
						spanBlue = edgeBlueB;
					} else {
						spanStartX = xEdgeA >> 16;
						spanEndX = xEdgeB >> 16;
						spanRed = edgeRedA;
						spanGreen = edgeGreenA;
						spanBlue = edgeBlueA;
					}

					if (spanStartX != spanEndX) {
						spanWidth = spanEndX - spanStartX;
						dstIndex = spanStartX + rowOffset;

						for (spanPixel = 0; spanPixel < spanWidth; ++spanPixel) {
							// Same shade-to-byte step as the upper half.
							colorR = spanRed;
							colorG = spanGreen;
							colorB = spanBlue;
							colorR >>= 8;
							colorG >>= 8;
							colorB >>= 8;
							targetPixels[dstIndex++] = (colorR << 16) + (colorG << 8) + colorB;
							spanRed += spanRedStep;
							spanGreen += spanGreenStep;
							spanBlue += spanBlueStep;
						}
					}

					rowOffset += width;
					xEdgeA += shortXStep;
					xEdgeB += longXStep;
					edgeRedA += shortRedStep;
					edgeRedB += longRedStep;
					edgeGreenA += shortGreenStep;
					edgeGreenB += longGreenStep;
					edgeBlueA += shortBlueStep;
					edgeBlueB += longBlueStep;
				}

			}
		}
	}

	/**
	 * Blends one colour over the existing pixels by alpha: alpha weights the colour and 255 -
	 * alpha the destination, and the weighted sum is shifted right by 8. Only X is walked down the
	 * edges.
	 */
	public final void fillFlatAlpha(int width, Vertex2 vertexA, Vertex2 vertexB, Vertex2 vertexC, int color, int alpha,
			int tileSize, int tileShift) {
		// Colour channels are multiplied by alpha once per call rather than once per pixel.
		tintR = (color >> 16 & 255) * alpha;
		tintG = (color >> 8 & 255) * alpha;
		tintB = (color & 255) * alpha;
		if ((int) vertexA.posY >> 16 > (int) vertexC.posY >> 16) {
			scratchVertex = vertexC;
			vertexC = vertexA;
			vertexA = scratchVertex;
		}

		if ((int) vertexB.posY >> 16 > (int) vertexC.posY >> 16) {
			scratchVertex = vertexB;
			vertexB = vertexC;
			vertexC = scratchVertex;
		}

		if ((int) vertexA.posY >> 16 > (int) vertexB.posY >> 16) {
			scratchVertex = vertexA;
			vertexA = vertexB;
			vertexB = scratchVertex;
		}

		vertexX0 = (int) vertexA.posX;
		vertexY0 = (int) vertexA.posY;
		row0 = vertexY0 >> 16;
		vertexX1 = (int) vertexB.posX;
		vertexY1 = (int) vertexB.posY;
		row1 = vertexY1 >> 16;
		vertexX2 = (int) vertexC.posX;
		vertexY2 = (int) vertexC.posY;
		row2 = vertexY2 >> 16;
		// Only X is interpolated here. No span gradient is needed, so midSpanWidth is not computed.
		if (row0 != row2) {
			// Long-edge X step; this value drives xEdgeB through both halves.
			longXStep = SubballDemo.divideFixed(vertexX2 - vertexX0, vertexY2 - vertexY0);
			xEdgeB = vertexX0;
			xEdgeA = vertexX0;
			if (row0 != row1) {
				shortXStep = SubballDemo.divideFixed(vertexX1 - vertexX0, vertexY1 - vertexY0);
				// Upper half covers rows row0 to row1 - 1.
				rowStart = row0;
				rowEnd = row1;
				rowOffset = rowStart * width;

				for (rowIndex = rowStart; rowIndex < rowEnd; ++rowIndex) {
					if (xEdgeA > xEdgeB) {
						spanStartX = xEdgeB >> 16;
						spanEndX = xEdgeA >> 16;
					} else {
						spanStartX = xEdgeA >> 16;
						spanEndX = xEdgeB >> 16;
					}

					if (spanStartX != spanEndX) {
						spanWidth = spanEndX - spanStartX;
						dstIndex = spanStartX + rowOffset;

						for (spanPixel = 0; spanPixel < spanWidth; ++spanPixel) {
							int pixel = targetPixels[dstIndex];
							// Example with alpha 128: destination red 0 times 127 plus tint 255
							// times 128 is 32640, shifted right by 8 gives 127. For alpha in
							// 0..255 the two weights sum to 255, so the result stays at or below
							// 254 and needs no cap.
							colorR = (pixel >> 16 & 255) * (255 - alpha);
							colorG = (pixel >> 8 & 255) * (255 - alpha);
							colorB = (pixel & 255) * (255 - alpha);
							colorR += tintR;
							colorG += tintG;
							colorB += tintB;
							colorR >>= 8;
							colorG >>= 8;
							colorB >>= 8;
							targetPixels[dstIndex++] = (colorR << 16) + (colorG << 8) + colorB;
						}
					}

					rowOffset += width;
					xEdgeA += shortXStep;
					xEdgeB += longXStep;
				}
			} else {
				// Flat top: short edge starts at the middle vertex.
				xEdgeA = vertexX1;
			}

			if (row1 != row2) {
				rowStart = row1;
				rowEnd = row2;
				// Short-edge X step from middle to bottom; both differences are negated relative
				// to the other fillers' lower-half step, which leaves their ratio unchanged.
				shortXStep = SubballDemo.divideFixed(vertexX1 - vertexX2, vertexY1 - vertexY2);
				xEdgeA = vertexX1;
				rowOffset = rowStart * width;

				for (rowIndex = rowStart; rowIndex < rowEnd; ++rowIndex) {
					if (xEdgeA > xEdgeB) {
						spanStartX = xEdgeB >> 16;
						spanEndX = xEdgeA >> 16;
					} else {
						spanStartX = xEdgeA >> 16;
						spanEndX = xEdgeB >> 16;
					}

					if (spanStartX != spanEndX) {
						spanWidth = spanEndX - spanStartX;
						dstIndex = spanStartX + rowOffset;

						for (spanPixel = 0; spanPixel < spanWidth; ++spanPixel) {
							int pixel = targetPixels[dstIndex];
							// Same alpha blend as the upper half.
							colorR = (pixel >> 16 & 255) * (255 - alpha);
							colorG = (pixel >> 8 & 255) * (255 - alpha);
							colorB = (pixel & 255) * (255 - alpha);
							colorR += tintR;
							colorG += tintG;
							colorB += tintB;
							colorR >>= 8;
							colorG >>= 8;
							colorB >>= 8;
							targetPixels[dstIndex++] = (colorR << 16) + (colorG << 8) + colorB;
						}
					}

					rowOffset += width;
					xEdgeA += shortXStep;
					xEdgeB += longXStep;
				}

			}
		}
	}

	public final void fillFlatSubtractive(int width, Vertex2 vertexA, Vertex2 vertexB, Vertex2 vertexC, int color,
			int tileSize, int tileShift) {
	}

	/**
	 * Adds one colour to the existing pixels, capping each channel at 255.
	 */
	public final void fillFlatAdditive(int width, Vertex2 vertexA, Vertex2 vertexB, Vertex2 vertexC, int color,
			int tileSize, int tileShift) {
		// Bare colour channels in 0..255, added to each destination pixel.
		tintR = color >> 16 & 255;
		tintG = color >> 8 & 255;
		tintB = color & 255;
		if ((int) vertexA.posY >> 16 > (int) vertexC.posY >> 16) {
			scratchVertex = vertexC;
			vertexC = vertexA;
			vertexA = scratchVertex;
		}

		if ((int) vertexB.posY >> 16 > (int) vertexC.posY >> 16) {
			scratchVertex = vertexB;
			vertexB = vertexC;
			vertexC = scratchVertex;
		}

		if ((int) vertexA.posY >> 16 > (int) vertexB.posY >> 16) {
			scratchVertex = vertexA;
			vertexA = vertexB;
			vertexB = scratchVertex;
		}

		vertexX0 = (int) vertexA.posX;
		vertexY0 = (int) vertexA.posY;
		row0 = vertexY0 >> 16;
		vertexX1 = (int) vertexB.posX;
		vertexY1 = (int) vertexB.posY;
		row1 = vertexY1 >> 16;
		vertexX2 = (int) vertexC.posX;
		vertexY2 = (int) vertexC.posY;
		row2 = vertexY2 >> 16;
		if (row0 != row2) {
			longXStep = SubballDemo.divideFixed(vertexX2 - vertexX0, vertexY2 - vertexY0);
			// Both X edges start at the top vertex.
			xEdgeB = vertexX0;
			xEdgeA = vertexX0;
			if (row0 != row1) {
				shortXStep = SubballDemo.divideFixed(vertexX1 - vertexX0, vertexY1 - vertexY0);
				rowStart = row0;
				rowEnd = row1;
				rowOffset = rowStart * width;

				for (rowIndex = rowStart; rowIndex < rowEnd; ++rowIndex) {
					if (xEdgeA > xEdgeB) {
						spanStartX = xEdgeB >> 16;
						spanEndX = xEdgeA >> 16;
					} else {
						spanStartX = xEdgeA >> 16;
						spanEndX = xEdgeB >> 16;
					}

					if (spanStartX != spanEndX) {
						spanWidth = spanEndX - spanStartX;
						dstIndex = spanStartX + rowOffset;

						for (spanPixel = 0; spanPixel < spanWidth; ++spanPixel) {
							int pixel = targetPixels[dstIndex];
							// Example: colour red 80 over destination red 200 gives 280, capped to
							// 255; over 100 it gives 180.
							colorR = tintR + (pixel >> 16 & 255);
							colorG = tintG + (pixel >> 8 & 255);
							colorB = tintB + (pixel & 255);
							if (colorR > 255) {
								colorR = 255;
							}

							if (colorG > 255) {
								colorG = 255;
							}

							if (colorB > 255) {
								colorB = 255;
							}

							targetPixels[dstIndex++] = (colorR << 16) + (colorG << 8) + colorB;
						}
					}

					rowOffset += width;
					xEdgeA += shortXStep;
					xEdgeB += longXStep;
				}
			} else {
				// Flat top: short edge starts at the middle vertex.
				xEdgeA = vertexX1;
			}

			if (row1 != row2) {
				// Lower-half short-edge step, with both differences negated as in fillFlatAlpha.
				shortXStep = SubballDemo.divideFixed(vertexX1 - vertexX2, vertexY1 - vertexY2);
				xEdgeA = vertexX1;
				rowStart = row1;
				rowEnd = row2;
				rowOffset = rowStart * width;

				for (rowIndex = rowStart; rowIndex < rowEnd; ++rowIndex) {
					if (xEdgeA > xEdgeB) {
						spanStartX = xEdgeB >> 16;
						spanEndX = xEdgeA >> 16;
					} else {
						spanStartX = xEdgeA >> 16;
						spanEndX = xEdgeB >> 16;
					}

					if (spanStartX != spanEndX) {
						spanWidth = spanEndX - spanStartX;
						dstIndex = spanStartX + rowOffset;

						for (spanPixel = 0; spanPixel < spanWidth; ++spanPixel) {
							int pixel = targetPixels[dstIndex];
							colorR = tintR + (pixel >> 16 & 255);
							colorG = tintG + (pixel >> 8 & 255);
							colorB = tintB + (pixel & 255);
							if (colorR > 255) {
								colorR = 255;
							}

							if (colorG > 255) {
								colorG = 255;
							}

							if (colorB > 255) {
								colorB = 255;
							}

							targetPixels[dstIndex++] = (colorR << 16) + (colorG << 8) + colorB;
						}
					}

					rowOffset += width;
					xEdgeA += shortXStep;
					xEdgeB += longXStep;
				}

			}
		}
	}

	/**
	 * Fills the triangle with one colour value, stored unchanged in every covered pixel; only X is
	 * interpolated.
	 */
	public final void fillFlatSolid(int width, Vertex2 vertexA, Vertex2 vertexB, Vertex2 vertexC, int color,
			int tileSize, int tileShift) {
		if ((int) vertexA.posY >> 16 > (int) vertexC.posY >> 16) {
			scratchVertex = vertexC;
			vertexC = vertexA;
			vertexA = scratchVertex;
		}

		if ((int) vertexB.posY >> 16 > (int) vertexC.posY >> 16) {
			scratchVertex = vertexB;
			vertexB = vertexC;
			vertexC = scratchVertex;
		}

		if ((int) vertexA.posY >> 16 > (int) vertexB.posY >> 16) {
			scratchVertex = vertexA;
			vertexA = vertexB;
			vertexB = scratchVertex;
		}

		vertexX0 = (int) vertexA.posX;
		vertexX1 = (int) vertexB.posX;
		vertexX2 = (int) vertexC.posX;
		vertexY0 = (int) vertexA.posY;
		vertexY1 = (int) vertexB.posY;
		vertexY2 = (int) vertexC.posY;
		row0 = vertexY0 >> 16;
		row1 = vertexY1 >> 16;
		row2 = vertexY2 >> 16;
		if (row0 != row2) {
			longXStep = SubballDemo.divideFixed(vertexX2 - vertexX0, vertexY2 - vertexY0);
			xEdgeB = vertexX0;
			xEdgeA = vertexX0;
			// Upper half, rows row0 to row1 - 1, skipped when the top and middle share a row.
			if (row0 != row1) {
				shortXStep = SubballDemo.divideFixed(vertexX1 - vertexX0, vertexY1 - vertexY0);
				rowStart = row0;
				rowEnd = row1;
				rowOffset = rowStart * width;

				for (rowIndex = rowStart; rowIndex < rowEnd; ++rowIndex) {
					if (xEdgeA > xEdgeB) {
						spanStartX = xEdgeB >> 16;
						spanEndX = xEdgeA >> 16;
					} else {
						spanStartX = xEdgeA >> 16;
						spanEndX = xEdgeB >> 16;
					}

					if (spanStartX != spanEndX) {
						spanWidth = spanEndX - spanStartX;
						dstIndex = spanStartX + rowOffset;

						for (spanPixel = 0; spanPixel < spanWidth; ++spanPixel) {
							// The colour is written as given, including its top byte, unlike the
							// blended flat fillers, which rebuild each pixel from three channels.
							targetPixels[dstIndex++] = color;
						}
					}

					rowOffset += width;
					xEdgeA += shortXStep;
					xEdgeB += longXStep;
				}
			} else {
				// Flat top: short edge starts at the middle vertex.
				xEdgeA = vertexX1;
			}

			if (row1 != row2) {
				shortXStep = SubballDemo.divideFixed(vertexX1 - vertexX2, vertexY1 - vertexY2);
				// Short edge restarts at the middle vertex; xEdgeB continues from the upper half.
				xEdgeA = vertexX1;
				rowStart = row1;
				rowEnd = row2;
				rowOffset = rowStart * width;

				for (rowIndex = rowStart; rowIndex < rowEnd; ++rowIndex) {
					if (xEdgeA > xEdgeB) {
						spanStartX = xEdgeB >> 16;
						spanEndX = xEdgeA >> 16;
					} else {
						spanStartX = xEdgeA >> 16;
						spanEndX = xEdgeB >> 16;
					}

					if (spanStartX != spanEndX) {
						spanWidth = spanEndX - spanStartX;
						dstIndex = spanStartX + rowOffset;

						for (spanPixel = 0; spanPixel < spanWidth; ++spanPixel) {
							targetPixels[dstIndex++] = color;
						}
					}

					rowOffset += width;
					xEdgeA += shortXStep;
					xEdgeB += longXStep;
				}

			}
		}
	}

	/**
	 * Stores the canvas buffer's pixel array. Every filler writes to this array, so binding must
	 * come before filling, and binding another canvas redirects all later fills.
	 */
	public final void bindPixelBuffer(CanvasBase canvas) {
		this.targetPixels = canvas.getBuffer().pixels;
	}

	public final void initShadeTable() {
	}

	/**
	 * Reports no alpha blending for this pass, even though fillFlatAlpha mixes by an alpha
	 * argument.
	 */
	public final boolean needsDepthBuffer() {
		// Constant false; none of the fillers here reads or writes a depth value.
		return false;
	}
}
