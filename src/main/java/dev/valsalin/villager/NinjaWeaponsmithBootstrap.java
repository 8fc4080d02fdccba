/*
 * Registers the ninja weaponsmith villager profession, tied to a POI on the weaponsmith workbench,
 * with its level-1 trades taken from a data-driven trade set. isNinjaWeaponsmith lets other
 * systems recognise these villagers by profession key.
 */
package dev.valsalin.villager;

import com.google.common.collect.ImmutableSet;

import dev.valsalin.ValsaLin;
import dev.valsalin.block.ModBlocks;

import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.object.builder.v1.world.poi.PoiHelper;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.trading.TradeSet;

public final class NinjaWeaponsmithBootstrap implements ModInitializer {
    public static final Identifier NINJA_WEAPONSMITH_ID = Identifier.fromNamespaceAndPath(
            "steve_way_of_shinobi", "ninja_weaponsmith");

    public static final ResourceKey<PoiType> NINJA_WEAPONSMITH_POI =
            ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, NINJA_WEAPONSMITH_ID);
    public static final ResourceKey<VillagerProfession> NINJA_WEAPONSMITH =
            ResourceKey.create(Registries.VILLAGER_PROFESSION, NINJA_WEAPONSMITH_ID);
    /**
     * A key in the trade set registry; the trades come from data registered under this id, not
     * from code.
     */
    public static final ResourceKey<TradeSet> NINJA_WEAPONSMITH_LEVEL_1_TRADES =
            ResourceKey.create(Registries.TRADE_SET, Identifier.fromNamespaceAndPath(
                    "steve_way_of_shinobi", "ninja_weaponsmith/level_1"));

    @Override
    public void onInitialize() {
        // Registers the workbench as a point of interest with a ticket count of 1 and a search
        // distance of 1, so each workbench can be claimed by a single villager.
        PoiHelper.register(NINJA_WEAPONSMITH_ID, 1, 1, ModBlocks.NINJA_WEAPONSMITH_WORKBENCH);

        // Both job-site predicates accept only the weaponsmith POI. The trade map has only a
        // level-1 entry, so levels above 1 have no trade set.
        Registry.register(
                BuiltInRegistries.VILLAGER_PROFESSION,
                NINJA_WEAPONSMITH,
                new VillagerProfession(
                        Component.translatable("profession.steve_way_of_shinobi.ninja_weaponsmith"),
                        poi -> poi.is(NINJA_WEAPONSMITH_POI),
                        poi -> poi.is(NINJA_WEAPONSMITH_POI),
                        ImmutableSet.of(),
                        ImmutableSet.of(),
                        SoundEvents.VILLAGER_WORK_TOOLSMITH,
                        Int2ObjectMaps.singleton(1, NINJA_WEAPONSMITH_LEVEL_1_TRADES)
                )
        );

        ValsaLin.LOGGER.info("Ninja Weaponsmith registered; workstation = ninja_weaponsmith_workbench; level 1 uses twelve fixed Ryo trades.");
    }

    /**
     * Compares the profession by registry key; ModVillagerInteractionLockSystem uses this check.
     */
    public static boolean isNinjaWeaponsmith(Villager villager) {
        return villager.getVillagerData().profession().is(NINJA_WEAPONSMITH);
    }
}
