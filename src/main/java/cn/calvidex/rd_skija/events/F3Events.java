/*
 * Draws debug text on the Skija canvas at each render event while the F3 toggle is on. It reads
 * timer, player, level and hit-result values through the accessor mixins, and leaves out any group
 * whose source is still null.
 */
package cn.calvidex.rd_skija.events;

import cn.calvidex.rd_skija.SkijaLibMod;
import cn.calvidex.rd_skija.keys.KeyMappingsRegistry;
import cn.calvidex.rd_skija.mixin.accessors.RdAccessor;
import cn.calvidex.rd_skija.mixin.accessors.TimerAccessor;
import cn.calvidex.rd_skija.skija.SkijaRenderEvent;

import com.google.common.eventbus.Subscribe;
import com.mojang.rubydung.level.Level;

import java.awt.Color;
import java.util.ArrayList;

import io.github.humbleui.skija.Canvas;
import io.github.humbleui.skija.Paint;

import org.lwjgl.input.Keyboard;

public class F3Events {
    public F3Events(){
        // The key action flips a static flag, so the toggle is shared by every instance and is
        // wired as soon as SkijaLibMod creates its instance.
        KeyMappingsRegistry.reg(Keyboard.KEY_F3, (k)->f3Enable=!f3Enable);
    }

    public static boolean f3Enable = false;

    /**
     * -1 marks that no frame rate has been read yet.
     */
    public float fps = -1;
    @Subscribe
    public void render(SkijaRenderEvent event){
        if(SkijaLibMod.GAME==null) return;
        if(!f3Enable) return;
        try (Paint paint = new Paint()) {
            final RdAccessor accessor = (RdAccessor) SkijaLibMod.GAME;
            paint.setColor(Color.WHITE.getRGB()); // 白色
            paint.setAntiAlias(true);

            final Canvas canvas = event.canvas();
            if(event.font()==null) return;
            // Lines start 20 pixels down. A normal line advances by its measured height plus 1,
            // while a "|" separator draws nothing and advances by the height of "|" alone. With a
            // 28-pixel height, two lines and a separator put the next line at 20+29+29+28=106.
            float y = 20f;
            for (String info : buildF3(accessor)) {
                final boolean empty = info.equals("|");
                canvas.drawString(empty?"":info, 2f, y, event.font(), paint);
                y += event.font().measureText(info).getHeight();
                if(empty) continue;
                y+=1;
            }
        }
        catch (Throwable e){
            // Errors are logged on each frame they occur and are not passed back to the event bus.
            SkijaLibMod.LOGGER.error("Failed to render F3 HUD.", e);
        }
    }

    private ArrayList<String> buildF3(RdAccessor accessor) {
        ArrayList<String> strings = new ArrayList<>();
        // The fps is read on the first call and afterwards only when System.nanoTime() happens to
        // be a multiple of 80, so the shown number stays fixed across most frames.
        if(accessor.getTimer()!=null&&(fps==-1||System.nanoTime()%80==0)) fps = accessor.getTimer().fps;
        if(accessor.getTimer()!=null){
            strings.add("Fps: "+fps);
            strings.add("PassedTime: "+accessor.getTimer().passedTime);
            strings.add("TicksPerSecond: "+((TimerAccessor)accessor.getTimer()).getTicksPerSecond());
            strings.add("|");
        }
        if(accessor.getPlayer()!=null){
            strings.add("X, Y, Z: "+accessor.getPlayer().x+", "+accessor.getPlayer().y+", "+accessor.getPlayer().z);
            strings.add("XRot: "+accessor.getPlayer().xRot);
            strings.add("YRot: "+accessor.getPlayer().yRot);
            strings.add("OnGround: "+accessor.getPlayer().onGround);
            strings.add("|");
        }
        if(accessor.getLevel()!=null){
            strings.add("LevelDepth: "+accessor.getLevel().depth);
            strings.add("LevelHeight: "+accessor.getLevel().height);
            strings.add("LevelWidth: "+accessor.getLevel().width);
            strings.add("|");
        }
        if(accessor.getHitResult()!=null){
            strings.add("HitResultXYZ: "+accessor.getHitResult().x+","+accessor.getHitResult().y+", "+accessor.getHitResult().z);
            if(accessor.getLevel()!=null) strings.add("HitResultBlock: "+getTileName(accessor.getLevel(),accessor.getHitResult().x,accessor.getHitResult().y,accessor.getHitResult().z));
        }
        return strings;
    }

    private String getTileName(Level level, int x, int y, int z) {
        if(level.isTile(x, y, z)){
            // The label depends only on the height: an occupied position at y 42 is called Grass,
            // any other occupied one Rock, and an empty one unknown.
            if(y == 42){
                return "Grass";
            } else {
                return "Rock";
            }
        }
        return "unknown";
    }
}
