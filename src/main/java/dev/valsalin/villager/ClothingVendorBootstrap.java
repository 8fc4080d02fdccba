/*
 * Registers the clothing vendor villager profession, tying it to the clothing vendor counter as
 * its workstation and pointing its level-1 trades at a trade set key. The offers come from
 * whatever the trade set registry holds under clothing_vendor/level_1; the profession itself only
 * carries that key.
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

public final class ClothingVendorBootstrap implements ModInitializer {
    /**
     * Shared by the POI type and the profession, and the job predicates below compare against the
     * POI key made from it.
     */
    public static final Identifier CLOTHING_VENDOR_ID = Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "clothing_vendor");
    public static final ResourceKey<PoiType> CLOTHING_VENDOR_POI = ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, CLOTHING_VENDOR_ID);
    public static final ResourceKey<VillagerProfession> CLOTHING_VENDOR = ResourceKey.create(Registries.VILLAGER_PROFESSION, CLOTHING_VENDOR_ID);
    public static final ResourceKey<TradeSet> CLOTHING_VENDOR_LEVEL_1_TRADES = ResourceKey.create(
            Registries.TRADE_SET,
            Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "clothing_vendor/level_1")
    );

    @Override
    public void onInitialize() {
        // One ticket per counter, so each counter can be claimed by one villager, with a search
        // distance of 1.
        PoiHelper.register(CLOTHING_VENDOR_ID, 1, 1, ModBlocks.CLOTHING_VENDOR_COUNTER);
        // Only level 1 maps to a trade set, so a vendor at any higher level has no trade set for
        // that level; the shepherd's work sound plays at the counter.
        Registry.register(
                BuiltInRegistries.VILLAGER_PROFESSION,
                CLOTHING_VENDOR,
                new VillagerProfession(
                        Component.translatable("profession.steve_way_of_shinobi.clothing_vendor"),
                        poi -> poi.is(CLOTHING_VENDOR_POI),
                        poi -> poi.is(CLOTHING_VENDOR_POI),
                        ImmutableSet.of(),
                        ImmutableSet.of(),
                        SoundEvents.VILLAGER_WORK_SHEPHERD,
                        Int2ObjectMaps.singleton(1, CLOTHING_VENDOR_LEVEL_1_TRADES)
                )
        );
        ValsaLin.LOGGER.info("Clothing Vendor registered; workstation = clothing_vendor_counter; level 1 uses ten fixed Ryo trades.");
    }

    /**
     * Compares the registry key of the villager's profession, so any other profession returns
     * false.
     */
    public static boolean isClothingVendor(Villager villager) {
        return villager.getVillagerData().profession().is(CLOTHING_VENDOR);
    }
}
