/*
 * Client particle for a gold chain spark. The Provider builds one per spawn from the shared sprite
 * set. The constructor fixes a random size, lifetime and gold shade and keeps the caller's
 * velocity. Each tick then moves the particle, slows it and fades its alpha until it is removed.
 */
package dev.valsalin.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

public final class UzumakiChainLinkParticle extends SingleQuadParticle {
    private final float baseSize;
    private final float baseAlpha;

    private UzumakiChainLinkParticle(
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
        // Lifetime is 20 to 29 ticks.
        this.lifetime = 20 + random.nextInt(10);
        // The size is drawn once, from 0.16 to 0.22, and tick never changes quadSize.
        this.baseSize = 0.16F + random.nextFloat() * 0.06F;
        this.baseAlpha = 0.90F;
        this.quadSize = baseSize;
        this.hasPhysics = false;
        this.gravity = 0.0F;
        // Speed is multiplied by 0.92 each tick, so about 43% of it is left after 10 ticks.
        this.friction = 0.92F;
        this.setSize(0.02F, 0.02F);
        // The caller's exact velocity replaces whatever the base constructor set.
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;

        // The gold of the chain aura ribbons (0xDA, 0xB5, 0x4E), brightened by up to 0.08.
        float shade = random.nextFloat() * 0.08F;
        this.setColor(0.85F + shade, 0.71F + shade, 0.31F + shade);
        this.setAlpha(baseAlpha);
    }

    @Override
    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    @Override
    public void tick() {
        // The old position is saved before moving so rendering can interpolate between the two
        // positions.
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;

        // age is compared before it is incremented. With lifetime 20, the tick that finds age 20
        // removes the particle, so the last visible age is 20.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }

        this.move(this.xd, this.yd, this.zd);
        this.xd *= friction;
        this.yd *= friction;
        this.zd *= friction;

        float progress = (float) this.age / this.lifetime;
        // Fades over the last 30%, keeping its size.
        float fade = progress < 0.70F ? 1.0F : Math.max(0.0F, (1.0F - progress) / 0.30F);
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
            // The sprite is picked from the set at random for each new particle.
            return new UzumakiChainLinkParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites, random);
        }
    }
}
