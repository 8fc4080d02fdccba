/*
 * Registers the food vendor villager profession with the food vendor counter as its workstation
 * and a level-1 trade set key. The actual offers are resolved from the trade set registry under
 * food_vendor/level_1, so changing what is sold means changing that entry rather than this class.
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

public final class FoodVendorBootstrap implements ModInitializer {
    /**
     * Used for both the POI type and the profession; the job predicates match against the POI key
     * derived from it.
     */
    public static final Identifier FOOD_VENDOR_ID = Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "food_vendor");
    public static final ResourceKey<PoiType> FOOD_VENDOR_POI = ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, FOOD_VENDOR_ID);
    public static final ResourceKey<VillagerProfession> FOOD_VENDOR = ResourceKey.create(Registries.VILLAGER_PROFESSION, FOOD_VENDOR_ID);
    public static final ResourceKey<TradeSet> FOOD_VENDOR_LEVEL_1_TRADES = ResourceKey.create(
            Registries.TRADE_SET,
            Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "food_vendor/level_1")
    );

    @Override
    public void onInitialize() {
        // Each counter holds one ticket, so only one villager can claim it, and the search
        // distance is 1.
        PoiHelper.register(FOOD_VENDOR_ID, 1, 1, ModBlocks.FOOD_VENDOR_COUNTER);
        // Both predicates accept only the counter POI; the single map entry gives trades at level
        // 1 only, and the butcher's work sound is reused.
        Registry.register(
                BuiltInRegistries.VILLAGER_PROFESSION,
                FOOD_VENDOR,
                new VillagerProfession(
                        Component.translatable("profession.steve_way_of_shinobi.food_vendor"),
                        poi -> poi.is(FOOD_VENDOR_POI),
                        poi -> poi.is(FOOD_VENDOR_POI),
                        ImmutableSet.of(),
                        ImmutableSet.of(),
                        SoundEvents.VILLAGER_WORK_BUTCHER,
                        Int2ObjectMaps.singleton(1, FOOD_VENDOR_LEVEL_1_TRADES)
                )
        );
        ValsaLin.LOGGER.info("Food Vendor registered; workstation = food_vendor_counter; level 1 uses five fixed Ryo trades.");
    }

    /**
     * True only when the villager's profession key is the food vendor key.
     */
    public static boolean isFoodVendor(Villager villager) {
        return villager.getVillagerData().profession().is(FOOD_VENDOR);
    }
}
