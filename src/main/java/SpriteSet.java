import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * A SpriteSet stores the frame and sequence layout data of a sprite.
 */
public final class SpriteSet
{
	/**
	 * Returns the bounds (offset and size) of a sequence,
	 * computing and caching them on first use.
	 * 
	 * @param seq the sequence index
	 * @return a {@link FrameSpec FrameSpec} describing the
	 *         requested sequence
	 */
	public final FrameSpec getAnimBounds(final int seq) {
		if(sequenceCache == null) {
			sequenceCache = new FrameSpec[countSequences()];
		}
		
		FrameSpec f;
		if((f = sequenceCache[seq]) == null) {
			computeSequenceBounds(seq, NO_TRANSFORM, tempBounds);
			f = new FrameSpec(this, -seq, tempBounds);
			sequenceCache[seq] = f;
		}
		return f;
	}

	/**
	 * Returns the bounds (offset and size) of a frame,
	 * computing and caching them on first use.
	 * 
	 * @param frame the frame index
	 * @return a {@link FrameSpec FrameSpec} describing the
	 *         requested frame
	 */
	public final FrameSpec getFrame(final int frame) {
		if(frameCache == null) {
			frameCache = new FrameSpec[countFrames()];
		}
		
		FrameSpec f;
		if((f = frameCache[frame]) == null) {
			computeFrameBounds(frame, NO_TRANSFORM, tempBounds);
			f = new FrameSpec(this, frame, tempBounds);
			frameCache[frame] = f;
		}
		return f;
	}

	/**
	 * Determines the bounding box of a sequence.
	 * 
	 * @param seq the index of the sequence to examine
	 * @param dir the desired transformation
	 * @param r   array to store x, y, width, height
	 */
	private void computeSequenceBounds(final int seq, final int dir, final int[] r)
	{
		int partCount = getStepCount(seq);
		int x0 = Integer.MAX_VALUE;
		int y0 = Integer.MAX_VALUE;
		int x1 = Integer.MIN_VALUE;
		int y1 = Integer.MIN_VALUE;
		int part = partOffsets[seq] >>> 16;

		for (int i = 0; i < partCount; i++, part++) {
			int val = partData[part];
			int idx = val >>> 22;
			int x = (val<<10) >> 22;
			int y = (val<<20) >> 22;

			FrameSpec f = getFrame(idx);

			int fx, fy;
			if(dir != NO_TRANSFORM) {
				fx = f.getOffsetX(dir) + selectX(x, y, 0, 0, dir);
				fy = f.getOffsetY(dir) + selectY(x, y, 0, 0, dir);
			} else {
				fx = f.getOffsetX(dir) + x;
				fy = f.getOffsetY(dir) + y;
			}
			
			x0 = Math.min(x0, fx);
			y0 = Math.min(y0, fy);
			x1 = Math.max(x1, fx + f.getWidth(dir));
			y1 = Math.max(y1, fy + f.getHeight(dir));
		}

		r[0] = x0;
		r[1] = y0;

		if (x0 == Integer.MAX_VALUE && x1 == Integer.MIN_VALUE) {
			r[2] = 0;
		} else {
			r[2] = x1 - x0;
		}

		if (y0 == Integer.MAX_VALUE && y1 == Integer.MIN_VALUE) {
			r[3] = 0;
		} else {
			r[3] = y1 - y0;
		}
	}

	/**
	 * Determines the bounding box of a frame.
	 * 
	 * @param frame the index of the frame to examine
	 * @param dir the desired transformation
	 * @param r   array to store x, y, width, height
	 */
	private void computeFrameBounds(final int frame, final int dir, final int[] r)
	{
		int i;
		int start = partCounts[frame];
		int end = (start >>> 16) + (start & 0xff);
		start >>>= 16;

		int x0 = Integer.MAX_VALUE;
		int y0 = Integer.MAX_VALUE;
		int x1 = Integer.MIN_VALUE;
		int y1 = Integer.MIN_VALUE;

		// ...find bounds
		for (i = start; i < end; i++) {
			int val = indexList[i];
			int mirror = (val & 3) ^ dir;
			SpriteFrame f = frames[val >>> 22];
			int fx = f.offsetX + ((val<<10) >> 22);
			int fy = f.offsetY + ((val<<20) >> 22);

			int x = selectX(fx, fy, f.width, f.height, mirror);
			int y = selectY(fx, fy, f.width, f.height, mirror);
			int x1n, y1n;
			if ((mirror & 4) != 0) {
				x1n = x + f.height;
				y1n = y + f.width;
			} else {
				x1n = x + f.width;
				y1n = y + f.height;
			}
			x0 = Math.min(x0, x);
			y0 = Math.min(y0, y);
			x1 = Math.max(x1, x1n);
			y1 = Math.max(y1, y1n);
		}

		r[0] = x0;
		r[1] = y0;

		if (x0 == Integer.MAX_VALUE && x1 == Integer.MIN_VALUE) {
			r[2] = 0;
		} else {
			r[2] = x1 - x0;
		}

		if (y0 == Integer.MAX_VALUE && y1 == Integer.MIN_VALUE) {
			r[3] = 0;
		} else {
			r[3] = y1 - y0;
		}
	}

	final static int NO_TRANSFORM = 0;

	/**
	 * Returns transformed offset in x-axis.
	 * This method serves uniform transformation of boundins boxes.
	 * 
	 * @param x x-component
	 * @param y y-component
	 * @param w width of region to apply transformation
	 * @param h height of region to apply transformation
	 * @param dir desired transformation, a combination of the 
	 *        values {@link #TRANSPOSED TRANSPOSED},
	 *        {@link #FLIPPED_X FLIPPED_X} and {@link #FLIPPED_Y FLIPPED_Y}
	 * @return transformed x-component
	 */
	private final static int selectX(final int x, final int y, final int w,
										final int h, final int dir) {
		int result;
		if((dir & TRANSPOSED) != 0) {
			result = ((dir & FLIPPED_Y) == 0) ? y : -(y + h);
		} else {
			result = ((dir & FLIPPED_X) == 0) ? x : -(x + w);
		}
		return result;
	}

	/**
	 * Returns transformed offset in y-axis.
	 * This method serves uniform transformation of boundins boxes.
	 * 
	 * @param x x-component
	 * @param y y-component
	 * @param w width of region to apply transformation
	 * @param h height of region to apply transformation
	 * @param dir desired transformation, a combination of the
	 *        values {@link #TRANSPOSED TRANSPOSED},
	 *        {@link #FLIPPED_X FLIPPED_X} and {@link #FLIPPED_Y FLIPPED_Y}
	 * @return transformed y component
	 */
	private final static int selectY(final int x, final int y, final int w,
										final int h, final int dir) {
		int result;
		if((dir & TRANSPOSED) != 0) {
			result = ((dir & FLIPPED_X) == 0) ? x : -(x + w);
		} else {
			result = ((dir & FLIPPED_Y) == 0) ? y : -(y + h);
		}
		return result;
	}

	/**
	 * Fills a given array with parts of the specified frame.
	 *
	 * @param frame  index of the frame for which collision boxes
	 *               should be collected
	 * @param parts  the array of particles to fill
	 * @param dir    flipping direction
	 * @param filter type of boxes that may be collected,
	 *               or a negative value to disable type filtering
	 * @return count of copied parts
	 */
	public final int collectParts(final int frame, final int dir,
			final Particle[] parts, final int filter) {
		int part = partStart[frame];
		int end = part + ((partCounts[frame] >> 8) & 0xff);
		int k = 0;

		while (part < end && k < parts.length) {
			int data0 = pieceData[part];
			int x = data0 >> 21;
			int y = (data0<<11) >> 21;
			int w = data0 & 0x3ff;

			int data3 = pieceFlags[part++];
			int h = data3 >> 6;
			int type = data3 & 0x1f;
			boolean onTop = (data3 & 0x20) != 0;

			if (filter < 0 || type == filter) {

				Particle f = parts[k];

				if(dir != NO_TRANSFORM) {
					if((dir & TRANSPOSED) != 0) {
						f.x = selectX(x, y, w, h, dir);
						f.y = selectY(x, y, w, h, dir);
						int swap = w; w = h; h = swap;
					} else {
						f.x = ((dir & FLIPPED_X) == 0) ? x : -(x + w);
						f.y = ((dir & FLIPPED_Y) == 0) ? y : -(y + h);
					}
				} else {
					f.x = x;
					f.y = y;
				}
				f.width = w;
				f.height = h;
				f.kind = type;
				f.layer = (onTop) ? 4 : 3;

				k++;
			}
		}

		return k;
	}

	// number of parts stored for a frame
	public final int getPartCount(final int index)
	{
		int i = partCounts[index];
		return (i >> 8) & 0xff;
	}

	private int countSequences() {
		return partOffsets.length;
	}

	private int countFrames()
	{
		return partCounts.length;
	}

	private int getStepCount(final int index) {
		return partOffsets[index] & 0x3ff;
	}

	public final void paintFrame(final Graphics g, final int index, final int x,
			final int y, final int dir) {
		int end,start = partCounts[index];
		end = (start >>> 16) + (start & 0xff);
		start >>>= 16;

		while (start < end) {
			int val = indexList[start++];
			
			int dx = (val<<10) >> 22;
			int dy = (val<<20) >> 22;
			SpriteFrame f = frames[val >>> 22];

			f.offsetX += dx;
			f.offsetY += dy;
			f.draw(g, x, y, (val & 3) ^ dir);
			f.offsetX -= dx;
			f.offsetY -= dy;
		}
	}


	public SpriteFrame[] frames;
	public int[]      partOffsets;
	public byte[]     codes;
	public int[]      partData;

	public char[] pieceFlags;

	public char[] partStart;
	public int[]  partCounts;
	public int[]  indexList;
	public int[]  pieceData;

	private FrameSpec[] frameCache;
	private FrameSpec[] sequenceCache;

	private static int[] tempBounds = new int[4];

	private static final int TRANSPOSED = 4;
	private static final int FLIPPED_X  = 2;
	private static final int FLIPPED_Y  = 1;

	public char[]     extraData;

	private static DataInputStream input;

	// a byte, or a short if the byte is the escape value -128
	private static int freadInt() throws Exception {
		byte v = input.readByte();
		if(v == -128) {
			return input.readShort();
		} else {
			return v;
		}
	}

	// an unsigned byte, or a char if the byte is the escape value 0xff
	private static int freadValue() throws Exception {
		int v = input.read();
		if(v == 0xff) return input.readChar();
		else return v;
	}

	private static int readOffsets(final int[] arr) throws Exception {
		int offs = 0;
		for (int i = 0; i < arr.length; i++) {
			int v = freadValue();
			arr[i] = (offs << 16) | v;
			offs += v;
		}

		return offs;
	}

	private static void readBits(final int[] arr) throws Exception {
		int len = arr.length;

		int i, shift;
		i = 0;
		shift = 22;
		while (i < len) {
			arr[i++] |= freadValue() << shift;
		}

		i = 0;
		shift = 22;
		while (i < len) {
			arr[i++] |= (freadInt()<<shift)>>> 10;
		}

		i = 0;
		shift = 22;
		while (i < len) {
			arr[i++] |= (freadInt()<<shift)>>> 20;
		}
	}


	public static SpriteSet load(final int resource) {
		SpriteSet s = new SpriteSet();

		try {
			int i, j;

			input = Resources.openStream(resource);
			input.read();
			i = input.readChar();
			s.partOffsets = new int[i];

			j = readOffsets(s.partOffsets);
			for (i = 0; i < s.partOffsets.length; i++) {
				s.partOffsets[i] |= (freadInt()&63) << 10;
			}

			s.codes = new byte[j];
			s.partData = new int[j];
			for (i = 0; i < j; i++) {
				int v;
				v = freadValue();
				s.codes[i] = (byte) v;
				s.partData[i] = v >> 8;
			}

			readBits(s.partData);

			i = input.readChar();
			s.partStart = new char[i];
			s.partCounts = new int[i];

			j = readOffsets(s.partCounts);
			s.indexList = new int[j];
			// four 2-bit mirror flags per byte, highest bits first
			int b = 0;
			int bits = 0;
			for (i = 0; i < s.indexList.length; i++) {
				if (bits == 0) {
					b = freadValue();
					bits = 8;
				}
				bits -= 2;

				s.indexList[i] = 3 & (b >> bits);
			}
			readBits(s.indexList);

			int k = 0;
			for (i = 0; i < s.partStart.length; i++) {
				
				int l = freadValue();
				
				s.partCounts[i] |= l << 8;

				s.partStart[i] = (char) k;
				k += l;
			}

			s.pieceData = new int[k];
			s.pieceFlags = new char[k];

			for (i = 0; i < s.pieceData.length; i++) {
				s.pieceData[i] = freadInt() << 21;
			}
			for (i = 0; i < s.pieceData.length; i++) {
				s.pieceData[i] |= (freadInt()<<21)>>> 11;
			}
			for (i = 0; i < s.pieceData.length; i++) {
				s.pieceData[i] |= freadValue();
			}
			for (i = 0; i < s.pieceFlags.length; i++) {
				s.pieceFlags[i] = (char) (freadValue() << 6);
			}
			for (i = 0; i < s.pieceFlags.length; i++) {
				s.pieceFlags[i] |= (char) freadValue();
			}

			j = input.readChar();

			s.extraData = new char[j];

			for (i = 0; i < j; i++) {
				s.extraData[i] = (char) freadValue();
			}
		} catch (Exception e) {
			throw new RuntimeException("sprite set " + resource + ": " + e);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
				}
			}
			input = null;
		}

		return s;
	}

	/**
	 * Reads the frames file: a u16 count S, S records of ten s16 values
	 * in {@link SpriteFrame#readFrame readFrame} order, then one PNG
	 * (at offset 2 + 20 * S) shared by all frames.
	 *
	 * @param data the frames file
	 */
	public final void load(final byte[] data) {
		int n = ((data[0] & 0xff) << 8) | (data[1] & 0xff);
		SpriteFrame[] f = new SpriteFrame[n];
		short[] rec = new short[10];
		int p = 2;

		for (int i = 0; i < n; i++) {
			for (int k = 0; k < 10; k++, p += 2) {
				rec[k] = (short) ((data[p] << 8) | (data[p + 1] & 0xff));
			}
			f[i] = new SpriteFrame();
			f[i].readFrame(rec);
		}
		SpriteFrame.loadImages(f, p, data);

		frames = f;
		// bounds depend on the frames
		frameCache = null;
		sequenceCache = null;
	}

	
}
