/*
 * Brief white translucent flash that travels at its given speed and slows by 3% per tick. It grows
 * slightly and fades over its last 30%, then is removed after 6 to 8 ticks. Provider carries a
 * scale multiplier, so particle types of different sizes can share this class. The sprite picked
 * at construction is kept for the whole life.
 */
package dev.valsalin.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

public final class SuidanhaParticle extends SingleQuadParticle {
    private final float baseSize;
    private final float baseAlpha;

    private SuidanhaParticle(
            ClientLevel level,
            double x,
            double y,
            double z,
            double xSpeed,
            double ySpeed,
            double zSpeed,
            SpriteSet sprites,
            RandomSource random,
            float scaleMultiplier
    ) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites.get(random));
        this.lifetime = 6 + random.nextInt(3);
        // baseSize is 0.88 to 1.08 times scaleMultiplier; baseAlpha is 0.88 to 0.98.
        this.baseSize = scaleMultiplier * (0.88F + random.nextFloat() * 0.20F);
        this.baseAlpha = 0.88F + random.nextFloat() * 0.10F;
        this.quadSize = baseSize;
        this.hasPhysics = false;
        this.gravity = 0.0F;
        this.friction = 0.97F;
        this.setSize(0.01F, 0.01F);
        // The given speed is used as is, so the spawner sets both direction and pace.
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;
        this.setColor(1.0F, 1.0F, 1.0F);
        this.setAlpha(baseAlpha);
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

        // Age is read before the increment, so the particle ticks while age is below lifetime.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }

        this.move(this.xd, this.yd, this.zd);
        // tick does not call the superclass, so friction is applied here.
        this.xd *= friction;
        this.yd *= friction;
        this.zd *= friction;
        float progress = (float) this.age / this.lifetime;
        // Size goes from 0.96 to 1.06 of baseSize. With lifetime 8, age 7 gives progress 0.875 and
        // fade 1 - 0.175 / 0.30 ≈ 0.42.
        this.quadSize = baseSize * (0.96F + progress * 0.10F);
        float fade = progress < 0.70F ? 1.0F : Math.max(0.0F, 1.0F - (progress - 0.70F) / 0.30F);
        this.setAlpha(baseAlpha * fade);
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        private final float scaleMultiplier;

        /**
         * scaleMultiplier sets the size of every particle this provider creates.
         */
        public Provider(SpriteSet sprites, float scaleMultiplier) {
            this.sprites = sprites;
            this.scaleMultiplier = scaleMultiplier;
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
            return new SuidanhaParticle(
                    level,
                    x,
                    y,
                    z,
                    xSpeed,
                    ySpeed,
                    zSpeed,
                    sprites,
                    random,
                    scaleMultiplier
            );
        }
    }
}
