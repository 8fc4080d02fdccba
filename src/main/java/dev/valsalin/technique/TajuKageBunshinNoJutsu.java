/*
 * Spends chakra to spawn 20 clones of the player in three rings, each with a smoke poof, and
 * refunds the cost if none could be added. chooseSpawn tests candidate positions against the
 * clone's collision box before the clone is placed.
 */
package dev.valsalin.technique;

import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.entity.clone.KageBunshinEntity;
import dev.valsalin.sound.ModSounds;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

public final class TajuKageBunshinNoJutsu {
    public static final int CHAKRA_COST = 10;
    public static final int CLONE_COUNT = 20;

    private TajuKageBunshinNoJutsu() {
    }

    public static void activate(ServerPlayer player) {
        if (player == null || !player.isAlive()) return;
        if (!ShinobiPlayerData.hasStartedJourney(player) || !ShinobiPlayerData.hasTechnique(player, 53)) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        // Chakra is taken before any spawn is attempted.
        if (!ChakraSystem.trySpendChakra(player, CHAKRA_COST)) return;

        int spawned = 0;
        for (int i = 0; i < CLONE_COUNT; i++) {
            KageBunshinEntity clone = new KageBunshinEntity(ModEntityTypes.KAGE_BUNSHIN_CLONE, level);
            clone.setCreator(player);
            Vec3 spawn = chooseSpawn(level, player, clone, i);
            clone.setPos(spawn.x, spawn.y, spawn.z);
            clone.setYRot(player.getYRot());
            clone.setYHeadRot(player.getYHeadRot());
            clone.yBodyRot = player.yBodyRot;
            // A poof plays only for clones the level actually accepted.
            if (level.addFreshEntity(clone)) {
                spawned++;
                TechniqueSmokeEffects.spawnClonePoof(level, clone.position().add(0.0D, clone.getBbHeight() * 0.5D, 0.0D));
            }
        }

        // The full refund happens only when every spawn failed; a partial spawn keeps the cost.
        if (spawned == 0) {
            ChakraSystem.addChakra(player, CHAKRA_COST);
            return;
        }

        level.playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.JUTSU_ACTIVATE, SoundSource.PLAYERS, 1.15F, 0.92F);
    }

    private static Vec3 chooseSpawn(ServerLevel level, ServerPlayer player, KageBunshinEntity clone, int index) {
        // Indices 0–5 form ring 0 (6 clones at 1.65 blocks), 6–13 form ring 1 (8 at 2.75), and
        // 14–19 form ring 2 (6 at 3.85). For example, index 15 is ring 2, slot 1, at yaw + 60°.
        int ring = index < 6 ? 0 : index < 14 ? 1 : 2;
        int indexInRing = ring == 0 ? index : ring == 1 ? index - 6 : index - 14;
        int ringCount = ring == 0 ? 6 : ring == 1 ? 8 : 6;
        double radius = ring == 0 ? 1.65D : ring == 1 ? 2.75D : 3.85D;
        double baseAngle = Math.toRadians(player.getYRot()) + (Math.PI * 2.0D * indexInRing / ringCount);
        double[] yOffsets = new double[] {0.0D, 1.0D, -1.0D, 0.5D, 1.5D, -0.5D};

        for (int attempt = 0; attempt < 8; attempt++) {
            // Over the attempts the angle shifts by 0, 0, +0.22, −0.22, +0.44, −0.44, +0.66 and
            // −0.66 radians; attempts 4–7 also sit 0.65 blocks further out. Each attempt tries six
            // heights.
            double angle = baseAngle + (attempt / 2) * 0.22D * (attempt % 2 == 0 ? 1.0D : -1.0D);
            double attemptRadius = radius + (attempt >= 4 ? 0.65D : 0.0D);
            double x = player.getX() + Math.cos(angle) * attemptRadius;
            double z = player.getZ() + Math.sin(angle) * attemptRadius;
            for (double yOffset : yOffsets) {
                double y = player.getY() + yOffset;
                // The clone is moved only so that its bounding box can be tested here; the caller
                // sets the final position.
                clone.setPos(x, y, z);
                if (level.noCollision(clone, clone.getBoundingBox())) {
                    return new Vec3(x, y, z);
                }
            }
        }
        // If all 48 probes collide, the clone is placed 0.85 blocks from the player at the
        // player's height, with no collision check.
        double fallbackAngle = baseAngle + index * 0.37D;
        return player.position().add(Math.cos(fallbackAngle) * 0.85D, 0.0D, Math.sin(fallbackAngle) * 0.85D);
    }
}
