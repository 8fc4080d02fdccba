/*
 * Mixin accessor that exposes PlayerModel's private slim flag as shinobi$isSlim on any PlayerModel
 * cast to this interface.
 */
package dev.valsalin.mixin.client;

import net.minecraft.client.model.player.PlayerModel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(PlayerModel.class)
public interface PlayerModelSlimAccessor {
    @Accessor("slim")
    boolean shinobi$isSlim();
}
