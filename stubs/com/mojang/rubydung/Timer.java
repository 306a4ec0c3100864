/*
 * Turns elapsed nanoseconds into due ticks, capped at 100, and counts frames per second.
 */
package com.mojang.rubydung;

/** Stand-in for the game's timer: counts due ticks and frames per second. */
public class Timer {
    private float ticksPerSecond;
    private long lastTime = System.nanoTime();
    private long lastSecond = lastTime;
    private int frames;
    public float passedTime;
    public float fps;
    public int ticks;
    public float a;

    public Timer(float ticksPerSecond) {
        this.ticksPerSecond = ticksPerSecond;
    }

    public void advanceTime() {
        long now = System.nanoTime();
        passedTime += (now - lastTime) * ticksPerSecond / 1.0E9F;
        lastTime = now;
        ticks = Math.min((int) passedTime, 100);
        passedTime -= (int) passedTime;
        a = passedTime;
        frames++;
        if (now - lastSecond >= 1_000_000_000L) {
            fps = frames;
            frames = 0;
            lastSecond = now;
        }
    }
}
