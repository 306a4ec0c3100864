package com.mojang.rubydung;

/** Stand-in for the game's hit result: the tile under the player's feet. */
public class HitResult {
    public int x;
    public int y;
    public int z;

    public HitResult(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
