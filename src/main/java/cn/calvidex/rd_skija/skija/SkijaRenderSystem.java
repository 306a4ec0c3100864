/*
 * Draws a 2D layer with Skija in CPU memory and shows it through OpenGL. init builds a raster
 * surface, a matching pixel buffer and texture, and picks a font. render clears the surface, lets
 * bus subscribers draw, copies the pixels into the texture and draws it as one quad. destroy
 * releases the native objects. init needs a current GL context and must run before render, and the
 * size it is given stays fixed.
 */
package cn.calvidex.rd_skija.skija;

import cn.calvidex.rd_skija.SkijaLibMod;

import java.nio.ByteBuffer;

import io.github.humbleui.skija.Canvas;
import io.github.humbleui.skija.ColorAlphaType;
import io.github.humbleui.skija.ColorType;
import io.github.humbleui.skija.Font;
import io.github.humbleui.skija.FontMgr;
import io.github.humbleui.skija.FontStyle;
import io.github.humbleui.skija.ImageInfo;
import io.github.humbleui.skija.Pixmap;
import io.github.humbleui.skija.Surface;
import io.github.humbleui.skija.Typeface;

import static org.lwjgl.opengl.GL11.*;

public class SkijaRenderSystem {
    public static Surface surface;
    public static Canvas canvas;
    public static Font font;

    // 尺寸
    public static int width;
    public static int height;

    /**
     * Holds width*height*4 bytes, one byte per RGBA channel; an 800x600 surface needs 1,920,000
     * bytes.
     */
    public static ByteBuffer pixelBuffer;
    /**
     * -1 means no texture exists; destroy checks this value.
     */
    public static int textureId = -1;

    public static ImageInfo imageInfo;
    public static Typeface typeface;
    public static void init(int w,int h) {
        width = w;
        height = h;

        try {
            // Unpremultiplied RGBA_8888 has the same byte layout as the GL_RGBA/GL_UNSIGNED_BYTE
            // texture, so the pixels are copied without conversion.
            imageInfo = new ImageInfo(width, height, ColorType.RGBA_8888, ColorAlphaType.UNPREMUL);
            surface = Surface.makeRaster(imageInfo);
            canvas = surface.getCanvas();

            pixelBuffer = ByteBuffer.allocateDirect(width * height * 4);

            textureId = glGenTextures();
            glBindTexture(GL_TEXTURE_2D, textureId);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);
            // Storage is allocated with no data; render fills it each frame with glTexSubImage2D.
            glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, width, height, 0, GL_RGBA, GL_UNSIGNED_BYTE, (ByteBuffer) null);
            glBindTexture(GL_TEXTURE_2D, 0);

            try {
                FontMgr fontMgr = FontMgr.getDefault();
                // Families are tried in order and the first match wins; a failure on one name is
                // logged and the next name is tried.
                String[] fontNames = {"Arial", "Microsoft Yahei", "Tahoma", "Serif","Times New Roman"};
                for (String name : fontNames) {
                    try {
                        typeface = fontMgr.matchFamilyStyle(name, FontStyle.NORMAL);
                        if (typeface != null) {
                            SkijaLibMod.LOGGER.info("Loaded font: {}", name);
                            break;
                        }
                    } catch (Exception e) {
                        SkijaLibMod.LOGGER.error("Failed to load font: {}",name,e);
                    }
                }
            } catch (Exception e) {
                SkijaLibMod.LOGGER.warn("Failed to load font: {}",e.getMessage());
            }

            if (typeface != null) {
                font = new Font(typeface, 24f);
            } else {
                // If no family matched, a 24-point font with no typeface is used, so render still
                // has a non-null font.
                font = new Font(null, 24f);
                SkijaLibMod.LOGGER.warn("Using default font");
            }

            SkijaLibMod.LOGGER.info("Skija Render system initialized");

        } catch (Exception e) {
            // Fields set before the failure keep their values; while canvas or font is still null,
            // render returns at once.
            SkijaLibMod.LOGGER.error("Failed to init skija: {}",e.getMessage(),e);
        }
    }

    public static void render() {
        if (canvas == null || font == null) {
            return;
        }

        try {
            canvas.clear(0x00000000);

            // Guava's EventBus delivers synchronously on the posting thread, so every subscriber
            // has finished drawing before the pixels are read back.
            SkijaLibMod.EVENT_BUS.post(new SkijaRenderEvent(surface,canvas,font,width,height));

            pixelBuffer.rewind();

            try (Pixmap pixmap = Pixmap.make(imageInfo, pixelBuffer, width * 4)) {
                surface.readPixels(pixmap, 0, 0);
            }

            // LWJGL uploads from the buffer's current position, so the position is reset to 0
            // before the upload.
            pixelBuffer.rewind();

            glBindTexture(GL_TEXTURE_2D, textureId);
            glTexSubImage2D(GL_TEXTURE_2D, 0, 0, 0, width, height, GL_RGBA, GL_UNSIGNED_BYTE, pixelBuffer);
            glBindTexture(GL_TEXTURE_2D, 0);

            // The texture is bound again and stays bound for the quad, which maps the texture
            // corners onto 0..width by 0..height.
            glBindTexture(GL_TEXTURE_2D, textureId);

            glBegin(GL_QUADS);
            {
                glTexCoord2f(0, 0);
                glVertex2f(0, 0);

                glTexCoord2f(1, 0);
                glVertex2f(width, 0);

                glTexCoord2f(1, 1);
                glVertex2f(width, height);

                glTexCoord2f(0, 1);
                glVertex2f(0, height);
            }
            glEnd();

            glBindTexture(GL_TEXTURE_2D, 0);
        }
        catch (Exception e){
            SkijaLibMod.LOGGER.error("Failed to render: {}",e.getMessage(),e);
        }
    }

    public static void destroy() {
        try {
            // Each resource is reset to its sentinel after release, so a second call skips it, and
            // render stops because font becomes null.
            if (textureId != -1) {
                glDeleteTextures(textureId);
                textureId = -1;
            }
            if (surface != null) {
                surface.close();
                surface = null;
            }
            if (font != null) {
                font.close();
                font = null;
            }
            if (typeface != null) {
                typeface.close();
                typeface = null;
            }
            SkijaLibMod.LOGGER.info("[Skija] Render system destroyed");
        } catch (Exception e) {
            SkijaLibMod.LOGGER.warn("[Skija] Destroy error: {}", e.getMessage());
        }
    }
}
