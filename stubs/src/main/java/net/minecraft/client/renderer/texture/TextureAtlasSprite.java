/** Stand-in for Minecraft's TextureAtlasSprite: a sprite handle (only ever passed as null by the mod). */
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
}
