/** Stand-in for Minecraft's Entity: position, motion, rotation, level, id/UUID, synched data, tags, passengers and attachments; movement is position plus delta, stopped by block collisions (a fall ends on the top it meets), with fall distance (fall damage on landing) and the entityInside call of blocks touched. */
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Entity implements AttachmentTarget, SyncedDataHolder {
	private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
	private static final InsideBlockEffectApplier NO_INSIDE_EFFECTS = new InsideBlockEffectApplier() {
	};

	private final EntityType<?> type;
	private Level level;
	private int id = ENTITY_COUNTER.incrementAndGet();
	protected UUID uuid = UUID.randomUUID();
	protected final RandomSource random = RandomSource.create();
	protected final SynchedEntityData entityData;
	private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

	private double x;
	private double y;
	private double z;
	public double xo;
	public double yo;
	public double zo;
	private Vec3 deltaMovement = Vec3.ZERO;
	private float yRot;
	private float xRot;
	public float yRotO;
	public float xRotO;
	private EntityDimensions dimensions;
	private AABB bb;
	private Pose pose = Pose.STANDING;

	public int tickCount;
	public boolean noPhysics;
	public boolean hurtMarked;
	public double fallDistance;
	public int invulnerableTime;
	protected boolean onGround;
	private boolean noGravity;
	private boolean silent;
	private boolean invisible;
	private boolean glowingTag;
	private boolean invulnerable;
	private boolean shiftKeyDown;
	private boolean sprinting;
	private boolean swimming;
	private boolean customNameVisible;
	private Component customName;
	private int remainingFireTicks;
	private int airSupply = 300;
	private RemovalReason removalReason;
	private final Set<String> tags = new LinkedHashSet<>();
	private final List<Entity> passengers = new ArrayList<>();
	private Entity vehicle;

	public Entity(EntityType<?> type, Level level) {
		this.type = type;
		this.level = level;
		this.dimensions = type == null ? EntityDimensions.scalable(0.6F, 1.8F) : type.getDimensions();
		this.bb = this.dimensions.makeBoundingBox(0.0, 0.0, 0.0);
		SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
		this.defineSynchedData(builder);
		this.entityData = builder.build();
	}

	protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

	public SynchedEntityData getEntityData() {
		return this.entityData;
	}

	protected abstract void readAdditionalSaveData(ValueInput input);

	protected abstract void addAdditionalSaveData(ValueOutput output);

	public abstract boolean hurtServer(ServerLevel level, DamageSource source, float amount);

	public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
	}

	// ---- identity ----

	public EntityType<?> getType() {
		return this.type;
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/** Sets the UUID (as loading a saved entity does); before the entity is added to a level. */
	public void setUUID(UUID uuid) {
		this.uuid = uuid;
	}

	public UUID getUUID() {
		return this.uuid;
	}

	public Level level() {
		return this.level;
	}

	public RandomSource getRandom() {
		return this.random;
	}

	public DamageSources damageSources() {
		return new DamageSources();
	}

	// ---- position and motion ----

	public double getX() {
		return this.x;
	}

	public double getY() {
		return this.y;
	}

	public double getZ() {
		return this.z;
	}

	public double getX(double scale) {
		return this.x + this.getBbWidth() * scale;
	}

	public double getY(double scale) {
		return this.y + this.getBbHeight() * scale;
	}

	public double getZ(double scale) {
		return this.z + this.getBbWidth() * scale;
	}

	/**
	 * Always 0.85 of the box height, while Minecraft reads the eye height from the dimensions,
	 * which an entity type may set to another value.
	 */
	public float getEyeHeight() {
		return this.dimensions.height() * 0.85F;
	}

	public double getEyeY() {
		return this.y + this.getEyeHeight();
	}

	public Vec3 getEyePosition() {
		return new Vec3(this.x, this.getEyeY(), this.z);
	}

	/**
	 * Ignores partialTick and returns the current eye position, while Minecraft interpolates
	 * between the previous and the current position.
	 */
	public Vec3 getEyePosition(float partialTick) {
		return this.getEyePosition();
	}

	public Vec3 position() {
		return new Vec3(this.x, this.y, this.z);
	}

	public BlockPos blockPosition() {
		return BlockPos.containing(this.x, this.y, this.z);
	}

	public void setPos(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.bb = this.dimensions.makeBoundingBox(x, y, z);
	}

	public void setPos(Vec3 pos) {
		this.setPos(pos.x, pos.y, pos.z);
	}

	public void setOldPosAndRot() {
		this.xo = this.x;
		this.yo = this.y;
		this.zo = this.z;
		this.yRotO = this.yRot;
		this.xRotO = this.xRot;
	}

	public void moveTo(double x, double y, double z, float yRot, float xRot) {
		this.setPos(x, y, z);
		this.setYRot(yRot);
		this.setXRot(xRot);
		this.setOldPosAndRot();
	}

	public Vec3 getDeltaMovement() {
		return this.deltaMovement;
	}

	public void setDeltaMovement(Vec3 motion) {
		this.deltaMovement = motion;
	}

	public void setDeltaMovement(double x, double y, double z) {
		this.deltaMovement = new Vec3(x, y, z);
	}

	public void push(double x, double y, double z) {
		this.deltaMovement = this.deltaMovement.add(x, y, z);
	}

	public void push(Vec3 v) {
		this.push(v.x, v.y, v.z);
	}

	/**
	 * Pushes only this entity, and 1/d is not capped at 1. For example, dx = d = 0.04 gives sqrt
	 * 0.2 and a push of 0.04 / 0.2 * 0.05 / 0.2 = 0.05. Minecraft also pushes the other entity the
	 * opposite way, when it is pushable and not a vehicle.
	 */
	public void push(Entity other) {
		double dx = this.x - other.x;
		double dz = this.z - other.z;
		double d = Math.max(Math.abs(dx), Math.abs(dz));
		if (d >= 0.01) {
			d = Math.sqrt(d);
			this.push(dx / d * 0.05 / d, 0.0, dz / d * 0.05 / d);
		}
	}

	protected double getDefaultGravity() {
		return 0.0;
	}

	/** Landing after a fall; entities other than living ones take no damage. */
	public boolean causeFallDamage(double fallDistance, float damageMultiplier, DamageSource source) {
		return false;
	}

	public final double getGravity() {
		return this.isNoGravity() ? 0.0 : this.getDefaultGravity();
	}

	/** Moves axis by axis (Y, X, Z), stopping an axis whose step would collide with blocks; then carries the passengers along. */
	public void move(MoverType type, Vec3 movement) {
		if (this.noPhysics || this.level == null) {
			this.setPos(this.x + movement.x, this.y + movement.y, this.z + movement.z);
		} else {
			boolean yFree = this.level.noCollision(this, this.bb.move(0.0, movement.y, 0.0));
			double dy = yFree ? movement.y : this.clipY(movement.y);
			boolean xFree = this.level.noCollision(this, this.bb.move(movement.x, dy, 0.0));
			// A blocked X or Z step is dropped whole, while Minecraft moves the entity up to the
			// obstacle and may step it up onto a low block.
			double dx = xFree ? movement.x : 0.0;
			boolean zFree = this.level.noCollision(this, this.bb.move(dx, dy, movement.z));
			double dz = zFree ? movement.z : 0.0;
			this.setPos(this.x + dx, this.y + dy, this.z + dz);
			if (movement.y != 0.0) {
				this.onGround = !yFree && movement.y < 0.0;
			}
			if (!yFree) {
				this.setDeltaMovement(this.deltaMovement.x, 0.0, this.deltaMovement.z);
			}
			// Fall distance grows while descending in the air; on the ground a positive one is taken as fall damage, then reset.
			if (this.onGround) {
				if (this.fallDistance > 0.0) {
					// The multiplier is always 1, while in Minecraft the landing block passes its
					// own multiplier (a hay bale reduces the damage).
					this.causeFallDamage(this.fallDistance, 1.0F, this.damageSources().fall());
				}
				this.fallDistance = 0.0;
			} else if (dy < 0.0) {
				this.fallDistance -= dy;
			}
		}
		this.applyEffectsFromBlocks();
		for (Entity passenger : this.passengers) {
			passenger.setPos(this.getPassengerRidingPosition(passenger));
		}
	}

	/** The part of a step along Y the box can take before a block's collision box stops it; none when one overlaps it already. */
	private double clipY(double dy) {
		double allowed = dy;
		for (AABB block : this.level.blockCollisionBoxes(this, this.bb.expandTowards(0.0, dy, 0.0))) {
			allowed = dy < 0.0 ? Math.min(0.0, Math.max(allowed, block.maxY - this.bb.minY)) : Math.max(0.0, Math.min(allowed, block.minY - this.bb.maxY));
		}
		return allowed;
	}

	/** After a move: each block whose entity-inside shape the box touches gets its entityInside call. */
	protected void applyEffectsFromBlocks() {
		if (this.level == null || this.isRemoved()) {
			return;
		}
		AABB box = this.getBoundingBox();
		for (int bx = (int) Math.floor(box.minX); bx <= (int) Math.floor(box.maxX); bx++) {
			for (int by = (int) Math.floor(box.minY); by <= (int) Math.floor(box.maxY); by++) {
				for (int bz = (int) Math.floor(box.minZ); bz <= (int) Math.floor(box.maxZ); bz++) {
					BlockPos pos = new BlockPos(bx, by, bz);
					BlockState state = this.level.getBlockState(pos);
					if (state.isAir()) {
						continue;
					}
					for (AABB part : state.getEntityInsideCollisionShape(this.level, pos, this).toAabbs()) {
						if (part.move(bx, by, bz).intersects(box)) {
							state.entityInside(this.level, pos, this, NO_INSIDE_EFFECTS, true);
							break;
						}
					}
				}
			}
		}
	}

	public float getYRot() {
		return this.yRot;
	}

	public void setYRot(float yRot) {
		this.yRot = yRot;
	}

	public float getXRot() {
		return this.xRot;
	}

	public void setXRot(float xRot) {
		this.xRot = xRot;
	}

	public float getYHeadRot() {
		return this.yRot;
	}

	public void setYHeadRot(float yHeadRot) {
	}

	public void setYBodyRot(float yBodyRot) {
	}

	public Vec3 getLookAngle() {
		return this.calculateViewVector(this.xRot, this.yRot);
	}

	/**
	 * Ignores partialTick, while Minecraft interpolates between the previous and the current
	 * rotation.
	 */
	public Vec3 getViewVector(float partialTick) {
		return this.getLookAngle();
	}

	protected final Vec3 calculateViewVector(float xRot, float yRot) {
		double pitch = Math.toRadians(xRot);
		double yaw = Math.toRadians(-yRot);
		double cosYaw = Math.cos(yaw);
		double sinYaw = Math.sin(yaw);
		double cosPitch = Math.cos(pitch);
		double sinPitch = Math.sin(pitch);
		return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
	}

	/** Ray from the eyes along the view for the given distance; returns the first block hit or a miss. */
	public HitResult pick(double distance, float partialTick, boolean hitFluids) {
		Vec3 from = this.getEyePosition(partialTick);
		Vec3 to = from.add(this.getViewVector(partialTick).scale(distance));
		return this.level.clip(new ClipContext(from, to, ClipContext.Block.OUTLINE, hitFluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
	}

	public double distanceTo(Entity other) {
		return Math.sqrt(this.distanceToSqr(other));
	}

	public double distanceToSqr(Entity other) {
		return this.distanceToSqr(other.x, other.y, other.z);
	}

	public double distanceToSqr(Vec3 pos) {
		return this.distanceToSqr(pos.x, pos.y, pos.z);
	}

	public double distanceToSqr(double px, double py, double pz) {
		double dx = this.x - px;
		double dy = this.y - py;
		double dz = this.z - pz;
		return dx * dx + dy * dy + dz * dz;
	}

	// ---- size ----

	public AABB getBoundingBox() {
		return this.bb;
	}

	public float getBbWidth() {
		return this.dimensions.width();
	}

	public float getBbHeight() {
		return this.dimensions.height();
	}

	public EntityDimensions getDimensions(Pose pose) {
		return this.getDefaultDimensions(pose);
	}

	public EntityDimensions getDefaultDimensions(Pose pose) {
		return this.type == null ? this.dimensions : this.type.getDimensions();
	}

	public void refreshDimensions() {
		this.dimensions = this.getDimensions(this.pose);
		this.bb = this.dimensions.makeBoundingBox(this.x, this.y, this.z);
	}

	public Pose getPose() {
		return this.pose;
	}

	/**
	 * Only stores the pose. Minecraft refreshes the dimensions when the pose changes; here that
	 * happens only when refreshDimensions is called.
	 */
	public void setPose(Pose pose) {
		this.pose = pose;
	}

	// ---- ticking and life ----

	public void tick() {
		this.baseTick();
	}

	/**
	 * Fire only counts down and deals no damage, while Minecraft's base tick also burns the
	 * entity, tracks water and does more.
	 */
	public void baseTick() {
		this.setOldPosAndRot();
		this.tickCount++;
		if (this.remainingFireTicks > 0) {
			this.remainingFireTicks--;
		}
	}

	public void discard() {
		this.remove(RemovalReason.DISCARDED);
	}

	public void remove(RemovalReason reason) {
		this.removalReason = reason;
		this.ejectPassengers();
		this.stopRiding();
	}

	public boolean isRemoved() {
		return this.removalReason != null;
	}

	public boolean isAlive() {
		return !this.isRemoved();
	}

	public boolean isInvulnerable() {
		return this.invulnerable;
	}

	public void setInvulnerable(boolean invulnerable) {
		this.invulnerable = invulnerable;
	}

	// ---- flags ----

	public boolean onGround() {
		return this.onGround;
	}

	public void setOnGround(boolean onGround) {
		this.onGround = onGround;
	}

	public boolean isNoGravity() {
		return this.noGravity;
	}

	public void setNoGravity(boolean noGravity) {
		this.noGravity = noGravity;
	}

	public boolean isSilent() {
		return this.silent;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public boolean isInvisible() {
		return this.invisible;
	}

	public void setInvisible(boolean invisible) {
		this.invisible = invisible;
	}

	public void setGlowingTag(boolean glowing) {
		this.glowingTag = glowing;
	}

	public boolean isCurrentlyGlowing() {
		return this.glowingTag;
	}

	public boolean isShiftKeyDown() {
		return this.shiftKeyDown;
	}

	public void setShiftKeyDown(boolean shiftKeyDown) {
		this.shiftKeyDown = shiftKeyDown;
	}

	public boolean isCrouching() {
		return this.pose == Pose.CROUCHING;
	}

	public boolean isSprinting() {
		return this.sprinting;
	}

	public void setSprinting(boolean sprinting) {
		this.sprinting = sprinting;
	}

	public boolean isSwimming() {
		return this.swimming;
	}

	public void setSwimming(boolean swimming) {
		this.swimming = swimming;
	}

	/**
	 * Always false in this stub, while Minecraft tracks whether the entity touches water.
	 */
	public boolean isInWater() {
		return false;
	}

	public boolean isSpectator() {
		return false;
	}

	public boolean isPushable() {
		return false;
	}

	public boolean isPickable() {
		return false;
	}

	public boolean canBeHitByProjectile() {
		return this.isAlive() && this.isPickable();
	}

	public int getRemainingFireTicks() {
		return this.remainingFireTicks;
	}

	public void setRemainingFireTicks(int ticks) {
		this.remainingFireTicks = ticks;
	}

	public void clearFire() {
		this.remainingFireTicks = 0;
	}

	public boolean isOnFire() {
		return this.remainingFireTicks > 0;
	}

	public void setAirSupply(int airSupply) {
		this.airSupply = airSupply;
	}

	public int getMaxAirSupply() {
		return 300;
	}

	// ---- names and tags ----

	public Component getName() {
		return this.customName != null ? this.customName : this.getTypeName();
	}

	protected Component getTypeName() {
		return this.type == null ? Component.literal("entity") : this.type.getDescription();
	}

	public Component getDisplayName() {
		return this.getName();
	}

	public void setCustomName(Component name) {
		this.customName = name;
	}

	public boolean hasCustomName() {
		return this.customName != null;
	}

	public void setCustomNameVisible(boolean visible) {
		this.customNameVisible = visible;
	}

	public boolean addTag(String tag) {
		return this.tags.add(tag);
	}

	public boolean removeTag(String tag) {
		return this.tags.remove(tag);
	}

	// ---- passengers ----

	public boolean startRiding(Entity vehicle) {
		return this.startRiding(vehicle, false, true);
	}

	/**
	 * Unlike Minecraft, this does not reject a vehicle that already rides this entity, directly or
	 * further up its chain of vehicles.
	 */
	public boolean startRiding(Entity vehicle, boolean force, boolean sendEventAndTriggers) {
		if (vehicle == this || vehicle == this.vehicle) {
			return false;
		}
		if (!force && !vehicle.canAddPassenger(this)) {
			return false;
		}
		this.stopRiding();
		this.vehicle = vehicle;
		vehicle.passengers.add(this);
		return true;
	}

	public void stopRiding() {
		if (this.vehicle != null) {
			this.vehicle.passengers.remove(this);
			this.vehicle = null;
		}
	}

	public void ejectPassengers() {
		for (Entity passenger : new ArrayList<>(this.passengers)) {
			passenger.stopRiding();
		}
	}

	protected boolean canAddPassenger(Entity passenger) {
		return this.passengers.isEmpty();
	}

	public List<Entity> getPassengers() {
		return List.copyOf(this.passengers);
	}

	public Entity getFirstPassenger() {
		return this.passengers.isEmpty() ? null : this.passengers.get(0);
	}

	public boolean isVehicle() {
		return !this.passengers.isEmpty();
	}

	public boolean isPassenger() {
		return this.vehicle != null;
	}

	public Entity getVehicle() {
		return this.vehicle;
	}

	/** A passenger's tick, in place of its own: it ticks with no motion of its own, then its vehicle seats it. */
	public void rideTick() {
		this.setDeltaMovement(Vec3.ZERO);
		this.tick();
		if (this.vehicle != null) {
			this.setPos(this.vehicle.getPassengerRidingPosition(this));
		}
	}

	public LivingEntity getControllingPassenger() {
		return null;
	}

	/**
	 * Seats every passenger at this X and Z on top of the box, while Minecraft places it at the
	 * attachment points of the two entity types.
	 */
	public Vec3 getPassengerRidingPosition(Entity passenger) {
		return new Vec3(this.x, this.y + this.getBbHeight(), this.z);
	}

	// ---- interaction ----

	public InteractionResult interact(Player player, InteractionHand hand) {
		return InteractionResult.PASS;
	}

	// ---- teleport ----

	public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives, float yRot, float xRot, boolean setCamera) {
		// The relatives and setCamera are ignored, so the coordinates are always absolute. A level
		// change only swaps the field, while Minecraft moves the entity into the other level.
		if (level != this.level) {
			this.level = level;
		}
		this.moveTo(x, y, z, yRot, xRot);
		return true;
	}

	public void teleportTo(double x, double y, double z) {
		this.moveTo(x, y, z, this.yRot, this.xRot);
	}

	// ---- save ----

	// ---- Fabric attachments (interface injected by Fabric API; the values live here) ----

	@Override
	public Map<AttachmentType<?>, Object> attachments() {
		return this.attachments;
	}

	public enum RemovalReason {
		KILLED,
		DISCARDED,
		UNLOADED_TO_CHUNK,
		UNLOADED_WITH_PLAYER,
		CHANGED_DIMENSION
	}
}
