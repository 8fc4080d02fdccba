/*
 * Client-side orange streaks for the Bakuton Jiraiken punch. The Provider creates one per spawn.
 * Each tick then carries the streak along the caller's velocity, brakes it hard, swells it and
 * fades it over a life of a few ticks. It stores no sprite set, so it keeps the one sprite picked
 * at random here for its whole life.
 */
package dev.valsalin.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

public final class BakutonJiraikenBurstParticle extends SingleQuadParticle {
    private final float baseSize;
    private final float baseAlpha;

    private BakutonJiraikenBurstParticle(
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
        // The sprite chosen here is never changed by tick.
        super(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites.get(random));
        // A short streak of 5 to 7 ticks.
        this.lifetime = 5 + random.nextInt(3);
        this.baseSize = 0.24F + random.nextFloat() * 0.14F;
        this.baseAlpha = 0.90F + random.nextFloat() * 0.10F;
        this.quadSize = baseSize;
        // With physics off, move does not collide with blocks, so a streak moving at nearly a
        // block per tick is not stopped by terrain.
        this.hasPhysics = false;
        this.gravity = 0.0F;
        this.friction = 0.80F;
        this.setSize(0.02F, 0.02F);
        // The caller's exact velocity is kept: 0.84 to 1.02 blocks per tick forward from the fist.
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;

        // Blast orange to yellow; green varies by up to 0.30.
        float heat = random.nextFloat() * 0.30F;
        // Blue rises at half the rate of green, so at full heat the colour is 1.0, 0.82, 0.31.
        this.setColor(1.0F, 0.52F + heat, 0.16F + heat * 0.5F);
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

        // Removal is checked on the age before the increment. A lifetime of 5 gives 5 live ticks,
        // and the last is at progress 1.0 with zero alpha.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }

        this.move(this.xd, this.yd, this.zd);
        // Friction 0.80 per tick: a streak launched at 0.93 covers about 3.4 blocks in 6 ticks.
        this.xd *= friction;
        this.yd *= friction;
        this.zd *= friction;

        float progress = (float) this.age / this.lifetime;
        // Swells to 150% as it slows.
        this.quadSize = baseSize * (1.0F + progress * 0.50F);
        // Fades over the last half.
        float fade = progress < 0.50F ? 1.0F : Math.max(0.0F, (1.0F - progress) / 0.50F);
        // Example: in a 6-tick life, age 4 gives progress 0.67 and a fade of about 0.33 / 0.5 =
        // 0.67.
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
            // Each call builds a fresh particle from the provider's sprite set, which the particle
            // samples only once.
            return new BakutonJiraikenBurstParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites, random);
        }
    }
}
