/*
 * Client-side smoke puff: a grey translucent quad that bursts out, hangs, slowly settles, and
 * slides to a stop on the ground. It then shrinks and fades near the end of its 130 to 150 tick
 * life. tick runs an initial 12-tick burst phase followed by a settling phase, and both key size
 * and alpha to age divided by lifetime.
 */
package dev.valsalin.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

public final class SmokePuffParticle extends SingleQuadParticle {
    private final SpriteSet sprites;
    private final float baseSize;

    private SmokePuffParticle(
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
        // Upward speed is capped at 0.001 so the puff does not rise.
        super(level, x, y, z, xSpeed, Math.min(ySpeed, 0.001), zSpeed, sprites.get(random));
        this.sprites = sprites;
        this.lifetime = 130 + random.nextInt(21);
        // baseSize is 0.90 to 1.20; the puff starts at 82% of it.
        this.baseSize = 0.90F + random.nextFloat() * 0.30F;
        this.quadSize = baseSize * 0.82F;
        // Collision stops the puff at blocks. move updates onGround, which tick reads.
        this.hasPhysics = true;
        this.friction = 0.94F;
        this.gravity = 0.0F;
        this.setSize(0.08F, 0.08F);

        float shade = 0.82F + random.nextFloat() * 0.14F;
        this.setColor(shade, shade, shade);
        this.setAlpha(0.98F);
        this.setSpriteFromAge(sprites);
        // Re-applies the cap to the velocity as the superclass constructor left it.
        this.yd = Math.min(this.yd, 0.001);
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

        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }

        float progress = (float) this.age / this.lifetime;
        if (this.age <= 12) {
            // Initial burst: spread slows and vertical motion is damped quickly while the puff grows.
            this.xd *= 0.90;
            this.zd *= 0.90;
            this.yd *= 0.25;
            // The puff grows back to full size by age 12; for example, age 6 gives 0.91 of
            // baseSize.
            this.quadSize = baseSize * (0.82F + 0.18F * (this.age / 12.0F));
        } else {
            this.xd *= 0.965;
            this.zd *= 0.965;
            if (!this.onGround) {
                // Smoke hangs in the air for a moment before slowly settling toward the ground.
                double settling = progress < 0.35F ? 0.00035 : 0.0011;
                // Fall speed gains 0.00035 per tick before 35% of life and 0.0011 per tick after,
                // and never exceeds 0.022 downward.
                this.yd = Math.max(this.yd - settling, -0.022);
            } else {
                // On the ground the puff stops falling and slides to a halt under an extra 0.82
                // damping each tick.
                this.yd = 0.0;
                this.xd *= 0.82;
                this.zd *= 0.82;
            }
            if (progress > 0.82F) {
                // Shrinks over the last 18% of life, down to 82% of baseSize. Progress 0.91 gives
                // end 0.5 and size 0.91 of baseSize.
                float end = (progress - 0.82F) / 0.18F;
                this.quadSize = baseSize * (1.0F - end * 0.18F);
            } else {
                this.quadSize = baseSize;
            }
        }

        this.move(this.xd, this.yd, this.zd);
        if (this.onGround) {
            // Clears vertical speed after landing, so settling starts from zero if the puff leaves
            // the ground.
            this.yd = 0.0;
        }
        this.setSpriteFromAge(this.sprites);

        if (progress < 0.78F) {
            this.setAlpha(0.98F);
        } else {
            // Fades linearly from 0.98 after 78% of life; progress 0.89 gives fade 0.5 and alpha
            // 0.49.
            float fade = (progress - 0.78F) / 0.22F;
            this.setAlpha(Math.max(0.0F, 0.98F * (1.0F - fade)));
        }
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
            return new SmokePuffParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites, random);
        }
    }
}
