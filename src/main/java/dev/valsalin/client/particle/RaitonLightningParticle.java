/*
 * Blue-white sparks that drift slowly with the caller's velocity, keep their size and opacity
 * early, then shrink and fade with a regular dimming beat. The Provider creates one per spawn
 * request. The constructor fixes a random size, opacity, tint and single sprite, and tick()
 * derives everything else from age over lifetime.
 */
package dev.valsalin.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

public final class RaitonLightningParticle extends SingleQuadParticle {
    private final float baseSize;
    private final float baseAlpha;

    private RaitonLightningParticle(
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
        // Lifetime is 4 to 7 ticks; a new spark appears every other tick.
        this.lifetime = 4 + random.nextInt(4);
        this.baseSize = 0.16F + random.nextFloat() * 0.12F;
        this.baseAlpha = 0.85F + random.nextFloat() * 0.15F;
        this.quadSize = baseSize;
        this.hasPhysics = false;
        this.gravity = 0.0F;
        this.friction = 0.96F;
        this.setSize(0.02F, 0.02F);
        // The caller's exact velocity is kept: ±0.004 sideways and a slow rise of 0.0018 to
        // 0.0044 per tick.
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;

        float jitter = random.nextFloat() * 0.10F;
        // Green gets half of red's jitter and blue stays at 1.0, so the tint moves toward white
        // without losing its blue.
        this.setColor(0.78F + jitter, 0.90F + jitter * 0.5F, 1.0F);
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

        // The age is compared before it increments, so ages 1 to lifetime are drawn and removal
        // comes one tick later.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }

        // Friction scales the velocity after each move, so after n ticks the speed is 0.96 to the
        // power n of the spawn speed.
        this.move(this.xd, this.yd, this.zd);
        this.xd *= friction;
        this.yd *= friction;
        this.zd *= friction;

        float progress = (float) this.age / this.lifetime;
        // Every third tick the spark dims to 35%, so it reads as a flickering arc.
        float flicker = this.age % 3 == 2 ? 0.35F : 1.0F;
        // Holds its size for the first half, then shrinks to 50%.
        this.quadSize = progress < 0.5F ? baseSize : baseSize * (1.5F - progress);
        // Fades over the last 40%.
        float fade = progress < 0.60F ? 1.0F : Math.max(0.0F, (1.0F - progress) / 0.40F);
        // With lifetime 5, progress runs from 0.2 to 1.0 and the flicker dims ages 2 and 5. The
        // alpha factors are 1, 0.35, about 1, 0.5 and 0, and the size goes base, base, 0.9, 0.7
        // and 0.5 of base.
        this.setAlpha(baseAlpha * flicker * fade);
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
            return new RaitonLightningParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites, random);
        }
    }
}
