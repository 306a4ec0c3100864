package com.mojang.rubydung.level;

/** Stand-in for the game's level: solid up to two thirds of its depth (y), air above. */
public class Level {
    public final int width;
    public final int height;
    public final int depth;

    public Level(int w, int h, int d) {
        width = w;
        height = h;
        depth = d;
    }

    public boolean isTile(int x, int y, int z) {
        return x >= 0 && y >= 0 && z >= 0 && x < width && y < depth && z < height && y <= depth * 2 / 3;
    }
}
