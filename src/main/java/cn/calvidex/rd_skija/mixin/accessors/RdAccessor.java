/*
 * Mixin accessor that exposes the game class's timer, player, level and hit-result fields; callers
 * cast the game instance to it and null-check each result.
 */
package cn.calvidex.rd_skija.mixin.accessors;

import com.mojang.rubydung.HitResult;
import com.mojang.rubydung.Player;
import com.mojang.rubydung.RubyDung;
import com.mojang.rubydung.Timer;
import com.mojang.rubydung.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(RubyDung.class)
public interface RdAccessor {
    @Accessor("timer")
    Timer getTimer();

    @Accessor("player")
    Player getPlayer();

    @Accessor("level")
    Level getLevel();

    @Accessor("hitResult")
    HitResult getHitResult();
}
