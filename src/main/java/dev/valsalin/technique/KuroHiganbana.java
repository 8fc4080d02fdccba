/*
 * Lets a server player hold still while a ground field grows around them, capture living entities
 * it reaches, and keep those targets locked in place for a recurring chakra cost. `ACTIVE` holds
 * one `State` per caster UUID. `CONTROLLED_BY` maps each captured entity's UUID back to its
 * caster, so other code can query who is held. `initialize` must run once to register the per-tick
 * driver and the leave and respawn hooks, while `activate` toggles the technique on or off. Each
 * tick the caster is locked, the field expands and captures or upkeep is charged, then captures
 * are re-locked or released. Ending it discards the field and shadow tiles and restores mob AI
 * flags.
 */
package dev.valsalin.technique;

import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.entity.projectile.KagemaneShadowEntity;
import dev.valsalin.entity.projectile.KuroHiganbanaFieldEntity;
import dev.valsalin.network.ChakraChargeAnimationPayload;
import dev.valsalin.sound.ModSounds;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Kuro-Higanbana technique.
 *
 * <p>The caster is held in place while a ground field expands around them. Every living entity
 * the field reaches is captured and locked in place; once the field reaches full size it is
 * removed, each capture is linked to the caster by a trail of Kagemane shadow tiles, and the
 * hold is kept up by a periodic chakra cost.</p>
 */
public final class KuroHiganbana {
    /**
     * Chakra spent once when `activate` succeeds; no activation cost is taken if an earlier check
     * fails.
     */
    public static final int ACTIVATION_COST = 15;
    /**
     * Upkeep of 1 chakra is charged every 40 ticks, but only after expansion has finished; failing
     * to pay ends the technique.
     */
    public static final int MAINTENANCE_COST = 1;
    public static final int MAINTENANCE_INTERVAL_TICKS = 40;

    /**
     * Starting from 0.75 and adding 0.5 per tick, the radius reaches 20 after 39 ticks, because
     * the last step is clamped by `Math.min`.
     */
    private static final float MAX_RADIUS = 20.0F;
    private static final float EXPAND_PER_TICK = 0.50F;
    /**
     * Used both to inflate the search box vertically and as the maximum feet-to-feet height
     * difference for a capture.
     */
    private static final double CAPTURE_VERTICAL_RANGE = 4.0D;
    /**
     * Scan window and lift used by `findSurfaceY`; the small epsilon places pieces just above the
     * collision top.
     */
    private static final int SURFACE_SCAN_UP = 2;
    private static final int SURFACE_SCAN_DOWN = 8;
    private static final double SURFACE_EPSILON = 0.002D;

    /**
     * Keyed by caster UUID; entries are removed by `deactivate` and `clearState`, which makes
     * later calls for that caster no-ops.
     */
    private static final Map<UUID, State> ACTIVE = new ConcurrentHashMap<>();
    /**
     * Target UUID to caster UUID; `releaseCapture` removes an entry only while it still names that
     * same caster.
     */
    private static final Map<UUID, UUID> CONTROLLED_BY = new ConcurrentHashMap<>();

    private KuroHiganbana() {
    }

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (ACTIVE.isEmpty()) return;
            // Iterates over a copy because `deactivate` and `clearState` remove entries from
            // `ACTIVE` during the loop.
            for (UUID casterId : new ArrayList<>(ACTIVE.keySet())) {
                ServerPlayer caster = server.getPlayerList().getPlayer(casterId);
                State state = ACTIVE.get(casterId);
                // An offline caster cannot be resolved to a level, so `clearState` cleans up
                // across every level.
                if (caster == null || state == null) {
                    clearState(server, casterId, caster);
                    continue;
                }
                // The checks from `activate` are repeated every tick (technique id 61), so losing
                // the technique, clan access, or life ends the hold.
                if (!caster.isAlive()
                        || !ShinobiPlayerData.hasStartedJourney(caster)
                        || !ShinobiPlayerData.hasTechnique(caster, 61)
                        || !TechniqueRegistry.isAvailableForClan(61,
                        ShinobiPlayerData.getVillageIndex(caster), ShinobiPlayerData.getClanIndex(caster))
                        || !(caster.level() instanceof ServerLevel level)) {
                    deactivate(caster);
                    continue;
                }
                tick(level, caster, state);
            }
        });

        ServerPlayerEvents.LEAVE.register(KuroHiganbana::deactivate);
        // Both player objects share a UUID, so whichever call runs first removes the state and the
        // second returns early.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            deactivate(oldPlayer);
            deactivate(newPlayer);
        });
    }

    /**
     * Calling this while active acts as a toggle and deactivates instead.
     */
    public static void activate(ServerPlayer caster) {
        if (caster == null) return;
        if (isActive(caster)) {
            deactivate(caster);
            return;
        }
        // Chakra is spent last in this chain, so it is only taken when every other check passes.
        if (KagemaneNoJutsu.isActive(caster)
                || !ShinobiPlayerData.hasStartedJourney(caster)
                || !ShinobiPlayerData.hasTechnique(caster, 61)
                || !TechniqueRegistry.isAvailableForClan(61,
                ShinobiPlayerData.getVillageIndex(caster), ShinobiPlayerData.getClanIndex(caster))
                || !(caster.level() instanceof ServerLevel level)
                || !ChakraSystem.trySpendChakra(caster, ACTIVATION_COST)) {
            return;
        }

        // Probing from 0.25 above the feet means the accepted surface top can be up to 1.5 above
        // the feet.
        double groundY = findSurfaceY(level, caster.getX(), caster.getY() + 0.25D, caster.getZ());
        if (Double.isNaN(groundY)) {
            // No ground under the caster: refund the activation cost.
            ChakraSystem.addChakra(caster, ACTIVATION_COST);
            return;
        }

        // The initial radius of 0.75 matches the default in `State`, so the first tick grows it to
        // 1.25.
        KuroHiganbanaFieldEntity field = new KuroHiganbanaFieldEntity(ModEntityTypes.KURO_HIGANBANA_FIELD, caster, level);
        field.setPos(caster.getX(), groundY, caster.getZ());
        field.setRadius(0.75F);
        field.setDeltaMovement(Vec3.ZERO);
        level.addFreshEntity(field);

        // The caster is held at their activation position, and the field keeps this ground Y for
        // its whole life.
        State state = new State(caster.position(), groundY, new PieceRef(field.getId(), field.getUUID()));
        ACTIVE.put(caster.getUUID(), state);

        sendHeldSeal(caster, true);
        level.playSound(null, caster.getX(), caster.getY(), caster.getZ(),
                ModSounds.JUTSU_ACTIVATE, SoundSource.PLAYERS, 1.0F, 0.88F);
    }

    public static boolean isActive(ServerPlayer caster) {
        return caster != null && ACTIVE.containsKey(caster.getUUID());
    }

    public static boolean isControlled(ServerPlayer player) {
        return player != null && CONTROLLED_BY.containsKey(player.getUUID());
    }

    public static boolean isControlled(LivingEntity entity) {
        return entity != null && CONTROLLED_BY.containsKey(entity.getUUID());
    }

    public static boolean isParticipant(ServerPlayer player) {
        return player != null && (ACTIVE.containsKey(player.getUUID()) || CONTROLLED_BY.containsKey(player.getUUID()));
    }

    public static void deactivate(ServerPlayer caster) {
        if (caster == null) return;
        State state = ACTIVE.remove(caster.getUUID());
        if (state == null) return;
        sendHeldSeal(caster, false);
        if (caster.level() instanceof ServerLevel level) {
            cleanup(level, caster.getUUID(), state);
            TechniqueSmokeEffects.playSmokeBombPshh(level, caster.position());
        }
    }

    /**
     * Order matters: the caster is locked first, then expansion and capture run, and only after
     * full radius are trails built and upkeep begun.
     */
    private static void tick(ServerLevel level, ServerPlayer caster, State state) {
        lockLivingAt(caster, state.casterLock);
        if (state.expanding) {
            state.radius = Math.min(MAX_RADIUS, state.radius + EXPAND_PER_TICK);
            refreshField(level, caster, state);
            captureReachedEntities(level, caster, state);
            // A small tolerance guards the float comparison; `Math.min` already clamps the radius
            // to exactly 20.
            if (state.radius >= MAX_RADIUS - 0.0001F) {
                state.expanding = false;
                discardField(level, state);
                // If the full-size field caught nothing, the technique ends with no upkeep
                // charged.
                if (state.captured.isEmpty()) {
                    deactivate(caster);
                    return;
                }
                buildCapturedConnections(level, caster, state);
                // The counter restarts, so the first upkeep charge comes 40 ticks after the trails
                // are built.
                state.maintenanceTicks = 0;
            }
        } else {
            state.maintenanceTicks++;
            if (state.maintenanceTicks >= MAINTENANCE_INTERVAL_TICKS) {
                state.maintenanceTicks = 0;
                if (!ChakraSystem.trySpendChakra(caster, MAINTENANCE_COST)) {
                    deactivate(caster);
                    return;
                }
            }
        }

        // Iterates over a copy of the keys because `releaseCapture` removes entries from
        // `captured`.
        for (UUID targetId : new ArrayList<>(state.captured.keySet())) {
            Capture capture = state.captured.get(targetId);
            if (capture == null) continue;
            Entity raw = level.getEntity(capture.entityId);
            // The stored numeric id can later refer to a different entity, so the UUID must still
            // match, along with being alive and in the same level.
            if (!(raw instanceof LivingEntity target)
                    || !target.isAlive()
                    || !targetId.equals(target.getUUID())
                    || target.level() != level) {
                releaseCapture(level, caster.getUUID(), state, targetId, capture);
                continue;
            }
            lockLivingAt(target, capture.lockPosition);
            // No-AI is reapplied on every tick of the hold; the pre-capture flag is only restored
            // in `releaseCapture`.
            if (target instanceof Mob mob) {
                mob.setNoAi(true);
                mob.getNavigation().stop();
            }
        }

        // Once expansion is over, losing the last capture ends the technique.
        if (!state.expanding && state.captured.isEmpty()) {
            deactivate(caster);
        }
    }

    /**
     * Moves the existing field to the caster's X/Z at the fixed ground Y, or spawns a replacement
     * and updates the reference when the old entity is gone or its id now belongs to another
     * entity.
     */
    private static void refreshField(ServerLevel level, ServerPlayer caster, State state) {
        Entity raw = level.getEntity(state.field.entityId);
        if (raw instanceof KuroHiganbanaFieldEntity field && state.field.uuid.equals(field.getUUID())) {
            field.setPos(caster.getX(), state.groundY, caster.getZ());
            field.setRadius(state.radius);
            field.setDeltaMovement(Vec3.ZERO);
            return;
        }
        KuroHiganbanaFieldEntity replacement = new KuroHiganbanaFieldEntity(ModEntityTypes.KURO_HIGANBANA_FIELD, caster, level);
        replacement.setPos(caster.getX(), state.groundY, caster.getZ());
        replacement.setRadius(state.radius);
        level.addFreshEntity(replacement);
        state.field = new PieceRef(replacement.getId(), replacement.getUUID());
    }

    private static void captureReachedEntities(ServerLevel level, ServerPlayer caster, State state) {
        double radius = state.radius;
        // The box is a coarse filter padded by one block; the exact circle test follows below.
        AABB box = caster.getBoundingBox().inflate(radius + 1.0D, CAPTURE_VERTICAL_RANGE, radius + 1.0D);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, box,
                entity -> entity.isAlive() && entity != caster)) {
            // Skips targets already held by this caster or any other, or held by Kagemane.
            if (state.captured.containsKey(target.getUUID())
                    || CONTROLLED_BY.containsKey(target.getUUID())
                    || KagemaneNoJutsu.isControlled(target)) {
                continue;
            }
            double dx = target.getX() - caster.getX();
            double dz = target.getZ() - caster.getZ();
            // The half-width widens the reach, e.g. radius 10, width 0.6 gives reach 10.3; a
            // target at dx 10, dz 2 has 104 ≤ 106.09 and is captured.
            double reach = radius + target.getBbWidth() * 0.5D;
            if (dx * dx + dz * dz > reach * reach || Math.abs(target.getY() - caster.getY()) > CAPTURE_VERTICAL_RANGE) {
                continue;
            }

            // The prior no-AI flag is recorded so release restores it rather than forcing AI back
            // on.
            boolean wasNoAi = target instanceof Mob mob && mob.isNoAi();
            // Each target is locked at the exact position where it was reached.
            Capture capture = new Capture(target.getId(), target.position(), wasNoAi);
            state.captured.put(target.getUUID(), capture);
            CONTROLLED_BY.put(target.getUUID(), caster.getUUID());
            target.stopRiding();
            target.setDeltaMovement(Vec3.ZERO);
            if (target instanceof Mob mob) {
                mob.setNoAi(true);
                mob.getNavigation().stop();
            }
        }
    }

    /**
     * Builds one shadow-tile trail per capture from the caster's block column; if no surface is
     * found under the caster, no trail is built but captures stay locked.
     */
    private static void buildCapturedConnections(ServerLevel level, ServerPlayer caster, State state) {
        int startX = Mth.floor(caster.getX());
        int startZ = Mth.floor(caster.getZ());
        double startY = findSurfaceY(level, startX + 0.5D, state.groundY, startZ + 0.5D);
        if (Double.isNaN(startY)) return;

        for (Map.Entry<UUID, Capture> entry : state.captured.entrySet()) {
            Capture capture = entry.getValue();
            Entity raw = level.getEntity(capture.entityId);
            // Captures whose entity is not currently loaded get no trail.
            if (!(raw instanceof LivingEntity target)) continue;

            List<VisualPiece> path = buildGridConnection(level,
                    startX, startZ, startY,
                    Mth.floor(target.getX()), Mth.floor(target.getZ()));
            for (VisualPiece visual : path) {
                KagemaneShadowEntity tile = new KagemaneShadowEntity(ModEntityTypes.KAGEMANE_SHADOW, caster, level);
                tile.setPos(visual.x, visual.y, visual.z);
                tile.setDeltaMovement(Vec3.ZERO);
                level.addFreshEntity(tile);
                capture.linePieces.add(new PieceRef(tile.getId(), tile.getUUID()));
            }
        }
    }

    /**
     * Walks block by block from the start column to the end column, alternating X and Z steps
     * in proportion to the remaining distance, and places each piece on the ground surface.
     * Stops early where no surface is found.
     */
    private static List<VisualPiece> buildGridConnection(ServerLevel level,
                                                         int startX, int startZ, double startY,
                                                         int endX, int endZ) {
        List<VisualPiece> result = new ArrayList<>();
        int x = startX;
        int z = startZ;
        int totalX = Math.abs(endX - startX);
        int totalZ = Math.abs(endZ - startZ);
        // Each step is -1, 0 or 1 toward the end column.
        int stepX = Integer.compare(endX, startX);
        int stepZ = Integer.compare(endZ, startZ);
        int doneX = 0;
        int doneZ = 0;
        double previousY = startY;

        while (true) {
            // Each surface search is centred on the previous piece's height, so the trail follows
            // terrain up or down gradually.
            double y = findSurfaceY(level, x + 0.5D, previousY, z + 0.5D);
            if (Double.isNaN(y)) return result;
            result.add(new VisualPiece(x + 0.5D, y, z + 0.5D));
            previousY = y;
            if (x == endX && z == endZ) break;

            // Whichever axis is proportionally further behind steps next, with ties going to X.
            // From (0,0) to (3,1) the cells are (0,0),(1,0),(2,0),(2,1),(3,1), which is totalX
            // plus totalZ plus one pieces. An axis with zero distance has infinite ratio and never
            // steps.
            double nextXRatio = totalX == 0 ? Double.POSITIVE_INFINITY : (doneX + 0.5D) / totalX;
            double nextZRatio = totalZ == 0 ? Double.POSITIVE_INFINITY : (doneZ + 0.5D) / totalZ;
            if (nextXRatio <= nextZRatio) {
                x += stepX;
                doneX++;
            } else {
                z += stepZ;
                doneZ++;
            }
        }
        return result;
    }

    /**
     * Snaps the entity back only when it has drifted more than 0.001 blocks, then clears velocity
     * and sprinting every call.
     */
    private static void lockLivingAt(LivingEntity entity, Vec3 lock) {
        double dx = entity.getX() - lock.x;
        double dy = entity.getY() - lock.y;
        double dz = entity.getZ() - lock.z;
        if (dx * dx + dy * dy + dz * dz > 1.0E-6D) {
            // Players are moved with `teleportTo`, which also syncs the position to their client.
            if (entity instanceof ServerPlayer player) {
                player.teleportTo(lock.x, lock.y, lock.z);
            } else {
                entity.setPos(lock.x, lock.y, lock.z);
            }
        }
        entity.setDeltaMovement(Vec3.ZERO);
        entity.setSprinting(false);
    }

    /**
     * Scans the column from two blocks above to eight blocks below {@code aroundY} and returns
     * the highest collision top that is at most 1.25 above {@code aroundY}, raised slightly,
     * or NaN if none is found.
     */
    private static double findSurfaceY(ServerLevel level, double x, double aroundY, double z) {
        int blockX = Mth.floor(x);
        int blockZ = Mth.floor(z);
        int centerY = Mth.floor(aroundY);

        for (int y = centerY + SURFACE_SCAN_UP; y >= centerY - SURFACE_SCAN_DOWN; y--) {
            BlockPos pos = new BlockPos(blockX, y, blockZ);
            VoxelShape shape = level.getBlockState(pos).getCollisionShape(level, pos);
            if (shape.isEmpty()) continue;
            // Partial shapes give fractional tops, e.g. a bottom slab at y 64 yields 64.5.
            double top = y + shape.max(Direction.Axis.Y);
            // Tops too high above the reference are skipped. With aroundY 64.25, a full block at
            // 65 (top 66 > 65.5) is passed over, and the block at 64 returns 65.002.
            if (top <= aroundY + 1.25D) {
                return top + SURFACE_EPSILON;
            }
        }
        return Double.NaN;
    }

    /**
     * Removes one capture, clears its `CONTROLLED_BY` entry only if it still points at this
     * caster, restores a loaded mob's AI flag, and discards its trail tiles.
     */
    private static void releaseCapture(ServerLevel level, UUID casterId, State state, UUID targetId, Capture capture) {
        state.captured.remove(targetId);
        UUID controller = CONTROLLED_BY.get(targetId);
        if (casterId.equals(controller)) {
            CONTROLLED_BY.remove(targetId);
        }
        Entity raw = level.getEntity(capture.entityId);
        if (raw instanceof Mob mob) {
            mob.setNoAi(capture.wasNoAi);
        }
        for (PieceRef ref : capture.linePieces) {
            discard(level, ref);
        }
        capture.linePieces.clear();
    }

    private static void discardField(ServerLevel level, State state) {
        if (state.field != null) {
            discard(level, state.field);
            state.field = null;
        }
    }

    private static void cleanup(ServerLevel level, UUID casterId, State state) {
        discardField(level, state);
        for (Map.Entry<UUID, Capture> entry : new ArrayList<>(state.captured.entrySet())) {
            releaseCapture(level, casterId, state, entry.getKey(), entry.getValue());
        }
    }

    /**
     * The UUID check stops a reused numeric id from discarding an unrelated entity.
     */
    private static void discard(ServerLevel level, PieceRef ref) {
        if (ref == null) return;
        Entity raw = level.getEntity(ref.entityId);
        if (raw == null || !ref.uuid.equals(raw.getUUID())) return;
        raw.discard();
    }

    /**
     * Used when the caster is offline. Cleanup runs in every level, and `discard` ignores ids that
     * are absent or whose UUID differs in that level.
     */
    private static void clearState(MinecraftServer server, UUID casterId, ServerPlayer caster) {
        State state = ACTIVE.remove(casterId);
        if (state == null) return;
        if (caster != null) {
            sendHeldSeal(caster, false);
        }
        for (ServerLevel level : server.getAllLevels()) {
            cleanup(level, casterId, state);
        }
    }

    /**
     * Only players in the caster's level receive the held-seal animation state.
     */
    private static void sendHeldSeal(ServerPlayer caster, boolean active) {
        if (caster.level().getServer() == null) return;
        ChakraChargeAnimationPayload payload = new ChakraChargeAnimationPayload(caster.getId(), active);
        for (ServerPlayer viewer : caster.level().getServer().getPlayerList().getPlayers()) {
            if (viewer.level() != caster.level()) continue;
            ServerPlayNetworking.send(viewer, payload);
        }
    }

    private static final class State {
        final Vec3 casterLock;
        final double groundY;
        /**
         * Insertion order keeps trails built in capture order; keyed by target UUID.
         */
        final Map<UUID, Capture> captured = new LinkedHashMap<>();
        /**
         * Set to null once the field is discarded at full radius.
         */
        PieceRef field;
        float radius = 0.75F;
        boolean expanding = true;
        /**
         * Counts ticks since the last upkeep charge; only advanced after expansion ends.
         */
        int maintenanceTicks;

        State(Vec3 casterLock, double groundY, PieceRef field) {
            this.casterLock = casterLock;
            this.groundY = groundY;
            this.field = field;
        }
    }

    private static final class Capture {
        /**
         * The network id is used for lookup, while the map key UUID confirms identity.
         */
        final int entityId;
        final Vec3 lockPosition;
        final boolean wasNoAi;
        final List<PieceRef> linePieces = new ArrayList<>();

        Capture(int entityId, Vec3 lockPosition, boolean wasNoAi) {
            this.entityId = entityId;
            this.lockPosition = lockPosition;
            this.wasNoAi = wasNoAi;
        }
    }

    /**
     * Pairs a numeric id for fast lookup with the UUID that confirms the entity is still the same
     * one.
     */
    private record PieceRef(int entityId, UUID uuid) {
    }

    private record VisualPiece(double x, double y, double z) {
    }
}
