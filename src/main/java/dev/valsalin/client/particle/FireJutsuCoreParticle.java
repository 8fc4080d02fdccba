/*
 * Client-side bright core flashes for the fire jutsu. The Provider builds one per spawn from the
 * caller's position and velocity. Each tick then moves the core, slows it with friction, adds a
 * small upward lift, swells and then shrinks it, and fades it. It keeps the single sprite picked
 * at random in the constructor for its whole life.
 */
package dev.valsalin.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

public final class FireJutsuCoreParticle extends SingleQuadParticle {
    private final float baseSize;
    private final float baseAlpha;

    private FireJutsuCoreParticle(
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
        // Lifetime is 8 to 12 ticks.
        this.lifetime = 8 + random.nextInt(5);
        this.baseSize = 0.50F + random.nextFloat() * 0.30F;
        this.baseAlpha = 0.92F + random.nextFloat() * 0.08F;
        this.quadSize = baseSize;
        // With physics off, move does not collide with blocks, so a spreading burst passes through
        // terrain.
        this.hasPhysics = false;
        this.gravity = 0.0F;
        this.friction = 0.90F;
        this.setSize(0.04F, 0.04F);
        // The caller's exact velocity is kept: the impact bursts spread at 0.045 to 0.05, and the
        // Hosenka core is sent at rest and stays with the fireball's path.
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;

        // White-hot yellow core.
        float jitter = random.nextFloat() * 0.08F;
        // The same jitter lifts green and blue together, so the core ranges from 1.0, 0.88, 0.52
        // to 1.0, 0.96, 0.60.
        this.setColor(1.0F, 0.88F + jitter, 0.52F + jitter);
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

        // Checked on the pre-increment age. A lifetime of 8 gives 8 live ticks, and the last is at
        // progress 1.0 with zero alpha and 70% size.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }

        this.move(this.xd, this.yd, this.zd);
        this.xd *= friction;
        // Friction 0.90 plus a lift of 0.002 each tick. A core sent at rest gains 0.002, then
        // 0.0038, and so on, toward a limit of 0.02 per tick upward.
        this.yd = this.yd * friction + 0.002;
        this.zd *= friction;

        // Both size branches below give 1.2 times the base at progress 0.5, so the swell turns
        // into the shrink with no jump.
        float progress = (float) this.age / this.lifetime;
        // Swells 20% in the first half, then shrinks to 70%.
        this.quadSize = progress < 0.5F
                ? baseSize * (1.0F + progress * 0.40F)
                : baseSize * (1.2F - (progress - 0.5F) * 1.0F);
        // Fades over the last 40%.
        float fade = progress < 0.60F ? 1.0F : Math.max(0.0F, (1.0F - progress) / 0.40F);
        // Example: at progress 0.8 the fade is 0.2 / 0.4 = 0.5 of the base alpha.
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
            // Each spawn gets its own particle, and all of them draw from the provider's one
            // sprite set.
            return new FireJutsuCoreParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites, random);
        }
    }
}
