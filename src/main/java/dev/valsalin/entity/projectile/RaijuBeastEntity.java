/*
 * Turns a cat subclass into an inert construct: no AI, silent, invulnerable, glowing and scaled to
 * 1.5. The constructor applies these settings, and every tick applies them again, so any outside
 * change is undone on the next tick. The caster's entity id is kept in synced data so clients can
 * read it.
 */
package dev.valsalin.entity.projectile;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.level.Level;

/** AIを持たず無敵で発光する雷獣の構造体。術者のエンティティIDを同期する。 */
public final class RaijuBeastEntity extends Cat {
    private static final double WOLF_SIZED_SCALE = 1.5; // 猫を1.5倍に拡大

    private static final EntityDataAccessor<Integer> CASTER_ENTITY_ID =
            SynchedEntityData.defineId(RaijuBeastEntity.class, EntityDataSerializers.INT);

    public RaijuBeastEntity(EntityType<? extends Cat> type, Level level) {
        super(type, level);
        configureConstruct();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // -1 stands for no caster; getCasterEntityId returns it until setCasterEntityId is called.
        builder.define(CASTER_ENTITY_ID, -1);
    }

    private void configureConstruct() {
        setNoAi(true);
        setSilent(true);
        setInvulnerable(true);
        setGlowingTag(true);
        AttributeInstance scale = getAttribute(Attributes.SCALE);
        // The base value is written only when it differs by more than 1e-5, so the per-tick call
        // leaves a value that is already correct alone; a missing scale attribute is skipped.
        if (scale != null && Math.abs(scale.getBaseValue() - WOLF_SIZED_SCALE) > 1.0e-5) {
            scale.setBaseValue(WOLF_SIZED_SCALE);
        }
    }

    public void setCasterEntityId(int entityId) {
        this.entityData.set(CASTER_ENTITY_ID, entityId);
    }

    public int getCasterEntityId() {
        return this.entityData.get(CASTER_ENTITY_ID);
    }

    @Override
    public void tick() {
        super.tick();
        configureConstruct();
    }
}
