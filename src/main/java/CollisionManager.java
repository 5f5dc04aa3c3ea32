/*
 * Turns touches on zones into virtual key presses and releases sent to Engine.instance. Zones are
 * registered into a shared Vector guarded by lock. On each updateAll call for a touch slot, the
 * code clears the previous events, tests each registered zone and any extra zones, then reconciles
 * the held keys through markAll or clearAll and forwards the presses and releases. Key state lives
 * in Entry objects kept in a compact array, with slotIndex mapping a type to its position, except
 * for type 127 zones, which carry their own attachedKey. init() must run before a touch reaches a
 * zone, since entry lookups read slotIndex.
 */
import java.util.Vector;

public final class CollisionManager {

    /**
     * State of one virtual key: held means Engine has been told it is down, pressed and released
     * are the edges found during the current updateAll, and heldBy records which touch slots hold
     * it when multiPointer is on.
     */
    static final class Entry {

        public byte type;

        public boolean held;
        public boolean pressed;

        public boolean released;

        public boolean[] heldBy;
    }

    /**
     * Guards items and each zone's slot arrays across register, unregister, updates and resets.
     */
    private static final Object lock = new Object();

    private CollisionManager() {
    }

    private static boolean multiPointer;

    /**
     * Touch coordinates are taken relative to the engine's offset before registered zones are
     * tested.
     */
    public static void resetOrigin() {

        setOrigin(Engine.instance.offsetX, Engine.instance.offsetY);
    }

    private static void setOrigin(int x, int y) {

        originX = x;
        originY = y;
    }

    private static Vector items;

    /**
     * Adds a zone once and returns true only then; a null or already registered zone returns
     * false. slotHeld is allocated only for mode 1 zones, the only registered zones that read it.
     */
    public static boolean register(Zone zone) {

        boolean associated = false;

        if (zone != null) {

            synchronized (lock) {

                if (items == null) {

                    items = new Vector();
                }

                if (items.indexOf(zone) < 0) {

                    items.addElement(zone);

                    zone.slotDown = new boolean[slotCount];

                    if (zone.mode == 1) {

                        zone.slotHeld = new boolean[slotCount];
                    }

                    associated = true;
                }
            }
        }

        return associated;
    }

    /**
     * Accepts types -64 to 63 and 127, and returns 0 for anything else. Type 0 drops the whole
     * list and returns 0. Any other type removes every matching zone, clears its slot arrays and
     * returns how many were removed.
     */
    public static int unregisterType(byte type) {

        int count = 0;

        if ((type != 0 && type < 64 && type >= -64) || (type == 0 || type == ATTACHED_KEY_TYPE)) {

            synchronized (lock) {

                if (items != null) {

                    if (type != 0) {

                        int length = items.size();

                        int i = 0;

                        while (i < length) {

                            Zone zone;

                            if ((zone = (Zone) items.elementAt(i)).type
                                    == type) {

                                items.removeElementAt(i);
                                zone.slotDown = (zone.slotHeld = null);

                                ++count;

                                // removeElementAt shifts the later zones down, so stepping back
                                // keeps the next zone from being skipped.
                                --i;
                                --length;
                            }
                            ++i;
                        }
                    } else {

                        items = null;
                    }
                }
            }
        }

        return count;
    }

    private static int[] slotIndex;

    public static int originX, originY;

    private static Entry[] entries;

    /**
     * Large enough for every index typeIndex can return (1 to 127), so entryCount cannot outgrow
     * the array.
     */
    private static final int MAX_TOUCH_TYPES = 128;

    /**
     * Outside typeIndex's range, so zones of this type keep their key in their own attachedKey
     * instead of the shared table.
     */
    private static final int ATTACHED_KEY_TYPE = 127;

    /**
     * Types 1 to 63 map to themselves, and -1 to -64 map to 64 to 127 (e.g. -1 → 64, -64 → 127); 0
     * and anything else give -1.
     */
    private static int typeIndex(byte type) {

        int index = type;

        if (type == 0 || type >= 64 || type < -64) {

            index = -1;

        } else {

            if (type < 0) {

                index = 63 - type;
            }
        }

        return index;
    }

    private static int entryCount;

    /**
     * Allocates the tables once with every type unmapped, and re-reads the origin on each call.
     */
    public static void init() {

        if (entries == null) {

            entries = new Entry[MAX_TOUCH_TYPES];
            slotIndex = new int[MAX_TOUCH_TYPES];

            for (int i = 0; i < MAX_TOUCH_TYPES; i++) {

                slotIndex[i] = -1;
            }
        }
        resetOrigin();
    }

    private static int slotCount = 1;

    /**
     * Handles one touch sample for one slot. press says whether the pointer is down, and edge,
     * combined with press, marks the start or end of contact.
     */
    public static void updateAll(int slot, int x, int y, boolean press, boolean edge, Zone[] extraZones) {

        int i;
        Entry entry;

        if (items != null || extraZones != null) {

            int touchX = x - originX;
            int touchY = y - originY;

            // Events from the previous call are cleared first; only held carries over between
            // calls.
            i = 0;

            while (i < entryCount) {

                entry = entries[i];
                entry.pressed = false;

                entry.released = false;

                ++i;
            }

            int length;
            boolean hasTouched = false;

            synchronized (lock) {

                if (items != null) {

                    hasTouched = true;
                    i = 0;

                    for (length = items.size(); i < length; ++i) {
                        Zone zone;

                        zone = (Zone) items.elementAt(i);

                        // slotDown is rebuilt from scratch for this slot on every sample.
                        zone.slotDown[slot] = false;

                        if (!press && zone.mode == 1) {
                            zone.slotHeld[slot] = false;
                        }

                        checkTouch(slot, touchX, touchY, press, edge, zone, true);

                        // An attached type 127 key is reconciled here straight away, since markAll
                        // and clearAll only walk the shared table.
                        if (zone.type == ATTACHED_KEY_TYPE && zone.attached) {

                            if (press) {

                                markEntry(slot, zone.attachedKey);

                            } else {

                                clearEntry(slot, zone.attachedKey);
                            }
                            updateState(zone);
                        }
                    }
                }

                if (extraZones != null) {

                    hasTouched = true;
                    i = 0;

                    length = extraZones.length;

                    // Extra zones get the raw coordinates back, so they are tested in screen space
                    // rather than relative to the origin.
                    touchX += originX;
                    touchY += originY;

                    while (i < length) {

                        checkTouch(slot, touchX, touchY, press, edge, extraZones[i], false);
                        ++i;
                    }
                }
            }

            // On a press every table entry is reconciled, so a held key not pressed in this sample
            // becomes a release; on a lift everything held is let go.
            if (press) {

                if (hasTouched) {

                    markAll(slot);
                }

            } else {

                clearAll(slot);
            }

            i = 0;

            while (i < entryCount) {

                entry = entries[i];

                // A released entry is removed by moving the last entry into its place, so i steps
                // back to visit the moved entry.
                if (entry.pressed) {

                    Engine.instance.pressKey(entry.type);

                } else if (entry.released) {

                    Engine.instance.releaseKey(entry.type);
                    removeType(entry.type);

                    --i;
                }
                ++i;
            }
        }
    }

    /**
     * pressCount stops at Byte.MAX_VALUE. A release detaches the key, and justReleased is raised
     * only if a press came first.
     */
    private static void updateState(Zone zone) {

        if (zone.attachedKey.pressed) {

            if (zone.pressCount < Byte.MAX_VALUE) {
                ++zone.pressCount;
            }

            zone.wasPressed = true;
            zone.justReleased = false;

        } else {

            if (zone.attachedKey.released) {

                zone.attached = false;

                if (zone.wasPressed) {

                    zone.justReleased = true;
                    zone.wasPressed = false;
                }
            }
        }
    }

    private static void markAll(int slot) {
        int i = 0;

        while (i < entryCount) {

            markEntry(slot, entries[i]);
            ++i;
        }
    }

    /**
     * Single-pointer rule: a first press fires, a repeat press is swallowed, and a held key not
     * pressed in this sample is released. E.g. a touch enters a zone and the press is sent; on the
     * next sample it is still inside and held, so pressed clears; when it slides out, the key is
     * released. With multiPointer, the release waits until no other slot holds the key.
     */
    private static void markEntry(int skipIndex, Entry entry) {

        if (multiPointer) {
            if (!entry.pressed) {

                entry.heldBy[skipIndex] = false;

                if (entry.held) {
                    entry.released = true;

                    int i = 0;

                    while (i < slotCount) {
                        if (i != skipIndex) {

                            if (entry.heldBy[i]) {

                                entry.released = false;

                                break;
                            }
                        }

                        ++i;
                    }
                }
            } else {

                entry.heldBy[skipIndex] = true;
                entry.pressed = !entry.held;
            }

        } else {

            entry.released = entry.held
                    && !entry.pressed;

            entry.pressed &= !entry.held;
        }

        entry.held |= entry.pressed;
    }

    private static void clearAll(int slot) {
        int i = 0;

        while (i < entryCount) {

            clearEntry(slot, entries[i]);
            ++i;
        }
    }

    /**
     * Releases a held key and clears pressed and held, unless multiPointer is on and another slot
     * still holds the key; a key that is not held produces no release.
     */
    private static void clearEntry(int skipIndex, Entry entry) {
        if (entry.held) {

            entry.released = true;

            if (multiPointer) {

                entry.heldBy[skipIndex] = false;

                int i = 0;

                while (i < slotCount) {
                    if (i != skipIndex) {

                        if (entry.heldBy[i]) {

                            entry.released = false;

                            break;
                        }
                    }

                    ++i;
                }
            }

            if (entry.released) {

                entry.pressed = false;
                entry.held = false;
            }

        } else {

            entry.released = false;
        }
    }

    /**
     * Clears every zone's latch and resets attached-key zones, leaving the key table untouched.
     */
    public static void resetFlags() {

        synchronized (lock) {

            if (items != null) {
                int i = 0;

                int length = items.size();

                while (i < length) {
                    Zone zone;

                    zone = (Zone) items.elementAt(i);
                    zone.latched = false;

                    if (zone.type == ATTACHED_KEY_TYPE) {

                        zone.reset();
                    }
                    ++i;
                }
            }
        }
    }

    /**
     * Sends releaseKey for every held entry and empties the table, keeping the Entry objects for
     * getEntry to reuse. Also clears every zone's slot flags, and for attached-key zones turns a
     * pending press into justReleased and zeroes pressCount.
     */
    public static void clear() {

        synchronized (lock) {

            if (entryCount > 0) {

                int i;
                int total = slotIndex.length;

                i = 0;

                while (i < total) {

                    if (slotIndex[i] >= 0) {

                        slotIndex[i] = -1;
                    }
                    ++i;
                }
                i = 0;

                while (i < entryCount) {
                    Entry entry;

                    if ((entry = entries[i]).held) {

                        Engine.instance.releaseKey(entry.type);
                    }
                    ++i;
                }

                entryCount = 0;
            }

            if (items != null) {

                int i;
                int total = items.size();

                i = 0;

                while (i < total) {
                    Zone zone;

                    (zone = (Zone) items.elementAt(i)).latched = false;

                    int slot = 0;

                    while (slot < slotCount) {

                        zone.slotDown[slot] = false;

                        if (zone.mode == 1) {

                            zone.slotHeld[slot] = false;
                        }
                        ++slot;
                    }

                    if (zone.type == ATTACHED_KEY_TYPE) {

                        zone.justReleased = zone.wasPressed;
                        zone.wasPressed = false;
                        zone.pressCount = 0;
                    }
                    ++i;
                }
            }
        }
    }

    /**
     * Finds the Entry for a zone's type, creating or recycling one when create is true. Table
     * types reuse the object at entries[entryCount] with held and released cleared. Type 127 uses
     * the zone's own attachedKey and marks the zone attached. Any other type, or a type not yet
     * listed when create is false, returns null.
     */
    private static Entry getEntry(Zone zone, boolean create) {

        Entry entry = null;
        int slot;

        if (zone != null) {

            byte type;

            if ((slot = typeIndex(type = zone.type)) >= 0
                    && slot < slotIndex.length) {

                int found;

                if ((found = slotIndex[slot]) >= 0) {

                    entry = entries[found];

                } else {

                    if (create) {

                        if ((entry = entries[entryCount])
                                == null) {

                            entry = new Entry();
                            entries[entryCount] = entry;

                        } else {

                            entry.released = (entry.held = false);
                        }

                        if (multiPointer) {

                            initEntry(entry);
                        }

                        entry.type = type;
                        slotIndex[slot] = entryCount;

                        ++entryCount;
                    }
                }

            } else {
                if (type == ATTACHED_KEY_TYPE) {

                    if (zone.attached) {

                        entry = zone.attachedKey;

                    } else {

                        if (create) {

                            if ((entry = zone.attachedKey) == null) {

                                entry = new Entry();
                                zone.attachedKey
                                        = entry;

                            } else {

                                entry.released = (entry.held = false);
                            }

                            if (multiPointer) {

                                initEntry(entry);
                            }

                            entry.type = type;
                            zone.attached = true;
                        }
                    }
                }
            }
        }

        return entry;
    }

    /**
     * Clears every holder flag except slot 0, which copies held, and allocates the array on first
     * use.
     */
    private static void initEntry(Entry entry) {
        if (entry.heldBy != null) {

            int i = 1;

            while (i < slotCount) {

                entry.heldBy[i] = false;
                ++i;
            }
        } else {

            entry.heldBy = new boolean[slotCount];
        }

        entry.heldBy[0] = entry.held;
    }

    /**
     * Swap-remove: with entries A, B, C, removing A moves C to index 0, updates C's slotIndex, and
     * parks A at index 2 for reuse.
     */
    private static void removeType(byte type) {

        int index;
        int found;

        if ((index = typeIndex(type)) >= 0
                && index < slotIndex.length
                && (found = slotIndex[index]) >= 0) {

            --entryCount;

            if (found < entryCount) {
                Entry swapBuffer = entries[found];
                Entry last = entries[entryCount];

                entries[found] = last;

                slotIndex[typeIndex(last.type)]
                        = found;

                entries[entryCount] = swapBuffer;
            }
            slotIndex[index] = -1;
        }
    }

    /**
     * Applies one sample to one zone; unregistered zones are handled only while the pointer is
     * down. A mode 0 zone presses its key while the touch is inside it. A mode 1 zone presses its
     * key for as long as a touch that began inside lasts, even after it leaves. Other modes turn
     * movement into repeated key taps through emitSteps.
     */
    private static void checkTouch(int index, int x, int y, boolean press, boolean edge, Zone zone, boolean registered) {
        Entry entry = null;

        if ((press || registered) && zone.active) {

            if (zone.contains(x,
                    y)) {

                if (registered) {

                    // A mode 1 zone counts as down only for a touch it already holds or for one
                    // starting now.
                    if (zone.mode != 1 || zone.slotHeld[index] || (press && edge)) {

                        zone.slotDown[index] = true;
                    }

                    // Lifting inside a zone whose key is held latches the zone and clears this
                    // slot's down flag.
                    if (!press) {
                        if ((entry = getEntry(zone, false)) != null
                                && entry.held) {

                            zone.latched = true;
                            zone.slotDown[index] = false;
                        }
                    }
                }

                if (zone.mode == 1) {

                    if (press && edge) {

                        zone.slotHeld[index] = true;
                    }

                } else {

                    if (press) {

                        if (zone.mode == 0) {

                            if (entry == null) {

                                entry = getEntry(zone, true);
                            }

                            if (entry != null) {

                                entry.pressed = true;
                            }

                        } else {

                            emitSteps(x, y, zone, zone.type);
                        }
                    }
                }
            }

            if (zone.mode == 1) {
                if (!press) {

                    if (multiPointer) {

                        // Lifting the last slot that holds a mode 1 zone latches it and clears the
                        // other slots' holder flags on its key, so clearEntry is not held back by
                        // them.
                        if (zone.slotHeld[index] && (zone.slotDown[index] || zone.latched)) {

                            if (!hasOtherSlot(zone.slotDown, zone.slotHeld, index)) {

                                if (entry == null) {

                                    entry = getEntry(zone, true);
                                }

                                if (entry != null) {

                                    int i = 0;

                                    while (i < slotCount) {
                                        if (i != index) {

                                            entry.heldBy[i] = false;
                                        }
                                        ++i;
                                    }
                                }

                                zone.latched = true;
                                zone.slotDown[index] = false;
                            }
                        }
                    }

                    zone.slotHeld[index] = false;

                } else {

                    if (zone.slotHeld[index]) {

                        if (entry == null) {

                            entry = getEntry(zone, true);
                        }

                        if (entry != null) {

                            entry.pressed = true;
                        }
                    }
                }
            } else if (zone.mode == 2
                    && edge && !press) {

                // Ending the touch forgets the last position, so the next touch starts afresh
                // instead of counting the jump between touches.
                zone.lastPos = -1;
            }
        }
    }

    /**
     * True if some slot other than skipIndex has its primary flag set and, when secondaryFlags is
     * given, its secondary flag too.
     */
    private static boolean hasOtherSlot(boolean[] primaryFlags, boolean[] secondaryFlags, int skipIndex) {

        boolean found = false;
        int i = 0;

        while (i < slotCount) {
            if (i != skipIndex) {
                if (primaryFlags[i]) {

                    if (secondaryFlags != null) {

                        if (secondaryFlags[i]) {

                            found = true;
                        }

                    } else {

                        found = true;
                    }

                    if (found) {

                        break;
                    }
                }
            }
            ++i;
        }

        return found;
    }

    /**
     * Directions 0 and 1 measure vertical movement against the zone's height, and any other
     * direction measures horizontal movement against its width; each step is a full
     * press-and-release pair.
     */
    private static void emitSteps(int x, int y, Zone zone, byte eventId) {
        int steps;

        if (zone.direction == 0
                || zone.direction == 1) {

            steps = computeRepeatCount(y, zone.height, zone, (byte) 0);

        } else {

            steps = computeRepeatCount(x, zone.width, zone, (byte) 2);
        }

        int i = 0;

        while (i < steps) {

            Engine.instance.pressKey(eventId);
            Engine.instance.releaseKey(eventId);
            ++i;
        }
    }

    /**
     * Converts movement since the last sample into steps, at rate steps per full zone length,
     * carrying the leftover in zone.fraction as 1/1024ths of a step. The first sample after a
     * reset, or one more than 50 after the previous in Engine.currentTime() units, gives 0 and
     * clears the carry.
     */
    private static int computeRepeatCount(int pos, int size, Zone zone, byte axis) {
        int count = 0;
        long now = Engine.currentTime();

        if (zone.rate > 0
                && zone.lastPos >= 0
                && now - zone.lastTime <= 50L) {

            int delta;

            // Movement counts toward decreasing coordinates when direction equals axis and toward
            // increasing ones otherwise; backward movement only clears the carry.
            if (zone.direction == axis) {

                delta = zone.lastPos - pos;

            } else {

                delta = pos - zone.lastPos;
            }

            if (delta > 0) {

                // Example: size 100, rate 5, no carry and delta 30 give scaled 150, 1 step and
                // fraction 512. A further delta of 10 turns that carry back into 10 px, so 20 px
                // give exactly 1 more step and fraction 0.
                int carry = Math.abs(zone.fraction) * size / zone.rate;

                int moved = delta + (carry / 1024) + (carry % 1024 >= 512 ? 1 : 0);

                int scaled = moved * zone.rate;

                count = moved * zone.rate / size;

                int frac = (scaled % size) * 1024 / size;

                if (zone.direction == axis) {

                    zone.fraction = (short) (-frac);

                } else {

                    zone.fraction = (short) frac;
                }

            } else {
                if (delta < 0) {

                    zone.fraction = 0;
                }
            }

        } else {

            zone.fraction = 0;
        }

        // Position and time are stored on every call, including calls that return 0.
        zone.lastTime = now;
        zone.lastPos = pos;

        return count;
    }
}
