#!/usr/bin/env python3
"""Builds src/main/resources/game.dat and adventure.dat (layout: GameScreen.readData).

Rooms are drawn top row first. Tiles: . empty, # wall, G grapple, < > slow and { } fast
conveyors, S spring, D exit (closed), P pipe, w decoration. Actors stand in empty cells:
L Leo, C wooden crate, I iron crate, N scrap entrance, p penguin on a path, t penguin that
throws, f foreman.
"""
import os
import struct

# kind: (char, collision, flags, look, push, bounce); flags 0x2 grapple, 0x4 floor,
# 0x8 conveyor, 0x10 spring. Kind 3 is the broken pipe, kind 10 the open exit, kind 12 the
# pipe (its index also sets the alarm: 12 to 23 seconds).
TILES = [
    ('.', 0, 0, -1, 0, 0),
    ('#', 2, 0x4, 370, 0, 0),
    ('G', 2, 0x6, 376, 0, 0),
    ('X', 2, 0x4, 406, 0, 0),
    ('<', 2, 0x8, 385, -400, 0),
    ('>', 2, 0x8, 384, 400, 0),
    ('{', 2, 0x8, 393, -1000, 0),
    ('}', 2, 0x8, 392, 1000, 0),
    ('S', 2, 0x10, 380, 0, 6000),
    ('D', 2, 0x4, 212, 0, 0),
    ('E', 0, 0, 214, 0, 0),
    ('w', 0, 0, 419, 0, 0),
    ('P', 99, 0, 411, 0, 0),
]
OPEN_EXIT = 10

# type, state, animSet, box w, box h, speed, hitPoints, damage, blastSize,
# spawnId, spawnCooldown, controlMode, path, canAct, passesTiles, breakable, breaksOnTouch, persistent
TEMPLATES = [
    (0, 0, 28, 14, 20, 600, 1, 0, -1, -1, 0, 1, 0, 1, 0, 0, 0, 1),    # 0 Leo
    (0, 1, 33, 10, 10, 1500, 1, 0, -1, -1, 0, 1, 0, 1, 0, 0, 0, 1),   # 1 grapple cursor
    (0, 2, 32, 8, 8, 2000, 1, 0, -1, -1, 0, 1, 0, 1, 0, 0, 0, 0),     # 2 Flex
    (3, 0, 35, 14, 18, 0, 2, 0, -1, -1, 0, 1, 0, 1, 0, 0, 0, 1),      # 3 penguin on path 0
    (3, 0, 36, 14, 18, 0, 1, 0, -1, 5, 2500, 2, 0, 1, 0, 0, 0, 1),    # 4 penguin throwing 5
    (2, 0, 30, 8, 8, 1200, 1, 1, 30, -1, 0, 2, 0, 1, 0, 0, 0, 0),     # 5 thrown ice, blasts
    (3, 8, 37, 14, 18, 0, 2000, 0, -1, 7, 2500, 0, 0, 0, 0, 0, 0, 1), # 6 scrap entrance
    (5, 5, 34, 6, 5, 0, 1, 0, -1, -1, 0, 2, 0, 1, 0, 0, 0, 0),        # 7 scrap
    (5, 3, 30, 24, 24, 0, 1, 0, -1, -1, 0, 2, 0, 1, 0, 0, 0, 1),      # 8 wooden crate
    (5, 4, 31, 24, 24, 0, 1, 0, -1, -1, 0, 2, 0, 1, 0, 0, 0, 1),      # 9 iron crate
    (3, 6, 37, 14, 18, 0, 2000, 0, -1, -1, 0, 0, 0, 0, 0, 0, 0, 1),   # 10 foreman
]
ACTORS = {'C': 8, 'I': 9, 'N': 6, 'p': 3, 't': 4, 'f': 10}
PATHS = [[(-30, 0), (30, 0)]]
PATH_SPEEDS = [600]

# (scraps allowed into the pipe, map, dialogues (moment, speaker 0 Leo / 1 Flex, string id))
ROOMS = [
    (8, """
##############
#.....N......#
#............#
#............#
#L.C........D#
#####>>>>P####
##############
""", [(0, 0, 42), (0, 1, 43), (0, 0, 44), (0, 1, 45), (0, 0, 49), (0, 1, 50), (0, 0, 51),
      (0, 1, 52), (0, 0, 53), (0, 1, 54), (0, 1, 58), (0, 1, 57), (1, 1, 55)]),
    (10, """
################
#.........N....#
#..............#
#..............#
#L...p.C......D#
#########>>>P###
################
""", [(0, 0, 59), (0, 1, 48), (0, 1, 71), (0, 0, 72), (1, 1, 55)]),
    (10, """
################
#.........N....#
#..............#
#...C..........#
#..####........#
#..L...........D
#S#####>>>>P####
################
""", [(0, 0, 46), (0, 1, 47), (0, 1, 56), (1, 1, 55)]),
    (10, """
################
#t.......N.....#
###............#
#..............#
#..L.p.C......D#
#########>>>P###
################
""", [(0, 1, 81), (0, 1, 82), (0, 0, 83), (1, 1, 55)]),
    (12, """
################
#.........N....#
#..............#
#..............#
#L.I..C.......D#
##########>>P###
################
""", [(0, 0, 69), (0, 1, 70), (1, 1, 55)]),
    (12, """
################
#.......G......#
#.........N....#
#..............#
#.......#......#
#L......#C.....D
###G######>P####
################
""", [(0, 1, 60), (0, 0, 61), (0, 1, 62), (0, 0, 63), (2, 0, 64)]),
    (12, """
################
#.........N....#
#..............#
#..............#
#L...p.C......D#
###G#####>>>P###
################
""", [(0, 0, 79), (0, 1, 80), (1, 1, 55)]),
    (12, """
##################
#.........N......#
#................#
#................#
#L..C...p.......D#
######}}}}}}P#####
##################
""", [(0, 0, 73), (0, 1, 74), (1, 1, 55)]),
    (12, """
################
#.....G...N....#
#..............#
#..............#
#L.C..t.......D#
###GS####>>>P###
################
""", [(0, 1, 84), (0, 1, 65), (0, 0, 66), (0, 1, 67), (0, 0, 68)]),
    (14, """
################
#....f...N.....#
#..............#
#..........p...#
#L..C..I......D#
#<<<<<<<<>>>P###
################
""", [(0, 0, 75), (0, 1, 76), (1, 1, 55)]),
    (14, """
################
#..G.....N..G..#
#..............#
#..............#
#L..C.t.......D#
###GS####}}}P###
################
""", [(0, 1, 77), (0, 1, 78), (0, 0, 85), (0, 0, 86), (1, 1, 55)]),
    (16, """
##################
#........N.......#
#.w..........p...#
#..######.######.#
#L..C...........D#
#######>>>>>P#####
##################
""", [(0, 0, 87), (1, 1, 55), (2, 1, 88)]),
]


def short(v):
    return struct.pack('>h', v)


def shorts(values):
    return short(len(values)) + b''.join(short(v) for v in values)


def matrix(rows):
    return short(len(rows)) + b''.join(shorts(r) for r in rows)


def write(name, body):
    path = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'resources', name)
    with open(path, 'wb') as f:
        f.write(struct.pack('>i', len(body)) + body)


def room(text):
    lines = text.strip().split('\n')
    width = len(lines[0])
    assert all(len(line) == width for line in lines), text
    grid, actors, cells = [], [], {}
    chars = [t[0] for t in TILES]
    for row, line in enumerate(reversed(lines)):
        kinds = []
        for col, c in enumerate(line):
            if c in ACTORS:
                actors.append((ACTORS[c], col, row))
                c = '.'
            elif c == 'L':
                cells['L'] = (col, row)
                c = '.'
            elif c in 'DP':
                cells[c] = (col, row)
            kinds.append(chars.index(c))
        grid.append(kinds)
    return grid, cells['D'] + cells['P'] + cells['L'], actors


def main():
    game = b''.join([
        short(len(TILES)) + bytes(t[1] for t in TILES),
        short(len(TILES)) + bytes(t[2] for t in TILES),
        shorts([t[3] for t in TILES]),
        shorts([t[4] for t in TILES]),
        shorts([t[5] for t in TILES]),
        shorts([OPEN_EXIT]),
        matrix(TEMPLATES),
        short(len(PATHS)) + b''.join(matrix(p) for p in PATHS),
        shorts(PATH_SPEEDS),
    ])
    write('game.dat', game)
    adventure = matrix([(r[0],) for r in ROOMS])
    for scraps, text, talk in ROOMS:
        grid, cells, actors = room(text)
        adventure += matrix(grid) + shorts(cells) + matrix(actors) + matrix(talk)
    write('adventure.dat', adventure)


main()
