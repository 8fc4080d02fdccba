package dev.valsalin.entity;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BooleanSupplier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import standin.Session;

/** Steps a player takes with entities: spawning one nearby, holding an item, right-clicking an entity or the air. */
public final class EntityTestSupport {
	private EntityTestSupport() {
	}

	/** A mob of the type placed on the floor, dx/dz blocks from the player. */
	public static <T extends Entity> T spawn(Session session, EntityType<T> type, double dx, double dz) {
		T entity = type.create(session.level(), EntitySpawnReason.COMMAND);
		entity.moveTo(session.player().getX() + dx, session.player().getY(), session.player().getZ() + dz, 180.0F, 0.0F);
		assertTrue(session.level().addFreshEntity(entity), "spawned");
		return entity;
	}

	public static void hold(ServerPlayer player, Item item) {
		player.setItemInHand(InteractionHand.MAIN_HAND, item == null ? ItemStack.EMPTY : new ItemStack(item));
	}

	/** The player right-clicks the entity with the main hand, as the interact packet arrives. */
	public static InteractionResult rightClick(ServerPlayer player, Entity target) {
		return player.connection.handleInteract(target, InteractionHand.MAIN_HAND);
	}

	/** The player left-clicks the entity, as the attack packet arrives. */
	public static void attack(ServerPlayer player, Entity target) {
		player.connection.handleAttack(target);
	}

	/** The player right-clicks the air with the main-hand item, as the use-item packet arrives. */
	public static InteractionResult use(ServerPlayer player) {
		return player.connection.handleUseItem(InteractionHand.MAIN_HAND);
	}

	/** Ticks until the condition holds, at most maxTicks; returns whether it held. */
	public static boolean tickUntil(Session session, int maxTicks, BooleanSupplier condition) {
		for (int i = 0; i < maxTicks && !condition.getAsBoolean(); i++) {
			session.tick();
		}
		return condition.getAsBoolean();
	}
}
