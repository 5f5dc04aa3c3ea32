import javax.microedition.lcdui.Graphics;

public abstract class RenderBase {
	// shared scratch boxes for drawing hit boxes
	public static Particle[] partBuffer;

	public abstract void draw(Graphics g, int x, int y, int flip);

	// an Animation draws at its own x, y and flip; a FrameSpec at 0,0 unflipped
	public final void paint(Graphics g) {
		this.draw(g, 0, 0, 0);
	}

	public final void paintAt(Graphics g, int x, int y, int flip) {
		this.draw(g, x, y, flip);
	}
}
