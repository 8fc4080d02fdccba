/*
 * Runs the server side of studying a technique from a jutsu scroll. It registers one clientbound
 * and three serverbound payloads, and every incoming request is acted on only while the player
 * carries a scroll item; after acting, the handler reopens the screen with fresh numbers. Starting
 * a study stores baselines of sprint distance, damage dealt, chakra control ticks and completed
 * missions. Progress is each current total minus its baseline, and finishing compares that
 * progress with the registry entry's requirements before granting the technique. Only one study
 * can be active at a time, and an active technique id of 0 means none.
 */
package dev.valsalin.technique;

import dev.valsalin.chakra.ChakraNatureSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.item.ModItems;
import dev.valsalin.network.CompleteJutsuStudyPayload;
import dev.valsalin.network.ModNetworking;
import dev.valsalin.network.OpenJutsuScrollPayload;
import dev.valsalin.network.RefreshJutsuScrollPayload;
import dev.valsalin.network.StartJutsuStudyPayload;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.item.ItemStack;

public final class JutsuScrollSystem {
    /**
     * Guards initializeNetworking so that repeated calls do not register the payload types and
     * receivers again.
     */
    private static boolean networkingInitialized;

    private JutsuScrollSystem() {
    }

    public static void initializeNetworking() {
        if (networkingInitialized) {
            return;
        }
        networkingInitialized = true;

        PayloadTypeRegistry.clientboundPlay().register(OpenJutsuScrollPayload.TYPE, OpenJutsuScrollPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(StartJutsuStudyPayload.TYPE, StartJutsuStudyPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(CompleteJutsuStudyPayload.TYPE, CompleteJutsuStudyPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RefreshJutsuScrollPayload.TYPE, RefreshJutsuScrollPayload.CODEC);

        // Each receiver checks for the scroll again, so a packet from a player without one is
        // dropped with no reply.
        ServerPlayNetworking.registerGlobalReceiver(StartJutsuStudyPayload.TYPE, (payload, context) -> {
            ServerPlayer player = context.player();
            if (!hasScroll(player)) {
                return;
            }
            startStudy(player, payload.techniqueId());
            open(player);
        });
        ServerPlayNetworking.registerGlobalReceiver(CompleteJutsuStudyPayload.TYPE, (payload, context) -> {
            ServerPlayer player = context.player();
            if (!hasScroll(player)) {
                return;
            }
            finishStudy(player, payload.techniqueId());
            open(player);
        });
        ServerPlayNetworking.registerGlobalReceiver(RefreshJutsuScrollPayload.TYPE, (payload, context) -> {
            if (hasScroll(context.player())) {
                open(context.player());
            }
        });
    }

    /**
     * Nothing is sent before the player has started the journey. With no active study, all four
     * progress values are sent as 0 because each current* helper returns early on id 0.
     */
    public static void open(ServerPlayer player) {
        if (!ShinobiPlayerData.hasStartedJourney(player)) {
            return;
        }
        int active = ShinobiPlayerData.getJutsuScrollActiveTechnique(player);
        // Drop a study whose technique is no longer registered as a scroll entry
        if (active != 0 && JutsuScrollRegistry.find(active) == null) {
            ShinobiPlayerData.clearJutsuScrollStudy(player);
            // Resetting the local copy makes the payload report no study, and the progress helpers
            // then read the cleared data and return 0.
            active = 0;
        }
        ServerPlayNetworking.send(player, new OpenJutsuScrollPayload(
                active,
                currentSprint(player),
                currentControlTicks(player),
                currentDamage(player),
                currentMissions(player)));
    }

    /**
     * Unknown ids and techniques the player already knows are refused silently. A nature-locked
     * entry the player lacks, or an already running study, is refused with a chat message.
     */
    private static void startStudy(ServerPlayer player, int techniqueId) {
        JutsuScrollRegistry.Entry entry = JutsuScrollRegistry.find(techniqueId);
        if (entry == null || ShinobiPlayerData.hasTechnique(player, techniqueId)) {
            return;
        }
        if (entry.natureBit() != 0
                && !ChakraNatureSystem.hasNature(player, entry.natureBit())) {
            player.sendSystemMessage(Component.translatable("gui.steve_way_of_shinobi.jutsu_scroll.study.need_nature"));
            return;
        }
        if (ShinobiPlayerData.getJutsuScrollActiveTechnique(player) != 0) {
            player.sendSystemMessage(Component.translatable("gui.steve_way_of_shinobi.jutsu_scroll.study.already_active"));
            return;
        }
        // Stores the four current totals as baselines, so only progress made after this point
        // counts toward the requirements.
        ShinobiPlayerData.startJutsuScrollStudy(
                player,
                techniqueId,
                sprintBlocksTotal(player),
                damageTotal(player),
                ShinobiPlayerData.getChakraControlActiveTicksTotal(player),
                completedMissionsTotal(player));
        player.sendSystemMessage(Component.translatable(
                "gui.steve_way_of_shinobi.jutsu_scroll.study.started",
                Component.translatable(TechniqueRegistry.nameTranslationKey(techniqueId))));
    }

    /**
     * Acts only on the currently active study, so any other id does nothing. Nature and
     * requirements are checked again here; if either fails, the study stays active and can be
     * completed later.
     */
    private static void finishStudy(ServerPlayer player, int techniqueId) {
        if (ShinobiPlayerData.getJutsuScrollActiveTechnique(player) != techniqueId) {
            return;
        }
        JutsuScrollRegistry.Entry entry = JutsuScrollRegistry.find(techniqueId);
        if (entry == null
                || (entry.natureBit() != 0
                        && !ChakraNatureSystem.hasNature(player, entry.natureBit()))
                || !requirementsMet(player, entry.requirements())) {
            return;
        }
        // When the grant returns false, no sync or message is sent, but the study is still cleared
        // below.
        if (ShinobiPlayerData.grantTechnique(player, techniqueId)) {
            ModNetworking.syncTechniqueData(player);
            player.sendSystemMessage(Component.translatable(
                    "gui.steve_way_of_shinobi.jutsu_scroll.study.completed",
                    Component.translatable(TechniqueRegistry.nameTranslationKey(techniqueId))));
        }
        ShinobiPlayerData.clearJutsuScrollStudy(player);
    }

    /**
     * All four thresholds must be reached. A requirement of 0 is met even with no progress.
     */
    private static boolean requirementsMet(ServerPlayer player, JutsuScrollRegistry.Requirements requirements) {
        return currentSprint(player) >= requirements.sprintBlocks()
                && currentControlTicks(player) >= requirements.chakraControlTicks()
                && currentDamage(player) >= requirements.damageDealt()
                && currentMissions(player) >= requirements.missions();
    }

    private static int currentSprint(ServerPlayer player) {
        if (ShinobiPlayerData.getJutsuScrollActiveTechnique(player) == 0) {
            return 0;
        }
        // Example: a baseline of 1234 blocks and a current total of 1534 gives 300. A total below
        // its baseline yields 0, not a negative count.
        return Math.max(0, sprintBlocksTotal(player) - ShinobiPlayerData.getJutsuScrollSprintBaseline(player));
    }

    private static int currentDamage(ServerPlayer player) {
        if (ShinobiPlayerData.getJutsuScrollActiveTechnique(player) == 0) {
            return 0;
        }
        return Math.max(0, damageTotal(player) - ShinobiPlayerData.getJutsuScrollDamageBaseline(player));
    }

    private static int currentControlTicks(ServerPlayer player) {
        if (ShinobiPlayerData.getJutsuScrollActiveTechnique(player) == 0) {
            return 0;
        }
        return Math.max(0,
                ShinobiPlayerData.getChakraControlActiveTicksTotal(player)
                        - ShinobiPlayerData.getJutsuScrollControlTicksBaseline(player));
    }

    private static int currentMissions(ServerPlayer player) {
        if (ShinobiPlayerData.getJutsuScrollActiveTechnique(player) == 0) {
            return 0;
        }
        return Math.max(0, completedMissionsTotal(player) - ShinobiPlayerData.getJutsuScrollMissionBaseline(player));
    }

    /**
     * Scans every inventory slot, so the scroll counts wherever it sits, not only in the hand.
     */
    private static boolean hasScroll(ServerPlayer player) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(ModItems.JUTSU_SCROLL)) {
                return true;
            }
        }
        return false;
    }

    // Sprint statistic is tracked in centimetres; convert to blocks
    private static int sprintBlocksTotal(ServerPlayer player) {
        // Integer division truncates; for example, 25050 cm gives 250 blocks.
        return Math.max(0, player.getStats().getValue(Stats.CUSTOM.get(Stats.SPRINT_ONE_CM)) / 100);
    }

    // Damage statistic is tracked in tenths of a point
    private static int damageTotal(ServerPlayer player) {
        // Integer division truncates; for example, 47 tenths gives 4.
        return Math.max(0, player.getStats().getValue(Stats.CUSTOM.get(Stats.DAMAGE_DEALT)) / 10);
    }

    /**
     * Sums the completed mission counts over all five ranks, D through S.
     */
    private static int completedMissionsTotal(ServerPlayer player) {
        return ShinobiPlayerData.getMissionsD(player)
                + ShinobiPlayerData.getMissionsC(player)
                + ShinobiPlayerData.getMissionsB(player)
                + ShinobiPlayerData.getMissionsA(player)
                + ShinobiPlayerData.getMissionsS(player);
    }
}
