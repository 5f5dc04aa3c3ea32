/*
 * Reads numbered classpath resources as streams, byte arrays or decoded images. loadBytes drains
 * openStream into memory, and getImage decodes those bytes once per id and caches the Image until
 * release clears the cache.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

// Resource N is the file "/N" on the classpath (no extension)
public final class Resources {
	// images by id, dropped by release()
	private static Hashtable images = new Hashtable();

	public static DataInputStream openStream(int id) throws IOException {
		// The id becomes the resource path directly, so id 12 opens "/12".
		InputStream in = Resources.class.getResourceAsStream("/" + id);
		if (in == null) {
			throw new IOException("no resource " + id);
		}

		return new DataInputStream(in);
	}

	public static byte[] loadBytes(int id) {
		try {
			DataInputStream in = openStream(id);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			// read returns -1 at the end of the stream, which ends the copy.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			// Any IOException, including a missing resource, is rethrown unchecked, so callers
			// need no try block.
			throw new RuntimeException("resource " + id + ": " + e);
		}
	}

	public static Image getImage(int id) {
		Integer key = new Integer(id);
		Image img = (Image) images.get(key);
		// Only a cache miss loads and decodes.
		if (img == null) {
			byte[] data = loadBytes(id);
			img = Image.createImage(data, 0, data.length);
			images.put(key, img);
		}

		return img;
	}

	public static SpriteSet loadSheet(int id) {
		return SpriteSet.load(id);
	}

	// the image encoded in data from offset to the end
	public static Image loadImage(int offset, byte[] data) {
		return Image.createImage(data, offset, data.length - offset);
	}

	public static void release() {
		images.clear();
	}
}
