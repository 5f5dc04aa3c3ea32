/*
 * Plays a frame sequence from a SpriteSet. setAnim unpacks a sequence header, update advances time
 * through the frame durations and moves x and y by each change in frame offset, and draw paints
 * the frame that update chose. The sheet's packed tables drive the playback: partOffsets holds the
 * per-sequence headers, partData the per-frame offsets and image ids, codes the per-frame duration
 * index and priority, and extraData the durations. Hit-box and bounds queries use the frame
 * currently shown, which can differ from frame.
 */
import javax.microedition.lcdui.Graphics;

public final class Animation extends RenderBase {
	public short animId;
	private SpriteSet sheet;
	public char frameCount;
	private char baseIndex;
	/**
	 * Time already spent in the current frame, carried between update calls.
	 */
	private char frameOffset;
	/**
	 * Logical position in the sequence; frameIdx is the frame actually drawn, and update may hold
	 * it on a higher-priority frame.
	 */
	public short frame;
	private FrameSpec frameInfo;
	private short frameIdx;
	/**
	 * Offset of the current frame that has already been applied to x and y; update moves x and y
	 * by the difference to the new offset.
	 */
	private short curX;
	private short curY;
	/**
	 * Remaining plays of the sequence: zero means finished, and a negative value loops forever
	 * because update only decrements positive values.
	 */
	private byte repeatsLeft;
	/**
	 * Highest frame priority (codes bits 6-7) passed since the last draw; draw resets it to 0.
	 */
	private byte stepMode;
	public byte flip;
	public byte boxFilter;
	public short x;
	public short y;

	public Animation() {
		this.animId = -1;
		this.boxFilter = -1;
	}

	public Animation(SpriteSet sheet) {
		this.animId = -1;
		this.boxFilter = -1;
		this.sheet = sheet;
	}

	private int countHits(int flipBits, Particle[] parts, int filter) {
		int hits = 0;
		if (this.frameCount > 0) {
			hits = this.sheet.collectParts(this.getFrameId(), flipBits, parts, filter);
		}

		return hits;
	}

	public final void paintHitBoxes(Graphics g) {
		int count = this.getHitBoxCount();
		// Five entries per part, so 3 parts give 15 slots.
		int size = (count << 2) + count;
		RenderBase.partBuffer = Particle.ensureCapacity(RenderBase.partBuffer, size);
		int hits = this.countHits(this.flip, RenderBase.partBuffer, this.boxFilter);

		for (int n = 0; n < hits; ++n) {
			RenderBase.partBuffer[n].draw(g, this.x, this.y, 0);
		}

	}

	public final int getHitBoxCount() {
		int count = 0;
		if (this.frameCount > 0) {
			count = this.sheet.getPartCount(this.getFrameId());
		}

		return count;
	}

	public final int collectParts(Particle[] parts) {
		return this.countHits(this.flip, parts, -1);
	}

	public final void setAnim(int id) {
		this.animId = (short) id;
		// Frame count in bits 0-9, repeat count in bits 10-15, first index in the upper 16 bits
		int packed = this.sheet.partOffsets[id];
		this.frameCount = (char) (packed & 1023);
		this.baseIndex = (char) (packed >>> 16);
		// For example, packed 0x00050C03 gives frameCount 3, baseIndex 5 and repeatsLeft 3; bits
		// 10-15 all set give -1.
		this.repeatsLeft = (byte) (packed << 16 >> 26);
		this.setFrame(0);
		// These are zeroed after setFrame set them, so the first update moves x and y by the first
		// frame's whole offset.
		this.curX = 0;
		this.curY = 0;
	}

	public final void setSequence(int id) {
		this.setAnim(id);
	}

	public final int getSequence() {
		return this.animId;
	}

	public final void setSheet(SpriteSet s) {
		this.sheet = s;
		this.frameInfo = null;
	}

	/**
	 * Adds the durations of the frames before frame to frameOffset; durations 4, 6, 5 at frame 2
	 * with offset 3 give 13.
	 */
	public final int getDuration() {
		int total = this.frameOffset;
		if (this.frameCount > 0) {
			int idx = this.frame;

			while (true) {
				--idx;
				if (idx < 0) {
					break;
				}

				// The low 6 bits of codes select the frame's duration in extraData.
				total += this.sheet.extraData[this.sheet.codes[this.baseIndex + idx] & 63];
			}
		}

		return total;
	}

	public final void setFrame(int index) {
		int packed;
		// Signed x offset in bits 12-21, signed y offset in bits 2-11
		int dx = (packed = this.sheet.partData[this.baseIndex + index]) << 10 >> 22;
		int dy = packed << 20 >> 22;
		this.frameOffset = 0;
		this.curX = (short) dx;
		this.curY = (short) dy;
		this.frame = (short) index;
		this.frameIdx = this.frame;
		// Bits 6-7 of codes hold the frame's priority.
		this.stepMode = (byte) (this.sheet.codes[this.baseIndex + this.frameIdx] >> 6 & 3);
	}

	/**
	 * Advances by step time units and returns whether repeats remain.
	 */
	public final boolean update(int step) {
		if (this.repeatsLeft == 0) {
			return false;
		} else if (this.frameCount == 0) {
			return false;
		} else {
			int pos = step + this.frameOffset;
			short newFrame = this.frame;

			int packed;
			char len;
			// Consumes whole frame durations; the leftover time stays in pos.
			while (pos >= (len = this.sheet.extraData[this.sheet.codes[this.baseIndex + this.frame] & 63])) {
				pos -= len;
				if (++this.frame == this.frameCount) {
					// On the last repeat it stops on the final frame, with pos equal to that
					// frame's full duration.
					if (this.repeatsLeft > 0 && --this.repeatsLeft == 0) {
						--this.frame;
						pos = len;
						break;
					}

					this.frame = 0;
					// Rebases curX and curY by the last frame's offset, so the next cycle's
					// offsets continue from the current position instead of jumping back.
					packed = this.sheet.partData[this.baseIndex + (this.frameCount - 1)];
					this.curX -= packed << 10 >> 22;
					this.curY -= packed << 20 >> 22;
				}

				int step2 = this.sheet.codes[this.baseIndex + this.frame] >> 6 & 3;
				// The shown frame becomes the highest-priority frame passed; priority 3 stops the
				// advance there and leaves the unused time in frameOffset for the next call.
				if (this.stepMode <= step2) {
					this.stepMode = (byte) step2;
					newFrame = this.frame;
					if (step2 == 3) {
						break;
					}
				}
			}

			int sumX;
			int sumY;
			int nextIdx;
			int offsetX = (packed = this.sheet.partData[this.baseIndex + this.frame]) << 10 >> 22;
			int offsetY = packed << 20 >> 22;
			// Interpolate the offset towards the next frame
			if (((packed & 3) > 0) && this.repeatsLeft != 0 && (this.frame + 1 != this.frameCount || this.repeatsLeft != 1)) {
				if (this.frame + 1 == this.frameCount) {
					// When wrapping to frame 0, the target is this frame's offset plus frame 0's
					// offset, which matches the rebase above.
					sumX = offsetX;
					sumY = offsetY;
					nextIdx = 0;
				} else {
					sumX = 0;
					sumY = 0;
					nextIdx = this.frame + 1;
				}

				int nextPacked = this.sheet.partData[this.baseIndex + nextIdx];
				int targetX = sumX + (nextPacked << 10 >> 22);
				int targetY = sumY + (nextPacked << 20 >> 22);
				// 12-bit fixed point: len 8 and pos 2 give a ratio of 1024, so an offset of 10
				// moving toward 18 becomes 12.
				int ratio = (pos << 12) / len;
				offsetX += (targetX - offsetX) * ratio >> 12;
				offsetY += (targetY - offsetY) * ratio >> 12;
			}

			int dx = offsetX - this.curX;
			int dy = offsetY - this.curY;
			this.frameOffset = (char) pos;
			this.curX = (short) offsetX;
			this.curY = (short) offsetY;
			this.frameIdx = newFrame;
			// Bit 2 negates dx and bit 1 negates dy; bit 4 then sends dx to y and dy to x.
			if (this.flip == 0) {
				this.x += dx;
				this.y += dy;
			} else if ((this.flip & 4) == 0) {
				this.x += (this.flip & 2) == 0 ? dx : -dx;
				this.y += (this.flip & 1) == 0 ? dy : -dy;
			} else {
				this.x += (this.flip & 1) == 0 ? dy : -dy;
				this.y += (this.flip & 2) == 0 ? dx : -dx;
			}

			return (this.repeatsLeft != 0);
		}
	}

	public final void draw(Graphics g) {
		if (this.sheet != null) {
			if (this.frameCount != 0) {
				// Paints the displayed frame, frameIdx, whose image id sits in partData bits
				// 22-31.
				int idx = this.sheet.partData[this.baseIndex + this.frameIdx] >>> 22;
				this.sheet.paintFrame(g, idx, this.x, this.y, this.flip);
				// Cleared so the next update chooses the shown frame by priority afresh.
				this.stepMode = 0;
			}
		}
	}

	public final void draw(Graphics g, int dx, int dy, int flipMask) {
		this.x += dx;
		this.y += dy;
		// XOR applied twice restores flip, so this call leaves x, y and flip unchanged.
		this.flip = (byte) (this.flip ^ flipMask);
		this.draw(g);
		this.x -= dx;
		this.y -= dy;
		this.flip = (byte) (this.flip ^ flipMask);
	}

	private FrameSpec loadFrameInfo() {
		// Bounds are cached until setSheet clears the cache.
		if (this.frameInfo == null) {
			this.frameInfo = this.sheet.getAnimBounds(this.animId);
		}

		return this.frameInfo;
	}

	public final int getWidth(int i) {
		return this.loadFrameInfo().getWidth(i);
	}

	public final int getHeight(int i) {
		return this.loadFrameInfo().getHeight(i);
	}

	/**
	 * Image id of the displayed frame, used by the hit-box and body-box lookups.
	 */
	public final int getFrameId() {
		return this.sheet.partData[this.baseIndex + this.frameIdx] >>> 22;
	}

	public final int getFrameIndex() {
		return this.frame;
	}

	public final int getFrameCount() {
		return this.frameCount;
	}

	public final FrameSpec getBodyBox() {
		return this.sheet.getFrame(this.getFrameId());
	}

	public final int getX() {
		return this.x;
	}

	public final void setX(int x) {
		this.x = (short) x;
	}

	public final void setY(int y) {
		this.y = (short) y;
	}
}
