/*
 * Runs an earth wave that travels forward from the caster, lifting a row of ground blocks one step
 * at a time, hurting creatures in that row, then putting each block back. `activate` checks the
 * caster, spends chakra and queues a `WaveState` in the shared `ACTIVE_WAVES` list. The
 * end-of-tick callback registered by `initialize` advances each queued wave and drops it once it
 * is finished, so `initialize` must run once before any wave can move. Each wave tick first
 * restores blocks whose lifetime is over, then raises the next row and damages targets around that
 * row's center.
 */
package dev.valsalin.technique;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.sound.ModSounds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class DotonTsuchiNamiNoJutsu {
	public static final int CHAKRA_COST = 10;
	public static final float BASE_DAMAGE = 8.0F;

	private static final int RANGE_BLOCKS = 20;
	private static final int WAVE_WIDTH = 5;
	private static final int STEP_INTERVAL_TICKS = 2;
	private static final int RAISED_BLOCK_LIFETIME_TICKS = 7;
	private static final int EFFECT_DURATION_TICKS = 200;
	private static final int GROUND_SEARCH_UP = 4;
	private static final int GROUND_SEARCH_DOWN = 8;

	private static final double HIT_HALF_WIDTH = 2.8;
	private static final double HIT_HALF_DEPTH = 1.35;
	private static final double HIT_VERTICAL_RADIUS = 3.0;

	/**
	 * Shared across all casters; the copy-on-write list lets `activate` add waves while the tick
	 * loop is working.
	 */
	private static final List<WaveState> ACTIVE_WAVES = new CopyOnWriteArrayList<>();

	private DotonTsuchiNamiNoJutsu() {
	}

	public static void initialize() {
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			// Iterates a snapshot so that removing a finished wave does not disturb the loop.
			for (WaveState wave : new ArrayList<>(ACTIVE_WAVES)) {
				tickWave(wave);
				if (wave.finished()) {
					ACTIVE_WAVES.remove(wave);
				}
			}
		});
	}

	public static void activate(ServerPlayer player) {
		if (player == null || !player.isAlive() || !ShinobiPlayerData.hasStartedJourney(player)
				|| !ShinobiPlayerData.hasTechnique(player, 44)) {
			return;
		}
		if (!(player.level() instanceof ServerLevel level)) {
			return;
		}
		if (!ChakraSystem.trySpendChakra(player, CHAKRA_COST)) {
			return;
		}

		Vec3 look = player.getLookAngle();
		// Flattens the look vector onto the horizontal plane; looking straight up or down leaves
		// almost zero length, so +Z is used instead.
		Vec3 forward = new Vec3(look.x, 0.0, look.z);
		if (forward.lengthSqr() < 0.000001) {
			forward = new Vec3(0.0, 0.0, 1.0);
		} else {
			forward = forward.normalize();
		}
		// `right` is `forward` turned a quarter turn in the horizontal plane, e.g. forward (0,0,1)
		// gives right (-1,0,0).
		Vec3 right = new Vec3(-forward.z, 0.0, forward.x);
		Vec3 origin = new Vec3(player.getX(), player.getY(), player.getZ());
		// The block Y under the caster is kept as the centre of every later ground search, so the
		// wave follows terrain only within that band.
		ACTIVE_WAVES.add(new WaveState(level, player.getUUID(), origin, forward, right, player.blockPosition().getY()));
		level.playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.JUTSU_ACTIVATE, SoundSource.PLAYERS,
				1.0F, 0.88F);
	}

	private static void tickWave(WaveState wave) {
		wave.ageTicks++;
		restoreExpiredBlocks(wave);
		// A row is raised on age 1 and then on every even age: distance 1 at age 1, 2 at age 2, 3
		// at age 4, and so on until distance 20 at age 38.
		if (wave.nextDistance <= RANGE_BLOCKS && (wave.ageTicks == 1 || wave.ageTicks % STEP_INTERVAL_TICKS == 0)) {
			raiseWaveStep(wave, wave.nextDistance);
			wave.nextDistance++;
		}
	}

	private static void raiseWaveStep(WaveState wave, int distance) {
		Vec3 center = wave.origin.add(wave.forward.scale(distance));
		Set<BlockPos> rowPositions = new HashSet<>();
		// With width 5, the integer half is 2, giving the offsets -2 to 2 across the row.
		for (int offset = -WAVE_WIDTH / 2; offset <= WAVE_WIDTH / 2; offset++) {
			Vec3 sample = center.add(wave.right.scale(offset));
			int x = (int) Math.floor(sample.x);
			int z = (int) Math.floor(sample.z);
			BlockPos groundPos = findGround(wave.level, x, z, wave.referenceY);
			if (groundPos == null) {
				continue;
			}
			BlockPos raisedPos = groundPos.above();
			// On diagonal headings two samples can floor to the same column, so duplicates are
			// skipped. Positions still held by an earlier lifted block are also skipped, so blocks
			// are never stacked on top of each other.
			if (!rowPositions.add(groundPos)
					|| wave.activeGroundPositions.contains(groundPos)
					|| wave.activeRaisedPositions.contains(groundPos)
					|| wave.activeRaisedPositions.contains(raisedPos)) {
				continue;
			}
			BlockState groundState = wave.level.getBlockState(groundPos);
			BlockState aboveState = wave.level.getBlockState(raisedPos);
			// Only the block state is moved, so bedrock and blocks with block entities are left
			// alone. The space above must be air or replaceable and must not hold fluid.
			if (groundState.is(Blocks.BEDROCK)
					|| wave.level.getBlockEntity(groundPos) != null
					|| (!aboveState.isAir() && !aboveState.canBeReplaced())
					|| !aboveState.getFluidState().isEmpty()) {
				continue;
			}

			// The ground is cleared before its state is placed one block higher. The replaced
			// state above is recorded so that restoring can put it back.
			wave.level.setBlockAndUpdate(groundPos, Blocks.AIR.defaultBlockState());
			wave.level.setBlockAndUpdate(raisedPos, groundState);
			wave.activeGroundPositions.add(groundPos);
			wave.activeRaisedPositions.add(raisedPos);
			wave.movedBlocks.add(new MovedGroundBlock(groundPos, raisedPos, groundState, aboveState,
					wave.ageTicks + RAISED_BLOCK_LIFETIME_TICKS));
			wave.level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, groundState),
					raisedPos.getX() + 0.5, raisedPos.getY() + 0.55, raisedPos.getZ() + 0.5,
					12, 0.46, 0.34, 0.46, 0.1D);
		}

		// Runs even when no block in the row could be lifted.
		damageTargets(wave, center);
	}

	private static void damageTargets(WaveState wave, Vec3 center) {
		// The caster is looked up by UUID on each step. While the caster is offline or dead, this
		// step deals no damage, but the wave keeps moving.
		ServerPlayer caster = wave.level.getServer().getPlayerList().getPlayer(wave.casterId);
		if (caster == null || !caster.isAlive()) {
			return;
		}
		// A broad ±4 box first, then an exact test in the wave's own frame: within 1.35 along the
		// heading, 2.8 sideways and 3 vertically. The rectangle's corner, about 3.11 from the
		// centre, stays inside the box.
		AABB searchBox = new AABB(center.x - 4.0, center.y - HIT_VERTICAL_RADIUS, center.z - 4.0,
				center.x + 4.0, center.y + HIT_VERTICAL_RADIUS, center.z + 4.0);
		for (LivingEntity target : wave.level.getEntitiesOfClass(LivingEntity.class, searchBox,
				entity -> entity != caster && entity.isAlive())) {
			// `hitEntities` limits each creature to one hit per wave.
			if (wave.hitEntities.contains(target.getUUID())) {
				continue;
			}
			Vec3 delta = target.position().subtract(center);
			double along = delta.x * wave.forward.x + delta.z * wave.forward.z;
			double side = delta.x * wave.right.x + delta.z * wave.right.z;
			double vertical = Math.abs(target.getY() - center.y);
			if (Math.abs(along) > HIT_HALF_DEPTH || Math.abs(side) > HIT_HALF_WIDTH
					|| vertical > HIT_VERTICAL_RADIUS) {
				continue;
			}
			wave.hitEntities.add(target.getUUID());
			ShinobiAttributeSystem.hurtAsNinjutsu(caster, target, BASE_DAMAGE);
			target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, EFFECT_DURATION_TICKS, 1, false, true), caster);
			target.addEffect(new MobEffectInstance(MobEffects.NAUSEA, EFFECT_DURATION_TICKS, 0, false, true), caster);
		}
	}

	private static void restoreExpiredBlocks(WaveState wave) {
		Iterator<MovedGroundBlock> iterator = wave.movedBlocks.iterator();
		while (iterator.hasNext()) {
			MovedGroundBlock moved = iterator.next();
			if (moved.restoreAtTick() > wave.ageTicks) {
				continue;
			}
			BlockState currentRaised = wave.level.getBlockState(moved.raisedPos());
			BlockState currentGround = wave.level.getBlockState(moved.groundPos());
			// A block is put back only if the raised spot still holds the lifted state and the
			// ground spot is free. Either way the entry is forgotten below, so the wave can still
			// finish.
			if (currentRaised.equals(moved.groundState())
					&& (currentGround.isAir() || currentGround.canBeReplaced())) {
				wave.level.setBlockAndUpdate(moved.raisedPos(), moved.originalAboveState());
				wave.level.setBlockAndUpdate(moved.groundPos(), moved.groundState());
				wave.level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, moved.groundState()),
						moved.groundPos().getX() + 0.5, moved.groundPos().getY() + 1.05, moved.groundPos().getZ() + 0.5,
						5, 0.30, 0.15, 0.30, 0.03D);
			}
			wave.activeGroundPositions.remove(moved.groundPos());
			wave.activeRaisedPositions.remove(moved.raisedPos());
			iterator.remove();
		}
	}

	/**
	 * Scans the 13 heights from referenceY+4 down to referenceY-8 and returns the highest solid,
	 * non-replaceable, fluid-free block that has a collision shape. Returns null when the column
	 * has none.
	 */
	private static BlockPos findGround(ServerLevel level, int x, int z, int referenceY) {
		int top = referenceY + GROUND_SEARCH_UP;
		int bottom = referenceY - GROUND_SEARCH_DOWN;
		for (int y = top; y >= bottom; y--) {
			BlockPos pos = new BlockPos(x, y, z);
			BlockState state = level.getBlockState(pos);
			if (state.isAir() || state.canBeReplaced() || !state.getFluidState().isEmpty()) {
				continue;
			}
			if (state.getCollisionShape(level, pos).isEmpty()) {
				continue;
			}
			return pos;
		}
		return null;
	}

	private static final class WaveState {
		private final ServerLevel level;
		private final UUID casterId;
		private final Vec3 origin;
		private final Vec3 forward;
		private final Vec3 right;
		private final int referenceY;
		private final Set<UUID> hitEntities = new HashSet<>();
		private final Set<BlockPos> activeGroundPositions = new HashSet<>();
		private final Set<BlockPos> activeRaisedPositions = new HashSet<>();
		private final List<MovedGroundBlock> movedBlocks = new ArrayList<>();
		private int ageTicks;
		private int nextDistance = 1;

		private WaveState(ServerLevel level, UUID casterId, Vec3 origin, Vec3 forward, Vec3 right, int referenceY) {
			this.level = level;
			this.casterId = casterId;
			this.origin = origin;
			this.forward = forward;
			this.right = right;
			this.referenceY = referenceY;
		}

		/**
		 * A wave ends only after all 20 rows are raised and every lifted block has been handled by
		 * the restore step.
		 */
		private boolean finished() {
			return nextDistance > RANGE_BLOCKS && movedBlocks.isEmpty();
		}
	}

	private record MovedGroundBlock(
			BlockPos groundPos,
			BlockPos raisedPos,
			BlockState groundState,
			BlockState originalAboveState,
			int restoreAtTick) {
	}
}
