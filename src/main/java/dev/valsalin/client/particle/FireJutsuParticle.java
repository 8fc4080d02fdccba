package dev.valsalin.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

public final class FireJutsuParticle extends SingleQuadParticle {
    private final SpriteSet sprites;
    private final float baseSize;
    private final float baseAlpha;
    private final float startGreen;

    private FireJutsuParticle(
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
        // Lifetime is 10 to 16 ticks.
        this.lifetime = 10 + random.nextInt(7);
        this.baseSize = 0.34F + random.nextFloat() * 0.26F;
        this.baseAlpha = 0.86F + random.nextFloat() * 0.12F;
        this.quadSize = baseSize;
        this.hasPhysics = false;
        this.gravity = 0.0F;
        this.friction = 0.92F;
        this.setSize(0.03F, 0.03F);
        // The caller's exact velocity is kept: the forward wisps of 0.3 to 0.5, the Daitoppa
        // blast of up to 1.8, or the spread speed of a burst. Trail flames sent at rest only
        // rise.
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;

        // Starts yellow-orange; tick cools it toward red.
        this.startGreen = 0.62F + random.nextFloat() * 0.16F;
        this.setColor(1.0F, startGreen, 0.12F);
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
        // Friction 0.92 per tick, plus a lift of 0.003 per tick so slowed flames climb.
        this.xd *= friction;
        this.yd = this.yd * friction + 0.003;
        this.zd *= friction;

        float progress = (float) this.age / this.lifetime;
        // Green drops from its start toward 0.25 as the flame cools; for example, at progress
        // 0.5 a start of 0.70 is at 0.475.
        float green = 0.25F + (startGreen - 0.25F) * (1.0F - progress);
        this.setColor(1.0F, green, 0.12F);
        // Burns down to 45% of the base size.
        this.quadSize = baseSize * (1.0F - progress * 0.55F);
        this.setSpriteFromAge(this.sprites);
        // Fades over the last 35%.
        float fade = progress < 0.65F ? 1.0F : Math.max(0.0F, (1.0F - progress) / 0.35F);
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
            return new FireJutsuParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites, random);
        }
    }
}
