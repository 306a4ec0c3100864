/*
 * Registers the F3 overlay, the screen dispatcher and the screenshot handler on one shared event
 * bus when the mod initializes, so each event posted to EVENT_BUS, such as every frame's Skija
 * render event, reaches all three.
 */
package cn.calvidex.rd_skija;

import cn.calvidex.rd_skija.events.F3Events;
import cn.calvidex.rd_skija.events.ScreenshotEvent;
import cn.calvidex.rd_skija.screens.ScreenHandler;

import com.google.common.eventbus.EventBus;
import com.mojang.rubydung.RubyDung;

import net.fabricmc.api.ModInitializer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SkijaLibMod implements ModInitializer {
    public static final Logger LOGGER = LogManager.getLogger(SkijaLibMod.class.getSimpleName());
    public static final EventBus EVENT_BUS = new EventBus();
    /**
     * The render subscribers cast this game instance to the accessor mixin; it stays null until
     * assigned elsewhere, and the F3 overlay draws nothing while it is null.
     */
    public static RubyDung GAME;

    public static final F3Events F3_EVENTS = new F3Events();

    public static final ScreenHandler SCREEN_HANDLER = new ScreenHandler();

    public static final ScreenshotEvent SCREENSHOT_EVENT = new ScreenshotEvent();

    @Override
    public void onInitialize() {
        LOGGER.info("Hello Minecraft Fabric rd-132211 Skija!");

        EVENT_BUS.register(F3_EVENTS);
        EVENT_BUS.register(SCREEN_HANDLER);
        EVENT_BUS.register(SCREENSHOT_EVENT);
    }
}
