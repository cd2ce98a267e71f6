// Software image blitter: draws sprites into the pixel buffer of a canvas using copy, alpha table,
// per-pixel alpha and additive blend modes, optionally scaled and color keyed.
public class ImageBlitter
{
	// target, source and clipping state.
	public int[] destPixels;
	/**
	 * Size of the target buffer, set by setTarget. destWidth is the row stride of destPixels: it
	 * is used for destOffset (clipY * destWidth + clipX) and for the end-of-row skip destWidth -
	 * clipWidth in every drawing loop.
	 */
	public int destWidth, destHeight;
	/**
	 * Texture size, copied from sprite.texture by blit before any routine runs. srcWidth is the
	 * source row stride in the unscaled routines and becomes texWidth in the scaled ones. These
	 * fields are static, so every ImageBlitter instance shares one set, and each blit call
	 * overwrites them.
	 */
	public static int srcWidth, srcHeight;
	/**
	 * Keyed routines compare this value with the low 24 bits of each source pixel and ignore the
	 * alpha byte. A key with any bit set above 0xFFFFFF therefore never matches, and every pixel
	 * is drawn.
	 */
	public static int transparentColor;
	/**
	 * Drawable region in the target. setClip treats left and top as inclusive and right and bottom
	 * as exclusive; for example, clipWidth becomes clipRight - clipX when the rectangle overruns
	 * the right edge.
	 */
	public static int clipLeft, clipRight, clipTop, clipBottom;
	/**
	 * Results of setClip. clipX and clipY are the clipped top-left corner in the target. clipWidth
	 * and clipHeight may end up zero or negative, and then the loops run no iterations. srcOffset
	 * is the first source index for the unscaled routines, and destOffset is the first target
	 * index.
	 */
	public static int clipX, clipY, clipWidth, clipHeight, srcOffset, destOffset;
	/**
	 * 512 entries allocated by initTables and filled by buildAlphaTable. Entries 0..255 scale a
	 * channel by alpha; entries 256..511 scale a channel by 255 - alpha and are looked up as 256 +
	 * channel.
	 */
	public static int[] alphaTable;

	// frequently used functions.
	private final void alphaAddKeyed(int[] destPixels, int[] srcPixels)
	{	int pixel,a,r,g,b,destR,destG,destB;
		// Both indices start at the clipped top-left corner: srcOffset and destOffset come from
		// the setClip call in blit.
		int srcIndex = srcOffset, destIndex = destOffset;
		// After a row of clipWidth steps, each index skips the rest of its own row to reach the
		// next row's start. For example, destWidth 320 and clipWidth 100 gives a skip of 220 in
		// the target.
		for(int y = 0; y < clipHeight; y++, destIndex += destWidth - clipWidth, srcIndex += srcWidth - clipWidth)
			for(int x = 0; x < clipWidth; x++, destIndex++, srcIndex++)
			{	pixel = srcPixels[srcIndex];
				// Only the RGB part is compared, so key-coloured pixels are skipped whatever alpha
				// they carry.
				if((pixel & 0xFFFFFF) != transparentColor)
				{	// rescale rgb value.
					// The channels are unpacked from an ARGB int.
					r = ((pixel >> 16) & 0xFF);
					g = ((pixel >>  8) & 0xFF);
					b = ((pixel      ) & 0xFF);
					// The & 0xFF is required because >> is an arithmetic shift: a pixel with its
					// top bit set would otherwise give a negative alpha.
					a = (pixel >>24) & 0xFF;
					// The channels are premultiplied here and the >>8 below divides by 256, not
					// 255. Example: r=255, a=255, destR=0 gives (65025+0)>>8 = 254.
					r *= a; g *= a; b *= a;
					// sample the layers.
					pixel  = destPixels[destIndex];
					// The target's alpha byte is never read. The result is written back with a
					// zero alpha byte.
					destR = (pixel >> 16) & 0xFF;
					destG = (pixel >>  8) & 0xFF;
					destB = (pixel      ) & 0xFF;
					// execute blending function.
					a  = 255-a;
					// Together with the premultiply, this gives (src*a + dest*(255-a)) >> 8. The
					// largest possible sum is 65025, so the result is at most 254 and is a valid
					// index into the first half of alphaTable. Example: r=200, a=128, destR=100
					// gives 25600 + 12700 = 38300, and 38300 >> 8 = 149.
					r += destR*a; r >>= 8;
					g += destG*a; g >>= 8;
					b += destB*a; b >>= 8;
					// get EE table entry (stage II).
					r = alphaTable[r];
					// The blended value is scaled by the global table alpha. Example with a table
					// built for 128: entry 149 is (128*149) >> 8 = 74.
					g = alphaTable[g];
					b = alphaTable[b];
					// blend layers.
					r += alphaTable[256+destR];
					// The target channel is added again, scaled by 255 - alpha through the second
					// half of the table.
					g += alphaTable[256+destG];
					b += alphaTable[256+destB];
					// The unscaled target channel is added on top, which makes this mode additive.
					// The final channel is table[blend] + table[256+dest] + dest.
					r += destR; g += destG; b += destB;
					// The clamp is needed: the three terms can reach roughly 254 + 254 + 255.
					// Without it, the excess would carry into the neighbouring channel's bits when
					// the channels are packed.
					if(r>255) r = 255;
					if(g>255) g = 255;
					if(b>255) b = 255;
					// write result.
					destPixels[destIndex] = ((r<<16)+(g<<8)+b);
				}
			}
	}
	/**
	 * Same pipeline as alphaAddKeyed, but no pixel is skipped. A source alpha of 0 still runs the
	 * full computation. Example: destR=200, a=0 gives (200*255) >> 8 = 199 before the table steps.
	 */
	private final void alphaAdd(int[] destPixels, int[] srcPixels)
	{	int pixel,a,r,g,b,destR,destG,destB;
		// The unscaled routines read their start positions from setClip's results, so setClip must
		// have run for the current sprite. blit ensures this.
		int srcIndex = srcOffset, destIndex = destOffset;
		for(int y = 0; y < clipHeight; y++, destIndex += destWidth - clipWidth, srcIndex += srcWidth - clipWidth)
			for(int x = 0; x < clipWidth; x++, destIndex++, srcIndex++)
			{	// rescale rgb value.
				pixel = srcPixels[srcIndex];
				r = ((pixel >> 16) & 0xFF);
				g = ((pixel >>  8) & 0xFF);
				b = ((pixel      ) & 0xFF);
				// Source alpha 0..255 weights the source, and 255 - a weights the target below.
				a = (pixel >>24) & 0xFF;
				r *= a; g *= a; b *= a;
				// sample the layers.
				pixel  = destPixels[destIndex];
				destR = (pixel >> 16) & 0xFF;
				destG = (pixel >>  8) & 0xFF;
				destB = (pixel      ) & 0xFF;
				// execute blending function.
				a  = 255-a;
				// The result is at most 254 (65025 >> 8), which keeps the alphaTable index below
				// 256.
				r += destR*a; r >>= 8;
				g += destG*a; g >>= 8;
				b += destB*a; b >>= 8;
				// get EE table entry (stage II).
				r = alphaTable[r];
				g = alphaTable[g];
				b = alphaTable[b];
				// blend layers.
				r += alphaTable[256+destR];
				// The target contribution scaled by the inverse alpha is read from entries
				// 256..511.
				g += alphaTable[256+destG];
				b += alphaTable[256+destB];
				r += destR; g += destG; b += destB;
				// This saturates at 255. Example: a table term of 127, an inverse term of 49 and
				// destR 100 give 276, which is stored as 255.
				if(r>255) r = 255;
				if(g>255) g = 255;
				if(b>255) b = 255;
				// write result.
				destPixels[destIndex] = ((r<<16)+(g<<8)+b);
			}
	}
	/**
	 * Scaled variant. The destination rectangle is the source size times the scale, centred on the
	 * unscaled rectangle at (px,py). Source sampling uses 16.16 fixed point nearest-neighbour
	 * stepping by stepX and stepY.
	 */
	private final void alphaAddScaledKeyed(int destPixels[], int[] srcPixels, int px, int py, double scaleX, double scaleY)
	{	int a,r,g,b,destR,destG,destB;
		// The scaled routines sample the whole texture through their own 16.16 coordinates, so
		// they read no srcOffset.
		int texWidth = srcWidth;
		int texHeight = srcHeight;
		// The scaled size is truncated toward zero. Example: width 10 gives 15 at scale 1.5, and 3
		// at scale 0.33.
		int scaledWidth = (int)(texWidth * scaleX);
		int scaledHeight = (int)(texHeight * scaleY);
		// One target pixel advances the source by 1/scale texels in 16.16 fixed point. Scale 2
		// gives 32768 (half a texel per pixel); scale 0.5 gives 131072 (two texels per pixel).
		int stepX = (int)(0x10000 * (1.0 / scaleX));
		int stepY = (int)(0x10000 * (1.0 / scaleY));
		int sampleX, x;
		int texel, mapX, mapY = 0;
		int pixel, destIndex;
		// This shifts the rectangle so it stays centred on the unscaled one. Example: width 32 at
		// scale 2 gives a scaled width of 64, so px moves by (32-64)/2 = -16. Shrinking moves px
		// right.
		px += (texWidth - scaledWidth) /2;
		py += (texHeight - scaledHeight) /2;

		// clip the rectangle.
		setClip(px, py, scaledWidth, scaledHeight);
		// setClip has just overwritten the clip fields that blit computed for the unscaled size.
		// Only destOffset and the clip size are used from here on.
		destIndex = destOffset;

		// For a px left of clipLeft the source start is advanced by the clipped-off pixels.
		if(px<clipLeft) mapX = (clipLeft-px)*stepX; else mapX = 0;
		// The source row start is advanced by the rows cut off above clipTop. Example: py=-3,
		// clipTop 0 and stepY 32768 give mapY 98304, which is source row 1.
		if(py<clipTop) mapY = (clipTop-py)*stepY; else mapY = 0;
		// mapY advances once per target row. Its integer part (mapY >> 16) times texWidth selects
		// the source row.
		for(int y = 0; y < clipHeight; y++, mapY += stepY, destIndex += destWidth - clipWidth)
			for(sampleX = mapX, x = 0; x < clipWidth; x++, sampleX += stepX, destIndex++)
			{	texel = srcPixels[(sampleX >> 16) + (mapY >> 16) * texWidth];
				// The key test is made on the sampled texel, so key-coloured texels leave their
				// target pixels unchanged.
				if((texel & 0xFFFFFF) != transparentColor)
				{	// rescale rgb value.
					r = (texel >> 16) & 0xFF;
					g = (texel >>  8) & 0xFF;
					b = (texel      ) & 0xFF;
					a = (texel >> 24) & 0xFF;
					// The channels are premultiplied for the lerp below, as in the unscaled
					// variant.
					r *= a; g *= a; b *= a;
					// sample the layers.
					pixel  = destPixels[destIndex];
					destR = (pixel >> 16) & 0xFF;
					destG = (pixel >>  8) & 0xFF;
					destB = (pixel      ) & 0xFF;
					// execute blending function.
					a  = 255-a;
					// The lerp stays at most 254, so the lookup below stays inside the first half
					// of the table.
					r += destR*a; r >>= 8;
					g += destG*a; g >>= 8;
					b += destB*a; b >>= 8;
					// get EE table entry (stage II).
					r = alphaTable[r];
					g = alphaTable[g];
					b = alphaTable[b];
					// blend layers.
					r += alphaTable[256+destR];
					// These are the same additive terms as alphaAddKeyed: table[blend] +
					// table[256+dest] + dest.
					g += alphaTable[256+destG];
					b += alphaTable[256+destB];
					r += destR; g += destG; b += destB;
					// The sum is clamped to 255 per channel before packing.
					if(r>255) r = 255;
					if(g>255) g = 255;
					if(b>255) b = 255;
					// write result.
					destPixels[destIndex] = ((r<<16)+(g<<8)+b);
				}
			}
	}
	/**
	 * Same as alphaAddScaledKeyed, without the key test.
	 */
	private final void alphaAddScaled(int destPixels[], int[] srcPixels, int px, int py, double scaleX, double scaleY)
	{	int a,r,g,b,destR,destG,destB;
		int texWidth = srcWidth;
		int texHeight = srcHeight;
		int scaledWidth = (int)(texWidth * scaleX);
		int scaledHeight = (int)(texHeight * scaleY);
		// The step is computed here as 0x10000 / scale. Example: scale 4 gives 16384, a quarter
		// texel per target pixel.
		int stepX = (int)(0x10000 / scaleX);
		int stepY = (int)(0x10000 / scaleY);
		int sampleX, x;
		int texel, mapX, mapY = 0;
		int pixel, destIndex;
		// This is the same centring as the other scaled routines. Integer division truncates
		// toward zero, so (32 - 63) / 2 = -15.
		px += (texWidth - scaledWidth) /2;
		py += (texHeight - scaledHeight) /2;

		// clip the rectangle.
		setClip(px, py, scaledWidth, scaledHeight);
		destIndex = destOffset;

		// Columns cut off left of clipLeft are skipped in the source by advancing the start
		// sample.
		if(px<clipLeft) mapX = (clipLeft-px)*stepX; else mapX = 0;
		if(py<clipTop) mapY = (clipTop-py)*stepY; else mapY = 0;
		for(int y = 0; y < clipHeight; y++, mapY += stepY, destIndex += destWidth - clipWidth)
			for(sampleX = mapX, x = 0; x < clipWidth; x++, sampleX += stepX, destIndex++)
			{	texel = srcPixels[(sampleX >> 16) + (mapY >> 16) * texWidth];
				// rescale rgb value.
				r = ((texel >> 16) & 0xFF);
				g = ((texel >>  8) & 0xFF);
				b = ((texel      ) & 0xFF);
				a = (texel >> 24) & 0xFF;
				r *= a; g *= a; b *= a;
				// sample the layers.
				pixel  = destPixels[destIndex];
				destR = (pixel >> 16) & 0xFF;
				destG = (pixel >>  8) & 0xFF;
				destB = (pixel      ) & 0xFF;
				// execute blending function.
				a  = 255-a;
				r += destR*a; r >>= 8;
				g += destG*a; g >>= 8;
				b += destB*a; b >>= 8;
				// get EE table entry (stage II).
				r = alphaTable[r];
				g = alphaTable[g];
				b = alphaTable[b];
				// blend layers.
				r += alphaTable[256+destR];
				g += alphaTable[256+destG];
				b += alphaTable[256+destB];
				r += destR; g += destG; b += destB;
				if(r>255) r = 255;
				if(g>255) g = 255;
				if(b>255) b = 255;
				// write result.
				destPixels[destIndex] = ((r<<16)+(g<<8)+b);
			}
	}
	/**
	 * Additive blend with per-pixel alpha and no table. Each texel is first lerped over the
	 * target, then the target is added once more, with the sum clamped. Example: src 100, a 255,
	 * dest 100 gives (25500 + 0) >> 8 = 99, plus 100 = 199.
	 */
	private final void alphaSumScaledKeyed(int destPixels[], int[] srcPixels, int px, int py, double scaleX, double scaleY)
	{	int a,r,g,b,destR,destG,destB;
		int texWidth = srcWidth;
		int texHeight = srcHeight;
		int scaledWidth = (int)(texWidth * scaleX);
		int scaledHeight = (int)(texHeight * scaleY);
		// 16.16 step per target pixel, as in the other scaled routines.
		int stepX = (int)(0x10000 * (1.0 / scaleX));
		int stepY = (int)(0x10000 * (1.0 / scaleY));
		int sampleX, x;
		int texel, mapX, mapY = 0;
		int pixel, destIndex;
		// This centres the scaled rectangle on the unscaled one before clipping.
		px += (texWidth - scaledWidth) /2;
		py += (texHeight - scaledHeight) /2;

		// clip the rectangle.
		setClip(px, py, scaledWidth, scaledHeight);
		destIndex = destOffset;

		// Example: px=-10 after centring, clipLeft 0 and stepX 32768 give mapX 327680, so the
		// first sampled column is 5.
		if(px<clipLeft) mapX = (clipLeft-px)*stepX; else mapX = 0;
		if(py<clipTop) mapY = (clipTop-py)*stepY; else mapY = 0;
		for(int y = 0; y < clipHeight; y++, mapY += stepY, destIndex += destWidth - clipWidth)
			for(sampleX = mapX, x = 0; x < clipWidth; x++, sampleX += stepX, destIndex++)
			{	texel = srcPixels[(sampleX >> 16) + (mapY >> 16) * texWidth];
				// Key-coloured texels are skipped entirely.
				if((texel & 0xFFFFFF) != transparentColor)
				{	// rescale rgb value.
					r = (texel >> 16) & 0xFF;
					g = (texel >>  8) & 0xFF;
					b = (texel      ) & 0xFF;
					a = (texel >> 24) & 0xFF;
					// The premultiplied channels can reach 65025, which fits easily in an int.
					r *= a; g *= a; b *= a;
					// sample the layers.
					pixel  = destPixels[destIndex];
					destR = (pixel >> 16) & 0xFF;
					destG = (pixel >>  8) & 0xFF;
					destB = (pixel      ) & 0xFF;
					// execute blending function.
					a  = 255-a;
					// The lerp result is in 0..254.
					r += destR*a; r >>= 8;
					g += destG*a; g >>= 8;
					b += destB*a; b >>= 8;
					// The target is added a second time. When a is 0 this roughly doubles the
					// target: dest 100 gives 99 + 100 = 199.
					r += destR; g+= destG; b += destB;
					// The clamp keeps each channel inside its own 8 bits before packing.
					if(r>255) r = 255;
					if(g>255) g = 255;
					if(b>255) b = 255;
					// write result.
					destPixels[destIndex] = ((r<<16)|(g<<8)|b);
				}
			}
	}
	/**
	 * Unscaled, keyed form of alphaSumScaledKeyed. It walks the clipped rectangle with the strides
	 * set up by setClip.
	 */
	private final void alphaSumKeyed(int[] destPixels, int[] srcPixels)
	{	int pixel,a,r,g,b,destR,destG,destB;
		int srcIndex = srcOffset, destIndex = destOffset;
		// Row skips of srcWidth - clipWidth and destWidth - clipWidth move both indices to the
		// next row's first clipped pixel.
		for(int y = 0; y < clipHeight; y++, destIndex += destWidth - clipWidth, srcIndex += srcWidth - clipWidth)
			for(int x = 0; x < clipWidth; x++, destIndex++, srcIndex++)
			{	pixel = srcPixels[srcIndex];
				// Only the RGB bits take part in the key comparison.
				if((pixel & 0xFFFFFF) != transparentColor)
				{	// rescale rgb value.
					r = ((pixel >> 16) & 0xFF);
					g = ((pixel >>  8) & 0xFF);
					b = ((pixel      ) & 0xFF);
					a = (pixel >>24) & 0xFF;
					r *= a; g *= a; b *= a;
					// sample the layers.
					pixel  = destPixels[destIndex];
					destR = (pixel >> 16) & 0xFF;
					destG = (pixel >>  8) & 0xFF;
					destB = (pixel      ) & 0xFF;
					// execute blending function.
					a  = 255-a;
					// Source and target are lerped by the per-pixel alpha. The value is at most
					// 254.
					r += destR*a; r >>= 8;
					g += destG*a; g >>= 8;
					b += destB*a; b >>= 8;
					// blend layers.
					r += destR;
					g += destG;
					b += destB;
					// Saturate at 255 per channel.
					if(r>255) r = 255;
					if(g>255) g = 255;
					if(b>255) b = 255;
					// write result.
					destPixels[destIndex] = ((r<<16)|(g<<8)|b);
				}
			}
	}
	/**
	 * Same as alphaSumScaledKeyed, without the key test: every sampled texel is blended.
	 */
	private final void alphaSumScaled(int destPixels[], int[] srcPixels, int px, int py, double scaleX, double scaleY)
	{	int a,r,g,b,destR,destG,destB;
		int texWidth = srcWidth;
		int texHeight = srcHeight;
		int scaledWidth = (int)(texWidth * scaleX);
		int scaledHeight = (int)(texHeight * scaleY);
		// A smaller scale gives a larger step, so fewer source texels are visited per target
		// pixel.
		int stepX = (int)(0x10000 * (1.0 / scaleX));
		int stepY = (int)(0x10000 * (1.0 / scaleY));
		int sampleX, x;
		int texel, mapX, mapY = 0;
		int pixel, destIndex;
		px += (texWidth - scaledWidth) /2;
		py += (texHeight - scaledHeight) /2;

		// clip the rectangle.
		setClip(px, py, scaledWidth, scaledHeight);
		destIndex = destOffset;

		// The start sample column and row are offset by the clipped-off part of the rectangle.
		if(px<clipLeft) mapX = (clipLeft-px)*stepX; else mapX = 0;
		if(py<clipTop) mapY = (clipTop-py)*stepY; else mapY = 0;
		for(int y = 0; y < clipHeight; y++, mapY += stepY, destIndex += destWidth - clipWidth)
			for(sampleX = mapX, x = 0; x < clipWidth; x++, sampleX += stepX, destIndex++)
			{	texel = srcPixels[(sampleX >> 16) + (mapY >> 16) * texWidth];
				// rescale rgb value.
				r = (texel >> 16) & 0xFF;
				g = (texel >>  8) & 0xFF;
				b = (texel      ) & 0xFF;
				a = (texel >> 24) & 0xFF;
				r *= a; g *= a; b *= a;
				// sample the layers.
				pixel  = destPixels[destIndex];
				destR = (pixel >> 16) & 0xFF;
				destG = (pixel >>  8) & 0xFF;
				destB = (pixel      ) & 0xFF;
				// execute blending function.
				a  = 255-a;
				// The source is lerped over the target.
				r += destR*a; r >>= 8;
				g += destG*a; g >>= 8;
				b += destB*a; b >>= 8;
				// blend layers.
				r += destR;
				g += destG;
				b += destB;
				// The clamp prevents carry into the next channel.
				if(r>255) r = 255;
				if(g>255) g = 255;
				if(b>255) b = 255;
				// write result.
				destPixels[destIndex] = ((r<<16)|(g<<8)|b);
			}
	}
	/**
	 * Unscaled, unkeyed form of the per-pixel-alpha additive blend. The clipped rectangle and
	 * offsets come from blit's setClip call.
	 */
	private final void alphaSum(int[] destPixels, int[] srcPixels)
	{	int pixel,a,r,g,b,destR,destG,destB;
		int srcIndex = srcOffset, destIndex = destOffset;
		// Both indices step one pixel at a time and skip the unclipped remainder of each row.
		for(int y = 0; y < clipHeight; y++, destIndex += destWidth - clipWidth, srcIndex += srcWidth - clipWidth)
			for(int x = 0; x < clipWidth; x++, destIndex++, srcIndex++)
			{	// rescale rgb value.
				pixel = srcPixels[srcIndex];
				r = ((pixel >> 16) & 0xFF);
				g = ((pixel >>  8) & 0xFF);
				b = ((pixel      ) & 0xFF);
				a = (pixel >>24) & 0xFF;
				// The channels are premultiplied by source alpha.
				r *= a; g *= a; b *= a;
				// sample the layers.
				pixel  = destPixels[destIndex];
				destR = (pixel >> 16) & 0xFF;
				destG = (pixel >>  8) & 0xFF;
				destB = (pixel      ) & 0xFF;
				// execute blending function.
				a  = 255-a;
				// The lerp stays at most 254.
				r += destR*a; r >>= 8;
				g += destG*a; g >>= 8;
				b += destB*a; b >>= 8;
				// blend layers.
				r += destR;
				g += destG;
				b += destB;
				// Saturate to 255.
				if(r>255) r = 255;
				if(g>255) g = 255;
				if(b>255) b = 255;
				// write result.
				destPixels[destIndex] = ((r<<16)|(g<<8)|b);
			}
	}
	/**
	 * Additive blend with only the global table alpha. Each channel becomes table[src] +
	 * table[256+dest] + dest, clamped. Example with a table built for 128: src 255 gives 127, dest
	 * 100 gives (127*100) >> 8 = 49, and 127 + 49 + 100 = 276 is clamped to 255.
	 */
	private final void tintKeyed(int[] destPixels, int[] srcPixels)
	{	int pixel,r,g,b,destR,destG,destB;
		// Unscaled start indices come from setClip.
		int srcIndex = srcOffset, destIndex = destOffset;
		for(int y = 0; y < clipHeight; y++, destIndex += destWidth - clipWidth, srcIndex += srcWidth - clipWidth)
			for(int x = 0; x < clipWidth; x++, destIndex++, srcIndex++)
			{	pixel = srcPixels[srcIndex];
				// Key-coloured source pixels leave the target untouched.
				if((pixel & 0xFFFFFF) != transparentColor)
				{	// get EE table entry (stage II).
					// The source channel is scaled by the global alpha. Source alpha bytes are not
					// consulted.
					r = alphaTable[(pixel >> 16) & 0xFF];
					g = alphaTable[(pixel >>  8) & 0xFF];
					b = alphaTable[(pixel      ) & 0xFF];
					// blend layers.
					pixel  = destPixels[destIndex];
					destR = (pixel >> 16) & 0xFF;
					destG = (pixel >>  8) & 0xFF;
					destB = (pixel      ) & 0xFF;
					// The target channel is scaled by 255 - alpha.
					r += alphaTable[256+destR];
					g += alphaTable[256+destG];
					b += alphaTable[256+destB];
					// The target is added in full, which makes the mode additive.
					r += destR; g += destG; b += destB;
					// The clamp is needed because the sum can exceed 255.
					if(r>255) r = 255;
					if(g>255) g = 255;
					if(b>255) b = 255;
					// write result.
					destPixels[destIndex] = ((r<<16)+(g<<8)+b);
				}
			}
	}
	/**
	 * Same as tintKeyed, without the key test.
	 */
	private final void tint(int[] destPixels, int[] srcPixels)
	{	int pixel,r,g,b,destR,destG,destB;
		int srcIndex = srcOffset, destIndex = destOffset;
		for(int y = 0; y < clipHeight; y++, destIndex += destWidth - clipWidth, srcIndex += srcWidth - clipWidth)
			for(int x = 0; x < clipWidth; x++, destIndex++, srcIndex++)
			{	pixel = srcPixels[srcIndex];
				// get EE table entry (stage II).
				r = alphaTable[(pixel >> 16) & 0xFF];
				g = alphaTable[(pixel >>  8) & 0xFF];
				b = alphaTable[(pixel      ) & 0xFF];
				// blend layers.
				pixel  = destPixels[destIndex];
				destR = (pixel >> 16) & 0xFF;
				destG = (pixel >>  8) & 0xFF;
				destB = (pixel      ) & 0xFF;
				// Inverse-alpha target term from the second half of the table.
				r += alphaTable[256+destR];
				g += alphaTable[256+destG];
				b += alphaTable[256+destB];
				// The full target value is added before clamping.
				r += destR; g += destG; b += destB;
				// Saturate each channel at 255.
				if(r>255) r = 255;
				if(g>255) g = 255;
				if(b>255) b = 255;

				// write result.
				destPixels[destIndex] = ((r<<16)+(g<<8)+b);
			}
	}
	/**
	 * Scaled, keyed form of tint, sampling by 16.16 nearest-neighbour stepping.
	 */
	private final void tintScaledKeyed(int destPixels[], int[] srcPixels, int px, int py, double scaleX, double scaleY)
	{	int r,g,b,destR,destG,destB;
		int texWidth = srcWidth;
		int texHeight = srcHeight;
		int scaledWidth = (int)(texWidth * scaleX);
		int scaledHeight = (int)(texHeight * scaleY);
		// 16.16 step per target pixel.
		int stepX = (int)(0x10000 * (1.0 / scaleX));
		int stepY = (int)(0x10000 * (1.0 / scaleY));
		int sampleX, x;
		int texel, mapX, mapY = 0;
		int destIndex;
		// This centres the scaled rectangle on the unscaled position.
		px += (texWidth - scaledWidth) /2;
		py += (texHeight - scaledHeight) /2;

		// clip the rectangle.
		setClip(px, py, scaledWidth, scaledHeight);
		// destIndex starts at the clipped corner computed by setClip for the scaled size.
		destIndex = destOffset;

		// This skips the source columns that fall left of clipLeft.
		if(px<clipLeft) mapX = (clipLeft-px)*stepX; else mapX = 0;
		if(py<clipTop) mapY = (clipTop-py)*stepY; else mapY = 0;
		for(int y = 0; y < clipHeight; y++, mapY += stepY, destIndex += destWidth - clipWidth)
			for(sampleX = mapX, x = 0; x < clipWidth; x++, sampleX += stepX, destIndex++)
			{	texel = srcPixels[(sampleX >> 16) + (mapY >> 16) * texWidth];
				// Key-coloured texels are skipped.
				if((texel & 0xFFFFFF) != transparentColor)
				{	// get EE table entry (stage II).
					// The source channel is scaled by the global alpha.
					r = alphaTable[(texel >> 16) & 0xFF];
					g = alphaTable[(texel >>  8) & 0xFF];
					b = alphaTable[(texel      ) & 0xFF];
					// blend layers.
					texel = destPixels[destIndex];
					// texel is reused to hold the target pixel. Its source value is no longer
					// needed after the lookups above.
					destR = (texel >> 16) & 0xFF;
					destG = (texel >>  8) & 0xFF;
					destB = (texel      ) & 0xFF;
					// The target is scaled by the inverse alpha.
					r += alphaTable[256+destR];
					g += alphaTable[256+destG];
					b += alphaTable[256+destB];
					// The additive sum of both table terms and the full target.
					r += destR; g += destG; b += destB;
					// Saturate.
					if(r>255) r = 255;
					if(g>255) g = 255;
					if(b>255) b = 255;
					// write result.
					destPixels[destIndex] = ((r<<16)+(g<<8)+b);
				}
			}
	}
	/**
	 * Same as tintScaledKeyed, without the key test.
	 */
	private final void tintScaled(int destPixels[], int[] srcPixels, int px, int py, double scaleX, double scaleY)
	{	int r,g,b,destR,destG,destB;
		int texWidth = srcWidth;
		int texHeight = srcHeight;
		int scaledWidth = (int)(texWidth * scaleX);
		int scaledHeight = (int)(texHeight * scaleY);
		// The step is the reciprocal of scale in 16.16.
		int stepX = (int)(0x10000 * (1.0 / scaleX));
		int stepY = (int)(0x10000 * (1.0 / scaleY));
		int sampleX, x;
		int texel, mapX, mapY = 0;
		int destIndex;
		px += (texWidth - scaledWidth) /2;
		py += (texHeight - scaledHeight) /2;

		// clip the rectangle.
		setClip(px, py, scaledWidth, scaledHeight);
		destIndex = destOffset;

		// The start samples are advanced by the clipped-off rows and columns.
		if(px<clipLeft) mapX = (clipLeft-px)*stepX; else mapX = 0;
		if(py<clipTop) mapY = (clipTop-py)*stepY; else mapY = 0;
		for(int y = 0; y < clipHeight; y++, mapY += stepY, destIndex += destWidth - clipWidth)
			for(sampleX = mapX, x = 0; x < clipWidth; x++, sampleX += stepX, destIndex++)
			{	texel = srcPixels[(sampleX >> 16) + (mapY >> 16) * texWidth];
				// get EE table entry (stage II).
				r = alphaTable[(texel >> 16) & 0xFF];
				g = alphaTable[(texel >>  8) & 0xFF];
				b = alphaTable[(texel      ) & 0xFF];
				// blend layers.
				texel = destPixels[destIndex];
				destR = (texel >> 16) & 0xFF;
				destG = (texel >>  8) & 0xFF;
				destB = (texel      ) & 0xFF;
				// The target scaled by 255 - alpha.
				r += alphaTable[256+destR];
				g += alphaTable[256+destG];
				b += alphaTable[256+destB];
				// The full target is added.
				r += destR; g += destG; b += destB;
				// Saturate at 255.
				if(r>255) r = 255;
				if(g>255) g = 255;
				if(b>255) b = 255;
				// write result.
				destPixels[destIndex] = ((r<<16)+(g<<8)+b);
			}
	}
	/**
	 * Plain saturating add of the sampled texel onto the target, ignoring all alpha. Example: 200
	 * + 100 = 300 is stored as 255.
	 */
	private final void brightenScaledKeyed(int destPixels[], int[] srcPixels, int px, int py, double scaleX, double scaleY)
	{	int r,g,b,destR,destG,destB;
		int texWidth = srcWidth;
		int texHeight = srcHeight;
		int scaledWidth = (int)(texWidth * scaleX);
		int scaledHeight = (int)(texHeight * scaleY);
		// 16.16 step per target pixel.
		int stepX = (int)(0x10000 * (1.0 / scaleX));
		int stepY = (int)(0x10000 * (1.0 / scaleY));
		int sampleX, x;
		int texel, mapX, mapY = 0;
		int destIndex;
		// This centres the scaled rectangle.
		px += (texWidth - scaledWidth) /2;
		py += (texHeight - scaledHeight) /2;

		// clip the rectangle.
		setClip(px, py, scaledWidth, scaledHeight);
		// setClip has reset the clip size for the scaled rectangle. The loops below use it.
		destIndex = destOffset;

		// The source start is advanced past the clipped-off area.
		if(px<clipLeft) mapX = (clipLeft-px)*stepX; else mapX = 0;
		if(py<clipTop) mapY = (clipTop-py)*stepY; else mapY = 0;
		for(int y = 0; y < clipHeight; y++, mapY += stepY, destIndex += destWidth - clipWidth)
			for(sampleX = mapX, x = 0; x < clipWidth; x++, sampleX += stepX, destIndex++)
			{	texel = srcPixels[(sampleX >> 16) + (mapY >> 16) * texWidth];
				// Key-coloured texels are skipped.
				if((texel & 0xFFFFFF) != transparentColor)
				{	// sample the source.
					r = (texel >> 16) & 0xFF;
					g = (texel >> 8) & 0xFF;
					b = (texel) & 0xFF;
					// blend layers.
					destR = (destPixels[destIndex] >> 16) & 0xFF;
					destG = (destPixels[destIndex] >> 8) & 0xFF;
					destB = (destPixels[destIndex]) & 0xFF;
					// Per-channel add, which can reach 510.
					r += destR;
					g += destG;
					b += destB;
					// The clamp keeps the sum inside 8 bits.
					if(r>255) r = 255;
					if(g>255) g = 255;
					if(b>255) b = 255;
					// write result.
					destPixels[destIndex] = ((r<<16)|(g<<8)|b);
				}
			}
	}
	/**
	 * Unscaled, keyed saturating add.
	 */
	private final void brightenKeyed(int[] destPixels, int[] srcPixels)
	{	int pixel,r,g,b,destR,destG,destB;
		// Start indices come from blit's setClip call.
		int srcIndex = srcOffset, destIndex = destOffset;
		for(int y = 0; y < clipHeight; y++, destIndex += destWidth - clipWidth, srcIndex += srcWidth - clipWidth)
			for(int x = 0; x < clipWidth; x++, destIndex++, srcIndex++)
			{	// get source pixel.
				pixel = srcPixels[srcIndex];
				// Only RGB is compared against the key.
				if((pixel & 0xFFFFFF) != transparentColor)
				{	// sample the layers.
					r = (pixel>>16) & 0xFF;
					g = (pixel>> 8) & 0xFF;
					b = (pixel    ) & 0xFF;
					pixel  = destPixels[destIndex];
					destR = (pixel >> 16) & 0xFF;
					destG = (pixel >>  8) & 0xFF;
					destB = (pixel      ) & 0xFF;
					// Add source to target per channel.
					r += destR;
					g += destG;
					b += destB;
					// Saturate at 255.
					if(r>255) r = 255;
					if(g>255) g = 255;
					if(b>255) b = 255;
					// write result.
					destPixels[destIndex] = ((r<<16)|(g<<8)|b);
				}
			}
	}
	/**
	 * Scaled saturating add without a key.
	 */
	private final void brightenScaled(int destPixels[], int[] srcPixels, int px, int py, double scaleX, double scaleY)
	{	int r,g,b,destR,destG,destB;
		int texWidth = srcWidth;
		int texHeight = srcHeight;
		int scaledWidth = (int)(texWidth * scaleX);
		int scaledHeight = (int)(texHeight * scaleY);
		// Reciprocal of scale in 16.16.
		int stepX = (int)(0x10000 * (1.0 / scaleX));
		int stepY = (int)(0x10000 * (1.0 / scaleY));
		int sampleX, x;
		int texel, mapX, mapY = 0;
		int destIndex;
		// Centring shift for the scaled rectangle.
		px += (texWidth - scaledWidth) /2;
		py += (texHeight - scaledHeight) /2;

		// clip the rectangle.
		setClip(px, py, scaledWidth, scaledHeight);
		destIndex = destOffset;

		// Offset of the first sample for a rectangle clipped at left or top.
		if(px<clipLeft) mapX = (clipLeft-px)*stepX; else mapX = 0;
		if(py<clipTop) mapY = (clipTop-py)*stepY; else mapY = 0;
		for(int y = 0; y < clipHeight; y++, mapY += stepY, destIndex += destWidth - clipWidth)
			for(sampleX = mapX, x = 0; x < clipWidth; x++, sampleX += stepX, destIndex++)
			{	texel = srcPixels[(sampleX >> 16) + (mapY >> 16) * texWidth];
				// sample the source.
				r = (texel >> 16) & 0xFF;
				g = (texel >> 8) & 0xFF;
				b = (texel) & 0xFF;
				// blend layers.
				destR = (destPixels[destIndex] >> 16) & 0xFF;
				destG = (destPixels[destIndex] >> 8) & 0xFF;
				destB = (destPixels[destIndex]) & 0xFF;
				// Per-channel add.
				r += destR;
				g += destG;
				b += destB;
				// Clamp before packing.
				if(r>255) r = 255;
				if(g>255) g = 255;
				if(b>255) b = 255;
				// write result.
				destPixels[destIndex] = ((r<<16)|(g<<8)|b);
			}
	}
	/**
	 * Unscaled, unkeyed saturating add, the simplest additive mode.
	 */
	private final void brighten(int[] destPixels, int[] srcPixels)
	{	int pixel,r,g,b,destR,destG,destB;
		int srcIndex = srcOffset, destIndex = destOffset;
		// Both indices skip the rest of each row after clipWidth pixels.
		for(int y = 0; y < clipHeight; y++, destIndex += destWidth - clipWidth, srcIndex += srcWidth - clipWidth)
			for(int x = 0; x < clipWidth; x++, destIndex++, srcIndex++)
			{	// sample the layers.
				pixel  = srcPixels[srcIndex];
				r = (pixel>>16) & 0xFF;
				g = (pixel>> 8) & 0xFF;
				b = (pixel    ) & 0xFF;
				pixel  = destPixels[destIndex];
				destR = (pixel >> 16) & 0xFF;
				destG = (pixel >>  8) & 0xFF;
				destB = (pixel      ) & 0xFF;
				// The source is added to the target.
				r += destR;
				g += destG;
				b += destB;
				// Saturate.
				if(r>255) r = 255;
				if(g>255) g = 255;
				if(b>255) b = 255;
				// write result.
				destPixels[destIndex] = ((r<<16)|(g<<8)|b);
			}
	}
	/**
	 * Replacing blend using both per-pixel and global alpha. The texel is lerped over the target,
	 * the result is scaled by the table alpha, and the target scaled by 255 - alpha is added. Each
	 * channel sum stays at most 254, because the lerp is at most 254 and both floored table terms
	 * together cannot exceed 65025/256. The packed parts therefore never overlap and no clamp is
	 * needed.
	 */
	private final void alphaTableBlendKeyed(int[] destPixels, int[] srcPixels)
	{	int pixel,a,r,g,b,destR,destG,destB;
		// Unscaled start positions come from setClip.
		int srcIndex = srcOffset, destIndex = destOffset;
		for(int y = 0; y < clipHeight; y++, destIndex += destWidth - clipWidth, srcIndex += srcWidth - clipWidth)
			for(int x = 0; x < clipWidth; x++, destIndex++, srcIndex++)
			{	pixel = srcPixels[srcIndex];
				// Key-coloured pixels are skipped.
				if((pixel & 0xFFFFFF) != transparentColor)
				{	// rescale rgb value.
					r = ((pixel >> 16) & 0xFF);
					g = ((pixel >>  8) & 0xFF);
					b = ((pixel      ) & 0xFF);
					a = (pixel >>24) & 0xFF;
					// Premultiply by source alpha.
					r *= a; g *= a; b *= a;
					// sample the layers.
					pixel  = destPixels[destIndex];
					destR = (pixel >> 16) & 0xFF;
					destG = (pixel >>  8) & 0xFF;
					destB = (pixel      ) & 0xFF;
					// execute blending function.
					a  = 255-a;
					// The lerp is at most 254, which is a valid first-half index.
					r += destR*a; r >>= 8;
					g += destG*a; g >>= 8;
					b += destB*a; b >>= 8;
					// get EE table entry (stage II).
					r = alphaTable[r];
					// Scaling by the global alpha. Example with a table built for 128: 149 gives
					// 74.
					g = alphaTable[g];
					b = alphaTable[b];
					// blend layers and write result.
					destPixels[destIndex] = ((alphaTable[256+((destPixels[destIndex] >> 16) & 0xFF)] + r) << 16) +
						((alphaTable[256+((destPixels[destIndex] >> 8) & 0xFF)] + g) << 8) +
						((alphaTable[256+((destPixels[destIndex]) & 0xFF)] + b));
				}
			}
	}
	/**
	 * Same as alphaTableBlendKeyed, without the key test.
	 */
	private final void alphaTableBlend(int[] destPixels, int[] srcPixels)
	{	int pixel,a,r,g,b,destR,destG,destB;
		int srcIndex = srcOffset, destIndex = destOffset;
		// Row strides as in the other unscaled routines.
		for(int y = 0; y < clipHeight; y++, destIndex += destWidth - clipWidth, srcIndex += srcWidth - clipWidth)
			for(int x = 0; x < clipWidth; x++, destIndex++, srcIndex++)
			{	// rescale rgb value.
				pixel = srcPixels[srcIndex];
				r = ((pixel >> 16) & 0xFF);
				g = ((pixel >>  8) & 0xFF);
				b = ((pixel      ) & 0xFF);
				a = (pixel >>24) & 0xFF;
				// Premultiply by source alpha.
				r *= a; g *= a; b *= a;
				// sample the layers.
				pixel  = destPixels[destIndex];
				destR = (pixel >> 16) & 0xFF;
				destG = (pixel >>  8) & 0xFF;
				destB = (pixel      ) & 0xFF;
				// execute blending function.
				a  = 255-a;
				// The lerp stays in 0..254.
				r += destR*a; r >>= 8;
				g += destG*a; g >>= 8;
				b += destB*a; b >>= 8;
				// get EE table entry (stage II).
				r = alphaTable[r];
				// The global alpha is applied to the lerp.
				g = alphaTable[g];
				b = alphaTable[b];
				// blend layers and write result.
				destPixels[destIndex] = ((alphaTable[256+((destPixels[destIndex] >> 16) & 0xFF)] + r) << 16) +
					((alphaTable[256+((destPixels[destIndex] >> 8) & 0xFF)] + g) << 8) +
					((alphaTable[256+((destPixels[destIndex]) & 0xFF)] + b));
			}
	}
	/**
	 * Scaled, keyed form of alphaTableBlend, using 16.16 nearest-neighbour sampling.
	 */
	private final void alphaTableBlendScaledKeyed(int destPixels[], int[] srcPixels, int px, int py, double scaleX, double scaleY)
	{	int pixel,r,g,b,destR,destG,destB;
		int texWidth = srcWidth;
		int texHeight = srcHeight;
		int scaledWidth = (int)(texWidth * scaleX);
		int scaledHeight = (int)(texHeight * scaleY);
		// Reciprocal of scale in 16.16.
		int stepX = (int)(0x10000 * (1.0 / scaleX));
		int stepY = (int)(0x10000 * (1.0 / scaleY));
		int sampleX, x;
		int texel, mapX, mapY = 0;
		int a, destIndex;
		// This centres the scaled rectangle.
		px += (texWidth - scaledWidth) /2;
		py += (texHeight - scaledHeight) /2;

		// clip the rectangle.
		setClip(px, py, scaledWidth, scaledHeight);
		destIndex = destOffset;

		// The first sample is offset for a rectangle clipped at left or top.
		if(px<clipLeft) mapX = (clipLeft-px)*stepX; else mapX = 0;
		if(py<clipTop) mapY = (clipTop-py)*stepY; else mapY = 0;
		for(int y = 0; y < clipHeight; y++, mapY += stepY, destIndex += destWidth - clipWidth)
			for(sampleX = mapX, x = 0; x < clipWidth; x++, sampleX += stepX, destIndex++)
			{	texel = srcPixels[(sampleX >> 16) + (mapY >> 16) * texWidth];
				// Key-coloured texels are skipped.
				if((texel & 0xFFFFFF) != transparentColor)
				{	// rescale rgb value.
					r = ((texel >> 16) & 0xFF);
					g = ((texel >>  8) & 0xFF);
					b = ((texel      ) & 0xFF);
					a = (texel >>24) & 0xFF;
					// Premultiply by source alpha.
					r *= a; g *= a; b *= a;
					// sample the layers.
					pixel  = destPixels[destIndex];
					destR = (pixel >> 16) & 0xFF;
					destG = (pixel >>  8) & 0xFF;
					destB = (pixel      ) & 0xFF;
					// execute blending function.
					a  = 255-a;
					// Lerp with source alpha, at most 254.
					r += destR*a; r >>= 8;
					g += destG*a; g >>= 8;
					b += destB*a; b >>= 8;
					// get EE table entry (stage II).
					r = alphaTable[r];
					// Global alpha scaling.
					g = alphaTable[g];
					b = alphaTable[b];
					// blend layers and write result.
					destPixels[destIndex] = ((alphaTable[256+((destPixels[destIndex] >> 16) & 0xFF)] + r) << 16) +
						((alphaTable[256+((destPixels[destIndex] >> 8) & 0xFF)] + g) << 8) +
						((alphaTable[256+((destPixels[destIndex]) & 0xFF)] + b));
				}
			}
	}
	/**
	 * Same as alphaTableBlendScaledKeyed, and it also tests transparentColor on each texel, so
	 * key-coloured texels are skipped here too.
	 */
	private final void alphaTableBlendScaled(int destPixels[], int[] srcPixels, int px, int py, double scaleX, double scaleY)
	{	int pixel,r,g,b,destR,destG,destB;
		int texWidth = srcWidth;
		int texHeight = srcHeight;
		int scaledWidth = (int)(texWidth * scaleX);
		int scaledHeight = (int)(texHeight * scaleY);
		// Reciprocal of scale in 16.16.
		int stepX = (int)(0x10000 * (1.0 / scaleX));
		int stepY = (int)(0x10000 * (1.0 / scaleY));
		int sampleX, x;
		int texel, mapX, mapY = 0;
		int a, destIndex;
		px += (texWidth - scaledWidth) /2;
		py += (texHeight - scaledHeight) /2;

		// clip the rectangle.
		setClip(px, py, scaledWidth, scaledHeight);
		destIndex = destOffset;

		// The start samples are advanced past the clipped-off region.
		if(px<clipLeft) mapX = (clipLeft-px)*stepX; else mapX = 0;
		if(py<clipTop) mapY = (clipTop-py)*stepY; else mapY = 0;
		for(int y = 0; y < clipHeight; y++, mapY += stepY, destIndex += destWidth - clipWidth)
			for(sampleX = mapX, x = 0; x < clipWidth; x++, sampleX += stepX, destIndex++)
			{	texel = srcPixels[(sampleX >> 16) + (mapY >> 16) * texWidth];
				// Each texel is compared against the key colour.
				if((texel & 0xFFFFFF) != transparentColor)
				{	// rescale rgb value.
					r = ((texel >> 16) & 0xFF);
					g = ((texel >> 8) & 0xFF);
					b = ((texel      ) & 0xFF);
					a = (texel >>24) & 0xFF;
					// Premultiply.
					r *= a; g *= a; b *= a;
					// sample the layers.
					pixel  = destPixels[destIndex];
					destR = (pixel >> 16) & 0xFF;
					destG = (pixel >>  8) & 0xFF;
					destB = (pixel      ) & 0xFF;
					// execute blending function.
					a  = 255-a;
					// Lerp result in 0..254.
					r += destR*a; r >>= 8;
					g += destG*a; g >>= 8;
					b += destB*a; b >>= 8;
					// get EE table entry (stage II).
					r = alphaTable[r];
					// Global alpha scaling.
					g = alphaTable[g];
					b = alphaTable[b];
					// blend layers and write result.
					destPixels[destIndex] = ((alphaTable[256+((destPixels[destIndex] >> 16) & 0xFF)] + r) << 16) +
						((alphaTable[256+((destPixels[destIndex] >> 8) & 0xFF)] + g) << 8) +
						((alphaTable[256+((destPixels[destIndex]) & 0xFF)] + b));
				}
			}
	}
	/**
	 * Replacing blend with per-pixel alpha only, with no table: (src*a + dest*(255-a)) >> 8 per
	 * channel. The maximum is 254, so the packed parts never overlap. Example: src 255, a 128,
	 * dest 0 gives 32640 >> 8 = 127.
	 */
	private final void alphaMulScaledKeyed(int destPixels[], int[] srcPixels, int px, int py, double scaleX, double scaleY)
	{	int pixel,a,r,g,b,destR,destG,destB;
		int texWidth = srcWidth;
		int texHeight = srcHeight;
		int scaledWidth = (int)(texWidth * scaleX);
		int scaledHeight = (int)(texHeight * scaleY);
		// Reciprocal of scale in 16.16.
		int stepX = (int)(0x10000 * (1.0 / scaleX));
		int stepY = (int)(0x10000 * (1.0 / scaleY));
		int sampleX, x;
		int texel, mapX, mapY = 0;
		int destIndex;
		// This centres the scaled rectangle.
		px += (texWidth - scaledWidth) /2;
		py += (texHeight - scaledHeight) /2;

		// clip the rectangle.
		setClip(px, py, scaledWidth, scaledHeight);
		destIndex = destOffset;

		// Skip the clipped-off source area.
		if(px<clipLeft) mapX = (clipLeft-px)*stepX; else mapX = 0;
		if(py<clipTop) mapY = (clipTop-py)*stepY; else mapY = 0;
		for(int y = 0; y < clipHeight; y++, mapY += stepY, destIndex += destWidth - clipWidth)
			for(sampleX = mapX, x = 0; x < clipWidth; x++, sampleX += stepX, destIndex++)
			{	texel = srcPixels[(sampleX >> 16) + (mapY >> 16) * texWidth];
				// Key-coloured texels are left out.
				if((texel & 0xFFFFFF) != transparentColor)
				{	// rescale rgb value.
					r = ((texel >> 16) & 0xFF);
					g = ((texel >>  8) & 0xFF);
					b = ((texel      ) & 0xFF);
					a = (texel >>24) & 0xFF;
					// Premultiply by source alpha.
					r *= a; g *= a; b *= a;
					// sample the layers.
					pixel  = destPixels[destIndex];
					destR = (pixel >> 16) & 0xFF;
					destG = (pixel >>  8) & 0xFF;
					destB = (pixel      ) & 0xFF;
					// execute blending function and write result.
					a  = 255-a;
					// Each += adds the inverse-weighted target inside the expression. The shift
					// then divides by 256, and the alpha byte of the result is zero.
					destPixels[destIndex] =
						(((r += destR * a) >> 8) << 16) +
						(((g += destG * a) >> 8) << 8) +
						(((b += destB * a) >> 8));
				}
			}
	}
	/**
	 * Unscaled, keyed per-pixel-alpha blend.
	 */
	private final void alphaMulKeyed(int[] destPixels, int[] srcPixels)
	{	int pixel,a,r,g,b,destR,destG,destB;
		// Start indices come from setClip.
		int srcIndex = srcOffset, destIndex = destOffset;
		for(int y = 0; y < clipHeight; y++, destIndex += destWidth - clipWidth, srcIndex += srcWidth - clipWidth)
			for(int x = 0; x < clipWidth; x++, destIndex++, srcIndex++)
			{	pixel = srcPixels[srcIndex];
				// Only RGB is compared with the key.
				if((pixel & 0xFFFFFF) != transparentColor)
				{	// rescale rgb value.
					r = ((pixel >> 16) & 0xFF);
					g = ((pixel >>  8) & 0xFF);
					b = ((pixel      ) & 0xFF);
					a = (pixel >>24) & 0xFF;
					// Premultiply.
					r *= a; g *= a; b *= a;
					// sample the layers.
					pixel  = destPixels[destIndex];
					destR = (pixel >> 16) & 0xFF;
					destG = (pixel >>  8) & 0xFF;
					destB = (pixel      ) & 0xFF;
					// execute blending function and write result.
					a  = 255-a;
					// Lerp and pack in one expression. Each channel is at most 254, so it fits in
					// 8 bits.
					destPixels[destIndex] =
						(((r += destR * a) >> 8) << 16) +
						(((g += destG * a) >> 8) << 8) +
						(((b += destB * a) >> 8));
				}
			}
	}
	/**
	 * Same as alphaMulScaledKeyed, without the key test.
	 */
	private final void alphaMulScaled(int destPixels[], int[] srcPixels, int px, int py, double scaleX, double scaleY)
	{	int pixel,a,r,g,b,destR,destG,destB;
		int texWidth = srcWidth;
		int texHeight = srcHeight;
		int scaledWidth = (int)(texWidth * scaleX);
		int scaledHeight = (int)(texHeight * scaleY);
		// Reciprocal of scale in 16.16.
		int stepX = (int)(0x10000 * (1.0 / scaleX));
		int stepY = (int)(0x10000 * (1.0 / scaleY));
		int sampleX, x;
		int texel, mapX, mapY = 0;
		int destIndex;
		px += (texWidth - scaledWidth) /2;
		py += (texHeight - scaledHeight) /2;

		// clip the rectangle.
		setClip(px, py, scaledWidth, scaledHeight);
		destIndex = destOffset;

		// Sample offset for clipped edges.
		if(px<clipLeft) mapX = (clipLeft-px)*stepX; else mapX = 0;
		if(py<clipTop) mapY = (clipTop-py)*stepY; else mapY = 0;
		for(int y = 0; y < clipHeight; y++, mapY += stepY, destIndex += destWidth - clipWidth)
			for(sampleX = mapX, x = 0; x < clipWidth; x++, sampleX += stepX, destIndex++)
			{	texel = srcPixels[(sampleX >> 16) + (mapY >> 16) * texWidth];
				// rescale rgb value.
				r = ((texel >> 16) & 0xFF);
				g = ((texel >>  8) & 0xFF);
				b = ((texel      ) & 0xFF);
				a = (texel >>24) & 0xFF;
				// Premultiply.
				r *= a; g *= a; b *= a;
				// sample the layers.
				pixel  = destPixels[destIndex];
				destR = (pixel >> 16) & 0xFF;
				destG = (pixel >>  8) & 0xFF;
				destB = (pixel      ) & 0xFF;
				// execute blending function and write result.
				a  = 255-a;
				// The packed result of the per-channel lerp, with a zero alpha byte.
				destPixels[destIndex] =
					(((r += destR * a) >> 8) << 16) +
					(((g += destG * a) >> 8) << 8) +
					(((b += destB * a) >> 8));
			}
	}
	/**
	 * Unscaled, unkeyed per-pixel-alpha blend.
	 */
	private final void alphaMul(int[] destPixels, int[] srcPixels)
	{	int pixel,a,r,g,b,destR,destG,destB;
		int srcIndex = srcOffset, destIndex = destOffset;
		// Standard row skip for both buffers.
		for(int y = 0; y < clipHeight; y++, destIndex += destWidth - clipWidth, srcIndex += srcWidth - clipWidth)
			for(int x = 0; x < clipWidth; x++, destIndex++, srcIndex++)
			{	// rescale rgb value.
				pixel = srcPixels[srcIndex];
				r = ((pixel >> 16) & 0xFF);
				g = ((pixel >>  8) & 0xFF);
				b = ((pixel      ) & 0xFF);
				a  = (pixel >>24) & 0xFF;
				// Premultiply.
				r *= a; g *= a; b *= a;
				// sample the layers.
				pixel  = destPixels[destIndex];
				destR = (pixel >> 16) & 0xFF;
				destG = (pixel >>  8) & 0xFF;
				destB = (pixel      ) & 0xFF;
				// execute blending function and write result.
				a  = 255-a;
				// The lerped channels are packed. Each is at most 254.
				destPixels[destIndex] =
					(((r += destR * a) >> 8) << 16) +
					(((g += destG * a) >> 8) << 8) +
					(((b += destB * a) >> 8));
			}
	}
	/**
	 * Replacing blend with global alpha only: table[src] + table[256+dest] per channel. The sum is
	 * at most 254, so no clamp is needed. Example with alpha 64: src 200 gives 50, dest 100 gives
	 * (191*100) >> 8 = 74, and the result is 124.
	 */
	private final void tableKeyed(int[] destPixels, int[] srcPixels)
	{	int pixel,r,g,b;
		// Start indices come from blit's setClip call.
		int srcIndex = srcOffset, destIndex = destOffset;
		for(int y = 0; y < clipHeight; y++, destIndex += destWidth - clipWidth, srcIndex += srcWidth - clipWidth)
			for(int x = 0; x < clipWidth; x++, destIndex++, srcIndex++)
			{	pixel = srcPixels[srcIndex];
				// Key-coloured pixels keep the target's value.
				if((pixel & 0xFFFFFF) != transparentColor)
				{	// get EE table entry.
					// The source is scaled by alpha through the first half of the table.
					r = alphaTable[(pixel >> 16) & 0xFF];
					g = alphaTable[(pixel >>  8) & 0xFF];
					b = alphaTable[(pixel      ) & 0xFF];
					// blend layers.
					destPixels[destIndex] = ((r + alphaTable[256+((destPixels[destIndex] >> 16) & 0xFF)]) << 16) +
						((g + alphaTable[256+((destPixels[destIndex] >> 8) & 0xFF)]) << 8) +
						((b + alphaTable[256+((destPixels[destIndex]) & 0xFF)]));
				}
			}
	}
	/**
	 * Same as tableKeyed, without the key test.
	 */
	private final void table(int[] destPixels, int[] srcPixels)
	{	int pixel,r,g,b;
		int srcIndex = srcOffset, destIndex = destOffset;
		// Row skips move each index to the next clipped row.
		for(int y = 0; y < clipHeight; y++, destIndex += destWidth - clipWidth, srcIndex += srcWidth - clipWidth)
			for(int x = 0; x < clipWidth; x++, destIndex++, srcIndex++)
			{	// get EE table entry.
				pixel = srcPixels[srcIndex];
				// The source channels are scaled by the global alpha.
				r = alphaTable[(pixel >> 16) & 0xFF];
				g = alphaTable[(pixel >>  8) & 0xFF];
				b = alphaTable[(pixel      ) & 0xFF];
				// blend layers and write result.
				destPixels[destIndex] = ((r + alphaTable[256+((destPixels[destIndex] >> 16) & 0xFF)]) << 16) +
					((g + alphaTable[256+((destPixels[destIndex] >> 8) & 0xFF)]) << 8) +
					((b + alphaTable[256+((destPixels[destIndex]) & 0xFF)]));
			}
	}
	/**
	 * Scaled, keyed form of table.
	 */
	private final void tableScaledKeyed(int destPixels[], int[] srcPixels, int px, int py, double scaleX, double scaleY)
	{	int r,g,b;
		int texWidth = srcWidth;
		int texHeight = srcHeight;
		int scaledWidth = (int)(texWidth * scaleX);
		int scaledHeight = (int)(texHeight * scaleY);
		// Reciprocal of scale in 16.16.
		int stepX = (int)(0x10000 * (1.0 / scaleX));
		int stepY = (int)(0x10000 * (1.0 / scaleY));
		int sampleX, x;
		int texel, mapX, mapY = 0;
		int destIndex;
		// This centres the scaled rectangle.
		px += (texWidth - scaledWidth) /2;
		py += (texHeight - scaledHeight) /2;

		// clip the rectangle.
		setClip(px, py, scaledWidth, scaledHeight);
		destIndex = destOffset;

		// Skip the clipped-off source columns and rows.
		if(px<clipLeft) mapX = (clipLeft-px)*stepX; else mapX = 0;
		if(py<clipTop) mapY = (clipTop-py)*stepY; else mapY = 0;
		for(int y = 0; y < clipHeight; y++, mapY += stepY, destIndex += destWidth - clipWidth)
			for(sampleX = mapX, x = 0; x < clipWidth; x++, sampleX += stepX, destIndex++)
			{	texel = srcPixels[(sampleX >> 16) + (mapY >> 16) * texWidth];
				// Key-coloured texels are skipped.
				if((texel & 0xFFFFFF) != transparentColor)
				{	// get EE table entry.
					// Global-alpha scaling of the sampled texel.
					r = alphaTable[(texel >> 16) & 0xFF];
					g = alphaTable[(texel >>  8) & 0xFF];
					b = alphaTable[(texel      ) & 0xFF];
					// blend layers.
					destPixels[destIndex] = ((r + alphaTable[256+((destPixels[destIndex] >> 16) & 0xFF)]) << 16) +
						((g + alphaTable[256+((destPixels[destIndex] >> 8) & 0xFF)]) << 8) +
						((b + alphaTable[256+((destPixels[destIndex]) & 0xFF)]));
				}
			}
	}
	/**
	 * Same as tableScaledKeyed, without the key test.
	 */
	private final void tableScaled(int destPixels[], int[] srcPixels, int px, int py, double scaleX, double scaleY)
	{	int r,g,b;
		int texWidth = srcWidth;
		int texHeight = srcHeight;
		int scaledWidth = (int)(texWidth * scaleX);
		int scaledHeight = (int)(texHeight * scaleY);
		// Reciprocal of scale in 16.16.
		int stepX = (int)(0x10000 * (1.0 / scaleX));
		int stepY = (int)(0x10000 * (1.0 / scaleY));
		int sampleX, x;
		int texel, mapX, mapY = 0;
		int destIndex;
		px += (texWidth - scaledWidth) /2;
		py += (texHeight - scaledHeight) /2;

		// clip the rectangle.
		setClip(px, py, scaledWidth, scaledHeight);
		destIndex = destOffset;

		// Sample offsets for clipped edges.
		if(px<clipLeft) mapX = (clipLeft-px)*stepX; else mapX = 0;
		if(py<clipTop) mapY = (clipTop-py)*stepY; else mapY = 0;
		for(int y = 0; y < clipHeight; y++, mapY += stepY, destIndex += destWidth - clipWidth)
			for(sampleX = mapX, x = 0; x < clipWidth; x++, sampleX += stepX, destIndex++)
			{	texel = srcPixels[(sampleX >> 16) + (mapY >> 16) * texWidth];
				// get EE table entry.
				r = alphaTable[(texel >> 16) & 0xFF];
				g = alphaTable[(texel >>  8) & 0xFF];
				b = alphaTable[(texel      ) & 0xFF];
				// blend layers.
				destPixels[destIndex] = ((r + alphaTable[256+((destPixels[destIndex] >> 16) & 0xFF)]) << 16) +
					((g + alphaTable[256+((destPixels[destIndex] >> 8) & 0xFF)]) << 8) +
					((b + alphaTable[256+((destPixels[destIndex]) & 0xFF)]));
			}
	}
	/**
	 * Scaled copy that writes each non-key texel unchanged, alpha byte included.
	 */
	private final void copyScaledKeyed(int[] destPixels, int[] srcPixels, int px, int py, double scaleX, double scaleY)
	{	// calculate clipping and scale rectangles.
		int texWidth = srcWidth;
		int texHeight = srcHeight;
		int scaledWidth = (int)(texWidth * scaleX);
		int scaledHeight = (int)(texHeight * scaleY);
		// 16.16 step: scale 2 gives 32768, so each texel is written twice per row.
		int stepX = (int)(0x10000 * (1.0 / scaleX));
		int stepY = (int)(0x10000 * (1.0 / scaleY));
		int sampleX, x;
		int texel, mapX, mapY = 0;
		int destIndex;
		// Centring shift for the scaled rectangle.
		px += (texWidth - scaledWidth) /2;
		py += (texHeight - scaledHeight) /2;

		// clip the rectangle.
		setClip(px, py, scaledWidth, scaledHeight);
		destIndex = destOffset;

		// This skips the source area that falls outside the clip.
		if(px<clipLeft) mapX = (clipLeft-px)*stepX; else mapX = 0;
		if(py<clipTop) mapY = (clipTop-py)*stepY; else mapY = 0;
		for(int y = 0; y < clipHeight; y++, mapY += stepY, destIndex += destWidth - clipWidth)
			for(sampleX = mapX, x = 0; x < clipWidth; x++, sampleX += stepX, destIndex++)
			{	texel = srcPixels[(sampleX >> 16) + (mapY >> 16) * texWidth];
				// The whole texel, including alpha, is copied when its RGB differs from the key.
				if((texel & 0xFFFFFF) != transparentColor)
				{	// perform optimized copy: write texel to destination.
					destPixels[destIndex] = texel;
				}
			}
	}
	/**
	 * Unscaled keyed copy. Non-key pixels overwrite the target with their full ARGB value.
	 */
	private final void copyKeyed(int[] destPixels, int[] srcPixels)
	{	int pixel;
		// Start indices come from setClip.
		int srcIndex = srcOffset, destIndex = destOffset;
		for(int y = 0; y < clipHeight; y++, destIndex += destWidth - clipWidth, srcIndex += srcWidth - clipWidth)
			for(int x = 0; x < clipWidth; x++, destIndex++, srcIndex++)
			{	// perform optimized copy: write texel to destination.
				pixel = srcPixels[srcIndex];
				// Only RGB decides whether the pixel is copied.
				if((pixel & 0xFFFFFF) != transparentColor) destPixels[destIndex] = pixel;
			}
	}
	/**
	 * Scaled copy without a key. Every target pixel in the clipped rectangle is overwritten.
	 */
	private final void copyScaled(int[] destPixels, int[] srcPixels, int px, int py, double scaleX, double scaleY)
	{	// calculate clipping and scale rectangles.
		int texWidth = srcWidth;
		int texHeight = srcHeight;
		int scaledWidth = (int)(texWidth * scaleX);
		int scaledHeight = (int)(texHeight * scaleY);
		// Reciprocal of scale in 16.16.
		int stepX = (int)(0x10000 * (1.0 / scaleX));
		int stepY = (int)(0x10000 * (1.0 / scaleY));
		int sampleX, x;
		int mapX, mapY = 0;
		int destIndex;
		// This centres the scaled rectangle.
		px += (texWidth - scaledWidth) /2;
		py += (texHeight - scaledHeight) /2;

		// clip the rectangle.
		setClip(px, py, scaledWidth, scaledHeight);
		destIndex = destOffset;

		// copy scaled.
		if(px<clipLeft) mapX = (clipLeft-px)*stepX; else mapX = 0;
		// The row offset counts the rows clipped off at the top.
		if(py<clipTop) mapY = (clipTop-py)*stepY; else mapY = 0;
		for(int y = 0; y < clipHeight; y++, mapY += stepY, destIndex += destWidth - clipWidth)
			for(sampleX = mapX, x = 0; x < clipWidth; x++, sampleX += stepX, destIndex++)
			{	// write texel.
				// Nearest-neighbour sample: the integer parts of sampleX and mapY select the
				// texel.
				destPixels[destIndex] = srcPixels[(sampleX >> 16) + (mapY >> 16) * texWidth];
			}
	}
	/**
	 * Unscaled copy, done one row at a time with System.arraycopy. The strides are whole rows
	 * because each copy covers clipWidth pixels from the row start. blit returns before this when
	 * clipWidth is negative; a negative length would make arraycopy throw.
	 */
	private final void copyRows(int[] destPixels, int[] srcPixels)
	{	int srcIndex = srcOffset, destIndex = destOffset;
		// Each pass advances by a full row of each buffer.
		for(int y = 0; y < clipHeight; y++, srcIndex += srcWidth, destIndex += destWidth)
			System.arraycopy(srcPixels, srcIndex, destPixels, destIndex, clipWidth);
	}
	/**
	 * Fills alphaTable for a global alpha in 0..255, which blit derives as (int)(255 *
	 * sprite.alpha). Example: alpha 128 gives entry 255 = (128*255) >> 8 = 127 and entry 256+255 =
	 * (127*255) >> 8 = 126.
	 */
	private final void buildAlphaTable(int alpha)
	{	// build alpha.
		// The second half is weighted by the complement, so the two weights sum to 255.
		int inverseAlpha = 255 - alpha;
		int i, j;
		// After this loop i is 256, which is why the second loop writes entries 256..511.
		for(i = 0; i < 256; i++)
		{	alphaTable[i]=(alpha*i)>>8; // alpha.
		}
		// These are the inverse-alpha entries that the routines read as alphaTable[256 + channel].
		for(j = 0; j < 256; j++)
		{	alphaTable[i+j]=(inverseAlpha*j)>>8; // alpha inverted.
		}
	}
	/**
	 * Clips the rectangle (px, py, width, height) against clipLeft..clipBottom and stores the
	 * result in the static clip fields for the routine that runs next. srcOffset assumes width is
	 * the source row stride, which holds for blit's call. The scaled callers pass their scaled
	 * size and take only destOffset and the clip size.
	 */
	private final void setClip(int px, int py, int width, int height)
	{	clipX = px;
		clipY = py;
		clipWidth = width;
		clipHeight = height;
		// srcOffset starts at the texture's first pixel and grows only through left and top
		// clipping.
		srcOffset = 0;

		// clip left/top.
		if(clipX < clipLeft) { srcOffset += -clipX + clipLeft; clipWidth = width + clipX - clipLeft; clipX = clipLeft;}
		// Rows above clipTop are skipped in the source. Example: clipY=-3, clipTop 0, width 20
		// gives srcOffset += 60, and the height shrinks by 3. The left-edge case above works the
		// same way for columns: clipX=-5 gives srcOffset 5 and width - 5.
		if(clipY < clipTop) { srcOffset += -clipY * width + clipTop * width; clipHeight = height + clipY - clipTop; clipY = clipTop;}

		// clip right/bottom.
		if(clipX + clipWidth >= clipRight) clipWidth = clipRight - clipX;
		// The bottom edge is cut the same way as the right. Example: clipY 230, height 20,
		// clipBottom 240 gives clipHeight 10.
		if(clipY + clipHeight >= clipBottom) clipHeight = clipBottom - clipY;

		// setup final offset.
		destOffset = clipY * destWidth + clipX;
	}

	// public
	public ImageBlitter(int ignored)
	{	this();
	}
	/**
	 * Does nothing itself. setTarget and initTables must be called before blit.
	 */
	public ImageBlitter()
	{
	}
	/**
	 * Keeps the target buffer's pixel array and size. Every routine writes straight into that
	 * array, so setTarget must be called again if the target buffer is replaced.
	 */
	public final void setTarget(CanvasBase target) { destPixels = target.getBuffer().pixels; destWidth = target.getBuffer().width; destHeight = target.getBuffer().height; }

	/**
	 * Draws one sprite into the target buffer. The blend routine is chosen from the sprite flags
	 * in this order: replacing or additive; perPixelAlpha or not; sprite.alpha (global table
	 * alpha) zero or not; unit scale or scaled; colorKeyed or not. When neither replacing nor
	 * additive is set, nothing is drawn. setTarget and initTables must be called first.
	 */
	public final void blit(Sprite sprite)
	{	if(!sprite.visible) return;

		// set source image.
		srcWidth = sprite.texture.width;
		// The texture size goes into the shared static fields read by setClip and all the
		// routines.
		srcHeight = sprite.texture.height;
		// Each routine receives this array directly; nothing is copied.
		int[] srcPixels = sprite.texture.pixels;

		// get transparent color.
		transparentColor = sprite.keyColor;

		// calculate clipping rectangle out of original canvas rectangle.
		if(sprite.clipLeft == -1 && sprite.clipRight == -1 &&
			sprite.clipTop == -1 && sprite.clipBottom == -1)
		{
			// All four sprite clip values at -1 select the whole target buffer as the clip region.
			clipLeft = 0;
			clipRight = destWidth;
			clipTop = 0;
			clipBottom = destHeight;
		} else {
			// A custom clip rectangle is used as given, so it has to lie inside the target buffer
			// for the indices to stay in range.
			clipLeft = sprite.clipLeft;
			clipTop = sprite.clipTop;
			clipRight = sprite.clipRight;
			clipBottom = sprite.clipBottom;
		}

		// slide off screen and render outside of the screen?
		if((int)sprite.positionX 			+ sprite.texture.width  * sprite.scaleX < clipLeft)  return;
		if((int)sprite.positionX 			- sprite.texture.width  * sprite.scaleX >= clipRight) return;
		if((int)sprite.positionY 			+ sprite.texture.height * sprite.scaleY 		< clipTop)   return;
		if((int)sprite.positionY 			- sprite.texture.height * sprite.scaleY 		>= clipBottom)  return;

		// calculate outer clipping rectangle.
		setClip((int)sprite.positionX, (int)sprite.positionY, srcWidth, srcHeight);

		// test if we have to draw anything; a scaled sprite is clipped again at its scaled size.
		if(clipWidth < 0 && sprite.scaleX == 1 && sprite.scaleY == 1) return;

		// check for rotation.
		if(sprite.angle != 0) { System.out.println("rotation not supported in this image module."); return; }

		// bilinear filtering is not supported.
		if(sprite.bilinear) { System.out.println("bilinear filtering not supported in this image module."); return; }

		// bilinear filtering is not supported.
		if(sprite.bilinear) { System.out.println("bilinear filtering not supported in this image module."); return; }

		// subtractive blit is not supported.
		if(sprite.subtractive) { System.out.println("subtractive blit not supported in this image module."); return; }

		// replacing blit modes.
		if(sprite.replacing)
		{	// normal blit.
			// Without per-pixel alpha, the routines ignore the source alpha byte and use only the
			// key colour and the global table alpha.
			if(!sprite.perPixelAlpha)
			{	// alpha (no effects).
				// check if we can copy or scale.
				if(sprite.alpha == 0) // do we have alpha?
				{	// normal blit.
					// Exactly unit scale on both axes uses the unscaled routines, which rely on
					// the setClip result computed above.
					if(sprite.scaleX == 1 && sprite.scaleY == 1)
					{	// copy pixels without scaling.
						// The unkeyed path can copy whole rows at once. The keyed path tests each
						// pixel.
						if(!sprite.colorKeyed) copyRows(destPixels, srcPixels);
						else copyKeyed(destPixels, srcPixels);
					} else {
						// copy pixels with scaling.
						if(!sprite.colorKeyed) copyScaled(destPixels, srcPixels, (int)sprite.positionX, (int)sprite.positionY, sprite.scaleX, sprite.scaleY);
						else copyScaledKeyed(destPixels, srcPixels, (int)sprite.positionX, (int)sprite.positionY, sprite.scaleX, sprite.scaleY);
					}
				} else {
					// The table must be rebuilt for every sprite, because the table routines read
					// it. Example: sprite.alpha 0.5 gives (int)127.5 = 127.
					buildAlphaTable((int)(255*sprite.alpha));
					// normal blit.
					if((sprite.scaleX == 1) && (sprite.scaleY == 1))
					{	// copy pixels without scaling.
						// Global-alpha blend at unit scale, with or without the key.
						if(!sprite.colorKeyed) table(destPixels, srcPixels);
						else tableKeyed(destPixels, srcPixels);
					} else {
						// copy pixels with scaling.
						if(!sprite.colorKeyed) tableScaled(destPixels, srcPixels, (int)sprite.positionX, (int)sprite.positionY, sprite.scaleX, sprite.scaleY);
						else tableScaledKeyed(destPixels, srcPixels, (int)sprite.positionX, (int)sprite.positionY, sprite.scaleX, sprite.scaleY);
					}
				}
			} else {
				// alpha blit.
				if(sprite.alpha == 0)
				{	// normal blit.
					// Per-pixel alpha without a global alpha uses the plain lerp routines.
					if(sprite.scaleX == 1 && sprite.scaleY == 1)
					{	// copy pixels without scaling.
						// alphaMul at unit scale, with or without the key.
						if(!sprite.colorKeyed) alphaMul(destPixels, srcPixels);
						else alphaMulKeyed(destPixels, srcPixels);
					} else {
						// copy pixels with scaling.
						if(!sprite.colorKeyed) alphaMulScaled(destPixels, srcPixels, (int)sprite.positionX, (int)sprite.positionY, sprite.scaleX, sprite.scaleY);
						else alphaMulScaledKeyed(destPixels, srcPixels, (int)sprite.positionX, (int)sprite.positionY, sprite.scaleX, sprite.scaleY);
					}
				} else {
					// Per-pixel alpha combined with a global alpha. The table is built first.
					buildAlphaTable((int)(255*sprite.alpha));
					// normal blit.
					if(sprite.scaleX == 1 && sprite.scaleY == 1)
					{	// copy pixels without scaling.
						// Lerp, then table scaling, at unit scale.
						if(!sprite.colorKeyed) alphaTableBlend(destPixels, srcPixels);
						else alphaTableBlendKeyed(destPixels, srcPixels);
					} else {
						// copy pixels with scaling.
						if(!sprite.colorKeyed) alphaTableBlendScaled(destPixels, srcPixels, (int)sprite.positionX, (int)sprite.positionY, sprite.scaleX, sprite.scaleY);
						else alphaTableBlendScaledKeyed(destPixels, srcPixels, (int)sprite.positionX, (int)sprite.positionY, sprite.scaleX, sprite.scaleY);
					}
				}
			}
		}

		// additive blit modes.
		else {
			// Additive modes apply only when replacing is false. If additive is also false,
			// nothing is drawn.
			if(sprite.additive)
			{	// normal blit.
				// Additive modes without per-pixel alpha ignore the source alpha byte.
				if(!sprite.perPixelAlpha)
				{	// alpha (no effects).
					// check if we can copy or scale.
					if(sprite.alpha == 0) // do we have alpha?
					{	// normal blit.
						// A global alpha of zero selects the plain saturating add.
						if(sprite.scaleX == 1 && sprite.scaleY == 1)
						{	// copy pixels without scaling.
							// Unit-scale saturating add.
							if(!sprite.colorKeyed) brighten(destPixels, srcPixels);
							else brightenKeyed(destPixels, srcPixels);
						} else {
							// Scaled saturating add, centred on the unscaled position.
							if(!sprite.colorKeyed) brightenScaled(destPixels, srcPixels, (int)sprite.positionX, (int)sprite.positionY, sprite.scaleX, sprite.scaleY);
							else brightenScaledKeyed(destPixels, srcPixels, (int)sprite.positionX, (int)sprite.positionY, sprite.scaleX, sprite.scaleY);
						}
					} else {
						// Global alpha for the additive tint routines, which read the table.
						buildAlphaTable((int)(255*sprite.alpha));
						// normal blit.
						if((sprite.scaleX == 1) && (sprite.scaleY == 1))
						{	// copy pixels without scaling.
							// Tint at unit scale.
							if(!sprite.colorKeyed) tint(destPixels, srcPixels);
							else tintKeyed(destPixels, srcPixels);
						} else {
							// copy pixels with scaling.
							if(!sprite.colorKeyed) tintScaled(destPixels, srcPixels, (int)sprite.positionX, (int)sprite.positionY, sprite.scaleX, sprite.scaleY);
							else tintScaledKeyed(destPixels, srcPixels, (int)sprite.positionX, (int)sprite.positionY, sprite.scaleX, sprite.scaleY);
						}
					}
				} else {
					// alpha blit.
					if(sprite.alpha == 0)
					{	// normal blit.
						// Per-pixel alpha with no global alpha gives the lerp-plus-target
						// routines.
						if(sprite.scaleX == 1 && sprite.scaleY == 1)
						{	// copy pixels without scaling.
							// Unit-scale per-pixel additive blend.
							if(!sprite.colorKeyed) alphaSum(destPixels, srcPixels);
							else alphaSumKeyed(destPixels, srcPixels);
						} else {
							// copy pixels with scaling.
							if(!sprite.colorKeyed) alphaSumScaled(destPixels, srcPixels, (int)sprite.positionX, (int)sprite.positionY, sprite.scaleX, sprite.scaleY);
							else alphaSumScaledKeyed(destPixels, srcPixels, (int)sprite.positionX, (int)sprite.positionY, sprite.scaleX, sprite.scaleY);
						}
					} else {
						// Both alphas are used, so the table is built before the alphaAdd routines
						// read it.
						buildAlphaTable((int)(255*sprite.alpha));
						// normal blit.
						if(sprite.scaleX == 1 && sprite.scaleY == 1)
						{	// copy pixels without scaling.
							// Lerp, then table scaling, then add the target, at unit scale.
							if(!sprite.colorKeyed) alphaAdd(destPixels, srcPixels);
							else alphaAddKeyed(destPixels, srcPixels);
						} else {
							// copy pixels with scaling.
							if(!sprite.colorKeyed) alphaAddScaled(destPixels, srcPixels, (int)sprite.positionX, (int)sprite.positionY, sprite.scaleX, sprite.scaleY);
							else alphaAddScaledKeyed(destPixels, srcPixels, (int)sprite.positionX, (int)sprite.positionY, sprite.scaleX, sprite.scaleY);
						}
					}
				}
			}
		}
	}

	/**
	 * Allocates the 512-entry table, all zero until buildAlphaTable fills it. It must run before a
	 * blit with nonzero sprite.alpha, because those paths index alphaTable.
	 */
	public final void initTables()
	{	alphaTable = new int[512];
	}
}
