/** Stand-in for Minecraft's CatRenderState: the render state of a cat (no cat-specific fields are used). */
package net.minecraft.client.renderer.entity.state;

public class CatRenderState extends LivingEntityRenderState {
}
