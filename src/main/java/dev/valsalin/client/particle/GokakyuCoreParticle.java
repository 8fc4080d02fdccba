package dev.valsalin.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

public final class GokakyuCoreParticle extends SingleQuadParticle {
    private final float baseSize;
    private final float baseAlpha;

    private GokakyuCoreParticle(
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
        // The fireball respawns its lobes every tick while it moves 0.88 blocks, so each lobe
        // lives only 3 to 5 ticks and leaves a short glowing wake.
        this.lifetime = 3 + random.nextInt(3);
        // Lobes sit about 3.3 blocks apart, so a base size of 1.7 to 2.1 (3.4 to 4.2 blocks
        // across) lets neighbours overlap into one ball.
        this.baseSize = 1.70F + random.nextFloat() * 0.40F;
        this.baseAlpha = 0.82F + random.nextFloat() * 0.12F;
        this.quadSize = baseSize;
        this.hasPhysics = false;
        this.gravity = 0.0F;
        this.friction = 0.90F;
        this.setSize(0.05F, 0.05F);
        // Lobes and banks are sent with a speed of 0 and stay where they were placed.
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;

        float jitter = random.nextFloat() * 0.12F;
        this.setColor(1.0F, 0.58F + jitter, 0.12F + jitter * 0.5F);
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
        this.xd *= friction;
        this.yd *= friction;
        this.zd *= friction;

        float progress = (float) this.age / this.lifetime;
        // Shrinks to 75% and fades out linearly over the short life.
        this.quadSize = baseSize * (1.0F - progress * 0.25F);
        this.setAlpha(baseAlpha * Math.max(0.0F, 1.0F - progress));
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
            return new GokakyuCoreParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites, random);
        }
    }
}
