package dev.valsalin.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

public final class TsugaSmokeParticle extends SingleQuadParticle {
    private final SpriteSet sprites;
    private final float baseSize;
    private final float baseAlpha;

    private TsugaSmokeParticle(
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
        // Lifetime is 18 to 28 ticks, so the trail behind a Tsuga spin clears within a second
        // and a half.
        this.lifetime = 18 + random.nextInt(11);
        this.baseSize = 0.42F + random.nextFloat() * 0.30F;
        this.baseAlpha = 0.78F + random.nextFloat() * 0.16F;
        this.quadSize = baseSize;
        this.hasPhysics = false;
        this.gravity = 0.0F;
        this.friction = 0.90F;
        this.setSize(0.05F, 0.05F);
        // The spawners pass a spread speed of 0.014 to 0.10; that speed is kept so the puffs
        // burst outward from the spin or dash.
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;

        float shade = 0.56F + random.nextFloat() * 0.16F;
        this.setColor(shade, shade, Math.min(1.0F, shade + 0.02F));
        this.setAlpha(baseAlpha);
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
        // Friction 0.90 per tick leaves about a third of the burst speed after 10 ticks, while a
        // lift of 0.0015 per tick lets the smoke drift up once it has slowed.
        this.xd *= friction;
        this.yd = this.yd * friction + 0.0015;
        this.zd *= friction;

        float progress = (float) this.age / this.lifetime;
        // The puff swells 45% over its life; a base of 0.5 ends at 0.725.
        this.quadSize = baseSize * (1.0F + progress * 0.45F);
        this.setSpriteFromAge(this.sprites);
        // Fades out over the last 40%; at progress 0.8 the alpha is half the base.
        float fade = progress < 0.60F ? 1.0F : Math.max(0.0F, (1.0F - progress) / 0.40F);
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
            return new TsugaSmokeParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites, random);
        }
    }
}
