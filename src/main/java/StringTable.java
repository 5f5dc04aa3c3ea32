import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Random-access, read-only table of strings loaded from a
 * {@link Resources Resources} entry.
 * <p>
 * The strings are stored as one block of UTF-8 encoded bytes
 * together with an offset table and are decoded on access.
 */
public final class StringTable {
	private int   stringCount; // strings
	private byte[] data;
	private int[]  offsets;

	private char[] charOffsets;

	private static StringBuffer sharedBuffer;
	private String[] cache;
	/**
	 * Constructs a StringTable to read Strings from archive.
	 */
	public StringTable(int idx) {
		this(Resources.loadBytes(idx));
	}

	/**
	 * Constructs a StringTable from a byte array.
	 */
	private StringTable(byte[] buf) {
		this(new DataInputStream(new ByteArrayInputStream(buf)), buf.length);
	}

	/**
	 * Constructs a StringTable from a DataInputStream.
	 */
	private StringTable(DataInputStream in, int hint) {
		try {
			stringCount = in.readChar() + 1;

			if(hint <= 65535) {
				charOffsets = new char[stringCount];
			} else {
				offsets = new int[stringCount];
			}

			int blockSize = hint - (stringCount << 1);
			int offset;
			data = new byte[blockSize];

			stringCount--;
			offset = 0;
			short size;
			for (int i = 0; i < stringCount; i++) {
				if(charOffsets != null)
					charOffsets[i] = (char) offset;
				else
					offsets[i] = offset;
				size = in.readShort();
				if (size > 0) {
					in.readFully(data, offset, size);
				}
				offset += size;
			}

			if(charOffsets != null)
				charOffsets[stringCount]= (char) offset;
			else
				offsets[stringCount]= offset;
		} catch (final Exception e) {
		}
	}

	public final String get(int idx) {
		if(cache != null)
			return cache[idx];
		
		final int len = getLength(idx);
		final StringBuffer sb;
		if (len <= 128) {
			if (sharedBuffer == null) {
				sharedBuffer = new StringBuffer();
			}
			sb = sharedBuffer;
		} else {
			sb = new StringBuffer(len);
		}
		return loadString(idx, sb).toString();
	}

	// Store string in buffer
	private StringBuffer loadString(int i, final StringBuffer sb) {
		sb.setLength(0);
		return decodeString(i, sb, 0);
	}

	private StringBuffer decodeString(int i, StringBuffer s, final int pos) {
		if(cache != null) {
			return s.insert(pos, cache[i]);
		}
		
		final int start = getOffset(i);
		final int len = getLength(i);
		try {
			decodeUtf8(data, start, len, s, pos);
		} catch(Exception e) {}
		
		return s;
	}

	private int getOffset(int i) {
		return (charOffsets != null ? charOffsets[i] : offsets[i]);
	}

	private int getLength(int i) {
		return charOffsets != null ? charOffsets[i + 1] - charOffsets[i]
				- (charOffsets[0] != 0? 2 : 0) : offsets[i + 1] - offsets[i]
				- (offsets[0] != 0? 2 : 0);
	}

	// UTF-8 decoder
	private static void decodeUtf8(final byte[] buf, final int off, final int length,
			final StringBuffer s, int pos) {
		int c;
		int i = 0;
		while (i < length && (c = buf[off + i] & 0xff) <= 0x7f) {
			i++;
			s.insert(pos, (char) c);
			pos++;
		}

		while (i < length) {
			c = buf[off + i] & 0xff;
			i++;
			switch (c >> 4) {
			case 0xe:
				c = (buf[off + i] & 0x3f) << 6 | (buf[off + i + 1] & 0x3f) << 0
						| (c & 0xf) << 12;
				i += 2;
				break;
			case 0xd:
			case 0xc:
				c = (buf[off + i++] & 0x3f) | ((c & 0x1f) << 6);
				break;
			case 0x0:
			case 0x1:
			case 0x2:
			case 0x3:
			case 0x4:
			case 0x5:
			case 0x6:
			case 0x7:
				c = (char) c;
				break;
			default: // invalid lead byte
				c = 0;
				break;
			}
			s.insert(pos, (char) c);
			pos++;
		}
	}
}
