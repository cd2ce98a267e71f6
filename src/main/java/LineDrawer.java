/**
 * Rasterizes lines into pixels, a row-major array of packed RGB ints indexed y * scanWidth + x,
 * with endpoints in 16.16 fixed point where 65536 is one pixel. pixels must be set, as bindPixels
 * does, before any draw. One-pixel lines turn their exclusive bounds into inclusive 16.16 limits.
 * They then either clip through clipLine, which returns its segment in the static clipX1 to clipY2
 * fields, or clamp each coordinate, and step along the major axis, splitting each step over two
 * pixels. Thick lines build a parallelogram around the segment and fill it as three row or column
 * bands. Solid, additive and alpha variants share each structure and differ in how a pixel is
 * written.
 */
public class LineDrawer {
    /**
     * Every draw method indexes this array with the scanWidth it is given, so that value has to
     * match the row length of the bound array. The field stays null until it is assigned, for
     * example by bindPixels.
     */
    public int pixels[];
    /**
     * clipX1 through clipY2 hold clipLine's output, in 16.16 like its inputs. Being static, they
     * are shared by every instance, and each clipped draw overwrites them. A caller therefore
     * copies them out directly after clipLine returns 1, as the thin-line methods do.
     */
    public static int clipX1;
    public static int clipY1;
    public static int clipX2;
    public static int clipY2;

    /**
     * Delegates to the no-argument constructor, and the int is not read. Neither constructor sets
     * pixels, so it stays null until bindPixels or a direct assignment.
     */
    public LineDrawer(int ignored) {
        this();
    }

    public LineDrawer() {
    }

    // offset along the other axis when a coordinate moves from "from" to "desiredValue"
    private static final int edgeStepX(long from, long slope, long desiredValue) {
        // The long arithmetic keeps the product of two 16.16 values from overflowing int before
        // the division by 65536 brings it back to 16.16. Example: from = -2.0 (-131072),
        // desiredValue = 0, slope = 0.5 (32768) gives 32768 * 131072 / 65536 = 65536, a step of
        // 1.0. Long division truncates toward zero, and the cast keeps the low 32 bits.
        return (int) ((slope * -(from - desiredValue)) / 65536);
    }

    /**
     * Same arithmetic as edgeStepX. clipLine uses this one when an x coordinate is moved onto a
     * vertical edge and the result is added to y; it uses edgeStepX for the reverse move.
     */
    private static final int edgeStepY(long from, long slope, long desiredValue) {
        return (int) ((slope * -(from - desiredValue)) / 65536);
    }

    // clips a 16.16 line to the rectangle; the result goes to clipX1..clipY2, 0 means nothing is left
    private static int clipLine(int x1, int y1, int x2, int y2, int minX, int minY, int maxX, int maxY) {
        // A vertical line is handled before any slope is computed, because the x-based slope would
        // divide by x2 - x1 == 0. Only its y values need clamping, after x, or both y values beyond
        // the same edge, have shown that nothing is left.
        if (x2 == x1) {
            // The bounds are inclusive here: a vertical line lying exactly on x = maxX is kept.
            if (x1 > maxX || x1 < minX || y1 < minY && y2 < minY || y1 > maxY && y2 > maxY) {
                return 0;
            }
            if (y1 > maxY) {
                y1 = maxY;
            }
            if (y1 < minY) {
                y1 = minY;
            }
            if (y2 > maxY) {
                y2 = maxY;
            }
            if (y2 < minY) {
                y2 = minY;
            }
            clipX1 = x1;
            clipY1 = y1;
            clipX2 = x2;
            clipY2 = y2;
            return 1;
        }

        // yPerX is the y change per unit of x. The edgeStepY calls below apply it when an endpoint
        // is pulled onto minX or maxX.
        int yPerX = SubballDemo.divideFixed(y2 - y1, x2 - x1);
        // A horizontal line needs only its x values clamped. It is tested before xPerY is
        // computed, because xPerY divides by y2 - y1.
        if (y1 == y2) {
            // A horizontal line is rejected only when its y is outside the range or both x values
            // lie beyond the same vertical edge. Otherwise x1 and x2 are clamped independently,
            // which keeps their order.
            if (y1 > maxY || y1 < minY || x1 < minX && x2 < minX || x1 > maxX && x2 > maxX) {
                return 0;
            }
            if (x1 > maxX) {
                x1 = maxX;
            }
            if (x1 < minX) {
                x1 = minX;
            }
            if (x2 > maxX) {
                x2 = maxX;
            }
            if (x2 < minX) {
                x2 = minX;
            }
            clipX1 = x1;
            clipY1 = y1;
            clipX2 = x2;
            clipY2 = y2;
            return 1;
        }

        // xPerY is the x change per unit of y. The edgeStepX calls below apply it when an endpoint
        // is pulled onto minY or maxY.
        int xPerY = SubballDemo.divideFixed(x2 - x1, y2 - y1);
        // Trivial rejection: when both endpoints lie beyond the same edge, the segment cannot
        // cross the rectangle. The method then returns 0 without writing the static output fields,
        // which keep the previous call's values.
        if (x1 < minX && x2 < minX) {
            return 0;
        }
        if (x1 > maxX && x2 > maxX) {
            return 0;
        }
        if (y1 < minY && y2 < minY) {
            return 0;
        }
        if (y1 > maxY && y2 > maxY) {
            return 0;
        }

        // The first endpoint is moved along the line onto a vertical edge. Example: (x1, y1) =
        // (-2.0, 3.0), minX = 0, yPerX = 0.5: edgeStepY adds 1.0, giving (0.0, 4.0). This move can
        // push y out of range, and the checks that follow handle that.
        if (x1 < minX) {
            y1 += edgeStepY(x1, yPerX, minX);
            x1 = minX;
        }
        if (x1 > maxX) {
            y1 += edgeStepY(x1, yPerX, maxX);
            x1 = maxX;
        }
        // After the x move y1 has changed, so the both-beyond-one-edge test is repeated. A segment
        // that only passes near a corner outside the rectangle is rejected here.
        if (y1 < minY && y2 < minY) {
            return 0;
        }
        if (y1 > maxY && y2 > maxY) {
            return 0;
        }
        // Next the first endpoint is moved onto a horizontal edge using xPerY. When the line
        // misses the rectangle, this can move x1 back outside the x range, and the next two tests
        // catch that.
        if (y1 < minY) {
            x1 += edgeStepX(y1, xPerY, minY);
            y1 = minY;
        }
        if (y1 > maxY) {
            x1 += edgeStepX(y1, xPerY, maxY);
            y1 = maxY;
        }
        if (x1 < minX && x2 < minX) {
            return 0;
        }
        if (x1 > maxX && x2 > maxX) {
            return 0;
        }
        // The second endpoint goes through the same two moves with the same slopes, since both
        // ends lie on one line.
        if (x2 < minX) {
            y2 += edgeStepY(x2, yPerX, minX);
            x2 = minX;
        }
        if (x2 > maxX) {
            y2 += edgeStepY(x2, yPerX, maxX);
            x2 = maxX;
        }
        // These tests and the last two use <= and >=, so at this stage a segment whose ends both
        // lie exactly on the same edge also returns 0.
        if (y1 <= minY && y2 <= minY) {
            return 0;
        }
        if (y1 >= maxY && y2 >= maxY) {
            return 0;
        }
        if (y2 < minY) {
            x2 += edgeStepX(y2, xPerY, minY);
            y2 = minY;
        }
        if (y2 > maxY) {
            x2 += edgeStepX(y2, xPerY, maxY);
            y2 = maxY;
        }
        if (x1 <= minX && x2 <= minX) {
            return 0;
        }
        if (x1 >= maxX && x2 >= maxX) {
            return 0;
        }
        // The segment is returned with its endpoints in input order, never swapped, and the return
        // value 1 tells the caller to read the static fields.
        clipX1 = x1;
        clipY1 = y1;
        clipX2 = x2;
        clipY2 = y2;
        return 1;
    }

    public final void drawLineStub(int scanWidth, int x1, int y1, int z1, int x2, int y2, int z2, int color, int minX, int minY,
            int maxX, int maxY, boolean clip) {
        System.out.println("non implemented linedrawer error.");
    }

    /**
     * Draws a one-pixel line by adding the color to the pixels it covers, with each channel capped
     * at 255. The endpoints are 16.16, maxX and maxY are exclusive pixel bounds, and clip chooses
     * clipLine over per-coordinate clamping. z1 and z2 are not read.
     */
    public final void drawLineAdditive(int scanWidth, int x1, int y1, int z1, int x2, int y2, int z2, int color, int minX, int minY,
            int maxX, int maxY, boolean clip) {
        int red = color >> 16 & 255;
        int grn = color >> 8 & 255;
        int blu = color & 255;
        // yEnd is the last allowed row in whole pixels, taken before maxY is shifted. The x-major
        // loop compares row numbers with it to decide whether the row below may be written.
        int yEnd = maxY - 1;
        // The bounds become inclusive and 16.16. With maxX = 320, maxX ends as 319 << 16, the
        // origin of the last column, so the endpoints can be compared with it directly.
        maxX--;
        maxY--;
        minX <<= 16;
        minY <<= 16;
        maxX <<= 16;
        maxY <<= 16;
        if (clip) {
            // A return of 0 means no part of the segment lies in the bounds, and nothing is drawn.
            if (clipLine(x1, y1, x2, y2, minX, minY, maxX, maxY) == 0) {
                return;
            }
            x1 = clipX1;
            y1 = clipY1;
            x2 = clipX2;
            y2 = clipY2;
        } else {
            if (x1 < minX) {
                x1 = minX;
            }
            if (x1 > maxX) {
                x1 = maxX;
            }
            if (x2 < minX) {
                x2 = minX;
            }
            if (x2 > maxX) {
                x2 = maxX;
            }
            if (y1 < minY) {
                y1 = minY;
            }
            if (y1 > maxY) {
                y1 = maxY;
            }
            if (y2 < minY) {
                y2 = minY;
            }
            if (y2 > maxY) {
                y2 = maxY;
            }
        }
        // When both ends fall in one pixel, that pixel gets the plain saturating add with no
        // coverage weighting, and the method ends.
        if ((x1 >> 16) == (x2 >> 16) && y1 >> 16 == y2 >> 16) {
            int index = (y1 >> 16) * scanWidth + (x1 >> 16);
            int col = pixels[index];
            int resR = (col >> 16 & 255) + (color >> 16 & 255);
            int resG = (col >> 8 & 255) + (color >> 8 & 255);
            int resB = (col & 255) + (color & 255);
            if (resR > 255) {
                resR = 255;
            }
            if (resG > 255) {
                resG = 255;
            }
            if (resB > 255) {
                resB = 255;
            }
            this.pixels[index] = (resR << 16) + (resG << 8) + resB;
            return;
        }
        // The endpoints are swapped so that y1 <= y2 and dy is never negative. The major-axis test
        // below compares Math.abs(dx) with dy directly, and the y-major case divides by dy.
        if (y1 > y2) {
            int tmp = y1;
            y1 = y2;
            y2 = tmp;
            tmp = x1;
            x1 = x2;
            x2 = tmp;
        }
        // After the swap, dx keeps its sign while dy is non-negative. The dx == 0 and dy == 0
        // tests are exact in 16.16, so a line that is off by 1/65536 goes to the stepping loops
        // instead.
        int dx = x2 - x1;
        int dy = y2 - y1;
        if (dx == 0) {
            int yStart = y1 >> 16;
            int yStop = y2 >> 16;
            int index = yStart * scanWidth + (x1 >> 16);
            // Rows run from yStart up to, but not including, yStop, one scanWidth apart. Example:
            // y1 = 2.0 and y2 = 5.0 write rows 2, 3 and 4.
            for (int y = yStart; y < yStop; y++) {
                int col = pixels[index];
                int colR = (col >> 16 & 255) + (color >> 16 & 255);
                int colG = (col >> 8 & 255) + (color >> 8 & 255);
                int colB = (col & 255) + (color & 255);
                if (colR > 255) {
                    colR = 255;
                }
                if (colG > 255) {
                    colG = 255;
                }
                if (colB > 255) {
                    colB = 255;
                }
                this.pixels[index] = (colR << 16) + (colG << 8) + colB;
                index += scanWidth;
            }
            return;
        }
        if (dy == 0) {
            int xStart = x1 >> 16;
            int xStop = x2 >> 16;
            int rowIndex = (y1 >> 16) * scanWidth;
            // Columns run from xStart up to, but not including, xStop along a single row whose
            // start index is computed once.
            for (int x = xStart; x < xStop; x++) {
                int addr = rowIndex + x;
                int col = pixels[addr];
                int colR = (col >> 16 & 255) + (color >> 16 & 255);
                int colG = (col >> 8 & 255) + (color >> 8 & 255);
                int colB = (col & 255) + (color & 255);
                if (colR > 255) {
                    colR = 255;
                }
                if (colG > 255) {
                    colG = 255;
                }
                if (colB > 255) {
                    colB = 255;
                }
                this.pixels[addr] = (colR << 16) + (colG << 8) + colB;
            }
            return;
        }
        int steps;
        int stepX;
        int stepY;
        int xMajor;
        // The axis with the larger change is stepped a whole pixel at a time, and a tie (|dx| ==
        // dy) takes the y-major branch. steps counts whole-pixel crossings, and the loops run
        // steps + 1 times, so both end pixels are drawn. Example: x from 10.0 to 20.0 with dy =
        // 4.0 gives steps = 10, stepX = 65536, stepY = dy / |dx|, and 11 pixels written.
        if (Math.abs(dx) > dy) {
            steps = Math.abs((x2 >> 16) - (x1 >> 16));
            if (dx < 0) {
                stepX = -65536;
            } else {
                stepX = 65536;
            }
            // stepY is the y change per whole x step. It is non-negative because dy is.
            stepY = SubballDemo.divideFixed(dy, Math.abs(dx));
            xMajor = 1;
        } else {
            steps = Math.abs((y2 >> 16) - (y1 >> 16));
            // In the y-major case stepX can be negative, since dx keeps its sign, while stepY is
            // one pixel because dy is positive after the swap.
            stepX = SubballDemo.divideFixed(dx, dy);
            stepY = 65536;
            xMajor = 0;
        }
        int cX = x1;
        int cY = y1;
        if (xMajor == 1) {
            // antialiased over the pixel and the one below it
            for (; steps >= 0; steps--) {
                // The line's fractional y splits the color between this row and the next one.
                // Example: cY = 5.25 gives cover = 49152 (0.75) on row 5 and 16384 (0.25) on row
                // 6.
                int row = cY >> 16;
                int index = row * scanWidth + (cX >> 16);
                int cover = 65536 - (cY & 0xffff);
                int rest = 65536 - cover;
                int col = pixels[index];
                int colR = col >> 16 & 255;
                int colG = col >> 8 & 255;
                int colB = col & 255;
                // Additive blend: the color and the old channel are mixed by coverage, then the
                // old channel is added back and the sum is capped. Example: red = 200, old 100,
                // cover 0.75 gives (200 * 49152 + 100 * 16384) >> 16 = 175; adding 100 makes 275,
                // which is capped to 255. The products stay under 2^31 because 255 * 65536 is
                // about 16.7 million.
                int resR = (red * cover + colR * rest >> 16) + colR;
                if (resR > 255) {
                    resR = 255;
                }
                int resG = (grn * cover + colG * rest >> 16) + colG;
                if (resG > 255) {
                    resG = 255;
                }
                int resB = (blu * cover + colB * rest >> 16) + colB;
                if (resB > 255) {
                    resB = 255;
                }
                // The packed result keeps only the low 24 bits, so any high byte in the old pixel
                // is dropped.
                pixels[index] = (resR << 16) + (resG << 8) + resB;
                // The row below is written only while row is above yEnd, the last allowed row.
                // This keeps the second pixel of the pair from landing below the bounds' bottom.
                if (row < yEnd) {
                    int nextCover = cY & 0xffff;
                    int nextRest = 65536 - nextCover;
                    int nextAddr = index + scanWidth;
                    int nextVal = pixels[nextAddr];
                    int nextR = nextVal >> 16 & 255;
                    int nextG = nextVal >> 8 & 255;
                    int nextB = nextVal & 255;
                    int nextResR = (red * nextCover + nextR * nextRest >> 16) + nextR;
                    if (nextResR > 255) {
                        nextResR = 255;
                    }
                    int nextResG = (grn * nextCover + nextG * nextRest >> 16) + nextG;
                    if (nextResG > 255) {
                        nextResG = 255;
                    }
                    int nextResB = (blu * nextCover + nextB * nextRest >> 16) + nextB;
                    if (nextResB > 255) {
                        nextResB = 255;
                    }
                    pixels[nextAddr] = (nextResR << 16) + (nextResG << 8) + nextResB;
                }
                // x moves by a whole pixel while y accumulates its fraction, and that fraction
                // sets the coverage split of the next step.
                cX += stepX;
                cY += stepY;
            }
        }

        // Both loops test xMajor instead of using else; exactly one of them runs, since xMajor is
        // always 0 or 1 here.
        if (xMajor == 0) {
            // antialiased over the pixel and the one to its right
            for (; steps >= 0; steps--) {
                // Here the fractional x decides the split between this column and the one to its
                // right. Example: cX = 7.5 gives half of the weight to column 7 and half to column
                // 8.
                int column = cX >> 16;
                int index = (cY >> 16) * scanWidth + column;
                int cover = 65536 - (cX & 0xffff);
                int rest = 65536 - cover;
                int col = pixels[index];
                int colR = col >> 16 & 255;
                int colG = col >> 8 & 255;
                int colB = col & 255;
                int resR = (red * cover + colR * rest >> 16) + colR;
                if (resR > 255) {
                    resR = 255;
                }
                int resG = (grn * cover + colG * rest >> 16) + colG;
                if (resG > 255) {
                    resG = 255;
                }
                int resB = (blu * cover + colB * rest >> 16) + colB;
                if (resB > 255) {
                    resB = 255;
                }
                pixels[index] = (resR << 16) + (resG << 8) + resB;
                // The right neighbor is index + 1 on the same row, so it is written only while the
                // column is left of the buffer's last one.
                if (column < scanWidth - 1) {
                    // nextCover is the complement of cover, so the two weights of the pair sum to
                    // 65536.
                    int nextCover = cX & 0xffff;
                    int nextRest = 65536 - nextCover;
                    int nextAddr = index + 1;
                    int nextVal = pixels[nextAddr];
                    int nextR = nextVal >> 16 & 255;
                    int nextG = nextVal >> 8 & 255;
                    int nextB = nextVal & 255;
                    int nextResR = (red * nextCover + nextR * nextRest >> 16) + nextR;
                    if (nextResR > 255) {
                        nextResR = 255;
                    }
                    int nextResG = (grn * nextCover + nextG * nextRest >> 16) + nextG;
                    if (nextResG > 255) {
                        nextResG = 255;
                    }
                    int nextResB = (blu * nextCover + nextB * nextRest >> 16) + nextB;
                    if (nextResB > 255) {
                        nextResB = 255;
                    }
                    pixels[nextAddr] = (nextResR << 16) + (nextResG << 8) + nextResB;
                }
                cX += stepX;
                cY += stepY;
            }
            return;
        }
    }

    /**
     * Draws a one-pixel line blended toward the color by alpha. alpha is on a 0..256 scale, and
     * the result is (color * alpha + pixel * (256 - alpha)) >> 8 per channel. maxX and maxY are the
     * exclusive right and bottom bounds.
     * Clipping and clamping work as in drawLineAdditive. z1 and z2 are not read.
     */
    public final void drawLineAlpha(int scanWidth, int x1, int y1, int z1, int x2, int y2, int z2, int color, int alpha, int minX,
            int minY, int maxX, int maxY, boolean clip) {
        int colRed = color >> 16 & 255;
        int colGreen = color >> 8 & 255;
        int colBlue = color & 255;
        int yEnd = maxY - 1;
        // inverseAlpha is the weight of the old pixel. With alpha = 256 it is 0, and the color
        // replaces the pixel outright.
        int inverseAlpha = 256 - alpha;
        maxX -= 1;
        maxY -= 1;
        minX <<= 16;
        minY <<= 16;
        maxX <<= 16;
        maxY <<= 16;
        if (clip) {
            if (clipLine(x1, y1, x2, y2, minX, minY, maxX, maxY) == 0) {
                return;
            }
            x1 = clipX1;
            y1 = clipY1;
            x2 = clipX2;
            y2 = clipY2;
        } else {
            if (x1 < minX) {
                x1 = minX;
            }
            if (x1 > maxX) {
                x1 = maxX;
            }
            if (x2 < minX) {
                x2 = minX;
            }
            if (x2 > maxX) {
                x2 = maxX;
            }
            if (y1 < minY) {
                y1 = minY;
            }
            if (y1 > maxY) {
                y1 = maxY;
            }
            if (y2 < minY) {
                y2 = minY;
            }
            if (y2 > maxY) {
                y2 = maxY;
            }
        }
        if ((x1 >> 16) == (x2 >> 16) && y1 >> 16 == y2 >> 16) {
            int index = (y1 >> 16) * scanWidth + (x1 >> 16);
            int col = this.pixels[index];
            // The single-pixel case uses the plain alpha blend with no coverage. Example: alpha =
            // 128, old red 100, color red 200 gives (100 * 128 + 200 * 128) >> 8 = 150.
            this.pixels[index] = ((col >> 16 & 255) * inverseAlpha + colRed * alpha >> 8 << 16)
                    + ((col >> 8 & 255) * inverseAlpha + colGreen * alpha >> 8 << 8)
                    + ((col & 255) * inverseAlpha + colBlue * alpha >> 8);
            return;
        }
        if (y1 > y2) {
            int tmp = y1;
            y1 = y2;
            y2 = tmp;
            tmp = x1;
            x1 = x2;
            x2 = tmp;
        }
        int dx = x2 - x1;
        int dy = y2 - y1;
        if (dx == 0) {// vertical column
            int yStart = y1 >> 16;
            int yStop = y2 >> 16;
            int index = yStart * scanWidth + (x1 >> 16);
            // Exact vertical and horizontal lines get the plain alpha blend over each pixel of the
            // half-open range, with no coverage weights.
            for (int y = yStart; y < yStop; y++) {
                int col = this.pixels[index];
                this.pixels[index] = ((col >> 16 & 255) * inverseAlpha + colRed * alpha >> 8 << 16)
                        + ((col >> 8 & 255) * inverseAlpha + colGreen * alpha >> 8 << 8)
                        + ((col & 255) * inverseAlpha + colBlue * alpha >> 8);
                index += scanWidth;
            }
            return;
        }
        if (dy == 0) {// horizontal row
            int xStart = x1 >> 16;
            int xStop = x2 >> 16;
            int rowIndex = (y1 >> 16) * scanWidth;
            for (int x = xStart; x < xStop; x++) {
                int addr = rowIndex + x;
                int col = this.pixels[addr];
                this.pixels[addr] = ((col >> 16 & 255) * inverseAlpha + colRed * alpha >> 8 << 16)
                        + ((col >> 8 & 255) * inverseAlpha + colGreen * alpha >> 8 << 8)
                        + ((col & 255) * inverseAlpha + colBlue * alpha >> 8);
            }
            return;
        }
        int steps;
        int stepX;
        int stepY;
        int xMajor;
        // The major-axis choice, step counts and steps match drawLineAdditive, including the tie
        // going to the y-major loop.
        if (Math.abs(dx) > dy) {
            steps = Math.abs((x2 >> 16) - (x1 >> 16));
            if (dx < 0) {
                stepX = -65536;
            } else {
                stepX = 65536;
            }
            stepY = SubballDemo.divideFixed(dy, Math.abs(dx));
            xMajor = 1;
        } else {
            steps = Math.abs((y2 >> 16) - (y1 >> 16));
            stepX = SubballDemo.divideFixed(dx, dy);
            stepY = 65536;
            xMajor = 0;
        }
        int cX = x1;
        int cY = y1;
        if (xMajor == 1) {
            // antialiased over the pixel and the one below it
            for (; steps >= 0; steps--) {
                int row = cY >> 16;
                int index = row * scanWidth + (cX >> 16);
                int cover = 65536 - (cY & 0xffff);
                int rest = 65536 - cover;
                int col = this.pixels[index];
                int colR = col >> 16 & 255;
                int colG = col >> 8 & 255;
                int colB = col & 255;
                // Two blends nest here. The color is first mixed with the old channel by coverage,
                // and that mix is then blended with the old channel by alpha. Example: colRed =
                // 200, old 100, cover 0.5, alpha 128 gives (200 * 32768 + 100 * 32768) >> 16 =
                // 150, then (150 * 128 + 100 * 128) >> 8 = 125.
                this.pixels[index] = ((colRed * cover + colR * rest >> 16) * alpha + colR * inverseAlpha >> 8 << 16)
                        + ((colGreen * cover + colG * rest >> 16) * alpha + colG * inverseAlpha >> 8 << 8)
                        + ((colBlue * cover + colB * rest >> 16) * alpha + colB * inverseAlpha >> 8);
                // The row below takes the remaining coverage under the same nested blend. yEnd
                // keeps that row within the bottom bound.
                if (row < yEnd) {
                    int nextCover = cY & 0xffff;
                    int nextRest = 65536 - nextCover;
                    int nextAddr = index + scanWidth;
                    int nextVal = this.pixels[nextAddr];
                    int nextR = nextVal >> 16 & 255;
                    int nextG = nextVal >> 8 & 255;
                    int nextB = nextVal & 255;
                    this.pixels[nextAddr] = ((colRed * nextCover + nextR * nextRest >> 16) * alpha + nextR * inverseAlpha >> 8 << 16)
                            + ((colGreen * nextCover + nextG * nextRest >> 16) * alpha + nextG * inverseAlpha >> 8 << 8)
                            + ((colBlue * nextCover + nextB * nextRest >> 16) * alpha + nextB * inverseAlpha >> 8);
                }
                cX += stepX;
                cY += stepY;
            }
        }

        if (xMajor == 0) {
            // antialiased over the pixel and the one to its right
            for (; steps >= 0; steps--) {
                int column = cX >> 16;
                int index = (cY >> 16) * scanWidth + column;
                int cover = 65536 - (cX & 0xffff);
                int rest = 65536 - cover;
                int col = this.pixels[index];
                int colR = col >> 16 & 255;
                int colG = col >> 8 & 255;
                int colB = col & 255;
                this.pixels[index] = ((colRed * cover + colR * rest >> 16) * alpha + colR * inverseAlpha >> 8 << 16)
                        + ((colGreen * cover + colG * rest >> 16) * alpha + colG * inverseAlpha >> 8 << 8)
                        + ((colBlue * cover + colB * rest >> 16) * alpha + colB * inverseAlpha >> 8);
                // The right neighbor receives nextCover under the same nested blend. The column
                // test keeps index + 1 on the same row.
                if (column < scanWidth - 1) {
                    int nextCover = cX & 0xffff;
                    int nextRest = 65536 - nextCover;
                    int nextAddr = index + 1;
                    int nextVal = this.pixels[nextAddr];
                    int nextR = nextVal >> 16 & 255;
                    int nextG = nextVal >> 8 & 255;
                    int nextB = nextVal & 255;
                    this.pixels[nextAddr] = ((colRed * nextCover + nextR * nextRest >> 16) * alpha + nextR * inverseAlpha >> 8 << 16)
                            + ((colGreen * nextCover + nextG * nextRest >> 16) * alpha + nextG * inverseAlpha >> 8 << 8)
                            + ((colBlue * nextCover + nextB * nextRest >> 16) * alpha + nextB * inverseAlpha >> 8);
                }
                cX += stepX;
                cY += stepY;
            }
            return;
        }
    }

    /**
     * Draws a one-pixel line in a solid color. The exact single-pixel, vertical and horizontal
     * cases write the color as given, and sloped lines blend it into pixel pairs by coverage.
     * Endpoint and bound handling matches drawLineAdditive, and z1 and z2 are not read.
     */
    public final void drawLineSolid(int scanWidth, int x1, int y1, int z1, int x2, int y2, int z2, int color, int minX, int minY,
            int maxX, int maxY, boolean clip) {
        int red = color >> 16 & 255;
        int green = color >> 8 & 255;
        int blue = color & 255;
        int yEnd = maxY - 1;
        maxX--;
        maxY--;
        minX <<= 16;
        minY <<= 16;
        maxX <<= 16;
        maxY <<= 16;
        if (clip) {
            if (clipLine(x1, y1, x2, y2, minX, minY, maxX, maxY) == 0) {
                return;
            }
            x1 = clipX1;
            y1 = clipY1;
            x2 = clipX2;
            y2 = clipY2;
        } else {
            if (x1 < minX) {
                x1 = minX;
            }
            if (x1 > maxX) {
                x1 = maxX;
            }
            if (x2 < minX) {
                x2 = minX;
            }
            if (x2 > maxX) {
                x2 = maxX;
            }
            if (y1 < minY) {
                y1 = minY;
            }
            if (y1 > maxY) {
                y1 = maxY;
            }
            if (y2 < minY) {
                y2 = minY;
            }
            if (y2 > maxY) {
                y2 = maxY;
            }
        }
        if ((x1 >> 16) == (x2 >> 16) && y1 >> 16 == y2 >> 16) {
            // The color is stored unchanged here and in the straight cases, top byte included,
            // while the blended paths below store only 24 bits.
            this.pixels[(y1 >> 16) * scanWidth + (x1 >> 16)] = color;
            return;
        }
        if (y1 > y2) {
            int tmp = y1;
            y1 = y2;
            y2 = tmp;
            tmp = x1;
            x1 = x2;
            x2 = tmp;
        }
        int dx = x2 - x1;
        int dy = y2 - y1;
        if (dx == 0) {
            int yStart = y1 >> 16;
            int yStop = y2 >> 16;
            int index = yStart * scanWidth + (x1 >> 16);
            for (int y = yStart; y < yStop; y++) {
                this.pixels[index] = color;
                index += scanWidth;
            }
            return;
        }
        if (dy == 0) {
            int xStart = x1 >> 16;
            int xStop = x2 >> 16;
            int rowIndex = (y1 >> 16) * scanWidth;
            for (int x = xStart; x < xStop; x++) {
                this.pixels[rowIndex + x] = color;
            }
            return;
        }
        int steps;
        int stepX;
        int stepY;
        int xMajor;
        if (Math.abs(dx) > dy) {
            steps = Math.abs((x2 >> 16) - (x1 >> 16));
            if (dx < 0) {
                stepX = -65536;
            } else {
                stepX = 65536;
            }
            stepY = SubballDemo.divideFixed(dy, Math.abs(dx));
            xMajor = 1;
        } else {
            steps = Math.abs((y2 >> 16) - (y1 >> 16));
            stepX = SubballDemo.divideFixed(dx, dy);
            stepY = 65536;
            xMajor = 0;
        }
        int cX = x1;
        int cY = y1;
        if (xMajor == 1) {
            // antialiased over the pixel and the one below it
            for (; steps >= 0; steps--) {
                int row = cY >> 16;
                int index = row * scanWidth + (cX >> 16);
                int cover = 65536 - (cY & 0xffff);
                int rest = 65536 - cover;
                int col = this.pixels[index];
                // Coverage blend: cover weights the color and rest weights the old channel.
                // Example: red = 255, old 0, cover 0.75 gives (255 * 49152) >> 16 = 191. A pixel
                // lying exactly on the line, with cover 65536, gets the color in full.
                this.pixels[index] = (red * cover + (col >> 16 & 255) * rest >> 16 << 16)
                        + (green * cover + (col >> 8 & 255) * rest >> 16 << 8) + (blue * cover + (col & 255) * rest >> 16);
                // The row below receives the complementary weight. When the line sits exactly on a
                // row, nextCover is 0 and that pixel keeps its value.
                if (row < yEnd) {
                    int nextAddr = index + scanWidth;
                    int nextCover = cY & 0xffff;
                    int nextRest = 65536 - nextCover;
                    int nextVal = this.pixels[nextAddr];
                    this.pixels[nextAddr] = (red * nextCover + (nextVal >> 16 & 255) * nextRest >> 16 << 16)
                            + (green * nextCover + (nextVal >> 8 & 255) * nextRest >> 16 << 8)
                            + (blue * nextCover + (nextVal & 255) * nextRest >> 16);
                }
                cX += stepX;
                cY += stepY;
            }
        }

        if (xMajor == 0) {
            // antialiased over the pixel and the one to its right
            for (; steps >= 0; steps--) {
                int column = cX >> 16;
                int index = (cY >> 16) * scanWidth + column;
                int cover = 65536 - (cX & 0xffff);
                int rest = 65536 - cover;
                int col = this.pixels[index];
                this.pixels[index] = (red * cover + (col >> 16 & 255) * rest >> 16 << 16)
                        + (green * cover + (col >> 8 & 255) * rest >> 16 << 8) + (blue * cover + (col & 255) * rest >> 16);
                // The same pairing is applied across columns, and the test on column keeps the
                // right neighbor within the row.
                if (column < scanWidth - 1) {
                    int nextCover = cX & 0xffff;
                    int nextRest = 65536 - nextCover;
                    int nextAddr = index + 1;
                    int nextVal = this.pixels[nextAddr];
                    this.pixels[nextAddr] = (red * nextCover + (nextVal >> 16 & 255) * nextRest >> 16 << 16)
                            + (green * nextCover + (nextVal >> 8 & 255) * nextRest >> 16 << 8)
                            + (blue * nextCover + (nextVal & 255) * nextRest >> 16);
                }
                cX += stepX;
                cY += stepY;
            }
            return;
        }
    }

    public final void drawThickLineStub(int scanWidth, int x1, int y1, int z1, int x2, int y2, int z2, double width, int color, int minX,
            int minY, int maxX, int maxY, boolean clip) {
        System.out.println("non implemented linedrawer error.");
    }

    /**
     * Fills a line of the given width by adding the color to the existing pixels, with each
     * channel capped at 255. The endpoints are 16.16. Unlike the thin-line methods, minX, minY,
     * maxX and maxY are used as plain pixel bounds and are not shifted, and the right and bottom
     * bounds are exclusive. clip, z1 and z2 are not read.
     */
    public final void drawThickLineAdditive(int scanWidth, int x1, int y1, int z1, int x2, int y2, int z2, double width, int color,
            int minX, int minY, int maxX, int maxY, boolean clip) {
        // halfWidth is half the width in 16.16: width 3.0 gives 98304, which is 1.5 pixels.
        int halfWidth = (int) (width * 32768.0);
        // Sorting the endpoints by y makes dy non-negative.
        if (y1 > y2) {
            int py = y2;
            y2 = y1;
            y1 = py;
            int px = x2;
            x2 = x1;
            x1 = px;
        }
        int colR = color >> 16 & 255;
        int colG = color >> 8 & 255;
        int colB = color & 255;
        int dx = x2 - x1;
        int dy = y2 - y1;
        // 655.36 is 0.01 pixel in 16.16. A dx smaller than that is treated as vertical, and the
        // line is filled as an axis-aligned rectangle. The int is widened to double for the
        // comparison.
        if (dx > -655.36 && dx < 655.36) {
            // nearly vertical: fill a rectangle
            int yStart = y1 >> 16;
            int yStop = y2 >> 16;
            // The columns span halfWidth on either side of x1 and end before xStop. Example: x1 =
            // 10.0, width 3.0 gives xStart = 8.5 -> 8 and xStop = 11.5 -> 11, so columns 8, 9 and
            // 10 are filled.
            int xStart = x1 - halfWidth >> 16;
            int xStop = x1 + halfWidth >> 16;
            if (yStart > yStop) {
                int tmp = yStart;
                yStart = yStop;
                yStop = tmp;
            }
            if (xStart > xStop) {
                int tmp = xStart;
                xStart = xStop;
                xStop = tmp;
            }
            // Clamping is done on whole pixel indices. When the rectangle lies entirely outside
            // the bounds, a start ends up at or past its stop, and the loops do nothing.
            if (yStart < minY) {
                yStart = minY;
            }
            if (yStop > maxY) {
                yStop = maxY;
            }
            if (xStart < minX) {
                xStart = minX;
            }
            if (xStop > maxX) {
                xStop = maxX;
            }
            int rowIndex = yStart * scanWidth;
            for (int y = yStart; y < yStop; y++) {
                for (int x = xStart; x < xStop; x++) {
                    int col = this.pixels[rowIndex + x];
                    int r = colR + (col >> 16 & 255);
                    if (r > 255) {
                        r = 255;
                    }
                    int g = colG + (col >> 8 & 255);
                    if (g > 255) {
                        g = 255;
                    }
                    int b = colB + (col & 255);
                    if (b > 255) {
                        b = 255;
                    }
                    this.pixels[rowIndex + x] = (r << 16) + (g << 8) + b;
                }
                rowIndex += scanWidth;
            }
            return;
        }
        if (dy > -655.36 && dy < 655.36) {
            // nearly horizontal: fill a rectangle
            int yStart = (y1 >> 16) - (halfWidth >> 16);
            int yStop = (y2 >> 16) + (halfWidth >> 16);
            int xStart = x1 >> 16;
            int xStop = x2 + 1 >> 16;
            if (yStart > yStop) {
                int tmp = yStart;
                yStart = yStop;
                yStop = tmp;
            }
            if (xStart > xStop) {
                int tmp = xStart;
                xStart = xStop;
                xStop = tmp;
            }
            if (yStart < minY) {
                yStart = minY;
            }
            if (yStop > maxY) {
                yStop = maxY;
            }
            if (xStart < minX) {
                xStart = minX;
            }
            if (xStop > maxX) {
                xStop = maxX;
            }
            int rowIndex = yStart * scanWidth;
            for (int y = yStart; y < yStop; y++) {
                for (int x = xStart; x < xStop; x++) {
                    int col = this.pixels[rowIndex + x];
                    int r = colR + (col >> 16 & 255);
                    if (r > 255) {
                        r = 255;
                    }
                    int g = colG + (col >> 8 & 255);
                    if (g > 255) {
                        g = 255;
                    }
                    int b = colB + (col & 255);
                    if (b > 255) {
                        b = 255;
                    }
                    this.pixels[rowIndex + x] = (r << 16) + (g << 8) + b;
                }
                rowIndex += scanWidth;
            }
            return;
        }
        // xPerY is dx/dy (x change per row) and yPerX is dy/dx (y change per column), both in
        // 16.16.
        int xPerY = SubballDemo.divideFixed(dx, dy);
        int yPerX = SubballDemo.divideFixed(dy, dx);
        // A zero slope is replaced by 1, the smallest 16.16 step, because the next two lines
        // divide -65536 by these values.
        if (xPerY == 0) {
            xPerY = 1;
        }
        if (yPerX == 0) {
            yPerX = 1;
        }
        // endXPerY and endYPerX are the negative reciprocals, -1/xPerY and -1/yPerX. They give the
        // direction of the short edges across the line's ends.
        int endXPerY = SubballDemo.divideFixed(-65536, xPerY);
        int endYPerX = SubballDemo.divideFixed(-65536, yPerX);
        // (normY, normX) = (dy, -dx) is perpendicular to the direction (dx, dy). scale is
        // halfWidth divided by the direction's length, times 65536, and offX and offY apply it
        // through multiplyFixed. Example: dx = 3.0, dy = 4.0, width 2.0 give distance = 327680
        // (5.0) and scale = 65536 / 327680 * 65536 = 13107 (0.2).
        int normX = -dx;
        int normY = dy;
        double distance = Math.sqrt((double) normX * normX + (double) normY * normY);
        if (distance == 0.0) {
            distance = 1.0;
        }
        int scale = (int) (halfWidth / distance * 65536.0);
        int offY = SubballDemo.multiplyFixed(normX, scale);
        int offX = SubballDemo.multiplyFixed(normY, scale);
        // corners of the parallelogram around the line
        int x1a = x1 + offX;
        int y1a = y1 + offY;
        int x1b = x1 - offX;
        int y1b = y1 - offY;
        int x2a = x2 + offX;
        int y2a = y2 + offY;
        int x2b = x2 - offX;
        int y2b = y2 - offY;
        // Each end's two corners are ordered by y so that the a corner is the upper one. The bands
        // below start from the a corners.
        if (y1a > y1b) {
            int tmp = y1b;
            y1b = y1a;
            y1a = tmp;
            tmp = x1b;
            x1b = x1a;
            x1a = tmp;
        }
        if (y2a > y2b) {
            int tmp = y2b;
            y2b = y2a;
            y2a = tmp;
            tmp = x2b;
            x2b = x2a;
            x2a = tmp;
        }

        // |xPerY| <= |yPerX| holds when |dx| <= |dy|. Steep lines then get one span per row and
        // shallow lines one span per column, and a tie goes to the row branch.
        if (Math.abs(xPerY) <= Math.abs(yPerX)) {
            // steep: fill row spans in three parts
            int edgeA = x1a;
            int edgeB = x1a;
            int top = y1a >> 16;
            int bottom = y1b >> 16;
            if (bottom > maxY) {
                bottom = maxY;
            }
            // Rows above minY are skipped by advancing both edges by the skipped count. Example:
            // top = -3, minY = 0: edgeA gains 3 * xPerY and edgeB 3 * endXPerY before row 0 is
            // drawn.
            if (top < minY) {
                edgeB += endXPerY * (minY - top);
                edgeA += xPerY * (minY - top);
                top = minY;
            }
            int rowIndex = top * scanWidth;
            for (int y = top; y < bottom; y++) {
                int left = edgeB >> 16;
                int right = edgeA >> 16;
                // Which edge is on the left depends on the slope's direction, so left and right
                // are reordered on every row. Each span is half-open and stops before right.
                if (left > right) {
                    left = edgeA >> 16;
                    right = edgeB >> 16;
                }
                if (left < minX) {
                    left = minX;
                }
                if (right > maxX) {
                    right = maxX;
                }
                for (int x = left; x < right; x++) {
                    int col = this.pixels[rowIndex + x];
                    int r = colR + (col >> 16 & 255);
                    if (r > 255) {
                        r = 255;
                    }
                    int g = colG + (col >> 8 & 255);
                    if (g > 255) {
                        g = 255;
                    }
                    int b = colB + (col & 255);
                    if (b > 255) {
                        b = 255;
                    }
                    this.pixels[rowIndex + x] = (r << 16) + (g << 8) + b;
                }
                edgeA += xPerY;
                edgeB += endXPerY;
                rowIndex += scanWidth;
            }

            // Middle band: rows y1b to y2a, between the long side starting at corner x1b and the
            // far long side evaluated at the same row.
            int midLeft = x1b;
            // midRight is the far long side evaluated at row y1b, starting from its top corner
            // x1a. The middle band then runs with both sides moving by xPerY.
            int midRight = x1a + SubballDemo.multiplyFixed(xPerY, y1b - y1a);
            int midTop = y1b >> 16;
            int midBottom = y2a >> 16;
            if (midLeft > midRight) {
                int tmp = midLeft;
                midLeft = midRight;
                midRight = tmp;
            }
            if (midBottom > maxY) {
                midBottom = maxY;
            }
            if (midTop < minY) {
                // Both sides of the middle band share xPerY, so a single skip amount moves them
                // together.
                int skip = xPerY * (minY - midTop);
                midLeft += skip;
                midRight += skip;
                midTop = minY;
            }
            int midIndex = midTop * scanWidth;
            // Because the bounds were ordered once and both move by xPerY, this band needs no
            // per-row reorder of left and right.
            for (int y = midTop; y < midBottom; y++) {
                int left = midLeft >> 16;
                int right = midRight >> 16;
                if (left < minX) {
                    left = minX;
                }
                if (right > maxX) {
                    right = maxX;
                }
                for (int x = left; x < right; x++) {
                    int col = this.pixels[midIndex + x];
                    int r = colR + (col >> 16 & 255);
                    if (r > 255) {
                        r = 255;
                    }
                    int g = colG + (col >> 8 & 255);
                    if (g > 255) {
                        g = 255;
                    }
                    int b = colB + (col & 255);
                    if (b > 255) {
                        b = 255;
                    }
                    this.pixels[midIndex + x] = (r << 16) + (g << 8) + b;
                }
                midLeft += xPerY;
                midRight += xPerY;
                midIndex += scanWidth;
            }

            // Bottom band: rows y2a to y2b. It lies between the x1b long side continued downward
            // (edgeD) and the end edge leaving corner x2a (edgeC).
            int lowTop = y2a >> 16;
            int lowBottom = y2b >> 16;
            if (lowBottom > maxY) {
                lowBottom = maxY;
            }
            int edgeC = x2a;
            // edgeD is the x1b side evaluated at row y2a, extended by xPerY over the rows the
            // middle band covered.
            int edgeD = x1b + SubballDemo.multiplyFixed(xPerY, y2a - y1b);
            if (lowTop < minY) {
                edgeD += xPerY * (minY - lowTop);
                edgeC += endXPerY * (minY - lowTop);
                lowTop = minY;
            }
            int lowIndex = lowTop * scanWidth;
            for (int y = lowTop; y < lowBottom; y++) {
                int left = edgeD >> 16;
                int right = edgeC >> 16;
                if (left > right) {
                    left = edgeC >> 16;
                    right = edgeD >> 16;
                }
                if (left < minX) {
                    left = minX;
                }
                if (right > maxX) {
                    right = maxX;
                }
                if (left < maxX) {
                    for (int x = left; x < right; x++) {
                        int col = this.pixels[lowIndex + x];
                        int r = colR + (col >> 16 & 255);
                        if (r > 255) {
                            r = 255;
                        }
                        int g = colG + (col >> 8 & 255);
                        if (g > 255) {
                            g = 255;
                        }
                        int b = colB + (col & 255);
                        if (b > 255) {
                            b = 255;
                        }
                        this.pixels[lowIndex + x] = (r << 16) + (g << 8) + b;
                    }
                }
                edgeD += xPerY;
                edgeC += endXPerY;
                lowIndex += scanWidth;
            }
            return;
        }

        // shallow: fill column spans in three parts
        int edgeA;
        int edgeB;
        int colStart;
        int colEnd;
        // The sign of yPerX picks which end's corners open the first column band. For a negative
        // slope the scan starts at corner x2a of the second end, otherwise at corner x1b of the
        // first end, and both edges start at that corner's y.
        if (yPerX < 0) {
            edgeA = y2a;
            edgeB = y2a;
            colStart = x2a >> 16;
            colEnd = x2b >> 16;
        } else {
            edgeA = y1b;
            edgeB = y1b;
            colStart = x1b >> 16;
            colEnd = x1a >> 16;
        }
        if (colStart < minX) {
            // When the first column is left of minX, both edges are advanced by the skipped
            // columns: the long side by yPerX and the end edge by endYPerX.
            edgeB += (minX - colStart) * yPerX;
            edgeA += (minX - colStart) * endYPerX;
            colStart = minX;
        }
        if (colEnd > maxX) {
            colEnd = maxX;
        }
        // Each column fills a half-open run of rows from upper to lower, stepping the index by
        // scanWidth. The two edge y values are ordered and clamped to minY and maxY first.
        for (int x = colStart; x < colEnd; x++) {
            int upper = edgeA >> 16;
            int lower = edgeB >> 16;
            if (upper > lower) {
                upper = edgeB >> 16;
                lower = edgeA >> 16;
            }
            if (upper < minY) {
                upper = minY;
            }
            if (lower > maxY) {
                lower = maxY;
            }
            int index = upper * scanWidth;
            for (int y = upper; y < lower; y++) {
                int col = this.pixels[index + x];
                int r = colR + (col >> 16 & 255);
                if (r > 255) {
                    r = 255;
                }
                int g = colG + (col >> 8 & 255);
                if (g > 255) {
                    g = 255;
                }
                int b = colB + (col & 255);
                if (b > 255) {
                    b = 255;
                }
                this.pixels[index + x] = (r << 16) + (g << 8) + b;
                index += scanWidth;
            }
            // edgeB follows the long side and edgeA follows the end edge, each advanced once per
            // column.
            edgeB += yPerX;
            edgeA += endYPerX;
        }

        int midStart;
        int midEnd;
        int midEdgeA;
        int midEdgeB;
        if (yPerX < 0) {
            midStart = x2b >> 16;
            midEnd = x1a >> 16;
            // The middle band's bounds are the two long sides evaluated at midStart. Both move by
            // yPerX for each column.
            midEdgeA = y2a + SubballDemo.multiplyFixed(yPerX, x2b - x2a);
            midEdgeB = y2b;
        } else {
            midStart = x1a >> 16;
            midEnd = x2b >> 16;
            midEdgeA = y2b + SubballDemo.multiplyFixed(yPerX, x1a - x2b);
            midEdgeB = y1a;
        }
        if (midStart < minX) {
            // Both long sides share yPerX, so one skip value moves them together.
            int skip = (minX - midStart) * yPerX;
            midEdgeB += skip;
            midEdgeA += skip;
            midStart = minX;
        }
        if (midEnd > maxX) {
            midEnd = maxX;
        }
        // In the middle columns both long sides move by yPerX, so the band keeps a constant
        // height. upper and lower are still reordered on each column.
        for (int x = midStart; x < midEnd; x++) {
            int upper = midEdgeB >> 16;
            int lower = midEdgeA >> 16;
            if (upper > lower) {
                upper = midEdgeA >> 16;
                lower = midEdgeB >> 16;
            }
            if (upper < minY) {
                upper = minY;
            }
            if (lower > maxY) {
                lower = maxY;
            }
            int index = upper * scanWidth;
            for (int y = upper; y < lower; y++) {
                int col = this.pixels[index + x];
                int r = colR + (col >> 16 & 255);
                if (r > 255) {
                    r = 255;
                }
                int g = colG + (col >> 8 & 255);
                if (g > 255) {
                    g = 255;
                }
                int b = colB + (col & 255);
                if (b > 255) {
                    b = 255;
                }
                this.pixels[index + x] = (r << 16) + (g << 8) + b;
                index += scanWidth;
            }
            midEdgeB += yPerX;
            midEdgeA += yPerX;
        }

        int lowStart;
        int lowEnd;
        int lowEdgeA;
        int lowEdgeB;
        if (yPerX < 0) {
            // The last triangle closes the shape between the far long side (yPerX) and the end
            // edge (endYPerX).
            lowStart = x1a >> 16;
            lowEnd = x1b >> 16;
            lowEdgeA = y1a;
            lowEdgeB = y2b + SubballDemo.multiplyFixed(yPerX, x1a - x2b);
        } else {
            // For a non-negative slope, lowEdgeB is the long side through corner (x2a, y2a)
            // evaluated at column x2b. lowEdgeA starts at y2b and follows the end edge.
            lowStart = x2b >> 16;
            lowEnd = x2a >> 16;
            lowEdgeA = y2b;
            lowEdgeB = y2a + SubballDemo.multiplyFixed(yPerX, x2b - x2a);
        }
        if (lowStart < minX) {
            lowEdgeB += (minX - lowStart) * yPerX;
            lowEdgeA += (minX - lowStart) * endYPerX;
            lowStart = minX;
        }
        if (lowEnd > maxX) {
            lowEnd = maxX;
        }
        // The last columns run between lowEdgeB on the long side and lowEdgeA on the end edge,
        // with the same ordering and clamping as the earlier bands.
        for (int x = lowStart; x < lowEnd; x++) {
            int upper = lowEdgeB >> 16;
            int lower = lowEdgeA >> 16;
            if (upper > lower) {
                upper = lowEdgeA >> 16;
                lower = lowEdgeB >> 16;
            }
            if (upper < minY) {
                upper = minY;
            }
            if (lower > maxY) {
                lower = maxY;
            }
            int index = upper * scanWidth;
            for (int y = upper; y < lower; y++) {
                int col = this.pixels[index + x];
                int r = colR + (col >> 16 & 255);
                if (r > 255) {
                    r = 255;
                }
                int g = colG + (col >> 8 & 255);
                if (g > 255) {
                    g = 255;
                }
                int b = colB + (col & 255);
                if (b > 255) {
                    b = 255;
                }
                this.pixels[index + x] = (r << 16) + (g << 8) + b;
                index += scanWidth;
            }
            lowEdgeB += yPerX;
            lowEdgeA += endYPerX;
        }
    }

    /**
     * Fills a thick line like drawThickLineAdditive, but blends each covered pixel to (old * alpha
     * + color * (256 - alpha)) >> 8 per channel. Here alpha weights the existing pixel: 256 leaves
     * it unchanged and 0 writes the color. Bounds are plain pixel values with exclusive right and
     * bottom, and clip, z1 and z2 are not read.
     */
    public final void drawThickLineAlpha(int scanWidth, int x1, int y1, int z1, int x2, int y2, int z2, double width, int color, int alpha,
            int minX, int minY, int maxX, int maxY, boolean clip) {
        int halfWidth = (int) (width * 32768.0);
        int inverseAlpha = 256 - alpha;
        // The color's share depends only on color and alpha, so it is computed once. Example:
        // color red 200, alpha 192 give redShare = 200 * 64 = 12800, and an old red of 100 becomes
        // (100 * 192 + 12800) >> 8 = 125.
        int redShare = (color >> 16 & 255) * inverseAlpha;
        int greenShare = (color >> 8 & 255) * inverseAlpha;
        int blueShare = (color & 255) * inverseAlpha;
        if (y1 > y2) {
            int py = y2;
            y2 = y1;
            y1 = py;
            int px = x2;
            x2 = x1;
            x1 = px;
        }
        int dx = x2 - x1;
        int dy = y2 - y1;
        // The near-vertical and near-horizontal lines are filled as rectangles exactly as in
        // drawThickLineAdditive; only the per-pixel blend differs.
        if (dx > -655.36 && dx < 655.36) {
            // nearly vertical: fill a rectangle
            int yStart = y1 >> 16;
            int yStop = y2 >> 16;
            int xStart = x1 - halfWidth >> 16;
            int xStop = x1 + halfWidth >> 16;
            if (yStart > yStop) {
                int tmp = yStart;
                yStart = yStop;
                yStop = tmp;
            }
            if (xStart > xStop) {
                int tmp = xStart;
                xStart = xStop;
                xStop = tmp;
            }
            if (yStart < minY) {
                yStart = minY;
            }
            if (yStop > maxY) {
                yStop = maxY;
            }
            if (xStart < minX) {
                xStart = minX;
            }
            if (xStop > maxX) {
                xStop = maxX;
            }
            int rowIndex = yStart * scanWidth;
            for (int y = yStart; y < yStop; y++) {
                for (int x = xStart; x < xStop; x++) {
                    int col = this.pixels[rowIndex + x];
                    this.pixels[rowIndex + x] = ((col >> 16 & 255) * alpha + redShare >> 8 << 16)
                            + ((col >> 8 & 255) * alpha + greenShare >> 8 << 8) + ((col & 255) * alpha + blueShare >> 8);
                }
                rowIndex += scanWidth;
            }
            return;
        }
        if (dy > -655.36 && dy < 655.36) {
            // nearly horizontal: fill a rectangle
            int yStart = (y1 >> 16) - (halfWidth >> 16);
            int yStop = (y2 >> 16) + (halfWidth >> 16);
            int xStart = x1 >> 16;
            int xStop = x2 + 1 >> 16;
            if (yStart > yStop) {
                int tmp = yStart;
                yStart = yStop;
                yStop = tmp;
            }
            if (xStart > xStop) {
                int tmp = xStart;
                xStart = xStop;
                xStop = tmp;
            }
            if (yStart < minY) {
                yStart = minY;
            }
            if (yStop > maxY) {
                yStop = maxY;
            }
            if (xStart < minX) {
                xStart = minX;
            }
            if (xStop > maxX) {
                xStop = maxX;
            }
            int rowIndex = yStart * scanWidth;
            for (int y = yStart; y < yStop; y++) {
                for (int x = xStart; x < xStop; x++) {
                    int col = this.pixels[rowIndex + x];
                    this.pixels[rowIndex + x] = ((col >> 16 & 255) * alpha + redShare >> 8 << 16)
                            + ((col >> 8 & 255) * alpha + greenShare >> 8 << 8) + ((col & 255) * alpha + blueShare >> 8);
                }
                rowIndex += scanWidth;
            }
            return;
        }
        // From here the slope guards, the corners and the three row or column bands follow
        // drawThickLineAdditive step for step.
        int xPerY = SubballDemo.divideFixed(dx, dy);
        int yPerX = SubballDemo.divideFixed(dy, dx);
        if (xPerY == 0) {
            xPerY = 1;
        }
        if (yPerX == 0) {
            yPerX = 1;
        }
        int endXPerY = SubballDemo.divideFixed(-65536, xPerY);
        int endYPerX = SubballDemo.divideFixed(-65536, yPerX);
        int normX = -dx;
        int normY = dy;
        double distance = Math.sqrt((double) normX * normX + (double) normY * normY);
        if (distance == 0.0) {
            distance = 1.0;
        }
        int scale = (int) (halfWidth / distance * 65536.0);
        int offY = SubballDemo.multiplyFixed(normX, scale);
        int offX = SubballDemo.multiplyFixed(normY, scale);
        // corners of the parallelogram around the line
        int x1a = x1 + offX;
        int y1a = y1 + offY;
        int x1b = x1 - offX;
        int y1b = y1 - offY;
        int x2a = x2 + offX;
        int y2a = y2 + offY;
        int x2b = x2 - offX;
        int y2b = y2 - offY;
        if (y1a > y1b) {
            int tmp = y1b;
            y1b = y1a;
            y1a = tmp;
            tmp = x1b;
            x1b = x1a;
            x1a = tmp;
        }
        if (y2a > y2b) {
            int tmp = y2b;
            y2b = y2a;
            y2a = tmp;
            tmp = x2b;
            x2b = x2a;
            x2a = tmp;
        }

        // Steep case: top, middle and bottom row bands, with each pixel blended using the
        // precomputed shares.
        if (Math.abs(xPerY) <= Math.abs(yPerX)) {
            // steep: fill row spans in three parts
            int edgeA = x1a;
            int edgeB = x1a;
            int top = y1a >> 16;
            int bottom = y1b >> 16;
            if (bottom > maxY) {
                bottom = maxY;
            }
            if (top < minY) {
                edgeB += endXPerY * (minY - top);
                edgeA += xPerY * (minY - top);
                top = minY;
            }
            int rowIndex = top * scanWidth;
            for (int y = top; y < bottom; y++) {
                int left = edgeB >> 16;
                int right = edgeA >> 16;
                if (left > right) {
                    left = edgeA >> 16;
                    right = edgeB >> 16;
                }
                if (left < minX) {
                    left = minX;
                }
                if (right > maxX) {
                    right = maxX;
                }
                for (int x = left; x < right; x++) {
                    int col = this.pixels[rowIndex + x];
                    this.pixels[rowIndex + x] = ((col >> 16 & 255) * alpha + redShare >> 8 << 16)
                            + ((col >> 8 & 255) * alpha + greenShare >> 8 << 8) + ((col & 255) * alpha + blueShare >> 8);
                }
                edgeA += xPerY;
                edgeB += endXPerY;
                rowIndex += scanWidth;
            }

            int midLeft = x1b;
            int midRight = x1a + SubballDemo.multiplyFixed(xPerY, y1b - y1a);
            int midTop = y1b >> 16;
            int midBottom = y2a >> 16;
            if (midLeft > midRight) {
                int tmp = midLeft;
                midLeft = midRight;
                midRight = tmp;
            }
            if (midBottom > maxY) {
                midBottom = maxY;
            }
            if (midTop < minY) {
                int skip = xPerY * (minY - midTop);
                midLeft += skip;
                midRight += skip;
                midTop = minY;
            }
            int midIndex = midTop * scanWidth;
            for (int y = midTop; y < midBottom; y++) {
                int left = midLeft >> 16;
                int right = midRight >> 16;
                if (left < minX) {
                    left = minX;
                }
                if (right > maxX) {
                    right = maxX;
                }
                for (int x = left; x < right; x++) {
                    int col = this.pixels[midIndex + x];
                    this.pixels[midIndex + x] = ((col >> 16 & 255) * alpha + redShare >> 8 << 16)
                            + ((col >> 8 & 255) * alpha + greenShare >> 8 << 8) + ((col & 255) * alpha + blueShare >> 8);
                }
                midLeft += xPerY;
                midRight += xPerY;
                midIndex += scanWidth;
            }

            int lowTop = y2a >> 16;
            int lowBottom = y2b >> 16;
            if (lowBottom > maxY) {
                lowBottom = maxY;
            }
            int edgeC = x2a;
            int edgeD = x1b + SubballDemo.multiplyFixed(xPerY, y2a - y1b);
            if (lowTop < minY) {
                edgeD += xPerY * (minY - lowTop);
                edgeC += endXPerY * (minY - lowTop);
                lowTop = minY;
            }
            int lowIndex = lowTop * scanWidth;
            for (int y = lowTop; y < lowBottom; y++) {
                int left = edgeD >> 16;
                int right = edgeC >> 16;
                if (left > right) {
                    left = edgeC >> 16;
                    right = edgeD >> 16;
                }
                if (left < minX) {
                    left = minX;
                }
                if (right > maxX) {
                    right = maxX;
                }
                if (left < maxX) {
                    for (int x = left; x < right; x++) {
                        int col = this.pixels[lowIndex + x];
                        this.pixels[lowIndex + x] = ((col >> 16 & 255) * alpha + redShare >> 8 << 16)
                                + ((col >> 8 & 255) * alpha + greenShare >> 8 << 8) + ((col & 255) * alpha + blueShare >> 8);
                    }
                }
                edgeD += xPerY;
                edgeC += endXPerY;
                lowIndex += scanWidth;
            }
            return;
        }

        // shallow: fill column spans in three parts
        int edgeA;
        int edgeB;
        int colStart;
        int colEnd;
        // The shallow case is filled as three column bands. The sign of yPerX selects the
        // starting corners.
        if (yPerX < 0) {
            edgeA = y2a;
            edgeB = y2a;
            colStart = x2a >> 16;
            colEnd = x2b >> 16;
        } else {
            edgeA = y1b;
            edgeB = y1b;
            colStart = x1b >> 16;
            colEnd = x1a >> 16;
        }
        if (colStart < minX) {
            edgeB += (minX - colStart) * yPerX;
            edgeA += (minX - colStart) * endYPerX;
            colStart = minX;
        }
        if (colEnd > maxX) {
            colEnd = maxX;
        }
        // The shallow case's column bands clamp the row range on whole indices before forming the
        // index, then blend each pixel down the column.
        for (int x = colStart; x < colEnd; x++) {
            int upper = edgeA >> 16;
            int lower = edgeB >> 16;
            if (upper > lower) {
                upper = edgeB >> 16;
                lower = edgeA >> 16;
            }
            if (upper < minY) {
                upper = minY;
            }
            if (lower > maxY) {
                lower = maxY;
            }
            int index = upper * scanWidth;
            for (int y = upper; y < lower; y++) {
                int col = this.pixels[index + x];
                this.pixels[index + x] = ((col >> 16 & 255) * alpha + redShare >> 8 << 16)
                        + ((col >> 8 & 255) * alpha + greenShare >> 8 << 8) + ((col & 255) * alpha + blueShare >> 8);
                index += scanWidth;
            }
            edgeB += yPerX;
            edgeA += endYPerX;
        }

        int midStart;
        int midEnd;
        int midEdgeA;
        int midEdgeB;
        if (yPerX < 0) {
            midStart = x2b >> 16;
            midEnd = x1a >> 16;
            midEdgeA = y2a + SubballDemo.multiplyFixed(yPerX, x2b - x2a);
            midEdgeB = y2b;
        } else {
            midStart = x1a >> 16;
            midEnd = x2b >> 16;
            midEdgeA = y2b + SubballDemo.multiplyFixed(yPerX, x1a - x2b);
            midEdgeB = y1a;
        }
        if (midStart < minX) {
            int skip = (minX - midStart) * yPerX;
            midEdgeB += skip;
            midEdgeA += skip;
            midStart = minX;
        }
        if (midEnd > maxX) {
            midEnd = maxX;
        }
        for (int x = midStart; x < midEnd; x++) {
            int upper = midEdgeB >> 16;
            int lower = midEdgeA >> 16;
            if (upper > lower) {
                upper = midEdgeA >> 16;
                lower = midEdgeB >> 16;
            }
            if (upper < minY) {
                upper = minY;
            }
            if (lower > maxY) {
                lower = maxY;
            }
            int index = upper * scanWidth;
            for (int y = upper; y < lower; y++) {
                int col = this.pixels[index + x];
                this.pixels[index + x] = ((col >> 16 & 255) * alpha + redShare >> 8 << 16)
                        + ((col >> 8 & 255) * alpha + greenShare >> 8 << 8) + ((col & 255) * alpha + blueShare >> 8);
                index += scanWidth;
            }
            midEdgeB += yPerX;
            midEdgeA += yPerX;
        }

        int lowStart;
        int lowEnd;
        int lowEdgeA;
        int lowEdgeB;
        if (yPerX < 0) {
            lowStart = x1a >> 16;
            lowEnd = x1b >> 16;
            lowEdgeA = y1a;
            lowEdgeB = y2b + SubballDemo.multiplyFixed(yPerX, x1a - x2b);
        } else {
            lowStart = x2b >> 16;
            lowEnd = x2a >> 16;
            lowEdgeA = y2b;
            lowEdgeB = y2a + SubballDemo.multiplyFixed(yPerX, x2b - x2a);
        }
        if (lowStart < minX) {
            lowEdgeB += (minX - lowStart) * yPerX;
            lowEdgeA += (minX - lowStart) * endYPerX;
            lowStart = minX;
        }
        if (lowEnd > maxX) {
            lowEnd = maxX;
        }
        // The closing column band advances lowEdgeB by yPerX and lowEdgeA by endYPerX after each
        // column.
        for (int x = lowStart; x < lowEnd; x++) {
            int upper = lowEdgeB >> 16;
            int lower = lowEdgeA >> 16;
            if (upper > lower) {
                upper = lowEdgeA >> 16;
                lower = lowEdgeB >> 16;
            }
            if (upper < minY) {
                upper = minY;
            }
            if (lower > maxY) {
                lower = maxY;
            }
            int index = upper * scanWidth;
            for (int y = upper; y < lower; y++) {
                int col = this.pixels[index + x];
                this.pixels[index + x] = ((col >> 16 & 255) * alpha + redShare >> 8 << 16)
                        + ((col >> 8 & 255) * alpha + greenShare >> 8 << 8) + ((col & 255) * alpha + blueShare >> 8);
                index += scanWidth;
            }
            lowEdgeB += yPerX;
            lowEdgeA += endYPerX;
        }
    }

    /**
     * Fills a thick line by writing the color as given. It shares drawThickLineAdditive's geometry
     * and bounds rules: plain pixel bounds with exclusive right and bottom, and clip, z1 and z2
     * are not read.
     */
    public final void drawThickLineSolid(int scanWidth, int x1, int y1, int z1, int x2, int y2, int z2, double width, int color, int minX,
            int minY, int maxX, int maxY, boolean clip) {
        int halfWidth = (int) (width * 32768.0);
        if (y1 > y2) {
            int py = y2;
            y2 = y1;
            y1 = py;
            int px = x2;
            x2 = x1;
            x1 = px;
        }

        int dx = x2 - x1;
        int dy = y2 - y1;
        int xPerY = SubballDemo.divideFixed(dx, dy);
        int yPerX = SubballDemo.divideFixed(dy, dx);
        if (dx > -655.36 && dx < 655.36) {
            // nearly vertical: fill a rectangle
            int yStart = y1 >> 16;
            int yStop = y2 >> 16;
            int xStart = x1 - halfWidth >> 16;
            int xStop = x1 + halfWidth >> 16;
            if (yStart > yStop) {
                int tmp = yStart;
                yStart = yStop;
                yStop = tmp;
            }
            if (xStart > xStop) {
                int tmp = xStart;
                xStart = xStop;
                xStop = tmp;
            }
            if (yStart < minY) {
                yStart = minY;
            }
            if (yStop > maxY) {
                yStop = maxY;
            }
            if (xStart < minX) {
                xStart = minX;
            }
            if (xStop > maxX) {
                xStop = maxX;
            }
            int rowIndex = yStart * scanWidth;
            for (int y = yStart; y < yStop; y++) {
                for (int x = xStart; x < xStop; x++) {
                    // The color is stored unchanged, so unlike the blended variants, its top byte
                    // is kept.
                    this.pixels[rowIndex + x] = color;
                }
                rowIndex += scanWidth;
            }
            return;
        }
        if (dy > -655.36 && dy < 655.36) {
            // nearly horizontal: fill a rectangle
            int yStart = (y1 >> 16) - (halfWidth >> 16);
            int yStop = (y2 >> 16) + (halfWidth >> 16);
            int xStart = x1 >> 16;
            int xStop = x2 + 1 >> 16;
            if (yStart > yStop) {
                int tmp = yStart;
                yStart = yStop;
                yStop = tmp;
            }
            if (xStart > xStop) {
                int tmp = xStart;
                xStart = xStop;
                xStop = tmp;
            }
            if (yStart < minY) {
                yStart = minY;
            }
            if (yStop > maxY) {
                yStop = maxY;
            }
            if (xStart < minX) {
                xStart = minX;
            }
            if (xStop > maxX) {
                xStop = maxX;
            }
            int rowIndex = yStart * scanWidth;
            for (int y = yStart; y < yStop; y++) {
                for (int x = xStart; x < xStop; x++) {
                    this.pixels[rowIndex + x] = color;
                }
                rowIndex += scanWidth;
            }
            return;
        }
        // The zero-slope substitution runs after the rectangle cases, just before the reciprocals
        // need a nonzero divisor.
        if (xPerY == 0) {
            xPerY = 1;
        }
        if (yPerX == 0) {
            yPerX = 1;
        }
        int endXPerY = SubballDemo.divideFixed(-65536, xPerY);
        int endYPerX = SubballDemo.divideFixed(-65536, yPerX);
        int normX = -dx;
        int normY = dy;
        double distance = Math.sqrt((double) normX * normX + (double) normY * normY);
        if (distance == 0.0) {
            distance = 1.0;
        }
        int scale = (int) (halfWidth / distance * 65536.0);
        int offY = SubballDemo.multiplyFixed(normX, scale);
        int offX = SubballDemo.multiplyFixed(normY, scale);
        // corners of the parallelogram around the line
        int x1a = x1 + offX;
        int y1a = y1 + offY;
        int x1b = x1 - offX;
        int y1b = y1 - offY;
        int x2a = x2 + offX;
        int y2a = y2 + offY;
        int x2b = x2 - offX;
        int y2b = y2 - offY;
        if (y1a > y1b) {
            int tmp = y1b;
            y1b = y1a;
            y1a = tmp;
            tmp = x1b;
            x1b = x1a;
            x1a = tmp;
        }
        if (y2a > y2b) {
            int tmp = y2b;
            y2b = y2a;
            y2a = tmp;
            tmp = x2b;
            x2b = x2a;
            x2a = tmp;
        }

        // Steep case: the three row bands overwrite pixels with the color. The top and bottom
        // bands reorder left and right on each row, and the middle band orders them once.
        if (Math.abs(xPerY) <= Math.abs(yPerX)) {
            // steep: fill row spans in three parts
            int edgeA = x1a;
            int edgeB = x1a;
            int top = y1a >> 16;
            int bottom = y1b >> 16;
            if (bottom > maxY) {
                bottom = maxY;
            }
            if (top < minY) {
                edgeB += endXPerY * (minY - top);
                edgeA += xPerY * (minY - top);
                top = minY;
            }
            int rowIndex = top * scanWidth;
            for (int y = top; y < bottom; y++) {
                int left = edgeB >> 16;
                int right = edgeA >> 16;
                if (left > right) {
                    left = edgeA >> 16;
                    right = edgeB >> 16;
                }
                if (left < minX) {
                    left = minX;
                }
                if (right > maxX) {
                    right = maxX;
                }
                for (int x = left; x < right; x++) {
                    this.pixels[rowIndex + x] = color;
                }
                edgeA += xPerY;
                edgeB += endXPerY;
                rowIndex += scanWidth;
            }

            int midLeft = x1b;
            int midRight = x1a + SubballDemo.multiplyFixed(xPerY, y1b - y1a);
            int midTop = y1b >> 16;
            int midBottom = y2a >> 16;
            if (midLeft > midRight) {
                int tmp = midLeft;
                midLeft = midRight;
                midRight = tmp;
            }
            if (midBottom > maxY) {
                midBottom = maxY;
            }
            if (midTop < minY) {
                int skip = xPerY * (minY - midTop);
                midLeft += skip;
                midRight += skip;
                midTop = minY;
            }
            int midIndex = midTop * scanWidth;
            for (int y = midTop; y < midBottom; y++) {
                int left = midLeft >> 16;
                int right = midRight >> 16;
                if (left < minX) {
                    left = minX;
                }
                if (right > maxX) {
                    right = maxX;
                }
                for (int x = left; x < right; x++) {
                    this.pixels[midIndex + x] = color;
                }
                midLeft += xPerY;
                midRight += xPerY;
                midIndex += scanWidth;
            }

            int lowTop = y2a >> 16;
            int lowBottom = y2b >> 16;
            if (lowBottom > maxY) {
                lowBottom = maxY;
            }
            int edgeC = x2a;
            int edgeD = x1b + SubballDemo.multiplyFixed(xPerY, y2a - y1b);
            if (lowTop < minY) {
                edgeD += xPerY * (minY - lowTop);
                edgeC += endXPerY * (minY - lowTop);
                lowTop = minY;
            }
            int lowIndex = lowTop * scanWidth;
            for (int y = lowTop; y < lowBottom; y++) {
                int left = edgeD >> 16;
                int right = edgeC >> 16;
                if (left > right) {
                    left = edgeC >> 16;
                    right = edgeD >> 16;
                }
                if (left < minX) {
                    left = minX;
                }
                if (right > maxX) {
                    right = maxX;
                }
                if (left < maxX) {
                    for (int x = left; x < right; x++) {
                        this.pixels[lowIndex + x] = color;
                    }
                }
                edgeD += xPerY;
                edgeC += endXPerY;
                lowIndex += scanWidth;
            }
            return;
        }

        // shallow: fill column spans in three parts
        int edgeA;
        int edgeB;
        int colStart;
        int colEnd;
        // The shallow case is filled as three column bands, starting from the corners chosen by
        // the sign of yPerX.
        if (yPerX < 0) {
            edgeA = y2a;
            edgeB = y2a;
            colStart = x2a >> 16;
            colEnd = x2b >> 16;
        } else {
            edgeA = y1b;
            edgeB = y1b;
            colStart = x1b >> 16;
            colEnd = x1a >> 16;
        }
        if (colStart < minX) {
            edgeB += (minX - colStart) * yPerX;
            edgeA += (minX - colStart) * endYPerX;
            colStart = minX;
        }
        if (colEnd > maxX) {
            colEnd = maxX;
        }
        // Shallow case: each column overwrites the clamped run of rows between the two edges,
        // stepping down by scanWidth.
        for (int x = colStart; x < colEnd; x++) {
            int upper = edgeA >> 16;
            int lower = edgeB >> 16;
            if (upper > lower) {
                upper = edgeB >> 16;
                lower = edgeA >> 16;
            }
            if (upper < minY) {
                upper = minY;
            }
            if (lower > maxY) {
                lower = maxY;
            }
            int index = upper * scanWidth;
            for (int y = upper; y < lower; y++) {
                this.pixels[index + x] = color;
                index += scanWidth;
            }
            edgeB += yPerX;
            edgeA += endYPerX;
        }

        int midStart;
        int midEnd;
        int midEdgeA;
        int midEdgeB;
        if (yPerX < 0) {
            midStart = x2b >> 16;
            midEnd = x1a >> 16;
            midEdgeA = y2a + SubballDemo.multiplyFixed(yPerX, x2b - x2a);
            midEdgeB = y2b;
        } else {
            midStart = x1a >> 16;
            midEnd = x2b >> 16;
            midEdgeA = y2b + SubballDemo.multiplyFixed(yPerX, x1a - x2b);
            midEdgeB = y1a;
        }
        if (midStart < minX) {
            int skip = (minX - midStart) * yPerX;
            midEdgeB += skip;
            midEdgeA += skip;
            midStart = minX;
        }
        if (midEnd > maxX) {
            midEnd = maxX;
        }
        // The middle columns keep a constant height, since both bounds move by yPerX.
        for (int x = midStart; x < midEnd; x++) {
            int upper = midEdgeB >> 16;
            int lower = midEdgeA >> 16;
            if (upper > lower) {
                upper = midEdgeA >> 16;
                lower = midEdgeB >> 16;
            }
            if (upper < minY) {
                upper = minY;
            }
            if (lower > maxY) {
                lower = maxY;
            }
            int index = upper * scanWidth;
            for (int y = upper; y < lower; y++) {
                this.pixels[index + x] = color;
                index += scanWidth;
            }
            midEdgeB += yPerX;
            midEdgeA += yPerX;
        }

        int lowStart;
        int lowEnd;
        int lowEdgeA;
        int lowEdgeB;
        if (yPerX < 0) {
            lowStart = x1a >> 16;
            lowEnd = x1b >> 16;
            lowEdgeA = y1a;
            lowEdgeB = y2b + SubballDemo.multiplyFixed(yPerX, x1a - x2b);
        } else {
            lowStart = x2b >> 16;
            lowEnd = x2a >> 16;
            lowEdgeA = y2b;
            lowEdgeB = y2a + SubballDemo.multiplyFixed(yPerX, x2b - x2a);
        }
        if (lowStart < minX) {
            lowEdgeB += (minX - lowStart) * yPerX;
            lowEdgeA += (minX - lowStart) * endYPerX;
            lowStart = minX;
        }
        if (lowEnd > maxX) {
            lowEnd = maxX;
        }
        // The last band closes the shape between the far long side and the end edge, one column at
        // a time.
        for (int x = lowStart; x < lowEnd; x++) {
            int upper = lowEdgeB >> 16;
            int lower = lowEdgeA >> 16;
            if (upper > lower) {
                upper = lowEdgeA >> 16;
                lower = lowEdgeB >> 16;
            }
            if (upper < minY) {
                upper = minY;
            }
            if (lower > maxY) {
                lower = maxY;
            }
            int index = upper * scanWidth;
            for (int y = upper; y < lower; y++) {
                this.pixels[index + x] = color;
                index += scanWidth;
            }
            lowEdgeB += yPerX;
            lowEdgeA += endYPerX;
        }
    }

    /**
     * Stores the pixels array of canvas.getBuffer() in this drawer, and later draws read and write
     * that array. The scanWidth passed to them therefore has to be that buffer's row length. If
     * getBuffer later returns a different buffer, this has to be called again.
     */
    public final void bindPixels(CanvasBase canvas) {
        this.pixels = canvas.getBuffer().pixels;
    }

    public final void reset() {
    }

}
