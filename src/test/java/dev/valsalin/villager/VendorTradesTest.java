package dev.valsalin.villager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import dev.valsalin.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import org.junit.jupiter.api.Test;
import standin.Launcher;
import standin.Session;

/** Vendors trade what their profession's level-1 trade set (mod data) lists; a desert village gets the desert academy template and its vendors. */
class VendorTradesTest {
	@Test
	void foodVendorOffersTheFoodTrades() {
		Session session = Launcher.start("Choji");
		Villager villager = EntityType.VILLAGER.spawn(session.level(), new BlockPos(3, 64, 3), EntitySpawnReason.EVENT);
		villager.setVillagerData(villager.getVillagerData().withProfession(BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(FoodVendorBootstrap.FOOD_VENDOR)));

		assertTrue(FoodVendorBootstrap.isFoodVendor(villager));
		List<Item> foods = List.of(ModItems.RAMEN_FOOD, ModItems.DANGO_FOOD, ModItems.ONIGIRI_FOOD, ModItems.CURRY_OF_LIFE_FOOD, ModItems.SAKE_FOOD);
		assertEquals(foods, villager.getOffers().stream().map(offer -> offer.getResult().getItem()).toList());
		MerchantOffer ramen = villager.getOffers().getFirst();
		assertEquals(ModItems.RYO_10, ramen.getCostA().getItem());
		assertEquals(2, ramen.getCostA().getCount());
		assertEquals(12, ramen.getMaxUses());
	}

	@Test
	void desertVillageGetsTheDesertAcademyAndVendors() {
		Session session = Launcher.start("Gaara");
		Identifier desertId = Identifier.fromNamespaceAndPath("minecraft", "village_desert");
		Structure desert = BuiltInRegistries.STRUCTURE.containsKey(desertId) ? BuiltInRegistries.STRUCTURE.getValue(desertId)
				: Registry.register(BuiltInRegistries.STRUCTURE, desertId, new Structure() {
				});
		session.level().structureManager().addStart(new StructureStart(desert, new ChunkPos(0, 0), new BoundingBox(-24, 60, -24, 24, 80, 24)));
		EntityType.VILLAGER.spawn(session.level(), new BlockPos(4, 64, 4), EntitySpawnReason.EVENT);
		session.tick(3);

		List<Villager> villagers = session.level().getAllEntities().stream().filter(Villager.class::isInstance).map(Villager.class::cast).toList();
		Villager teacher = villagers.stream().filter(AcademyTeacherBootstrap::isAcademyTeacher).findFirst().orElseThrow();
		assertEquals(Blocks.SMOOTH_SANDSTONE, session.level().getBlockState(teacher.blockPosition().below()).getBlock());
		Villager smith = villagers.stream().filter(NinjaWeaponsmithBootstrap::isNinjaWeaponsmith).findFirst().orElseThrow();
		assertEquals(12, smith.getOffers().size());
		Villager tailor = villagers.stream().filter(ClothingVendorBootstrap::isClothingVendor).findFirst().orElseThrow();
		assertEquals(10, tailor.getOffers().size());
	}
}
