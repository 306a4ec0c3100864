/*
 * Forwards each render event to the screen stored in this class's own static field, if one is set.
 */
package cn.calvidex.rd_skija.screens;

import cn.calvidex.rd_skija.skija.SkijaRenderEvent;

import com.google.common.eventbus.Subscribe;

public class ScreenHandler {
    public static Screen screen;

    @Subscribe
    public void render(SkijaRenderEvent event){
        if(screen!=null) screen.renderScreen(event);
    }
}
