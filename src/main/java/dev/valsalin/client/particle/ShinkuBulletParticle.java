/*
 * Trail puffs for a fast projectile. Each puff is launched along the bullet's path with the
 * caller's velocity, slowed hard by friction so it lags behind the head, and it grows while fading
 * linearly. The Provider makes one per spawn request. The constructor fixes a random size,
 * opacity, near-white shade and single sprite, and tick() derives size and alpha from age over
 * lifetime.
 */
package dev.valsalin.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

public final class ShinkuBulletParticle extends SingleQuadParticle {
    private final float baseSize;
    private final float baseAlpha;

    private ShinkuBulletParticle(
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
        // Lifetime is 4 to 6 ticks; the bullet respawns its trail every tick.
        this.lifetime = 4 + random.nextInt(3);
        this.baseSize = 0.12F + random.nextFloat() * 0.10F;
        this.baseAlpha = 0.70F + random.nextFloat() * 0.20F;
        this.quadSize = baseSize;
        this.hasPhysics = false;
        this.gravity = 0.0F;
        this.friction = 0.82F;
        this.setSize(0.02F, 0.02F);
        // The caller's exact velocity is kept: 0.46 to 0.67 along the bullet's path for the
        // trail, which the friction slows so the trail falls behind the head.
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;

        float shade = 0.86F + random.nextFloat() * 0.12F;
        // Green sits 0.04 above red and is capped at 1.0, since the shade can reach 0.98; blue
        // stays full, which gives a faint blue tint.
        this.setColor(shade, Math.min(1.0F, shade + 0.04F), 1.0F);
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

        // The age is checked before it increments, so ages 1 to lifetime are shown and the
        // particle is removed on the following tick.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }

        // Collision is off, so the trail passes through blocks instead of stopping at walls.
        this.move(this.xd, this.yd, this.zd);
        // Friction 0.82 per tick: a trail particle sent at 0.55 travels about 1.6 blocks in 5
        // ticks.
        this.xd *= friction;
        this.yd *= friction;
        this.zd *= friction;

        float progress = (float) this.age / this.lifetime;
        // Grows to 140% and fades out linearly.
        this.quadSize = baseSize * (1.0F + progress * 0.40F);
        // For lifetime 5 the alpha factor falls 0.8, 0.6, 0.4, 0.2 and 0, while the size rises to
        // 1.08, 1.16, 1.24, 1.32 and 1.40 of base.
        this.setAlpha(baseAlpha * Math.max(0.0F, 1.0F - progress));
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
            return new ShinkuBulletParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites, random);
        }
    }
}
