/*
 * Turns pointer presses on screen widgets into key presses and releases on BaseCanvas.canvas.
 * handlePointerEvent moves the coordinates relative to the origin and runs processWidget on every
 * registered widget and on any extra widgets, which marks KeyState objects as pressed. onPressAll
 * or onReleaseAll then settle the held and released flags, and the last loop forwards them as
 * pressKey or releaseKey. Key states for key codes that have a slot index live in slots and are
 * found through slotIndexByKey, while type 127 widgets carry their own attachedKey. initialize
 * must run before the first event so that the slot tables exist.
 */
import java.util.Vector;

public class TouchDispatcher
{
    /**
     * Number of pointers tracked, set to 1 in the static block. It sizes every per-pointer array,
     * so a pointer index must be below it.
     */
    private static int slotCount;
    /**
     * The origin is subtracted from event coordinates before registered widgets see them; extra
     * widgets get the coordinates back in screen space.
     */
    public static int originX;
    public static int originY;
    /**
     * When set, a key is released only once no other pointer still holds it, tracked per pointer
     * in heldBy.
     */
    private static boolean multiPointer;
    private static Vector widgets;
    private static final Object lock;
    /**
     * The first activeSlots entries are live. Removed KeyState objects are parked past that point
     * and reused by getSlot.
     */
    private static KeyState[] slots;
    private static int activeSlots;
    /**
     * Maps slotIndex(keyCode) to a position in slots, or to -1 when the key has no live slot.
     */
    private static int[] slotIndexByKey;

    private TouchDispatcher() {
    }

    public static void updateOrigin() {
        setOrigin(BaseCanvas.canvas.centerX(), BaseCanvas.canvas.centerY());
    }

    public static void setOrigin(final int originX, final int originY) {
        TouchDispatcher.originX = originX;
        TouchDispatcher.originY = originY;
    }

    /**
     * Adds a widget once and gives it per-pointer arrays, plus slotHeld for mode 1. It returns
     * false for null or for a widget that is already registered.
     */
    public static boolean addWidget(final Widget widget) {
        boolean added = false;
        if (widget != null) {
            synchronized (TouchDispatcher.lock) {
                if (TouchDispatcher.widgets == null) {
                    TouchDispatcher.widgets = new Vector();
                }
                if (TouchDispatcher.widgets.indexOf(widget) < 0) {
                    TouchDispatcher.widgets.addElement(widget);
                    widget.slotDown = new boolean[TouchDispatcher.slotCount];
                    if (widget.mode == 1) {
                        widget.slotHeld = new boolean[TouchDispatcher.slotCount];
                    }
                    added = true;
                }
            }
        }
        return added;
    }

    /**
     * Types that have no slot index are rejected with 0, except 0 and 127. Type 0 drops the whole
     * list and returns 0, leaving the widgets' arrays untouched. Any other accepted type removes
     * every matching widget and returns the count.
     */
    public static int removeWidgetsOfType(final byte type) {
        int removed = 0;
        if ((type == 0 || type >= 64 || type < -64) && type != 0 && type != 127) {
            return removed;
        }
        synchronized (TouchDispatcher.lock) {
            if (TouchDispatcher.widgets != null) {
                if (type != 0) {
                    int size = TouchDispatcher.widgets.size();
                    int i = 0;
                    while (i < size) {
                        final Widget widget = (Widget)TouchDispatcher.widgets.elementAt(i);
                        if (widget.type == type) {
                            TouchDispatcher.widgets.removeElementAt(i);
                            widget.slotDown = null;
                            widget.slotHeld = null;
                            ++removed;
                            // Steps back after a removal because the next widget has shifted into
                            // index i.
                            --i;
                            --size;
                        }
                        ++i;
                    }
                }
                else {
                    TouchDispatcher.widgets = null;
                }
            }
        }
        return removed;
    }

    /**
     * The 128 entries cover every value that slotIndex can return, from 1 to 127. The tables are
     * allocated only on the first call, but the origin is refreshed on every call.
     */
    public static void initialize() {
        if (TouchDispatcher.slots == null) {
            TouchDispatcher.slots = new KeyState[128];
            TouchDispatcher.slotIndexByKey = new int[128];
            for (int i = 0; i < 128; ++i) {
                TouchDispatcher.slotIndexByKey[i] = -1;
            }
        }
        updateOrigin();
    }

    /**
     * The pressed and released flags are cleared first, so after processing they describe only
     * this event.
     */
    public static void handlePointerEvent(final int pointer, int x, int y, final boolean down, final boolean edge, final Widget[] extraWidgets) {
        if (TouchDispatcher.widgets != null || extraWidgets != null) {
            x -= TouchDispatcher.originX;
            y -= TouchDispatcher.originY;
            for (int i = 0; i < TouchDispatcher.activeSlots; ++i) {
                final KeyState keyState = TouchDispatcher.slots[i];
                keyState.pressed = false;
                keyState.released = false;
            }
            boolean handled = false;
            synchronized (TouchDispatcher.lock) {
                if (TouchDispatcher.widgets != null) {
                    handled = true;
                    final int size = TouchDispatcher.widgets.size();
                    for (int j = 0; j < size; ++j) {
                        final Widget widget = (Widget)TouchDispatcher.widgets.elementAt(j);
                        // slotDown for this pointer is rebuilt from scratch by processWidget on
                        // each event.
                        widget.slotDown[pointer] = false;
                        if (!down && widget.mode == 1) {
                            widget.slotHeld[pointer] = false;
                        }
                        processWidget(pointer, x, y, down, edge, widget, true);
                        // An attached type 127 widget has its own KeyState outside slots, which
                        // onPressAll and onReleaseAll never visit, so it is settled and mirrored
                        // into the widget here.
                        if (widget.type == Byte.MAX_VALUE && widget.attached) {
                            if (down) {
                                onSlotPress(pointer, widget.attachedKey);
                            }
                            else {
                                onSlotRelease(pointer, widget.attachedKey);
                            }
                            updateWidgetState(widget);
                        }
                    }
                }
                if (extraWidgets != null) {
                    handled = true;
                    final int length = extraWidgets.length;
                    final int screenX = x + TouchDispatcher.originX;
                    final int screenY = y + TouchDispatcher.originY;
                    for (int k = 0; k < length; ++k) {
                        processWidget(pointer, screenX, screenY, down, edge, extraWidgets[k], false);
                    }
                }
            }
            if (down) {
                if (handled) {
                    onPressAll(pointer);
                }
            }
            else {
                onReleaseAll(pointer);
            }
            // A released slot is removed, and removeSlot moves the last live slot into its place,
            // so l is stepped back to visit that slot too.
            for (int l = 0; l < TouchDispatcher.activeSlots; ++l) {
                final KeyState keyState = TouchDispatcher.slots[l];
                if (keyState.pressed) {
                    BaseCanvas.canvas.pressKey(keyState.keyCode);
                }
                else if (keyState.released) {
                    BaseCanvas.canvas.releaseKey(keyState.keyCode);
                    removeSlot(keyState.keyCode);
                    --l;
                }
            }
        }
    }

    /**
     * pressCount stops at 127. A release detaches the key, so the next press gets fresh state from
     * getSlot. justReleased is set only when a press came first.
     */
    private static void updateWidgetState(final Widget widget) {
        if (widget.attachedKey.pressed) {
            if (widget.pressCount < 127) {
                ++widget.pressCount;
            }
            widget.wasPressed = true;
            widget.justReleased = false;
        }
        else if (widget.attachedKey.released) {
            widget.attached = false;
            if (widget.wasPressed) {
                widget.justReleased = true;
                widget.wasPressed = false;
            }
        }
    }

    private static void onPressAll(final int pointer) {
        for (int i = 0; i < TouchDispatcher.activeSlots; ++i) {
            onSlotPress(pointer, TouchDispatcher.slots[i]);
        }
    }

    /**
     * With one pointer, a key marked pressed becomes held, and later presses during the hold are
     * cleared, so pressKey fires once per hold. A held key that is not pressed again is flagged
     * released; held stays set until getSlot reuses the state. With several pointers, each pointer
     * sets or clears its own bit in heldBy, and a release waits for all of them.
     */
    private static void onSlotPress(final int pointer, final KeyState keyState) {
        if (TouchDispatcher.multiPointer) {
            if (!keyState.pressed) {
                keyState.heldBy[pointer] = false;
                if (keyState.held) {
                    keyState.released = true;
                    for (int i = 0; i < TouchDispatcher.slotCount; ++i) {
                        if (i != pointer && keyState.heldBy[i]) {
                            keyState.released = false;
                            break;
                        }
                    }
                }
            }
            else {
                keyState.heldBy[pointer] = true;
                keyState.pressed = !keyState.held;
            }
        }
        else {
            keyState.released = (keyState.held && !keyState.pressed);
            keyState.pressed &= !keyState.held;
        }
        keyState.held |= keyState.pressed;
    }

    private static void onReleaseAll(final int pointer) {
        for (int i = 0; i < TouchDispatcher.activeSlots; ++i) {
            onSlotRelease(pointer, TouchDispatcher.slots[i]);
        }
    }

    /**
     * A key that is not held can never report released. Once a release takes effect, both held and
     * pressed are cleared.
     */
    private static void onSlotRelease(final int pointer, final KeyState keyState) {
        if (keyState.held) {
            keyState.released = true;
            if (TouchDispatcher.multiPointer) {
                keyState.heldBy[pointer] = false;
                for (int i = 0; i < TouchDispatcher.slotCount; ++i) {
                    if (i != pointer && keyState.heldBy[i]) {
                        keyState.released = false;
                        break;
                    }
                }
            }
            if (keyState.released) {
                keyState.held = (keyState.pressed = false);
            }
        }
        else {
            keyState.released = false;
        }
    }

    /**
     * A widget is active this frame if it was latched or its pointer is down; with several
     * pointers, any down pointer counts, because -1 excludes none. latched is cleared here, so it
     * lasts for one call. Type 127 widgets then get onFrame.
     */
    public static void latchWidgets() {
        synchronized (TouchDispatcher.lock) {
            if (TouchDispatcher.widgets != null) {
                for (int size = TouchDispatcher.widgets.size(), i = 0; i < size; ++i) {
                    final Widget widget = (Widget)TouchDispatcher.widgets.elementAt(i);
                    if (TouchDispatcher.multiPointer) {
                        widget.active = (widget.latched || hasOtherActive(widget.slotDown, null, -1));
                    }
                    else {
                        widget.active = (widget.latched || widget.slotDown[0]);
                    }
                    widget.latched = false;
                    if (widget.type == Byte.MAX_VALUE) {
                        widget.onFrame();
                    }
                }
            }
        }
    }

    /**
     * Every held key is released on the canvas before the slots are dropped, so no key stays down.
     * The KeyState objects stay in slots for reuse. A press in progress on a type 127 widget ends
     * as justReleased, and its key is detached so the next press gets fresh state from getSlot.
     */
    public static void resetAll() {
        synchronized (TouchDispatcher.lock) {
            if (TouchDispatcher.activeSlots > 0) {
                for (int length = TouchDispatcher.slotIndexByKey.length, i = 0; i < length; ++i) {
                    if (TouchDispatcher.slotIndexByKey[i] >= 0) {
                        TouchDispatcher.slotIndexByKey[i] = -1;
                    }
                }
                for (int j = 0; j < TouchDispatcher.activeSlots; ++j) {
                    final KeyState keyState = TouchDispatcher.slots[j];
                    if (keyState.held) {
                        BaseCanvas.canvas.releaseKey(keyState.keyCode);
                    }
                }
                TouchDispatcher.activeSlots = 0;
            }
            if (TouchDispatcher.widgets != null) {
                for (int size = TouchDispatcher.widgets.size(), k = 0; k < size; ++k) {
                    final Widget widget = (Widget)TouchDispatcher.widgets.elementAt(k);
                    widget.active = false;
                    widget.latched = false;
                    for (int l = 0; l < TouchDispatcher.slotCount; ++l) {
                        widget.slotDown[l] = false;
                        if (widget.mode == 1) {
                            widget.slotHeld[l] = false;
                        }
                    }
                    if (widget.type == Byte.MAX_VALUE) {
                        widget.attached = false;
                        widget.justReleased = widget.wasPressed;
                        widget.wasPressed = false;
                        widget.pressCount = 0;
                        widget.holdTicks = 0;
                        widget.tapDown = false;
                        widget.tapUp = false;
                    }
                }
            }
        }
    }

    /**
     * Returns the live state for the widget's key. If there is none and create is set, it claims
     * the next position in slots, reusing a parked object with its released and held flags
     * cleared. Type 127 widgets use their own attachedKey instead. Any other type without a slot
     * index gets null.
     */
    private static KeyState getSlot(final Widget widget, final boolean create) {
        KeyState attachedKey = null;
        if (widget != null) {
            final byte type = widget.type;
            final int slotIndex = slotIndex(type);
            if (slotIndex >= 0 && slotIndex < TouchDispatcher.slotIndexByKey.length) {
                final int index = TouchDispatcher.slotIndexByKey[slotIndex];
                if (index >= 0) {
                    attachedKey = TouchDispatcher.slots[index];
                }
                else if (create) {
                    attachedKey = TouchDispatcher.slots[TouchDispatcher.activeSlots];
                    if (attachedKey == null) {
                        attachedKey = new KeyState();
                        TouchDispatcher.slots[TouchDispatcher.activeSlots] = attachedKey;
                    }
                    else {
                        attachedKey.released = false;
                        attachedKey.held = false;
                    }
                    if (TouchDispatcher.multiPointer) {
                        initSlotBits(attachedKey);
                    }
                    attachedKey.keyCode = type;
                    TouchDispatcher.slotIndexByKey[slotIndex] = TouchDispatcher.activeSlots++;
                }
            }
            else if (type == Byte.MAX_VALUE) {
                if (widget.attached) {
                    attachedKey = widget.attachedKey;
                }
                else if (create) {
                    attachedKey = widget.attachedKey;
                    if (attachedKey == null) {
                        attachedKey = new KeyState();
                        widget.attachedKey = attachedKey;
                    }
                    else {
                        attachedKey.released = false;
                        attachedKey.held = false;
                    }
                    if (TouchDispatcher.multiPointer) {
                        initSlotBits(attachedKey);
                    }
                    attachedKey.keyCode = type;
                    widget.attached = true;
                }
            }
        }
        return attachedKey;
    }

    /**
     * Other pointers' bits are cleared, and pointer 0 inherits the key's current held flag.
     */
    private static void initSlotBits(final KeyState keyState) {
        if (keyState.heldBy != null) {
            for (int i = 1; i < TouchDispatcher.slotCount; ++i) {
                keyState.heldBy[i] = false;
            }
        }
        else {
            keyState.heldBy = new boolean[TouchDispatcher.slotCount];
        }
        keyState.heldBy[0] = keyState.held;
    }

    /**
     * Removal swaps with the last live slot. Example: with A, B, C live and B removed, activeSlots
     * drops to 2, C moves to position 1 and its mapping is updated, and B is parked at position 2
     * for reuse.
     */
    private static void removeSlot(final byte keyCode) {
        final int slotIndex = slotIndex(keyCode);
        if (slotIndex < 0 || slotIndex >= TouchDispatcher.slotIndexByKey.length) {
            return;
        }
        final int index = TouchDispatcher.slotIndexByKey[slotIndex];
        if (index < 0) {
            return;
        }
        --TouchDispatcher.activeSlots;
        if (index < TouchDispatcher.activeSlots) {
            final KeyState removed = TouchDispatcher.slots[index];
            final KeyState last = TouchDispatcher.slots[TouchDispatcher.activeSlots];
            TouchDispatcher.slots[index] = last;
            TouchDispatcher.slotIndexByKey[slotIndex(last.keyCode)] = index;
            TouchDispatcher.slots[TouchDispatcher.activeSlots] = removed;
        }
        TouchDispatcher.slotIndexByKey[slotIndex] = -1;
    }

    // key codes 1..63 map to themselves, -64..-1 to 64..127; anything else has no slot
    private static int slotIndex(final byte keyCode) {
        int index = keyCode;
        if (keyCode == 0 || keyCode >= 64 || keyCode < -64) {
            index = -1;
        }
        else if (keyCode < 0) {
            // Example: key code -5 gives 63 + 5 = 68.
            index = 63 - keyCode;
        }
        return index;
    }

    /**
     * Extra (unregistered) widgets only react to presses and never touch slotDown or slotHeld.
     * Mode 0 presses its key while the pointer is over the widget. Mode 1 starts a hold on a press
     * edge and keeps the key pressed even if the pointer slides off; an extra mode 1 widget, which
     * has no slotHeld, presses its key only while the pointer is over it. Other modes fire repeats.
     */
    private static void processWidget(final int pointer, final int x, final int y, final boolean down, final boolean edge, final Widget widget, final boolean registered) {
        // Releases reach only registered widgets; extra widgets react to presses alone.
        if ((down || registered) && widget.enabled) {
            KeyState keyState = null;
            if (widget.contains(x, y)) {
                if (registered) {
                    // A mode 1 widget counts as down for this pointer only while a hold that began
                    // on it continues, or on a press edge. Other modes count whenever the pointer
                    // is inside.
                    if (widget.mode != 1 || widget.slotHeld[pointer] || (down && edge)) {
                        widget.slotDown[pointer] = true;
                    }
                    // A release over a widget whose key is still held latches the widget for
                    // latchWidgets and clears its slotDown.
                    if (!down) {
                        if (keyState == null) {
                            keyState = getSlot(widget, false);
                        }
                        if (keyState != null && keyState.held) {
                            widget.latched = true;
                            widget.slotDown[pointer] = false;
                        }
                    }
                }
                if (widget.mode == 1) {
                    if (down && edge && registered) {
                        widget.slotHeld[pointer] = true;
                    }
                }
                else if (down) {
                    if (widget.mode == 0) {
                        if (keyState == null) {
                            keyState = getSlot(widget, true);
                        }
                        if (keyState != null) {
                            keyState.pressed = true;
                        }
                    }
                    else {
                        // Modes other than 0 and 1 turn pointer movement into repeated key taps.
                        fireRepeat(pointer, x, y, widget, widget.type);
                    }
                }
            }
            if (widget.mode == 1) {
                if (down) {
                    if (registered ? widget.slotHeld[pointer] : widget.contains(x, y)) {
                        if (keyState == null) {
                            keyState = getSlot(widget, true);
                        }
                        if (keyState != null) {
                            keyState.pressed = true;
                        }
                    }
                }
                else {
                    // On a multi-pointer release, a widget held by this pointer with no other
                    // pointer both down and holding it is latched, and every other pointer's bit
                    // on its key is cleared.
                    if (TouchDispatcher.multiPointer && widget.slotHeld[pointer] && (widget.slotDown[pointer] || widget.latched) && !hasOtherActive(widget.slotDown, widget.slotHeld, pointer)) {
                        if (keyState == null) {
                            keyState = getSlot(widget, true);
                        }
                        if (keyState != null) {
                            for (int i = 0; i < TouchDispatcher.slotCount; ++i) {
                                if (i != pointer) {
                                    keyState.heldBy[i] = false;
                                }
                            }
                        }
                        widget.latched = true;
                        widget.slotDown[pointer] = false;
                    }
                    widget.slotHeld[pointer] = false;
                }
            }
            else if (widget.mode == 2 && edge && !down) {
                // A mode 2 release edge resets lastPos, so the next drag starts fresh and fires no
                // repeats on its first move.
                widget.lastPos = Integer.MIN_VALUE;
            }
        }
    }

    /**
     * A pointer of -1 matches no index, so every pointer is checked. A null held array ignores the
     * hold flags.
     */
    private static boolean hasOtherActive(final boolean[] down, final boolean[] held, final int pointer) {
        boolean found = false;
        for (int i = 0; i < TouchDispatcher.slotCount; ++i) {
            if (i != pointer && down[i] && (held == null || held[i])) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Directions 0 and 1 measure movement along y; any other direction measures along x. Each
     * counted step sends an immediate press and release pair.
     */
    private static void fireRepeat(final int pointer, final int x, final int y, final Widget widget, final byte keyCode) {
        int count;
        if (widget.direction == 0 || widget.direction == 1) {
            count = computeRepeatCount(y, widget.height, widget, (byte)0);
        }
        else {
            count = computeRepeatCount(x, widget.width, widget, (byte)2);
        }
        for (int i = 0; i < count; ++i) {
            BaseCanvas.canvas.pressKey(keyCode);
            BaseCanvas.canvas.releaseKey(keyCode);
        }
    }

    /**
     * Converts movement since the last call into whole steps of size / rate pixels, carrying the
     * leftover in fraction as 1024ths of a step. Example: size 100 and rate 10 give 10 px steps. A
     * move of 25 px yields 2 steps and fraction 512. A following 6 px move adds the carried 5 px,
     * giving 1 step and fraction 102.
     */
    private static int computeRepeatCount(final int pos, final int size, final Widget widget, final byte axis) {
        int count = 0;
        final long currentTimeMillis = BaseCanvas.currentTimeMillis();
        // Steps are counted only when rate is positive, a previous position exists, and the last
        // call was at most 50 ms ago; otherwise the fraction is reset. The time and position are
        // stored on every call.
        if (widget.rate > 0 && widget.lastPos != Integer.MIN_VALUE && currentTimeMillis - widget.lastTime <= 50L) {
            int delta;
            if (widget.direction == axis) {
                delta = widget.lastPos - pos;
            }
            else {
                delta = pos - widget.lastPos;
            }
            if (delta > 0) {
                final int carry = Math.abs(widget.fraction) * size / widget.rate;
                final int scaled = (delta + (carry / 1024 + ((carry % 1024 >= 512) ? 1 : 0))) * widget.rate;
                count = scaled / size;
                final int remainder = scaled % size * 1024 / size;
                // When direction equals the axis, movement toward smaller coordinates counts, and
                // the fraction is kept negative; movement the other way resets it.
                if (widget.direction == axis) {
                    widget.fraction = (short)(-remainder);
                }
                else {
                    widget.fraction = (short)remainder;
                }
            }
            else if (delta < 0) {
                widget.fraction = 0;
            }
        }
        else {
            widget.fraction = 0;
        }
        widget.lastTime = currentTimeMillis;
        widget.lastPos = pos;
        return count;
    }

    static {
        TouchDispatcher.slotCount = 1;
        lock = new Object();
    }
}
