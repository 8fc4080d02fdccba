/*
 * Implements a one-shot counter guard. activate spends chakra and adds the player to ARMED. A
 * server tick loop keeps smoke at the player's hands and drops anyone who went offline, died or no
 * longer has the technique. When tryIntercept is handed damage from another entity, it disarms the
 * player and sets off a fixed-damage explosion in front of them. Leaving the server, respawning
 * and clear() also disarm, and ARMED is the only shared state.
 */
package dev.valsalin.technique;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.particle.ModParticles;
import dev.valsalin.sound.ModSounds;

import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class BakutonBogyujutsu {
    private static final int CHAKRA_COST = 3;
    private static final float COUNTER_DAMAGE = 3.0F;
    private static final float EXPLOSION_POWER = 5.0F;
    private static final double DAMAGE_RADIUS = 5.0D;
    private static final double DAMAGE_RADIUS_SQR = DAMAGE_RADIUS * DAMAGE_RADIUS;
    private static final double EXPLOSION_FORWARD_OFFSET = 1.75D;
    private static final int SMOKE_INTERVAL_TICKS = 4;
    /**
     * Concurrent set of armed player UUIDs. An entry stays until a hit is intercepted or one of
     * the disarm paths removes it.
     */
    private static final Set<UUID> ARMED = ConcurrentHashMap.newKeySet();

    private BakutonBogyujutsu() {
    }

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (ARMED.isEmpty()) {
                return;
            }
            // Iterating a snapshot copy means removals made inside the loop never touch the set
            // being walked.
            for (UUID playerId : new ArrayList<>(ARMED)) {
                ServerPlayer player = server.getPlayerList().getPlayer(playerId);
                if (player == null || !player.isAlive() || !ShinobiPlayerData.hasStartedJourney(player) || !ShinobiPlayerData.hasTechnique(player, 10)) {
                    ARMED.remove(playerId);
                    continue;
                }
                // With an interval of 4, smoke spawns on ticks 0, 4, 8 and so on of the player's
                // own tick counter, five times per second at 20 ticks per second.
                if (player.tickCount % SMOKE_INTERVAL_TICKS == 0) {
                    spawnHandSmoke(player);
                }
            }
        });
        ServerPlayerEvents.LEAVE.register(player -> ARMED.remove(player.getUUID()));
        // Both UUIDs are removed so that neither the old entity nor the new one stays armed after
        // a respawn.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            ARMED.remove(oldPlayer.getUUID());
            ARMED.remove(newPlayer.getUUID());
        });
    }

    public static void activate(ServerPlayer player) {
        // ARMED is checked before chakra is spent, so activating again while armed costs nothing
        // and does nothing.
        if (!ShinobiPlayerData.hasStartedJourney(player) || !ShinobiPlayerData.hasTechnique(player, 10) || ARMED.contains(player.getUUID())) {
            return;
        }
        if (!ChakraSystem.trySpendChakra(player, CHAKRA_COST)) {
            return;
        }

        ARMED.add(player.getUUID());
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.JUTSU_ACTIVATE, SoundSource.PLAYERS, 0.95F, 1.0F);
        spawnHandSmoke(player);
    }

    public static boolean isArmed(ServerPlayer player) {
        return player != null && ARMED.contains(player.getUUID());
    }

    /**
     * Returns true only when an armed player takes positive damage caused by another entity. The
     * original damage is not changed here.
     */
    public static boolean tryIntercept(ServerPlayer defender, DamageSource source, float incomingDamage) {
        if (defender == null || incomingDamage <= 0.0F || !ARMED.contains(defender.getUUID())) {
            return false;
        }

        // Prefers the causing entity, such as a projectile's shooter, and falls back to the direct
        // entity. Damage with no entity at all, such as a fall, and self-inflicted damage both
        // leave the guard armed.
        Entity attacker = source.getEntity();
        if (attacker == null) {
            attacker = source.getDirectEntity();
        }
        if (attacker == null || attacker == defender) {
            return false;
        }

        // Disarming before the blast makes the guard one-shot, and any nested call made during the
        // explosion sees the player as already unarmed.
        ARMED.remove(defender.getUUID());
        explodeCounter(defender);
        return true;
    }

    public static void clear(ServerPlayer player) {
        if (player != null) {
            ARMED.remove(player.getUUID());
        }
    }

    private static void explodeCounter(ServerPlayer defender) {
        if (!(defender.level() instanceof ServerLevel level)) {
            return;
        }
        // The yaw becomes a flat forward vector: (0, 0, 1) at yaw 0 and (-1, 0, 0) at yaw 90
        // degrees. The center sits 1.75 blocks ahead, at 45 percent of body height, which is about
        // 0.81 for a 1.8-tall player.
        double yaw = Math.toRadians(defender.getYRot());
        Vec3 forward = new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
        Vec3 center = defender.position().add(forward.scale(EXPLOSION_FORWARD_OFFSET)).add(0.0D, defender.getBbHeight() * 0.45D, 0.0D);
        // Only living entities other than the defender within 5 blocks of the center are hit, and
        // each takes the same scaled counter damage whatever its exposure.
        ExplosionDamageCalculator calculator = new ExplosionDamageCalculator() {
            @Override
            public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
                return entity instanceof LivingEntity && entity != defender && entity.isAlive() && entity.position().distanceToSqr(center) <= DAMAGE_RADIUS_SQR;
            }

            public float getEntityDamageAmount(Explosion explosion, Entity entity, float exposure) {
                return ShinobiAttributeSystem.scaleNinjutsuDamage(defender, COUNTER_DAMAGE);
            }
        };

        // ExplosionInteraction.NONE leaves blocks intact, and the false argument means no fire is
        // set.
        ShinobiAttributeSystem.runAsNinjutsuDamage(() -> level.explode(
                defender,
                null,
                calculator,
                center.x,
                center.y,
                center.z,
                EXPLOSION_POWER,
                false,
                Level.ExplosionInteraction.NONE
        ));
    }

    private static void spawnHandSmoke(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        double yaw = Math.toRadians(player.getYRot());
        Vec3 forward = new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
        // A horizontal vector perpendicular to forward. The two puffs mirror each other across it,
        // so its sign does not matter.
        Vec3 right = new Vec3(forward.z, 0.0D, -forward.x);
        // Puffs start at 62 percent of body height and 0.16 blocks ahead, then sit 0.43 blocks to
        // either side and drift outward at 0.018.
        Vec3 chest = player.position().add(0.0D, player.getBbHeight() * 0.62D, 0.0D).add(forward.scale(0.16D));
        spawnHandParticle(level, chest.add(right.scale(0.43D)), right.scale(0.018D));
        spawnHandParticle(level, chest.add(right.scale(-0.43D)), right.scale(-0.018D));
    }

    private static void spawnHandParticle(ServerLevel level, Vec3 pos, Vec3 sideMotion) {
        // With a count of 0, one particle is sent, and the three offset values act as its velocity
        // scaled by the final speed of 1.0. The smoke therefore drifts sideways and rises at
        // 0.012.
        level.sendParticles(
                ModParticles.BAKUTON_GUARD_SMOKE,
                pos.x,
                pos.y,
                pos.z,
                0,
                sideMotion.x,
                0.012D,
                sideMotion.z,
                1.0D
        );
    }
}
