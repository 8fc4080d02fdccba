/*
 * Runs the server side of a mark-and-teleport technique: a player toggles it active, marks blocks
 * or living entities within reach, and teleports to a chosen mark for chakra. The active players
 * are held in an in-memory UUID set, separate from the marks. Marks are stored as one encoded
 * string attachment on the player, and a second attachment holds the next mark id; each edit loads
 * the list, changes it and saves it back. initialize hooks join, leave, respawn and tick events,
 * and every tenth tick each active player is re-checked, their entity marks follow their targets
 * and any missing marker entities are respawned. Each state change ends in sync, which sends the
 * active flag and the raw mark string to that player's client.
 */
package dev.valsalin.technique;

import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.entity.projectile.HiraishinMarkEntity;
import dev.valsalin.network.HiraishinMarkTogglePayload;
import dev.valsalin.network.HiraishinStatePayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class HiraishinNoJutsu {
    public static final int TELEPORT_CHAKRA_COST = 10;

    /**
     * Compared with distanceToSqr so no square root is taken; both marking paths use it, while
     * teleporting to an existing mark has no range limit.
     */
    private static final double MARK_REACH_SQR = 49.0; // 7 block server-side target marking reach
    /**
     * The tick handler does its per-player work only when tickCounter is a multiple of this value.
     */
    private static final int ACTIVE_SYNC_INTERVAL = 10; // 0.5 saniye
    /**
     * Concurrent key set of players who have the mode on; respawn and leave must clear entries
     * because lookups go by UUID only.
     */
    private static final Set<UUID> ACTIVE = ConcurrentHashMap.newKeySet();
    private static int tickCounter;

    private HiraishinNoJutsu() {
    }

    /**
     * Join sends the stored state so the client gets its mark list, and leave drops the active
     * flag.
     */
    public static void initialize() {
        ServerPlayerEvents.JOIN.register(HiraishinNoJutsu::sync);
        ServerPlayerEvents.LEAVE.register(player -> ACTIVE.remove(player.getUUID()));
        // Both UUIDs are removed so the respawned player always starts inactive, then the client
        // is told.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            ACTIVE.remove(oldPlayer.getUUID());
            ACTIVE.remove(newPlayer.getUUID());
            sync(newPlayer);
        });
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            tickCounter++;
            if (tickCounter % ACTIVE_SYNC_INTERVAL != 0) {
                return;
            }

            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                if (!ACTIVE.contains(player.getUUID())) {
                    continue;
                }
                // The mode is switched off once the technique is no longer usable or slotted, or
                // the player is dead; deactivate also syncs.
                if (!canUse(player) || !isSlotted(player) || !player.isAlive()) {
                    deactivate(player);
                    continue;
                }

                // ensureVisuals runs each interval so missing marker entities are recreated, but
                // the client is only resynced when a tracked entity mark actually changed.
                boolean marksChanged = updateEntityMarks(player);
                ensureVisuals(player);
                if (marksChanged) {
                    sync(player);
                }
            }
        });
    }

    /**
     * Works as a toggle: if the UUID was already present, remove returns true and the mode turns
     * off; players who can't use the technique are ignored without feedback.
     */
    public static void activate(ServerPlayer player) {
        if (player == null || !canUse(player) || !isSlotted(player)) {
            return;
        }
        if (ACTIVE.remove(player.getUUID())) {
            sync(player);
            return;
        }

        ACTIVE.add(player.getUUID());
        updateEntityMarks(player);
        ensureVisuals(player);
        sync(player);
    }

    public static void deactivate(ServerPlayer player) {
        if (player == null) {
            return;
        }
        ACTIVE.remove(player.getUUID());
        sync(player);
    }

    public static boolean isActive(ServerPlayer player) {
        return player != null && ACTIVE.contains(player.getUUID());
    }

    /**
     * Takes the UUID as text; a null, blank or malformed string gives false instead of an
     * exception.
     */
    public static boolean isOwnerModeActive(String ownerUuid) {
        if (ownerUuid == null || ownerUuid.isBlank()) {
            return false;
        }
        try {
            return ACTIVE.contains(UUID.fromString(ownerUuid));
        } catch (IllegalArgumentException ignored) {
            return false;
        }
    }

    /**
     * Checks technique slots 1 to 6 inclusive for the same technique id that canUse requires.
     */
    public static boolean isSlotted(ServerPlayer player) {
        if (player == null) {
            return false;
        }
        for (int slot = 1; slot <= 6; slot++) {
            if (ShinobiPlayerData.getTechniqueSlot(player, slot) == 65) {
                return true;
            }
        }
        return false;
    }

    /**
     * targetKind 1 marks a living entity, 0 marks a block, and any other kind is ignored; in both
     * cases marking something already marked removes that mark instead.
     */
    public static void handleMarkToggle(ServerPlayer player, HiraishinMarkTogglePayload payload) {
        if (player == null || payload == null || !isActive(player) || !canUse(player)) {
            return;
        }

        ServerLevel level = player.level();
        List<HiraishinMarkData> marks = loadMarks(player);
        String dimension = level.dimension().identifier().toString();

        if (payload.targetKind() == 1) {
            Entity raw = level.getEntity(payload.entityId());
            // Only other living, alive entities can be marked.
            if (!(raw instanceof LivingEntity target) || target == player || !target.isAlive()) {
                return;
            }
            // Reach and line of sight are measured on the server against the entity's current
            // position.
            if (player.distanceToSqr(target) > MARK_REACH_SQR || !player.hasLineOfSight(target)) {
                return;
            }

            String targetUuid = target.getUUID().toString();
            int existing = findEntityMark(marks, targetUuid);
            // The marker entity is searched for around the target's current position, within the
            // 2-block box of discardNearbyVisual.
            if (existing >= 0) {
                int removedId = marks.get(existing).id();
                marks.remove(existing);
                saveMarks(player, marks);
                discardNearbyVisual(level, player.getUUID().toString(), removedId, target.position());
                sync(player);
                return;
            }

            // The anchor sits at 55% of the entity's height, e.g. a 1.8-tall entity with feet at
            // y=64 gets y=64.99; face is -1 and the label is the entity's name.
            HiraishinMarkData mark = new HiraishinMarkData(
                    nextMarkId(player), true, dimension,
                    target.getX(), target.getY() + target.getBbHeight() * 0.55, target.getZ(),
                    -1, targetUuid, target.getName().getString()
            );
            marks.add(mark);
            saveMarks(player, marks);
            spawnVisual(level, player, mark, target.getId());
            sync(player);
            return;
        }

        if (payload.targetKind() != 0) {
            return;
        }

        // Distance is measured from the player's feet to the block centre, e.g. feet at (0,64,0)
        // and block (5,64,5) give 30.25+0.25+30.25 = 60.75 > 49, so it is rejected.
        BlockPos pos = new BlockPos(payload.blockX(), payload.blockY(), payload.blockZ());
        if (player.distanceToSqr(Vec3.atCenterOf(pos)) > MARK_REACH_SQR) {
            return;
        }

        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            return;
        }

        // Clamped to the six Direction ordinals, e.g. a payload face of 9 becomes 5 and -3 becomes
        // 0.
        int face = Math.max(0, Math.min(Direction.values().length - 1, payload.face()));
        // A block holds at most one mark whatever its face, so clicking a marked block on another
        // face removes the mark.
        int existing = findBlockMark(marks, dimension, pos);
        if (existing >= 0) {
            HiraishinMarkData removed = marks.remove(existing);
            saveMarks(player, marks);
            discardNearbyVisual(level, player.getUUID().toString(), removed.id(), blockAnchor(removed));
            sync(player);
            return;
        }

        String label = pos.getX() + " " + pos.getY() + " " + pos.getZ();
        HiraishinMarkData mark = new HiraishinMarkData(
                nextMarkId(player), false, dimension, pos.getX(), pos.getY(), pos.getZ(),
                face, "", label
        );
        marks.add(mark);
        saveMarks(player, marks);
        spawnVisual(level, player, mark, -1);
        sync(player);
    }

    /**
     * Ids of zero or less are rejected because nextMarkId never hands them out. Chakra is spent
     * only after the mark, dimension and a free destination are all confirmed, so a failed attempt
     * costs nothing.
     */
    public static void handleTeleport(ServerPlayer player, int markId) {
        if (player == null || !isActive(player) || !canUse(player) || markId <= 0) {
            return;
        }

        List<HiraishinMarkData> marks = loadMarks(player);
        HiraishinMarkData selected = null;
        for (HiraishinMarkData mark : marks) {
            if (mark.id() == markId) {
                selected = mark;
                break;
            }
        }
        if (selected == null) {
            return;
        }

        ServerLevel level = player.level();
        // Marks in another dimension cannot be reached; the player only gets an action bar
        // message.
        if (!level.dimension().identifier().toString().equals(selected.dimension())) {
            actionBar(player, "message.steve_way_of_shinobi.hiraishin.other_dimension");
            return;
        }

        Vec3 destination;
        // A living target in this level is teleported next to; otherwise the last stored position
        // is used, with its chunk loaded first so the collision test sees real blocks.
        if (selected.entityMark()) {
            LivingEntity target = resolveLiving(level, selected.targetUuid());
            if (target != null && target.isAlive()) {
                destination = safeNearEntity(level, player, target);
            } else {
                Vec3 lastKnown = new Vec3(selected.x(), selected.y(), selected.z());
                forceLoadTargetChunk(level, lastKnown);
                destination = safeAt(level, player, lastKnown);
            }
        } else {
            forceLoadTargetChunk(level, new Vec3(selected.x() + 0.5, selected.y() + 0.5, selected.z() + 0.5));
            destination = safeAtBlockFormula(level, player, selected);
        }

        if (destination == null) {
            actionBar(player, "message.steve_way_of_shinobi.hiraishin.blocked");
            return;
        }

        if (!ChakraSystem.trySpendChakra(player, TELEPORT_CHAKRA_COST)) {
            actionBar(player, "message.steve_way_of_shinobi.hiraishin.no_chakra");
            return;
        }

        Vec3 from = player.position();
        // Particles and sound play at both ends; velocity and fallDistance are cleared so the
        // player keeps no momentum or pending fall damage.
        level.sendParticles(ParticleTypes.PORTAL, from.x, from.y + 0.9, from.z, 22, 0.35, 0.75, 0.35, 0.15);
        level.playSound(null, from.x, from.y, from.z, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.65f, 1.35f);
        player.teleportTo(destination.x, destination.y, destination.z);
        player.setDeltaMovement(Vec3.ZERO);
        player.fallDistance = 0.0D;
        level.sendParticles(ParticleTypes.PORTAL, destination.x, destination.y + 0.9, destination.z, 28, 0.35, 0.75, 0.35, 0.18);
        level.playSound(null, destination.x, destination.y, destination.z, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.85f, 1.6f);
    }

    /**
     * Sends the encoded mark string as stored, not the decoded list; a player with no attachment
     * sends an empty string.
     */
    public static void sync(ServerPlayer player) {
        if (player == null) {
            return;
        }
        ServerPlayNetworking.send(player, new HiraishinStatePayload(
                isActive(player),
                player.getAttachedOrElse(ShinobiPlayerData.HIRAISHIN_MARKS, "")
        ));
    }

    /**
     * Usable only after the journey has started, the technique is learned, and it is available to
     * the player's village and clan.
     */
    private static boolean canUse(ServerPlayer player) {
        return ShinobiPlayerData.hasStartedJourney(player)
                && ShinobiPlayerData.hasTechnique(player, 65)
                && TechniqueRegistry.isAvailableForClan(
                65,
                ShinobiPlayerData.getVillageIndex(player),
                ShinobiPlayerData.getClanIndex(player)
        );
    }

    /**
     * Returns a mutable copy; nothing is stored until saveMarks writes the list back.
     */
    private static List<HiraishinMarkData> loadMarks(ServerPlayer player) {
        return new ArrayList<>(HiraishinMarkData.decodeList(player.getAttachedOrElse(ShinobiPlayerData.HIRAISHIN_MARKS, "")));
    }

    private static void saveMarks(ServerPlayer player, List<HiraishinMarkData> marks) {
        player.setAttached(ShinobiPlayerData.HIRAISHIN_MARKS, HiraishinMarkData.encodeList(marks));
    }

    /**
     * Values below 1 are read as 1 and the next value is stored before returning, e.g. a stored 0
     * returns 1 and stores 2; at Integer.MAX_VALUE the counter wraps to 1.
     */
    private static int nextMarkId(ServerPlayer player) {
        int next = Math.max(1, player.getAttachedOrElse(ShinobiPlayerData.HIRAISHIN_NEXT_MARK_ID, 1));
        player.setAttached(ShinobiPlayerData.HIRAISHIN_NEXT_MARK_ID, next == Integer.MAX_VALUE ? 1 : next + 1);
        return next;
    }

    private static int findEntityMark(List<HiraishinMarkData> marks, String targetUuid) {
        for (int i = 0; i < marks.size(); i++) {
            HiraishinMarkData mark = marks.get(i);
            if (mark.entityMark() && mark.targetUuid().equals(targetUuid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Block marks are created with whole-number coordinates, so the int casts compare them
     * exactly.
     */
    private static int findBlockMark(List<HiraishinMarkData> marks, String dimension, BlockPos pos) {
        for (int i = 0; i < marks.size(); i++) {
            HiraishinMarkData mark = marks.get(i);
            if (!mark.entityMark()
                    && mark.dimension().equals(dimension)
                    && (int) mark.x() == pos.getX()
                    && (int) mark.y() == pos.getY()
                    && (int) mark.z() == pos.getZ()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Each entity mark is resolved anywhere on the server; an unresolved target keeps its last
     * position, a dead one is dropped, and a live one is moved. Returns true only when the list
     * changed and was saved.
     */
    private static boolean updateEntityMarks(ServerPlayer owner) {
        List<HiraishinMarkData> marks = loadMarks(owner);
        if (marks.isEmpty()) {
            return false;
        }

        boolean changed = false;
        List<HiraishinMarkData> updated = new ArrayList<>(marks.size());
        for (HiraishinMarkData mark : marks) {
            if (!mark.entityMark()) {
                updated.add(mark);
                continue;
            }

            LivingEntity target = resolveLivingAcrossServer(owner, mark.targetUuid());
            if (target == null) {
                updated.add(mark);
                continue;
            }
            // The mark is dropped here, but its marker entity is not discarded in this method.
            if (!target.isAlive()) {
                changed = true;
                continue;
            }

            HiraishinMarkData moved = mark.withPosition(
                    target.level().dimension().identifier().toString(),
                    target.getX(), target.getY() + target.getBbHeight() * 0.55, target.getZ(),
                    target.getName().getString()
            );
            updated.add(moved);
            // A change counts only above 0.02 blocks on some axis or when the dimension or name
            // differs, so small movement doesn't cause a resync.
            if (Math.abs(moved.x() - mark.x()) > 0.02
                    || Math.abs(moved.y() - mark.y()) > 0.02
                    || Math.abs(moved.z() - mark.z()) > 0.02
                    || !moved.dimension().equals(mark.dimension())
                    || !moved.label().equals(mark.label())) {
                changed = true;
            }
        }

        if (changed) {
            saveMarks(owner, updated);
        }
        return changed;
    }

    /**
     * Only searches the given level; a malformed UUID string gives null.
     */
    private static LivingEntity resolveLiving(ServerLevel level, String uuidText) {
        if (level == null || uuidText == null || uuidText.isBlank()) {
            return null;
        }
        try {
            Entity raw = level.getEntity(UUID.fromString(uuidText));
            return raw instanceof LivingEntity living ? living : null;
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Online players are checked first, so a player target is found in any dimension, then each
     * loaded level is searched in turn.
     */
    private static LivingEntity resolveLivingAcrossServer(ServerPlayer owner, String uuidText) {
        if (owner == null || uuidText == null || uuidText.isBlank() || owner.level().getServer() == null) {
            return null;
        }
        UUID uuid;
        try {
            uuid = UUID.fromString(uuidText);
        } catch (IllegalArgumentException ignored) {
            return null;
        }

        ServerPlayer onlinePlayer = owner.level().getServer().getPlayerList().getPlayer(uuid);
        if (onlinePlayer != null) {
            return onlinePlayer;
        }

        for (ServerLevel level : owner.level().getServer().getAllLevels()) {
            Entity raw = level.getEntity(uuid);
            if (raw instanceof LivingEntity living) {
                return living;
            }
        }
        return null;
    }

    /**
     * Only marks in the owner's current dimension are handled. Entity marks need their target
     * alive in this level, and block marks need their chunk loaded, since hasChunkAt loads
     * nothing.
     */
    private static void ensureVisuals(ServerPlayer owner) {
        ServerLevel level = owner.level();
        String currentDimension = level.dimension().identifier().toString();
        for (HiraishinMarkData mark : loadMarks(owner)) {
            if (!mark.dimension().equals(currentDimension)) {
                continue;
            }
            if (mark.entityMark()) {
                LivingEntity target = resolveLiving(level, mark.targetUuid());
                if (target != null && target.isAlive()) {
                    spawnVisual(level, owner, mark, target.getId());
                }
                continue;
            }
            BlockPos pos = new BlockPos((int) mark.x(), (int) mark.y(), (int) mark.z());
            if (level.hasChunkAt(pos)) {
                spawnVisual(level, owner, mark, -1);
            }
        }
    }

    /**
     * If a marker entity with this owner and mark id already exists within 1.25 blocks of the
     * anchor, nothing is spawned, so repeated calls every interval add no duplicates.
     */
    private static void spawnVisual(ServerLevel level, ServerPlayer owner, HiraishinMarkData mark, int targetEntityId) {
        Vec3 anchor = mark.entityMark() ? new Vec3(mark.x(), mark.y(), mark.z()) : blockAnchor(mark);
        AABB search = new AABB(anchor.x - 1.25, anchor.y - 1.25, anchor.z - 1.25,
                anchor.x + 1.25, anchor.y + 1.25, anchor.z + 1.25);
        String ownerUuid = owner.getUUID().toString();
        boolean exists = !level.getEntitiesOfClass(HiraishinMarkEntity.class, search,
                entity -> entity.belongsTo(ownerUuid, mark.id())
        ).isEmpty();
        if (exists) {
            return;
        }

        HiraishinMarkEntity visual = new HiraishinMarkEntity(
                ownerUuid, mark.id(), mark.entityMark() ? -1 : mark.face(), targetEntityId,
                anchor.x, anchor.y, anchor.z, level
        );
        level.addFreshEntity(visual);
    }

    /**
     * Discards every marker for this owner and mark id within 2 blocks of the anchor, not just the
     * first one found.
     */
    private static void discardNearbyVisual(ServerLevel level, String ownerUuid, int markId, Vec3 anchor) {
        AABB search = new AABB(anchor.x - 2.0, anchor.y - 2.0, anchor.z - 2.0,
                anchor.x + 2.0, anchor.y + 2.0, anchor.z + 2.0);
        for (HiraishinMarkEntity visual : level.getEntitiesOfClass(HiraishinMarkEntity.class, search,
                entity -> entity.belongsTo(ownerUuid, markId))) {
            visual.discard();
        }
    }

    /**
     * Block centre pushed 0.505 along the face normal, just outside the surface, e.g. block
     * (10,64,10) with its up face gives (10.5, 65.005, 10.5).
     */
    private static Vec3 blockAnchor(HiraishinMarkData mark) {
        Direction face = direction(mark.face());
        return new Vec3(
                mark.x() + 0.5 + face.getStepX() * 0.505,
                mark.y() + 0.5 + face.getStepY() * 0.505,
                mark.z() + 0.5 + face.getStepZ() * 0.505
        );
    }

    /**
     * The player is placed on the neighbouring block on the marked face, feet at its base, e.g.
     * block (10,64,10) with its up face gives (10.5,65,10.5); if that collides, 1 to 3 blocks
     * higher are tried, then null.
     */
    private static Vec3 safeAtBlockFormula(ServerLevel level, ServerPlayer player, HiraishinMarkData mark) {
        Direction face = direction(mark.face());
        BlockPos marked = new BlockPos((int) mark.x(), (int) mark.y(), (int) mark.z());
        BlockPos adjacent = marked.relative(face);
        Vec3 base = new Vec3(adjacent.getX() + 0.5, adjacent.getY(), adjacent.getZ() + 0.5);
        Vec3 safe = safeAt(level, player, base);
        if (safe != null) {
            return safe;
        }
        for (int up = 1; up <= 3; up++) {
            safe = safeAt(level, player, base.add(0.0, up, 0.0));
            if (safe != null) {
                return safe;
            }
        }
        return null;
    }

    private static Vec3 safeNearEntity(ServerLevel level, ServerPlayer player, LivingEntity target) {
        // Radius is at least 1.15, e.g. width 0.6 gives 0.33+0.7 = 1.03, raised to 1.15, while
        // width 1.4 gives 1.47.
        double radius = Math.max(1.15, target.getBbWidth() * 0.55 + 0.7);
        double start = Math.toRadians(target.getYRot());
        // 45 derece aralikla 8 aday nokta.
        for (int i = 0; i < 8; i++) {
            // Starting from the target's yaw, the first point by Minecraft's yaw convention is the
            // spot the target faces.
            double angle = start + i * (Math.PI / 4.0);
            Vec3 candidate = new Vec3(
                    target.getX() - Math.sin(angle) * radius,
                    target.getY(),
                    target.getZ() + Math.cos(angle) * radius
            );
            Vec3 safe = safeAt(level, player, candidate);
            if (safe != null) {
                return safe;
            }
        }
        // If all ring points collide, one block above the target's feet is the last candidate.
        return safeAt(level, player, target.position().add(0.0, 1.0, 0.0));
    }

    private static void forceLoadTargetChunk(ServerLevel level, Vec3 position) {
        BlockPos pos = BlockPos.containing(position.x, position.y, position.z);
        // Shifting by 4 gives chunk coordinates that also hold for negatives, e.g. x=-1 is chunk
        // -1; getChunk loads the chunk if it isn't loaded yet.
        level.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /**
     * Moves the player's current bounding box by the offset to the candidate and tests it for
     * collisions only; whether there is ground below is not checked.
     */
    private static Vec3 safeAt(ServerLevel level, ServerPlayer player, Vec3 candidate) {
        Vec3 delta = candidate.subtract(player.position());
        AABB moved = player.getBoundingBox().move(delta);
        return level.noCollision(player, moved) ? candidate : null;
    }

    private static Direction direction(int ordinal) {
        Direction[] values = Direction.values();
        // Out-of-range ordinals are clamped to 0..5 instead of throwing.
        return values[Math.max(0, Math.min(values.length - 1, ordinal))];
    }

    private static void actionBar(ServerPlayer player, String translationKey) {
        // The key is sent untranslated and resolved by the client's language.
        player.connection.send(new ClientboundSetActionBarTextPacket(Component.translatable(translationKey)));
    }
}
