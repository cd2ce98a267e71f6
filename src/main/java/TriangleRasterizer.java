/**
 * Scan-converts one screen-space triangle at a time into a pixel buffer and a depth buffer,
 * drawing a pixel only where the stored depth is greater than the interpolated one. Each working
 * filler sorts its three vertices by integer row, then fills horizontal spans in two halves: a
 * long edge runs from the top vertex to the bottom one, and a short edge runs first to the middle
 * vertex and then on to the bottom. Screen positions are fixed-point with 16 fraction bits. Edge,
 * texture and depth values are advanced by steps from SubballDemo.divideFixed and multiplyFixed,
 * added once per row or once per pixel. bindPixelBuffer supplies the two buffers, and each
 * textured filler copies its texture's pixels and index parameters into static fields before
 * drawing. All working state lives in fields, so one instance can rasterize only one triangle at a
 * time.
 */
public class TriangleRasterizer extends LightingPass
{
      // Only the additive textured, textured, color tint and solid fillers are implemented; the others just print an error.
      public int       edgeA;
      /**
       * edgeB holds the x position of the long edge, from the top vertex to the bottom one, in the
       * same 16-fraction-bit fixed point as the vertex positions. edgeA, declared above, follows
       * the short edge: v0 to v1 in the top half, then v1 to v2. Either edge may lie left of the
       * other, so each row compares them to find the span ends.
       */
      public int       edgeB;
      /**
       * Texture coordinates of the sorted vertices, copied from Vertex2. They are interpolated
       * unscaled and are only shifted right by textureCoordShift when a texel is fetched.
       */
      public int       texU0;
      public int       texV0;
      public int       texU1;
      public int       texV1;
      public int       texU2;
      public int       texV2;
      /**
       * Depths of the sorted vertices, truncated to int from posZ. They are interpolated linearly
       * down the edges and across each span for the depth test.
       */
      public int       z0;
      public int       z1;
      public int       z2;
      /**
       * Buffer index of column zero of the row being filled, which is row times stride. It is
       * advanced by stride after every row.
       */
      public int       rowStartIndex;
      /**
       * Integer screen row being filled. The top half covers rows y0 to y1 - 1 and the bottom half
       * rows y1 to y2 - 1, so row y2 itself is never filled.
       */
      public int       currentRow;
      /**
       * Integer pixel columns of the span ends. spanLeft is drawn and spanRight is not, so a span
       * covers spanRight - spanLeft pixels.
       */
      public int       spanLeft;
      public int       spanRight;
      public int       spanWidth;
      /**
       * Index of the pixel under test in both buffers: rowStartIndex + spanLeft at the start of a
       * span, then plus one per pixel.
       */
      public int       pixelIndex;
      public int       spanPixel;
      /**
       * Scratch color word. It holds a texture sample, and in the additive fillers it then holds
       * the existing pixel read back from the buffer.
       */
      public int       texel;
      /**
       * Scratch reference for the swaps in the vertex sort. It only ever holds one of the three
       * vertices passed in.
       */
      public Vertex2   temp;
      /**
       * Per-row x step of the short edge. It is computed from v0 to v1 for the top half and
       * recomputed from v1 to v2 for the bottom half.
       */
      public int       slopeShortA;
      public int       curDepth;
      /**
       * Per-row x step of the long edge, computed once per triangle and used in both halves, so
       * edgeB runs unbroken from the top vertex to the bottom vertex.
       */
      public int       slopeLong;
      /**
       * Per-row depth steps: dDepthA follows the short edge and dDepthLong follows the long edge.
       */
      public int       dDepthA;
      public int       dDepthLong;
      /**
       * Per-pixel depth step along a span. It is computed once per triangle because depth varies
       * linearly over the triangle, so the same horizontal rate holds on every row.
       */
      public int       spanDDepth;
      /**
       * Vertex y positions at full fixed-point precision, used as divisors for the edge slopes. y0
       * to y2 below keep only the integer rows.
       */
      public int       y0fixed;
      public int       y1fixed;
      public int       y2fixed;
      public int       x0fixed;
      public int       x1fixed;
      public int       x2fixed;
      public int       y0;
      public int       y1;
      public int       y2;
      /**
       * Per-row texture coordinate steps: the A values follow the short edge and the Long values
       * follow the long edge.
       */
      public int       dTexUA;
      public int       dTexULong;
      public int       dTexVA;
      public int       dTexVLong;
      /**
       * Per-pixel texture coordinate steps across a span, derived the same way as spanDDepth.
       */
      public int       spanDTexU;
      public int       spanDTexV;
      /**
       * Texture coordinates at the current row on the short edge (A) and on the long edge (B).
       * Each span starts from whichever edge is on the left.
       */
      public int       texUA;
      public int       texUB;
      public int       texVA;
      public int       texVB;
      /**
       * Depth at the current row on the short edge (A) and on the long edge (B).
       */
      public int       depthA;
      public int       depthB;
      /**
       * Signed horizontal distance, at the middle vertex's height, from the long edge to the
       * middle vertex, which is the width of the triangle's widest span. It is positive when the
       * middle vertex lies right of the long edge.
       */
      public int       denom;
      /**
       * Per-channel sums in the additive fillers. They can reach 510 before being clamped to 255.
       */
      public int       tmpR;
      public int       tmpG;
      public int       tmpB;
      /**
       * Red, green and blue bytes of the flat color, unpacked once per triangle by
       * fillFlatAdditive.
       */
      public int       tintR;
      public int       tintG;
      public int       tintB;
      /**
       * Texture coordinates at the pixel being drawn. Like curDepth, they are stepped after every
       * pixel whether or not that pixel passed the depth test.
       */
      public int       curTexU;
      public int       curTexV;
      /**
       * Both buffers are indexed as row * stride + column, and the fillers read and write them
       * with no null or range checks, so they must be bound before any filler runs.
       */
      public int[]     depthBuffer;
      public int[]     pixelBuffer;
      /**
       * Static, so every instance shares it. Each textured filler overwrites this field and the
       * three below from its Texture argument before it draws.
       */
      public static int[] textureData;
      public static int textureWidthShift;
      /**
       * Right shift that turns an interpolated texture coordinate into a texel column or row.
       * textureMask then wraps that value, and textureWidthShift turns the row into an array
       * offset.
       */
      public static int textureCoordShift;
      public static int textureMask;

      public final void fillDualTexturedAlpha(final int stride, final Vertex2 v0, final Vertex2 v1, final Vertex2 v2, final Texture secondaryTexture, final Texture texture, final int alpha, final int tileSize, final int tileShift)
      {
            System.out.println("non implemented filler error.");
      }

      public final void fillDualTexturedSubtractive(final int stride, final Vertex2 v0, final Vertex2 v1, final Vertex2 v2, final Texture secondaryTexture, final Texture texture, final int tileSize, final int tileShift)
      {
            System.out.println("non implemented filler error.");
      }

      public final void fillDualTexturedAdditive(final int stride, final Vertex2 v0, final Vertex2 v1, final Vertex2 v2, final Texture secondaryTexture, final Texture texture, final int tileSize, final int tileShift)
      {
            System.out.println("non implemented filler error.");
      }

      public final void fillDualTexturedSolid(final int stride, final Vertex2 v0, final Vertex2 v1, final Vertex2 v2, final Texture secondaryTexture, final Texture texture, final int tileSize, final int tileShift)
      {
           System.out.println("non implemented filler error.");
      }

      public final void fillTexturedGouraudAlpha(final int stride, final Vertex2 v0, final Vertex2 v1, final Vertex2 v2, final Texture texture, final int alpha, final int tileSize, final int tileShift)
      {
            System.out.println("non implemented filler error.");
      }

      public final void fillTexturedGouraudSubtractive(final int stride, final Vertex2 v0, final Vertex2 v1, final Vertex2 v2, final Texture texture, final int tileSize, final int tileShift)
      {
            System.out.println("non implemented filler error.");
      }

      public final void fillTexturedGouraudAdditive(final int stride, final Vertex2 v0, final Vertex2 v1, final Vertex2 v2, final Texture texture, final int tileSize, final int tileShift)
      {
            System.out.println("non implemented filler error.");
      }

      public final void fillTexturedGouraudSolid(final int stride, final Vertex2 v0, final Vertex2 v1, final Vertex2 v2, final Texture texture, final int tileSize, final int tileShift)
      {
            System.out.println("non implemented filler error.");
      }

      public final void fillTintedAlpha(final int stride, final Vertex2 v0, final Vertex2 v1, final Vertex2 v2, final Texture texture, final int red, final int green, final int blue, final int alpha, final int tileSize, final int tileShift)
      {
            System.out.println("non implemented filler error.");
      }

      public final void fillTintedSubtractive(final int stride, final Vertex2 v0, final Vertex2 v1, final Vertex2 v2, final Texture texture, final int red, final int green, final int blue, final int tileSize, final int tileShift)
      {
            System.out.println("non implemented filler error.");
      }

      public final void fillTintedAdditive(final int stride, final Vertex2 v0, final Vertex2 v1, final Vertex2 v2, final Texture texture, final int red, final int green, final int blue, final int tileSize, final int tileShift)
      {
            System.out.println("non implemented filler error.");
      }

      public final void fillTintedSolid(final int stride, final Vertex2 v0, final Vertex2 v1, final Vertex2 v2, final Texture texture, final int red, final int green, final int blue, final int tileSize, final int tileShift)
      {
            System.out.println("non implemented filler error.");
      }

      public final void fillTexturedAlpha(final int stride, final Vertex2 v0, final Vertex2 v1, final Vertex2 v2, final Texture texture, final int alpha, final int tileSize, final int tileShift)
      {
            System.out.println("non implemented filler error.");
      }

      public final void fillTexturedSubtractive(final int stride, final Vertex2 v0, final Vertex2 v1, final Vertex2 v2, final Texture texture, final int tileSize, final int tileShift)
      {
            System.out.println("non implemented filler error.");
      }

      /**
       * Adds texels to the pixels under the triangle, one channel at a time with each sum clamped
       * at 255, on every pixel that passes the depth test, and then stores that pixel's depth. The
       * parameters v0, v1 and v2 are reassigned locally by the sort.
       */
      public final void fillTexturedAdditive(final int stride, Vertex2 v0, Vertex2 v1, Vertex2 v2, final Texture texture, final int tileSize, final int tileShift)
      {
            // The texture's pixel array and index parameters go into static fields so the inner
            // loop reads plain fields; they stay set after the call returns.
            textureData = texture.pixels;
            textureWidthShift = texture.scaleInverseShift;
            textureCoordShift = texture.scaleShift;
            textureMask = texture.indexMask;

            // sort the vertices by screen row
            if ((int) v0.posY >> 16 > (int) v2.posY >> 16)
            {
                  temp = v2;
                  v2 = v0;
                  v0 = temp;
            }
            // The three compare-and-swaps form a sorting network. After the first two, v2 holds
            // the largest row; the third orders v0 and v1. For example, rows 7, 3, 5 become 5, 3,
            // 7 after the first swap, are unchanged by the second, and become 3, 5, 7 after the
            // third. Only integer rows are compared, so vertices in the same row stay in any
            // order.
            if ((int) v1.posY >> 16 > (int) v2.posY >> 16)
            {
                  temp = v1;
                  v1 = v2;
                  v2 = temp;
            }
            if ((int) v0.posY >> 16 > (int) v1.posY >> 16)
            {
                  temp = v0;
                  v0 = v1;
                  v1 = temp;
            }

            // From here on only the sorted copies in these fields are used; the vertices
            // themselves are not read again.
            x0fixed = (int) v0.posX;
            x1fixed = (int) v1.posX;
            x2fixed = (int) v2.posX;
            y0fixed = (int) v0.posY;
            y1fixed = (int) v1.posY;
            y2fixed = (int) v2.posY;
            z0 = (int) v0.posZ;
            z1 = (int) v1.posZ;
            z2 = (int) v2.posZ;

            // The shift drops the 16 fraction bits, so a y0fixed of 0x28000 (2.5) gives row 2. For
            // a negative value the arithmetic shift rounds toward negative infinity.
            y0 = y0fixed >> 16;
            y1 = y1fixed >> 16;
            y2 = y2fixed >> 16;

            texU0 = v0.texU;
            texV0 = v0.texV;
            texU1 = v1.texU;
            texV1 = v1.texV;
            texU2 = v2.texU;
            texV2 = v2.texV;

            // A triangle whose three vertices share one integer row has no rows to fill and draws
            // nothing. A row difference also makes y2fixed - y0fixed nonzero, so the long-edge
            // divisions never get a zero divisor.
            if (y0 != y2)
            {
                  // Long-edge quotients of change over height. They are added once per row to
                  // edgeB, texUB, texVB and depthB, so they act as per-row steps; x going from
                  // 10.0 to 30.0 over 8.0 rows gives 2.5 per row.
                  slopeLong = SubballDemo.divideFixed(x2fixed - x0fixed, y2fixed - y0fixed);
                  dTexULong = SubballDemo.divideFixed(texU2 - texU0, y2fixed - y0fixed);
                  dTexVLong = SubballDemo.divideFixed(texV2 - texV0, y2fixed - y0fixed);
                  dDepthLong = SubballDemo.divideFixed(z2 - z0, y2fixed - y0fixed);
                  // The long edge reaches x0fixed + slopeLong * (y1fixed - y0fixed) at the middle
                  // vertex's height, and subtracting that from x1fixed gives denom. Example: v0 at
                  // (10, 0), v2 at (30, 8) and v1 at (40, 4) put the long edge at 20 on row 4, so
                  // denom is 20 and v1 lies right of the long edge.
                  denom = x1fixed - x0fixed - SubballDemo.multiplyFixed(slopeLong, y1fixed - y0fixed);

                  if (denom != 0)
                  {
                        // Each per-pixel step is the attribute's value at v1, minus the long
                        // edge's value at the same height, divided by denom. With texU 0 at v0,
                        // 8.0 at v2 and 6.0 at v1, and denom 20, the long edge carries 4.0 at v1's
                        // height, so spanDTexU is (6.0 - 4.0) / 20 = 0.1 per pixel. Because the
                        // attributes are linear over the triangle, one rate serves every row.
                        spanDTexU = SubballDemo.divideFixed(texU1 - texU0 - SubballDemo.multiplyFixed(dTexULong, y1fixed - y0fixed), denom);
                        spanDTexV = SubballDemo.divideFixed(texV1 - texV0 - SubballDemo.multiplyFixed(dTexVLong, y1fixed - y0fixed), denom);
                        spanDDepth = SubballDemo.divideFixed(z1 - z0 - SubballDemo.multiplyFixed(dDepthLong, y1fixed - y0fixed), denom);
                  }
                  else
                  {
                        spanDTexU = 0;
                        spanDTexV = 0;
                        spanDDepth = 0;
                  }

                  // Both edges start at the top vertex with its attributes. edgeB then keeps
                  // running down the long edge through both halves.
                  texUB = texUA = texU0;
                  texVB = texVA = texV0;
                  edgeA = x0fixed;
                  edgeB = edgeA;
                  depthA = z0;
                  depthB = z0;

                  // Top half. It is skipped when v0 and v1 share a row, which gives a flat top.
                  if (y0 != y1)
                  {
                        // Short-edge steps from v0 to v1. The divisor is nonzero here because the
                        // two vertices lie in different rows.
                        slopeShortA = SubballDemo.divideFixed(x1fixed - x0fixed, y1fixed - y0fixed);
                        dTexUA = SubballDemo.divideFixed(texU1 - texU0, y1fixed - y0fixed);
                        dTexVA = SubballDemo.divideFixed(texV1 - texV0, y1fixed - y0fixed);
                        dDepthA = SubballDemo.divideFixed(z1 - z0, y1fixed - y0fixed);
                        // rowStartIndex is the buffer index of the start of row y0; stride is the
                        // row length in pixels.
                        rowStartIndex = y0 * stride;

                        for (currentRow = y0; currentRow < y1; ++currentRow)
                        {
                              // On the first row both edges sit at x0fixed, so that row's span is
                              // empty and drawing starts one row lower. The side the middle vertex
                              // lies on decides which edge is on the left. Whichever edge it is
                              // supplies the span's starting attributes, because the span steps
                              // are defined per pixel moving right.
                              if (edgeA > edgeB)
                              {
                                    spanLeft = edgeB >> 16;
                                    spanRight = edgeA >> 16;
                                    curTexU = texUB;
                                    curTexV = texVB;
                                    curDepth = depthB;
                              }
                              else
                              {
                                    // Example: edgeA 0xAC000 (10.75) and edgeB 0xE4000 (14.25)
                                    // give spanLeft 10 and spanRight 14, so columns 10 to 13 are
                                    // drawn.
                                    spanLeft = edgeA >> 16;
                                    spanRight = edgeB >> 16;
                                    curTexU = texUA;
                                    curTexV = texVA;
                                    curDepth = depthA;
                              }
                              // Spans narrower than one whole pixel are skipped; the right pixel
                              // spanRight itself is never drawn, so neighbouring triangles sharing
                              // an edge don't overwrite each other.
                              if (spanLeft != spanRight)
                              {
                                    // Example: stride 320 on row 3 gives rowStartIndex 960, and a
                                    // span from 10 to 14 gives spanWidth 4 and indexes 970 to 973.
                                    // No clipping happens here, so every such index must lie
                                    // within both buffers, or the array access throws
                                    // ArrayIndexOutOfBoundsException.
                                    spanWidth = spanRight - spanLeft;
                                    pixelIndex = spanLeft + rowStartIndex;
                                    spanPixel = 0;
                                    while (spanPixel < spanWidth)
                                    {
                                          // The pixel is drawn only where the stored depth is
                                          // strictly greater than this pixel's depth, so smaller
                                          // depth values count as nearer and an equal depth does
                                          // not draw.
                                          if (depthBuffer[pixelIndex] > curDepth)
                                          {
                                                // add the texel to the pixel, clamping each channel
                                                texel = textureData[(curTexU >> textureCoordShift & textureMask) + ((curTexV >> textureCoordShift & textureMask) << textureWidthShift)];
                                                // The lookup above wraps each coordinate with
                                                // textureMask and places v in the higher bits. With
                                                // a shift of 16, a mask of 63 and a width shift of
                                                // 6, u = 5.125 and v = 3.0 give index 5 + (3 << 6) =
                                                // 197, and u = 70.0 wraps to column 6. The channels
                                                // are then unpacked as 8-bit values from bits 16, 8
                                                // and 0.
                                                tmpR = texel >> 16 & 0xff;
                                                tmpG = texel >> 8 & 0xff;
                                                tmpB = texel & 0xff;
                                                texel = pixelBuffer[pixelIndex];
                                                tmpR += texel >> 16 & 0xff;
                                                tmpG += texel >> 8 & 0xff;
                                                tmpB += texel & 0xff;

                                                // Clamping keeps a channel from overflowing. For
                                                // example, 0xC0 + 0x60 = 288 becomes 255; without
                                                // the clamp the excess would carry into the
                                                // neighbouring channel when the color is repacked.
                                                if (tmpR > 255)
                                                {
                                                    tmpR = 255;
                                                }
                                                if (tmpG > 255)
                                                {
                                                    tmpG = 255;
                                                }
                                                if (tmpB > 255)
                                                {
                                                    tmpB = 255;
                                                }

                                                // Repacked as 0x00RRGGBB; no channel exceeds 255, so
                                                // the shifted parts never overlap and the top byte
                                                // is always zero. The stored depth is replaced with
                                                // this pixel's depth even though the color was added
                                                // to, not replaced.
                                                pixelBuffer[pixelIndex] = (tmpR << 16) + (tmpG << 8) + tmpB;
                                                depthBuffer[pixelIndex] = curDepth;
                                          }

                                          // The steps advance for every pixel, drawn or not, so
                                          // the attributes stay in line with the column.
                                          ++pixelIndex;
                                          curTexU += spanDTexU;
                                          curTexV += spanDTexV;
                                          curDepth += spanDDepth;
                                          ++spanPixel;
                                    }
                              }

                              // After each row both edges and their attributes advance by one row
                              // step; rowStartIndex moves to the next row of the buffer.
                              rowStartIndex += stride;
                              edgeA += slopeShortA;
                              edgeB += slopeLong;
                              texUA += dTexUA;
                              texUB += dTexULong;
                              texVA += dTexVA;
                              texVB += dTexVLong;
                              depthA += dDepthA;
                              depthB += dDepthLong;
                        }
                  }
                  else
                  {
                        // Flat top: v0 and v1 share a row, so the short edge starts at v1 while
                        // the long edge stays at v0. The bottom half sets these values again when
                        // it starts.
                        edgeA = x1fixed;
                        texUA = texU1;
                        texVA = texV1;
                        depthA = z1;
                  }

                  // Bottom half. edgeB and its attributes carry on from where the top half left
                  // them, while the short edge restarts exactly at v1, dropping whatever rounding
                  // its stepping built up.
                  if (y1 != y2)
                  {
                        slopeShortA = SubballDemo.divideFixed(x2fixed - x1fixed, y2fixed - y1fixed);
                        dTexUA = SubballDemo.divideFixed(texU2 - texU1, y2fixed - y1fixed);
                        dTexVA = SubballDemo.divideFixed(texV2 - texV1, y2fixed - y1fixed);
                        dDepthA = SubballDemo.divideFixed(z2 - z1, y2fixed - y1fixed);
                        edgeA = x1fixed;
                        texUA = texU1;
                        texVA = texV1;
                        depthA = z1;
                        // Set from y1 directly, which also covers a flat top, where the top-half
                        // loop never ran.
                        rowStartIndex = y1 * stride;

                        for (currentRow = y1; currentRow < y2; ++currentRow)
                        {
                              if (edgeA > edgeB)
                              {
                                    spanLeft = edgeB >> 16;
                                    spanRight = edgeA >> 16;
                                    curTexU = texUB;
                                    curTexV = texVB;
                                    curDepth = depthB;
                              }
                              else
                              {
                                    spanLeft = edgeA >> 16;
                                    spanRight = edgeB >> 16;
                                    curTexU = texUA;
                                    curTexV = texVA;
                                    curDepth = depthA;
                              }
                              if (spanLeft != spanRight)
                              {
                                    spanWidth = spanRight - spanLeft;
                                    pixelIndex = spanLeft + rowStartIndex;
                                    spanPixel = 0;
                                    while (spanPixel < spanWidth)
                                    {
                                          if (depthBuffer[pixelIndex] > curDepth)
                                          {
                                                // The texel lookup and clamped add match the top
                                                // half; the two halves differ only in which segment
                                                // edgeA follows.
                                                texel = textureData[(curTexU >> textureCoordShift & textureMask) + ((curTexV >> textureCoordShift & textureMask) << textureWidthShift)];
                                                tmpR = texel >> 16 & 0xff;
                                                tmpG = texel >> 8 & 0xff;
                                                tmpB = texel & 0xff;
                                                texel = pixelBuffer[pixelIndex];
                                                tmpR += texel >> 16 & 0xff;
                                                tmpG += texel >> 8 & 0xff;
                                                tmpB += texel & 0xff;

                                                if (tmpR > 255)
                                                {
                                                    tmpR = 255;
                                                }
                                                if (tmpG > 255)
                                                {
                                                    tmpG = 255;
                                                }
                                                if (tmpB > 255)
                                                {
                                                    tmpB = 255;
                                                }

                                                pixelBuffer[pixelIndex] = (tmpR << 16) + (tmpG << 8) + tmpB;
                                                depthBuffer[pixelIndex] = curDepth;
                                          }

                                          ++pixelIndex;
                                          curTexU += spanDTexU;
                                          curTexV += spanDTexV;
                                          curDepth += spanDDepth;
                                          ++spanPixel;
                                    }
                              }

                              rowStartIndex += stride;
                              edgeA += slopeShortA;
                              edgeB += slopeLong;
                              texUA += dTexUA;
                              texUB += dTexULong;
                              texVA += dTexVA;
                              texVB += dTexVLong;
                              depthA += dDepthA;
                              depthB += dDepthLong;
                        }
                  }
            }
      }

      /**
       * Textured fill that copies texels straight into the pixel buffer with a depth test; the
       * steps match fillTexturedAdditive except for the span write.
       */
      public final void fillTexturedSolid(final int stride, Vertex2 v0, Vertex2 v1, Vertex2 v2, final Texture texture, final int tileSize, final int tileShift)
      {
            // The same static texture setup as the additive filler. A later textured call on any
            // instance overwrites it.
            textureData = texture.pixels;
            textureWidthShift = texture.scaleInverseShift;
            textureCoordShift = texture.scaleShift;
            textureMask = texture.indexMask;

            // The sort, fixed-point setup and edge stepping below are the same as in
            // fillTexturedAdditive, so any change to one should be mirrored in the other.
            if ((int) v0.posY >> 16 > (int) v2.posY >> 16)
            {
                  temp = v2;
                  v2 = v0;
                  v0 = temp;
            }
            if ((int) v1.posY >> 16 > (int) v2.posY >> 16)
            {
                  temp = v1;
                  v1 = v2;
                  v2 = temp;
            }
            if ((int) v0.posY >> 16 > (int) v1.posY >> 16)
            {
                  temp = v0;
                  v0 = v1;
                  v1 = temp;
            }

            x0fixed = (int) v0.posX;
            x1fixed = (int) v1.posX;
            x2fixed = (int) v2.posX;
            y0fixed = (int) v0.posY;
            y1fixed = (int) v1.posY;
            y2fixed = (int) v2.posY;
            z0 = (int) v0.posZ;
            z1 = (int) v1.posZ;
            z2 = (int) v2.posZ;
           
            y0 = y0fixed >> 16;
            y1 = y1fixed >> 16;
            y2 = y2fixed >> 16;

            texU0 = v0.texU;
            texV0 = v0.texV;
            texU1 = v1.texU;
            texV1 = v1.texV;
            texU2 = v2.texU;
            texV2 = v2.texV;

            if (y0 != y2)
            {
                  slopeLong = SubballDemo.divideFixed(x2fixed - x0fixed, y2fixed - y0fixed);
                  dTexULong = SubballDemo.divideFixed(texU2 - texU0, y2fixed - y0fixed);
                  dTexVLong = SubballDemo.divideFixed(texV2 - texV0, y2fixed - y0fixed);
                  dDepthLong = SubballDemo.divideFixed(z2 - z0, y2fixed - y0fixed);
                  denom = x1fixed - x0fixed - SubballDemo.multiplyFixed(slopeLong, y1fixed - y0fixed);

                  // A zero span width means a degenerate triangle; the texture and depth steps
                  // are then zero.
                  if (denom != 0)
                  {
                        spanDTexU = SubballDemo.divideFixed(texU1 - texU0 - SubballDemo.multiplyFixed(dTexULong, y1fixed - y0fixed), denom);
                        spanDTexV = SubballDemo.divideFixed(texV1 - texV0 - SubballDemo.multiplyFixed(dTexVLong, y1fixed - y0fixed), denom);
                        spanDDepth = SubballDemo.divideFixed(z1 - z0 - SubballDemo.multiplyFixed(dDepthLong, y1fixed - y0fixed), denom);
                  }
                  else
                  {
                        spanDTexU = 0;
                        spanDTexV = 0;
                        spanDDepth = 0;
                  }

                  texUB = texUA = texU0;
                  texVB = texVA = texV0;
                  edgeA = x0fixed;
                  edgeB = edgeA;
                  depthA = z0;
                  depthB = z0;

                  // Top half, from row y0 up to but not including row y1.
                  if (y0 != y1)
                  {
                        slopeShortA = SubballDemo.divideFixed(x1fixed - x0fixed, y1fixed - y0fixed);
                        dTexUA = SubballDemo.divideFixed(texU1 - texU0, y1fixed - y0fixed);
                        dTexVA = SubballDemo.divideFixed(texV1 - texV0, y1fixed - y0fixed);
                        dDepthA = SubballDemo.divideFixed(z1 - z0, y1fixed - y0fixed);
                        rowStartIndex = y0 * stride;

                        for (currentRow = y0; currentRow < y1; ++currentRow)
                        {
                              if (edgeA > edgeB)
                              {
                                    spanLeft = edgeB >> 16;
                                    spanRight = edgeA >> 16;
                                    curTexU = texUB;
                                    curTexV = texVB;
                                    curDepth = depthB;
                              }
                              else
                              {
                                    spanLeft = edgeA >> 16;
                                    spanRight = edgeB >> 16;
                                    curTexU = texUA;
                                    curTexV = texVA;
                                    curDepth = depthA;
                              }
                              if (spanLeft != spanRight)
                              {
                                    spanWidth = spanRight - spanLeft;
                                    pixelIndex = spanLeft + rowStartIndex;
                                    spanPixel = 0;
                                    while (spanPixel < spanWidth)
                                    {
                                          if (depthBuffer[pixelIndex] > curDepth)
                                          {
                                                // The whole 32-bit texel is copied, top byte
                                                // included, whereas the additive filler always
                                                // writes a zero top byte.
                                                pixelBuffer[pixelIndex] = textureData[(curTexU >> textureCoordShift & textureMask) + ((curTexV >> textureCoordShift & textureMask) << textureWidthShift)];
                                                depthBuffer[pixelIndex] = curDepth;
                                          }
                                          ++pixelIndex;
                                          curTexU += spanDTexU;
                                          curTexV += spanDTexV;
                                          curDepth += spanDDepth;
                                          ++spanPixel;
                                    }
                              }

                              rowStartIndex += stride;
                              edgeA += slopeShortA;
                              edgeB += slopeLong;
                              texUA += dTexUA;
                              texUB += dTexULong;
                              texVA += dTexVA;
                              texVB += dTexVLong;
                              depthA += dDepthA;
                              depthB += dDepthLong;
                        }
                  }
                  else
                  {
                        // Flat top: the short edge starts at v1.
                        edgeA = x1fixed;
                        texUA = texU1;
                        texVA = texV1;
                        depthA = z1;
                  }

                  // Bottom half. The long edge keeps its values from the top half, and the short
                  // edge restarts exactly at v1.
                  if (y1 != y2)
                  {
                        slopeShortA = SubballDemo.divideFixed(x2fixed - x1fixed, y2fixed - y1fixed);
                        dTexUA = SubballDemo.divideFixed(texU2 - texU1, y2fixed - y1fixed);
                        dTexVA = SubballDemo.divideFixed(texV2 - texV1, y2fixed - y1fixed);
                        dDepthA = SubballDemo.divideFixed(z2 - z1, y2fixed - y1fixed);
                        edgeA = x1fixed;
                        texUA = texU1;
                        texVA = texV1;
                        depthA = z1;
                        rowStartIndex = y1 * stride;

                        for (currentRow = y1; currentRow < y2; ++currentRow)
                        {
                              if (edgeA > edgeB)
                              {
                                    spanLeft = edgeB >> 16;
                                    spanRight = edgeA >> 16;
                                    curTexU = texUB;
                                    curTexV = texVB;
                                    curDepth = depthB;
                              }
                              else
                              {
                                    spanLeft = edgeA >> 16;
                                    spanRight = edgeB >> 16;
                                    curTexU = texUA;
                                    curTexV = texVA;
                                    curDepth = depthA;
                              }
                              if (spanLeft != spanRight)
                              {
                                    spanWidth = spanRight - spanLeft;
                                    pixelIndex = spanLeft + rowStartIndex;
                                    spanPixel = 0;
                                    while (spanPixel < spanWidth)
                                    {
                                          if (depthBuffer[pixelIndex] > curDepth)
                                          {
                                                // The same direct texel copy and depth write as in
                                                // the top half.
                                                pixelBuffer[pixelIndex] = textureData[(curTexU >> textureCoordShift & textureMask) + ((curTexV >> textureCoordShift & textureMask) << textureWidthShift)];
                                                depthBuffer[pixelIndex] = curDepth;
                                          }
                                          ++pixelIndex;
                                          curTexU += spanDTexU;
                                          curTexV += spanDTexV;
                                          curDepth += spanDDepth;
                                          ++spanPixel;
                                    }
                              }

                              rowStartIndex += stride;
                              edgeA += slopeShortA;
                              edgeB += slopeLong;
                              texUA += dTexUA;
                              texUB += dTexULong;
                              texVA += dTexVA;
                              texVB += dTexVLong;
                              depthA += dDepthA;
                              depthB += dDepthLong;
                        }
                  }
            }
      }

      public final void fillGouraudAlpha(final int stride, final Vertex2 v0, final Vertex2 v1, final Vertex2 v2, final int alpha, final int tileSize, final int tileShift)
      {
            System.out.println("non implemented filler error.");
      }

      public final void fillGouraudSubtractive(final int stride, final Vertex2 v0, final Vertex2 v1, final Vertex2 v2, final int tileSize, final int tileShift)
      {
            System.out.println("non implemented filler error.");
      }

      public final void fillGouraudAdditive(final int stride, final Vertex2 v0, final Vertex2 v1, final Vertex2 v2, final int tileSize, final int tileShift)
      {
            System.out.println("non implemented filler error.");
      }

      public final void fillGouraudSolid(final int stride, final Vertex2 v0, final Vertex2 v1, final Vertex2 v2, final int tileSize, final int tileShift)
      {
            System.out.println("non implemented filler error.");
      }

      public final void fillFlatAlpha(final int stride, final Vertex2 v0, final Vertex2 v1, final Vertex2 v2, final int color, final int alpha, final int tileSize, final int tileShift)
      {
            System.out.println("non implemented filler error.");
      }

      public final void fillFlatSubtractive(final int stride, final Vertex2 v0, final Vertex2 v1, final Vertex2 v2, final int color, final int tileSize, final int tileShift)
      {
            System.out.println("non implemented filler error.");
      }

      /**
       * Adds one constant color to every pixel under the triangle that passes the depth test,
       * clamping each channel at 255. Only x and depth are interpolated, so no texture state is
       * read or set.
       */
      public final void fillFlatAdditive(final int stride, Vertex2 v0, Vertex2 v1, Vertex2 v2, final int color, final int tileSize, final int tileShift)
      {
            // The color is read as 0xRRGGBB and any top byte is dropped by the masks, so 0x204080
            // gives 32, 64 and 128.
            tintR = color >> 16 & 255;
            tintG = color >> 8 & 255;
            tintB = color & 255;

            if ((int) v0.posY >> 16 > (int) v2.posY >> 16)
            {
                  temp = v2;
                  v2 = v0;
                  v0 = temp;
            }
            if ((int) v1.posY >> 16 > (int) v2.posY >> 16)
            {
                  temp = v1;
                  v1 = v2;
                  v2 = temp;
            }
            if ((int) v0.posY >> 16 > (int) v1.posY >> 16)
            {
                  temp = v0;
                  v0 = v1;
                  v1 = temp;
            }

            x0fixed = (int) v0.posX;
            x1fixed = (int) v1.posX;
            x2fixed = (int) v2.posX;
            y0fixed = (int) v0.posY;
            y1fixed = (int) v1.posY;
            y2fixed = (int) v2.posY;
            
            y0= y0fixed >> 16;
            y1= y1fixed >> 16;
            y2= y2fixed >> 16;

            z0 = (int) v0.posZ;
            z1 = (int) v1.posZ;
            z2 = (int) v2.posZ;

            if (y0 != y2)
            {
                  slopeLong = SubballDemo.divideFixed(x2fixed - x0fixed, y2fixed - y0fixed);
                  dDepthLong = SubballDemo.divideFixed(z2 - z0, y2fixed - y0fixed);
                  denom = x1fixed - x0fixed - SubballDemo.multiplyFixed(slopeLong, y1fixed - y0fixed);

                  // denom is zero when the middle vertex lies on the long edge, which makes the
                  // triangle a line. The span depth step then stays zero instead of being divided
                  // by zero.
                  if (denom != 0)
                  {
                        spanDDepth = SubballDemo.divideFixed(z1 - z0 - SubballDemo.multiplyFixed(dDepthLong, y1fixed - y0fixed), denom);
                  }
                  else
                  {
                        spanDDepth = 0;
                  }

                  // Both edges and their depths start at the top vertex.
                  depthA = depthB = z0;
                  edgeB = edgeA = x0fixed;

                  if (y0 != y1)
                  {
                        slopeShortA = SubballDemo.divideFixed(x1fixed - x0fixed, y1fixed - y0fixed);
                        dDepthA = SubballDemo.divideFixed(z1 - z0, y1fixed - y0fixed);
                        rowStartIndex = y0 * stride;

                        for (currentRow = y0; currentRow < y1; ++currentRow)
                        {
                              if (edgeA > edgeB)
                              {
                                    spanLeft = edgeB >> 16;
                                    spanRight = edgeA >> 16;
                                    curDepth = depthB;
                              }
                              else
                              {
                                    spanLeft = edgeA >> 16;
                                    spanRight = edgeB >> 16;
                                    curDepth = depthA;
                              }
                              if (spanLeft != spanRight)
                              {
                                    spanWidth = spanRight - spanLeft;
                                    pixelIndex = spanLeft + rowStartIndex;
                                    spanPixel = 0;
                                    while (spanPixel < spanWidth)
                                    {
                                          // Depth test: smaller depth values are nearer, and an
                                          // equal depth does not draw.
                                          if (depthBuffer[pixelIndex] > curDepth)
                                          {
                                                // add the tint color to the pixel, clamping each channel
                                                texel = pixelBuffer[pixelIndex];
                                                // Example: the pixel 0xF08010 plus the tint 0x204080
                                                // gives red 0xF0 + 0x20 = 272, clamped to 255, green
                                                // 0xC0 and blue 0x90, which is 0xFFC090.
                                                tmpR = texel >> 16 & 255;
                                                tmpG = texel >> 8 & 255;
                                                tmpB = texel & 255;
                                                tmpR += tintR;
                                                tmpG += tintG;
                                                tmpB += tintB;
                                                if (tmpR > 255)
                                                {
                                                      tmpR = 255;
                                                }
                                                if (tmpG > 255)
                                                {
                                                      tmpG = 255;
                                                }
                                                if (tmpB > 255)
                                                {
                                                      tmpB = 255;
                                                }

                                                // The depth is written too, so anything later behind
                                                // this blended pixel is rejected.
                                                pixelBuffer[pixelIndex] = (tmpR << 16) + (tmpG << 8) + tmpB;
                                                depthBuffer[pixelIndex] = curDepth;
                                          }
                                          ++pixelIndex;
                                          curDepth += spanDDepth;
                                          ++spanPixel;
                                    }
                              }
                              rowStartIndex += stride;
                              edgeA += slopeShortA;
                              edgeB += slopeLong;
                              depthA += dDepthA;
                              depthB += dDepthLong;
                        }
                  }
                  else
                  {
                        // Flat top: the short edge starts at v1 with its depth.
                        edgeA = x1fixed;
                        depthA = z1;
                  }

                  // Bottom half. The short edge restarts at v1 with new steps toward v2, and the
                  // long edge continues unchanged.
                  if (y1 != y2)
                  {
                        slopeShortA = SubballDemo.divideFixed(x2fixed - x1fixed, y2fixed - y1fixed);
                        dDepthA = SubballDemo.divideFixed(z2 - z1, y2fixed - y1fixed);
                        edgeA = x1fixed;
                        depthA = z1;
                        rowStartIndex = y1 * stride;

                        for (currentRow = y1; currentRow < y2; ++currentRow)
                        {
                              if (edgeA > edgeB)
                              {
                                    spanLeft = edgeB >> 16;
                                    spanRight = edgeA >> 16;
                                    curDepth = depthB;
                              }
                              else
                              {
                                    spanLeft = edgeA >> 16;
                                    spanRight = edgeB >> 16;
                                    curDepth = depthA;
                              }
                              if (spanLeft != spanRight)
                              {
                                    spanWidth = spanRight - spanLeft;
                                    pixelIndex = spanLeft + rowStartIndex;
                                    spanPixel = 0;
                                    while (spanPixel < spanWidth)
                                    {
                                          if (depthBuffer[pixelIndex] > curDepth)
                                          {
                                                texel = pixelBuffer[pixelIndex];
                                                tmpR = texel >> 16 & 255;
                                                tmpG = texel >> 8 & 255;
                                                tmpB = texel & 255;
                                                tmpR += tintR;
                                                tmpG += tintG;
                                                tmpB += tintB;
                                                if (tmpR > 255)
                                                {
                                                      tmpR = 255;
                                                }
                                                if (tmpG > 255)
                                                {
                                                      tmpG = 255;
                                                }
                                                if (tmpB > 255)
                                                {
                                                      tmpB = 255;
                                                }

                                                pixelBuffer[pixelIndex] = (tmpR << 16) + (tmpG << 8) + tmpB;
                                                depthBuffer[pixelIndex] = curDepth;
                                          }
                                          ++pixelIndex;
                                          curDepth += spanDDepth;
                                          ++spanPixel;
                                    }
                              }
                              rowStartIndex += stride;
                              edgeA += slopeShortA;
                              edgeB += slopeLong;
                              depthA += dDepthA;
                              depthB += dDepthLong;
                        }
                  }
            }
      }

      /**
       * Writes one color, unchanged, to every pixel under the triangle that passes the depth test.
       * It uses the same two-half scan as the other fillers, with only x and depth interpolated.
       */
      public final void fillFlatSolid(final int stride, Vertex2 v0, Vertex2 v1, Vertex2 v2, final int color, final int tileSize, final int tileShift)
      {
            if ((int) v0.posY >> 16 > (int) v2.posY >> 16)
            {
                  temp = v2;
                  v2 = v0;
                  v0 = temp;
            }
            if ((int) v1.posY >> 16 > (int) v2.posY >> 16)
            {
                  temp = v1;
                  v1 = v2;
                  v2 = temp;
            }
            if ((int) v0.posY >> 16 > (int) v1.posY >> 16)
            {
                  temp = v0;
                  v0 = v1;
                  v1 = temp;
            }

            x0fixed = (int) v0.posX;
            x1fixed = (int) v1.posX;
            x2fixed = (int) v2.posX;
            y0fixed = (int) v0.posY;
            y1fixed = (int) v1.posY;
            y2fixed = (int) v2.posY;
            
            y0= y0fixed >> 16;
            y1= y1fixed >> 16;
            y2= y2fixed >> 16;

            z0 = (int) v0.posZ;
            z1 = (int) v1.posZ;
            z2 = (int) v2.posZ;

            // Nothing is drawn when all three vertices share one row, and the row difference keeps
            // the divisors below nonzero.
            if (y0 != y2)
            {
                  slopeLong = SubballDemo.divideFixed(x2fixed - x0fixed, y2fixed - y0fixed);
                  dDepthLong = SubballDemo.divideFixed(z2 - z0, y2fixed - y0fixed);
                  denom = x1fixed - x0fixed - SubballDemo.multiplyFixed(slopeLong, y1fixed - y0fixed);

                  if (denom != 0)
                  {
                        spanDDepth = SubballDemo.divideFixed(z1 - z0 - SubballDemo.multiplyFixed(dDepthLong, y1fixed - y0fixed), denom);
                  }
                  else
                  {
                        spanDDepth = 0;
                  }

                  depthA = depthB = z0;
                  edgeB = edgeA = x0fixed;
                  if (y0 != y1)
                  {
                        slopeShortA = SubballDemo.divideFixed(x1fixed - x0fixed, y1fixed - y0fixed);
                        dDepthA = SubballDemo.divideFixed(z1 - z0, y1fixed - y0fixed);
                        rowStartIndex = y0 * stride;

                        for (currentRow = y0; currentRow < y1; ++currentRow)
                        {
                              if (edgeA > edgeB)
                              {
                                    spanLeft = edgeB >> 16;
                                    spanRight = edgeA >> 16;
                                    curDepth = depthB;
                              }
                              else
                              {
                                    spanLeft = edgeA >> 16;
                                    spanRight = edgeB >> 16;
                                    curDepth = depthA;
                              }
                              if (spanLeft != spanRight)
                              {
                                    spanWidth = spanRight - spanLeft;
                                    pixelIndex = spanLeft + rowStartIndex;
                                    spanPixel = 0;
                                    while (spanPixel < spanWidth)
                                    {
                                          if (depthBuffer[pixelIndex] > curDepth)
                                          {
                                                // The color argument is stored exactly as given,
                                                // with no masking, unlike fillFlatAdditive, which
                                                // keeps only its low 24 bits.
                                                pixelBuffer[pixelIndex] = color;
                                                depthBuffer[pixelIndex] = curDepth;
                                          }
                                          ++pixelIndex;
                                          curDepth += spanDDepth;
                                          ++spanPixel;
                                    }
                              }
                              rowStartIndex += stride;
                              edgeA += slopeShortA;
                              edgeB += slopeLong;
                              depthA += dDepthA;
                              depthB += dDepthLong;
                        }
                  }
                  else
                  {
                        // Flat top: the short edge starts at v1.
                        edgeA = x1fixed;
                        depthA = z1;
                  }

                  // Bottom half, rows y1 to y2 - 1, with the long edge continuing from the top
                  // half.
                  if (y1 != y2)
                  {
                        slopeShortA = SubballDemo.divideFixed(x2fixed - x1fixed, y2fixed - y1fixed);
                        dDepthA = SubballDemo.divideFixed(z2 - z1, y2fixed - y1fixed);
                        edgeA = x1fixed;
                        depthA = z1;
                        rowStartIndex = y1 * stride;

                        for (currentRow = y1; currentRow < y2; ++currentRow)
                        {
                              if (edgeA > edgeB)
                              {
                                    spanLeft = edgeB >> 16;
                                    spanRight = edgeA >> 16;
                                    curDepth = depthB;
                              }
                              else
                              {
                                    spanLeft = edgeA >> 16;
                                    spanRight = edgeB >> 16;
                                    curDepth = depthA;
                              }
                              if (spanLeft != spanRight)
                              {
                                    spanWidth = spanRight - spanLeft;
                                    pixelIndex = spanLeft + rowStartIndex;
                                    spanPixel = 0;
                                    while (spanPixel < spanWidth)
                                    {
                                          if (depthBuffer[pixelIndex] > curDepth)
                                          {
                                                // The same unconditional color write as in the top
                                                // half, gated only by the depth test.
                                                pixelBuffer[pixelIndex] = color;
                                                depthBuffer[pixelIndex] = curDepth;
                                          }
                                          ++pixelIndex;
                                          curDepth += spanDDepth;
                                          ++spanPixel;
                                    }
                              }
                              rowStartIndex += stride;
                              edgeA += slopeShortA;
                              edgeB += slopeLong;
                              depthA += dDepthA;
                              depthB += dDepthLong;
                        }
                  }
            }
      }

      /**
       * Points the fillers at the depth and pixel arrays of the canvas's buffer. Only references
       * are stored, so fills write straight into those arrays, and this must be called again if
       * the canvas switches to other arrays.
       */
      public final void bindPixelBuffer(final CanvasBase canvas)
      {
            // get a reference to just the buffers, not the whole canvas.
            depthBuffer = canvas.getBuffer().depthBuffer;
            // getBuffer is called a second time here. The fillers index both arrays with one
            // index, so the two arrays need the same row layout, and each must be long enough for
            // every index drawn.
            pixelBuffer = canvas.getBuffer().pixels;
      }

      public final void initShadeTable()
      {
      }

      /**
       * true, because every filler here that draws reads and writes depthBuffer.
       */
      public final boolean needsDepthBuffer()
      {
            return true;
      }
}
