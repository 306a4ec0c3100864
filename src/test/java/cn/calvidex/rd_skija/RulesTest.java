/*
 * Runs without opening a window. The game is only constructed, its private fields are set by
 * reflection to switch each F3 group on, and buildF3 is invoked reflectively on the mod's own
 * F3Events instance.
 */
package cn.calvidex.rd_skija;

import cn.calvidex.rd_skija.events.F3Events;
import cn.calvidex.rd_skija.keys.KeyMappingsRegistry;
import cn.calvidex.rd_skija.mixin.accessors.RdAccessor;
import cn.calvidex.rd_skija.screens.Screen;
import cn.calvidex.rd_skija.screens.ScreenHandler;
import cn.calvidex.rd_skija.skija.SkijaRenderEvent;

import com.mojang.rubydung.HitResult;
import com.mojang.rubydung.Player;
import com.mojang.rubydung.RubyDung;
import com.mojang.rubydung.Timer;
import com.mojang.rubydung.level.Level;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The rules the jobs rest on, with the mod loaded by the agent as the game loads it. */
class RulesTest {
    @Test
    void keyRegistryReplacesAndDefaultsToNoOp() {
        List<Integer> pressed = new ArrayList<>();
        KeyMappingsRegistry.reg(200, k -> pressed.add(-k));
        KeyMappingsRegistry.reg(200, pressed::add);
        KeyMappingsRegistry.getAction(200).onKeyDown(200);
        // The second reg replaced the first, so only 200 itself was recorded. Removing 200 leaves
        // the shared static registry as it was for other tests.
        KeyMappingsRegistry.keyRegistry.remove(200);
        assertEquals(List.of(200), pressed);
        assertSame(KeyMappingsRegistry.EMPTY, KeyMappingsRegistry.getAction(201));
    }

    @Test
    void screenHandlerDrawsOnlyASetScreen() {
        List<SkijaRenderEvent> drawn = new ArrayList<>();
        // Null canvas and surface suffice since this screen only records the event.
        SkijaRenderEvent event = new SkijaRenderEvent(null, null, null, 1, 1);
        ScreenHandler.screen = new Screen() {
            @Override
            protected void renderScreen(SkijaRenderEvent e) {
                drawn.add(e);
            }
        };
        SkijaLibMod.EVENT_BUS.post(event);
        ScreenHandler.screen = null;
        SkijaLibMod.EVENT_BUS.post(event);
        assertEquals(List.of(event), drawn);
    }

    @Test
    void f3ShowsEachGroupOnlyWhileItsObjectExists() throws Exception {
        RubyDung game = new RubyDung();
        assertEquals(List.of(), labels(game));
        set(game, "hitResult", new HitResult(1, 42, 1));
        // A hit without a level gives only the XYZ line.
        assertEquals(List.of("HitResultXYZ"), labels(game));
        Level level = new Level(256, 256, 64);
        set(game, "level", level);
        set(game, "timer", new Timer(60));
        // Groups come in a fixed order (timer, level, hit), with a "|" line between groups and
        // none after the last.
        assertEquals(List.of("Fps", "PassedTime", "TicksPerSecond", "|", "LevelDepth", "LevelHeight", "LevelWidth", "|", "HitResultXYZ", "HitResultBlock"), labels(game));
        set(game, "player", new Player(level));
        // The player's four lines and separator come right after the timer group, at indexes 4 to
        // 8.
        assertEquals(List.of("X, Y, Z", "XRot", "YRot", "OnGround", "|"), labels(game).subList(4, 9));
        assertTrue(f3(game).contains("TicksPerSecond: 60.0"));
    }

    @Test
    void f3NamesTheHitTile() throws Exception {
        RubyDung game = new RubyDung();
        set(game, "level", new Level(256, 256, 64));
        for (String tile : List.of("42 Grass", "41 Rock", "43 unknown")) {
            set(game, "hitResult", new HitResult(1, Integer.parseInt(tile.substring(0, 2)), 1));
            assertEquals("HitResultBlock: " + tile.substring(3), f3(game).get(5));
        }
    }

    private static List<String> labels(RubyDung game) throws Exception {
        // Keeps the text before the first colon, so "|" stays whole and "X, Y, Z" keeps its
        // commas.
        return f3(game).stream().map(line -> line.split(":")[0]).toList();
    }

    @SuppressWarnings("unchecked")
    private static List<String> f3(RubyDung game) throws Exception {
        Method build = F3Events.class.getDeclaredMethod("buildF3", RdAccessor.class);
        build.setAccessible(true);
        // Passing the game where an RdAccessor is declared needs RubyDung to implement that
        // accessor interface, which the mixins add when the class loads.
        return (List<String>) build.invoke(SkijaLibMod.F3_EVENTS, game);
    }

    private static void set(RubyDung game, String name, Object value) throws Exception {
        Field field = RubyDung.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(game, value);
    }
}
