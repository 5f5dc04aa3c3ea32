#!/usr/bin/env python3
"""Writes the placeholder resources in src/main/resources (not the fonts 1032/1034).

Formats: sprite sets as SpriteSet.load(int) reads them, frames files as
u16 S + S*10 s16 records + one PNG, string table as StringTable reads it,
images as plain PNGs, three short MIDI files. Every picture is a plain colour rectangle.
Run from the repository root: python3 tools/genres.py
"""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')

def png(w, h, rows):
    """rows: list of h lists of (r,g,b); written as an 8-bit palette PNG."""
    pal = []
    for row in rows:
        for c in row:
            if c not in pal:
                pal.append(c)
    raw = b''.join(b'\0' + bytes(pal.index(c) for c in row) for row in rows)
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', b''.join(bytes(c) for c in pal)) + chunk(b'IDAT', zlib.compress(raw, 9))
            + chunk(b'IEND', b''))

def solid(w, h, c):
    return png(w, h, [[c] * w] * h)

def V(v):  # freadValue: byte, 0xFF escapes a u16
    return bytes([v]) if 0 <= v < 255 else b'\xff' + struct.pack('>H', v)

def S(v):  # freadInt: signed byte, 0x80 escapes an s16
    return struct.pack('>b', v) if -127 <= v <= 127 else b'\x80' + struct.pack('>h', v)

class Sheet:
    """frames: composite frames, each (pieces, boxes); piece = (x,y,w,h,colour), box = (x,y,w,h,kind).
    anims: (repeat, [(frame, duration, dx, dy), ...]); repeat -1 loops, 1 plays once."""
    def __init__(self):
        self.frames, self.anims = [], []
    def frame(self, pieces=(), boxes=()):
        self.frames.append((list(pieces), list(boxes)))
        return len(self.frames) - 1
    def anim(self, steps, repeat=-1):
        self.anims.append((repeat, steps))
        return len(self.anims) - 1
    def block(self, rect, colour, kind=None):  # one frame whose piece is also its box
        return self.frame([rect + (colour,)], [] if kind is None else [rect + (kind,)])
    def simple(self, frames, repeat=-1, dur=80):  # an anim showing the given frames, one per step
        return self.anim([(f, dur, 0, 0) for f in frames], repeat)

    def layout(self):
        durs = sorted({d for _, st in self.anims for _, d, _, _ in st})
        steps = [s for _, st in self.anims for s in st]
        pieces = [p for ps, _ in self.frames for p in ps]
        boxes = [b for _, bs in self.frames for b in bs]
        # SpriteFrames: one per (w, h, colour); source = top-left of that colour's band in the PNG
        colours = []
        for p in pieces:
            if p[4] not in colours:
                colours.append(p[4])
        band_h = [max([p[3] for p in pieces if p[4] == c]) for c in colours]
        band_y = [sum(band_h[:i]) for i in range(len(colours))]
        width = max([p[2] for p in pieces] + [1])
        sf = []
        for p in pieces:
            key = (p[2], p[3], p[4])
            if key not in sf:
                sf.append(key)
        out = b'\0' + struct.pack('>H', len(self.anims))
        out += b''.join(V(len(st)) for _, st in self.anims)
        out += b''.join(S(r) for r, _ in self.anims)
        out += b''.join(V(durs.index(d)) for _, d, _, _ in steps)
        out += b''.join(V(f) for f, _, _, _ in steps)
        out += b''.join(S(dx) for _, _, dx, _ in steps)
        out += b''.join(S(dy) for _, _, _, dy in steps)
        out += struct.pack('>H', len(self.frames))
        out += b''.join(V(len(ps)) for ps, _ in self.frames)
        out += b'\0' * ((len(pieces) + 3) // 4)  # flip bits: none
        out += b''.join(V(sf.index((p[2], p[3], p[4]))) for p in pieces)
        out += b''.join(S(p[0]) for p in pieces)
        out += b''.join(S(p[1]) for p in pieces)
        out += b''.join(V(len(bs)) for _, bs in self.frames)
        out += b''.join(S(b[0]) for b in boxes)
        out += b''.join(S(b[1]) for b in boxes)
        out += b''.join(V(b[2]) for b in boxes)
        out += b''.join(V(b[3]) for b in boxes)
        out += b''.join(V(b[4]) for b in boxes)
        out += struct.pack('>H', len(durs)) + b''.join(V(d) for d in durs)
        fr = struct.pack('>H', len(sf))
        for w, h, c in sf:
            fr += struct.pack('>10h', 0, 0, 0, band_y[colours.index(c)], w, h, 0, 0, 0, 0)
        rows = [[c] * width for c, h in zip(colours, band_h) for _ in range(h)] or [[(0, 0, 0)]]
        return out, fr + png(width, len(rows), rows)

def save(name, data):
    with open(os.path.join(OUT, str(name)), 'wb') as f:
        f.write(data)

def save_sheet(lid, fid, sh):
    lay, fr = sh.layout()
    save(lid, lay)
    save(fid, fr)

# ---------------------------------------------------------------- colours
RED, DRED, GREEN, DGREEN, BLUE, DBLUE = (220, 40, 40), (120, 20, 20), (40, 190, 60), (20, 100, 30), (50, 90, 220), (20, 40, 120)
YEL, DYEL, ORA, PUR, CYAN, GREY = (250, 220, 40), (170, 140, 20), (240, 140, 30), (140, 60, 180), (40, 200, 210), (110, 110, 110)
DGREY, LGREY, WHITE, BROWN, PINK, NAVY, TEAL = (50, 50, 55), (180, 180, 190), (240, 240, 240), (120, 80, 40), (240, 120, 180), (25, 30, 70), (20, 120, 120)

def player():
    """Anchor = feet centre, drawn and boxed at (60, 400). Ground frames: one box kind 1 (body).
    Air frames: feet box kind 0 (stomps thugs) then body box kind 1 (hurt by thugs)."""
    sh = Sheet()
    def stand(c, h=72, w=24):
        return sh.block((-w // 2, -h, w, h), c, 1)
    def air(lift, c=BLUE):
        f = (-12, -lift - 20, 24, 20)
        b = (-12, -lift - 72, 24, 52)
        return sh.frame([f + (DBLUE,), b + (c,)], [f + (0,), b + (1,)])
    run = [stand(BLUE), stand((70, 110, 240))]
    JUMP_LIFTS = [0, 35, 62, 82, 92, 92, 82, 62, 35, 0]
    TRAIN_JUMP_LIFTS = [0, 38, 66, 86, 96, 96, 86, 66, 38, 0]
    DOUBLE_JUMP_LIFTS = [10, 55, 85, 105, 115, 115, 100, 66, 30, 0]
    slide = sh.block((-16, -24, 32, 24), BLUE, 1)
    lie = sh.block((-24, -16, 48, 16), RED, 1)
    def alt(a, b, n=10):
        return [(a, b)[i % 2] for i in range(n)]
    def bike(lift):
        return sh.block((-18, -lift - 60, 36, 60), ORA, 1)
    anims = {
        0: (alt(*run), -1),                                   # run
        1: (alt(stand(TEAL), stand(CYAN)), -1),               # idle (action 17)
        2: ([run[0]] * 10, -1),                               # unused
        3: ([air(l) for l in JUMP_LIFTS], 1),                         # jump (action 1)
        4: ([air(l, PUR) for l in TRAIN_JUMP_LIFTS], 1),                    # jump near a train car (action 23)
        5: ([air(l, CYAN) for l in DOUBLE_JUMP_LIFTS], 1),                   # double jump (action 22)
        6: ([slide] * 10, 1),                                 # slide (action 2)
        7: (alt(stand(RED), stand(DRED)), -1),                # trapped (action 8)
        8: (alt(bike(0), sh.block((-18, -60, 36, 60), (250, 180, 90), 1)), -1),  # bike (9)
        9: (alt(stand(DGREEN), stand(GREEN)), -1),            # mask run (11)
        10: ([stand(ORA, 60)] * 10, 1),                       # trip (4)
        11: (alt(stand(YEL, 64), stand(DYEL, 64)), 1),        # stumble (3)
        12: ([run[0]] * 10, -1),                              # unused
        13: ([stand(RED, 50)] * 3 + [lie] * 7, 1),            # fall (6), then speed 0
        14: ([bike(l) for l in JUMP_LIFTS], 1),                       # bike jump (10)
        15: (alt(stand(WHITE), stand(LGREY)), -1),            # glide (12, 13)
        16: (alt(stand(PINK), stand((250, 160, 200))), -1),   # skates (18)
        17: ([air(l, PINK) for l in JUMP_LIFTS], 1),                  # skates jump (19)
        18: ([sh.block((-16, -24, 32, 24), PINK, 1)] * 10, 1),  # skates slide (20)
        19: (alt(stand(GREEN), stand(YEL)), 1),               # fight won (15)
        20: (alt(stand(WHITE), stand(GREY)), -1),             # glide down (14)
        22: ([stand(DRED, 60)] * 4 + [lie] * 6, 1),           # knocked out (7), then speed 0
        23: ([run[0]] * 10, -1),                              # unused
    }
    for a in range(24):
        if a == 21:   # fight (5): steps 0-3 are the 4 x 240 ms reaction window, then 4 short steps
            f = [stand(ORA), stand(RED)]
            sh.anim([(f[i % 2], 240 if i < 4 else 80, 0, 0) for i in range(8)], 1)
        else:
            fr, rep = anims[a]
            sh.simple(fr, rep)
    shadow = sh.frame([(-14, -6, 28, 6, DGREY)])
    for a in range(24, 28):   # shadows of 3/5, 4, 0, 1: 12 steps >= every body anim
        sh.simple([shadow] * 12)
    save_sheet(10240, 10241, sh)

def chaser():
    """Anchor (chaserX, 400); body to the right of the anchor so it reaches the player when caught."""
    sh = Sheet()
    run = [sh.block((0, -70, 24, 70), DRED, 0), sh.block((0, -70, 24, 70), RED, 0)]
    sh.simple([run[i % 2] for i in range(8)])                                           # 0 run
    sh.simple([sh.block((0, -70 - l, 24, 70), DRED, 0) for l in [0, 30, 50, 60, 60, 50, 30, 0]], 1)  # 1 jump
    sh.simple([sh.block((0, -70, 34, 70), RED, 0)] * 8, 1)                              # 2 grab
    sh.simple([sh.block((0, -40, 28, 40), DRED, 0)] * 8, 1)                             # 3 duck
    sh.simple([sh.block((0, -16, 44, 16), DRED, 0)] * 8, 1)                             # 4 fall
    shadow = sh.frame([(0, -6, 28, 6, DGREY)])
    for a in range(3):                                                                  # 5-7 shadows
        sh.simple([shadow] * 8)
    save_sheet(11264, 11266, sh)
    art = Sheet()   # game-over pictures, one per deathCause 0-3, drawn centred at (120, 190)
    fs = [art.block((-30, -30, 60, 60), c) for c in (RED, ORA, PUR, DRED)]
    art.simple([fs[0]])
    save_sheet(2048, 2049, art)

def LOW(h, w):   # obstacle box standing on the player's ground (y 400) for the 380 baseline
    return (-w // 2, 20 - h, w, h)

HIGH = (-20, -80, 40, 68)   # screen y 300..368: run into it, slide (top 376) under it

def obstacles():
    """Obstacle sheet 11265, anchor (x, 380); type 8 drawn at its baseY, boxed at 415."""
    sh = Sheet()
    empty = sh.frame()
    def body(rect, c, kind, c2=None):
        return sh.simple([sh.block(rect, c, kind), sh.block(rect, c2 or c, kind)])
    fall = (-15, -30, 30, 30)   # drawn rect of type 8 (anchor at its falling baseY, 400 once landed)
    box8 = (-15, -45, 30, 30)   # the same rect seen from the 415 baseline
    rail_end = (0, -80, 60, 68)
    A = {}
    A[0] = lambda: body(HIGH, ORA, 0, (250, 170, 60))             # type 0: high bar, slide
    A[2] = lambda: body(LOW(30, 30), BROWN, 1)                     # type 1: hurdle, kind 1
    A[3] = lambda: body(LOW(20, 40), DGREY, 2)                     # type 2: trap, kind 2
    A[4] = lambda: body(LOW(70, 26), PUR, 3, (170, 90, 210))       # type 3: fighter, kind 3
    A[5] = lambda: body(LOW(30, 30), BROWN, 0, (150, 100, 50))     # type 4: crate, kind 0
    A[6] = lambda: body(LOW(24, 24), GREY, 4, LGREY)               # type 5: rolling, kind 4
    A[7] = lambda: body(LOW(24, 24), TEAL, 5, CYAN)                # type 6: from behind, kind 5
    A[8] = lambda: body(LOW(30, 24), GREY, 4)                      # type 7: kind 4
    A[9] = lambda: sh.simple([sh.frame([fall + (RED,)])] * 16, 1)  # type 8 alt fall
    A[10] = lambda: sh.simple([sh.frame([fall + (RED,)], [box8 + (8,)])])  # type 8 alt landed
    A[11] = A[9]                                                   # type 8: falls 16 ticks
    A[12] = A[10]                                                  # type 8 landed: kind 8
    A[17] = lambda: sh.simple([sh.block((0, 0, 16, 16), GREEN, 0), sh.block((0, 0, 16, 16), DGREEN, 0)])
    A[19] = lambda: body(LOW(36, 28), GREY, 5, DGREY)              # type 11: kind 5
    A[20] = lambda: body(LOW(30, 34), BROWN, 1, ORA)               # type 12: kind 1
    A[21] = lambda: sh.simple([sh.block(rail_end, YEL, 0)])        # type 14 rail start: slide
    A[24] = lambda: sh.simple([sh.frame([(0, -80, 60, 12, DYEL)])])  # type 15 overhead bar
    A[25] = lambda: sh.simple([sh.frame([(0, -80, 60, 12, ORA)])])   # type 16 overhead bar
    A[26] = lambda: sh.simple([sh.block(rail_end, YEL, 0)])        # type 17 rail end: slide
    A[30] = lambda: body(LOW(30, 30), PINK, 9)                     # type 18: kind 9
    A[31] = lambda: sh.simple([sh.frame([(-18, -10, 36, 10, ORA)])])  # type 20: dropped bike, no box
    for a in range(32):
        if a in A:
            A[a]()
        else:   # overlays 1, 22, 27, 28, 29 and unused ids: one empty looping step
            sh.simple([empty])
    save_sheet(11265, 11267, sh)
    return len(sh.frames)

THUG = (-12, -50, 24, 70)   # box from the 380 baseline: screen y 330..400

def thug_sheet(lid, fid, kind, drawn_y, attack_len, min_frames):
    """Types 9/10 draw at baseY 395/390 but are boxed at 380: pieces are shifted so they match."""
    sh = Sheet()
    d = 380 - drawn_y
    def piece(rect, dy=0):
        return (rect[0], rect[1] + d - dy, rect[2], rect[3])
    def thug(c, lift=0):
        box = (THUG[0], THUG[1] - lift, THUG[2], THUG[3])
        return sh.frame([piece(THUG, lift) + (c,)], [box + (kind,)])
    down = [sh.frame([piece((-18, 6, 36, 14)) + (DGREY,)]), sh.frame([piece((-18, 6, 36, 14)) + (GREY,)])]
    empty = sh.frame()
    idle = [thug(DRED), thug(RED)]
    sh.simple([idle[i % 2] for i in range(2)])                          # 0 approach (type 10)
    if kind == 6:   # type 9: 1 approach, 2 wind-up whose last two steps can be slid into
        sh.simple(idle)
        sh.simple([thug(DRED)] * (attack_len - 2) + [thug(YEL)] * 2, 1)
    else:           # type 10: 1 attack, 2 smashed
        sh.simple([thug(RED), thug(ORA)])
        sh.simple(down[:1] * 4, 1)
    if kind == 6:
        sh.simple(down[:1] * 4, 1)                                      # 3 smashed (kind 6)
    else:
        sh.simple([empty])                                              # 3 overlay (type 10)
    if kind == 6:
        sh.simple([empty])                                              # 4 overlay (type 9)
    else:
        sh.simple([thug(DRED, l) for l in (120, 100, 75, 45, 15, 0)], 1)  # 4 jumps off the train
    sh.simple([empty])                                                  # 5 unused
    sh.simple(down[1:] * 4, 1)                                          # 6 smashed by the mask
    while len(sh.frames) < min_frames:   # GameScreen looks obstacle-sheet frame ids up here
        sh.frame()
    save_sheet(lid, fid, sh)

def effects():
    """effectSheet 20481: coins (1) and items top-left anchored; pickup fx centred, ending empty."""
    sh = Sheet()
    empty = sh.frame()
    def item(c1, c2, s=16):
        return sh.simple([sh.block((0, 0, s, s), c1, 0), sh.block((0, 0, s, s), c2, 0)])
    def fx(c):
        return sh.simple([sh.frame([(-10, -10, 20, 20, c)]), sh.frame([(-14, -14, 28, 28, c)]),
                          sh.frame([(-18, -18, 36, 36, c)]), empty], 1)
    item(WHITE, LGREY)     # 0 glow / dust: item subtype 4
    item(YEL, DYEL, 12)    # 1 spark: the coin
    item(PUR, PINK)        # 2 trail: item subtype 2
    item(BLUE, CYAN)       # 3 burst: item subtype 1
    sh.simple([empty])     # 4 unused
    fx(BLUE)               # 5
    fx(PUR)                # 6
    sh.simple([empty], 1)  # 7 idle pickup fx: nothing drawn
    fx(YEL)                # 8 coin
    item(GREEN, DGREEN)    # 9 flash: item subtype 3
    fx(GREEN)              # 10
    fx(WHITE)              # 11 fixed-point fx
    save_sheet(20481, 20483, sh)

def small_sheets():
    sh = Sheet()   # fight prompt at (100, 190), touch zone 40x40
    sh.simple([sh.block((0, 0, 40, 40), RED), sh.block((0, 0, 40, 40), YEL)])
    save_sheet(12290, 12293, sh)
    sh = Sheet()   # power icons at (240, 47); odd ids / 7 are the blinking "last seconds" ones
    cols = [YEL, YEL, BLUE, BLUE, PINK, YEL, YEL, PINK, ORA, ORA, GREEN, GREEN, WHITE, WHITE]
    for a, c in enumerate(cols):   # the power timer (4, 7-13) is drawn at x 333: shift it onto the screen
        r = (-121 if a == 4 or a >= 7 else -28, 0, 24, 24)
        f = sh.block(r, c)
        sh.simple([f, sh.block(r, DGREY) if a in (1, 3, 6, 7, 9, 11, 13) else f])
    save_sheet(12288, 12291, sh)
    sh = Sheet()   # HUD: 0 bar at (0,50); 1 panel, 2-5 cooling and 6-9 ready icons at (240,5)
    sh.frame([(0, 0, 240, 22, DGREY)])
    sh.frame([(-162, 0, 162, 46, NAVY)])
    for c in ((120, 90, 40), (120, 60, 90), (90, 90, 100), (20, 80, 30), ORA, PINK, WHITE, GREEN):
        i = len(sh.frames) - 2
        sh.frame([(-160 + 40 * (i % 4), 3, 35, 40, c)])
    sh.simple([0])
    save_sheet(12289, 12292, sh)
    sh = Sheet()   # popup panel 200x150
    sh.simple([sh.block((0, 0, 200, 150), NAVY)])
    save_sheet(16384, 16385, sh)
    sh = Sheet()   # flyer, moved by code along y 0
    sh.simple([sh.block((0, 110, 30, 10), WHITE), sh.block((0, 106, 30, 10), WHITE)])
    save_sheet(20480, 20482, sh)
    sh = Sheet()   # ground strip, top-left anchored, 240 wide
    sh.simple([sh.block((0, 0, 240, 10), LGREY)])
    save_sheet(21504, 21505, sh)
    sh = Sheet()   # train at (360, 130): 0 pulls in, 1 stops, 2 leaves; root motion moves it left
    car = sh.block((0, 0, 200, 60), DBLUE)
    sh.anim([(car, 80, -20 * s, 0) for s in range(12)], 1)
    sh.anim([(car, 80, 0, 0)] * 4, 1)
    sh.anim([(car, 80, -30 * s, 0) for s in range(16)], 1)
    save_sheet(22528, 22529, sh)
    sh = Sheet()   # crash/smash anim 0: 3 steps, 3 boxes each, so setFrame(getFrameCount()-1) = 2 either way
    fs = [sh.frame([(-6 + 4 * k, -6, 4, 12, ORA) for k in range(3)], [(-6 + 4 * k, -6, 4, 12, 0) for k in range(3)])
          for _ in range(3)]
    sh.simple(fs, 1)
    save_sheet(24576, 24579, sh)

def scenery():
    shades = [(150, 150, 170), (120, 130, 150), (170, 140, 120), (100, 110, 130), (140, 120, 150)]
    for i in range(26):   # buildings: frames 0-9, bottom-left anchored
        sh = Sheet()
        for f in range(10):
            sh.frame([(0, -(70 + 6 * f), 50 + 3 * f, 70 + 6 * f, shades[(i + f) % 5])])
        sh.simple([0])
        save_sheet(14336 + i, 14362 + i, sh)
    for i in range(13):   # mid (pale) and far (paler) scenery, bottom-left anchored at y 341
        sh = Sheet()
        far = i in (4, 5, 6, 7, 10, 11)
        for f in range(10):
            h = (120 if far else 80) + 8 * f
            sh.frame([(0, -h, 40 + 4 * f, h, (200, 215, 230) if far else (170, 190, 210))])
        sh.simple([0])
        save_sheet(15360 + i, 15373 + i, sh)

def menus():
    sh = Sheet()   # main menu 26625: 52 frames
    for sel in range(8):   # wheel: 8 bands of 40 px, the selected one lit
        sh.frame([(-80, 40 * b, 160, 38, YEL if b == sel else ((60, 70, 120) if b % 2 else (80, 90, 150)))
                  for b in range(8)])
    for c in (GREEN, RED, (120, 250, 120), (250, 100, 100)):   # 8-11 sound on/off label on band 4
        sh.frame([(50, 4 * 40 + 10, 20, 18, c)])
    sh.frame()                                               # 12
    sh.frame([(-10, 0, 20, 10, WHITE)])                      # 13 up arrow
    sh.frame([(-10, 0, 20, 10, WHITE)])                      # 14 down arrow
    sh.frame([(30, 170, 180, 92, NAVY)])                     # 15 frame behind the wheel
    while len(sh.frames) < 41:
        sh.frame()
    sh.frame([(10, 80, 220, 290, (40, 50, 90))])             # 41 info panel
    while len(sh.frames) < 50:
        sh.frame()
    sh.frame([(10, 60, 220, 320, (60, 30, 60))])             # 50 game-over panel
    sh.frame([(10, 80, 220, 290, (30, 60, 70))])             # 51 sub-screen panel (slides from x 240)
    sh.simple([0])
    save_sheet(26625, 26627, sh)
    sh = Sheet()   # shop 1024: 22 frames
    for _ in range(6):
        sh.frame()
    for c in (GREEN, PINK, WHITE, ORA):                     # 6-9 item 0-3 pictures
        sh.frame([(15, 130, 90, 90, c)])
    sh.frame([(0, 120, 240, 4, LGREY)])                      # 10, 11 decorations
    sh.frame([(0, 232, 240, 4, LGREY)])
    sh.frame()                                               # 12
    for lvl in range(6):                                     # 13-18 upgrade level 0-5
        sh.frame([(118, 106, 104, 16, DGREY)] + [(120 + 20 * k, 108, 16, 12, YEL) for k in range(lvl)])
    sh.frame()                                               # 19
    sh.frame([(2, 72, 6, 56, YEL)])                          # 20 cursor
    sh.frame([(10, 72 + 60 * r, 220, 56, (40, 50, 90) if r % 2 else (50, 60, 110)) for r in range(6)])  # 21
    sh.simple([0])
    save_sheet(1024, 1028, sh)

def images():
    for name, w, h, c in ((1037, 160, 120, TEAL), (1042, 12, 8, WHITE), (1049, 12, 8, LGREY),
                          (1047, 120, 80, RED), (1050, 120, 80, BLUE), (1048, 240, 400, (60, 20, 80)),
                          (2050, 160, 50, DYEL), (3072, 16, 16, YEL), (12296, 240, 50, (70, 70, 75)),
                          (21506, 60, 60, GREEN), (21508, 60, 60, ORA), (27648, 240, 400, NAVY)):
        save(name, solid(w, h, c))

def midi(notes, tempo=500000):
    ev = b'\x00\xff\x51\x03' + tempo.to_bytes(3, 'big') + b'\x00\xc0\x00'
    for n in notes:
        ev += b'\x00\x90' + bytes([n, 90]) + b'\x83\x60\x80' + bytes([n, 0])   # 480-tick notes
    ev += b'\x00\xff\x2f\x00'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 480) + b'MTrk' + struct.pack('>I', len(ev)) + ev

ABOUT = ("Version#. An endless city runner. Jump, slide and fight your way past obstacles and thugs, "
         "collect coins and spend them on power-ups in the store. Thanks for playing!")

HELP = " ".join([
    "Goal: a chaser is right behind you. Run as far as you can through the busy streets, collect coins",
    "and stay out of his hands. The longer you run, the faster the city scrolls, so stay sharp.",
    "Jumping: press Up or 2, or tap anywhere above the runner, to jump over low obstacles such as",
    "crates, hurdles and open traps. Press again while in the air for a higher second jump.",
    "Sliding: press Down or 8, or tap the lower part of the screen, to slide under high bars,",
    "signs and rails. A slide lasts a moment, so start it just before the obstacle arrives.",
    "Thugs: some thugs can be taken out by landing on them from a jump. Others are best knocked over",
    "with a slide just as they wind up. Running straight into a thug ends your run.",
    "Fights: when a tough guy blocks your way, a fight icon appears. Press 5 or tap the icon quickly",
    "to win the fight and keep running. If you wait too long you lose the fight.",
    "Stumbling: hitting a small obstacle makes you stumble and slows you down, and the chaser gets",
    "closer. If he is already close when you stumble, he catches you and the run is over.",
    "Coins: collect the coins along the street. Some appear above obstacles, so jump to reach them.",
    "Your coins are kept between runs and can be spent in the store.",
    "Bonus items: now and then a bonus item floats by. It can pull coins towards you, double the",
    "value of coins for a while, give you a token or add extra coins.",
    "Tokens: when the chaser catches you, a token lets you continue the run from where you were.",
    "Press OK before the bar runs out to use one.",
    "Store: buy power-ups with your coins. The Power Bike (key 1) rides at full speed, the Roller",
    "Skates (key 3) carry you past everything, the Air Glider (key 7) lifts you over the street and",
    "the Power Mask (key 9) lets you crash through thugs. Each power-up can be used once per purchase,",
    "and after one is used the others need a short time before they are ready again.",
    "Upgrades: in the store you can also upgrade every power-up up to five levels, so that it lasts",
    "longer. The magnet and double value bonuses can be upgraded too.",
    "Pause: press the right soft key during a run to pause. From the pause menu you can resume,",
    "switch the sound on or off, or return to the main menu.",
    "Stats: the Stats screen shows your high score, the longest distance you have run and all the",
    "coins you have collected so far.",
    "Score: your score is the distance you ran plus a bonus for every coin, every power-up used and",
    "every thug you took out.",
    "Privacy: we respect your privacy. To read our privacy policy, scroll to the end of this text",
    "and select the privacy policy link with the Fire key, or tap it."])

STRINGS = [
    "Enable sound?", "Are you sure you want to exit?", "Submit Score", "Loading",
    "Post your best score online?", "Select", "Menu", "Pause", "Start", "Options",
    "Next", "Previous", "Back", "Play", "Yes", "No", "Retry",
    "Play", "More Games", "Store", "Stats", "Sound", "About", "Help", "Exit",                 # 17-24
    "Your best score will be posted online.", "Continue", "Loading...", "Game Over", "How to Play",
    "Leaderboard", "Resume", "Sound", "Main Menu", "On", "Off", "More Games", "Get More",      # 30-37
    "More Games", "Store", "Power-Ups", "Upgrades", ABOUT, HELP, "Coins", "Distance", "Score",  # 38-46
    "More games from the same team are coming soon. Check back later for new titles.",          # 47
    "Loading...",                                                                               # 48
    "Press Up or 2 to jump and Down or 8 to slide, or tap above or below the runner. Press 5 to "
    "win a fight. Keys 1, 3, 7 and 9 use the bike, skates, glider and mask.",                   # 49
    "Buy",                                                                                      # 50
    "Power Mask: run at top speed and smash through thugs. Press 9 during a run to use it.",
    "Roller Skates: roll past every obstacle for a while. Press 3 during a run to use them.",
    "Air Glider: fly above the street and steer up and down. Press 7 during a run to use it.",
    "Power Bike: ride at full speed and jump with Up. Press 1 during a run to use it.",         # 54
    "You tripped and the chaser caught you!",
    "You ran into a thug and got knocked out!",
    "You got trapped and could not escape!",                                                    # 57
    "Tip: jump over low obstacles and slide under high ones.",
    "Tip: slide into some thugs to knock them over.",
    "Tip: land on a thug from a jump to take him out.",
    "Tip: press 5 quickly when a thug blocks you to win the fight.",
    "Tip: collect tokens to continue a run after you are caught.",
    "Tip: buy power-ups in the store to run farther.",
    "Tip: upgrade your power-ups in the store so they last longer.",                            # 64
    "Pick a power-up and press Upgrade to make it last longer.",
    "All power-ups are fully upgraded!", "Stats", "Leaderboard"]                                # 65-68

def strings():
    assert len(STRINGS) == 69 and STRINGS[42].count('#') == 1
    out = struct.pack('>H', len(STRINGS))
    for s in STRINGS:
        b = s.encode('utf-8')
        out += struct.pack('>h', len(b)) + b
    save(1051, out)

if __name__ == '__main__':
    os.makedirs(OUT, exist_ok=True)
    player()
    chaser()
    m = obstacles()
    thug_sheet(24577, 24580, 7, 390, 6, 1)   # hitSheet: type 10, kind 7
    thug_sheet(24578, 24581, 6, 395, 6, m)   # smashSheet: type 9, kind 6
    effects()
    small_sheets()
    scenery()
    menus()
    images()
    strings()
    save('titleTrack1.mid', midi([60, 64, 67, 72]))
    save('inGame1.mid', midi([57, 60, 64, 60], 400000))
    save('ButtonSelection1.mid', midi([76], 300000))
