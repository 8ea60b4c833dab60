#!/usr/bin/env python3
"""Writes the game's data files (src/main/resources/file/) in the layouts their readers read:
roles (Actor.readData, Action.load, FrameData) and stage maps (MapLoader.readMap and the events).
Run from the repository root: python3 tools/mkdata.py"""
import struct, os

OUT = "src/main/resources/file"

def utf(s):
    b = s.encode("utf-8")  # the game's texts hold no NUL or supplementary characters
    return struct.pack(">H", len(b)) + b

def b(*v): return struct.pack(">" + "b" * len(v), *v)
def h(*v): return struct.pack(">" + "h" * len(v), *v)
def i(*v): return struct.pack(">" + "i" * len(v), *v)

def frame(sprite, kind=1, group=0, mask=0, hit=(0, 0, 0, 0), dur=2, w=32, ht=48):
    # duration, sprite frame, offset x, y, kind, group, attack mask, hit box, body centre; the
    # sprite hangs from the actor's line (posY), so that it stays in the map's 160-pixel band
    return h(dur, sprite, 0, 0) + b(kind, group) + i(mask) + h(*hit) + h(w // 2, ht // 2)

def action(frames, damage=0):
    return h(1, damage, len(frames)) + b"".join(frames)

def role(sheet, cols, rows, actions, lists, w=32, ht=48):
    d = utf("role") + utf(sheet) + b(cols, rows, 0, 0) + h(*[0] * 13) + b(0, 0)
    for names in lists:  # idle walk jump fall attack hurt guard skill dash death special
        d += b(len(names)) + b"".join(utf(n) for n in names)
    d += b(len(actions))
    for name, data in actions:
        d += utf(name) + data
    return d

def fighter(sheet, mask, damages, w=32, ht=48, reach=(16, 0, 40, 48)):
    f = lambda s, **k: frame(s, w=w, ht=ht, **k)
    acts = [("idle", action([f(0), f(1), f(0), f(1)])),
            ("walk", action([f(4), f(5), f(6), f(7)])),
            ("fall", action([f(8, group=1), f(9, group=1), f(9, group=1), f(9, group=1)])),
            ("hurt", action([f(10, group=1), f(10, group=1), f(11, group=1), f(11, group=1)])),
            ("death", action([f(12, group=1, dur=6)] * 3 + [f(13, group=1, dur=6)]))]
    for n, dmg in enumerate(damages):
        acts.append(("attack%d" % n, action([f(2), f(3, kind=2, mask=mask, hit=reach), f(2), f(2)], dmg)))
    attacks = ["attack%d" % n for n in range(len(damages))]
    return acts, [["idle"] * 3, ["walk"] * 3, [], ["fall"], attacks, ["hurt"], [], [], [], ["death"], []]

def write(name, data):
    with open(os.path.join(OUT, name), "wb") as fh:
        fh.write(data)

# events: type short + payload
def spawn(f, x, y, ai, hp, effects=b"", count=0):
    return h(1) + utf(f) + h(x, y) + b(ai) + h(hp) + b(count) + effects
def bubble(side, face, spark, text):
    return h(3) + b(side) + utf(face) + utf(spark) + h(30, -10) + b(0) + utf(text)
def textbox(text): return h(4) + utf(text)
def music(name, loop=1): return h(12) + utf(name) + b(loop)
def scroll(f, mode): return h(14) + utf(f) + b(mode, 2, 0)
def banner(fr): return h(15) + b(fr)
def cutscene(speed, direction, ticks): return h(16) + b(speed, direction) + h(ticks)
TIMER, SWITCH, ITEM, DOOR, BLOCK, END = h(5), h(6), h(7), h(9), h(11), h(13)

def stage_map(events, tiles=50, heights=None, bg=("bg0.png", "bg1.png")):
    d = utf("map") + b(len(bg)) + b"".join(utf(n) for n in bg) + b(0) + b(0) + b(1) + utf("over0.png")
    d += h(tiles)
    for t in range(tiles):
        ev = events.get(t, [])
        d += b(0, heights(t) if heights else 0, 0, 0, len(ev)) + b"".join(ev)
    return d

os.makedirs(OUT, exist_ok=True)
acts, lists = fighter("role1.png", 2, [25, 35, 45])
write("role1", role("role1.png", 4, 4, acts, lists))
acts, lists = fighter("enemy1.png", 1, [8, 12])
write("enemy1", role("enemy1.png", 4, 4, acts, lists))
acts, lists = fighter("shot1.png", 1, [6, 6], w=16, ht=16, reach=(0, 0, 16, 16))
write("shot1", role("shot1.png", 4, 4, acts, lists, 16, 16))

HELP = "Стрелки ведут героя, огонь бьёт, правая кнопка меняет оружие, левая открывает меню."
# Events that take the screen (bubble, text box, banner) stand at least six tiles apart: PlayScreen
# starts every such event of the six tiles it scans, and the last one started keeps the screen.
write("map0", stage_map({
    0: [music("stage0.mid"), banner(0)],
    7: [bubble(0, "face1.png", "spark1.png",
               "Тихо... Слишком тихо для этого района. Пойду проверю, кто там шумит у складов.")],
    14: [textbox(HELP)],
    20: [music("boss.mid"), spawn("enemy1", 200, 100, 2, 60), spawn("enemy1", 220, 130, 2, 60),
         BLOCK, music("stage0.mid"), textbox("Путь свободен. Вперёд!")],
    40: [END]}))
write("map1", stage_map({
    0: [music("stage1.mid")], 3: [cutscene(2, 0, 20)], 8: [TIMER, SWITCH, ITEM],
    14: [spawn("enemy1", 210, 110, 1, 60,
               b(4) + h(20) + b(8) + h(1, 30) + b(5) + utf("shot1") + h(120) + b(12) + h(4), 4), DOOR],
    22: [scroll("shot1", 1)], 40: [END]}, heights=lambda t: (t // 10) % 3))
for n in range(2, 6):
    write("map%d" % n, stage_map({
        0: [music("stage%d.mid" % (n % 2))],
        8: [spawn("enemy1", 200, 110, 3, 60 + 10 * n,
                  b(3) + h(2) + b(7) + b(10) + b(11) + h(300) + b(1) + h(0), 5),
            spawn("enemy1", 210, 130, n % 3 + 1, 60, b(6) + b(2) + b(1) + b(9) + h(3000), 3), BLOCK],
        30: [banner(1)], 40: [END]}))
