/*
 * Green glow that stays just in front of a living entity while HandSealInput reports Shosen active
 * for it, with at most one glow per entity id. spawnAnchoredGlow passes the entity id in the
 * x-speed slot of addParticle, and Provider forwards it. The constructor decodes the id and
 * registers the particle in LIVE_ANCHORS. Each tick re-reads the entity, repositions the quad and
 * refreshes lastTickTime. When the entity is gone, dead or no longer active, releaseAndRemove
 * frees the map slot and removes the particle.
 */
package dev.valsalin.client.particle;

import dev.valsalin.client.animation.HandSealInput;
import dev.valsalin.particle.ModParticles;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class ShosenAuraParticle extends SingleQuadParticle {
    /**
     * Entity ids that currently have a glow, each with the glow that holds it; spawnAnchoredGlow
     * checks this map so one entity never gets two glows.
     */
    private static final Map<Integer, ShosenAuraParticle> LIVE_ANCHORS = new HashMap<>();

    private final int entityId;
    private final SpriteSet sprites;
    private final float baseSize;
    private boolean released;
    private long lastTickTime;

    private ShosenAuraParticle(
            ClientLevel level,
            double x,
            double y,
            double z,
            double encodedEntityId,
            double ignoredY,
            double ignoredZ,
            SpriteSet sprites,
            RandomSource random
    ) {
        super(level, x, y, z, 0.0, 0.0, 0.0, sprites.get(random));
        // The entity id arrives as a double in the x-speed argument; rounding restores the int.
        this.entityId = (int) Math.round(encodedEntityId);
        this.sprites = sprites;
        this.hasPhysics = false;
        this.gravity = 0.0F;
        this.friction = 1.0F;
        // The glow never ages out; it ends only through releaseAndRemove.
        this.lifetime = Integer.MAX_VALUE;
        this.baseSize = 0.42F;
        this.quadSize = baseSize;
        this.setColor(0.30F, 1.0F, 0.67F);
        this.setAlpha(1.0F);
        // Registering here replaces any earlier entry for the same id.
        LIVE_ANCHORS.put(this.entityId, this);
        // Seeds the staleness check in spawnAnchoredGlow, which can run before this particle's
        // first tick.
        this.lastTickTime = level.getGameTime();
        this.updateAnchorPosition();
    }

    /**
     * Returns without spawning when there is no level, when a current glow already holds the id,
     * or when the entity is not loaded. The spawn position is only a start, because the
     * constructor overwrites it through updateAnchorPosition.
     */
    public static void spawnAnchoredGlow(Minecraft client, int entityId) {
        if (client.level == null) {
            return;
        }
        ShosenAuraParticle owner = LIVE_ANCHORS.get(entityId);
        // A live glow is first ticked within two game ticks of creation and then every tick; one
        // from another level or not ticked since was dropped by the particle engine.
        if (owner != null && (owner.level != client.level
                || client.level.getGameTime() - owner.lastTickTime > 2L)) {
            LIVE_ANCHORS.remove(entityId);
        }
        if (LIVE_ANCHORS.containsKey(entityId)) {
            return;
        }
        Entity entity = client.level.getEntity(entityId);
        if (entity == null) {
            return;
        }
        client.level.addParticle(
                ModParticles.SHOSEN_AURA,
                entity.getX(),
                entity.getY() + 1.05D,
                entity.getZ(),
                entity.getId(),
                0.0D,
                0.0D
        );
    }

    @Override
    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        this.age++;
        // Age drives the bob in updateAnchorPosition, and lastTickTime tells spawnAnchoredGlow
        // that this glow is still being ticked.
        this.lastTickTime = this.level.getGameTime();

        Entity entity = this.level.getEntity(this.entityId);
        if (!(entity instanceof LivingEntity living)
                || !living.isAlive()
                || !HandSealInput.isShosenActive(living.getUUID())) {
            releaseAndRemove();
            return;
        }

        updateAnchorPosition();
        this.quadSize = baseSize;
        this.setAlpha(1.0F);
    }

    private void updateAnchorPosition() {
        Entity entity = this.level.getEntity(this.entityId);
        // If the id no longer resolves to a living entity, the previous position is kept.
        if (!(entity instanceof LivingEntity living)) {
            return;
        }
        // Builds a forward vector from body yaw: 0° gives (0, 1) along +Z, and 90° gives (-1, 0).
        // The glow sits 0.49 blocks ahead, 0.98 up when crouching and 1.12 otherwise, and bobs by
        // ±0.0025 with a period of about 42 ticks.
        double yaw = Math.toRadians(living.yBodyRot);
        double forwardX = -Math.sin(yaw);
        double forwardZ = Math.cos(yaw);
        double forward = 0.49D;
        double height = living.isCrouching() ? 0.98D : 1.12D;
        double flameBob = Math.sin(this.age * 0.15D) * 0.0025D;
        this.x = living.getX() + forwardX * forward;
        this.y = living.getY() + height + flameBob;
        this.z = living.getZ() + forwardZ * forward;
        // Zero velocity means only this method moves the quad.
        this.xd = 0.0D;
        this.yd = 0.0D;
        this.zd = 0.0D;
    }

    private void releaseAndRemove() {
        // The flag limits map removal to once per particle, even if this is called again.
        if (!released) {
            released = true;
            // A newer glow may hold the id by now; it keeps it.
            LIVE_ANCHORS.remove(this.entityId, this);
        }
        this.remove();
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(
                SimpleParticleType options,
                ClientLevel level,
                double x,
                double y,
                double z,
                double xSpeed,
                double ySpeed,
                double zSpeed,
                RandomSource random
        ) {
            // xSpeed carries the encoded entity id; the y and z speeds are ignored.
            return new ShosenAuraParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites, random);
        }
    }
}
