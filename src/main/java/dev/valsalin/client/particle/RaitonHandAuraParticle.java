/*
 * Small blue-white sparks for a hand aura. The Provider builds one spark per spawn request, and
 * the constructor fixes a random sprite, size, opacity, colour and the caller's velocity. tick()
 * then drifts the spark under friction while it shrinks and flickers until removal. Base size and
 * opacity are stored once, so each tick scales from them instead of compounding.
 */
package dev.valsalin.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

public final class RaitonHandAuraParticle extends SingleQuadParticle {
    private final float baseSize;
    private final float baseAlpha;

    private RaitonHandAuraParticle(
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
        // The sprite is chosen once here and never changed, so each spark keeps one random frame
        // for its whole life.
        super(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites.get(random));
        // Eight to ten are spawned per tick at the hand, so each lives only 3 to 5 ticks.
        this.lifetime = 3 + random.nextInt(3);
        this.baseSize = 0.06F + random.nextFloat() * 0.06F;
        this.baseAlpha = 0.80F + random.nextFloat() * 0.18F;
        this.quadSize = baseSize;
        // With physics off, move() skips block collision, so sparks near the hand are not stopped
        // by walls.
        this.hasPhysics = false;
        this.gravity = 0.0F;
        this.friction = 0.90F;
        this.setSize(0.01F, 0.01F);
        // The caller's exact velocity is kept: ±0.004 sideways and -0.0009 to 0.0051 up, a slight
        // upward crackle around the hand.
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;

        // Bright blue-white; half of them are almost pure white.
        if (random.nextBoolean()) {
            this.setColor(0.55F, 0.80F, 1.0F);
        } else {
            this.setColor(0.92F, 0.96F, 1.0F);
        }
        this.setAlpha(baseAlpha);
    }

    @Override
    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    @Override
    public void tick() {
        // The previous position is saved before moving so rendering can interpolate between the
        // last tick and this one.
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;

        // The age is compared before it increments, so a lifetime of 4 gives four visible updates
        // with ages 1 to 4 and removal on the fifth tick.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }

        this.move(this.xd, this.yd, this.zd);
        // Friction is applied after the move, so the first step uses the full spawn velocity and
        // each later step is 10% slower.
        this.xd *= friction;
        this.yd *= friction;
        this.zd *= friction;

        float progress = (float) this.age / this.lifetime;
        // Alternate ticks flicker down to 60%.
        float flicker = (this.age & 1) == 0 ? 1.0F : 0.60F;
        // Shrinks to 60% and fades out linearly.
        this.quadSize = baseSize * (1.0F - progress * 0.40F);
        // For lifetime 4 the alpha factors run 0.45, 0.5, 0.15 and 0, and the sizes 0.9, 0.8, 0.7
        // and 0.6 of base, so the last update is already invisible.
        this.setAlpha(baseAlpha * flicker * Math.max(0.0F, 1.0F - progress));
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
            return new RaitonHandAuraParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites, random);
        }
    }
}
