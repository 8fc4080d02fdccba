package dev.valsalin.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

public final class ShosenHealParticle extends SingleQuadParticle {
    private final float baseSize;
    private final float baseAlpha;

    private ShosenHealParticle(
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
        // Lifetime is 16 to 25 ticks.
        this.lifetime = 16 + random.nextInt(10);
        this.baseSize = 0.09F + random.nextFloat() * 0.06F;
        this.baseAlpha = 0.75F + random.nextFloat() * 0.20F;
        this.quadSize = baseSize;
        this.hasPhysics = false;
        this.gravity = 0.0F;
        this.friction = 0.98F;
        this.setSize(0.02F, 0.02F);
        // The heal target's particles are sent with a speed of 0, so they arrive at rest. They
        // make their own slow rise of 0.003 to 0.008 per tick with a faint sideways drift, the
        // same range ShosenJutsu picks for them.
        this.xd = (random.nextDouble() - 0.5) * 0.005;
        this.yd = 0.003 + random.nextDouble() * 0.005;
        this.zd = (random.nextDouble() - 0.5) * 0.005;

        // The same green as the Shosen hand glow, brightened by up to 0.08 in red and blue.
        float jitter = random.nextFloat() * 0.08F;
        this.setColor(0.30F + jitter, 1.0F, 0.67F + jitter);
        this.setAlpha(0.0F);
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

        this.move(this.xd, this.yd, this.zd);
        this.xd *= friction;
        this.yd *= friction;
        this.zd *= friction;

        float progress = (float) this.age / this.lifetime;
        // Swells slightly, to 115% of the base size.
        this.quadSize = baseSize * (1.0F + progress * 0.15F);
        // Ramps in over the first 20% and out over the last 35%.
        float fadeIn = Math.min(1.0F, progress / 0.20F);
        float fadeOut = progress < 0.65F ? 1.0F : Math.max(0.0F, (1.0F - progress) / 0.35F);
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
            return new ShosenHealParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites, random);
        }
    }
}
