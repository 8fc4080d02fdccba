/*
 * Runs the two academy quests: accepting, progressing and completing them, syncing their state to
 * the client, and handing out the Genin reward. The use-block hook records a pending armor-stand
 * placement for a player whose clone quest is active. The entity-load hook matches a loaded stand
 * to it, consumes it and advances progress, and an end-of-tick sweep drops entries past their
 * deadline or whose player is offline. The bunshin quest can start only after the clone quest
 * completes, and finishes on the first onBunshinUsed call while active. claimGeninReward then sets
 * rank 1 once.
 */
package dev.valsalin.quest;

import dev.valsalin.ValsaLin;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.item.ModItems;
import dev.valsalin.network.ModNetworking;
import dev.valsalin.network.QuestCompletedPayload;
import dev.valsalin.network.QuestSyncPayload;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public final class QuestSystem {
    /**
     * Pending placements are keyed by player UUID, so a player has at most one at a time and a new
     * use replaces the older entry.
     */
    private static final Map<UUID, PendingArmorStandPlacement> PENDING_ARMOR_STANDS = new HashMap<>();
    /**
     * Guards initialize so the callbacks are registered only once.
     */
    private static boolean initialized;

    private QuestSystem() {
    }

    public static void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;

        UseBlockCallback.EVENT.register((player, level, hand, hitResult) -> {
            if (level.isClientSide() || !(player instanceof ServerPlayer serverPlayer)) {
                return InteractionResult.PASS;
            }
            // Only armor-stand uses while the quest is active and under its goal are recorded; the
            // callback returns PASS on every path so normal placement still happens.
            if (!isClonePreparationActive(serverPlayer) || serverPlayer.getItemInHand(hand).getItem() != Items.ARMOR_STAND) {
                return InteractionResult.PASS;
            }

            // Remember where the armor stand should appear so the spawned entity can be credited to this player.
            BlockPos expected = hitResult.getBlockPos().relative(hitResult.getDirection());
            // The entry expires 4 game ticks after the click; a stand that loads after that
            // deadline is not credited.
            PENDING_ARMOR_STANDS.put(serverPlayer.getUUID(), new PendingArmorStandPlacement(
                    serverPlayer.getUUID(),
                    serverPlayer.level().dimension(),
                    expected,
                    serverPlayer.level().getGameTime() + 4L
            ));
            return InteractionResult.PASS;
        });

        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
            // Every armor stand that loads is checked, but only one near an unexpired pending
            // placement in the same dimension counts.
            if (entity instanceof ArmorStand armorStand) {
                matchPlacedArmorStand(armorStand, level);
            }
        });

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (PENDING_ARMOR_STANDS.isEmpty()) {
                return;
            }

            Iterator<Map.Entry<UUID, PendingArmorStandPlacement>> iterator = PENDING_ARMOR_STANDS.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<UUID, PendingArmorStandPlacement> entry = iterator.next();
                ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
                // Entries are removed when their player is offline or that player's level game
                // time has passed the deadline.
                if (player == null || player.level().getGameTime() > entry.getValue().expiresAtTick()) {
                    iterator.remove();
                }
            }
        });

        ValsaLin.LOGGER.info("Quest system initialized.");
    }

    public static boolean acceptClonePreparation(ServerPlayer player, Entity teacher) {
        if (player == null || teacher == null || !ShinobiPlayerData.hasStartedJourney(player)) {
            return false;
        }
        // A quest that is already active or completed only resyncs the client and is not
        // restarted.
        if (ShinobiPlayerData.getAcademyCloneQuestState(player) != QuestRegistry.STATE_NOT_STARTED) {
            sync(player);
            return false;
        }

        BlockPos origin = teacher.blockPosition();
        // The teacher's block position is stored as the quest origin, which sync later sends to
        // the client.
        ShinobiPlayerData.startAcademyCloneQuest(player, origin.getX(), origin.getY(), origin.getZ());
        ItemStack bingoBook = new ItemStack(ModItems.BINGO_BOOK_ITEM);
        // If the inventory cannot take the book it is dropped at the player instead.
        if (!player.addItem(bingoBook)) {
            player.drop(bingoBook, false);
        }
        sync(player);
        return true;
    }

    public static boolean startBunshinDemonstration(ServerPlayer player, Entity teacher) {
        if (player == null || teacher == null || !ShinobiPlayerData.hasStartedJourney(player)) {
            return false;
        }
        // Requires the clone quest completed and the bunshin quest not started; any other
        // combination just resyncs and returns false.
        if (ShinobiPlayerData.getAcademyCloneQuestState(player) != QuestRegistry.STATE_COMPLETED
                || ShinobiPlayerData.getAcademyBunshinQuestState(player) != QuestRegistry.STATE_NOT_STARTED) {
            sync(player);
            return false;
        }

        ShinobiPlayerData.grantTechnique(player, 34);
        ShinobiPlayerData.setBasicChakraControlUnlocked(player, true);
        BlockPos origin = teacher.blockPosition();
        ShinobiPlayerData.startAcademyBunshinQuest(player, origin.getX(), origin.getY(), origin.getZ());
        ModNetworking.syncPlayerData(player);
        return true;
    }

    public static void onBunshinUsed(ServerPlayer player) {
        // Only an active bunshin quest is completed, so later uses do nothing.
        if (player == null
                || ShinobiPlayerData.getAcademyBunshinQuestState(player) != QuestRegistry.STATE_ACTIVE) {
            return;
        }

        ShinobiPlayerData.completeAcademyBunshinQuest(player);
        ModNetworking.syncPlayerData(player);
        notifyCompleted(player, QuestRegistry.ACADEMY_BUNSHIN_DEMONSTRATION);
    }

    public static boolean claimGeninReward(ServerPlayer player) {
        // The reward needs a completed bunshin quest and rank below 1, and it ends by setting rank
        // 1, so it can be claimed once.
        if (player == null
                || ShinobiPlayerData.getAcademyBunshinQuestState(player) != QuestRegistry.STATE_COMPLETED
                || ShinobiPlayerData.getRank(player) >= 1) {
            return false;
        }

        // An unknown village index gives no protector, but the remaining items are still handed
        // out.
        Item protector = protectorForVillage(ShinobiPlayerData.getVillageIndex(player));
        if (protector != null) {
            giveOrDrop(player, new ItemStack(protector));
        }
        giveOrDrop(player, new ItemStack(ModItems.RYO_10));
        giveOrDrop(player, new ItemStack(ModItems.KUNAI));
        giveOrDrop(player, new ItemStack(ModItems.SHURIKEN, 16));
        giveOrDrop(player, new ItemStack(ModItems.SHURIKEN, 4));

        ShinobiPlayerData.setRank(player, 1);
        ModNetworking.syncPlayerData(player);
        return true;
    }

    public static boolean isClonePreparationActive(ServerPlayer player) {
        return player != null
                && ShinobiPlayerData.getAcademyCloneQuestState(player) == QuestRegistry.STATE_ACTIVE
                && ShinobiPlayerData.getAcademyCloneQuestProgress(player) < QuestRegistry.ACADEMY_CLONE_PREPARATION_GOAL;
    }

    /**
     * Picks the pending placement closest to the stand among those in the same dimension that have
     * not expired.
     */
    private static void matchPlacedArmorStand(ArmorStand armorStand, ServerLevel level) {
        PendingArmorStandPlacement best = null;
        double bestDistance = Double.MAX_VALUE;
        for (PendingArmorStandPlacement pending : PENDING_ARMOR_STANDS.values()) {
            if (!pending.dimension().equals(level.dimension()) || level.getGameTime() > pending.expiresAtTick()) {
                continue;
            }

            // The expected position is the block centre on x and z and the block floor on y.
            double dx = armorStand.getX() - (pending.expectedPos().getX() + 0.5D);
            double dy = armorStand.getY() - pending.expectedPos().getY();
            double dz = armorStand.getZ() - (pending.expectedPos().getZ() + 0.5D);
            double distance = dx * dx + dy * dy + dz * dz;
            // Distances are squared, so 9.0 means within 3 blocks; e.g. a stand offset by (1, 0,
            // 2) from the centre gives 5 and matches.
            if (distance <= 9.0D && distance < bestDistance) {
                bestDistance = distance;
                best = pending;
            }
        }

        if (best == null) {
            return;
        }

        // The entry is consumed even if the player is offline or the quest is no longer active, so
        // one placement credits at most one stand.
        PENDING_ARMOR_STANDS.remove(best.playerId());
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(best.playerId());
        if (player == null || !isClonePreparationActive(player)) {
            return;
        }

        // Clamped to the goal, so progress can never exceed it; with goal 8, progress 7 becomes 8
        // and completes the quest.
        int progress = Math.min(
                QuestRegistry.ACADEMY_CLONE_PREPARATION_GOAL,
                ShinobiPlayerData.getAcademyCloneQuestProgress(player) + 1
        );
        ShinobiPlayerData.setAcademyCloneQuestProgress(player, progress);
        // Reaching the goal completes the quest, grants technique 34 and sends the completion
        // payload; otherwise only the quest state is resynced.
        if (progress >= QuestRegistry.ACADEMY_CLONE_PREPARATION_GOAL) {
            ShinobiPlayerData.completeAcademyCloneQuest(player);
            ShinobiPlayerData.grantTechnique(player, 34);
            ModNetworking.syncPlayerData(player);
            notifyCompleted(player, QuestRegistry.ACADEMY_CLONE_PREPARATION);
        } else {
            sync(player);
        }
    }

    /**
     * Sends one payload per academy quest with its id, state, progress, goal and stored origin;
     * the last position argument is BlockPos.ZERO for both.
     */
    public static void sync(ServerPlayer player) {
        ServerPlayNetworking.send(player, new QuestSyncPayload(
                QuestRegistry.ACADEMY_CLONE_PREPARATION,
                ShinobiPlayerData.getAcademyCloneQuestState(player),
                ShinobiPlayerData.getAcademyCloneQuestProgress(player),
                QuestRegistry.ACADEMY_CLONE_PREPARATION_GOAL,
                new BlockPos(
                        ShinobiPlayerData.getAcademyCloneQuestOriginX(player),
                        ShinobiPlayerData.getAcademyCloneQuestOriginY(player),
                        ShinobiPlayerData.getAcademyCloneQuestOriginZ(player)
                ),
                BlockPos.ZERO
        ));
        ServerPlayNetworking.send(player, new QuestSyncPayload(
                QuestRegistry.ACADEMY_BUNSHIN_DEMONSTRATION,
                ShinobiPlayerData.getAcademyBunshinQuestState(player),
                ShinobiPlayerData.getAcademyBunshinQuestProgress(player),
                QuestRegistry.ACADEMY_BUNSHIN_DEMONSTRATION_GOAL,
                new BlockPos(
                        ShinobiPlayerData.getAcademyBunshinQuestOriginX(player),
                        ShinobiPlayerData.getAcademyBunshinQuestOriginY(player),
                        ShinobiPlayerData.getAcademyBunshinQuestOriginZ(player)
                ),
                BlockPos.ZERO
        ));
    }

    private static void notifyCompleted(ServerPlayer player, int questId) {
        ServerPlayNetworking.send(player, new QuestCompletedPayload(questId));
    }

    private static void giveOrDrop(ServerPlayer player, ItemStack stack) {
        // Null or empty stacks are ignored.
        if (player == null || stack == null || stack.isEmpty()) {
            return;
        }
        if (!player.addItem(stack)) {
            player.drop(stack, false);
        }
    }

    private static Item protectorForVillage(int villageIndex) {
        // Village indexes 0 to 4 each map to a protector item; any other index yields null.
        return switch (villageIndex) {
            case 0 -> ModItems.DESERT_PROTECTOR;
            case 1 -> ModItems.IWAGAKURE_PROTECTOR;
            case 2 -> ModItems.KONOHAGAKURE_PROTECTOR;
            case 3 -> ModItems.KUMOGAKURE_PROTECTOR;
            case 4 -> ModItems.KIRIGAKURE_PROTECTOR;
            default -> null;
        };
    }

    /**
     * A placement awaiting its armor stand: the clicking player, the dimension, the block where
     * the stand should appear, and the game tick after which it is discarded.
     */
    private record PendingArmorStandPlacement(
            UUID playerId,
            ResourceKey<Level> dimension,
            BlockPos expectedPos,
            long expiresAtTick
    ) {
    }
}
