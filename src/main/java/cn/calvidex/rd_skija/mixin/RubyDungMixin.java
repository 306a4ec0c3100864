/*
 * Key polling and drawing both run inside render just before Display.update, so each happens once
 * per frame and the layer lands in the buffer about to be shown.
 */
package cn.calvidex.rd_skija.mixin;

import cn.calvidex.rd_skija.SkijaLibMod;
import cn.calvidex.rd_skija.keys.KeyMappingsRegistry;
import cn.calvidex.rd_skija.skija.SkijaRenderSystem;

import com.mojang.rubydung.RubyDung;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.Display;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import static org.lwjgl.opengl.GL11.*;

/**
 * Starts the Skija layer once the game has a GL context, draws it over each frame and frees it
 * before the window goes.
 */
@Mixin(RubyDung.class)
public class RubyDungMixin {
    @Inject(method = "init", at = @At("TAIL"))
    private void onInit(CallbackInfo ci){
        SkijaLibMod.GAME = (RubyDung) (Object) this;
        SkijaRenderSystem.init(Display.getWidth(), Display.getHeight());
    }

    @Inject(method = "render", at = @At(value = "INVOKE", target = "Lorg/lwjgl/opengl/Display;update()V"))
    private void onRender(float a, CallbackInfo ci){
        // An action fires only on the frame its key goes from up to down. keyWasMap keeps last
        // frame's state, and a key with no entry counts as up, so one already held fires on the
        // first poll.
        for (int key : KeyMappingsRegistry.keyRegistry.keySet()) {
            boolean down = Keyboard.isKeyDown(key);
            if(down && !KeyMappingsRegistry.keyWasMap.getOrDefault(key, false)) KeyMappingsRegistry.getAction(key).onKeyDown(key);
            KeyMappingsRegistry.keyWasMap.put(key, down);
        }

        // Saving all attributes and both matrices, and popping them after, hands the game back its
        // own GL state. The ortho projection maps pixels with the origin top left and y down,
        // sized from init.
        glPushAttrib(GL_ALL_ATTRIB_BITS);
        glMatrixMode(GL_PROJECTION);
        glPushMatrix();
        glLoadIdentity();
        glOrtho(0, SkijaRenderSystem.width, SkijaRenderSystem.height, 0, -1, 1);
        glMatrixMode(GL_MODELVIEW);
        glPushMatrix();
        glLoadIdentity();
        glDisable(GL_DEPTH_TEST);
        glEnable(GL_TEXTURE_2D);
        glEnable(GL_BLEND);
        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
        glColor4f(1, 1, 1, 1);
        SkijaRenderSystem.render();
        glPopMatrix();
        glMatrixMode(GL_PROJECTION);
        glPopMatrix();
        glMatrixMode(GL_MODELVIEW);
        glPopAttrib();
    }

    @Inject(method = "destroy", at = @At("HEAD"))
    private void onDestroy(CallbackInfo ci){
        SkijaRenderSystem.destroy();
    }
}
