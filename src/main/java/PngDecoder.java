/*
 * Decodes a PNG stream into ARGB ints, all within the constructor. It checks the signature and
 * header, then loops over chunks until the one handled by readIend. Palette, transparency, gamma
 * and image-data chunks go to reader methods, and other ancillary chunks are CRC-checked and
 * skipped. All readers share the stream, the current chunk's length and type, and a running CRC32
 * that the loop resets and seeds with each type. Image data is inflated through an
 * IdatInputStream, unfiltered row by row, placed by interlace pass and converted by toArgb;
 * getPixels returns a copy.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.Inflater;

// Decodes a PNG image from a stream into ARGB pixels
public class PngDecoder {
	public DataInputStream input;
	/**
	 * Holds the samples of the pixel being converted, one slot per sample; readIdat fills it and
	 * toArgb reads it.
	 */
	public int[] samples;
	public int chunkLength;
	public int chunkType;
	public long chunkCrc;
	public CRC32 crc;
	/**
	 * 8192-byte scratch space for the signature, the header and the chunk bodies that are checked
	 * or parsed.
	 */
	public byte[] chunkBuffer;
	public int width;
	public int height;
	public int bitDepth;
	public int colorType;
	public byte[] palette;
	public int interlaceMethod;
	public int samplesPerPixel;
	public int[] pixels;
	/**
	 * Bit 0x400 makes readTrns parse transparency and bit 0x80 makes readGama parse gamma. The
	 * constructor sets 1167, which has both bits set.
	 */
	public int options;
	public byte[] scanlineBuffer;
	/**
	 * Unfiltered bytes of the previous and current scanline; readIdat swaps the two after each
	 * row.
	 */
	public int[] previousRow;
	public int[] currentRow;
	public IdatInputStream idatStream;
	public Inflater inflater;
	/**
	 * Each chunk's type word is compared against these codes. Index 0 is checked for the header
	 * and index 2 for image data, index 3 ends the chunk loop, and index 7 is looked up before
	 * image data is decoded.
	 */
	public static final int[] chunkTypeIds = {
			1229472850, 1347179589, 1229209940, 1229278788, 1649100612, 1933723988, 1665684045, 1732332865,
			1749635924, 1883789683, 1951551059, 1950960965, 1950701684, 2052348020
	};
	public static final byte[] pngSignature = {-119, 80, 78, 71, 13, 10, 26, 10};
	public boolean paletteSeen;
	/**
	 * dataSeen is set once image data starts, and chunkOrderError marks any chunk other than image
	 * data seen after that.
	 */
	public boolean dataSeen;
	public boolean chunkOrderError;
	public boolean hasTransparency;
	public int[] gammaTable;
	/**
	 * Holds an alpha per palette index, preset to 255 for indexed images, or, for grayscale and
	 * truecolor, the 16-bit sample values treated as transparent.
	 */
	public int[] transparency;
	public Vector chunkTypes;
	
	/**
	 * Static entry point so IdatInputStream can decode the big-endian ints in chunk headers.
	 */
	public static int readInt(PngDecoder decoder, byte[] bytes, int offset) {
		return decoder.readIntAt(bytes, offset);
	}
	/**
	 * Joins two big-endian shorts: bytes 00 00 01 0D give 269.
	 */
	private final int readIntAt(byte[] bytes, int offset) {
		return readShortAt(bytes, offset) << 16 | readShortAt(bytes, offset + 2);
	}
	private final int readShortAt(byte[] bytes, int offset) {
		return (0xff & bytes[offset]) << 8 | 0xff & bytes[offset + 1];
	}
	private final int readIntFromStream() throws IOException {
		return readShortFromStream() << 16 | readShortFromStream();
	}
	private final int readShortFromStream() throws IOException {
		return (input.read() & 0xff) << 8 | input.read() & 0xff;
	}
	
	private final boolean hasChunk(int type) {
		boolean found = false;
		Enumeration e = chunkTypes.elements();
		while(e.hasMoreElements())
			if(((Integer) e.nextElement()).intValue() == type) {
				found = true;
				break;
			}
		return found;
	}
	
	/**
	 * Reads the chunk body in blocks of at most 8192 bytes, feeds each block to the CRC, then
	 * compares the stored CRC. A 10000-byte body is read as 8192 bytes, then 1808. This both
	 * checks chunks that are parsed no further and skips past them.
	 */
	private final void verifyCrc() throws IOException {
		for(int i = 0; 8192 * i < chunkLength; i++) {
			int blockLength = chunkLength - 8192 * i < 8192 ? chunkLength % 8192 : 8192;
			input.readFully(chunkBuffer, 0, blockLength);
			crc.update(chunkBuffer, 0, blockLength);
		}
		chunkCrc = 0xffffffffL & readIntFromStream();
		if(chunkCrc != crc.getValue()) throw new IOException(new StringBuffer("Error: CRC32 check in ").append(chunkType).toString());
	}
	
	/**
	 * Bit 0x20000000 is the ancillary bit of the type's first byte: ancillary chunks are checked
	 * and skipped, and critical ones abort decoding. Any unknown chunk after image data sets
	 * chunkOrderError.
	 */
	private final void skipUnknownChunk() throws IOException {
		if(dataSeen) chunkOrderError = true;
		chunkTypes.addElement(new Integer(chunkType));
		if((chunkType & 0x20000000) != 0) verifyCrc();
		else throw new IOException(new StringBuffer("Error: Unknown critical chunk ").append(chunkType).toString());
	}
	
	public final int[] getPixels() {
		int[] copy = new int[width * height];
		System.arraycopy(pixels, 0, copy, 0, width * height);
		return copy;
	}
	public final int getHeight() {
		return height;
	}
	public final int getWidth() {
		return width;
	}
	
	/**
	 * Builds an identity mapping, so each 8-bit level passes through unchanged.
	 */
	private final void initGammaTable() {
		gammaTable[0] = 0;
		for(int i = 1; i < 256; i++)
			gammaTable[i] = i;
	}

	/**
	 * The Paeth predictor picks whichever of left a, above b or upper-left c is closest to a + b -
	 * c. Ties go to a, then b. With a 10, b 20 and c 15, p is 15 and the distances are 5, 5 and 0,
	 * so c wins.
	 */
	private final int paethPredictor(int a, int b, int c) {
		int p = a + b - c;
		int pa = p <= a ? a - p : p - a;
		int pb = p <= b ? b - p : p - b;
		int pc = p <= c ? c - p : p - c;
		if(pa <= pb && pa <= pc) return a;
		if(pb <= pc) return b;
		else return c;
	}
	
	/**
	 * Reverses one row filter into current, using prev as the unfiltered row above and bytes as
	 * the distance to the left neighbour; neighbours before the row start count as zero. Sums wrap
	 * to 8 bits: Sub with left 200 and raw 100 gives 44. A filter value above 4 leaves current
	 * untouched, but readIdat rejects such values first.
	 */
	private final void unfilter(int filter, int bytes, int rowBytes, byte[] raw, int[] prev, int[] current) {
		switch(filter) {
		case 0: // None
			for(int k = 0; k < rowBytes; k++)
				current[k] = 0xff & raw[k];
			return;
		case 1: // Sub
			int i = 0;
			for(; i < bytes; i++)
				current[i] = 0xff & raw[i];
			for(; i < rowBytes; i++)
				current[i] = 0xff & current[i - bytes] + (0xff & raw[i]);
			return;
		case 2: // Up
			for(int j = 0; j < rowBytes; j++)
				current[j] = 0xff & prev[j] + (0xff & raw[j]);
			return;
		case 3: // Average
			int n = 0;
			for(; n < bytes; n++)
				current[n] = 0xff & prev[n] / 2 + (0xff & raw[n]);
			for(; n < rowBytes; n++)
				current[n] = 0xff & (prev[n] + current[n - bytes]) / 2 + (0xff & raw[n]);
			return;
		case 4: // Paeth
			int p = 0;
			for(; p < bytes; p++)
				current[p] = 0xff & (0xff & raw[p]) + paethPredictor(0, prev[p], 0);
			for(; p < rowBytes; p++)
				current[p] = 0xff & (0xff & raw[p]) + paethPredictor(current[p - bytes], prev[p], prev[p - bytes]);
			return;
		}
	}

	/**
	 * For indexed images a palette must come first. Without option 0x400 the chunk is only
	 * CRC-checked.
	 */
	private final void readTrns() throws IOException {
		if(colorType == 3 && !paletteSeen)
			throw new IOException("Error: Early tRNS appeared");
		chunkTypes.addElement(new Integer(chunkType));
		if((options & 0x400) == 0) {
			verifyCrc();
			return;
		}
		// The body and its four-byte CRC are read into chunkBuffer together, so the length is
		// bounded by the buffer size and, for indexed images, by the 256 transparency slots.
		if(chunkLength < 0 || chunkLength + 4 > chunkBuffer.length || colorType == 3 && chunkLength > transparency.length)
			throw new IOException(new StringBuffer("Error: Invalid tRNS length ").append(chunkLength).toString());
		hasTransparency = true;
		input.readFully(chunkBuffer, 0, chunkLength + 4);
		crc.update(chunkBuffer, 0, chunkLength);
		chunkCrc = 0xffffffffL & readIntAt(chunkBuffer, chunkLength);
		if(chunkCrc != crc.getValue())
			throw new IOException("Error: CRC32 check in tRNS");
		switch(colorType) {
		case 3: // Indexed
			for(int k = 0; k < chunkLength; k++)
				transparency[k] = 0xff & chunkBuffer[k];

			return;

		case 0: // Grayscale
		case 2: // Truecolor
			// Reads one 16-bit value per sample: one for grayscale, three for truecolor.
			for(int l = 0; l < samplesPerPixel; l++)
				transparency[l] = readShortAt(chunkBuffer, l << 1);

			return;
		}
		throw new IOException(new StringBuffer("Error: Unsupported tRNS for color type ").append(colorType).toString());
	}

	/**
	 * Gamma must precede both the palette and image data. Four data bytes and the CRC are read,
	 * then the table is set to the identity mapping.
	 */
	private final void readGama() throws IOException {
		chunkTypes.addElement(new Integer(chunkType));
		if(paletteSeen || dataSeen)
			throw new IOException("Error: Late gAMA appeares");
		if((options & 0x80) == 0) {
			verifyCrc();
			return;
		}
		input.readFully(chunkBuffer, 0, 8);
		crc.update(chunkBuffer, 0, 4);
		readIntAt(chunkBuffer, 0);
		chunkCrc = 0xffffffffL & readIntAt(chunkBuffer, 4);
		if(chunkCrc != crc.getValue())
			throw new IOException("Error: CRC32 check in gAMA");
		initGammaTable();
	}

	/**
	 * Requires image data and, for indexed images, a palette. The CRC is read right after the
	 * type, so the body is taken as empty.
	 */
	private final void readIend() throws IOException {
		chunkTypes.addElement(new Integer(chunkType));
		if(!dataSeen || colorType == 3 && !paletteSeen)
			throw new IOException("Error: IDAT or PLTE absence");
		chunkCrc = 0xffffffffL & readIntFromStream();
		if(chunkCrc != crc.getValue())
			throw new IOException("Error: CRC32 check in IEND");
	}
	
	/**
	 * Packs one pixel into an int, with alpha in bits 24-31 and red, green and blue below, passing
	 * color levels through gammaTable. Sub-8-bit grays are widened by bit replication: a 2-bit
	 * value 2 becomes 1010 and then 10101010, which is 170, and a 4-bit 0xC becomes 0xCC. With
	 * single-color transparency, only raw samples that match exactly become transparent. Indexed
	 * pixels take their alpha from the transparency table.
	 */
	private final int toArgb(int[] pixelSamples) throws IOException {
		int shift = bitDepth;
		int rgb;
		switch(colorType) {
		case 0: // Grayscale
			int pixel = pixelSamples[0];
			switch(bitDepth) {
			case 1: // 2 levels
				pixel = pixelSamples[0] != 0 ? gammaTable[255] : 0;
				break;
			case 2: // 4 levels
				pixel |= pixel << shift;
				shift <<= 1;
			case 4: // 16 levels
				pixel |= pixel << shift;
			default:
				pixel = gammaTable[pixel];
			}
			// Copies the level into all three color bytes, so 0xAA gives 0xAAAAAA.
			int gray = pixel | pixel << 8;
			rgb = gray | (0xff00 & gray) << 8;
			if(!hasTransparency)
				rgb |= 0xff000000;
			else
				rgb |= pixelSamples[0] != transparency[0] ? 0xff000000 : 0;
			return rgb;

		case 4: // Grayscale with Alpha
			int grayLevel = gammaTable[pixelSamples[0]];
			int grayBytes = grayLevel | grayLevel << 8;
			rgb = grayBytes | (0xff00 & grayBytes) << 8 | (0xff & pixelSamples[1]) << 24;
			break;
		case 2: // Truecolor
			int alpha = 0;
			if(!hasTransparency)
				alpha = 0xff000000;
			else
				alpha = (pixelSamples[0] != transparency[0])
					|| (pixelSamples[1] != transparency[1])
					|| (pixelSamples[2] != transparency[2]) ? 0xff000000 : 0;
			rgb = alpha | gammaTable[0xff & pixelSamples[0]] << 16 | gammaTable[0xff & pixelSamples[1]] << 8 | gammaTable[0xff & pixelSamples[2]];
			break;

		case 6: // Truecolor with Alpha
			rgb = 0 | gammaTable[0xff & pixelSamples[0]] << 16 | gammaTable[0xff & pixelSamples[1]] << 8 | gammaTable[0xff & pixelSamples[2]] | (0xff & pixelSamples[3]) << 24;
			break;

		case 3: // Indexed colors
			rgb = 0 | gammaTable[0xff & palette[3 * pixelSamples[0]]] << 16 | gammaTable[0xff & palette[3 * pixelSamples[0] + 1]] << 8 | gammaTable[0xff & palette[3 * pixelSamples[0] + 2]] | transparency[pixelSamples[0]] << 24;
			break;

		default:
			throw new IOException(new StringBuffer("Error:Color type ").append(colorType).toString());
		}
		return rgb;
	}

	/**
	 * Decodes all image data through IdatInputStream, so consecutive IDAT chunks read as one zlib
	 * stream. Interlaced images use seven passes, whose start and step tables place each pixel;
	 * otherwise a single pass with step 1 covers the whole image.
	 */
	private final void readIdat() throws IOException {
		int[] xStart = {0, 4, 0, 2, 0, 1, 0};
		int[] xStep = {8, 8, 4, 4, 2, 2, 1};
		int[] yStart = {0, 0, 4, 0, 2, 0, 1};
		int[] yStep = {8, 8, 8, 4, 4, 2, 2};
		int[] passWidths = new int[7];
		int[] passHeights = new int[7];
		int passCount = interlaceMethod != 1 ? 1 : 7;
		if(passCount == 7) {
			for(int l = 0; l < 7; l++) {
				// Gives the pixels a pass has along each axis: width 10 in pass 1 (start 4, step
				// 8) gives (10 + 8 - 1 - 4) / 8 = 1, the pixel at x 4.
				passWidths[l] = (width + xStep[l] - 1 - xStart[l]) / xStep[l];
				passHeights[l] = (height + yStep[l] - 1 - yStart[l]) / yStep[l];
			}

		} else {
			xStart[0] = 0;
			xStep[0] = 1;
			yStart[0] = 0;
			yStep[0] = 1;
			passWidths[0] = width;
			passHeights[0] = height;
		}
		pixels = new int[width * height];
		idatStream = new IdatInputStream(this, input, inflater, 512);
		chunkTypes.addElement(new Integer(chunkType));
		// Bytes per whole pixel, at least 1, used as the filter's left-neighbour distance: 8-bit
		// RGBA gives 4 and 1-bit gray gives 1.
		int bpp = (samplesPerPixel * bitDepth + 7) / 8;
		if((long) bpp * width + 1 > Integer.MAX_VALUE)
			throw new IOException("Error: Invalid IHDR chunk");
		scanlineBuffer = new byte[bpp * width + 1];
		previousRow = new int[bpp * width];
		currentRow = new int[bpp * width];
		for(int pass = 0; pass < passCount; pass++) {
			// Packed bytes per row of this pass. A pass with no columns, such as pass 1 of a
			// 1-pixel-wide image, is skipped along with its rows.
			int rowBytes = (passWidths[pass] * bitDepth * samplesPerPixel + 7) / 8;
			if(rowBytes == 0) continue;
			// Each pass starts with a zero row above, because its first row has no predecessor.
			for(int k = 0; k < rowBytes; k++)
				previousRow[k] = 0;
			for(int scanline = 0; scanline < passHeights[pass]; scanline++) {
				int filter = idatStream.read();
				if(filter > 4)
					throw new IOException("Error: Unknown filter");
				if(filter == -1)
					throw new EOFException("Error: Early EOF in IDAT");
				int count;
				// Loops because a read may return fewer bytes than were asked for.
				for(int offset = 0; offset < rowBytes; offset += count) {
					count = idatStream.read(scanlineBuffer, offset, rowBytes - offset);
					if(count == -1) throw new EOFException("Error: Early EOF in IDAT");
				}

				unfilter(filter, bpp, rowBytes, scanlineBuffer, previousRow, currentRow);
				int sampleMask = ~(-1 << bitDepth);
				for(int pixTracker = 0; pixTracker < passWidths[pass]; pixTracker++) {
					// Bit offset of the pixel within the row; for sub-byte depths, shift moves its
					// bits down to the bottom. Depth 2 and pixel 3 give offset 6 and shift 0, the
					// lowest two bits of byte 0.
					int bitTracker = pixTracker * bitDepth * samplesPerPixel;
					int shift = 8 - bitTracker % 8 - bitDepth;
					for(int sampleTracker = 0; sampleTracker < samplesPerPixel; sampleTracker++)
						switch(bitDepth) {
						case 2:
						case 4:
						case 1:
							samples[sampleTracker] = sampleMask & currentRow[bitTracker >> 3] >> shift;
							break;

						case 8:
							samples[sampleTracker] = sampleMask & currentRow[(bitTracker >> 3) + sampleTracker];
							break;

						case 16:
							// For 16-bit samples, only the first, high-order byte of each two-byte
							// sample is taken.
							samples[sampleTracker] = sampleMask & currentRow[(bitTracker >> 3) + (sampleTracker << 1)];
							break;

						default:
							throw new IOException(new StringBuffer("Error: bit depth ").append(bitDepth).toString());
						}

					// Places the pixel at row yStart + scanline * yStep and column xStart +
					// pixTracker * xStep of the full image.
					pixels[width * (yStart[pass] + scanline * yStep[pass]) + xStart[pass] + pixTracker * xStep[pass]] = toArgb(samples);
				}

				// The row just unfiltered becomes the row above for the next scanline.
				int[] swap = previousRow;
				previousRow = currentRow;
				currentRow = swap;
			}

		}
		// Reads on to the end of the zlib stream, so that the rest of the last IDAT chunk and its
		// CRC are consumed before the next chunk header is read.
		while(idatStream.read() != -1);

	}
	
	/**
	 * Only one palette is allowed, and it must come before image data. Its body of up to 8192
	 * bytes becomes the palette, which toArgb indexes at three bytes per entry.
	 */
	private final void readPlte() throws IOException {
		if(dataSeen || paletteSeen) {
			throw new IOException("Error: PLTE order");
		}
		paletteSeen = true;
		chunkTypes.addElement(new Integer(chunkType));
		if(chunkLength > 8192) {
			throw new IOException(new StringBuffer("Error:Implementation - too long color map: ").append(chunkLength).toString());
		}
		palette = new byte[chunkLength];
		input.readFully(palette, 0, chunkLength);
		chunkCrc = 0xffffffffL & readIntFromStream();
		crc.update(palette, 0, chunkLength);
		if(chunkCrc != crc.getValue())
			throw new IOException("Error: CRC32 check in PLTE");
	}
	
	public PngDecoder(DataInputStream input) throws IOException {
		crc = new CRC32();
		chunkBuffer = new byte[8192];
		paletteSeen = false;
		dataSeen = false;
		chunkOrderError = false;
		hasTransparency = false;
		chunkTypes = new Vector();
		options = 1167;
		samplesPerPixel = 1;
		inflater = new Inflater();
		gammaTable = new int[256];
		transparency = new int[256];

		this.input = input;
		input.readFully(chunkBuffer, 0, 8);

		for(int l = 0; l < 8; l++)
			if(chunkBuffer[l] != pngSignature[l])
				throw new IOException("Error: Wrong signature");

		int headerLength = readIntFromStream();
		if(headerLength != 13)
			throw new IOException("Error: Invalid IHDR chunk");
		// Reads the header's type, 13 data bytes and CRC as 21 bytes; the CRC covers the first 17
		// bytes and is stored at offset 17.
		input.readFully(chunkBuffer, 0, headerLength + 8);
		chunkCrc = 0xffffffffL & readIntAt(chunkBuffer, 17);
		crc.update(chunkBuffer, 0, 17);
		chunkType = readIntAt(chunkBuffer, 0);
		if(chunkType != chunkTypeIds[0] || chunkCrc != crc.getValue())
			throw new IOException("Error: Invalid IHDR chunk");
		width = readIntAt(chunkBuffer, 4);
		height = readIntAt(chunkBuffer, 8);
		// The product check keeps width * height usable as an int array size.
		if(width <= 0 || height <= 0 || (long) width * height > Integer.MAX_VALUE)
			throw new IOException("Error: Invalid IHDR chunk");
		bitDepth = 0xff & chunkBuffer[12];
		colorType = 0xff & chunkBuffer[13];
		int compressionMethod = 0xff & chunkBuffer[14];
		int filterMethod = 0xff & chunkBuffer[15];
		interlaceMethod = 0xff & chunkBuffer[16];
		if(colorType == 2)
			samplesPerPixel = 3;
		if(colorType == 4)
			samplesPerPixel = 2;
		if(colorType == 6)
			samplesPerPixel = 4;
		samples = new int[samplesPerPixel];
		// Indexed pixels start fully opaque, and a transparency chunk overwrites only the entries
		// it lists.
		if(colorType == 3)
			for(int i = 0; i < 256; i++)
				transparency[i] = 255;

		do {

			// The CRC is seeded here with the four type bytes, so readers add only body bytes to
			// it.
			chunkLength = readIntFromStream();
			crc.reset();
			input.readFully(chunkBuffer, 0, 4);
			crc.update(chunkBuffer, 0, 4);
			chunkType = readIntAt(chunkBuffer, 0);
			if(dataSeen && chunkType != chunkTypeIds[2])
				chunkOrderError = true;
			switch(chunkType) {
			case 1229209940: 
				// The first image-data chunk is decoded, and readIdat also consumes the IDAT
				// chunks that follow it. Later image-data chunks are only CRC-checked unless
				// chunkOrderError is set. The gamma table is reset to identity unless a gamma
				// chunk was already parsed under option 0x80.
				if(!dataSeen || chunkOrderError) {
					if(!hasChunk(chunkTypeIds[7]) || (options & 0x80) == 0)
						initGammaTable();
					readIdat();
				} else {
					verifyCrc();
				}
				break;

			case 1229278788: 
				readIend();
				break;

			case 1347179589: 
				readPlte();
				break;

			case 1732332865: 
				readGama();
				break;

			case 1951551059: 
				readTrns();
				break;

			default:
				skipUnknownChunk();
				break;
			}
		} while(chunkType != chunkTypeIds[3]);
	}
}
