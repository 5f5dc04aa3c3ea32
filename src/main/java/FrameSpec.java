import javax.microedition.lcdui.Graphics;

public final class FrameSpec extends RenderBase {
	private final SpriteSet owner;
	private final short index;
	public final short x1;
	public final short y1;
	public final short x2;
	public final short y2;

	public FrameSpec(SpriteSet owner, int index, int[] bounds) {
		this.owner = owner;
		this.index = (short) index;
		this.x1 = (short) bounds[0];
		this.y1 = (short) bounds[1];
		this.x2 = (short) bounds[2];
		this.y2 = (short) bounds[3];
	}

	public final int getOffsetX(int flags) {
		if((flags & 4) != 0) {
			flags = (flags & 1) == 0 ? this.y1 : -(this.y1 + this.y2);
		} else {
			flags = (flags & 2) == 0 ? this.x1 : -(this.x1 + this.x2);
		}

		return flags;
	}

	public final int getOffsetY(int flags) {
		if((flags & 4) != 0) {
			flags = (flags & 2) == 0 ? this.x1 : -(this.x1 + this.x2);
		} else {
			flags = (flags & 1) == 0 ? this.y1 : -(this.y1 + this.y2);
		}

		return flags;
	}

	public final int getWidth(int flags) {
		return (flags & 4) == 0 ? this.x2 : this.y2;
	}

	public final int getHeight(int flags) {
		return (flags & 4) == 0 ? this.y2 : this.x2;
	}

	public final void draw(Graphics g, int x, int y, int flip) {
		this.owner.drawFrame(g, this.index, x, y, flip);
	}
}
