/*
 * A particle that flies in a straight line at the speed it was spawned with for 20 ticks, then
 * fades out near the end. The constructor rolls a random size, opacity and tint once. Each tick
 * moves the particle by that unchanged velocity and lowers its alpha. The nested Provider keeps
 * the sprite set and builds each particle from the spawn call. The one sprite is picked at spawn
 * and never changes, and the size stays fixed.
 */
package dev.valsalin.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

public final class WindBladeParticle extends SingleQuadParticle {
    private final float baseSize;
    private final float baseAlpha;

    private WindBladeParticle(
            ClientLevel level,
            double x,
            double y,
            double z,
            double xSpeed,
            double ySpeed,
            double zSpeed,
            SpriteSet sprites,
            RandomSource random
    ) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites.get(random));
        // The crescent is spawned once and its hit front advances 1.5 per tick for 20 ticks, so
        // the particles live those same 20 ticks.
        this.lifetime = 20;
        // Size ranges from 0.22 to 0.34 and base alpha from 0.62 to 0.82.
        this.baseSize = 0.22F + random.nextFloat() * 0.12F;
        this.baseAlpha = 0.62F + random.nextFloat() * 0.20F;
        this.quadSize = baseSize;
        this.hasPhysics = false;
        this.gravity = 0.0F;
        // No friction: the particles must keep pace with the front they draw.
        this.friction = 1.0F;
        this.setSize(0.02F, 0.02F);
        // tick never scales these, so the speed stays constant for the whole life.
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;

        // Pale cyan-white.
        float jitter = random.nextFloat() * 0.10F;
        // Red runs 0.80 to 0.90, green 0.94 to 0.99, and blue is always 1.
        this.setColor(0.80F + jitter, 0.94F + jitter * 0.5F, 1.0F);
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

        // Age is checked before the increment, so the particle moves on ages 0 to 19 and is
        // removed on the next tick.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }

        this.move(this.xd, this.yd, this.zd);

        float progress = (float) this.age / this.lifetime;
        // Fades over the last 25%, as the front reaches the end of its 30-block range.
        float fade = progress < 0.75F ? 1.0F : Math.max(0.0F, (1.0F - progress) / 0.25F);
        this.setAlpha(baseAlpha * fade);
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
            return new WindBladeParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites, random);
        }
    }
}
