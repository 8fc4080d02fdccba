/*
 * Sets up the server side of the mod's client-server traffic. First it registers every payload
 * type with its codec: one group the server sends to clients and one group clients send to the
 * server. It then attaches a receiver to each client-sent type. Most receivers pass the sending
 * player, plus any range-checked fields, to a gameplay system such as TechniqueSystem,
 * ShinobiPlayerData or InuzukaDogSystem. After state changes, the public sync methods read that
 * state back and push it to the client. A join listener does the same full sync when a player
 * connects, and opens the path menu for players who have not yet started.
 */
package dev.valsalin.network;

import dev.valsalin.ValsaLin;
import dev.valsalin.advancement.ShinobiAdvancements;
import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.chakra.ChakraControlSystem;
import dev.valsalin.chakra.ChakraJumpSystem;
import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.entity.companion.InuzukaDogSystem;
import dev.valsalin.inventory.ModMenuTypes;
import dev.valsalin.inventory.PantsPouchMenu;
import dev.valsalin.technique.ByakugoNoIn;
import dev.valsalin.technique.Chidori;
import dev.valsalin.technique.DotonGolemNoJutsu;
import dev.valsalin.technique.DotonKeijuganNoJutsu;
import dev.valsalin.technique.DotonKenganNoJutsu;
import dev.valsalin.technique.FutonDaitoppa;
import dev.valsalin.technique.Gatsuga;
import dev.valsalin.technique.HighVitality;
import dev.valsalin.technique.HiraishinNoJutsu;
import dev.valsalin.technique.HomatsuNoJutsu;
import dev.valsalin.technique.JinjuKongoHengeSotoro;
import dev.valsalin.technique.KatonGokaMekkyaku;
import dev.valsalin.technique.KirigakureNoJutsu;
import dev.valsalin.technique.KugutsuNoJutsu;
import dev.valsalin.technique.MizudeppoNoJutsu;
import dev.valsalin.technique.RaitonChakuraModo;
import dev.valsalin.technique.RaitonKirin;
import dev.valsalin.technique.Rasengan;
import dev.valsalin.technique.ShosenJutsu;
import dev.valsalin.technique.SuikaNoJutsu;
import dev.valsalin.technique.SuitonGosuiwanNoJutsu;
import dev.valsalin.technique.SuitonMizurappa;
import dev.valsalin.technique.SuitonSuidanha;
import dev.valsalin.technique.SuitonTateEboshi;
import dev.valsalin.technique.TechniqueSystem;
import dev.valsalin.technique.Tsuga;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public final class ModNetworking {
    /**
     * Upper bounds, exclusive, for the indices accepted from ConfirmShinobiPathPayload. Valid
     * village indices are 0 to 4 and valid clan indices are 0 to 3, so 20 village and clan pairs
     * pass the check.
     */
    private static final int VILLAGE_COUNT = 5;
    private static final int CLANS_PER_VILLAGE = 4;

    /**
     * Only static members exist, so the class is never instantiated.
     */
    private ModNetworking() {
    }

    /**
     * Each call registers every payload type, receiver and the join listener again. Menu types are
     * initialized before any receiver can build a PantsPouchMenu.
     */
    public static void initialize() {
        ModMenuTypes.initialize();

        // Server-to-client types, each pairing its TYPE id with the CODEC that
        // ServerPlayNetworking.send uses to encode it. Registration comes before the receivers and
        // sends below, so each type already has its codec when first used.
        PayloadTypeRegistry.clientboundPlay().register(OpenShinobiMenuPayload.TYPE, OpenShinobiMenuPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ChakraSyncPayload.TYPE, ChakraSyncPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ChakraControlStatePayload.TYPE, ChakraControlStatePayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ShinobiPathReadyPayload.TYPE, ShinobiPathReadyPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(OpenBingoBookPayload.TYPE, OpenBingoBookPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(OpenIchaIchaTeamPayload.TYPE, OpenIchaIchaTeamPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(OpenGeninTeamMemberPayload.TYPE, OpenGeninTeamMemberPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(OpenPlayerTeamInvitePayload.TYPE, OpenPlayerTeamInvitePayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ShinobiProfileSyncPayload.TYPE, ShinobiProfileSyncPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ChakraNatureSyncPayload.TYPE, ChakraNatureSyncPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(MissionStatsSyncPayload.TYPE, MissionStatsSyncPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(AttributeSyncPayload.TYPE, AttributeSyncPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(TechniqueSyncPayload.TYPE, TechniqueSyncPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ByakugoSyncPayload.TYPE, ByakugoSyncPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(HiraishinStatePayload.TYPE, HiraishinStatePayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(KanchiSensorMarkPayload.TYPE, KanchiSensorMarkPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(KanchiSensorClearPayload.TYPE, KanchiSensorClearPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(HandSealAnimationPayload.TYPE, HandSealAnimationPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(HandTechniquePosePayload.TYPE, HandTechniquePosePayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ChakraChargeAnimationPayload.TYPE, ChakraChargeAnimationPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ShosenHealingAnimationPayload.TYPE, ShosenHealingAnimationPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ShosenActiveAnimationPayload.TYPE, ShosenActiveAnimationPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(RaitonChakuraModeAnimationPayload.TYPE, RaitonChakuraModeAnimationPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(RaitonStunPayload.TYPE, RaitonStunPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(CompanionSyncPayload.TYPE, CompanionSyncPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(QuestSyncPayload.TYPE, QuestSyncPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(QuestCompletedPayload.TYPE, QuestCompletedPayload.CODEC);
        // Client-to-server types. Every one of them gets a receiver further down, which receives
        // the payload already decoded by the codec registered here.
        PayloadTypeRegistry.serverboundPlay().register(ConfirmShinobiPathPayload.TYPE, ConfirmShinobiPathPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ChakraJumpPayload.TYPE, ChakraJumpPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ChakraControlTogglePayload.TYPE, ChakraControlTogglePayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(HandSealPressPayload.TYPE, HandSealPressPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ChakraChargeStatePayload.TYPE, ChakraChargeStatePayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(TechniqueUsePayload.TYPE, TechniqueUsePayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(HiraishinMarkTogglePayload.TYPE, HiraishinMarkTogglePayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(HiraishinTeleportPayload.TYPE, HiraishinTeleportPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(TechniqueHoldReleasePayload.TYPE, TechniqueHoldReleasePayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(TechniqueSlotSetPayload.TYPE, TechniqueSlotSetPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(TechniqueSlotsClearPayload.TYPE, TechniqueSlotsClearPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ShosenHealTargetPayload.TYPE, ShosenHealTargetPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(SpecialAbilitySlotSetPayload.TYPE, SpecialAbilitySlotSetPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(SpecialAbilityUsePayload.TYPE, SpecialAbilityUsePayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(KugutsuAttackPayload.TYPE, KugutsuAttackPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(KugutsuRecallPayload.TYPE, KugutsuRecallPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(TechniqueInterruptPayload.TYPE, TechniqueInterruptPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ChidoriDashPayload.TYPE, ChidoriDashPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(JigokuzukiDashPayload.TYPE, JigokuzukiDashPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(SotoroAttackPayload.TYPE, SotoroAttackPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RasenganDashPayload.TYPE, RasenganDashPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(KirinStrikePayload.TYPE, KirinStrikePayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(AttributeSpendPayload.TYPE, AttributeSpendPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(MizudeppoFirePayload.TYPE, MizudeppoFirePayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(MizudeppoChargePosePayload.TYPE, MizudeppoChargePosePayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(HomatsuChargePayload.TYPE, HomatsuChargePayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(CompanionRenamePayload.TYPE, CompanionRenamePayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(CompanionLevelUpPayload.TYPE, CompanionLevelUpPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(CompanionTeleportPayload.TYPE, CompanionTeleportPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(CompanionRemovePayload.TYPE, CompanionRemovePayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(AbandonMissionPayload.TYPE, AbandonMissionPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(AcademyTeacherDialogueActionPayload.TYPE, AcademyTeacherDialogueActionPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(CreateGeninTeamPayload.TYPE, CreateGeninTeamPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(SetGeninTeamModePayload.TYPE, SetGeninTeamModePayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(SummonGeninTeamMemberPayload.TYPE, SummonGeninTeamMemberPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RemoveGeninTeamMemberPayload.TYPE, RemoveGeninTeamMemberPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(DisbandGeninTeamPayload.TYPE, DisbandGeninTeamPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RespondPlayerTeamInvitePayload.TYPE, RespondPlayerTeamInvitePayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(OpenPantsPouchPayload.TYPE, OpenPantsPouchPayload.CODEC);

        // The legs slot is read when the request arrives. If the worn item is not a supported pair
        // of pants, the request is dropped without a message.
        ServerPlayNetworking.registerGlobalReceiver(OpenPantsPouchPayload.TYPE, (payload, context) -> {
            ServerPlayer player = context.player();
            ItemStack pants = player.getItemBySlot(EquipmentSlot.LEGS);
            if (!PantsPouchMenu.isSupportedPants(pants)) {
                return;
            }
            // The menu factory captures the same stack read above, so the pouch menu works on the
            // worn item itself. The screen title comes from a translation key.
            player.openMenu(new SimpleMenuProvider(
                    (containerId, inventory, menuPlayer) -> new PantsPouchMenu(containerId, inventory, pants),
                    Component.translatable("gui.steve_way_of_shinobi.pants_pouch")));
        });

        // The client's quest id goes straight to the mission system; this receiver does no check
        // of its own.
        ServerPlayNetworking.registerGlobalReceiver(AbandonMissionPayload.TYPE, (payload, context) ->
                dev.valsalin.mission.DRankMissionSystem.abandon(context.player(), payload.questId()));

        // The team number is forwarded unchanged. The genin team receivers that follow are thin
        // forwards as well, passing uuids, slots and flags through untouched.
        ServerPlayNetworking.registerGlobalReceiver(CreateGeninTeamPayload.TYPE, (payload, context) ->
                dev.valsalin.entity.genin.GeninTeamSystem.createTeam(
                        context.player(), payload.teamNumber()));

        ServerPlayNetworking.registerGlobalReceiver(SetGeninTeamModePayload.TYPE, (payload, context) ->
                dev.valsalin.entity.genin.GeninTeamSystem.setFollowMode(
                        context.player(), payload.memberUuid(), payload.following()));

        ServerPlayNetworking.registerGlobalReceiver(SummonGeninTeamMemberPayload.TYPE, (payload, context) ->
                dev.valsalin.entity.genin.GeninTeamSystem.summonMember(
                        context.player(), payload.slot()));

        ServerPlayNetworking.registerGlobalReceiver(RemoveGeninTeamMemberPayload.TYPE, (payload, context) ->
                dev.valsalin.entity.genin.GeninTeamSystem.removeMember(
                        context.player(), payload.slot()));

        ServerPlayNetworking.registerGlobalReceiver(DisbandGeninTeamPayload.TYPE, (payload, context) ->
                dev.valsalin.entity.genin.GeninTeamSystem.disbandTeam(context.player()));

        ServerPlayNetworking.registerGlobalReceiver(RespondPlayerTeamInvitePayload.TYPE, (payload, context) ->
                dev.valsalin.entity.genin.GeninTeamSystem.handlePlayerInviteResponse(
                        context.player(), payload.inviterUuid(), payload.accepted()));

        // Chakra jump and chakra control toggles carry no fields, so only the sender is passed on.
        ServerPlayNetworking.registerGlobalReceiver(ChakraJumpPayload.TYPE, (payload, context) ->
                ChakraJumpSystem.tryUse(context.player()));

        ServerPlayNetworking.registerGlobalReceiver(ChakraControlTogglePayload.TYPE, (payload, context) ->
                ChakraControlSystem.toggle(context.player()));
        // The teacher is looked up by entity id in the sender's own level, so an id from another
        // dimension resolves to nothing. The request is accepted only if the entity is a villager,
        // is an academy teacher, and is within 10 blocks, which is the square root of the 100.0
        // limit. For example, a teacher 12 blocks away gives 144, which is over 100, so the
        // request is rejected.
        ServerPlayNetworking.registerGlobalReceiver(AcademyTeacherDialogueActionPayload.TYPE, (payload, context) -> {
            ServerPlayer player = context.player();
            Entity entity = player.level().getEntity(payload.teacherEntityId());
            if (!(entity instanceof net.minecraft.world.entity.npc.villager.Villager villager)
                    || !dev.valsalin.villager.AcademyTeacherBootstrap.isAcademyTeacher(villager)
                    || player.distanceToSqr(villager) > 100.0) {
                // Action 4 still closes the conversation when the teacher is gone or out of reach
                if (payload.action() == 4) {
                    // The one-argument overload is used here because no valid villager is
                    // available.
                    dev.valsalin.villager.AcademyTeacherConversationSystem.end(player);
                }
                return;
            }
            // Actions 1 to 4 run only after the checks above pass. Action 3 does not use the
            // villager but still needs a nearby teacher. Any other action value falls into the
            // empty default branch and does nothing.
            switch (payload.action()) {
                case 4 ->
                        dev.valsalin.villager.AcademyTeacherConversationSystem.end(player, villager);
                case 1 ->
                        dev.valsalin.quest.QuestSystem.acceptClonePreparation(player, villager);
                case 2 ->
                        dev.valsalin.quest.QuestSystem.startBunshinDemonstration(player, villager);
                case 3 ->
                        dev.valsalin.quest.QuestSystem.claimGeninReward(player);
                default -> {
                }
            }
        });

        // Players who have not started their journey are ignored entirely, with no shutdown and no
        // animation.
        ServerPlayNetworking.registerGlobalReceiver(HandSealPressPayload.TYPE, (payload, context) -> {
            ServerPlayer actor = context.player();
            if (!ShinobiPlayerData.hasStartedJourney(actor)) {
                return;
            }
            // Pressing a seal first shuts down the listed techniques. Most use deactivate, the
            // golem uses release, and four use cancel. This list is shorter than the one in the
            // charge handler below.
            ShosenJutsu.deactivate(actor);
            DotonKenganNoJutsu.deactivate(actor);
            MizudeppoNoJutsu.deactivate(actor);
            SuitonGosuiwanNoJutsu.deactivate(actor);
            SuitonTateEboshi.deactivate(actor);
            dev.valsalin.technique.HomatsuNoJutsu.deactivate(actor);
            SuitonMizurappa.deactivate(actor);
            KatonGokaMekkyaku.deactivate(actor);
            SuitonSuidanha.deactivate(actor);
            FutonDaitoppa.deactivate(actor);
            DotonGolemNoJutsu.release(actor);
            dev.valsalin.technique.KazeNoYaiba.cancel(actor);
            dev.valsalin.technique.Chidori.cancel(actor);
            dev.valsalin.technique.Rasengan.cancel(actor);
            dev.valsalin.technique.RaitonKirin.cancel(actor);
            dev.valsalin.technique.KagemaneNoJutsu.deactivate(actor);
            // A single animation payload, keyed by the actor's entity id, is built once and reused
            // for every viewer.
            HandSealAnimationPayload animation = new HandSealAnimationPayload(actor.getId());
            // The whole server player list is scanned and filtered by level identity. The actor is
            // skipped, and players in other dimensions get nothing.
            for (ServerPlayer viewer : actor.level().getServer().getPlayerList().getPlayers()) {
                if (viewer != actor && viewer.level() == actor.level()) {
                    ServerPlayNetworking.send(viewer, animation);
                }
            }
        });

        // Unlike the seal press, this receiver has no journey check.
        ServerPlayNetworking.registerGlobalReceiver(ChakraChargeStatePayload.TYPE, (payload, context) -> {
            ServerPlayer actor = context.player();
            // Techniques are stopped only when charging turns on. Turning it off just updates the
            // flag and broadcasts. This list also covers high vitality, the chakra mode, Keijugan,
            // Suika, Kirigakure, Shikyaku and Tsuga, and it calls cancelCharge on the golem rather
            // than release.
            if (payload.charging()) {
                ShosenJutsu.deactivate(actor);
                HighVitality.deactivate(actor);
                RaitonChakuraModo.deactivate(actor);
                DotonKenganNoJutsu.deactivate(actor);
                DotonKeijuganNoJutsu.deactivate(actor);
                MizudeppoNoJutsu.deactivate(actor);
                SuitonGosuiwanNoJutsu.deactivate(actor);
                SuitonTateEboshi.deactivate(actor);
                SuikaNoJutsu.deactivate(actor);
                HomatsuNoJutsu.deactivate(actor);
                KirigakureNoJutsu.deactivate(actor);
                SuitonMizurappa.deactivate(actor);
                KatonGokaMekkyaku.deactivate(actor);
                SuitonSuidanha.deactivate(actor);
                FutonDaitoppa.deactivate(actor);
                DotonGolemNoJutsu.cancelCharge(actor);
                dev.valsalin.technique.KazeNoYaiba.cancel(actor);
                dev.valsalin.technique.Chidori.cancel(actor);
                dev.valsalin.technique.Rasengan.cancel(actor);
                dev.valsalin.technique.RaitonKirin.cancel(actor);
                dev.valsalin.technique.KagemaneNoJutsu.deactivate(actor);
                dev.valsalin.technique.ShikyakuNoJutsu.deactivate(actor);
                dev.valsalin.technique.Tsuga.deactivate(actor);
            }
            // The flag is set for both true and false, after the shutdowns above have run.
            ChakraSystem.setCharging(actor, payload.charging());
            // The payload carries the flag, so other players in the level are told about both the
            // start and the stop of charging.
            ChakraChargeAnimationPayload animation = new ChakraChargeAnimationPayload(actor.getId(), payload.charging());
            for (ServerPlayer viewer : actor.level().getServer().getPlayerList().getPlayers()) {
                if (viewer != actor && viewer.level() == actor.level()) {
                    ServerPlayNetworking.send(viewer, animation);
                }
            }
        });

        // Dash and strike requests carry only the sender; the technique class decides whether
        // anything happens.
        ServerPlayNetworking.registerGlobalReceiver(ChidoriDashPayload.TYPE, (payload, context) ->
                Chidori.requestDash(context.player()));
        ServerPlayNetworking.registerGlobalReceiver(JigokuzukiDashPayload.TYPE, (payload, context) ->
                dev.valsalin.technique.Jigokuzuki.requestDash(context.player()));
        // The target entity id from the client is forwarded unchecked.
        ServerPlayNetworking.registerGlobalReceiver(SotoroAttackPayload.TYPE, (payload, context) ->
                JinjuKongoHengeSotoro.handleAttackRequest(context.player(), payload.entityId()));
        ServerPlayNetworking.registerGlobalReceiver(RasenganDashPayload.TYPE, (payload, context) ->
                Rasengan.requestDash(context.player()));
        ServerPlayNetworking.registerGlobalReceiver(KirinStrikePayload.TYPE, (payload, context) ->
                RaitonKirin.requestStrike(context.player()));
        // The slot must be in the range 1 to 6, and the combination slot must match it. For
        // example, slot 3 with combination slot 3 goes through, while slot 3 with combination slot
        // 4, or slot 7, is dropped.
        ServerPlayNetworking.registerGlobalReceiver(TechniqueUsePayload.TYPE, (payload, context) -> {
            int slot = payload.slot();
            if (slot < 1 || slot > 6 || payload.combinationSlot() != slot) {
                return;
            }
            TechniqueSystem.tryUseSlot(context.player(), slot);
        });
        ServerPlayNetworking.registerGlobalReceiver(HiraishinMarkTogglePayload.TYPE, (payload, context) ->
                HiraishinNoJutsu.handleMarkToggle(context.player(), payload));
        ServerPlayNetworking.registerGlobalReceiver(HiraishinTeleportPayload.TYPE, (payload, context) ->
                HiraishinNoJutsu.handleTeleport(context.player(), payload.markId()));
        // Only the slot number comes from the client. The technique is looked up in server-side
        // data.
        ServerPlayNetworking.registerGlobalReceiver(TechniqueHoldReleasePayload.TYPE, (payload, context) -> {
            int slot = payload.slot();
            if (slot < 1 || slot > 6) {
                return;
            }
            ServerPlayer actor = context.player();
            // Ends the hold-to-channel technique bound to the released slot
            int techniqueId = ShinobiPlayerData.getTechniqueSlot(actor, slot);
            // Only seven technique ids have an ending action here. An empty slot or any other id
            // leaves the chain without doing anything.
            if (techniqueId == 26) {
                Tsuga.deactivate(actor);
            } else if (techniqueId == 27) {
                Gatsuga.deactivate(actor);
            } else if (techniqueId == 39) {
                SuitonMizurappa.deactivate(actor);
            } else if (techniqueId == 41) {
                KatonGokaMekkyaku.deactivate(actor);
            } else if (techniqueId == 42) {
                SuitonSuidanha.deactivate(actor);
            } else if (techniqueId == 46) {
                FutonDaitoppa.deactivate(actor);
            } else if (techniqueId == 56) {
                DotonGolemNoJutsu.release(actor);
            }
        });
        // Three checks must pass before the slot changes: the slot is in range, the id is
        // registered, and the player owns the technique.
        ServerPlayNetworking.registerGlobalReceiver(TechniqueSlotSetPayload.TYPE, (payload, context) -> {
            int slot = payload.slot();
            int techniqueId = payload.techniqueId();
            if (slot < 1 || slot > 6 || !dev.valsalin.technique.TechniqueRegistry.isKnownId(techniqueId)) {
                return;
            }
            if (!ShinobiPlayerData.hasTechnique(context.player(), techniqueId)) {
                return;
            }
            // Byakugo and the client are updated only when setTechniqueSlot reports a change. A
            // rejected or unchanged assignment sends nothing.
            if (ShinobiPlayerData.setTechniqueSlot(context.player(), slot, techniqueId)) {
                ByakugoNoIn.onSlotsChanged(context.player());
                syncTechniqueData(context.player());
            }
        });
        // Clearing needs no input checks, so it always notifies Byakugo and always resyncs.
        ServerPlayNetworking.registerGlobalReceiver(TechniqueSlotsClearPayload.TYPE, (payload, context) -> {
            ShinobiPlayerData.clearTechniqueSlots(context.player());
            ByakugoNoIn.onSlotsChanged(context.player());
            syncTechniqueData(context.player());
        });
        ServerPlayNetworking.registerGlobalReceiver(ShosenHealTargetPayload.TYPE, (payload, context) ->
                ShosenJutsu.updateHealingTarget(context.player(), payload.targetEntityId()));
        // No slot number is involved; the player has a single special ability slot.
        ServerPlayNetworking.registerGlobalReceiver(SpecialAbilitySlotSetPayload.TYPE, (payload, context) -> {
            int techniqueId = payload.techniqueId();
            // 0 clears the slot; anything else must be a known, owned special ability
            if (techniqueId != 0
                    && (!dev.valsalin.technique.TechniqueRegistry.isKnownId(techniqueId)
                    || !dev.valsalin.technique.TechniqueRegistry.isSpecialAbility(techniqueId)
                    || !ShinobiPlayerData.hasTechnique(context.player(), techniqueId))) {
                return;
            }
            // The client is resynced only when the setter reports a change.
            if (ShinobiPlayerData.setSpecialAbilitySlot(context.player(), techniqueId)) {
                syncTechniqueData(context.player());
            }
        });
        ServerPlayNetworking.registerGlobalReceiver(SpecialAbilityUsePayload.TYPE, (payload, context) ->
                TechniqueSystem.tryUseSpecialAbility(context.player()));
        ServerPlayNetworking.registerGlobalReceiver(KugutsuAttackPayload.TYPE, (payload, context) ->
                KugutsuNoJutsu.requestManualAttack(context.player()));
        ServerPlayNetworking.registerGlobalReceiver(KugutsuRecallPayload.TYPE, (payload, context) ->
                KugutsuNoJutsu.requestRecall(context.player()));
        // The healing technique is switched off here by name, before the general interrupt of
        // continuous techniques.
        ServerPlayNetworking.registerGlobalReceiver(TechniqueInterruptPayload.TYPE, (payload, context) -> {
            ShosenJutsu.deactivate(context.player());
            TechniqueSystem.interruptContinuousTechniques(context.player());
        });
        // The pose flag and the charge tick count come from the client and are passed through
        // unchanged.
        ServerPlayNetworking.registerGlobalReceiver(MizudeppoChargePosePayload.TYPE, (payload, context) ->
                MizudeppoNoJutsu.setChargingPose(context.player(), payload.charging()));
        ServerPlayNetworking.registerGlobalReceiver(MizudeppoFirePayload.TYPE, (payload, context) ->
                MizudeppoNoJutsu.fire(context.player(), payload.chargeTicks()));
        ServerPlayNetworking.registerGlobalReceiver(HomatsuChargePayload.TYPE, (payload, context) ->
                dev.valsalin.technique.HomatsuNoJutsu.setCharging(context.player(), payload.charging()));
        // The companion receivers hand the sender, and for renames the raw name string, to the dog
        // system without checks of their own.
        ServerPlayNetworking.registerGlobalReceiver(CompanionRenamePayload.TYPE, (payload, context) ->
                InuzukaDogSystem.rename(context.player(), payload.name()));
        ServerPlayNetworking.registerGlobalReceiver(CompanionLevelUpPayload.TYPE, (payload, context) ->
                InuzukaDogSystem.levelUp(context.player()));
        ServerPlayNetworking.registerGlobalReceiver(CompanionTeleportPayload.TYPE, (payload, context) ->
                InuzukaDogSystem.teleportDogToOwner(context.player()));
        ServerPlayNetworking.registerGlobalReceiver(CompanionRemovePayload.TYPE, (payload, context) ->
                InuzukaDogSystem.removeForever(context.player()));
        // The spend result is not looked at. Attribute data is resynced after every request,
        // whether or not a point was actually spent.
        ServerPlayNetworking.registerGlobalReceiver(AttributeSpendPayload.TYPE, (payload, context) -> {
            ServerPlayer player = context.player();
            ShinobiAttributeSystem.spendPoint(player, payload.aspect());
            syncAttributeData(player);
        });

        // An out-of-range index is logged with the player's name and ignored. For example, village
        // 5 fails because 5 >= VILLAGE_COUNT, and clan -1 fails the lower bound.
        ServerPlayNetworking.registerGlobalReceiver(ConfirmShinobiPathPayload.TYPE, (payload, context) -> {
            int villageIndex = payload.villageIndex();
            int clanIndex = payload.clanIndex();
            if (villageIndex < 0 || villageIndex >= VILLAGE_COUNT || clanIndex < 0 || clanIndex >= CLANS_PER_VILLAGE) {
                ValsaLin.LOGGER.warn("Rejected invalid shinobi path selection from {}: village={}, clan={}",
                        context.player().getName().getString(),
                        villageIndex,
                        clanIndex);
                return;
            }
            // A player who already started keeps the first choice, because startJourney is not
            // called again. The full resync and the ready signal are still sent, the same as for a
            // fresh start.
            if (ShinobiPlayerData.hasStartedJourney(context.player())) {
                syncPlayerData(context.player());
                ServerPlayNetworking.send(context.player(), ShinobiPathReadyPayload.INSTANCE);
                return;
            }

            // The choice is stored first. The modifier, chakra, advancement and dog steps follow,
            // and syncPlayerData runs only after all of them, so the payloads carry the updated
            // values.
            ShinobiPlayerData.startJourney(context.player(), villageIndex, clanIndex);
            // Passes true here, while the join listener passes false for the same call.
            ShinobiAttributeSystem.applyModifiers(context.player(), true);
            ChakraSystem.unlockAndFill(context.player());
            ShinobiAdvancements.grantNinjaWay(context.player());
            InuzukaDogSystem.ensureInitialDog(context.player());
            syncPlayerData(context.player());
            // The ready signal is sent after the full sync, followed by the hint message and the
            // log line.
            ServerPlayNetworking.send(context.player(), ShinobiPathReadyPayload.INSTANCE);
            sendAcademyTeacherHint(context.player());
            ValsaLin.LOGGER.info("{} started the shinobi path: village={}, clan={}",
                    context.player().getName().getString(),
                    villageIndex,
                    clanIndex);
        });

        // On every join, modifiers are reapplied and the initial dog is checked before the sync.
        // Only players without a started journey also get the command to open the path menu.
        ServerPlayerEvents.JOIN.register(player -> {
            ShinobiAttributeSystem.applyModifiers(player, false);
            InuzukaDogSystem.ensureInitialDog(player);
            syncPlayerData(player);
            if (!ShinobiPlayerData.hasStartedJourney(player)) {
                ServerPlayNetworking.send(player, OpenShinobiMenuPayload.INSTANCE);
            }
        });

        ValsaLin.LOGGER.info("Registered shinobi path networking.");
    }

    /**
     * Sends a translated system message. It is called only at the end of a fresh path start.
     */
    private static void sendAcademyTeacherHint(ServerPlayer player) {
        player.sendSystemMessage(Component.translatable("message.steve_way_of_shinobi.path.find_academy_teacher"));
    }

    /**
     * Pushes the player's whole state in a fixed order: profile, chakra nature, mission counts
     * from D to S, quests, attributes, techniques, Byakugo and companion. It is called on join and
     * on path confirmation; the narrower sync methods below cover single areas.
     */
    public static void syncPlayerData(ServerPlayer player) {
        ServerPlayNetworking.send(player, new ShinobiProfileSyncPayload(
                ShinobiPlayerData.getVillageIndex(player),
                ShinobiPlayerData.getClanIndex(player),
                ShinobiPlayerData.getRank(player)));
        syncChakraNatureData(player);
        ServerPlayNetworking.send(player, new MissionStatsSyncPayload(
                ShinobiPlayerData.getMissionsD(player),
                ShinobiPlayerData.getMissionsC(player),
                ShinobiPlayerData.getMissionsB(player),
                ShinobiPlayerData.getMissionsA(player),
                ShinobiPlayerData.getMissionsS(player)));
        dev.valsalin.quest.QuestSystem.sync(player);
        syncAttributeData(player);
        syncTechniqueData(player);
        ByakugoNoIn.syncAll(player);
        syncCompanionData(player);
    }

    /**
     * The chakra natures travel as the single mask value stored in player data.
     */
    public static void syncChakraNatureData(ServerPlayer player) {
        ServerPlayNetworking.send(player, new ChakraNatureSyncPayload(ShinobiPlayerData.getChakraNatureMask(player)));
    }

    /**
     * Sends the three stats, the unspent points and the innate aspect together in one payload.
     */
    public static void syncAttributeData(ServerPlayer player) {
        ServerPlayNetworking.send(player, new AttributeSyncPayload(
                ShinobiAttributeSystem.getStrength(player),
                ShinobiAttributeSystem.getAgility(player),
                ShinobiAttributeSystem.getIntelligence(player),
                ShinobiAttributeSystem.getAvailablePoints(player),
                ShinobiAttributeSystem.getInnateAspect(player)));
    }

    /**
     * Players who are not Inuzuka still get one companion payload on each call, with an empty
     * name, zero numbers and entity id -1.
     */
    public static void syncCompanionData(ServerPlayer player) {
        if (!InuzukaDogSystem.isInuzuka(player)) {
            ServerPlayNetworking.send(player, new CompanionSyncPayload("", 0, 0, 0.0F, 0.0F, -1));
            return;
        }
        // Name, level and points come from stored player data. Health and entity id come from the
        // dog system.
        ServerPlayNetworking.send(player, new CompanionSyncPayload(
                ShinobiPlayerData.getInuzukaDogName(player),
                ShinobiPlayerData.getInuzukaDogLevel(player),
                ShinobiPlayerData.getInuzukaDogPoints(player),
                InuzukaDogSystem.getDisplayedCurrentHealth(player),
                InuzukaDogSystem.getDisplayedMaxHealth(player),
                InuzukaDogSystem.getEntityId(player)));
    }

    /**
     * Each call sends ten payloads: three masks, six slots and the special ability slot. It runs
     * after any successful slot change, after a slot clear, and as part of syncPlayerData.
     */
    public static void syncTechniqueData(ServerPlayer player) {
        // Entry keys: 0, 8 and 9 carry the technique masks, 1-6 the slots, 7 the special ability slot
        ServerPlayNetworking.send(player, new TechniqueSyncPayload(
                0,
                ShinobiPlayerData.getTechniqueMask(player)));
        ServerPlayNetworking.send(player, new TechniqueSyncPayload(
                8,
                ShinobiPlayerData.getTechniqueMask2(player)));
        ServerPlayNetworking.send(player, new TechniqueSyncPayload(
                9,
                ShinobiPlayerData.getTechniqueMask3(player)));
        // Covers the same slot range, 1 to 6, that the slot receivers accept.
        for (int slot = 1; slot <= 6; slot++) {
            ServerPlayNetworking.send(player, new TechniqueSyncPayload(
                    slot,
                    ShinobiPlayerData.getTechniqueSlot(player, slot)));
        }
        ServerPlayNetworking.send(player, new TechniqueSyncPayload(
                7,
                ShinobiPlayerData.getSpecialAbilitySlot(player)));
    }
}
