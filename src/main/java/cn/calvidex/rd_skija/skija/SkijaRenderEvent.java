package cn.calvidex.rd_skija.skija;

import org.jetbrains.skija.Canvas;
import org.jetbrains.skija.Font;
import org.jetbrains.skija.Surface;

/**
 * Posted once per frame on a cleared canvas. w and h are the size given to init.
 */
public record SkijaRenderEvent(Surface surface, Canvas canvas,Font font, int w,int h) {
}
