/*
 * Registers the academy teacher as a villager profession bound to its desk workstation, registers
 * the clientbound payload that opens the teacher screen, and takes over right-click on such
 * villagers to start a dialogue. The conversation system is initialized first so its tick and
 * player listeners are in place before any session can begin. On the server an interaction starts
 * a session that freezes the villager, sends the player's quest state, and then sends the
 * villager's entity id to the client in the payload.
 */
package dev.valsalin.villager;

import com.google.common.collect.ImmutableSet;

import dev.valsalin.ValsaLin;
import dev.valsalin.block.ModBlocks;
import dev.valsalin.network.OpenAcademyTeacherPayload;
import dev.valsalin.quest.QuestSystem;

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
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;

public final class AcademyTeacherBootstrap implements ModInitializer {
    /**
     * One identifier names both the point-of-interest type and the profession; the profession's
     * job predicates test against the POI key built from it, so the two stay in step.
     */
    public static final Identifier ACADEMY_TEACHER_ID = Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "academy_teacher");
    public static final ResourceKey<PoiType> ACADEMY_TEACHER_POI = ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, ACADEMY_TEACHER_ID);
    public static final ResourceKey<VillagerProfession> ACADEMY_TEACHER = ResourceKey.create(Registries.VILLAGER_PROFESSION, ACADEMY_TEACHER_ID);

    @Override
    public void onInitialize() {
        AcademyTeacherConversationSystem.initialize();

        // One ticket per desk, so each desk can be claimed by a single villager, with a search
        // distance of 1.
        PoiHelper.register(ACADEMY_TEACHER_ID, 1, 1, ModBlocks.ACADEMY_TEACHER_DESK);
        // Both job predicates accept only the desk POI, and the empty trade map gives this
        // profession no trade sets at any level.
        Registry.register(
                BuiltInRegistries.VILLAGER_PROFESSION,
                ACADEMY_TEACHER,
                new VillagerProfession(
                        Component.translatable("entity.steve_way_of_shinobi.academy_teacher.custom_name"),
                        poi -> poi.is(ACADEMY_TEACHER_POI),
                        poi -> poi.is(ACADEMY_TEACHER_POI),
                        ImmutableSet.of(),
                        ImmutableSet.of(),
                        SoundEvents.VILLAGER_WORK_LIBRARIAN,
                        Int2ObjectMaps.emptyMap()
                )
        );

        PayloadTypeRegistry.clientboundPlay().register(OpenAcademyTeacherPayload.TYPE, OpenAcademyTeacherPayload.CODEC);
        UseEntityCallback.EVENT.register((player, level, hand, entity, hitResult) -> {
            // Other entities and villagers of other professions fall through with PASS, so their
            // normal interaction is left alone.
            if (!(entity instanceof Villager villager) || !isAcademyTeacher(villager)) {
                return InteractionResult.PASS;
            }
            if (level.isClientSide()) {
                return InteractionResult.PASS;
            }
            // The session starts before the quest sync and the payload, so the villager is already
            // frozen when the client opens the screen.
            if (player instanceof ServerPlayer serverPlayer) {
                AcademyTeacherConversationSystem.begin(serverPlayer, villager);
                QuestSystem.sync(serverPlayer);
                ServerPlayNetworking.send(serverPlayer, new OpenAcademyTeacherPayload(villager.getId()));
            }
            return InteractionResult.SUCCESS;
        });
        ValsaLin.LOGGER.info("Academy Teacher registered; workstation = academy_teacher_desk; custom dialogue interaction enabled.");
    }

    /**
     * Compares the registry key of the villager's profession, so any other profession returns
     * false.
     */
    public static boolean isAcademyTeacher(Villager villager) {
        return villager.getVillagerData().profession().is(ACADEMY_TEACHER);
    }
}
