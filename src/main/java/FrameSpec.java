/*
 * Holds one frame's bounding rectangle from a SpriteSet and answers size and corner queries under
 * flip flags. Bit 4 swaps the axes, and the other two bits mirror one edge each. draw passes its
 * index back to the owning sheet.
 */
import javax.microedition.lcdui.Graphics;

public final class FrameSpec extends RenderBase {
	private final SpriteSet owner;
	private final short index;
	public final short left;
	public final short top;
	public final short width;
	public final short height;

	public FrameSpec(SpriteSet owner, int index, int[] bounds) {
		this.owner = owner;
		this.index = (short) index;
		this.left = (short) bounds[0];
		this.top = (short) bounds[1];
		this.width = (short) bounds[2];
		this.height = (short) bounds[3];
	}

	public final int getOffsetX(int flags) {
		if((flags & 4) != 0) {
			// When transposed, the x corner comes from top, negated and moved to the far edge if
			// bit 1 is set.
			flags = (flags & 1) == 0 ? this.top : -(this.top + this.height);
		} else {
			// Mirroring puts the far edge at the origin: left -4 and width 10 with bit 2 give -6.
			flags = (flags & 2) == 0 ? this.left : -(this.left + this.width);
		}

		return flags;
	}

	public final int getOffsetY(int flags) {
		if((flags & 4) != 0) {
			flags = (flags & 2) == 0 ? this.left : -(this.left + this.width);
		} else {
			flags = (flags & 1) == 0 ? this.top : -(this.top + this.height);
		}

		return flags;
	}

	public final int getWidth(int flags) {
		return (flags & 4) == 0 ? this.width : this.height;
	}

	public final int getHeight(int flags) {
		return (flags & 4) == 0 ? this.height : this.width;
	}

	public final void draw(Graphics g, int x, int y, int flip) {
		this.owner.paintFrame(g, this.index, x, y, flip);
	}
}
