/** Stand-in for Minecraft's DamageType: a message id and exhaustion. */
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
}
