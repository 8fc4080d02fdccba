/*
 * Karasu puppet: the shared puppet behaviour plus one synchronized mechanical-shot flag, which
 * this class only stores and exposes; folding it yields the Karasu scroll.
 */
package dev.valsalin.entity.puppet;

import dev.valsalin.item.ModItems;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public final class KarasuEntity extends ChikamatsuPuppetEntity {
    /**
     * Synced to clients; nothing here sets or reads it, so callers must both set and clear it.
     */
    private static final EntityDataAccessor<Boolean> MECHANICAL_SHOT_ACTIVE = SynchedEntityData.defineId(KarasuEntity.class, EntityDataSerializers.BOOLEAN);

    public KarasuEntity(EntityType<? extends KarasuEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(MECHANICAL_SHOT_ACTIVE, false);
    }

    public boolean isMechanicalShotActive() {
        return entityData.get(MECHANICAL_SHOT_ACTIVE);
    }

    public void setMechanicalShotActive(boolean active) {
        entityData.set(MECHANICAL_SHOT_ACTIVE, active);
    }

    @Override
    protected Item getSummonScrollItem() {
        return ModItems.KARASU_SCROLL;
    }
}
