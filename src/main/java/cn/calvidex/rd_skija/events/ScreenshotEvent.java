/*
 * Registers F2 to raise a static flag; the next SkijaRenderEvent then clears it, reads the GL
 * colour buffer into a CPU raster surface, draws the event's Skija surface over that and writes
 * the result as PNG. The flag is cleared before any work, so a save that throws is logged once and
 * not retried.
 */
package cn.calvidex.rd_skija.events;

import cn.calvidex.rd_skija.SkijaLibMod;
import cn.calvidex.rd_skija.keys.KeyMappingsRegistry;
import cn.calvidex.rd_skija.skija.SkijaRenderEvent;

import com.google.common.eventbus.Subscribe;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import io.github.humbleui.skija.Canvas;
import io.github.humbleui.skija.ColorAlphaType;
import io.github.humbleui.skija.ColorType;
import io.github.humbleui.skija.Data;
import io.github.humbleui.skija.EncodedImageFormat;
import io.github.humbleui.skija.Image;
import io.github.humbleui.skija.ImageInfo;
import io.github.humbleui.skija.Surface;

import org.lwjgl.input.Keyboard;

import static org.lwjgl.opengl.GL11.*;

/**
 * Saves the next Skija frame after F2, drawn over the game frame, as a PNG under screenshots/.
 */
public class ScreenshotEvent {
    public ScreenshotEvent(){
        KeyMappingsRegistry.reg(Keyboard.KEY_F2, (k)->requested=true);
    }

    /**
     * Shared by every instance, so pressing F2 twice before one render still gives one screenshot.
     */
    public static boolean requested = false;

    @Subscribe
    public void render(SkijaRenderEvent event){
        if(!requested) return;
        requested = false;
        final int w = event.w(), h = event.h();
        try (Surface shot = Surface.makeRasterN32Premul(w, h)) {
            // The game frame, read back from GL before the Skija layer is drawn over it.
            ByteBuffer pixels = ByteBuffer.allocateDirect(w * h * 4);
            glReadPixels(0, 0, w, h, GL_RGBA, GL_UNSIGNED_BYTE, pixels);
            byte[] bytes = new byte[w * h * 4];
            pixels.get(bytes);

            final Canvas canvas = shot.getCanvas();
            // Row stride w * 4 matches RGBA_8888, four bytes per pixel, as read above.
            try (Image frame = Image.makeRaster(new ImageInfo(w, h, ColorType.RGBA_8888, ColorAlphaType.OPAQUE), bytes, w * 4)) {
                // GL rows start at the bottom, so the frame is drawn flipped.
                canvas.save();
                // The first row read is the screen's bottom row; mapping image y to h - y (0 to
                // 480 when h is 480) puts it back at the bottom.
                canvas.translate(0, h);
                canvas.scale(1, -1);
                canvas.drawImage(frame, 0, 0);
                canvas.restore();
            }
            // Drawn after the frame so the Skija layer covers it.
            event.surface().draw(canvas, 0, 0, null);

            // Names have one-second resolution, so a second shot in the same second overwrites the
            // file.
            Path file = Path.of("screenshots", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss")) + ".png");
            Files.createDirectories(file.getParent());
            try (Image image = shot.makeImageSnapshot(); Data png = image.encodeToData(EncodedImageFormat.PNG)) {
                Files.write(file, png.getBytes());
            }
            SkijaLibMod.LOGGER.info("Saved screenshot to {}", file.toAbsolutePath());
        }
        catch (Throwable e){
            SkijaLibMod.LOGGER.error("Failed to save screenshot.", e);
        }
    }
}
