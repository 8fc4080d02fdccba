package dev.valsalin.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

public final class AmigumoSparkParticle extends SingleQuadParticle {
    private final float baseSize;
    private final float baseAlpha;

    private AmigumoSparkParticle(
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
        // Lifetime is 6 to 10 ticks.
        this.lifetime = 6 + random.nextInt(5);
        this.baseSize = 0.08F + random.nextFloat() * 0.07F;
        this.baseAlpha = 0.85F + random.nextFloat() * 0.15F;
        this.quadSize = baseSize;
        this.hasPhysics = false;
        this.gravity = 0.0F;
        this.friction = 0.85F;
        this.setSize(0.01F, 0.01F);
        // Web sparks are sent with no speed and stay on the ground where they were placed; the
        // impact bursts pass speeds up to 0.035, which the strong friction stops within a few
        // ticks.
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;

        // Two electric shades: pale yellow-white and light blue.
        if (random.nextInt(3) == 0) {
            this.setColor(1.0F, 0.96F, 0.62F);
        } else {
            this.setColor(0.60F, 0.84F, 1.0F);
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

        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }

        this.move(this.xd, this.yd, this.zd);
        // Friction 0.85 per tick leaves about 20% of the speed after 10 ticks.
        this.xd *= friction;
        this.yd *= friction;
        this.zd *= friction;

        float progress = (float) this.age / this.lifetime;
        // Alternate ticks flicker down to 50%.
        float flicker = (this.age & 1) == 0 ? 1.0F : 0.50F;
        this.quadSize = baseSize * (1.0F - progress * 0.30F);
        // Fades over the last 40%.
        float fade = progress < 0.60F ? 1.0F : Math.max(0.0F, (1.0F - progress) / 0.40F);
        this.setAlpha(baseAlpha * flicker * fade);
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
            return new AmigumoSparkParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites, random);
        }
    }
}
