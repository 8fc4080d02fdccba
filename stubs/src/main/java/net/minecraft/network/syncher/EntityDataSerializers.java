/** Stand-in for Minecraft's EntityDataSerializers: the value kinds the mod's entities sync. */
package net.minecraft.network.syncher;

import net.minecraft.network.codec.ByteBufCodecs;

/**
 * Unlike Minecraft's, these serializers are never registered under network ids.
 */
public final class EntityDataSerializers {
	public static final EntityDataSerializer<Boolean> BOOLEAN = EntityDataSerializer.forValueType(ByteBufCodecs.BOOL);
	public static final EntityDataSerializer<Integer> INT = EntityDataSerializer.forValueType(ByteBufCodecs.VAR_INT);
	public static final EntityDataSerializer<Float> FLOAT = EntityDataSerializer.forValueType(ByteBufCodecs.FLOAT);
	public static final EntityDataSerializer<String> STRING = EntityDataSerializer.forValueType(ByteBufCodecs.STRING_UTF8);

	private EntityDataSerializers() {
	}
}
