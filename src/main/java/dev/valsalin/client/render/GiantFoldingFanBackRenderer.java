/*
 * Hooks the living-entity render-layer registration event and adds the giant folding fan back
 * layer to each avatar renderer as it is built. Non-avatar renderers are left untouched.
 */
package dev.valsalin.client.render;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public final class GiantFoldingFanBackRenderer {
	private GiantFoldingFanBackRenderer() {
	}

	public static void initialize() {
		LivingEntityRenderLayerRegistrationCallback.EVENT.register((
				entityType,
				entityRenderer,
				registrationHelper,
				context
		) -> {
			if (
				entityRenderer
				instanceof AvatarRenderer<?> avatarRenderer
			) {
				// The typed local fixes the wildcard avatar renderer to the state and model types
				// the layer constructor takes.
				final RenderLayerParent<AvatarRenderState, PlayerModel> parent = avatarRenderer;
				registrationHelper.register(
						new GiantFoldingFanBackRenderLayer(parent)
				);
			}
		});
	}
}
