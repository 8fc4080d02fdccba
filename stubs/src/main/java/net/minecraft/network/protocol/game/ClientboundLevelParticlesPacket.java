/**
 * Stand-in for Minecraft's ClientboundLevelParticlesPacket: particles a server level sends to a player, as count
 * particles spread around the position (count 0: one particle with the distances times the speed as its velocity).
 */
package net.minecraft.network.protocol.game;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.Packet;

public record ClientboundLevelParticlesPacket(ParticleOptions particle, double x, double y, double z, float xDist, float yDist,
		float zDist, float maxSpeed, int count) implements Packet<Object> {
}
