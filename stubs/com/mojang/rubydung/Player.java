package com.mojang.rubydung;

import com.mojang.rubydung.level.Level;

import org.lwjgl.input.Keyboard;

/** Stand-in for the game's player: WASD moves it, gravity lands it on the top tiles. */
public class Player {
    private final Level level;
    public float x;
    public float y;
    public float z;
    private float yd;
    public float xRot;
    public float yRot;
    public boolean onGround;

    public Player(Level level) {
        this.level = level;
        x = level.width / 2F;
        y = level.depth;
        z = level.height / 2F;
    }

    /**
     * Unlike the game's player, this one cannot jump or turn and does no box collision.
     */
    public void tick() {
        if (Keyboard.isKeyDown(Keyboard.KEY_W)) z -= 0.2F;
        if (Keyboard.isKeyDown(Keyboard.KEY_S)) z += 0.2F;
        if (Keyboard.isKeyDown(Keyboard.KEY_A)) x -= 0.2F;
        if (Keyboard.isKeyDown(Keyboard.KEY_D)) x += 0.2F;
        yd -= 0.02F;
        int below = (int) Math.floor(y + yd);
        onGround = level.isTile((int) Math.floor(x), below, (int) Math.floor(z));
        if (onGround) {
            y = below + 1;
            yd = 0;
        } else {
            y += yd;
        }
    }
}
