/*
 * Mixin accessor that reads the timer's ticksPerSecond field for the F3 overlay.
 */
package cn.calvidex.rd_skija.mixin.accessors;

import com.mojang.rubydung.Timer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Timer.class)
public interface TimerAccessor {

    @Accessor("ticksPerSecond")
    float getTicksPerSecond();
}
