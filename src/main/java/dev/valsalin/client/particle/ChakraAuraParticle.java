package dev.valsalin.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

public final class ChakraAuraParticle extends SingleQuadParticle {
    private final float baseSize;
    private final float baseAlpha;

    private ChakraAuraParticle(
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
        // Lifetime is 12 to 19 ticks.
        this.lifetime = 12 + random.nextInt(8);
        this.baseSize = 0.10F + random.nextFloat() * 0.06F;
        this.baseAlpha = 0.70F + random.nextFloat() * 0.20F;
        this.quadSize = baseSize;
        this.hasPhysics = false;
        this.gravity = 0.0F;
        this.friction = 0.98F;
        this.setSize(0.02F, 0.02F);
        // The charging aura is sent with a speed of 0, so the particle arrives at rest. It makes
        // its own slow rise of 0.004 to 0.010 per tick, with a faint sideways wander, so the
        // shell around the player streams upward.
        this.xd = (random.nextDouble() - 0.5) * 0.004;
        this.yd = 0.004 + random.nextDouble() * 0.006;
        this.zd = (random.nextDouble() - 0.5) * 0.004;

        // Light chakra blue; the jitter of up to 0.10 keeps red and green well below blue.
        float jitter = random.nextFloat() * 0.10F;
        this.setColor(0.28F + jitter, 0.62F + jitter, 1.0F);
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
        // Shrinks to 40% of the base size as it rises, so each wisp thins out at the top.
        this.quadSize = baseSize * (1.0F - progress * 0.60F);
        // Ramps in over the first 15% and out over the last 40%.
        float fadeIn = Math.min(1.0F, progress / 0.15F);
        float fadeOut = progress < 0.60F ? 1.0F : Math.max(0.0F, (1.0F - progress) / 0.40F);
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
            return new ChakraAuraParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites, random);
        }
    }
}
