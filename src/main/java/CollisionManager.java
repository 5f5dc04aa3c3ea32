import java.util.Vector;

public final class CollisionManager {

    static final class Entry {

        public byte type;

        public boolean held;
        public boolean present;

        public boolean remove;

        public boolean[] slots;
    }

    private static final Object lock = new Object();

    private CollisionManager() {
    }

    private static boolean exclusive;

    public static void resetOrigin() {

        setOrigin(Engine.instance.offsetX, Engine.instance.offsetY);
    }

    private static void setOrigin(int deltaX, int deltaY) {

        originX = deltaX;
        originY = deltaY;
    }

    private static Vector items;

    public static boolean register(Zone zone) {

        boolean associated = false;

        if (zone != null) {

            synchronized (lock) {

                if (items == null) {

                    items = new Vector();
                }

                if (items.indexOf(zone) < 0) {

                    items.addElement(zone);

                    zone.flagsA = new boolean[slotCount];

                    if (zone.subtype == 1) {

                        zone.flagsB = new boolean[slotCount];
                    }

                    associated = true;
                }
            }
        }

        return associated;
    }

    public static int unregisterType(byte type) {

        int count = 0;

        if ((type != 0 && type < 64 && type >= -64) || (type == 0 || type == 127)) {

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
                                zone.flagsA = (zone.flagsB = null);

                                ++count;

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

    private static final int MAX_TOUCH_TYPES = 128;

    private static final int TOUCH_ENTRY_CALLBACK = 127;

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

    public static void updateAll(int slot, int deltaX, int deltaY, boolean press, boolean skipExtra, Zone[] extraZones) {

        int i;
        Entry entry;

        if (items != null || extraZones != null) {

            int cachedX = deltaX - originX;
            int cachedY = deltaY - originY;

            i = 0;

            while (i < entryCount) {

                entry = entries[i];
                entry.present = false;

                entry.remove = false;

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

                        zone.flagsA[slot] = false;

                        if (!press && zone.subtype == 1) {
                            zone.flagsB[slot] = false;
                        }

                        checkTouch(slot, cachedX, cachedY, press, skipExtra, zone, true);

                        if (zone.type == TOUCH_ENTRY_CALLBACK && zone.dirty) {

                            if (press) {

                                markEntry(slot, zone.callback);

                            } else {

                                clearEntry(slot, zone.callback);
                            }
                            updateState(zone);
                        }
                    }
                }

                if (extraZones != null) {

                    hasTouched = true;
                    i = 0;

                    length = extraZones.length;

                    cachedX += originX;
                    cachedY += originY;

                    while (i < length) {

                        checkTouch(slot, cachedX, cachedY, press, skipExtra, extraZones[i], false);
                        ++i;
                    }
                }
            }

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

                if (entry.present) {

                    Engine.instance.pressKey(entry.type);

                } else if (entry.remove) {

                    Engine.instance.releaseKey(entry.type);
                    removeType(entry.type);

                    --i;
                }
                ++i;
            }
        }
    }

    private static void updateState(Zone zone) {

        if (zone.callback.present) {

            if (zone.phase < TOUCH_ENTRY_CALLBACK) {
                ++zone.phase;
            }

            zone.paused = true;
            zone.busy = false;

        } else {

            if (zone.callback.remove) {

                zone.dirty = false;

                if (zone.paused) {

                    zone.busy = true;
                    zone.paused = false;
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

    private static void markEntry(int skipIndex, Entry entry) {

        if (exclusive) {
            if (!entry.present) {

                entry.slots[skipIndex] = false;

                if (entry.held) {
                    entry.remove = true;

                    int i = 0;

                    while (i < slotCount) {
                        if (i != skipIndex) {

                            if (entry.slots[i]) {

                                entry.remove = false;

                                break;
                            }
                        }

                        ++i;
                    }
                }
            } else {

                entry.slots[skipIndex] = true;
                entry.present = !entry.held;
            }

        } else {

            entry.remove = entry.held
                    && !entry.present;

            entry.present &= !entry.held;
        }

        entry.held |= entry.present;
    }

    private static void clearAll(int slot) {
        int i = 0;

        while (i < entryCount) {

            clearEntry(slot, entries[i]);
            ++i;
        }
    }

    private static void clearEntry(int skipIndex, Entry entry) {
        if (entry.held) {

            entry.remove = true;

            if (exclusive) {

                entry.slots[skipIndex] = false;

                int i = 0;

                while (i < slotCount) {
                    if (i != skipIndex) {

                        if (entry.slots[i]) {

                            entry.remove = false;

                            break;
                        }
                    }

                    ++i;
                }
            }

            if (entry.remove) {

                entry.present = false;
                entry.held = false;
            }

        } else {

            entry.remove = false;
        }
    }

    public static void resetFlags() {

        synchronized (lock) {

            if (items != null) {
                int i = 0;

                int length = items.size();

                while (i < length) {
                    Zone zone;

                    zone = (Zone) items.elementAt(i);
                    zone.flagB = false;

                    if (zone.type == TOUCH_ENTRY_CALLBACK) {

                        zone.reset();
                    }
                    ++i;
                }
            }
        }
    }

    public static void clear() {

        synchronized (lock) {

            if (entryCount > 0) {

                int i;
                int total = slotIndex.length;

                i = 0;

                while (i < total) {

                    int index;

                    if ((index = slotIndex[i]) >= 0) {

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

                    (zone = (Zone) items.elementAt(i)).flagB = false;

                    int slot = 0;

                    while (slot < slotCount) {

                        zone.flagsA[slot] = false;

                        if (zone.subtype == 1) {

                            zone.flagsB[slot] = false;
                        }
                        ++slot;
                    }

                    if (zone.type == TOUCH_ENTRY_CALLBACK) {

                        zone.busy = zone.paused;
                        zone.paused = false;
                        zone.phase = 0;
                    }
                    ++i;
                }
            }
        }
    }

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

                            entry.remove = (entry.held = false);
                        }

                        if (exclusive) {

                            initEntry(entry);
                        }

                        entry.type = type;
                        slotIndex[slot] = entryCount;

                        ++entryCount;
                    }
                }

            } else {
                if (type == TOUCH_ENTRY_CALLBACK) {

                    if (zone.dirty) {

                        entry = zone.callback;

                    } else {

                        if (create) {

                            if ((entry = zone.callback) == null) {

                                entry = new Entry();
                                zone.callback
                                        = entry;

                            } else {

                                entry.remove = (entry.held = false);
                            }

                            if (exclusive) {

                                initEntry(entry);
                            }

                            entry.type = type;
                            zone.dirty = true;
                        }
                    }
                }
            }
        }

        return entry;
    }

    private static void initEntry(Entry entry) {
        if (entry.slots != null) {

            int i = 1;

            while (i < slotCount) {

                entry.slots[i] = false;
                ++i;
            }
        } else {

            entry.slots = new boolean[slotCount];
        }

        entry.slots[0] = entry.held;
    }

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

    private static void checkTouch(int index, int cachedX, int cachedY, boolean press, boolean skipExtra, Zone zone, boolean isCached) {
        Entry entry = null;

        if ((press || isCached) && zone.active) {

            if (zone.contains(cachedX,
                    cachedY)) {

                if (isCached) {

                    if (zone.subtype != 1 || zone.flagsB[index] || (press && skipExtra)) {

                        zone.flagsA[index] = true;
                    }

                    if (!press) {
                        if ((entry = getEntry(zone, false)) != null
                                && entry.held) {

                            zone.flagB = true;
                            zone.flagsA[index] = false;
                        }
                    }
                }

                if (zone.subtype == 1) {

                    if (press && skipExtra) {

                        zone.flagsB[index] = true;
                    }

                } else {

                    if (press) {

                        if (zone.subtype == 0) {

                            if (entry == null) {

                                entry = getEntry(zone, true);
                            }

                            if (entry != null) {

                                entry.present = true;
                            }

                        } else {

                            emitSteps(cachedX, cachedY, zone, zone.type);
                        }
                    }
                }
            }

            if (zone.subtype == 1) {
                if (!press) {

                    if (exclusive) {

                        if (zone.flagsB[index] && (zone.flagsA[index] || zone.flagB)) {

                            if (!hasOtherSlot(zone.flagsA, zone.flagsB, index)) {

                                if (entry == null) {

                                    entry = getEntry(zone, true);
                                }

                                if (entry != null) {

                                    int i = 0;

                                    while (i < slotCount) {
                                        if (i != index) {

                                            entry.slots[i] = false;
                                        }
                                        ++i;
                                    }
                                }

                                zone.flagB = true;
                                zone.flagsA[index] = false;
                            }
                        }
                    }

                    zone.flagsB[index] = false;

                } else {

                    if (zone.flagsB[index]) {

                        if (entry == null) {

                            entry = getEntry(zone, true);
                        }

                        if (entry != null) {

                            entry.present = true;
                        }
                    }
                }
            } else if (zone.subtype == 2
                    && skipExtra && !press) {

                zone.count = -1;
            }
        }
    }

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

    private static void emitSteps(int x, int y, Zone zone, byte eventId) {
        int steps;

        if (zone.state == 0
                || zone.state == 1) {

            steps = computeSpeed(y, zone.height, zone, (byte) 0);

        } else {

            steps = computeSpeed(x, zone.width, zone, (byte) 2);
        }

        int i = 0;

        while (i < steps) {

            Engine.instance.pressKey(eventId);
            Engine.instance.releaseKey(eventId);
            ++i;
        }
    }

    private static int computeSpeed(int delta, int remaining, Zone zone, byte sign) {
        int frames = 0;
        long now = Engine.currentTime();

        if (zone.timer > 0
                && zone.count >= 0
                && now - zone.startTime <= 50L) {

            int travelled;

            if (zone.state == sign) {

                travelled = zone.count - delta;

            } else {

                travelled = delta - zone.count;
            }

            if (travelled > 0) {

                int stepSize = Math.abs(zone.offset) * remaining / zone.timer;

                int traveled = travelled + (stepSize / 1024) + (stepSize % 1024 >= 512 ? 1 : 0);

                int dt = traveled * zone.timer;

                frames = traveled * zone.timer / remaining;

                int frac = (dt % remaining) * 1024 / remaining;

                if (zone.state == sign) {

                    zone.offset = (short) (-frac);

                } else {

                    zone.offset = (short) frac;
                }

            } else {
                if (travelled < 0) {

                    zone.offset = 0;
                }
            }

        } else {

            zone.offset = 0;
        }

        zone.startTime = now;
        zone.count = delta;

        return frames;
    }
}
