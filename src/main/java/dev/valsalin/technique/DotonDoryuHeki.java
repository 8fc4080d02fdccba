/*
 * Raises an earth wall in front of the caster one layer at a time and removes it when its owner
 * uses one of its blocks. activate spends chakra, picks ground columns across the horizontal
 * facing, places the first layer at once and registers a WallState in both shared lists. The
 * server tick handler adds one layer every LAYER_INTERVAL_TICKS until WALL_HEIGHT is reached and
 * then drops the wall from ACTIVE_WALLS only. The use-block handler searches DEPLOYED_WALLS for a
 * wall owned by the clicker that holds the clicked block and dismisses it. None of the growth or
 * dismissal happens until initialize has registered both handlers.
 */
package dev.valsalin.technique;

import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.sound.ModSounds;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class DotonDoryuHeki {
    public static final int CHAKRA_COST = 5;

    private static final int WALL_WIDTH = 5;
    /**
     * This gives ten layers, indexed 0 to 9 by nextLayer.
     */
    private static final int WALL_HEIGHT = WALL_WIDTH * 2;
    private static final int WALL_DISTANCE = 3;
    /**
     * activate places layer 0 and resets ageTicks, so layers 1 to 9 appear on ticks 2, 4 … 18
     * after activation.
     */
    private static final int LAYER_INTERVAL_TICKS = 2;
    /**
     * The ground search runs from 3 blocks above down to 7 below the block the player stands in.
     */
    private static final int GROUND_SEARCH_UP = 3;
    private static final int GROUND_SEARCH_DOWN = 7;
    /**
     * Walls still growing, which the tick handler walks through.
     */
    private static final List<WallState> ACTIVE_WALLS = new CopyOnWriteArrayList<>();
    /**
     * Every wall not yet dismissed, finished or not, kept so the use-block handler can find it.
     */
    private static final List<WallState> DEPLOYED_WALLS = new CopyOnWriteArrayList<>();

    private DotonDoryuHeki() {
    }

    public static void initialize() {
        // Returns SUCCESS, which consumes the interaction, only when the clicked block belongs to
        // a wall of the clicking player. Every other case, including the client side, passes on to
        // normal block use.
        UseBlockCallback.EVENT.register((player, level, hand, hitResult) -> {
            if (level.isClientSide() || !(player instanceof ServerPlayer serverPlayer)) {
                return InteractionResult.PASS;
            }

            BlockPos clickedPos = hitResult.getBlockPos();
            WallState ownedWall = findOwnedWall(serverPlayer, clickedPos);
            if (ownedWall == null) {
                return InteractionResult.PASS;
            }

            dismissWall(ownedWall);
            return InteractionResult.SUCCESS;
        });

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // The loop walks a copied snapshot, so removing finished walls inside it does not
            // disturb iteration.
            for (WallState wall : new ArrayList<>(ACTIVE_WALLS)) {
                wall.ageTicks++;
                // ageTicks counts every tick, but a layer is placed only on ticks where it is a
                // multiple of LAYER_INTERVAL_TICKS.
                if (wall.ageTicks % LAYER_INTERVAL_TICKS != 0) {
                    continue;
                }
                placeLayer(wall);
                wall.nextLayer++;
                // Once layer 9 is placed the wall stops growing but stays in DEPLOYED_WALLS, so it
                // can still be dismissed.
                if (wall.nextLayer >= WALL_HEIGHT) {
                    ACTIVE_WALLS.remove(wall);
                }
            }
        });
    }

    /**
     * Chakra is spent only after all the checks pass. A failed spend returns before anything is
     * built or registered.
     */
    public static void activate(ServerPlayer player) {
        if (player == null || !player.isAlive()
                || !ShinobiPlayerData.hasStartedJourney(player)
                || !ShinobiPlayerData.hasTechnique(player, 43)
                || !(player.level() instanceof ServerLevel level)) {
            return;
        }
        if (!ChakraSystem.trySpendChakra(player, CHAKRA_COST)) {
            return;
        }

        Vec3 look = player.getLookAngle();
        Vec3 forward = new Vec3(look.x, 0.0, look.z);
        // Looking straight up or down leaves almost no horizontal component, so facing falls back
        // to yaw: yaw 0 gives forward (0, 0, 1).
        if (forward.lengthSqr() < 1.0E-6) {
            double yaw = Math.toRadians(player.getYRot());
            forward = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
        } else {
            forward = forward.normalize();
        }
        // right is forward turned a quarter in the horizontal plane: forward (0, 0, 1) gives right
        // (-1, 0, 0).
        Vec3 right = new Vec3(-forward.z, 0.0, forward.x);
        Vec3 center = new Vec3(player.getX(), player.getY(), player.getZ()).add(forward.scale(WALL_DISTANCE));
        int referenceY = player.blockPosition().getY();
        Set<BlockPos> uniqueBases = new LinkedHashSet<>();
        // Five samples at offsets -2 to 2 along right match WALL_WIDTH. On a diagonal facing,
        // rounding can merge samples: with right (-0.707, 0, 0.707) around centre (0, 0), offsets
        // -2 and -1 both round to (1, -1). The LinkedHashSet drops such repeats while keeping
        // their order, so a wall may have fewer than five columns.
        for (int offset = -2; offset <= 2; offset++) {
            Vec3 sample = center.add(right.scale(offset));
            int x = (int) Math.round(sample.x);
            int z = (int) Math.round(sample.z);
            int baseY = findBaseY(level, x, z, referenceY);
            uniqueBases.add(new BlockPos(x, baseY, z));
        }

        List<WallColumn> columns = new ArrayList<>(uniqueBases.size());
        for (BlockPos base : uniqueBases) {
            columns.add(new WallColumn(base));
        }
        WallState wall = new WallState(level, player.getUUID(), columns);
        ACTIVE_WALLS.add(wall);
        DEPLOYED_WALLS.add(wall);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.JUTSU_ACTIVATE, SoundSource.PLAYERS, 1.0F, 0.92F);
        // Layer 0 is placed at once. Setting nextLayer to 1 and ageTicks to 0 afterwards makes the
        // tick handler carry on from layer 1.
        placeLayer(wall);
        wall.nextLayer = 1;
        wall.ageTicks = 0;
    }

    /**
     * Scans downward and returns the height just above the first solid, non-replaceable block.
     * With referenceY 64 and ground whose top is at 62, it returns 63. If the whole range is air
     * or replaceable, it falls back to referenceY.
     */
    private static int findBaseY(ServerLevel level, int x, int z, int referenceY) {
        int top = referenceY + GROUND_SEARCH_UP;
        int bottom = referenceY - GROUND_SEARCH_DOWN;
        for (int y = top; y >= bottom; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = level.getBlockState(pos);
            if (!state.isAir() && !state.canBeReplaced()) {
                return y + 1;
            }
        }
        return referenceY;
    }

    /**
     * Each of the three blocks is equally likely. isWallMaterial checks for the same three when
     * the wall is dismissed.
     */
    private static BlockState randomWallMaterial() {
        return switch (ThreadLocalRandom.current().nextInt(3)) {
            case 0 -> Blocks.DIRT.defaultBlockState();
            case 1 -> Blocks.STONE.defaultBlockState();
            default -> Blocks.COBBLESTONE.defaultBlockState();
        };
    }

    /**
     * Cells holding solid, non-replaceable blocks are skipped and not recorded, so dismissal only
     * touches positions this wall filled. Replaceable blocks in a cell are overwritten.
     */
    private static void placeLayer(WallState wall) {
        if (wall.nextLayer < 0 || wall.nextLayer >= WALL_HEIGHT) {
            return;
        }
        for (WallColumn column : wall.columns) {
            BlockPos pos = column.base().above(wall.nextLayer);
            BlockState current = wall.level.getBlockState(pos);
            if (!current.isAir() && !current.canBeReplaced()) {
                continue;
            }
            BlockState material = randomWallMaterial();
            wall.level.setBlockAndUpdate(pos, material);
            // The immutable copy goes into the set, which findOwnedWall later matches against the
            // clicked position by equality.
            wall.placedBlocks.add(pos.immutable());
            wall.level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, material),
                    pos.getX() + 0.5,
                    pos.getY() + 0.55,
                    pos.getZ() + 0.5,
                    8,
                    0.42,
                    0.32,
                    0.42,
                    0.08);
        }
    }

    /**
     * Only walls in the player's own level and owned by the player are considered. The first one
     * whose placed blocks include the clicked position is returned, so clicking another player's
     * wall gives null.
     */
    private static WallState findOwnedWall(ServerPlayer player, BlockPos clickedPos) {
        UUID playerId = player.getUUID();
        for (WallState wall : DEPLOYED_WALLS) {
            if (wall.level != player.level() || !wall.ownerId.equals(playerId)) {
                continue;
            }
            if (wall.placedBlocks.contains(clickedPos)) {
                return wall;
            }
        }
        return null;
    }

    /**
     * The wall is taken out of both lists first, so it stops growing even if it was still rising.
     * Recorded positions that no longer hold dirt, stone or cobblestone are left untouched.
     */
    private static void dismissWall(WallState wall) {
        ACTIVE_WALLS.remove(wall);
        DEPLOYED_WALLS.remove(wall);

        for (BlockPos pos : wall.placedBlocks) {
            BlockState state = wall.level.getBlockState(pos);
            if (!isWallMaterial(state)) {
                continue;
            }
            wall.level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                    pos.getX() + 0.5,
                    pos.getY() + 0.5,
                    pos.getZ() + 0.5,
                    5,
                    0.34,
                    0.34,
                    0.34,
                    0.06);
            wall.level.removeBlock(pos, false);
        }
        wall.placedBlocks.clear();
    }

    private static boolean isWallMaterial(BlockState state) {
        return state.is(Blocks.DIRT)
                || state.is(Blocks.STONE)
                || state.is(Blocks.COBBLESTONE);
    }

    private record WallColumn(BlockPos base) {
    }

    /**
     * Per-wall state. ageTicks counts ticks since activation, nextLayer is the index of the layer
     * to place next, and placedBlocks records only the cells this wall actually filled.
     */
    private static final class WallState {
        private final ServerLevel level;
        private final UUID ownerId;
        private final List<WallColumn> columns;
        private final Set<BlockPos> placedBlocks = new LinkedHashSet<>();
        private int ageTicks;
        private int nextLayer;

        private WallState(ServerLevel level, UUID ownerId, List<WallColumn> columns) {
            this.level = level;
            this.ownerId = ownerId;
            this.columns = columns;
        }
    }
}
