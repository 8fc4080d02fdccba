/*
 * Registers an end-of-server-tick handler that, for each alive, non-spectator player without
 * instant-build abilities, checks every 200 of that player's own ticks whether to spawn a nukenin
 * nearby. A check goes on only in the Overworld on a non-Peaceful difficulty, after a 3% roll, and
 * while fewer than two living NukeninEntity are in the counting box. trySpawnNear then makes up to
 * eight placement attempts in a ring around the player, and randomType picks one of five entity
 * types.
 */
package dev.valsalin.entity.nukenin;

import dev.valsalin.entity.ModEntityTypes;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * 敵スポーンシステム。
 * プレイヤーの周囲に一定間隔で5種の抜け忍型エンティティを出現させる。
 */
public final class NukeninSpawnSystem {

    private static final int CHECK_INTERVAL_TICKS = 200;  // 10秒ごとチェック
    /**
     * At one check per 10 seconds, 1 / 0.03 ≈ 33 checks, so a player waits about 5.5 minutes on
     * average between spawn attempts.
     */
    private static final float SPAWN_CHANCE_PER_CHECK = 0.03f; // チェックごとに3%
    private static final int MAX_NEAR_PLAYER = 2; // プレイヤー付近の最大敵数
    /**
     * The player's bounding box is inflated by this on every side, so the count covers a box about
     * 192 blocks wide, not a sphere.
     */
    private static final double COUNT_RADIUS = 96.0;
    private static final int MIN_SPAWN_DISTANCE = 28; // プレイヤーから最低この距離は離す
    private static final int MAX_SPAWN_DISTANCE = 52;

    private NukeninSpawnSystem() {}

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                if (!player.isAlive() || player.isSpectator() || player.getAbilities().instabuild) continue;
                // Uses the player's own tickCount, so players reach their checks on different
                // server ticks.
                if (player.tickCount % CHECK_INTERVAL_TICKS != 0) continue;

                var lvl = player.level();
                if (!(lvl instanceof ServerLevel level)) continue;

                if (level.getDifficulty() == Difficulty.PEACEFUL) continue;
                if (!level.dimension().equals(Level.OVERWORLD)) continue;

                // スポーン確率チェック
                if (player.getRandom().nextFloat() > SPAWN_CHANCE_PER_CHECK) continue;

                // 付近の抜け忍数をカウント
                int nearby = level.getEntitiesOfClass(
                        NukeninEntity.class,
                        player.getBoundingBox().inflate(COUNT_RADIUS),
                        NukeninEntity::isAlive).size();
                if (nearby >= MAX_NEAR_PLAYER) continue;

                trySpawnNear(level, player);
            }
        });
    }

    private static void trySpawnNear(ServerLevel level, ServerPlayer player) {
        for (int attempt = 0; attempt < 8; attempt++) {
            double angle = player.getRandom().nextDouble() * Math.PI * 2;
            // nextInt(25) yields 0 to 24, so the distance runs from 28 to 52 blocks inclusive.
            int distance  = MIN_SPAWN_DISTANCE
                    + player.getRandom().nextInt(MAX_SPAWN_DISTANCE - MIN_SPAWN_DISTANCE + 1);
            int x = (int) Math.floor(player.getX() + Math.cos(angle) * distance);
            int z = (int) Math.floor(player.getZ() + Math.sin(angle) * distance);
            // The heightmap gives the first y above the column's top motion-blocking, non-leaf
            // block, so pos normally sits just above the surface.
            int y = level.getHeight(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    x, z);
            BlockPos pos = new BlockPos(x, y, z);

            // 地面に立てる場所か確認
            if (!level.getBlockState(pos).isAir()) continue;
            if (level.getBlockState(pos.below()).isAir()) continue;
            // 液体の中は避ける
            if (!level.getFluidState(pos).isEmpty() || !level.getFluidState(pos.below()).isEmpty()) continue;

            EntityType<NukeninEntity> type = randomType(player);
            NukeninEntity spawned = type.spawn(level, pos, EntitySpawnReason.EVENT);
            if (spawned != null) {
                spawned.setYRot(player.getRandom().nextFloat() * 360f);
                spawned.setYHeadRot(spawned.getYRot());
                spawned.setYBodyRot(spawned.getYRot());
                // The collision test runs after spawning, against the real bounding box; an
                // overlapping entity is removed and the loop tries another spot, as it also does
                // when spawn returns null.
                if (!level.noCollision(spawned, spawned.getBoundingBox())) {
                    spawned.discard();
                    continue;
                }
                return;
            }
        }
    }

    private static EntityType<NukeninEntity> randomType(ServerPlayer player) {
        // Each of the five types has a 1 in 5 chance; the default arm covers 4.
        return switch (player.getRandom().nextInt(5)) {
            case 0 -> ModEntityTypes.NUKENIN_1_WIND;
            case 1 -> ModEntityTypes.NUKENIN_2_FIRE;
            case 2 -> ModEntityTypes.NUKENIN_3_TAIJUTSU;
            case 3 -> ModEntityTypes.NUKENIN_4_EARTH;
            default -> ModEntityTypes.NUKENIN_5_HOZUKI;
        };
    }
}
