/** Stand-in for Minecraft's AvatarRenderState: a player-shaped entity's skin and which outer skin layers show. */
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.player.PlayerSkin;

public class AvatarRenderState extends HumanoidRenderState {
	public PlayerSkin skin;
	public boolean showHat = true;
	public boolean showJacket = true;
	public boolean showLeftPants = true;
	public boolean showRightPants = true;
	public boolean showLeftSleeve = true;
	public boolean showRightSleeve = true;
	public boolean showCape = true;
	public boolean isSpectator;
}
