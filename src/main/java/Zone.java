/**
 * A rectangular screen area with press-tracking state. create builds a Zone in mode 0, contains
 * tests a point against the rectangle, and reset clears the press count and the release flag under
 * a shared lock.
 */
public final class Zone {
	public byte mode;
	public byte type;
	public int x;
	public int y;
	public int width;
	public int height;
	public byte direction;
	public int rate;
	public boolean active;
	public boolean[] slotDown;
	public boolean latched;
	public boolean[] slotHeld;
	public int lastPos;
	public short fraction;
	public long lastTime;
	/**
	 * Static, so resets of every Zone serialize on the same lock.
	 */
	private static final Object LOCK = new Object();
	public boolean attached;
	public CollisionManager.Entry attachedKey;
	public byte pressCount;
	public boolean wasPressed;
	public boolean justReleased;

	private Zone(byte mode, byte type) {
		this.mode = mode;
		this.type = type;
		this.active = true;
		this.lastTime = Engine.currentTime();
	}

	public static Zone create(byte type, int x, int y, int w, int h) {
		Zone z = new Zone((byte) 0, type);
		z.x = x;
		z.y = y;
		z.width = w;
		z.height = h;
		return z;
	}

	public final boolean contains(int px, int py) {
		// Half-open: x 10 with width 5 covers 10 to 14, so 15 is outside.
		return px >= this.x && px < this.x + this.width && py >= this.y && py < this.y + this.height;
	}

	public final void reset() {
		synchronized (LOCK) {
			this.pressCount = 0;
			this.justReleased = false;
		}
	}
}
