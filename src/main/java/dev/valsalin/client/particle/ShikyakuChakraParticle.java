package dev.valsalin.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

public final class ShikyakuChakraParticle extends SingleQuadParticle {
    private final float baseSize;
    private final float baseAlpha;

    private ShikyakuChakraParticle(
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
        // Lifetime is 12 to 18 ticks.
        this.lifetime = 12 + random.nextInt(7);
        this.baseSize = 0.12F + random.nextFloat() * 0.08F;
        this.baseAlpha = 0.72F + random.nextFloat() * 0.20F;
        this.quadSize = baseSize;
        this.hasPhysics = false;
        this.gravity = 0.0F;
        this.friction = 0.94F;
        this.setSize(0.02F, 0.02F);
        // The caller's exact velocity replaces whatever the base constructor set: 0.007 to 0.017
        // outward and 0.006 to 0.018 up, so the aura drifts off the body.
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;

        // A light chakra aura: pale blue, brightened by up to 0.12 in red and green.
        float jitter = random.nextFloat() * 0.12F;
        this.setColor(0.52F + jitter, 0.78F + jitter, 1.0F);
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
        // Friction 0.94 per tick leaves about 54% of the speed after 10 ticks.
        this.xd *= friction;
        this.yd *= friction;
        this.zd *= friction;

        float progress = (float) this.age / this.lifetime;
        // Grows from 100% to 130% of the base size.
        this.quadSize = baseSize * (1.0F + progress * 0.30F);
        // Fades over the last 45%.
        float fade = progress < 0.55F ? 1.0F : Math.max(0.0F, (1.0F - progress) / 0.45F);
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
            return new ShikyakuChakraParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites, random);
        }
    }
}
