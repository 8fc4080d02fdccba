/*
 * Runs a server-side shadow technique with three modes: one mirrors movement, one is a neck
 * binding and one is a needle binding. While searching, the shadow grows as a four-way grid path
 * of tile entities from the caster's cell toward the aimed point. When any part of the path
 * touches a living entity, that entity is bound. One end-of-tick handler walks the static
 * caster-to-state map and sends each state to either the searching step or the bound step. A
 * second map records which caster controls each bound body; the attack hook and the lock queries
 * read it. Activation spends chakra; every ending path discards the spawned entities and restores
 * a mob's AI flag.
 */
package dev.valsalin.technique;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.entity.projectile.KageKubishibariWrapEntity;
import dev.valsalin.entity.projectile.KageNuiNeedlesEntity;
import dev.valsalin.entity.projectile.KagemaneShadowEntity;
import dev.valsalin.network.ChakraChargeAnimationPayload;
import dev.valsalin.sound.ModSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Shadow Possession / Shadow Imitation Technique.
 *
 * The shadow extends from the caster's feet as a four-way grid line, never diagonally, toward the
 * point the caster aims at. Each new tile must find a walkable surface near the height of the
 * current shadow head. The caster is held in place while the shadow searches.
 *
 * When the shadow touches a living creature or player, it binds that creature. In imitation mode
 * the caster's movement is mirrored onto the target and the caster's attacks are mirrored by the
 * target. The neck-binding and needle modes hold both bodies in place and deal periodic damage.
 */
public final class KagemaneNoJutsu {
    /**
     * Chakra spent once when imitation mode starts; activateMode uses 7 for the neck binding and
     * 13 for the needles. It is refunded only when no ground is found under the caster.
     */
    public static final int ACTIVATION_COST = 4;
    /**
     * Charged only in imitation mode once the target is bound; a failed payment ends the
     * technique. The neck binding instead pays 2 every 20 ticks, and the needle binding pays
     * nothing after activation.
     */
    public static final int MAINTENANCE_COST = 1;
    public static final int MAINTENANCE_INTERVAL_TICKS = 40;

    /**
     * Also the ray length for aiming. New tile centres farther than this horizontally from the
     * origin tile centre stop the extension; the check compares squares to avoid a square root.
     */
    private static final double MAX_SHADOW_LENGTH = 50.0;
    /**
     * Worked example: progress runs 0.75 (no step), 1.5 (step, 0.5 left), 1.25 (step, 0.25 left),
     * 1.0 (step, 0 left), so three tiles are laid every four ticks.
     */
    private static final double EXTEND_SPEED = 0.75; // grid cells advanced per tick
    private static final double GRID_STEP = 1.0;
    /**
     * Caps newly laid tiles at 150 steps. Retracting along the path never lowers the count, so a
     * shadow steered back and forth eventually stops growing even inside the length limit.
     */
    private static final double MAX_PATH_TRAVEL = MAX_SHADOW_LENGTH * 3.0;
    /**
     * Added to half the candidate's width to give the horizontal catch distance from a path
     * segment; for an entity 0.6 wide the catch distance is 1.12.
     */
    private static final double CATCH_RADIUS = 0.82;
    private static final int SURFACE_SCAN_UP = 2;
    private static final int SURFACE_SCAN_DOWN = 8;
    /**
     * Lifts every returned height just above the collision top, so tiles and path points sit on
     * the face rather than exactly at it.
     */
    private static final double SURFACE_EPSILON = 0.0015;

    /**
     * Caster UUID to its state. Only one state per caster can exist, so activateMode rejects a
     * second cast until this entry is removed.
     */
    private static final Map<UUID, ShadowState> ACTIVE = new ConcurrentHashMap<>();
    /**
     * Target UUID to controlling caster UUID. An entry lives from bind until cleanupTarget. Bodies
     * listed here cannot be caught by another shadow, cannot attack on their own and report as
     * movement-locked.
     */
    private static final Map<UUID, UUID> CONTROLLED_BY = new ConcurrentHashMap<>();
    /**
     * Per-thread flag that is true only inside the attack block of mirrorCasterAttack; other code
     * can read it through isMirroredAttackContext.
     */
    private static final ThreadLocal<Boolean> MIRRORED_ATTACK_CONTEXT = ThreadLocal.withInitial(() -> false);

    private KagemaneNoJutsu() {}

    /**
     * Registers the tick, attack, leave and respawn hooks. Without this call no state is ever
     * ticked or cleaned up, so it must run at setup before any activation.
     */
    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (ACTIVE.isEmpty()) {
                return;
            }

            // Iterates over a copy of the keys because deactivate and clearState remove entries
            // from ACTIVE inside this loop.
            for (UUID casterId : new ArrayList<>(ACTIVE.keySet())) {
                ServerPlayer caster = server.getPlayerList().getPlayer(casterId);
                ShadowState state = ACTIVE.get(casterId);
                // An offline caster cannot be handed to deactivate, so clearState removes the
                // state and sweeps every level for its entities. An online caster with no state
                // just returns from clearState.
                if (caster == null || state == null) {
                    clearState(server, casterId, caster);
                    continue;
                }

                // Repeats the eligibility checks from activation on every tick, so losing the
                // technique or clan eligibility mid-use ends it at once.
                if (!caster.isAlive()
                        || !ShinobiPlayerData.hasStartedJourney(caster)
                        || !ShinobiPlayerData.hasTechnique(caster, state.techniqueId())
                        || !TechniqueRegistry.isAvailableForClan(
                        state.techniqueId(),
                        ShinobiPlayerData.getVillageIndex(caster),
                        ShinobiPlayerData.getClanIndex(caster)
                )) {
                    deactivate(caster);
                    continue;
                }

                if (!(caster.level() instanceof ServerLevel level)) {
                    deactivate(caster);
                    continue;
                }

                // targetEntityId stays -1 until bind sets it, so this field alone selects the
                // searching phase or the bound phase.
                if (state.targetEntityId < 0) {
                    tickSearching(level, caster, state);
                } else {
                    tickBound(level, caster, state);
                }
            }
        });

        AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            // Only main-hand attacks made on the server by a server player are handled; everything
            // else passes untouched.
            if (world.isClientSide() || hand != InteractionHand.MAIN_HAND || !(player instanceof ServerPlayer serverPlayer)) {
                return InteractionResult.PASS;
            }

            // In Fabric's attack event, any result other than PASS stops the attack from going
            // through, so a controlled player's own swing lands nothing.
            if (isControlled(serverPlayer)) {
                // A controlled body cannot attack on its own.
                return InteractionResult.SUCCESS;
            }

            // Returning PASS lets the caster's own hit proceed; the mirrored hit of the target on
            // the caster is extra.
            mirrorCasterAttack(serverPlayer);
            return InteractionResult.PASS;
        });

        // Ending the technique on disconnect keeps a CONTROLLED_BY entry and the shadow entities
        // from outliving the caster's session.
        ServerPlayerEvents.LEAVE.register(KagemaneNoJutsu::deactivate);
        // Both instances share a UUID, so whichever call runs first removes the state and the
        // second returns early on a null state.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            deactivate(oldPlayer);
            deactivate(newPlayer);
        });
    }

    public static void activate(ServerPlayer caster) {
        activateMode(caster, ShadowMode.IMITATION);
    }

    public static void activateNeckBinding(ServerPlayer caster) {
        activateMode(caster, ShadowMode.NECK_BIND);
    }

    public static void activateNeedles(ServerPlayer caster) {
        activateMode(caster, ShadowMode.NEEDLE_BIND);
    }

    /**
     * Maps the mode to its technique id and activation cost. For NECK_BIND that is id 22 and cost
     * 7. The ids must match ShadowState.techniqueId, which the tick handler re-checks.
     */
    private static void activateMode(ServerPlayer caster, ShadowMode mode) {
        int techniqueId = switch (mode) {
            case IMITATION -> 21;
            case NECK_BIND -> 22;
            case NEEDLE_BIND -> 23;
        };
        int activationCost = switch (mode) {
            case IMITATION -> ACTIVATION_COST;
            case NECK_BIND -> 7;
            case NEEDLE_BIND -> 13;
        };

        // Every rejection here happens before chakra is spent, so a refused cast costs nothing.
        if (caster == null
                || ACTIVE.containsKey(caster.getUUID())
                || !ShinobiPlayerData.hasStartedJourney(caster)
                || !ShinobiPlayerData.hasTechnique(caster, techniqueId)
                || !TechniqueRegistry.isAvailableForClan(
                techniqueId,
                ShinobiPlayerData.getVillageIndex(caster),
                ShinobiPlayerData.getClanIndex(caster)
        )) {
            return;
        }

        if (!ChakraSystem.trySpendChakra(caster, activationCost)) {
            return;
        }

        if (!(caster.level() instanceof ServerLevel level)) {
            return;
        }

        // Worked example: a caster standing at y 64.0 on a full block at y 63 gives aroundY 64.25.
        // The scan covers y 66 down to 56, and block 63 has top 64 ≤ 65.5, so the ground is
        // 64.0015.
        double groundY = findSurfaceY(level, caster.getX(), caster.getY() + 0.25, caster.getZ());
        if (Double.isNaN(groundY)) {
            // No ground under the caster: refund the activation cost.
            ChakraSystem.addChakra(caster, activationCost);
            return;
        }

        // The origin cell centre is the first path point and the first tile. The length limit in
        // tickSearching is measured from it.
        int originX = Mth.floor(caster.getX());
        int originZ = Mth.floor(caster.getZ());
        Vec3 origin = new Vec3(originX + 0.5, groundY, originZ + 0.5);
        // The caster's position at cast time becomes both the search lock and the starting point
        // for movement deltas.
        ShadowState state = new ShadowState(caster.position(), origin, mode);
        state.pathPoints.add(origin);
        spawnShadowTile(level, caster, state, originX, groundY, originZ);
        // The state is registered only after the first tile exists, so any state in ACTIVE has at
        // least one path point and one tile.
        ACTIVE.put(caster.getUUID(), state);
        sendHeldSeal(caster, true);

        level.playSound(
                null,
                caster.getX(),
                caster.getY(),
                caster.getZ(),
                ModSounds.JUTSU_ACTIVATE,
                SoundSource.PLAYERS,
                0.95F,
                1.0F
        );
    }

    public static boolean isActive(ServerPlayer caster) {
        return caster != null && ACTIVE.containsKey(caster.getUUID());
    }

    public static boolean isNeckBindingActive(ServerPlayer caster) {
        if (caster == null) {
            return false;
        }
        ShadowState state = ACTIVE.get(caster.getUUID());
        return state != null && state.mode == ShadowMode.NECK_BIND;
    }

    public static boolean isNeedleBindingActive(ServerPlayer caster) {
        if (caster == null) {
            return false;
        }
        ShadowState state = ACTIVE.get(caster.getUUID());
        return state != null && state.mode == ShadowMode.NEEDLE_BIND;
    }

    /**
     * True for any controlled body in every mode. For the caster, it is true only after binding in
     * the neck or needle modes; an imitation caster is not locked because its movement drives the
     * target.
     */
    public static boolean isMovementLocked(ServerPlayer player) {
        if (player == null) {
            return false;
        }
        if (CONTROLLED_BY.containsKey(player.getUUID())) {
            return true;
        }

        ShadowState state = ACTIVE.get(player.getUUID());
        return state != null
                && state.targetEntityId >= 0
                && (state.mode == ShadowMode.NECK_BIND || state.mode == ShadowMode.NEEDLE_BIND);
    }

    public static boolean isControlled(ServerPlayer target) {
        return target != null && CONTROLLED_BY.containsKey(target.getUUID());
    }

    /**
     * ServerPlayer is a LivingEntity, so both overloads do the same UUID lookup in CONTROLLED_BY.
     */
    public static boolean isControlled(LivingEntity target) {
        return target != null && CONTROLLED_BY.containsKey(target.getUUID());
    }

    /**
     * True while a controlled body is performing an attack mirrored from its commander.
     */
    public static boolean isMirroredAttackContext() {
        return MIRRORED_ATTACK_CONTEXT.get();
    }

    /**
     * Runs for each main-hand attack by a server player. It makes the bound imitation target face
     * the caster, swing and strike the caster back.
     */
    private static void mirrorCasterAttack(ServerPlayer caster) {
        ShadowState state = ACTIVE.get(caster.getUUID());
        if (state == null
                || state.mode != ShadowMode.IMITATION
                || state.targetEntityId < 0) {
            // Only a bound Shadow Imitation mirrors attacks.
            return;
        }

        if (!(caster.level() instanceof ServerLevel level)) {
            return;
        }

        // The target must still be alive and still mapped to this caster in CONTROLLED_BY; a stale
        // entity id that now points elsewhere fails here.
        Entity raw = level.getEntity(state.targetEntityId);
        if (!(raw instanceof LivingEntity controlled)
                || !controlled.isAlive()
                || !caster.getUUID().equals(CONTROLLED_BY.get(controlled.getUUID()))) {
            return;
        }

        // Only mirror the attack when the controlled body is within melee reach of the caster.
        double reach = 3.25 + controlled.getBbWidth() * 0.5 + caster.getBbWidth() * 0.5;
        // Worked example: for two entities 0.6 wide, reach is 3.25 + 0.3 + 0.3 = 3.85. The squared
        // distance is compared against 14.8225.
        if (controlled.distanceToSqr(caster) > reach * reach) {
            return;
        }

        // The rotation is set before the swing so the mirrored hit is aimed at the caster.
        updateTargetFacing(caster, controlled, state);
        controlled.setYRot(state.targetYRot);
        controlled.setXRot(state.targetXRot);
        controlled.setYHeadRot(state.targetHeadYRot);
        controlled.setYBodyRot(state.targetBodyYRot);
        controlled.swing(InteractionHand.MAIN_HAND);

        // The previous value is saved and restored in finally, so an exception or a nested call
        // cannot leave the flag set.
        boolean previous = MIRRORED_ATTACK_CONTEXT.get();
        MIRRORED_ATTACK_CONTEXT.set(true);
        try {
            // A player target uses the player attack path and a mob uses its melee hit. Any other
            // living target only swings and deals no damage.
            if (controlled instanceof ServerPlayer controlledPlayer) {
                controlledPlayer.attack(caster);
            } else if (controlled instanceof Mob mob) {
                mob.doHurtTarget(level, caster);
            }
        } finally {
            MIRRORED_ATTACK_CONTEXT.set(previous);
        }
    }

    /**
     * Can be called again safely: removing the entry first makes later calls return at the null
     * check. The entities are looked up only through a server level; without one, only the control
     * entry is dropped.
     */
    public static void deactivate(ServerPlayer caster) {
        if (caster == null) {
            return;
        }

        ShadowState state = ACTIVE.remove(caster.getUUID());
        if (state == null) {
            return;
        }

        sendHeldSeal(caster, false);
        if (caster.level() instanceof ServerLevel level) {
            cleanupTarget(level, state);
            discardShadowPieces(level, state);
            // Play a smoke release when the technique ends.
            TechniqueSmokeEffects.playSmokeBombPshh(level, caster.position());
        } else if (state.targetUuid != null) {
            CONTROLLED_BY.remove(state.targetUuid);
        }
    }

    /**
     * On each tick this holds the caster, re-aims from the current head and takes zero or more
     * one-cell steps as banked progress allows. It then tests the whole path for a catch.
     */
    private static void tickSearching(ServerLevel level, ServerPlayer caster, ShadowState state) {
        lockCasterDuringSearch(caster, state);

        // The aim is recomputed every tick, so turning the view steers the shadow while it grows.
        Vec3 aimTarget = findAimTarget(level, caster, state.headPosition);

        state.gridProgress += EXTEND_SPEED;

        while (state.gridProgress >= GRID_STEP && state.travelledPath < MAX_PATH_TRAVEL) {
            int currentX = state.headCellX;
            int currentZ = state.headCellZ;

            double centerX = currentX + 0.5;
            double centerZ = currentZ + 0.5;
            double dx = aimTarget.x - centerX;
            double dz = aimTarget.z - centerZ;

            // The head cell already contains the aim point. The banked progress is capped at one
            // step, so waiting cannot store up a burst of moves for later.
            if (Math.abs(dx) < 0.5 && Math.abs(dz) < 0.5) {
                state.gridProgress = Math.min(state.gridProgress, GRID_STEP);
                break;
            }

            // Directions within 1.0E-6 of zero count as no movement on that axis.
            int xStep = Math.abs(dx) < 1.0E-6 ? 0 : (dx > 0.0 ? 1 : -1);
            int zStep = Math.abs(dz) < 1.0E-6 ? 0 : (dz > 0.0 ? 1 : -1);

            // Reset the Bresenham accumulator if the relative target direction changes. Without this,
            // the accumulator can remember the previous dominant axis and steer the shadow to the
            // wrong grid face.
            if ((state.lastXStep != 0 && xStep != 0 && state.lastXStep != xStep)
                    || (state.lastZStep != 0 && zStep != 0 && state.lastZStep != zStep)) {
                state.gridAxisX = 0.0;
                state.gridAxisZ = 0.0;
            }
            state.lastXStep = xStep;
            state.lastZStep = zStep;

            // Each axis gains its share of the distance and pays 1.0 per step taken, like a
            // Bresenham error term. Example: with the aim 3 cells along +x and 1 along +z of the
            // head centre, the steps come out +x, +z, +x, +x.
            double absX = Math.abs(dx);
            double absZ = Math.abs(dz);
            double axisTotal = absX + absZ;
            if (axisTotal > 1.0E-8) {
                state.gridAxisX += absX / axisTotal;
                state.gridAxisZ += absZ / axisTotal;
            }

            // When only one axis has a direction it is used outright; the accumulators decide only
            // on diagonal aims, and a tie goes to X.
            boolean preferX;
            if (xStep == 0) {
                preferX = false;
            } else if (zStep == 0) {
                preferX = true;
            } else {
                preferX = state.gridAxisX >= state.gridAxisZ;
            }

            // tryGridMove refuses diagonal or zero steps, so exactly one of these deltas is
            // non-zero.
            GridMove move = tryGridMove(level, state, currentX, currentZ, preferX ? xStep : 0, preferX ? 0 : zStep);
            if (move == null) {
                // If the preferred axis has no reachable surface, try the other axis. This keeps the
                // aim responsive while still refusing impossible jumps/drops.
                move = tryGridMove(level, state, currentX, currentZ, preferX ? 0 : xStep, preferX ? zStep : 0);
            }

            // Neither axis has a reachable surface. The shadow stalls, keeping at most one step
            // banked, and retries next tick.
            if (move == null) {
                state.gridProgress = Math.min(state.gridProgress, GRID_STEP);
                break;
            }

            // The step is charged to the axis actually used, even when the fallback axis was
            // taken.
            if (move.x != currentX) {
                state.gridAxisX -= 1.0;
            } else {
                state.gridAxisZ -= 1.0;
            }

            // Worked example: a cell 36 blocks along +x and 36 along +z of the origin gives 2592,
            // which exceeds 2500. Extension stops and the banked progress is cleared.
            double fromOriginX = (move.x + 0.5) - state.originPosition.x;
            double fromOriginZ = (move.z + 0.5) - state.originPosition.z;
            if (fromOriginX * fromOriginX + fromOriginZ * fromOriginZ > MAX_SHADOW_LENGTH * MAX_SHADOW_LENGTH) {
                state.gridProgress = 0.0;
                break;
            }

            // A cell is appended only when it is not already on the path, so each cell appears at
            // most once and at most one index can match.
            int existingIndex = findPathCellIndex(state.pathPoints, move.x, move.z);
            if (existingIndex >= 0) {
                // Moving back along the already-extended shadow is retraction, not a new branch; the
                // abandoned tail is removed.
                trimSearchPath(level, state, existingIndex);
            } else {
                // Only a new tile advances travelledPath. The path point and its tile are appended
                // together, which keeps both lists aligned by index.
                Vec3 next = new Vec3(move.x + 0.5, move.surfaceY, move.z + 0.5);
                state.pathPoints.add(next);
                spawnShadowTile(level, caster, state, move.x, move.surfaceY, move.z);
                state.headPosition = next;
                state.headCellX = move.x;
                state.headCellZ = move.z;
                state.travelledPath += GRID_STEP;
            }
            // A retraction consumes progress just like an extension.
            state.gridProgress -= GRID_STEP;
        }

        // The catch test covers the whole path every tick, so a creature that walks onto an older
        // tile is still caught.
        LivingEntity caught = findTouchedTarget(level, caster, state.pathPoints);
        if (caught != null) {
            bind(level, caster, state, caught);
        }
    }

    /**
     * Returns null for a zero or diagonal step or a cell with no surface. The scan is centred on
     * the head's height, so one step can climb at most one block.
     */
    private static GridMove tryGridMove(ServerLevel level, ShadowState state, int currentX, int currentZ, int stepX, int stepZ) {
        if (stepX == 0 && stepZ == 0) {
            return null;
        }
        if (stepX != 0 && stepZ != 0) {
            return null;
        }

        int nextX = currentX + stepX;
        int nextZ = currentZ + stepZ;
        double surfaceY = findSurfaceY(level, nextX + 0.5, state.headPosition.y, nextZ + 0.5);
        if (Double.isNaN(surfaceY)) {
            return null;
        }

        return new GridMove(nextX, nextZ, surfaceY);
    }

    private static int findPathCellIndex(List<Vec3> path, int blockX, int blockZ) {
        for (int i = path.size() - 1; i >= 0; i--) {
            Vec3 point = path.get(i);
            if (Mth.floor(point.x) == blockX && Mth.floor(point.z) == blockZ) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Keeps entries 0 through keepThroughIndex in both lists, which stay aligned during the
     * search. Example: with 6 points and index 3, two points and two tiles are removed and the
     * head moves back to point 3.
     */
    private static void trimSearchPath(ServerLevel level, ShadowState state, int keepThroughIndex) {
        while (state.pathPoints.size() > keepThroughIndex + 1) {
            state.pathPoints.remove(state.pathPoints.size() - 1);
        }
        while (state.shadowPieces.size() > keepThroughIndex + 1) {
            ShadowPieceRef ref = state.shadowPieces.remove(state.shadowPieces.size() - 1);
            discardPiece(level, ref);
        }
        Vec3 head = state.pathPoints.get(keepThroughIndex);
        state.headPosition = head;
        state.headCellX = Mth.floor(head.x);
        state.headCellZ = Mth.floor(head.z);
    }

    /**
     * Records the target, turns it toward the caster, registers control and freezes a mob's AI. It
     * then replaces the search tiles with a line rebuilt from the caster to the target.
     */
    private static void bind(ServerLevel level, ServerPlayer caster, ShadowState state, LivingEntity target) {
        state.targetEntityId = target.getId();
        state.targetUuid = target.getUUID();
        state.previousCasterPos = caster.position();
        state.maintenanceTicks = 0;
        updateTargetFacing(caster, target, state);

        if (target instanceof ServerPlayer targetPlayer) {
            // A player's rotation is forced so the turn reaches the player's own client.
            targetPlayer.forceSetRotation(state.targetYRot, false, state.targetXRot, false);
        }

        target.setYRot(state.targetYRot);
        target.setXRot(state.targetXRot);
        target.setYHeadRot(state.targetHeadYRot);
        target.setYBodyRot(state.targetBodyYRot);
        // The previous-tick head and body values are set equal to the new ones, so no turn is
        // interpolated from the old heading.
        target.yHeadRotO = state.targetHeadYRot;
        target.yBodyRotO = state.targetBodyYRot;
        CONTROLLED_BY.put(target.getUUID(), caster.getUUID());

        if (target instanceof Mob mob) {
            // The mob's own NoAi flag is remembered so cleanupTarget can restore it rather than
            // always clearing it.
            state.targetWasNoAi = mob.isNoAi();
            mob.setNoAi(true);
            mob.getNavigation().stop();
        }

        target.stopRiding();
        target.setDeltaMovement(Vec3.ZERO);

        // Clearing the path points means findTouchedTarget, which needs two or more points, has
        // nothing left to test.
        discardShadowPieces(level, state);
        state.pathPoints.clear();
        updateBoundShadow(level, caster, target, state);

        if (state.mode == ShadowMode.NECK_BIND) {
            // The neck binding stores lock positions here. tickNeckBinding then holds both bodies
            // at these positions, and the hand seal stays on.
            state.neckCasterLock = caster.position();
            state.neckTargetLock = target.position();
            spawnOrRefreshNeckWrap(level, caster, target, state);
            sendHeldSeal(caster, true);
        } else if (state.mode == ShadowMode.NEEDLE_BIND) {
            // Capture exact positions immediately after the grid shadow reaches the target. The commander
            // and target are then held together until the needles fade after five hits.
            state.neckCasterLock = caster.position();
            state.neckTargetLock = target.position();
            state.maintenanceTicks = 0;
            state.needleDamageTicks = 0;
            lockLivingAt(caster, state.neckCasterLock);
            lockLivingAt(target, state.neckTargetLock);
            spawnOrRefreshNeedles(level, caster, target, state);
            // Needle binding does not show the held hand seal.
            sendHeldSeal(caster, false);
        } else {
            // In imitation mode the caster moves freely once bound, so the held seal ends.
            sendHeldSeal(caster, false);
        }
    }

    /**
     * Ends the technique when the target is missing, dead, the caster itself or in another level.
     * Otherwise it hands the tick to the mode's own step, and imitation continues below.
     */
    private static void tickBound(ServerLevel level, ServerPlayer caster, ShadowState state) {
        Entity raw = level.getEntity(state.targetEntityId);
        if (!(raw instanceof LivingEntity target)
                || !target.isAlive()
                || target == caster
                || target.level() != caster.level()) {
            deactivate(caster);
            return;
        }

        if (state.mode == ShadowMode.NECK_BIND) {
            tickNeckBinding(level, caster, target, state);
            return;
        }

        if (state.mode == ShadowMode.NEEDLE_BIND) {
            tickNeedleBinding(level, caster, target, state);
            return;
        }

        // Worked example: the counter reaches 40 on the fortieth bound tick. One chakra is charged
        // and the count restarts, so an imitation bind costs 1 chakra every two seconds.
        state.maintenanceTicks++;
        if (state.maintenanceTicks >= MAINTENANCE_INTERVAL_TICKS) {
            state.maintenanceTicks = 0;
            if (!ChakraSystem.trySpendChakra(caster, MAINTENANCE_COST)) {
                deactivate(caster);
                return;
            }
        }

        // The delta covers the full change in the caster's position since the last tick, including
        // vertical motion.
        Vec3 currentCasterPos = caster.position();
        Vec3 delta = currentCasterPos.subtract(state.previousCasterPos);
        state.previousCasterPos = currentCasterPos;

        // Mirror the caster's movement onto the target: the caster's displacement is split into
        // forward/right parts relative to the caster's facing and reapplied relative to the target's
        // facing, which always looks at the caster. Shift and sprint are copied from the caster.
        updateTargetFacing(caster, target, state);

        // Worked example: a caster at yaw 0 has forward (0,0,1) and right (-1,0,0); a 0.2 step
        // along +z gives localForward 0.2. A target facing -z has forward (0,0,-1) and moves 0.2
        // along -z, so the target walks toward the caster.
        Vec3 casterForward = horizontalForward(caster.getYRot());
        Vec3 casterRight = horizontalRight(casterForward);
        double localForward = delta.x * casterForward.x + delta.z * casterForward.z;
        double localRight = delta.x * casterRight.x + delta.z * casterRight.z;

        Vec3 targetForward = horizontalForward(state.targetYRot);
        Vec3 targetRight = horizontalRight(targetForward);
        double mirroredX = targetForward.x * localForward + targetRight.x * localRight;
        double mirroredZ = targetForward.z * localForward + targetRight.z * localRight;
        // Vertical movement is copied unchanged, while horizontal movement is remapped.
        moveMirroredWithCollision(target, new Vec3(mirroredX, delta.y, mirroredZ));

        // The target has moved, so its facing toward the caster is recomputed before the rotation
        // is applied.
        updateTargetFacing(caster, target, state);

        if (target instanceof ServerPlayer targetPlayer) {
            targetPlayer.forceSetRotation(state.targetYRot, false, state.targetXRot, false);
        }

        // Velocity is cleared, so only the mirrored displacement moves the target and it does not
        // drift from its own physics.
        target.setDeltaMovement(Vec3.ZERO);

        target.setYRot(state.targetYRot);
        target.setXRot(state.targetXRot);
        target.setYHeadRot(state.targetHeadYRot);
        target.setYBodyRot(state.targetBodyYRot);
        target.yHeadRotO = state.targetHeadYRot;
        target.yBodyRotO = state.targetBodyYRot;
        target.setShiftKeyDown(caster.isShiftKeyDown());
        target.setSprinting(caster.isSprinting());

        // NoAi is set again on every tick, so the mob stays frozen even if something else clears
        // the flag during the bind.
        if (target instanceof Mob mob) {
            mob.setNoAi(true);
            mob.getNavigation().stop();
        }

        // The line is rebuilt on every tick, since both the caster and the target can move.
        updateBoundShadow(level, caster, target, state);
    }

    /**
     * Mirrored movement still collides with walls/floors and only steps up by about one block,
     * matching the no-jump/no-climb rule for the grid shadow.
     */
    private static void moveMirroredWithCollision(LivingEntity target, Vec3 requested) {
        Vec3 start = target.position();
        double requestedHorizontalSqr = requested.x * requested.x + requested.z * requested.z;

        // First try the ordinary physics movement, which preserves collision.
        target.move(MoverType.SELF, requested);

        if (requestedHorizontalSqr < 1.0E-7) {
            // Without any horizontal request there is no need for stair-stepping.
            syncControlledPlayerPosition(target);
            return;
        }

        Vec3 moved = target.position().subtract(start);
        double movedHorizontalSqr = moved.x * moved.x + moved.z * moved.z;
        // Blocked means less than 35% of the requested squared distance, about 59% of the length.
        // Example: a request of 0.2 that moves only 0.1 gives 0.01 < 0.014.
        boolean horizontallyBlocked = movedHorizontalSqr < requestedHorizontalSqr * 0.35;
        if (!horizontallyBlocked) {
            syncControlledPlayerPosition(target);
            return;
        }

        // If the first attempt was blocked by a wall, test a one-block step: up one, across, down one.
        // Keep the stepped result unless it advanced less than the plain move.
        target.setPos(start.x, start.y, start.z);
        Vec3 beforeStep = target.position();
        target.move(MoverType.SELF, new Vec3(0.0, 1.05, 0.0));
        // Any downward part of the request is dropped in the middle move; the final move down
        // handles the descent.
        target.move(MoverType.SELF, new Vec3(requested.x, Math.max(0.0, requested.y), requested.z));
        target.move(MoverType.SELF, new Vec3(0.0, -1.05, 0.0));

        Vec3 stepped = target.position().subtract(beforeStep);
        double steppedHorizontalSqr = stepped.x * stepped.x + stepped.z * stepped.z;
        // The step is kept when it covered at least as much horizontal distance as the plain move;
        // otherwise the earlier result is put back.
        if (steppedHorizontalSqr < movedHorizontalSqr) {
            target.setPos(start.x + moved.x, start.y + moved.y, start.z + moved.z);
        }
        syncControlledPlayerPosition(target);
    }

    /**
     * Controlled players are teleported to their own position so the server-side move reaches their client.
     */
    private static void syncControlledPlayerPosition(LivingEntity target) {
        if (target instanceof ServerPlayer player) {
            player.teleportTo(player.getX(), player.getY(), player.getZ());
        }
    }

    /**
     * Holds both bodies on every tick and deals 3 damage every 20 ticks. After five hits, 100
     * ticks, it ends. No chakra is charged here. The null checks let the locks start from current
     * positions if bind did not set them.
     */
    private static void tickNeedleBinding(ServerLevel level, ServerPlayer caster, LivingEntity target, ShadowState state) {
        if (state.neckCasterLock == null) {
            state.neckCasterLock = caster.position();
        }
        if (state.neckTargetLock == null) {
            state.neckTargetLock = target.position();
        }
        lockLivingAt(caster, state.neckCasterLock);
        lockLivingAt(target, state.neckTargetLock);
        updateTargetFacing(caster, target, state);

        if (target instanceof ServerPlayer targetPlayer) {
            targetPlayer.forceSetRotation(state.targetYRot, false, state.targetXRot, false);
        }
        target.setYRot(state.targetYRot);
        target.setXRot(state.targetXRot);
        target.setYHeadRot(state.targetHeadYRot);
        target.setYBodyRot(state.targetBodyYRot);
        target.yHeadRotO = state.targetHeadYRot;
        target.yBodyRotO = state.targetBodyYRot;
        if (target instanceof Mob mob) {
            mob.setNoAi(true);
            mob.getNavigation().stop();
        }

        state.maintenanceTicks++;
        if (state.maintenanceTicks >= 20) {
            state.maintenanceTicks = 0;
            // The damage is attributed to the caster as a player attack and runs inside the
            // ninjutsu wrapper.
            ShinobiAttributeSystem.runAsNinjutsuDamage(() ->
                target.hurtServer(level, caster.damageSources().playerAttack(caster), 3.0F));
            state.needleDamageTicks++;
            // The locks are reapplied right after the hit, so any displacement from the damage is
            // undone within the same tick.
            lockLivingAt(caster, state.neckCasterLock);
            lockLivingAt(target, state.neckTargetLock);

            if (state.needleDamageTicks >= 5) {
                // After the fifth hit the needles fade and both bodies are released.
                deactivate(caster);
                return;
            }
        }

        updateBoundShadow(level, caster, target, state);
        spawnOrRefreshNeedles(level, caster, target, state);
    }

    /**
     * Holds both bodies and, every 20 ticks, charges 2 chakra and then deals 1 damage, with no hit
     * limit. Payment comes before damage, so a failed payment deals no final hit.
     */
    private static void tickNeckBinding(ServerLevel level, ServerPlayer caster, LivingEntity target, ShadowState state) {
        if (state.neckCasterLock == null) {
            state.neckCasterLock = caster.position();
        }
        if (state.neckTargetLock == null) {
            state.neckTargetLock = target.position();
        }

        // Hold both caster and target in place while the neck wrap lasts.
        lockLivingAt(caster, state.neckCasterLock);
        lockLivingAt(target, state.neckTargetLock);

        updateTargetFacing(caster, target, state);
        if (target instanceof ServerPlayer targetPlayer) {
            targetPlayer.forceSetRotation(state.targetYRot, false, state.targetXRot, false);
        }
        target.setYRot(state.targetYRot);
        target.setXRot(state.targetXRot);
        target.setYHeadRot(state.targetHeadYRot);
        target.setYBodyRot(state.targetBodyYRot);
        target.yHeadRotO = state.targetHeadYRot;
        target.yBodyRotO = state.targetBodyYRot;
        if (target instanceof Mob mob) {
            mob.setNoAi(true);
            mob.getNavigation().stop();
        }

        state.maintenanceTicks++;
        if (state.maintenanceTicks >= 20) {
            state.maintenanceTicks = 0;
            if (!ChakraSystem.trySpendChakra(caster, 2)) {
                deactivate(caster);
                return;
            }
            // Ninjutsu damage once per second.
            ShinobiAttributeSystem.runAsNinjutsuDamage(() ->
                target.hurtServer(level, caster.damageSources().playerAttack(caster), 1.0F));
            lockLivingAt(caster, state.neckCasterLock);
            lockLivingAt(target, state.neckTargetLock);
        }

        updateBoundShadow(level, caster, target, state);
        spawnOrRefreshNeckWrap(level, caster, target, state);
    }

    /**
     * Players are teleported so their client follows; other entities are just repositioned.
     * Velocity and sprint are cleared in both cases.
     */
    private static void lockLivingAt(LivingEntity entity, Vec3 lock) {
        if (entity instanceof ServerPlayer player) {
            player.teleportTo(lock.x, lock.y, lock.z);
        } else {
            entity.setPos(lock.x, lock.y, lock.z);
        }
        entity.setDeltaMovement(Vec3.ZERO);
        entity.setSprinting(false);
    }

    /**
     * Reuses the wrap only if the stored id still resolves to a live entity with the same UUID,
     * since an id can later belong to another entity. Otherwise it spawns a new wrap and stores
     * its reference.
     */
    private static void spawnOrRefreshNeckWrap(ServerLevel level, ServerPlayer caster, LivingEntity target, ShadowState state) {
        KageKubishibariWrapEntity wrap = null;
        if (state.neckWrap != null) {
            Entity raw = level.getEntity(state.neckWrap.entityId);
            if (raw instanceof KageKubishibariWrapEntity existing
                    && state.neckWrap.uuid.equals(existing.getUUID())
                    && !existing.isRemoved()) {
                wrap = existing;
            }
        }
        if (wrap == null) {
            wrap = new KageKubishibariWrapEntity(caster, target, level);
            level.addFreshEntity(wrap);
            state.neckWrap = new ShadowPieceRef(wrap.getId(), wrap.getUUID());
        } else {
            wrap.setBoundTarget(target);
        }
    }

    /**
     * Same reuse rule as the neck wrap: the id and UUID must match a live needles entity, or a new
     * one is spawned.
     */
    private static void spawnOrRefreshNeedles(ServerLevel level, ServerPlayer caster, LivingEntity target, ShadowState state) {
        KageNuiNeedlesEntity needles = null;
        if (state.nuiNeedles != null) {
            Entity raw = level.getEntity(state.nuiNeedles.entityId);
            if (raw instanceof KageNuiNeedlesEntity existing
                    && state.nuiNeedles.uuid.equals(existing.getUUID())
                    && !existing.isRemoved()) {
                needles = existing;
            }
        }
        if (needles == null) {
            needles = new KageNuiNeedlesEntity(caster, target, level);
            level.addFreshEntity(needles);
            state.nuiNeedles = new ShadowPieceRef(needles.getId(), needles.getUUID());
        } else {
            needles.setBoundTarget(target);
        }
    }

    /**
     * Uses the game's yaw convention, in which yaw 0 faces +z. Example: a caster 3 blocks along +x
     * gives atan2(-3, 0) = -90°. An eye 1 block higher at that distance gives pitch of about
     * -18.4°, looking up. When both share a position, the target keeps its own angles.
     */
    private static void updateTargetFacing(ServerPlayer caster, LivingEntity target, ShadowState state) {
        double dx = caster.getX() - target.getX();
        double dz = caster.getZ() - target.getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        double dy = caster.getEyePosition().y - target.getEyePosition().y;
        float yaw = horizontal < 1.0E-6 ? target.getYRot() : (float) Math.toDegrees(Math.atan2(-dx, dz));
        float pitch = horizontal < 1.0E-6 ? target.getXRot() : (float) -Math.toDegrees(Math.atan2(dy, horizontal));

        state.targetYRot = Mth.wrapDegrees(yaw);
        state.targetXRot = Mth.clamp(pitch, -90.0f, 90.0f);
        state.targetHeadYRot = state.targetYRot;
        state.targetBodyYRot = state.targetYRot;
    }

    /**
     * Teleports only after drift beyond 0.001 blocks, so a still caster is not teleported on every
     * tick. Velocity and sprint are cleared each tick either way.
     */
    private static void lockCasterDuringSearch(ServerPlayer caster, ShadowState state) {
        Vec3 lock = state.searchLockPosition;
        Vec3 current = caster.position();
        double dx = current.x - lock.x;
        double dy = current.y - lock.y;
        double dz = current.z - lock.z;

        if (dx * dx + dy * dy + dz * dz > 1.0E-6) {
            caster.teleportTo(lock.x, lock.y, lock.z);
        }
        caster.setDeltaMovement(Vec3.ZERO);
        caster.setSprinting(false);
    }

    /**
     * On a block hit, the aim height is the surface near the hit point, lifted 0.75 so the hit
     * block's own top can qualify. Failing that it searches around the head height, then uses the
     * head height itself. On a miss, the aim is 50 blocks along the view at head height.
     */
    private static Vec3 findAimTarget(ServerLevel level, ServerPlayer caster, Vec3 head) {
        HitResult hit = caster.pick(MAX_SHADOW_LENGTH, 1.0f, false);
        if (hit.getType() == HitResult.Type.BLOCK) {
            Vec3 location = hit.getLocation();
            double surfaceY = findSurfaceY(level, location.x, location.y + 0.75, location.z);
            if (Double.isNaN(surfaceY)) {
                surfaceY = findSurfaceY(level, location.x, head.y, location.z);
            }
            return new Vec3(location.x, Double.isNaN(surfaceY) ? head.y : surfaceY, location.z);
        }

        Vec3 look = caster.getLookAngle();
        Vec3 eye = caster.getEyePosition();
        Vec3 far = eye.add(look.scale(MAX_SHADOW_LENGTH));
        return new Vec3(far.x, head.y, far.z);
    }

    private static Vec3 horizontalDirection(Vec3 from, Vec3 to) {
        Vec3 delta = new Vec3(to.x - from.x, 0.0, to.z - from.z);
        if (delta.lengthSqr() < 1.0E-8) {
            return Vec3.ZERO;
        }
        return delta.normalize();
    }

    private static double horizontalDistance(Vec3 a, Vec3 b) {
        double dx = b.x - a.x;
        double dz = b.z - a.z;
        return Math.sqrt(dx * dx + dz * dz);
    }

    private static double directionAngleDegrees(Vec3 a, Vec3 b) {
        double dot = Mth.clamp(a.x * b.x + a.z * b.z, -1.0, 1.0);
        return Math.toDegrees(Math.acos(dot));
    }

    private static Vec3 horizontalLook(ServerPlayer caster) {
        Vec3 look = caster.getLookAngle();
        Vec3 horizontal = new Vec3(look.x, 0.0, look.z);
        if (horizontal.lengthSqr() < 1.0E-7) {
            double yaw = Math.toRadians(caster.getYRot());
            return new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
        }
        return horizontal.normalize();
    }

    /**
     * Yaw 0 gives (0,0,1) and yaw 90 gives (-1,0,0).
     */
    private static Vec3 horizontalForward(float yawDegrees) {
        double yaw = Math.toRadians(yawDegrees);
        return new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
    }

    /**
     * Rotates forward a quarter turn in the horizontal plane; forward (0,0,1) gives (-1,0,0).
     */
    private static Vec3 horizontalRight(Vec3 forward) {
        return new Vec3(-forward.z, 0.0, forward.x);
    }

    /**
     * The tile is placed at the cell centre on the given surface height. Its reference is
     * appended, which keeps shadowPieces aligned with pathPoints during the search.
     */
    private static void spawnShadowTile(ServerLevel level, ServerPlayer caster, ShadowState state, int blockX, double surfaceY, int blockZ) {
        KagemaneShadowEntity tile = new KagemaneShadowEntity(ModEntityTypes.KAGEMANE_SHADOW, caster, level);
        tile.setPos(blockX + 0.5, surfaceY, blockZ + 0.5);
        tile.setDeltaMovement(Vec3.ZERO);
        tile.setYRot(0.0f);
        tile.setXRot(0.0f);
        level.addFreshEntity(tile);
        state.shadowPieces.add(new ShadowPieceRef(tile.getId(), tile.getUUID()));
    }

    /**
     * Rebuilds the line from the caster's cell to the target's cell and reuses tile entities by
     * index. Extra tiles are discarded and stale references replaced. With no ground under the
     * caster or no line at all, every tile is discarded.
     */
    private static void updateBoundShadow(ServerLevel level, ServerPlayer caster, LivingEntity target, ShadowState state) {
        int startX = Mth.floor(caster.getX());
        int startZ = Mth.floor(caster.getZ());
        int endX = Mth.floor(target.getX());
        int endZ = Mth.floor(target.getZ());

        double startY = findSurfaceY(level, startX + 0.5, caster.getY() + 0.25, startZ + 0.5);
        if (Double.isNaN(startY)) {
            discardShadowPieces(level, state);
            return;
        }

        List<VisualPiece> visuals = buildGridConnection(level, startX, startZ, startY, endX, endZ);
        if (visuals.isEmpty()) {
            discardShadowPieces(level, state);
            return;
        }

        while (state.shadowPieces.size() > visuals.size()) {
            ShadowPieceRef ref = state.shadowPieces.remove(state.shadowPieces.size() - 1);
            discardPiece(level, ref);
        }

        for (int i = 0; i < visuals.size(); i++) {
            VisualPiece visual = visuals.get(i);
            KagemaneShadowEntity tile = null;

            if (i < state.shadowPieces.size()) {
                ShadowPieceRef ref = state.shadowPieces.get(i);
                Entity raw = level.getEntity(ref.entityId);
                if (raw instanceof KagemaneShadowEntity existing
                        && ref.uuid.equals(existing.getUUID())
                        && !existing.isRemoved()) {
                    tile = existing;
                } else {
                    // The stale reference is removed at i, and the block below inserts a new one
                    // at the same index, which keeps the order intact.
                    state.shadowPieces.remove(i);
                }
            }

            if (tile == null) {
                tile = new KagemaneShadowEntity(ModEntityTypes.KAGEMANE_SHADOW, caster, level);
                level.addFreshEntity(tile);
                state.shadowPieces.add(i, new ShadowPieceRef(tile.getId(), tile.getUUID()));
            }

            tile.setPos(visual.x, visual.y, visual.z);
            tile.setDeltaMovement(Vec3.ZERO);
            tile.setYRot(0.0f);
            tile.setXRot(0.0f);
        }
    }

    /**
     * Walks from the start cell to the end cell one axis at a time, always advancing the axis
     * whose next half-step fraction is smaller, with ties going to X. Each height is scanned from
     * the previous one. The line stops early at the first cell with no surface.
     */
    private static List<VisualPiece> buildGridConnection(ServerLevel level, int startX, int startZ, double startY, int endX, int endZ) {
        List<VisualPiece> result = new ArrayList<>();
        int x = startX;
        int z = startZ;
        int totalX = Math.abs(endX - startX);
        int totalZ = Math.abs(endZ - startZ);
        int stepX = Integer.compare(endX, startX);
        int stepZ = Integer.compare(endZ, startZ);
        int doneX = 0;
        int doneZ = 0;
        double previousY = startY;

        while (true) {
            double y = findSurfaceY(level, x + 0.5, previousY, z + 0.5);
            if (Double.isNaN(y)) {
                break;
            }
            result.add(new VisualPiece(x + 0.5, y, z + 0.5));
            previousY = y;

            if (x == endX && z == endZ) {
                break;
            }

            // Example from (0,0) to (2,1): first X 0.25 vs Z 0.5 gives X; then 0.75 vs 0.5 gives
            // Z; then 0.75 vs infinity gives X. The cells are (0,0), (1,0), (1,1), (2,1).
            double nextXRatio = totalX == 0 ? Double.POSITIVE_INFINITY : (doneX + 0.5) / totalX;
            double nextZRatio = totalZ == 0 ? Double.POSITIVE_INFINITY : (doneZ + 0.5) / totalZ;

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
     * A box around the path first filters candidates, excluding the caster and bodies already
     * controlled. Each candidate is then tested against the segments in path order. Among those
     * caught, the one touching earliest along the path is returned.
     */
    private static LivingEntity findTouchedTarget(ServerLevel level, ServerPlayer caster, List<Vec3> path) {
        if (path.size() < 2) {
            return null;
        }

        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        double maxZ = Double.NEGATIVE_INFINITY;

        for (Vec3 point : path) {
            minX = Math.min(minX, point.x);
            minY = Math.min(minY, point.y);
            minZ = Math.min(minZ, point.z);
            maxX = Math.max(maxX, point.x);
            maxY = Math.max(maxY, point.y);
            maxZ = Math.max(maxZ, point.z);
        }

        // The box reaches 2.2 above the highest point plus the inflation, so standing entities
        // above the tiles are included.
        AABB search = new AABB(minX, minY, minZ, maxX, maxY + 2.2, maxZ).inflate(1.2, 0.8, 1.2);
        LivingEntity best = null;
        double bestAlong = Double.MAX_VALUE;

        for (LivingEntity candidate : level.getEntitiesOfClass(
                LivingEntity.class,
                search,
                entity -> entity.isAlive() && entity != caster && !CONTROLLED_BY.containsKey(entity.getUUID())
        )) {
            double walked = 0.0;
            for (int i = 1; i < path.size(); i++) {
                Vec3 a = path.get(i - 1);
                Vec3 b = path.get(i);
                double vx = b.x - a.x;
                double vz = b.z - a.z;
                double lenSqr = vx * vx + vz * vz;
                if (lenSqr < 1.0E-8) {
                    continue;
                }

                double px = candidate.getX() - a.x;
                double pz = candidate.getZ() - a.z;
                double t = Mth.clamp((px * vx + pz * vz) / lenSqr, 0.0, 1.0);
                double closestX = a.x + vx * t;
                double closestY = Mth.lerp(t, a.y, b.y);
                double closestZ = a.z + vz * t;

                double dx = candidate.getX() - closestX;
                double dz = candidate.getZ() - closestZ;
                double radius = CATCH_RADIUS + candidate.getBbWidth() * 0.5;
                // A catch needs the candidate within the horizontal radius of the segment and its
                // feet within 1.35 of the interpolated segment height.
                if (dx * dx + dz * dz <= radius * radius && Math.abs(candidate.getY() - closestY) <= 1.35) {
                    double along = walked + Math.sqrt(lenSqr) * t;
                    if (along < bestAlong) {
                        bestAlong = along;
                        best = candidate;
                    }
                    // Only the first touching segment counts for each candidate, and its distance
                    // along the path decides the winner.
                    break;
                }

                walked += Math.sqrt(lenSqr);
            }
        }

        return best;
    }

    /**
     * Scans the column from floor(aroundY) + 2 down to floor(aroundY) - 8 and returns the first
     * collision top no higher than aroundY + 1.25 whose block above does not close over it, lifted
     * by SURFACE_EPSILON. Returns NaN when nothing qualifies. With aroundY = 64.0, full blocks at y
     * 66 and 65 are skipped (tops 67 and 66), and an uncovered full block at y 64 gives 65.0015. So
     * a cell can climb at most one block and drop at most about seven.
     */
    private static double findSurfaceY(ServerLevel level, double x, double aroundY, double z) {
        int blockX = Mth.floor(x);
        int blockZ = Mth.floor(z);
        int centerY = Mth.floor(aroundY);

        for (int y = centerY + SURFACE_SCAN_UP; y >= centerY - SURFACE_SCAN_DOWN; y--) {
            BlockPos pos = new BlockPos(blockX, y, blockZ);
            VoxelShape shape = level.getBlockState(pos).getCollisionShape(level, pos);
            if (shape.isEmpty()) {
                continue;
            }

            // The top comes from the collision shape, so a bottom slab at y 63 gives 63.5 rather
            // than 64.
            double top = y + shape.max(Direction.Axis.Y);
            BlockPos above = pos.above();
            VoxelShape aboveShape = level.getBlockState(above).getCollisionShape(level, above);
            if (top <= aroundY + 1.25
                    && (aboveShape.isEmpty() || y + 1 + aboveShape.min(Direction.Axis.Y) > top)) {
                return top + SURFACE_EPSILON;
            }
        }

        return Double.NaN;
    }

    /**
     * The neck wrap, needles and control entry are released first. The target's AI flag is
     * restored only if an entity with the stored UUID is found. The given level is searched first,
     * then the others, since the caster may have changed level after binding.
     */
    private static void cleanupTarget(ServerLevel level, ShadowState state) {
        if (state.neckWrap != null) {
            discardPiece(level, state.neckWrap);
            state.neckWrap = null;
        }
        if (state.nuiNeedles != null) {
            discardPiece(level, state.nuiNeedles);
            state.nuiNeedles = null;
        }
        if (state.targetUuid != null) {
            CONTROLLED_BY.remove(state.targetUuid);
        }
        // A target that was never bound has no AI flag to restore.
        if (state.targetEntityId < 0) {
            return;
        }

        Entity raw = level.getEntityInAnyDimension(state.targetUuid);
        if (raw instanceof LivingEntity target) {
            target.setDeltaMovement(Vec3.ZERO);
            if (target instanceof Mob mob) {
                mob.setNoAi(state.targetWasNoAi);
            }
        }
    }

    /**
     * After this the reference list is empty, so a later call discards nothing.
     */
    private static void discardShadowPieces(ServerLevel level, ShadowState state) {
        for (ShadowPieceRef ref : state.shadowPieces) {
            discardPiece(level, ref);
        }
        state.shadowPieces.clear();
    }

    /**
     * The piece is looked up by UUID, in the given level first and then in the others. A missing
     * entity is ignored.
     */
    private static void discardPiece(ServerLevel level, ShadowPieceRef ref) {
        Entity raw = level.getEntityInAnyDimension(ref.uuid);
        if (raw != null) {
            raw.discard();
        }
    }

    /**
     * Used when the caster is offline. It removes the state and runs the target cleanup and tile
     * removal against every server level.
     */
    private static void clearState(MinecraftServer server, UUID casterId, ServerPlayer caster) {
        ShadowState state = ACTIVE.remove(casterId);
        if (state == null) {
            return;
        }

        if (caster != null) {
            sendHeldSeal(caster, false);
        }
        for (ServerLevel level : server.getAllLevels()) {
            cleanupTarget(level, state);
            discardShadowPieces(level, state);
        }
    }

    /**
     * The payload goes to each player in the caster's level, the caster included. Nothing is sent
     * when the level has no server.
     */
    private static void sendHeldSeal(ServerPlayer caster, boolean active) {
        if (caster.level().getServer() == null) {
            return;
        }
        ChakraChargeAnimationPayload payload = new ChakraChargeAnimationPayload(caster.getId(), active);
        for (ServerPlayer viewer : caster.level().getServer().getPlayerList().getPlayers()) {
            if (viewer.level() == caster.level()) {
                ServerPlayNetworking.send(viewer, payload);
            }
        }
    }

    private record VisualPiece(double x, double y, double z) {}

    private enum ShadowMode {
        IMITATION,
        NECK_BIND,
        NEEDLE_BIND
    }

    /**
     * The entity id gives a fast lookup, and the UUID confirms that id still belongs to the same
     * entity.
     */
    private record ShadowPieceRef(int entityId, UUID uuid) {}

    /**
     * Mutable state for one cast, kept in ACTIVE from activation until removal. It holds the
     * search path, the tiles and the binding data for all three modes.
     */
    private static final class ShadowState {
        final List<ShadowPieceRef> shadowPieces = new ArrayList<>();
        final List<Vec3> pathPoints = new ArrayList<>();
        /**
         * Position the caster is held at while searching; it is fixed at cast time.
         */
        final Vec3 searchLockPosition;
        /**
         * Centre of the first tile, used for the length limit.
         */
        final Vec3 originPosition;
        final ShadowMode mode;
        double travelledPath;
        /**
         * -1 while searching; it is set to the target's entity id on bind.
         */
        int targetEntityId = -1;
        UUID targetUuid;
        Vec3 previousCasterPos;
        Vec3 headPosition;
        int headCellX;
        int headCellZ;
        /**
         * Banked fractional steps; it grows by EXTEND_SPEED each tick and drops by one per step.
         */
        double gridProgress;
        /**
         * Per-axis Bresenham accumulators, reset when the sign of an axis flips.
         */
        double gridAxisX;
        double gridAxisZ;
        int lastXStep;
        int lastZStep;
        /**
         * Shared tick counter: a 40-tick period in imitation and a 20-tick period in the neck and
         * needle modes.
         */
        int maintenanceTicks;
        /**
         * Needle hits dealt so far; the fifth hit ends the technique.
         */
        int needleDamageTicks;
        boolean targetWasNoAi;
        float targetYRot;
        float targetXRot;
        float targetHeadYRot;
        float targetBodyYRot;
        /**
         * Positions the neck and needle modes hold the caster and the target at.
         */
        Vec3 neckCasterLock;
        Vec3 neckTargetLock;
        ShadowPieceRef neckWrap;
        ShadowPieceRef nuiNeedles;

        ShadowState(Vec3 previousCasterPos, Vec3 headPosition, ShadowMode mode) {
            this.previousCasterPos = previousCasterPos;
            this.searchLockPosition = previousCasterPos;
            this.originPosition = headPosition;
            this.headPosition = headPosition;
            this.headCellX = Mth.floor(headPosition.x);
            this.headCellZ = Mth.floor(headPosition.z);
            this.mode = mode;
        }

        /**
         * These ids must match those in activateMode, or the tick handler would end a legitimate
         * cast.
         */
        int techniqueId() {
            return switch (mode) {
                case IMITATION -> 21;
                case NECK_BIND -> 22;
                case NEEDLE_BIND -> 23;
            };
        }
    }

    private record GridMove(int x, int z, double surfaceY) {}
}
