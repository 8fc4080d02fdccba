/*
 * Represents a mark that holds still and carries five synced values: owner UUID string, mark id,
 * face ordinal, bound target id and yaw. These default to an empty string, -1 or 0 until the
 * second constructor sets the first four. Each tick runs only baseTick, and the server discards
 * the mark when its owner is blank or HiraishinNoJutsu.isOwnerModeActive reports false. A bound
 * mark follows its living target, stores the target's yaw, and is discarded once the target is
 * gone or dead.
 */
package dev.valsalin.entity.projectile;

import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.technique.HiraishinNoJutsu;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class HiraishinMarkEntity extends ThrowableItemProjectile {

    private static final EntityDataAccessor<String> OWNER_UUID =
            SynchedEntityData.defineId(HiraishinMarkEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Integer> MARK_ID =
            SynchedEntityData.defineId(HiraishinMarkEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> FACE =
            SynchedEntityData.defineId(HiraishinMarkEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> TARGET_ID =
            SynchedEntityData.defineId(HiraishinMarkEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> MARK_YAW =
            SynchedEntityData.defineId(HiraishinMarkEntity.class, EntityDataSerializers.FLOAT);

    public HiraishinMarkEntity(EntityType<? extends HiraishinMarkEntity> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
    }

    public HiraishinMarkEntity(String ownerUuid, int markId, int face, int targetEntityId,
                               double x, double y, double z, Level level) {
        super(ModEntityTypes.HIRAISHIN_MARK, level);
        this.setNoGravity(true);
        this.setPos(x, y, z);
        // A null owner is stored as an empty string, which tick treats as blank, so the server
        // removes the mark.
        this.entityData.set(OWNER_UUID, ownerUuid == null ? "" : ownerUuid);
        this.entityData.set(MARK_ID, markId);
        this.entityData.set(FACE, face);
        this.entityData.set(TARGET_ID, targetEntityId);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(OWNER_UUID, "");
        // -1 means unset; a TARGET_ID of -1 leaves the mark fixed where it was placed.
        builder.define(MARK_ID, -1);
        builder.define(FACE, -1);
        builder.define(TARGET_ID, -1);
        builder.define(MARK_YAW, 0F);
    }

    @Override
    protected Item getDefaultItem() {
        return Items.PAPER;
    }

    @Override
    protected double getDefaultGravity() {
        return 0D;
    }

    @Override
    protected float getAirDrag() {
        return 1.0f;
    }

    public String getFormulaOwnerUuid() {
        return this.entityData.get(OWNER_UUID);
    }

    public int getMarkId() {
        return this.entityData.get(MARK_ID);
    }

    public int getFaceOrdinal() {
        return this.entityData.get(FACE);
    }

    public int getBoundTargetId() {
        return this.entityData.get(TARGET_ID);
    }

    public float getMarkYaw() {
        return this.entityData.get(MARK_YAW);
    }

    public boolean belongsTo(String ownerUuid, int markId) {
        // A mark matches only when both its id and its owner string equal the given ones.
        return this.entityData.get(MARK_ID) == markId && this.entityData.get(OWNER_UUID).equals(ownerUuid);
    }

    @Override
    public void tick() {
        // baseTick is called instead of super.tick, so no projectile movement or hit detection
        // runs.
        this.baseTick();
        this.setNoGravity(true);
        this.setDeltaMovement(Vec3.ZERO);

        String ownerUuid = this.entityData.get(OWNER_UUID);
        // Clients only return here; removal comes from the server.
        if (ownerUuid.isBlank() || !HiraishinNoJutsu.isOwnerModeActive(ownerUuid)) {
            if (!this.level().isClientSide()) {
                this.discard();
            }
            return;
        }

        int targetId = this.entityData.get(TARGET_ID);
        if (targetId < 0) {
            return;
        }

        // getEntity looks the target up by its numeric entity id in this level, so a target in
        // another level counts as missing.
        Entity raw = this.level().getEntity(targetId);
        if (!(raw instanceof LivingEntity target) || !target.isAlive()) {
            if (!this.level().isClientSide()) {
                this.discard();
            }
            return;
        }

        float yaw = target.getYRot();
        double yawRad = Math.toRadians(yaw);
        // outward is just over half the target's width: for a 0.6-wide target, 0.312 + 0.018 =
        // 0.33, about 0.03 beyond the hitbox side.
        double outward = target.getBbWidth() * 0.52D + 0.018D;
        // The offset follows (-sin yaw, cos yaw) from the target's centre at 64% of its height; at
        // yaw 0, x stays the same and z grows by outward.
        double x = target.getX() - Math.sin(yawRad) * outward;
        double y = target.getY() + target.getBbHeight() * 0.64D;
        double z = target.getZ() + Math.cos(yawRad) * outward;
        this.setPos(x, y, z);
        // Storing yaw in synced data lets clients read it through getMarkYaw.
        this.entityData.set(MARK_YAW, yaw);
        this.setYRot(yaw);
        this.setDeltaMovement(Vec3.ZERO);
    }
}
