/*
 * Runs a MIDP game canvas on its own thread: the loop waits for the first showNotify, then repeats
 * resize checks, pause/resume handling, frame timing, queued tasks, the subclass's update and a
 * render into the off-screen buffer, which it then flushes. Key events from the UI thread go into
 * a two-buffer key state under keyLock, and swapKeyBuffers hands that state to the game side.
 * Visibility changes are recorded with a timestamp under the gameThread monitor and acted on later
 * by the loop. Static helpers provide big-endian serialisation over shared buffers, record-store
 * persistence, allocation-light number formatting and device-property lookup.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public abstract class Engine extends GameCanvas implements Runnable {
	public static Engine instance;
	public static Thread gameThread;
	/**
	 * Set to 0 by the constructor, 3 once run starts its loop and 4 by shutdown, and the loop ends
	 * at 4; these values are not the state numbers passed to setAppState.
	 */
	private static volatile byte appState;
	private static volatile boolean started;
	private long lastTickTime;
	public MIDlet midlet;
	/**
	 * Runnables drained first-in first-out on the game thread; hasPendingTasks lets
	 * runPendingTasks skip locking when nothing is queued.
	 */
	private Vector pendingTasks;
	private volatile boolean hasPendingTasks;
	private volatile boolean dataDirty;
	private volatile byte[] dataBuffer;
	private Object lockObject;
	/**
	 * Shared cursor buffers: the read and write helpers advance readPos and writePos and check no
	 * bounds beyond the array's own, so callers set the buffer and position first.
	 */
	public static byte[] readBuffer;
	public static byte[] writeBuffer;
	public static int readPos;
	public static int writePos;
	private boolean resizePending;
	private Object keyLock;
	/**
	 * Maps key slots 1..63 to device key codes; a slot left at 0 never matches, because
	 * dispatchKey ignores code 0.
	 */
	private static final int[] keyCodeMap;
	/**
	 * Per-slot byte: bit 0x40 means held, the low six bits count presses (capped at 63), and the
	 * sign bit marks a release seen while held. The game reads keyState, while prevKeyState
	 * collects input between swaps.
	 */
	private byte[] keyState;
	private byte[] prevKeyState;
	private boolean keysChanged;
	public boolean keyEdge;
	/**
	 * Codes whose presses do not set keysChanged on their own in dispatchKey.
	 */
	private static int[] boundKeyCodes;
	private Zone[] extraZones;
	public int tickBudget;
	private int minFrameDelay;
	private int maxFrameDelay;
	private boolean paused;
	/**
	 * Running millisecond balance used by updateTiming, clamped to -500..500.
	 */
	private int frameAccumulator;
	private int minSpan;
	private int maxSpan;
	private boolean debugTiming;
	/**
	 * Written only while debugTiming is set: [1] elapsed, [2] slept, [3] early wake, [4]
	 * oversleep, [5] tick budget.
	 */
	private int[] timingStats;
	private int viewWidth;
	private int viewHeight;
	public int offsetX;
	public int offsetY;
	private static int screenWidth;
	private static int screenHeight;
	private int lastWidth;
	private int lastHeight;
	/**
	 * -1 when nothing is pending, 1 for a hide and 2 for a show; set by the UI thread and consumed
	 * by handlePauseResume.
	 */
	private volatile int pendingPauseState;
	private volatile boolean needsRedraw;
	private volatile boolean redrawRequested;
	private volatile long pauseTime;
	/**
	 * Last pause or resume state sent to setAppState, so a series of hides issues only one pause.
	 */
	private int lastState;

	/**
	 * Creates the lock lazily; the creation itself is not synchronized.
	 */
	private Object getLockObject() {
		if (this.lockObject == null) {
			this.lockObject = new Object();
		}
		return this.lockObject;
	}

	/**
	 * The unlocked flag test is a fast path. Inside the lock, a dirty flag drops dataBuffer, and
	 * queued tasks run in order, each removed before it runs.
	 */
	public final void runPendingTasks() {
		if (!this.dataDirty && !this.hasPendingTasks) {
			return;
		}
		synchronized (this.getLockObject()) {
			if (this.dataDirty) {
				this.dataDirty = false;
				this.dataBuffer = null;
			}
			if (this.hasPendingTasks && this.pendingTasks != null) {
				while (!this.pendingTasks.isEmpty()) {
					final Runnable task = (Runnable) this.pendingTasks.elementAt(0);
					this.pendingTasks.removeElementAt(0);
					task.run();
				}
				this.hasPendingTasks = false;
			}
		}
	}

	/**
	 * Queues a task for runPendingTasks, so another thread's result is applied on the game thread
	 * between frames.
	 */
	public final void runOnGameThread(final Runnable task) {
		synchronized (this.getLockObject()) {
			if (this.pendingTasks == null) {
				this.pendingTasks = new Vector();
			}
			this.pendingTasks.addElement(task);
			this.hasPendingTasks = true;
		}
	}

	/**
	 * Waits of 50 ms or more yield first. An interrupt silently ends the sleep early, and zero or
	 * negative waits return at once.
	 */
	public static void sleepMillis(final int millis) {
		if (millis > 0) {
			if (millis >= 50) {
				Thread.yield();
			}
			try {
				Thread.sleep(millis);
			} catch (InterruptedException ex) {}
		}
	}

	/**
	 * Big-endian: the high byte goes first and writePos advances by two.
	 */
	public static void writeShort(final short value) {
		Engine.writeBuffer[Engine.writePos++] = (byte) (value >> 8);
		Engine.writeBuffer[Engine.writePos++] = (byte) value;
	}

	public static void writeChar(final char value) {
		writeShort((short) value);
	}

	public static void writeInt(final int value) {
		Engine.writeBuffer[Engine.writePos++] = (byte) (value >> 24);
		Engine.writeBuffer[Engine.writePos++] = (byte) (value >> 16);
		Engine.writeBuffer[Engine.writePos++] = (byte) (value >> 8);
		Engine.writeBuffer[Engine.writePos++] = (byte) value;
	}

	/**
	 * Writes a 16-bit length, then only the low byte of each char, so chars above 255 lose their
	 * high byte; a two-char string takes four bytes.
	 */
	public static void writeString(final String s) {
		final int length = s.length();
		writeChar((char)length);
		for (int i = 0; i < length; ++i) {
			Engine.writeBuffer[Engine.writePos++] = (byte) s.charAt(i);
		}
	}

	public static short readShort() {
		// The first byte is sign-extended and the second masked, so the bytes FF FE give -2.
		return (short) (Engine.readBuffer[Engine.readPos++] << 8 | (Engine.readBuffer[Engine.readPos++] & 0xFF));
	}

	public static char readChar() {
		return (char)readShort();
	}

	/**
	 * Reassembles the four big-endian bytes written by writeInt.
	 */
	public static int readInt() {
		return Engine.readBuffer[Engine.readPos++] << 24 | (Engine.readBuffer[Engine.readPos++] & 0xFF) << 16 | (Engine.readBuffer[Engine.readPos++] & 0xFF) << 8 | (Engine.readBuffer[Engine.readPos++] & 0xFF);
	}

	/**
	 * Casting to char reads the length as unsigned 0..65535; each byte is masked to 0..255, which
	 * mirrors writeString.
	 */
	public static String readString() {
		final int length = readChar();
		final char[] chars = new char[length];
		for (int i = 0; i < length; ++i) {
			chars[i] = (char) (Engine.readBuffer[Engine.readPos + i] & 0xFF);
		}
		Engine.readPos += length;
		return new String(chars);
	}

	/**
	 * Returns the first non-blank, trimmed value among the listed system properties, or null if
	 * none is set.
	 */
	public static String readDeviceId() {
		String value = null;
		final String[] keys = { new StringBuffer("com.").append("SAMSUNG".toLowerCase()).append(".imei").toString(), "com.samsung.imei", "phone.imei", "device.imei", "device.msisdn", "imei", "phone.mcc", "phone.mnc", "phone.imei", "phone.cid", "phone.lai", "phone.ta" };
		for (int i = 0; i < keys.length; ++i) {
			final String key = keys[i];
			final int index = key.lastIndexOf('.') + 1;
			final String prefix = key.substring(0, index);
			final String suffix = key.substring(index);
			String property;
			String trimmed;
			// Tries each key with its last dot-separated segment in upper case, then in lower
			// case.
			if ((property = System.getProperty(new StringBuffer(String.valueOf(prefix)).append(suffix.toUpperCase()).toString())) != null && (trimmed = property.trim()).length() != 0) {
				value = trimmed;
				break;
			}
			if ((property = System.getProperty(new StringBuffer(String.valueOf(prefix)).append(suffix.toLowerCase()).toString())) != null && (trimmed = property.trim()).length() != 0) {
				value = trimmed;
				break;
			}
		}
		return value;
	}

	public static void appendInt(final StringBuffer sb, final int value) {
		appendInt(sb, value, 0);
	}

	public static void appendInt(final StringBuffer sb, final int value, final int minDigits) {
		appendIntPadded(sb, value, minDigits, sb.length());
	}

	/**
	 * Inserts at position rather than appending, so digits build up right to left. Negative values
	 * get a '-' first, and insertAt then moves past it so zero padding lands after the sign.
	 */
	public static void appendIntPadded(final StringBuffer sb, int value, int minDigits, final int position) {
		int insertAt = position;
		if (value < 0) {
			value = -value;
			sb.insert(insertAt++, '-');
		}
		// The multiply-shift quotient below is only exact for small values, so large ones use the
		// library conversion and get no padding.
		if (value >= 65536) {
			sb.insert(insertAt, value);
			return;
		}
		do {
			// value / 10 without a division
			final int quotient = value * 52429 >>> 19;
			// Digit = value - 10*quotient, with 10q formed as 8q + 2q. For 123: q=12 and digit 3,
			// then q=1 and digit 2, then digit 1, which gives "123"; with minDigits 5 two zeros
			// follow, giving "00123".
			sb.insert(insertAt, (char) (48 + value - ((quotient << 3) + (quotient << 1))));
			--minDigits;
			value = quotient;
		} while (value != 0);
		while (minDigits > 0) {
			--minDigits;
			sb.insert(insertAt, '0');
		}
	}

	/**
	 * Concatenates every record of the store named by the decimal id into one array. Returns null
	 * if the store is missing or any access fails.
	 */
	public static byte[] loadRecordStore(final int id) {
		byte[] array = null;
		RecordStore recordStore = null;
		try {
			// With create set to false a missing store throws, so this path returns null.
			recordStore = RecordStore.openRecordStore(String.valueOf(id), false);
			if (recordStore != null) {
				final int numRecords = recordStore.getNumRecords();
				int totalSize = 0;
				// Assumes record IDs run 1..n, which saveRecordStore sets up by recreating the
				// store each time.
				for (int i = 1; i <= numRecords; ++i) {
					totalSize += recordStore.getRecordSize(i);
				}
				array = new byte[totalSize];
				int offset = 0;
				for (int i = 1; i <= numRecords; ++i) {
					offset += recordStore.getRecord(i, array, offset);
				}
			}
		} catch (Throwable t) {
			array = null;
		}
		if (recordStore != null) {
			try {
				recordStore.closeRecordStore();
			} catch (Throwable t2) {}
		}
		return array;
	}

	/**
	 * Replaces the whole store: a null array only deletes it and still reports success, and an
	 * empty array leaves an empty store. Returns false if any step throws.
	 */
	public static boolean saveRecordStore(final int id, final byte[] array) {
		final String name = String.valueOf(id);
		RecordStore recordStore = null;
		boolean success = true;
		try {
			// Deleting first makes the new store number its records from 1, as loadRecordStore
			// expects.
			final String[] listRecordStores = RecordStore.listRecordStores();
			if (listRecordStores != null) {
				for (int i = 0; i < listRecordStores.length; ++i) {
					if (name.equals(listRecordStores[i])) {
						RecordStore.deleteRecordStore(name);
						break;
					}
				}
			}
			if (array != null) {
				recordStore = RecordStore.openRecordStore(name, true);
				// stored in chunks of at most 4096 bytes
				final int chunkCount = (array.length + 4096 - 1) / 4096;
				int offset = 0;
				// For 10000 bytes, chunkCount = (10000+4095)/4096 = 3, so the records hold 4096,
				// 4096 and 1808 bytes.
				for (int i = 1; i <= chunkCount; ++i) {
					int chunkSize = array.length - offset;
					if (chunkSize > 4096) {
						chunkSize = 4096;
					}
					recordStore.addRecord(array, offset, chunkSize);
					offset += chunkSize;
				}
			}
		} catch (Throwable t) {
			success = false;
		}
		if (recordStore != null) {
			try {
				recordStore.closeRecordStore();
			} catch (Throwable t2) {}
		}
		return success;
	}

	/**
	 * Called once per frame by the game side. Swaps the buffers, so input gathered since the last
	 * swap becomes readable and the old read buffer becomes the new collecting buffer.
	 */
	public final void swapKeyBuffers() {
		synchronized (this.keyLock) {
			final byte[] keyState = this.keyState;
			this.keyState = this.prevKeyState;
			this.prevKeyState = keyState;
			// The collecting buffer keeps only the held bit. Any press counted in the frame marks
			// the key held for reading, so a press released before the swap (0x80|1) still reads
			// as down for one frame.
			for (int i = 0; i < 128; ++i) {
				this.prevKeyState[i] = (byte) (this.keyState[i] & 0x40);
				if ((this.keyState[i] & 0x3F) != 0x0) {
					this.keyState[i] |= 0x40;
				}
			}
			this.keyEdge = this.keysChanged;
			this.keysChanged = false;
		}
		CollisionManager.resetFlags();
	}

	/**
	 * Slot 0 is skipped. Held keys get only the release flag, so after the next swap they read as
	 * up and a fresh press is accepted at once.
	 */
	public final void clearKeyStates() {
		synchronized (this.keyLock) {
			for (int i = 1; i < 128; ++i) {
				if ((this.keyState[i] & 0x40) != 0x0) {
					this.prevKeyState[i] = -128;
				} else {
					this.prevKeyState[i] = 0;
				}
				this.keyState[i] = 0;
			}
			this.keyEdge = (this.keysChanged = false);
		}
		CollisionManager.clear();
	}

	/**
	 * Tests the held bit in the buffer the game reads; keys outside keyIndex's range are never
	 * down.
	 */
	public final boolean isKeyPressed(final byte key) {
		return this.testKeyBit(key, (byte)64);
	}

	/**
	 * Lets game code inject a press; index 0 and out-of-range keys are ignored.
	 */
	public final void pressKey(final byte key) {
		final int index;
		if ((index = keyIndex(key)) > 0) {
			this.setKeyBit(index, true);
		}
	}

	public final void releaseKey(final byte key) {
		final int index;
		if ((index = keyIndex(key)) > 0) {
			this.setKeyBit(index, false);
		}
	}

	/**
	 * Positive keys 1..63 map to themselves and negative keys to 64..127 (-1 becomes 64, -64
	 * becomes 127); 0 and anything outside -64..63 give -1.
	 */
	private static int keyIndex(final int key) {
		if (key == 0 || key >= 64 || key < -64) {
			return -1;
		}
		if (key < 0) {
			return 63 - key;
		}
		return key;
	}

	private boolean testKeyBit(final byte key, final byte mask) {
		return (this.getKeyState(key) & mask) != 0x0;
	}

	private byte getKeyState(final byte key) {
		final int index;
		byte state = 0;
		if ((index = keyIndex(key)) >= 0) {
			state = this.keyState[index];
		}
		return state;
	}

	/**
	 * The code passed on to the superclass is the mapped one, so GameCanvas key state sees the
	 * same value as dispatchKey.
	 */
	public void keyPressed(final int keyCode) {
		final int mapped = mapKeyCode(keyCode);
		this.dispatchKey(mapped, true);
		super.keyPressed(mapped);
	}

	public void keyReleased(final int keyCode) {
		final int mapped = mapKeyCode(keyCode);
		this.dispatchKey(mapped, false);
		super.keyReleased(mapped);
	}

	public void keyRepeated(final int keyCode) {
		super.keyRepeated(keyCode);
	}

	/**
	 * Runs on the UI thread. A press sets keysChanged unless the code is in boundKeyCodes, and
	 * then every slot mapped to the code is updated.
	 */
	private void dispatchKey(final int keyCode, final boolean pressed) {
		if (keyCode == 0) {
			return;
		}
		synchronized (this.keyLock) {
			if (pressed) {
				boolean bound = false;
				if (boundKeyCodes != null) {
					for (int i = boundKeyCodes.length - 1; i >= 0; --i) {
						if (keyCode == boundKeyCodes[i]) {
							bound = true;
							break;
						}
					}
				}
				if (!bound) {
					this.keysChanged = true;
				}
			}
			for (int i = 1; i < 64; ++i) {
				// A press only counts while the slot is not already held in the collecting buffer,
				// so auto-repeat cannot inflate the count; releases always go through.
				if (Engine.keyCodeMap[i] == keyCode && (!pressed || (this.prevKeyState[i] & 0x40) == 0x0)) {
					this.setKeyBit(i, pressed);
				}
			}
		}
	}

	/**
	 * Presses raise the count (capped at 63) and set the held bit. A release of a held slot keeps
	 * the count but replaces the held bit with the sign flag, which swapKeyBuffers reads.
	 */
	private void setKeyBit(final int index, final boolean pressed) {
		synchronized (this.keyLock) {
			byte count = (byte) (this.prevKeyState[index] & 0x3F);
			if (pressed) {
				if (count < 63) {
					++count;
				}
				this.prevKeyState[index] = (byte) (count | 0x40);
				this.keysChanged = true;
			} else if ((this.prevKeyState[index] & 0x40) != 0x0) {
				this.prevKeyState[index] = (byte) (-128 | count);
			}
		}
	}

	private static int mapKeyCode(final int keyCode) {
		return keyCode;
	}

	private static void initCollisions() {
		CollisionManager.init();
	}

	private static void resetCollisions() {
		CollisionManager.resetOrigin();
	}

	public void pointerPressed(final int x, final int y) {
		this.pointerDown(x, y, 0);
		super.pointerPressed(x, y);
	}

	public void pointerReleased(final int x, final int y) {
		this.pointerUp(x, y, 0);
		super.pointerReleased(x, y);
	}

	public void pointerDragged(final int x, final int y) {
		this.pointerDrag(x, y, 0);
		super.pointerDragged(x, y);
	}

	/**
	 * Pointers are always reported as index 0: the first flag is true on press and drag, and the
	 * second is true on press and release.
	 */
	public final void pointerDown(final int x, final int y, final int pointer) {
		CollisionManager.updateAll(0, x, y, true, true, this.extraZones);
	}

	public final void pointerUp(final int x, final int y, final int pointer) {
		CollisionManager.updateAll(0, x, y, false, true, this.extraZones);
	}

	public final void pointerDrag(final int x, final int y, final int pointer) {
		CollisionManager.updateAll(0, x, y, true, false, this.extraZones);
	}

	public final void setMaxSpan(final int maxSpan) {
		this.maxSpan = maxSpan;
		this.recomputeRange();
	}

	public final void setMinSpan(final int minSpan) {
		this.minSpan = minSpan;
		this.recomputeRange();
	}

	/**
	 * Orders the two spans and keeps the range non-empty: spans 50 and 20 give 20..50, and 0 and 0
	 * give 0..1.
	 */
	private void recomputeRange() {
		this.minFrameDelay = Math.min(this.minSpan, this.maxSpan);
		this.minFrameDelay = Math.max(this.minFrameDelay, 0);
		this.maxFrameDelay = Math.max(this.minSpan, this.maxSpan);
		this.maxFrameDelay = Math.max(this.maxFrameDelay, 1);
	}

	private static long currentMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * Sets tickBudget and may sleep to pace frames. After a pause the gap is discarded and the
	 * budget restarts at minFrameDelay.
	 */
	private void updateTiming() {
		long millis = currentMillis();
		if (this.paused) {
			this.paused = false;
			this.tickBudget = this.minFrameDelay;
			this.frameAccumulator = 0;
		} else {
			// target is at least minFrameDelay; a negative elapsed time, from a clock step back,
			// counts as 0.
			final int elapsed = (int) (millis - this.lastTickTime);
			int actual = elapsed;
			int target = elapsed;
			if (elapsed < this.minFrameDelay) {
				target = this.minFrameDelay;
			}
			if (this.debugTiming) {
				this.timingStats[1] = elapsed;
			}
			if (actual < 0) {
				actual = 0;
			}
			int delta;
			// Each frame adds the time it ran short. With minFrameDelay 10 and frames of 4 ms, the
			// balance rises by 6 per frame, and the clamps stop one long stall from dominating.
			if ((delta = target - actual) > 250) {
				delta = 250;
			} else if (delta < -250) {
				delta = -250;
			}
			this.frameAccumulator += delta;
			if (this.frameAccumulator > 500) {
				this.frameAccumulator = 500;
			} else if (this.frameAccumulator < -500) {
				this.frameAccumulator = -500;
			}
			// Past 40 ms, adds the frame time back, sleeps an eighth of the balance, then
			// subtracts the re-measured frame time. For example 42+4=46 sleeps 5 ms, and if 9 ms
			// passed the balance becomes 37.
			if (this.frameAccumulator > 40) {
				this.frameAccumulator -= -actual;
				sleepMillis(this.frameAccumulator / 8);
				actual = Math.max((int) ((millis = currentMillis()) - this.lastTickTime), 0);
				if (this.debugTiming) {
					int slept = this.frameAccumulator / 8;
					final int expected = slept + this.timingStats[1];
					if (actual >= expected) {
						this.timingStats[4] = actual - expected;
						this.timingStats[3] = 0;
					} else {
						this.timingStats[4] = 0;
						this.timingStats[3] = expected - actual;
						slept -= expected - actual;
					}
					this.timingStats[2] = slept;
				}
				this.frameAccumulator += -actual;
			} else if (this.debugTiming) {
				this.timingStats[2] = 0;
				this.timingStats[3] = (this.timingStats[4] = 0);
			}
			// The budget is clamped to maxFrameDelay, so a 300 ms stall with a maximum of 100
			// gives the update a 100 ms step.
			if (target > this.maxFrameDelay) {
				this.tickBudget = this.maxFrameDelay;
			} else {
				this.tickBudget = target;
			}
			if (this.debugTiming) {
				this.timingStats[5] = this.tickBudget;
			}
		}
		this.lastTickTime = millis;
	}

	public final void paint(final Graphics graphics) {
		// the off-screen buffer, as GameCanvas draws it; the emulator's flushGraphics repaints through here
		super.paint(graphics);
	}

	/**
	 * A null Graphics only queues a redraw. When the view is smaller than the screen, the borders
	 * are repainted only on frames that asked for a redraw, then drawing is shifted to the view
	 * origin.
	 */
	private void paintFrame(final Graphics graphics) {
		if (graphics == null) {
			this.redrawRequested = true;
			return;
		}
		if (Engine.screenWidth != this.viewWidth || Engine.screenHeight != this.viewHeight) {
			if (this.needsRedraw) {
				// black borders around the centred view
				final int barHeight = Engine.screenHeight - this.viewHeight + 1 >>> 1;
				graphics.setColor(0xFF000000);
				// For a 240x400 screen and a 240x380 view, barHeight is 10 and offsetY is 10, so
				// bars fill rows 0..9 and 390..399.
				if (barHeight > 0) {
					if (this.offsetY > 0) {
						graphics.fillRect(0, 0, Engine.screenWidth, this.offsetY);
					}
					graphics.fillRect(0, Engine.screenHeight - barHeight, Engine.screenWidth, barHeight);
				}
				final int barWidth;
				if ((barWidth = Engine.screenWidth - this.viewWidth + 1 >>> 1) > 0) {
					if (this.offsetX > 0) {
						graphics.fillRect(0, this.offsetY, this.offsetX, this.viewHeight);
					}
					graphics.fillRect(Engine.screenWidth - barWidth, this.offsetY, barWidth, this.viewHeight);
				}
			}
			graphics.translate(this.offsetX, this.offsetY);
		}
		this.clipTo(graphics);
		this.render(graphics);
	}

	/**
	 * A width or height of 0 or less means the full screen. The view is centred by halving the
	 * spare space, and it always forces a redraw and resets the collision origin.
	 */
	public final void setViewSize(final int width, final int height) {
		this.redrawRequested = true;
		this.lastWidth = width;
		this.lastHeight = height;
		final int screenWidth = getScreenWidth();
		final int screenHeight = getScreenHeight();
		final int newWidth = (width <= 0) ? screenWidth : width;
		final int newHeight = (height <= 0) ? screenHeight : height;
		this.viewWidth = newWidth;
		this.viewHeight = newHeight;
		this.offsetX = screenWidth - newWidth;
		this.offsetY = screenHeight - newHeight;
		// Adding 1 before the arithmetic shift makes negative offsets round toward zero: -5
		// becomes -2 rather than -3.
		if (this.offsetX < 0) {
			++this.offsetX;
		}
		if (this.offsetY < 0) {
			++this.offsetY;
		}
		this.offsetX >>= 1;
		this.offsetY >>= 1;
		resetCollisions();
	}

	public final void clipTo(final Graphics graphics) {
		graphics.setClip(0, 0, this.viewWidth, this.viewHeight);
	}

	public static int getScreenWidth() {
		return Engine.screenWidth;
	}

	public static int getScreenHeight() {
		return Engine.screenHeight;
	}

	public final void requestRedraw() {
		this.redrawRequested = true;
	}

	public void sizeChanged(final int width, final int height) {
		this.sizeChangedMainApp(width, height);
	}

	public void sizeChangedMainApp(final int width, final int height) {
		this.requestRedraw();
		this.resizePending = true;
	}

	/**
	 * Runs on the game thread so resize work never overlaps a frame. Passes 4 to setAppState only
	 * when the size really changed; the base setAppState ignores 4, but subclasses may override
	 * it.
	 */
	private void checkResize() {
		if (this.resizePending) {
			if (this.updateScreenSize()) {
				this.setAppState(4);
			}
			this.resizePending = false;
		}
	}

	/**
	 * Only two screen sizes exist: a canvas of exactly 320x240 is landscape, and anything else is
	 * treated as 240x400. The view is re-fitted only on a change.
	 */
	private boolean updateScreenSize() {
		boolean b;
		if (this.getWidth() == 320 && this.getHeight() == 240) {
			if (b = (Engine.screenWidth != 320 || Engine.screenHeight != 240)) {
				Engine.screenWidth = 320;
				Engine.screenHeight = 240;
			}
		} else if (b = (Engine.screenWidth != 240 || Engine.screenHeight != 400)) {
			Engine.screenWidth = 240;
			Engine.screenHeight = 400;
		}
		if (b) {
			this.setViewSize(this.lastWidth, this.lastHeight);
		}
		return b;
	}

	/**
	 * 3 shuts down and exits unless shutdown has already run. 0, 1 and 2 force a redraw, make the
	 * next timing step restart and drop all key state; other values do nothing here.
	 */
	public void setAppState(final int state) {
		if (state == 3) {
			if (Engine.appState == 4) {
				return;
			}
			shutdown();
			this.midlet.notifyDestroyed();
		} else if (state == 0 || state == 1 || state == 2) {
			this.redrawRequested = true;
			this.paused = true;
			this.clearKeyStates();
		}
	}

	/**
	 * Setting appState to 4 ends the run loop and makes later visibility changes no-ops.
	 */
	private static void shutdown() {
		Engine.appState = 4;
		Engine.gameThread = null;
		Resources.release();
	}

	public final void hideNotify() {
		this.onVisibilityChange(1);
	}

	/**
	 * Setting started releases the loop's initial wait, so no game work runs before the canvas is
	 * first shown.
	 */
	public final void showNotify() {
		this.onVisibilityChange(2);
		Engine.started = true;
	}

	/**
	 * 3 exits at once. Hide (1) and show (2) are only recorded while the loop runs, with a
	 * timestamp and under the gameThread monitor when it exists, so handlePauseResume reads the
	 * pair consistently.
	 */
	public final void onVisibilityChange(final int state) {
		if (Engine.appState == 4) {
			return;
		}
		if (state == 3) {
			this.setAppState(state);
			return;
		}
		if (state == 1 || state == 2) {
			if (Engine.appState != 3) {
				return;
			}
			if (Engine.gameThread == null) {
				this.pendingPauseState = state;
				this.pauseTime = System.currentTimeMillis();
				return;
			}
			synchronized (Engine.gameThread) {
				this.pendingPauseState = state;
				this.pauseTime = System.currentTimeMillis();
			}
			return;
		}
		this.setAppState(state);
	}

	/**
	 * Runs on the game thread. It pauses once, drops a pending hide, waits while hidden, and then
	 * resumes with states 2 and 5 only after the canvas has been shown for 750 ms. A new hide
	 * during the wait restarts the outer loop.
	 */
	private void handlePauseResume() {
		while (this.pendingPauseState != -1) {
			if (this.lastState != 1) {
				this.setAppState(1);
				this.lastState = 1;
			}
			final Thread gameThread;
			if ((gameThread = Engine.gameThread) == null) {
				return;
			}
			synchronized (gameThread) {
				if (this.pendingPauseState == 1) {
					this.pendingPauseState = -1;
				}
			}
			while (this.pendingPauseState == 2 && !this.isShown()) {
				sleepMillis(50);
			}
			while (this.pendingPauseState == 2 && this.isShown()) {
				final int elapsed;
				if ((elapsed = (int)(System.currentTimeMillis() - this.pauseTime)) < 750) {
					sleepMillis(250);
				} else {
					synchronized (gameThread) {
						if (this.pendingPauseState != 2) {
							// Another notification changed the state under the lock, so the loop
							// conditions are checked again.
							continue;
						}
						this.pendingPauseState = -1;
					}
					this.setAppState(2);
					this.lastState = 2;
					this.setAppState(5);
				}
			}
		}
	}

	public final boolean platformRequest(final String url) {
		return this.doPlatformRequest(url);
	}

	/**
	 * Per MIDP, true means the MIDlet must exit before the request is served, so exit is
	 * triggered. Returns false only if the call throws.
	 */
	public final boolean doPlatformRequest(final String url) {
		boolean b = true;
		try {
			if (this.midlet.platformRequest(url)) {
				this.onVisibilityChange(3);
			}
		} catch (Throwable t) {
			b = false;
		}
		return b;
	}

	/**
	 * Waits for the first showNotify, then sets up collisions and screen size, marks the loop
	 * running and sends the initial state 0 before ticking.
	 */
	public final void run() {
		while (!Engine.started) {
			sleepMillis(50);
		}
		initCollisions();
		this.resizePending = false;
		updateScreenSize();
		Engine.appState = 3;
		this.setAppState(0);
		while (Engine.appState != 4) {
			this.checkResize();
			this.handlePauseResume();
			if (this.isShown()) {
				this.updateTiming();
				this.runPendingTasks();
				this.update();
				if (Engine.appState == 4) {
					return;
				}
				if (this.isShown()) {
					// Latches the redraw request for this frame, so paintFrame repaints borders
					// once per request.
					this.needsRedraw = this.redrawRequested;
					this.redrawRequested = false;
					this.paintFrame(this.getGraphics());
					this.flushGraphics();
				}
			} else {
				// While hidden, nothing updates, and marking paused stops the hidden time from
				// counting as frame debt.
				sleepMillis(100);
				this.paused = true;
			}
			Thread.yield();
		}
		// Cleans up after the loop ends: unregisters collision type 0 and clears the static
		// instance.
		if (Engine.appState == 4) {
			CollisionManager.unregisterType((byte)0);
			Engine.instance = null;
		}
	}

	public static long currentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * Sets defaults (tick budget 10, delay range 10..100, last view size -1 for full screen, no
	 * pending pause) and starts the game thread, which then waits for showNotify.
	 */
	public Engine(final MIDlet midlet) {
		super(false);
		this.keyLock = new Object();
		this.keyState = new byte[128];
		this.prevKeyState = new byte[128];
		this.tickBudget = 10;
		this.minFrameDelay = 10;
		this.maxFrameDelay = 100;
		this.minSpan = this.minFrameDelay;
		this.maxSpan = this.maxFrameDelay;
		this.lastWidth = -1;
		this.lastHeight = -1;
		this.pendingPauseState = -1;
		this.lastState = 2;
		this.setFullScreenMode(true);
		Engine.instance = this;
		this.midlet = midlet;
		Engine.appState = 0;
		Engine.started = false;
		(Engine.gameThread = new Thread(this)).start();
		this.recomputeRange();
		this.updateScreenSize();
	}

	static {
		// Slots 16..25 hold key codes 48..57, the MIDP codes for the number keys 0..9; the other
		// slots hold fixed device codes.
		keyCodeMap = new int[64];
		Engine.keyCodeMap[1] = -1;
		Engine.keyCodeMap[2] = -3;
		Engine.keyCodeMap[3] = 35;
		Engine.keyCodeMap[4] = -8;
		Engine.keyCodeMap[5] = -4;
		Engine.keyCodeMap[6] = -2;
		Engine.keyCodeMap[8] = -5;
		Engine.keyCodeMap[10] = 42;
		for (int i = 0; i < 10; ++i) {
			Engine.keyCodeMap[16 + i] = 48 + i;
		}
		Engine.keyCodeMap[27] = -6;
		Engine.keyCodeMap[29] = -7;
	}

	/**
	 * Called once per shown frame with the clip set to the view and the origin at the view's
	 * corner.
	 */
	public abstract void render(final Graphics graphics);

	/**
	 * Called once per loop after timing and queued tasks; tickBudget holds this step's
	 * milliseconds.
	 */
	public abstract void update();
}
