/*
 * Throws each of three weapons at a stone wall four blocks ahead and checks the same cycle for
 * each one. The weapon stops in the wall with gravity off and zero speed. It stays in the world
 * while the player stands back, and is removed into the player's inventory once the player stands
 * beside it. All three passes share one session and one wall, so each pass ends by putting the
 * player back at the start.
 */
package dev.valsalin.entity.projectile;

import dev.valsalin.Journeys;
import static dev.valsalin.entity.EntityTestSupport.hold;
import static dev.valsalin.entity.EntityTestSupport.tickUntil;
import static dev.valsalin.entity.EntityTestSupport.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import standin.Launcher;
import standin.Session;

/** Thrown shuriken, senbon and fuma shuriken lodge in a wall and go back into the inventory of the player who walks over them. */
class LodgedWeaponPickupTest {
	@Test
	void lodgedWeaponsArePickedUpByWalkingOverThem() {
		Session session = Launcher.start("Tenten");
		ServerPlayer player = session.player();
		// A stone wall 4 blocks ahead (+Z).
		for (int x = -2; x <= 2; x++) {
			for (int y = 64; y <= 67; y++) {
				session.level().setBlock(new BlockPos(x, y, 4), Blocks.STONE.defaultBlockState(), 3);
			}
		}
		// The teleport at the end of each pass returns the player to (0.5, 64, 0.5), so every
		// throw leaves from the same spot toward the wall at z 4.
		for (Item weapon : new Item[] {ModItems.SHURIKEN, ModItems.SENBON, ModItems.FUMA_SHURIKEN}) {
			hold(player, weapon);
			use(player);
			assertTrue(player.getMainHandItem().isEmpty(), "thrown");
			Projectile thrown = session.level().getEntitiesOfClass(Projectile.class, new AABB(-5, 60, -5, 5, 70, 5)).getFirst();
			// A lodged weapon has gravity off and zero velocity, and 20 ticks bound the flight to
			// the wall.
			assertTrue(tickUntil(session, 20, () -> thrown.isNoGravity() && thrown.getDeltaMovement().lengthSqr() == 0.0), "lodged");
			assertEquals(4.0, thrown.getZ(), 0.2);
			// The player is still about 3.5 blocks back here, so five idle ticks must not pick the
			// weapon up.
			session.tick(5);
			assertTrue(!thrown.isRemoved(), "out of reach");

			// Standing one block lower and 0.4 blocks in front of the weapon puts the player close
			// enough for a single tick to pick it up.
			player.teleportTo(thrown.getX(), thrown.getY() - 1.0, thrown.getZ() - 0.4);
			session.tick();
			assertTrue(thrown.isRemoved());
			assertEquals(1, Journeys.count(player, weapon), weapon.toString());
			player.teleportTo(0.5, 64, 0.5);
		}
	}
}
