package dev.valsalin.villager;

import dev.valsalin.entity.EntityTestSupport;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import standin.Launcher;
import standin.Session;

/** A villager of a mod profession standing on the floor, the player's right-click on an entity, as the interact packet brings it, and a mob's hit on the villager. */
public final class ServiceVillagers {
	private ServiceVillagers() {
	}

	/** A villager spawned at the block position (the entity load event fires) holding the profession. */
	public static Villager spawn(Session session, ResourceKey<VillagerProfession> profession, BlockPos pos) {
		Villager villager = EntityType.VILLAGER.spawn(session.level(), pos, EntitySpawnReason.EVENT);
		villager.setVillagerData(villager.getVillagerData().withProfession(BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(profession)));
		return villager;
	}

	/** A villager of the profession is hit by a mob of the type beside it; whether it hits that mob back within two seconds. */
	public static boolean strikesBack(ResourceKey<VillagerProfession> profession, EntityType<? extends LivingEntity> attackerType) {
		Session session = Launcher.start("Steve");
		Villager villager = spawn(session, profession, new BlockPos(2, 64, 0));
		LivingEntity attacker = EntityTestSupport.spawn(session, attackerType, 3.5, 0);
		// A tick passes first: a hit at the villager's first tick (its tick count 0) is not told apart from no hit.
		session.tick();
		villager.hurtServer(session.level(), attacker.damageSources().mobAttack(attacker), 1.0F);
		return EntityTestSupport.tickUntil(session, 40, () -> attacker.getLastHurtByMob() == villager);
	}

	/** The client's player right-clicks the entity with the main hand, then one tick passes (payloads reach the client). */
	public static InteractionResult rightClick(Session session, Entity entity) {
		InteractionResult result = session.player().connection.handleInteract(entity, InteractionHand.MAIN_HAND);
		session.tick();
		return result;
	}

	/** The stack put in the player's main hand. */
	public static void hold(Session session, ItemStack stack) {
		session.player().setItemInHand(InteractionHand.MAIN_HAND, stack);
	}
}
