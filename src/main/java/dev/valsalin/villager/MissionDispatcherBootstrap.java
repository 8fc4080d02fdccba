/*
 * Registers the mission dispatcher villager profession on its desk workstation, the two mission
 * board network payloads, and the server handlers that run the board. When a player right-clicks a
 * dispatcher on the server, the code first tries a mission turn-in and otherwise sends the board
 * state through sendBoard. The client replies with an accept request. The receiver checks that
 * request again against the villager, the player's cooldown and the current board before passing
 * it to DRankMissionSystem and resending the board. Only the villager id, taken mask, board cycle
 * and cooldown seconds are sent. The server rebuilds the offers from the villager and cycle to
 * validate the request.
 */
package dev.valsalin.villager;

import com.google.common.collect.ImmutableSet;

import dev.valsalin.ValsaLin;
import dev.valsalin.block.ModBlocks;
import dev.valsalin.mission.DRankMissionSystem;
import dev.valsalin.network.AcceptDispatcherMissionPayload;
import dev.valsalin.network.OpenMissionDispatcherPayload;

import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.object.builder.v1.world.poi.PoiHelper;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;

public final class MissionDispatcherBootstrap implements ModInitializer {
    /**
     * One identifier names both the POI type key and the profession key, so the profession's
     * job-site predicates match the POI registered under this id.
     */
    public static final Identifier MISSION_DISPATCHER_ID = Identifier.fromNamespaceAndPath(
            "steve_way_of_shinobi", "mission_dispatcher");

    public static final ResourceKey<PoiType> MISSION_DISPATCHER_POI =
            ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, MISSION_DISPATCHER_ID);
    public static final ResourceKey<VillagerProfession> MISSION_DISPATCHER =
            ResourceKey.create(Registries.VILLAGER_PROFESSION, MISSION_DISPATCHER_ID);

    @Override
    public void onInitialize() {
        // Registers the desk block as a point of interest with a ticket count of 1 and a search
        // distance of 1, so each desk can be claimed by a single villager.
        PoiHelper.register(MISSION_DISPATCHER_ID, 1, 1, ModBlocks.MISSION_DISPATCHER_DESK);

        // Both job-site predicates accept only the dispatcher POI. The requested-item and
        // secondary-POI sets are empty, and the trade map is empty, so the dispatcher has no
        // vanilla trades and its behaviour comes from the handlers below.
        Registry.register(
                BuiltInRegistries.VILLAGER_PROFESSION,
                MISSION_DISPATCHER,
                new VillagerProfession(
                        Component.translatable("profession.steve_way_of_shinobi.mission_dispatcher"),
                        poi -> poi.is(MISSION_DISPATCHER_POI),
                        poi -> poi.is(MISSION_DISPATCHER_POI),
                        ImmutableSet.of(),
                        ImmutableSet.of(),
                        SoundEvents.VILLAGER_WORK_LIBRARIAN,
                        Int2ObjectMaps.emptyMap()
                )
        );

        // Each payload type has to be registered for its direction before it is sent or received:
        // the open payload goes from server to client, and the accept payload goes from client to
        // server.
        PayloadTypeRegistry.clientboundPlay().register(
                OpenMissionDispatcherPayload.TYPE,
                OpenMissionDispatcherPayload.CODEC
        );
        PayloadTypeRegistry.serverboundPlay().register(
                AcceptDispatcherMissionPayload.TYPE,
                AcceptDispatcherMissionPayload.CODEC
        );

        ServerPlayNetworking.registerGlobalReceiver(
                AcceptDispatcherMissionPayload.TYPE,
                (payload, context) -> {
                    ServerPlayer player = context.player();
                    // The villager is looked up by network id in the player's current level. A
                    // despawned villager or an id from another dimension gives null, and the
                    // request is dropped.
                    Entity entity = player.level().getEntity(payload.entityId());

                    if (!(entity instanceof Villager villager) || !isMissionDispatcher(villager)) {
                        return;
                    }

                    // Cooldown state is refreshed before it is read, in the same order that
                    // sendBoard uses.
                    DRankMissionSystem.refreshCompletedDispatcherCooldowns(player);
                    if (DRankMissionSystem.isDispatcherOnCooldown(player, villager.getUUID())) {
                        return;
                    }

                    int boardCycle = DRankMissionSystem.getBoardCycle(player, villager.getUUID());
                    // The client's quest id is accepted only if it appears among the offers
                    // rebuilt for this villager and the player's current board cycle. An id from
                    // an older cycle or from another villager's board is ignored.
                    boolean questOnCurrentBoard = MissionDispatcherPoolSystem
                            .getOffers(villager, boardCycle)
                            .stream()
                            .anyMatch(offer -> offer.questId() == payload.questId());
                    if (!questOnCurrentBoard) {
                        return;
                    }

                    DRankMissionSystem.accept(player, villager, payload.questId());
                    // The board is sent again so the client gets the updated taken mask, cycle and
                    // cooldown after the acceptance.
                    sendBoard(player, villager);
                }
        );

        UseEntityCallback.EVENT.register((player, level, hand, entity, hitResult) -> {
            if (!(entity instanceof Villager villager) || !isMissionDispatcher(villager)) {
                return InteractionResult.PASS;
            }

            // On the client, dispatcher clicks also pass, so only the server decides the turn-in
            // or the board.
            if (level.isClientSide()) {
                return InteractionResult.PASS;
            }

            if (player instanceof ServerPlayer serverPlayer) {
                // A successful turn-in ends the interaction without opening the board.
                if (DRankMissionSystem.tryTurnInAtDispatcher(serverPlayer, villager)) {
                    return InteractionResult.SUCCESS;
                }

                sendBoard(serverPlayer, villager);
            }

            // On the server, dispatcher clicks always return SUCCESS, which ends processing of the
            // interaction, so the vanilla villager trade screen does not open.
            return InteractionResult.SUCCESS;
        });

        ValsaLin.LOGGER.info("Mission Dispatcher registered; workstation = mission_dispatcher_desk; mission board interaction enabled.");
    }

    /**
     * Recomputes every value from DRankMissionSystem at send time, so the client gets the board
     * cycle, taken mask and remaining cooldown for this villager after any refresh.
     */
    private static void sendBoard(ServerPlayer player, Villager villager) {
        DRankMissionSystem.refreshCompletedDispatcherCooldowns(player);
        ServerPlayNetworking.send(
                player,
                new OpenMissionDispatcherPayload(
                        villager.getId(),
                        DRankMissionSystem.getTakenMask(player, villager.getUUID()),
                        DRankMissionSystem.getBoardCycle(player, villager.getUUID()),
                        DRankMissionSystem.getCooldownSeconds(player, villager.getUUID())
                )
        );
    }

    /**
     * Compares the villager's profession by registry key; ModVillagerInteractionLockSystem also
     * uses this check.
     */
    public static boolean isMissionDispatcher(Villager villager) {
        return villager.getVillagerData().profession().is(MISSION_DISPATCHER);
    }
}
