/*
 * Feeds an Inflater only with the bodies of consecutive IDAT chunks from the owner's stream, so a
 * PngDecoder can read decompressed scanlines across chunk boundaries. It shares chunk state with
 * the owner: the decoder reads the first IDAT header itself, and later headers, byte counts and
 * CRC checks are handled here.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

// Inflates the IDAT chunk data of a PngDecoder, checking the CRC of each chunk.
public class IdatInputStream extends InflaterInputStream {
	public PngDecoder owner;
	public int bytesRead;
	
	public IdatInputStream(PngDecoder owner, InputStream stream, Inflater infl, int buflen) {
		super(stream, infl, buflen);
		this.owner = owner;
		this.owner = owner;
	}
	
	/**
	 * Refills the inflater with at most the rest of the current chunk, where bytesRead counts the
	 * body bytes taken so far. When bytesRead reaches chunkLength, the stored CRC is checked, and
	 * the next call reads and checks a new header. For example, a 1000-byte chunk with a 512-byte
	 * buffer is fed as 512 bytes and then 488.
	 */
	public final void fill() throws IOException {
		byte[] bytes = new byte[8];
		if(bytesRead == 0 && owner.dataSeen) {
			owner.input.readFully(bytes, 0, 8);
			owner.chunkLength = PngDecoder.readInt(owner, bytes, 0);
			owner.chunkType = PngDecoder.readInt(owner, bytes, 4);
			if(owner.chunkType != PngDecoder.chunkTypeIds[2]) throw new IOException(new StringBuffer("Error:next not IDAT").append(owner.chunkType).toString());
			owner.crc.reset(); owner.crc.update(bytes, 4, 4);
		}
		owner.dataSeen = true;
		int remaining = owner.chunkLength - bytesRead;
		if(remaining > buf.length) {
			len = in.read(buf, 0, buf.length);
			if(len == -1) throw new IOException("Error: EOF in IDAT");
			owner.crc.update(buf, 0, len); bytesRead += len;
			inf.setInput(buf, 0, len); return;
		}
		len = in.read(buf, 0, remaining);
		if(len == -1) throw new IOException("Error: EOF in IDAT");
		owner.crc.update(buf, 0, len); bytesRead += len;
		if(bytesRead == owner.chunkLength) {
			bytesRead = 0;
			owner.input.readFully(bytes, 0, 4);
			owner.chunkCrc = 0xffffffffL & PngDecoder.readInt(owner, bytes, 0);
			if(owner.chunkCrc != owner.crc.getValue()) throw new IOException("Error: CRC32 check in IDAT");
		}
		inf.setInput(buf, 0, len);
	}

}
