/*
 * Short blue water-stream quad that keeps its given speed and slows by 1.5% per tick. It swells
 * slightly and fades over its last 28%, then is removed after 7 to 10 ticks. Each particle picks
 * one of two blue tints with a small random lift. Provider supplies the sprite set and a scale
 * multiplier, which defaults to 1.0.
 */
package dev.valsalin.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

public final class SuitonStreamParticle extends SingleQuadParticle {
    private final float baseSize;
    private final float baseAlpha;

    private SuitonStreamParticle(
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
        this.lifetime = 7 + random.nextInt(4);
        // baseSize is 0.42 to 0.76 times scaleMultiplier; baseAlpha is 0.82 to 0.98.
        this.baseSize = (0.42F + random.nextFloat() * 0.34F) * scaleMultiplier;
        this.baseAlpha = 0.82F + random.nextFloat() * 0.16F;
        this.quadSize = baseSize;
        this.hasPhysics = false;
        this.gravity = 0.0F;
        this.friction = 0.985F;
        this.setSize(0.03F, 0.03F);
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;

        // Palette 0 is a deep blue whose three channels all rise by jitter (0 to 0.07). Palette 1
        // is lighter, with blue fixed at 0.98.
        int palette = random.nextInt(2);
        float jitter = random.nextFloat() * 0.07F;
        if (palette == 0) {
            this.setColor(0.05F + jitter, 0.28F + jitter, 0.88F + jitter);
        } else {
            this.setColor(0.10F + jitter, 0.56F + jitter, 0.98F);
        }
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
        // Size grows from 0.96 to 1.10 of baseSize. With lifetime 10, age 9 gives progress 0.9 and
        // fade 1 - 0.18 / 0.28 ≈ 0.36.
        this.quadSize = baseSize * (0.96F + progress * 0.14F);
        float fade = progress < 0.72F ? 1.0F : Math.max(0.0F, 1.0F - (progress - 0.72F) / 0.28F);
        this.setAlpha(baseAlpha * fade);
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        private final float scaleMultiplier;

        public Provider(SpriteSet sprites) {
            // Without a multiplier, particles keep their base size range.
            this(sprites, 1.0F);
        }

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
            return new SuitonStreamParticle(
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
