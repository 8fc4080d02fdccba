/*
 * Moves the starting point of the line drawn from the owner to the hook when the hook is an
 * UzumakiChainHookEntity. Instead of the vanilla hand position, the line starts from a point on
 * the owner's body.
 */
package dev.valsalin.mixin.client;

import dev.valsalin.entity.projectile.UzumakiChainHookEntity;

import net.minecraft.client.renderer.entity.FishingHookRenderer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FishingHookRenderer.class)
public abstract class FishingHookRendererKinbakuMixin {
	@Inject(method = "getPlayerHandPos", at = @At("HEAD"), cancellable = true)
	private void shinobi$kinbakuStartsAtBelly(Player owner, float swing, float partialTicks, CallbackInfoReturnable<Vec3> cir) {
		// Ordinary fishing hooks return here and keep the vanilla hand position.
		if (!(owner.fishing instanceof UzumakiChainHookEntity)) {
			return;
		}
		// Each axis is interpolated between the previous and current tick position by
		// partialTicks, so the anchor moves smoothly between ticks.
		double x = net.minecraft.util.Mth.lerp(partialTicks, owner.xo, owner.getX());
		// The anchor sits at 0.52 of the bounding-box height; for a 1.8-tall player that is about
		// 0.936 above the feet.
		double y = net.minecraft.util.Mth.lerp(partialTicks, owner.yo, owner.getY()) + owner.getBbHeight() * 0.52D;
		double z = net.minecraft.util.Mth.lerp(partialTicks, owner.zo, owner.getZ());
		cir.setReturnValue(new Vec3(x, y, z));
	}
}
