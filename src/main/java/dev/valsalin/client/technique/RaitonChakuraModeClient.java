/*
 * Draws client-side particle effects around every player whose Raiton chakra mode is switched on.
 * setActive adds or removes a player's UUID in a shared static set. Each end-of-tick pass then
 * walks the set, drops players who can no longer be found or are dead, and for the rest spawns an
 * aura particle every tick and a lightning particle on alternate ticks. The whole set is cleared
 * whenever there is no loaded level.
 */
package dev.valsalin.client.technique;

import dev.valsalin.particle.ModParticles;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;

public final class RaitonChakuraModeClient {
    /**
     * Keyed by UUID rather than entity id, and each entry is resolved to a player again on every
     * tick.
     */
    private static final Set<UUID> ACTIVE = new HashSet<>();
    private static final RandomSource RANDOM = RandomSource.create();

    private RaitonChakuraModeClient() {
    }

    public static void initialize() {
        ClientTickEvents.END_CLIENT_TICK.register(RaitonChakuraModeClient::tick);
    }

    /**
     * Ids that do not resolve to a client player in the current level are ignored. Because the set
     * holds each UUID once, repeated activations are harmless.
     */
    public static void setActive(Minecraft client, int entityId, boolean active) {
        if (client.level == null) {
            return;
        }

        Entity entity = client.level.getEntity(entityId);
        if (entity instanceof AbstractClientPlayer player) {
            if (active) {
                ACTIVE.add(player.getUUID());
            } else {
                ACTIVE.remove(player.getUUID());
            }
        }
    }

    private static void tick(Minecraft client) {
        if (client.level == null) {
            ACTIVE.clear();
            return;
        }

        // Uses an explicit iterator so stale entries can be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<UUID> iterator = ACTIVE.iterator();
        while (iterator.hasNext()) {
            UUID playerId = iterator.next();
            AbstractClientPlayer player = findPlayer(client, playerId);
            if (player == null || !player.isAlive()) {
                iterator.remove();
                continue;
            }

            spawnAura(client, player);
            spawnLightning(client, player);
        }
    }

    /**
     * Linear scan over the loaded players, returning null when the UUID is not currently present.
     */
    private static AbstractClientPlayer findPlayer(Minecraft client, UUID playerId) {
        for (AbstractClientPlayer player : client.level.players()) {
            if (player.getUUID().equals(playerId)) {
                return player;
            }
        }
        return null;
    }

    private static void spawnAura(Minecraft client, AbstractClientPlayer player) {
        double bodyWidth = player.getBbWidth();
        double bodyHeight = player.getBbHeight();
        float yawRadians = player.getYRot() * 0.017453292F;
        double forwardX = -Math.sin(yawRadians);
        double forwardZ = Math.cos(yawRadians);

        double x = player.getX();
        // Places the aura at 55% of the bounding box height with no velocity. A 1.8-high player
        // gets y = feet + 0.99.
        double y = player.getY() + bodyHeight * 0.55D;
        double z = player.getZ();
        client.level.addParticle(
                ModParticles.RAITON_AURA,
                x,
                y,
                z,
                0.0D,
                0.0D,
                0.0D
        );
    }

    private static void spawnLightning(Minecraft client, AbstractClientPlayer player) {
        // Spawns only when game time plus entity id is even. This halves the rate and offsets
        // players from one another. For an entity with id 7, time 100 gives 107 and is skipped,
        // while time 101 spawns.
        if (((client.level.getGameTime() + player.getId()) % 2L) != 0L) {
            return;
        }

        // Converts yaw from degrees to radians. The forward vector is the horizontal facing
        // direction, and the second vector is horizontal and perpendicular to it. At yaw 0 they
        // are (0, 1) and (1, 0).
        float yawRadians = player.getYRot() * 0.017453292F;
        double forwardX = -Math.sin(yawRadians);
        double forwardZ = Math.cos(yawRadians);
        double rightX = Math.cos(yawRadians);
        double rightZ = Math.sin(yawRadians);
        double x = player.getX();
        double y = player.getY();
        double z = player.getZ();

        // Picks one of seven anchor points. Case 0 is in front of the chest and cases 1 and 2 are
        // mirrored shoulder points; both sit lower when crouching. Cases 3 and 4 are mirrored side
        // points at a random height between 0.84 and 1.08, and cases 5 and the default are
        // lower-body points between 0.26 and 0.54.
        switch (RANDOM.nextInt(7)) {
            case 0 -> {
                x += forwardX * 0.09D;
                y += player.isCrouching() ? 1.02D : 1.14D;
                z += forwardZ * 0.09D;
            }
            case 1 -> {
                x += rightX * 0.16D + forwardX * 0.04D;
                y += player.isCrouching() ? 1.10D : 1.24D;
                z += rightZ * 0.16D + forwardZ * 0.04D;
            }
            case 2 -> {
                // The subtraction flips the sideways term but keeps the forward term positive,
                // mirroring case 1 across the body.
                x -= rightX * 0.16D - forwardX * 0.04D;
                y += player.isCrouching() ? 1.10D : 1.24D;
                z -= rightZ * 0.16D - forwardZ * 0.04D;
            }
            case 3 -> {
                x += rightX * 0.17D;
                y += 0.84D + RANDOM.nextDouble() * 0.24D;
                z += rightZ * 0.17D;
            }
            case 4 -> {
                x -= rightX * 0.17D;
                y += 0.84D + RANDOM.nextDouble() * 0.24D;
                z -= rightZ * 0.17D;
            }
            case 5 -> {
                x += rightX * 0.08D;
                y += 0.26D + RANDOM.nextDouble() * 0.28D;
                z += rightZ * 0.08D;
            }
            default -> {
                x -= rightX * 0.08D + forwardX * 0.03D;
                y += 0.26D + RANDOM.nextDouble() * 0.28D;
                z -= rightZ * 0.08D + forwardZ * 0.03D;
            }
        }

        // Horizontal drift stays within ±0.004 per axis, and the upward speed falls between 0.0018
        // and 0.0044.
        double vx = (RANDOM.nextDouble() - 0.5D) * 0.008D;
        double vy = 0.0018D + RANDOM.nextDouble() * 0.0026D;
        double vz = (RANDOM.nextDouble() - 0.5D) * 0.008D;
        client.level.addParticle(
                ModParticles.RAITON_LIGHTNING,
                x,
                y,
                z,
                vx,
                vy,
                vz
        );
    }
}
