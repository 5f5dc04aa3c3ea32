public final class Zone {
	public byte subtype;
	public byte type;
	public int x;
	public int y;
	public int width;
	public int height;
	public byte state;
	public int timer;
	public boolean active;
	public boolean[] flagsA;
	public boolean flagB;
	public boolean[] flagsB;
	public int count;
	public short offset;
	public long startTime;
	private static final Object LOCK = new Object();
	public boolean dirty;
	public CollisionManager.Entry callback;
	public byte phase;
	public boolean paused;
	public boolean busy;

	private Zone(byte subtype, byte type) {
		this.subtype = subtype;
		this.type = type;
		this.active = true;
		this.startTime = Engine.currentTime();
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
		return px >= this.x && px < this.x + this.width && py >= this.y && py < this.y + this.height;
	}

	public final void reset() {
		synchronized (LOCK) {
			this.phase = 0;
			this.busy = false;
		}
	}
}
