/*
 * Carries flags for one dog's pose and variant, plus a renderer reference and an avatar state for
 * its owner.
 */
package dev.valsalin.client.render.state;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/** Extracted model state and owner avatar state for one dog. */
public final class InuzukaDogRenderState extends LivingEntityRenderState {
	public boolean sitting;
	public boolean perched;
	public boolean adult;
	public boolean ridden;
	public boolean jujinBunshin;
	public boolean hasOwnerAvatar;
	public AvatarRenderer<AbstractClientPlayer> ownerRenderer;
	/**
	 * This avatar state is created once with the dog state and filled in place each frame rather
	 * than replaced.
	 */
	public final AvatarRenderState ownerAvatar = new AvatarRenderState();
}
