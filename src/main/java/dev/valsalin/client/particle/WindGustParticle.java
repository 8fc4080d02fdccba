package dev.valsalin.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

public final class WindGustParticle extends SingleQuadParticle {
    private final SpriteSet sprites;
    private final float baseSize;
    private final float baseAlpha;

    private WindGustParticle(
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
        // Lifetime is 8 to 12 ticks.
        this.lifetime = 8 + random.nextInt(5);
        this.baseSize = 0.30F + random.nextFloat() * 0.22F;
        this.baseAlpha = 0.40F + random.nextFloat() * 0.18F;
        this.quadSize = baseSize;
        this.hasPhysics = false;
        this.gravity = 0.0F;
        this.friction = 0.96F;
        this.setSize(0.03F, 0.03F);
        // The caller's exact velocity is kept. It ranges from the tornado's spin and rise of
        // about 0.2 per tick to the 1.35 to 1.8 of a Daitoppa blast.
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;

        // Nearly white with a faint cool tint.
        float shade = 0.88F + random.nextFloat() * 0.10F;
        this.setColor(shade, Math.min(1.0F, shade + 0.03F), 1.0F);
        this.setAlpha(0.0F);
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

        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }

        this.move(this.xd, this.yd, this.zd);
        // Friction 0.96 per tick keeps about 66% of the speed after 10 ticks, so a gust sent at
        // 1.5 travels about 12 blocks before it fades.
        this.xd *= friction;
        this.yd *= friction;
        this.zd *= friction;

        float progress = (float) this.age / this.lifetime;
        // Stretches to 160% of the base size as it spreads out.
        this.quadSize = baseSize * (1.0F + progress * 0.60F);
        this.setSpriteFromAge(this.sprites);
        // Ramps in over the first 15% and out over the last 45%.
        float fadeIn = Math.min(1.0F, progress / 0.15F);
        float fadeOut = progress < 0.55F ? 1.0F : Math.max(0.0F, (1.0F - progress) / 0.45F);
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
            return new WindGustParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites, random);
        }
    }
}
