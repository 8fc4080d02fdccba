/** Stand-in for Minecraft's RegistryFriendlyByteBuf: the play-phase buffer; same bytes as FriendlyByteBuf. */
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
	public RegistryFriendlyByteBuf() {
	}

	public RegistryFriendlyByteBuf(byte[] bytes) {
		super(bytes);
	}
}
