/*
 * Client-side mist particle: a large, faint, slightly blue-white translucent quad that drifts
 * slowly, grows about a fifth over its life, and fades in and out. The constructor randomizes
 * lifetime, size, opacity, tint and drift. tick derives size, sprite frame and alpha from age
 * divided by lifetime, and removes the particle once age passes lifetime.
 */
package dev.valsalin.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

public final class KirigakureMistParticle extends SingleQuadParticle {
    private final SpriteSet sprites;
    private final float baseSize;
    private final float baseAlpha;

    private KirigakureMistParticle(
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
        this.sprites = sprites;
        // Lifetime is 78 to 120 ticks. baseSize (1.65 to 2.90) and baseAlpha (0.30 to 0.46) are
        // the fixed values that tick scales from.
        this.lifetime = 78 + random.nextInt(43);
        this.baseSize = 1.65F + random.nextFloat() * 1.25F;
        this.baseAlpha = 0.30F + random.nextFloat() * 0.16F;
        this.quadSize = baseSize;
        this.hasPhysics = false;
        this.gravity = 0.0F;
        this.friction = 0.985F;
        this.setSize(0.05F, 0.05F);
        // Keeps only part of the given speed (35% sideways, 12% vertically) plus a random drift of
        // at most ±0.003 sideways and ±0.00125 vertically, so the mist spreads slowly around its
        // spawn point.
        this.xd = xSpeed * 0.35 + (random.nextDouble() - 0.5) * 0.006;
        this.yd = ySpeed * 0.12 + (random.nextDouble() - 0.5) * 0.0025;
        this.zd = zSpeed * 0.35 + (random.nextDouble() - 0.5) * 0.006;

        // Grey shade of 0.88 to 0.98, with blue 0.025 higher but capped at 1.0.
        float shade = 0.88F + random.nextFloat() * 0.10F;
        this.setColor(shade, shade, Math.min(1.0F, shade + 0.025F));
        this.setAlpha(baseAlpha);
        this.setSpriteFromAge(sprites);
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

        // The check reads age before the increment, so the particle ticks while age is below
        // lifetime and is removed on the tick after.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }

        // Motion is damped here, not by the superclass; vertical speed decays faster (0.975) than
        // horizontal speed (0.985).
        this.move(this.xd, this.yd, this.zd);
        this.xd *= 0.985;
        this.yd *= 0.975;
        this.zd *= 0.985;

        float progress = (float) this.age / this.lifetime;
        this.quadSize = baseSize * (1.0F + progress * 0.20F);
        this.setSpriteFromAge(this.sprites);

        // Alpha ramps in over the first 10% of life and out over the last 28%. With lifetime 100,
        // age 5 gives fadeIn 0.5, and age 86 gives fadeOut 0.14 / 0.28 = 0.5.
        float fadeIn = Math.min(1.0F, progress / 0.10F);
        float fadeOut = progress < 0.72F ? 1.0F : Math.max(0.0F, (1.0F - progress) / 0.28F);
        this.setAlpha(baseAlpha * fadeIn * fadeOut);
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
            return new KirigakureMistParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites, random);
        }
    }
}
