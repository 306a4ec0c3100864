/*
 * All tests share one window opened in start, so the GL context and Skija layer persist between
 * them. Each test restores the static switches it changes: f3Enable, GAME and screen.
 */
package cn.calvidex.rd_skija;

import cn.calvidex.rd_skija.events.F3Events;
import cn.calvidex.rd_skija.keys.KeyMappingsRegistry;
import cn.calvidex.rd_skija.screens.Screen;
import cn.calvidex.rd_skija.screens.ScreenHandler;
import cn.calvidex.rd_skija.skija.SkijaRenderEvent;
import cn.calvidex.rd_skija.skija.SkijaRenderSystem;

import com.mojang.rubydung.RubyDung;

import io.github.humbleui.skija.Paint;
import io.github.humbleui.types.Rect;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.Objects;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.input.Keyboard;

import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.opengl.GL11.*;

/** The game stand-in under Xvfb with the mod's mixins applied: the overlay, F3 and F2 on real GL frames. */
class GameTest {
    static final RubyDung game = new RubyDung();

    @BeforeAll
    static void start() throws Exception {
        game.init();
    }

    @AfterAll
    static void stop() {
        game.destroy();
        // After destroy the layer's texture id must be back at -1.
        assertEquals(-1, SkijaRenderSystem.textureId);
    }

    @Test
    void startDrawsTheF3OverlayOverTheGame() {
        assertSame(game, SkijaLibMod.GAME);
        assertNotEquals(-1, SkijaRenderSystem.textureId);
        F3Events.f3Enable = true;
        assertTrue(whitePixelsOfAFrame() > 100);
        F3Events.f3Enable = false;
    }

    @Test
    void f3DrawsNothingWhileOffOrWithoutGame() {
        // With F3 off and no screen, no pure white pixel may appear; with GAME null, turning F3 on
        // must add none either.
        assertEquals(0, whitePixelsOfAFrame());
        SkijaLibMod.GAME = null;
        F3Events.f3Enable = true;
        assertEquals(0, whitePixelsOfAFrame());
        F3Events.f3Enable = false;
        SkijaLibMod.GAME = game;
    }

    @Test
    void f2SavesTheFrameWithTheSkijaLayerOver() throws Exception {
        F3Events.f3Enable = false;
        // The render leaves the sky clear colour set, so this glClear fills the back buffer with
        // sky, which the last assertion reads at 800, 400.
        game.render(0);
        glClear(GL_COLOR_BUFFER_BIT);
        // A green corner at the top left of the game frame, to tell which way up it was saved.
        glEnable(GL_SCISSOR_TEST);
        // GL rows count up from the bottom, so 430 to 479 are the top 50 rows of the 480-row
        // window.
        glScissor(0, 430, 50, 50);
        glClearColor(0, 1, 0, 1);
        glClear(GL_COLOR_BUFFER_BIT);
        glDisable(GL_SCISSOR_TEST);
        ScreenHandler.screen = new Screen() {
            @Override
            protected void renderScreen(SkijaRenderEvent event) {
                try (Paint paint = new Paint()) {
                    // Skija's y runs down, so this red square sits at the top, x 400 to 449.
                    event.canvas().drawRect(Rect.makeXYWH(400, 0, 50, 50), paint.setColor(0xFFFF0000));
                }
            }
        };
        File dir = new File("screenshots");
        // Emptied first so exactly one new file must appear; listFiles gives null if the folder is
        // absent.
        for (File old : Objects.requireNonNullElse(dir.listFiles(), new File[0])) old.delete();
        KeyMappingsRegistry.getAction(Keyboard.KEY_F2).onKeyDown(Keyboard.KEY_F2);
        // Renders the layer without game.render, which would clear the frame drawn above.
        SkijaRenderSystem.render();
        ScreenHandler.screen = null;
        File[] shots = dir.listFiles();
        assertEquals(1, shots.length);
        BufferedImage image = ImageIO.read(shots[0]);
        shots[0].delete();
        // A second render must save nothing, because the F2 request is used up.
        SkijaRenderSystem.render();
        assertEquals(0, dir.listFiles().length);

        assertEquals(854, image.getWidth());
        assertEquals(480, image.getHeight());
        // Image rows run top-down, so green at (10, 10) shows the GL rows were flipped on save.
        assertEquals(0x00FF00, image.getRGB(10, 10) & 0xFFFFFF);
        assertEquals(0xFF0000, image.getRGB(420, 10) & 0xFFFFFF);
        assertSky(image.getRGB(800, 400));
    }

    /** Renders one game frame, checks its corner shows the sky and counts the overlay's white pixels. */
    private static int whitePixelsOfAFrame() {
        game.render(0);
        ByteBuffer pixels = BufferUtils.createByteBuffer(854 * 480 * 4);
        // Mesa's swap under Xvfb copies, so the back buffer still holds the frame just shown.
        glReadPixels(0, 0, 854, 480, GL_RGBA, GL_UNSIGNED_BYTE, pixels);
        int white = 0;
        for (int i = 0; i < pixels.limit(); i += 4) {
            int rgb = (pixels.get(i) & 0xFF) << 16 | (pixels.get(i + 1) & 0xFF) << 8 | pixels.get(i + 2) & 0xFF;
            if (rgb == 0xFFFFFF) white++;
            // Rows are read bottom first, so byte 853 * 4 starts pixel 853 of row 0, the bottom
            // right corner.
            if (i == 853 * 4) assertSky(rgb);
        }
        return white;
    }

    /** The stand-in game's clear colour, 0.5, 0.8, 1.0: red may round either way. */
    private static void assertSky(int rgb) {
        // Green 0.8 * 255 = 204 is 0xCC and blue 1.0 gives 0xFF; the mask leaves out alpha and
        // red.
        assertEquals(0xCCFF, rgb & 0xFFFF);
        assertEquals(127.5, rgb >> 16 & 0xFF, 0.5);
    }
}
