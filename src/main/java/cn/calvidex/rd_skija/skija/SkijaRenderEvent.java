/*
 * Per-frame payload for subscribers: the Skija surface, its canvas, the shared font and the size.
 */
package cn.calvidex.rd_skija.skija;

import io.github.humbleui.skija.Canvas;
import io.github.humbleui.skija.Font;
import io.github.humbleui.skija.Surface;

public record SkijaRenderEvent(Surface surface, Canvas canvas,Font font, int w,int h) {
}
