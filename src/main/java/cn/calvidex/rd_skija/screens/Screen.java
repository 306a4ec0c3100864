/*
 * Base screen whose renderScreen and onClose hooks do nothing unless overridden.
 */
package cn.calvidex.rd_skija.screens;

import cn.calvidex.rd_skija.skija.SkijaRenderEvent;

public class Screen {
    public static Screen screen;

    protected void renderScreen(SkijaRenderEvent event){

    }

    public void onClose() {
    }
}
