package com.mojang.rubydung;

import com.mojang.rubydung.level.Level;

import org.lwjgl.LWJGLException;
import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

import static org.lwjgl.opengl.GL11.*;

/** Stand-in for the game (rd-132211): opens the window and runs the loop; it renders no world. */
public class RubyDung implements Runnable {
    private Timer timer;
    private Level level;
    private Player player;
    private HitResult hitResult;

    public void init() throws LWJGLException {
        Display.setDisplayMode(new DisplayMode(854, 480));
        Display.setTitle("RubyDung");
        Display.create();
        level = new Level(256, 256, 64);
        player = new Player(level);
        timer = new Timer(60);
    }

    public void destroy() {
        Display.destroy();
    }

    public void run() {
        try {
            init();
        } catch (LWJGLException e) {
            throw new RuntimeException(e);
        }
        while (!Display.isCloseRequested() && !Keyboard.isKeyDown(Keyboard.KEY_ESCAPE)) {
            timer.advanceTime();
            for (int i = 0; i < timer.ticks; i++) tick();
            render(timer.a);
        }
        destroy();
    }

    public void tick() {
        player.tick();
    }

    public void render(float a) {
        glClearColor(0.5F, 0.8F, 1.0F, 0.0F);
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
        int x = (int) Math.floor(player.x), y = (int) Math.floor(player.y) - 1, z = (int) Math.floor(player.z);
        // The game picks the tile at the crosshair; this stub takes the tile just below the
        // player's feet.
        hitResult = level.isTile(x, y, z) ? new HitResult(x, y, z) : null;
        Display.update();
    }

    public static void main(String[] args) {
        new RubyDung().run();
    }
}
