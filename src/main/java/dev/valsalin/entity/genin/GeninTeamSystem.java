/*
 * Runs the server side of Icha-Icha teams, in which a leader player holds two roster slots, each
 * empty, a genin NPC UUID or a "player:"-prefixed player UUID, all stored through
 * ShinobiPlayerData. Recruiting a genin writes the slot and stamps the NPC with an owner
 * attachment. Inviting a player parks a pending invite with an expiry tick until the client
 * answers. Player members get a mirrored copy of the leader's team data, refreshed on join, on
 * roster changes and on each snapshot, and wiped when the leader no longer lists them. Every 40
 * server ticks NPC members that strayed are teleported beside their leader, and the book receives
 * one separator-joined snapshot string.
 */
package dev.valsalin.entity.genin;

import com.mojang.serialization.Codec;

import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.item.ModItems;
import dev.valsalin.network.OpenGeninTeamMemberPayload;
import dev.valsalin.network.OpenIchaIchaTeamPayload;
import dev.valsalin.network.OpenPlayerTeamInvitePayload;
import dev.valsalin.progression.ShinobiProgressionSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Серверная логика команд Icha-Icha: вербовка генинов, приглашения игроков,
 * сопровождение членов команды и снимок данных для книги.
 */
public final class GeninTeamSystem {
    /**
     * Field separator for the book snapshot string; clean() and cleanHistory() replace it inside
     * names and history so a name can never shift the fields the client splits on.
     */
    private static final String SEP = "\u001f";
    /**
     * Marks a roster entry as a real player rather than an NPC, so both kinds share one string
     * slot; parseUuid strips it and isPlayerMemberRaw tests for it.
     */
    private static final String PLAYER_MEMBER_PREFIX = "player:";
    /**
     * 20 ticks per second times 30 gives 600 ticks, added to the inviter's level game time to form
     * the invite's expiry tick.
     */
    private static final long PLAYER_INVITE_LIFETIME_TICKS = 20L * 30L;
    /**
     * A following member farther than this is pulled back; the check compares squared distances,
     * so 48 becomes 2304.
     */
    private static final double FOLLOW_TELEPORT_DISTANCE = 48.0D;
    /**
     * Radius for free-roaming loaded members; lastKnownLocationNeedsRecall uses its own 192
     * literal for unloaded members, so changing this constant alone does not change that check.
     */
    private static final double FREE_ROAM_MAX_DISTANCE = 192.0D;
    /**
     * 40 ticks is two seconds between maintenance passes over all online leaders.
     */
    private static final int TEAM_MAINTENANCE_INTERVAL_TICKS = 40;
    /**
     * Keyed by the invited player's UUID, so a second invite to the same target replaces the
     * first; an entry is removed only when that target answers.
     */
    private static final Map<UUID, PendingPlayerInvite> PLAYER_INVITES = new ConcurrentHashMap<>();
    /**
     * Counts server ticks since the last maintenance pass and is reset to zero once it reaches the
     * interval.
     */
    private static int maintenanceTicks;

    /** UUID лидера-владельца; пустая строка — NPC не состоит в команде. */
    public static final AttachmentType<String> TEAM_OWNER_UUID = AttachmentRegistry.create(
            id("genin_team_owner_uuid"),
            builder -> builder.initializer(() -> "").persistent(Codec.STRING)
    );

    /** true — NPC следует за лидером; false — свободный режим. */
    public static final AttachmentType<Boolean> TEAM_FOLLOW_MODE = AttachmentRegistry.create(
            id("genin_team_follow_mode"),
            builder -> builder.initializer(() -> true).persistent(Codec.BOOL)
    );

    private GeninTeamSystem() {
    }

    /**
     * Registers the interaction, join and tick handlers; each call registers them again, so it
     * belongs in one-time mod setup.
     */
    public static void initialize() {
        UseEntityCallback.EVENT.register((player, level, hand, entity, hitResult) -> {
            // Only using an item on a different player can start an invite; self-interaction and
            // non-player entities fall through.
            if (!(entity instanceof ServerPlayer target) || player == entity) {
                return InteractionResult.PASS;
            }

            if (player.getItemInHand(hand).is(ModItems.ICHAICHA_BOOK_ITEM)) {
                // The client side passes, while the server performs the invite and returns SUCCESS
                // so the book use is consumed there.
                if (level.isClientSide()) {
                    return InteractionResult.PASS;
                }
                if (player instanceof ServerPlayer inviter) {
                    invitePlayer(inviter, target);
                }
                return InteractionResult.SUCCESS;
            }

            return InteractionResult.PASS;
        });

        ServerPlayerEvents.JOIN.register(player -> {
            // A joining member pulls fresh data from an online leader, and a joining leader pushes
            // its data to any online player members.
            ServerPlayer leader = resolveOnlineLeader(player);
            if (leader != null) {
                syncPlayerMemberCaches(leader);
            } else if (isTeamLeader(player)) {
                syncPlayerMemberCaches(player);
            }
        });

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            maintenanceTicks++;
            // Early exit keeps the per-leader work to one pass per interval rather than every
            // tick.
            if (maintenanceTicks < TEAM_MAINTENANCE_INTERVAL_TICKS) return;
            maintenanceTicks = 0;

            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                // Player members are never picked up here, because their mirrored data holds a
                // non-blank leader UUID and isTeamLeader rejects that.
                if (isTeamLeader(player)) {
                    maintainNpcMembers(player);
                }
            }
        });
    }

    public static boolean hasTeam(ServerPlayer player) {
        // Disband and clearCachedPlayerMembership set the number to -1, so any value above zero
        // means a team exists.
        return ShinobiPlayerData.getTeamNumber(player) > 0;
    }

    public static boolean isTeamLeader(ServerPlayer player) {
        // A leader is someone with a team and no stored leader UUID; mirrorLeaderState writes the
        // leader's UUID into members, which is what separates them.
        return hasTeam(player) && ShinobiPlayerData.getTeamLeaderUuid(player).isBlank();
    }

    public static boolean isRecruited(GeninEntity genin) {
        String raw = genin.getAttachedOrElse(TEAM_OWNER_UUID, "");
        // A blank owner string is the "not in a team" state that release and the initializer both
        // use.
        return raw != null && !raw.isBlank();
    }

    public static boolean isFollowing(GeninEntity genin) {
        // Falls back to following, matching the attachment's initializer.
        return genin.getAttachedOrElse(TEAM_FOLLOW_MODE, true);
    }

    public static boolean isOwnedBy(GeninEntity genin, ServerPlayer player) {
        String raw = genin.getAttachedOrElse(TEAM_OWNER_UUID, "");
        // Compares against the UUID's string form, the same form tryRecruit writes.
        return raw != null && raw.equals(player.getUUID().toString());
    }

    /**
     * Returns the owner only when online and in the given level, so an owner in another dimension
     * yields null, as does a malformed stored string.
     */
    public static ServerPlayer getOwner(GeninEntity genin, ServerLevel level) {
        String raw = genin.getAttachedOrElse(TEAM_OWNER_UUID, "");
        if (raw == null || raw.isBlank()) return null;
        try {
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(UUID.fromString(raw));
            if (player == null || player.level() != level) return null;
            return player;
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    public static void createTeam(ServerPlayer player, int number) {
        // Having a team already is not an error; the book is simply refreshed.
        if (hasTeam(player)) {
            sendBookSnapshot(player);
            return;
        }
        // Accepts 1 to 9999, so for example 0 or 10000 gets the range message and no team.
        if (number < 1 || number > 9999) {
            player.sendSystemMessage(Component.translatable("message.steve_way_of_shinobi.team.number_range"));
            sendBookSnapshot(player);
            return;
        }

        int day = currentDay(player.level());
        ShinobiPlayerData.setTeamNumber(player, number);
        ShinobiPlayerData.setTeamCreatedDay(player, day);
        // A blank leader UUID is what makes the creator count as leader in isTeamLeader.
        ShinobiPlayerData.setTeamLeaderUuid(player, "");
        ShinobiPlayerData.setTeamLeaderName(player, "");
        ShinobiPlayerData.clearTeamMembers(player);
        // History is overwritten rather than appended, so a new team starts with one entry.
        ShinobiPlayerData.setTeamHistory(player, "День " + day + ": команда №" + number + " создана.");
        player.sendSystemMessage(Component.translatable("message.steve_way_of_shinobi.team.created", number));
        sendBookSnapshot(player);
    }

    public static boolean tryRecruit(ServerPlayer player, GeninEntity genin) {
        // The name is settled first so the same name appears in messages and in the stored roster.
        genin.ensureRandomName();

        if (!hasTeam(player)) {
            player.sendSystemMessage(Component.translatable("message.steve_way_of_shinobi.team.create_first"));
            return false;
        }
        if (!isTeamLeader(player)) {
            player.sendSystemMessage(Component.translatable("message.steve_way_of_shinobi.team.leader_only_add"));
            return false;
        }
        if (!sameVillage(player, genin)) {
            player.sendSystemMessage(Component.translatable("message.steve_way_of_shinobi.team.same_village_genin"));
            return false;
        }

        // The owner check runs after leader and village checks, so a non-leader never learns
        // whether the NPC belongs to someone.
        String existingOwner = genin.getAttachedOrElse(TEAM_OWNER_UUID, "");
        if (existingOwner != null && !existingOwner.isBlank()) {
            if (existingOwner.equals(player.getUUID().toString())) {
                player.sendSystemMessage(Component.translatable("message.steve_way_of_shinobi.team.already_yours", genin.getName()));
            } else {
                player.sendSystemMessage(Component.translatable("message.steve_way_of_shinobi.team.genin_other_team"));
            }
            return false;
        }

        int slot = ShinobiPlayerData.firstFreeTeamMemberSlot(player);
        // Any result below 1 is treated as a full roster.
        if (slot < 1) {
            player.sendSystemMessage(Component.translatable("message.steve_way_of_shinobi.team.full"));
            return false;
        }

        int day = currentDay(player.level());
        String name = genin.getName().getString();
        ShinobiPlayerData.setTeamMember(player, slot, genin.getUUID().toString(), name, day);
        ShinobiPlayerData.appendTeamHistory(player, "День " + day + ": " + name + " вступил в команду.");

        genin.setAttached(TEAM_OWNER_UUID, player.getUUID().toString());
        genin.setAttached(TEAM_FOLLOW_MODE, true);
        // Marks the mob as required to persist so the normal despawn rules do not remove a team
        // member.
        genin.setPersistenceRequired();
        rememberMemberLocation(player, genin, player.level());
        // Clearing the target and path stops the NPC from carrying on with what it was doing
        // before it joined.
        genin.setTarget(null);
        genin.getNavigation().stop();

        player.sendSystemMessage(Component.translatable("message.steve_way_of_shinobi.team.joined", name, ShinobiPlayerData.getTeamNumber(player)));
        // Refreshes mirrored data for player members and triggers the full-team progression hook
        // if both slots are now filled.
        syncPlayerMemberCaches(player);
        return true;
    }

    /**
     * Finds the owner through the server player list, so the owner may be in any dimension; when
     * the owner is offline nothing is stored.
     */
    public static void rememberMemberLocation(GeninEntity genin, ServerLevel level) {
        String ownerRaw = genin.getAttachedOrElse(TEAM_OWNER_UUID, "");
        UUID ownerUuid = parseUuid(ownerRaw);
        if (ownerUuid == null) return;
        ServerPlayer owner = level.getServer().getPlayerList().getPlayer(ownerUuid);
        if (owner == null) return;
        rememberMemberLocation(owner, genin, level);
    }

    private static void rememberMemberLocation(ServerPlayer owner, GeninEntity genin, ServerLevel level) {
        // Only NPCs already in the owner's roster get a location stored. tryRecruit therefore
        // writes the slot before calling this. An NPC the owner no longer lists was removed while
        // it could not be found, so it is released now.
        int slot = rosterSlot(owner, genin.getUUID().toString());
        if (slot < 1) {
            genin.setAttached(TEAM_OWNER_UUID, "");
            return;
        }
        // Packs as dimension|x|y|z with block coordinates, for example
        // "minecraft:overworld|10|64|-5", split on "|" by lastKnownLocationNeedsRecall and
        // loadKnownMember.
        String packed = level.dimension().identifier() + "|" + genin.blockPosition().getX() + "|" + genin.blockPosition().getY() + "|" + genin.blockPosition().getZ();
        ShinobiPlayerData.setTeamMemberLastLocation(owner, slot, packed);
    }

    public static void openMemberInfo(ServerPlayer player, GeninEntity genin) {
        // Only the owning player may open the member screen; anyone else gets nothing sent.
        if (!isOwnedBy(genin, player)) return;
        ServerPlayNetworking.send(player, new OpenGeninTeamMemberPayload(
                genin.getUUID().toString(),
                clean(genin.getName().getString()),
                "Генин",
                villageDisplay(genin.getVillage()),
                displayPower(genin.getPower()),
                isFollowing(genin)
        ));
    }

    /**
     * Works only on NPCs currently loaded in some level; an unloaded member is ignored without a
     * message.
     */
    public static void setFollowMode(ServerPlayer player, String memberUuid, boolean following) {
        UUID uuid = parseUuid(memberUuid);
        if (uuid == null) return;
        GeninEntity genin = findLoadedMember(player, uuid);
        if (genin == null || !isOwnedBy(genin, player)) return;

        // Dropping the target, path and sprint lets the new mode take effect at once instead of
        // after the current task finishes.
        genin.setAttached(TEAM_FOLLOW_MODE, following);
        genin.setTarget(null);
        genin.getNavigation().stop();
        genin.setSprinting(false);
        // Re-sends the member screen so the client shows the new mode.
        openMemberInfo(player, genin);
    }

    public static void summonMember(ServerPlayer player, int slot) {
        // Only leaders may summon, and only slots 1 and 2 exist.
        if (!isTeamLeader(player) || (slot != 1 && slot != 2)) return;
        String rawUuid = ShinobiPlayerData.getTeamMemberUuid(player, slot);
        if (isPlayerMemberRaw(rawUuid)) {
            player.sendSystemMessage(Component.translatable("message.steve_way_of_shinobi.team.player_no_summon"));
            return;
        }

        UUID uuid = parseUuid(rawUuid);
        if (uuid == null) {
            player.sendSystemMessage(Component.translatable("message.steve_way_of_shinobi.team.empty_slot"));
            return;
        }

        // Tries loaded entities first and only then loads the chunk at the last stored location.
        GeninEntity genin = findLoadedMember(player, uuid);
        if (genin == null) {
            genin = loadKnownMember(player, slot, uuid);
        }
        // The ownership check also rejects a roster entry whose NPC has since been released or
        // taken by another team.
        if (genin == null || !isOwnedBy(genin, player)) {
            player.sendSystemMessage(Component.translatable("message.steve_way_of_shinobi.team.member_not_found"));
            return;
        }
        if (!teleportMemberNearOwner(player, genin, slot, true)) {
            player.sendSystemMessage(Component.translatable("message.steve_way_of_shinobi.team.summon_failed", genin.getName()));
        }
    }

    /**
     * Non-leaders and bad slots just get the book refreshed.
     */
    public static void removeMember(ServerPlayer player, int slot) {
        if (!isTeamLeader(player) || (slot != 1 && slot != 2)) {
            sendBookSnapshot(player);
            return;
        }

        String rawUuid = ShinobiPlayerData.getTeamMemberUuid(player, slot);
        UUID uuid = parseUuid(rawUuid);
        if (uuid == null) {
            sendBookSnapshot(player);
            return;
        }

        String name = ShinobiPlayerData.getTeamMemberName(player, slot);
        int joined = ShinobiPlayerData.getTeamMemberJoinDay(player, slot);
        int day = currentDay(player.level());

        // Release runs before the slot is cleared, because releaseMemberEntity reads the slot's
        // raw value to decide between the player and NPC paths.
        releaseMemberEntity(player, slot, uuid);
        ShinobiPlayerData.setTeamMember(player, slot, "", "", -1);

        // Days in the team; with joined 3 and day 10 this is 7, and an unset join day of -1 gives
        // 0.
        int stayed = joined >= 0 ? Math.max(0, day - joined) : 0;
        ShinobiPlayerData.appendTeamHistory(player, "День " + day + ": " + clean(name) + " покинул команду (" + stayed + " дн.).");
        player.sendSystemMessage(Component.translatable("message.steve_way_of_shinobi.team.removed", clean(name)));
        syncPlayerMemberCaches(player);
        sendBookSnapshot(player);
    }

    /**
     * Non-leaders only get the book refreshed, so a member cannot disband the leader's team.
     */
    public static void disbandTeam(ServerPlayer player) {
        if (!isTeamLeader(player)) {
            sendBookSnapshot(player);
            return;
        }

        int day = currentDay(player.level());
        int oldNumber = ShinobiPlayerData.getTeamNumber(player);
        // Releases both slots while the roster is still intact, since release reads each slot's
        // raw value.
        for (int slot = 1; slot <= 2; slot++) {
            UUID uuid = parseUuid(ShinobiPlayerData.getTeamMemberUuid(player, slot));
            if (uuid != null) {
                releaseMemberEntity(player, slot, uuid);
            }
        }

        // Appended before the number is reset so the entry names the team; the history itself is
        // kept until createTeam overwrites it.
        ShinobiPlayerData.appendTeamHistory(player, "День " + day + ": команда №" + oldNumber + " распущена.");
        ShinobiPlayerData.clearTeamMembers(player);
        // A number of -1 makes hasTeam false, and the blank leader fields leave no stale leader
        // reference.
        ShinobiPlayerData.setTeamNumber(player, -1);
        ShinobiPlayerData.setTeamCreatedDay(player, -1);
        ShinobiPlayerData.setTeamLeaderUuid(player, "");
        ShinobiPlayerData.setTeamLeaderName(player, "");

        player.sendSystemMessage(Component.translatable("message.steve_way_of_shinobi.team.disbanded", oldNumber));
        sendBookSnapshot(player);
    }

    /**
     * A player member online has its mirrored data wiped; an offline one keeps its copy until
     * resolveOnlineLeader finds it missing from the roster.
     */
    private static void releaseMemberEntity(ServerPlayer player, int slot, UUID uuid) {
        String raw = ShinobiPlayerData.getTeamMemberUuid(player, slot);
        if (isPlayerMemberRaw(raw)) {
            ServerPlayer member = player.level().getServer().getPlayerList().getPlayer(uuid);
            if (member != null) {
                clearCachedPlayerMembership(member);
                member.sendSystemMessage(Component.translatable("message.steve_way_of_shinobi.team.you_left", ShinobiPlayerData.getTeamNumber(player)));
            }
            return;
        }

        GeninEntity genin = findLoadedMember(player, uuid);
        if (genin == null) {
            genin = loadKnownMember(player, slot, uuid);
        }
        // An NPC that cannot be found or is no longer owned is left as it is.
        if (genin == null || !isOwnedBy(genin, player)) return;
        genin.setAttached(TEAM_OWNER_UUID, "");
        // Follow mode goes back to its default so a later recruiter starts with a following NPC.
        genin.setAttached(TEAM_FOLLOW_MODE, true);
        genin.setTarget(null);
        genin.getNavigation().stop();
        genin.setSprinting(false);
    }

    private static int rosterSlot(ServerPlayer player, String uuid) {
        // Compares raw strings, so player entries with their prefix never match a bare NPC UUID.
        if (uuid == null || uuid.isBlank()) return -1;
        if (uuid.equals(ShinobiPlayerData.getTeamMemberUuid(player, 1))) return 1;
        if (uuid.equals(ShinobiPlayerData.getTeamMemberUuid(player, 2))) return 2;
        return -1;
    }

    /**
     * For each NPC slot, a loaded member is pulled back when in another dimension or past its
     * mode's radius; an unloaded one is loaded and pulled back only when its last stored location
     * is far away.
     */
    private static void maintainNpcMembers(ServerPlayer leader) {
        for (int slot = 1; slot <= 2; slot++) {
            String rawUuid = ShinobiPlayerData.getTeamMemberUuid(leader, slot);
            // Player members are never teleported by maintenance.
            if (rawUuid == null || rawUuid.isBlank() || isPlayerMemberRaw(rawUuid)) continue;

            UUID uuid = parseUuid(rawUuid);
            if (uuid == null) continue;

            GeninEntity genin = findLoadedMember(leader, uuid);
            if (genin != null) {
                if (!isOwnedBy(genin, leader)) continue;
                // For example a following member 50 blocks away gives 2500 > 2304 and is moved,
                // while a free-roaming one stays until past 192 blocks.
                double maxDistance = isFollowing(genin) ? FOLLOW_TELEPORT_DISTANCE : FREE_ROAM_MAX_DISTANCE;
                if (genin.level() != leader.level() || genin.distanceToSqr(leader) > maxDistance * maxDistance) {
                    teleportMemberNearOwner(leader, genin, slot, false);
                }
                continue;
            }

            // NPC не загружен: подгружаем его по последней известной позиции, если она далеко от лидера.
            String packed = ShinobiPlayerData.getTeamMemberLastLocation(leader, slot);
            // Skipping nearby stored positions avoids force-loading chunks for members already
            // close to the leader.
            if (!lastKnownLocationNeedsRecall(leader, packed)) continue;

            genin = loadKnownMember(leader, slot, uuid);
            if (genin != null && isOwnedBy(genin, leader)) {
                teleportMemberNearOwner(leader, genin, slot, false);
            }
        }
    }

    /**
     * Another dimension always counts as far; a blank, short or non-numeric value counts as not
     * needing recall.
     */
    private static boolean lastKnownLocationNeedsRecall(ServerPlayer leader, String packed) {
        if (packed == null || packed.isBlank()) return false;
        // The -1 limit keeps trailing empty parts, so a malformed string still fails the length or
        // number checks instead of shifting fields.
        String[] parts = packed.split("\\|", -1);
        if (parts.length < 4) return false;
        if (!leader.level().dimension().identifier().toString().equals(parts[0])) return true;
        try {
            // Block coordinates are centred on x and z; y is used as stored.
            double x = Integer.parseInt(parts[1]) + 0.5D;
            double y = Integer.parseInt(parts[2]);
            double z = Integer.parseInt(parts[3]) + 0.5D;
            double dx = leader.getX() - x;
            double dy = leader.getY() - y;
            double dz = leader.getZ() - z;
            // Example: leader 200 blocks east on the same level gives 40000 > 36864, so the member
            // is recalled.
            return dx * dx + dy * dy + dz * dz > 192.0D * 192.0D;
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    /**
     * Places the member 1.8 blocks to one side of the leader, slot 1 on one side and slot 2 on the
     * other, so they do not land on the same spot.
     */
    private static boolean teleportMemberNearOwner(ServerPlayer leader, GeninEntity genin, int slot, boolean announce) {
        // For example yaw 0 with slot 1 gives 90 degrees, cos 0 and sin 1, so the member lands at
        // z + 1.8 on the leader's height with no ground check.
        double angle = Math.toRadians(leader.getYRot() + (slot == 1 ? 90.0F : -90.0F));
        double x = leader.getX() + Math.cos(angle) * 1.8D;
        double y = leader.getY();
        double z = leader.getZ() + Math.sin(angle) * 1.8D;

        // Dismounting and zeroing motion first keeps a mount or old velocity from carrying the
        // member off after the teleport.
        genin.stopRiding();
        genin.setDeltaMovement(Vec3.ZERO);
        genin.setTarget(null);
        genin.getNavigation().stop();
        genin.setSprinting(false);
        boolean moved = genin.teleportTo(leader.level(), x, y, z, Set.of(), leader.getYRot(), 0.0F, false);
        // On a failed teleport the stored location is left unchanged and the caller decides
        // whether to report it.
        if (!moved) return false;
        // Storing the new position keeps the next maintenance pass from seeing the old far-away
        // location.
        rememberMemberLocation(leader, genin, leader.level());
        if (announce) {
            leader.sendSystemMessage(Component.translatable("message.steve_way_of_shinobi.team.summoned", genin.getName()));
        }
        return true;
    }

    /**
     * Uses the slot's stored location to load the NPC's chunk, then looks it up by UUID, then
     * scans a box around that point.
     */
    private static GeninEntity loadKnownMember(ServerPlayer player, int slot, UUID uuid) {
        String packed = ShinobiPlayerData.getTeamMemberLastLocation(player, slot);
        if (packed == null || packed.isBlank()) return null;
        String[] parts = packed.split("\\|", -1);
        if (parts.length < 4) return null;

        int x;
        int y;
        int z;
        try {
            x = Integer.parseInt(parts[1]);
            y = Integer.parseInt(parts[2]);
            z = Integer.parseInt(parts[3]);
        } catch (NumberFormatException ignored) {
            return null;
        }

        for (ServerLevel level : player.level().getServer().getAllLevels()) {
            // Only the level whose identifier matches the stored dimension is searched, and the
            // method returns after that level either way.
            if (!level.dimension().identifier().toString().equals(parts[0])) continue;
            // Shifting by 4 converts block to chunk coordinates and floors negatives, so x = -5
            // gives chunk -1.
            level.getChunk(x >> 4, z >> 4);
            Entity entity = level.getEntity(uuid);
            if (entity instanceof GeninEntity genin) return genin;
            // The box spans 32 blocks each way from the stored block, catching an NPC that
            // wandered a little before its location was last saved.
            return level.getEntitiesOfClass(
                    GeninEntity.class,
                    new AABB(x - 32.0D, y - 32.0D, z - 32.0D, x + 33.0D, y + 33.0D, z + 33.0D),
                    candidate -> candidate.getUUID().equals(uuid)
            ).stream().findFirst().orElse(null);
        }
        return null;
    }

    /**
     * Scans every level's loaded entities by UUID and returns the first genin found.
     */
    private static GeninEntity findLoadedMember(ServerPlayer player, UUID uuid) {
        for (ServerLevel level : player.level().getServer().getAllLevels()) {
            Entity entity = level.getEntity(uuid);
            if (entity instanceof GeninEntity genin) return genin;
        }
        return null;
    }

    private static UUID parseUuid(String raw) {
        if (raw == null || raw.isBlank()) return null;
        // Both NPC and player entries yield a UUID here, so callers that care about the kind check
        // isPlayerMemberRaw themselves.
        String normalized = isPlayerMemberRaw(raw) ? raw.substring(PLAYER_MEMBER_PREFIX.length()) : raw;
        try {
            return UUID.fromString(normalized);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    public static boolean sameTeam(GeninEntity a, GeninEntity b) {
        String ao = a.getAttachedOrElse(TEAM_OWNER_UUID, "");
        String bo = b.getAttachedOrElse(TEAM_OWNER_UUID, "");
        // Two unrecruited NPCs never count as teammates, because a blank owner is rejected first.
        return ao != null && !ao.isBlank() && ao.equals(bo);
    }

    public static boolean sameVillage(ServerPlayer player, GeninEntity genin) {
        // An index outside 0 to 4 maps to null, which matches no real village.
        return villageFromPlayerIndex(ShinobiPlayerData.getVillageIndex(player)) == genin.getVillage();
    }

    public static boolean sameVillage(ServerPlayer first, ServerPlayer second) {
        int firstVillage = ShinobiPlayerData.getVillageIndex(first);
        int secondVillage = ShinobiPlayerData.getVillageIndex(second);
        // A negative index means no village, so two such players are not treated as fellow
        // villagers.
        return firstVillage >= 0 && firstVillage == secondVillage;
    }

    /**
     * The index order must stay in step with villageDisplay(int).
     */
    public static GeninEntity.Village villageFromPlayerIndex(int villageIndex) {
        return switch (villageIndex) {
            case 0 -> GeninEntity.Village.SUNA;
            case 1 -> GeninEntity.Village.IWA;
            case 2 -> GeninEntity.Village.KONOHA;
            case 3 -> GeninEntity.Village.KUMO;
            case 4 -> GeninEntity.Village.KIRI;
            default -> null;
        };
    }

    public static void sendBookSnapshot(ServerPlayer player) {
        // A member viewing the book gets the leader's live data, refreshed first, and is flagged
        // as not the leader.
        ServerPlayer leader = resolveOnlineLeader(player);
        if (leader != null) {
            syncPlayerMemberCaches(leader);
            ServerPlayNetworking.send(player, new OpenIchaIchaTeamPayload(buildSnapshot(leader, player == leader)));
            return;
        }

        // Without an online leader the player's own stored copy is shown.
        ServerPlayNetworking.send(player, new OpenIchaIchaTeamPayload(buildSnapshot(player, isTeamLeader(player))));
    }

    public static void handlePlayerInviteResponse(ServerPlayer target, String inviterUuid, boolean accepted) {
        UUID inviterId = parseUuid(inviterUuid);
        // The invite is removed before validation, so any response, even an invalid one, uses it
        // up.
        PendingPlayerInvite pending = PLAYER_INVITES.remove(target.getUUID());
        if (inviterId == null || pending == null || !pending.inviterId().equals(inviterId)) return;
        // Expiry is checked against the target's level time; a late answer gets the expired
        // message only.
        if (target.level().getGameTime() > pending.expiresAtTick()) {
            target.sendSystemMessage(Component.translatable("message.steve_way_of_shinobi.team.invite_expired"));
            return;
        }

        ServerPlayer inviter = target.level().getServer().getPlayerList().getPlayer(inviterId);
        if (inviter == null) return;
        if (!accepted) {
            inviter.sendSystemMessage(Component.translatable("message.steve_way_of_shinobi.team.invite_declined", target.getName()));
            return;
        }
        // Conditions are checked again because anything may have changed since the invite, and the
        // two players must now be in one level within 12 blocks (squared 144).
        if (!isTeamLeader(inviter)
                || hasTeam(target)
                || !sameVillage(inviter, target)
                || inviter.level() != target.level()
                || inviter.distanceToSqr(target) > 12.0D * 12.0D) {
            target.sendSystemMessage(Component.translatable("message.steve_way_of_shinobi.team.invite_invalid"));
            return;
        }

        int slot = ShinobiPlayerData.firstFreeTeamMemberSlot(inviter);
        if (slot < 1) {
            target.sendSystemMessage(Component.translatable("message.steve_way_of_shinobi.team.full"));
            return;
        }

        int day = currentDay(inviter.level());
        String name = clean(target.getName().getString());
        // Player entries are stored with the prefix so the roster can tell them from NPCs.
        ShinobiPlayerData.setTeamMember(inviter, slot, PLAYER_MEMBER_PREFIX + target.getUUID(), name, day);
        ShinobiPlayerData.appendTeamHistory(inviter, "День " + day + ": " + name + " вступил в команду.");
        syncPlayerMemberCaches(inviter);
        inviter.sendSystemMessage(Component.translatable("message.steve_way_of_shinobi.team.joined", name, ShinobiPlayerData.getTeamNumber(inviter)));
        target.sendSystemMessage(Component.translatable("message.steve_way_of_shinobi.team.you_joined", ShinobiPlayerData.getTeamNumber(inviter)));
        // The target's snapshot goes through resolveOnlineLeader, which now finds the inviter and
        // shows the mirrored team.
        sendBookSnapshot(inviter);
        sendBookSnapshot(target);
    }

    /**
     * Runs the same eligibility checks that the response repeats, then records the pending invite
     * and opens the prompt on the target's client.
     */
    private static void invitePlayer(ServerPlayer inviter, ServerPlayer target) {
        if (!isTeamLeader(inviter)) {
            inviter.sendSystemMessage(Component.translatable("message.steve_way_of_shinobi.team.leader_only_invite"));
            return;
        }
        if (!ShinobiPlayerData.hasStartedJourney(target)) {
            inviter.sendSystemMessage(Component.translatable("message.steve_way_of_shinobi.team.player_no_path"));
            return;
        }
        if (!sameVillage(inviter, target)) {
            inviter.sendSystemMessage(Component.translatable("message.steve_way_of_shinobi.team.same_village_player"));
            return;
        }
        if (hasTeam(target)) {
            inviter.sendSystemMessage(Component.translatable("message.steve_way_of_shinobi.team.player_already_team"));
            return;
        }
        if (ShinobiPlayerData.firstFreeTeamMemberSlot(inviter) < 1) {
            inviter.sendSystemMessage(Component.translatable("message.steve_way_of_shinobi.team.full"));
            return;
        }

        // For example at game time 1000 the invite expires after tick 1600.
        PLAYER_INVITES.put(target.getUUID(), new PendingPlayerInvite(inviter.getUUID(), inviter.level().getGameTime() + PLAYER_INVITE_LIFETIME_TICKS));
        ServerPlayNetworking.send(target, new OpenPlayerTeamInvitePayload(
                inviter.getUUID().toString(),
                clean(inviter.getName().getString()),
                ShinobiPlayerData.getTeamNumber(inviter)
        ));
        inviter.sendSystemMessage(Component.translatable("message.steve_way_of_shinobi.team.invite_sent", target.getName()));
    }

    /**
     * Leaders resolve to themselves; others resolve through their stored leader UUID.
     */
    private static ServerPlayer resolveOnlineLeader(ServerPlayer player) {
        if (isTeamLeader(player)) return player;
        UUID leaderId = parseUuid(ShinobiPlayerData.getTeamLeaderUuid(player));
        if (leaderId == null) return null;
        ServerPlayer leader = player.level().getServer().getPlayerList().getPlayer(leaderId);
        // The stored leader counts only while online, still a leader, and still listing this
        // player in a slot. An online stored leader that fails this check means the player's
        // cached membership is stale, so it is cleared.
        if (leader == null) return null;
        if (!isTeamLeader(leader) || rosterSlotForPlayer(leader, player.getUUID()) < 1) {
            clearCachedPlayerMembership(player);
            return null;
        }
        return leader;
    }

    /** Возвращает онлайн-лидера команды игрока, а если его нет — самого игрока. */
    public static ServerPlayer getOnlineTeamLeaderOrSelf(ServerPlayer player) {
        if (player == null) return null;
        ServerPlayer leader = resolveOnlineLeader(player);
        return leader != null ? leader : player;
    }

    /** Возвращает лидера и всех реальных игроков этой же команды, которые сейчас онлайн на сервере, включая самого игрока. */
    public static List<ServerPlayer> getOnlineRealPlayerTeam(ServerPlayer player) {
        // A player in no team gets a list holding only themselves.
        if (player == null) return List.of();
        ServerPlayer leader = resolveOnlineLeader(player);
        if (leader == null && isTeamLeader(player)) leader = player;
        if (leader == null) return List.of(player);

        List<ServerPlayer> members = new ArrayList<>(3);
        members.add(leader);
        for (int slot = 1; slot <= 2; slot++) {
            String raw = ShinobiPlayerData.getTeamMemberUuid(leader, slot);
            // NPC slots are skipped, so only real players are gathered.
            if (!isPlayerMemberRaw(raw)) continue;
            UUID memberId = parseUuid(raw);
            if (memberId == null) continue;
            ServerPlayer member = leader.level().getServer().getPlayerList().getPlayer(memberId);
            if (member != null && !members.contains(member)) members.add(member);
        }
        // The caller is always included even if the leader's roster does not list them.
        if (!members.contains(player)) members.add(player);
        // Returns an immutable copy so callers cannot alter the gathered list.
        return List.copyOf(members);
    }

    public static boolean hasOnlineRealPlayerTeammate(ServerPlayer player) {
        // A size above 1 means at least one other team player is online.
        return getOnlineRealPlayerTeam(player).size() > 1;
    }

    private static void syncPlayerMemberCaches(ServerPlayer leader) {
        if (leader == null || !isTeamLeader(leader)) return;

        // The progression hook runs on every sync while both slots are non-blank, which includes
        // joins and snapshot sends.
        if (!ShinobiPlayerData.getTeamMemberUuid(leader, 1).isBlank()
                && !ShinobiPlayerData.getTeamMemberUuid(leader, 2).isBlank()) {
            ShinobiProgressionSystem.onFullTeamCompleted(leader);
        }

        // Only online player members are refreshed; offline ones catch up on join.
        for (int slot = 1; slot <= 2; slot++) {
            String raw = ShinobiPlayerData.getTeamMemberUuid(leader, slot);
            if (!isPlayerMemberRaw(raw)) continue;
            UUID memberId = parseUuid(raw);
            if (memberId == null) continue;
            ServerPlayer member = leader.level().getServer().getPlayerList().getPlayer(memberId);
            if (member != null) mirrorLeaderState(leader, member);
        }
    }

    /**
     * Copies number, creation day, leader identity, both slots including the member's own entry,
     * and history into the member's data.
     */
    private static void mirrorLeaderState(ServerPlayer leader, ServerPlayer member) {
        ShinobiPlayerData.setTeamNumber(member, ShinobiPlayerData.getTeamNumber(leader));
        ShinobiPlayerData.setTeamCreatedDay(member, ShinobiPlayerData.getTeamCreatedDay(leader));
        // A non-blank leader UUID is what keeps the member from counting as a leader.
        ShinobiPlayerData.setTeamLeaderUuid(member, leader.getUUID().toString());
        ShinobiPlayerData.setTeamLeaderName(member, clean(leader.getName().getString()));
        for (int slot = 1; slot <= 2; slot++) {
            ShinobiPlayerData.setTeamMember(
                    member,
                    slot,
                    ShinobiPlayerData.getTeamMemberUuid(leader, slot),
                    ShinobiPlayerData.getTeamMemberName(leader, slot),
                    ShinobiPlayerData.getTeamMemberJoinDay(leader, slot)
            );
        }
        ShinobiPlayerData.setTeamHistory(member, ShinobiPlayerData.getTeamHistory(leader));
    }

    /**
     * Uses the same no-team values as disbandTeam, so hasTeam and isTeamLeader both become false.
     */
    private static void clearCachedPlayerMembership(ServerPlayer member) {
        ShinobiPlayerData.setTeamNumber(member, -1);
        ShinobiPlayerData.setTeamCreatedDay(member, -1);
        ShinobiPlayerData.clearTeamMembers(member);
        ShinobiPlayerData.setTeamHistory(member, "");
        ShinobiPlayerData.setTeamLeaderUuid(member, "");
        ShinobiPlayerData.setTeamLeaderName(member, "");
    }

    private static int rosterSlotForPlayer(ServerPlayer leader, UUID memberId) {
        // Player entries store the prefixed form, so the search builds that form before comparing.
        String expected = PLAYER_MEMBER_PREFIX + memberId;
        if (expected.equals(ShinobiPlayerData.getTeamMemberUuid(leader, 1))) return 1;
        if (expected.equals(ShinobiPlayerData.getTeamMemberUuid(leader, 2))) return 2;
        return -1;
    }

    private static boolean isPlayerMemberRaw(String raw) {
        return raw != null && raw.startsWith(PLAYER_MEMBER_PREFIX);
    }

    /**
     * Builds twelve fields in order: number, village, age, leader, member 1 name and days, member
     * 2 name and days, history, leader flag, and the two slot kinds.
     */
    private static String buildSnapshot(ServerPlayer teamDataOwner, boolean viewerIsLeader) {
        int day = currentDay(teamDataOwner.level());
        int number = ShinobiPlayerData.getTeamNumber(teamDataOwner);
        int created = ShinobiPlayerData.getTeamCreatedDay(teamDataOwner);
        // With no team, or no creation day, the age is 0.
        int age = number > 0 && created >= 0 ? Math.max(0, day - created) : 0;
        String village = villageDisplay(ShinobiPlayerData.getVillageIndex(teamDataOwner));
        String leaderName = isTeamLeader(teamDataOwner)
                ? clean(teamDataOwner.getName().getString())
                : clean(ShinobiPlayerData.getTeamLeaderName(teamDataOwner));
        // Falls back to the owner's own name when no leader name is stored.
        if (leaderName.isBlank()) leaderName = clean(teamDataOwner.getName().getString());
        String member1Raw = ShinobiPlayerData.getTeamMemberUuid(teamDataOwner, 1);
        String member2Raw = ShinobiPlayerData.getTeamMemberUuid(teamDataOwner, 2);
        String member1Name = clean(ShinobiPlayerData.getTeamMemberName(teamDataOwner, 1));
        String member2Name = clean(ShinobiPlayerData.getTeamMemberName(teamDataOwner, 2));
        int member1Days = member1Name.isBlank() ? 0 : Math.max(0, day - ShinobiPlayerData.getTeamMemberJoinDay(teamDataOwner, 1));
        int member2Days = member2Name.isBlank() ? 0 : Math.max(0, day - ShinobiPlayerData.getTeamMemberJoinDay(teamDataOwner, 2));
        // History keeps its newlines, unlike names, so its entries stay on separate lines in the
        // book.
        String history = cleanHistory(ShinobiPlayerData.getTeamHistory(teamDataOwner));

        return number + SEP
                + village + SEP
                + age + SEP
                + leaderName + SEP
                + member1Name + SEP
                + member1Days + SEP
                + member2Name + SEP
                + member2Days + SEP
                + history + SEP
                + (viewerIsLeader ? "1" : "0") + SEP
                + (isPlayerMemberRaw(member1Raw) ? "player" : member1Raw.isBlank() ? "" : "genin") + SEP
                + (isPlayerMemberRaw(member2Raw) ? "player" : member2Raw.isBlank() ? "" : "genin");
    }

    private static int currentDay(ServerLevel level) {
        // One day is 24000 ticks, so clock time 50000 gives day 2, and a negative value is clamped
        // to 0.
        return (int) Math.max(0L, level.getOverworldClockTime() / 24000L);
    }

    /**
     * Follows the same index order as villageFromPlayerIndex; any other index shows as not chosen.
     */
    private static String villageDisplay(int index) {
        return switch (index) {
            case 0 -> "Суна";
            case 1 -> "Ива";
            case 2 -> "Коноха";
            case 3 -> "Кумо";
            case 4 -> "Кири";
            default -> "Не выбрана";
        };
    }

    private static String villageDisplay(GeninEntity.Village village) {
        return switch (village) {
            case KONOHA -> "Коноха";
            case SUNA -> "Суна";
            case IWA -> "Ива";
            case KIRI -> "Кири";
            case KUMO -> "Кумо";
        };
    }

    private static String displayPower(GeninEntity.Power power) {
        return switch (power) {
            case FIRE -> "Огонь";
            case WATER -> "Вода";
            case EARTH -> "Земля";
            case WIND -> "Ветер";
            case THUNDER -> "Молния";
            case TAIJUTSU -> "Тайдзюцу";
        };
    }

    /**
     * Names lose the separator and line breaks so they always fit in one snapshot field.
     */
    private static String clean(String value) {
        if (value == null) return "";
        return value.replace(SEP, " ").replace('\n', ' ').replace('\r', ' ');
    }

    /**
     * Holds who sent an invite and the game tick after which the answer counts as expired.
     */
    private record PendingPlayerInvite(UUID inviterId, long expiresAtTick) {
    }

    /**
     * Unlike clean(), this keeps line feeds so history entries remain separate lines.
     */
    private static String cleanHistory(String value) {
        if (value == null) return "";
        return value.replace(SEP, " ").replace('\r', ' ');
    }

    /**
     * All attachments here live under the mod's namespace.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("steve_way_of_shinobi", path);
    }
}
