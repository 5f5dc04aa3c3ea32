import javax.microedition.lcdui.Graphics;

// An axis-aligned collision box, relative to its sprite's anchor until translated
public final class Particle {
	public int x;
	public int y;
	public int width;
	public int height;
	public int kind;
	public int layer;

	// a, or a new array of n fresh boxes if a is shorter
	public static Particle[] ensureCapacity(Particle[] a, int n) {
		if (a != null && a.length >= n) {
			return a;
		}

		Particle[] b = new Particle[n];
		for (int i = 0; i < n; ++i) {
			b[i] = new Particle();
		}

		return b;
	}

	public final void translate(int dx, int dy) {
		this.x += dx;
		this.y += dy;
	}

	public final boolean intersects(int x, int y, int w, int h) {
		return this.x < x + w && x < this.x + this.width && this.y < y + h && y < this.y + this.height;
	}

	public final boolean intersects(Particle o) {
		return this.intersects(o.x, o.y, o.width, o.height);
	}

	// outline in the current colour; the boxes are already flipped
	public final void draw(Graphics g, int x, int y, int flip) {
		g.drawRect(x + this.x, y + this.y, this.width, this.height);
	}
}
