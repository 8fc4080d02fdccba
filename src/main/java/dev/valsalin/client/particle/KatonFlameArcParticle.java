package dev.valsalin.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

public final class KatonFlameArcParticle extends SingleQuadParticle {
    /**
     * Gokakyu's perimeter arcs sit about 4.15 blocks from the fireball's centre, so the plain arc
     * is large.
     */
    private static final float ARC_SCALE = 1.0F;
    /**
     * Hosenka's comet trail lies within 0.72 blocks behind a small fireball.
     */
    private static final float HOSENKA_SCALE = 0.30F;
    /**
     * The dragon head's aura rows sit about 2 to 3 blocks out from its centre.
     */
    private static final float DRAGON_SCALE = 0.70F;

    private final SpriteSet sprites;
    private final float baseSize;
    private final float baseAlpha;

    private KatonFlameArcParticle(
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
        this.sprites = sprites;
        // Lifetime is 6 to 9 ticks. Most callers respawn the arcs every tick around a moving
        // fireball or head, so each arc only has to bridge a few ticks.
        this.lifetime = 6 + random.nextInt(4);
        // Base size is 1.2 to 1.6 times the provider's multiplier; for Hosenka that is 0.36 to
        // 0.48.
        this.baseSize = (1.2F + random.nextFloat() * 0.40F) * scaleMultiplier;
        this.baseAlpha = 0.80F + random.nextFloat() * 0.16F;
        this.quadSize = baseSize;
        this.hasPhysics = false;
        this.gravity = 0.0F;
        this.friction = 0.92F;
        this.setSize(0.04F, 0.04F);
        // The caller's exact velocity is kept: at rest for the auras and the arcs placed around a
        // fireball, the 1.35 to 1.8 of an ignited Daitoppa, or the spread speed of a burst.
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;

        // Orange with a shade of up to 0.14 toward yellow.
        float heat = random.nextFloat() * 0.14F;
        this.setColor(1.0F, 0.42F + heat, 0.08F + heat * 0.5F);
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
        // Friction 0.92 per tick, plus a lift of 0.002 per tick so the flames lick upward.
        this.xd *= friction;
        this.yd = this.yd * friction + 0.002;
        this.zd *= friction;

        float progress = (float) this.age / this.lifetime;
        // Flares to 115% at mid-life and ends at 85%.
        this.quadSize = progress < 0.5F
                ? baseSize * (1.0F + progress * 0.30F)
                : baseSize * (1.15F - (progress - 0.5F) * 0.60F);
        this.setSpriteFromAge(this.sprites);
        // Fades over the last 40%.
        float fade = progress < 0.60F ? 1.0F : Math.max(0.0F, (1.0F - progress) / 0.40F);
        this.setAlpha(baseAlpha * fade);
    }

    private static Particle create(
            SpriteSet sprites,
            float scaleMultiplier,
            ClientLevel level,
            double x,
            double y,
            double z,
            double xSpeed,
            double ySpeed,
            double zSpeed,
            RandomSource random
    ) {
        return new KatonFlameArcParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites, random, scaleMultiplier);
    }

    /**
     * Plain flame arc: Gokakyu, Goka Mekkyaku, an ignited Daitoppa and the dragon head's impact.
     */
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
            return create(sprites, ARC_SCALE, level, x, y, z, xSpeed, ySpeed, zSpeed, random);
        }
    }

    /**
     * Small flame aura for Hosenka's comet trail and the genin and nukenin fire projectiles.
     */
    public static final class HosenkaProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public HosenkaProvider(SpriteSet sprites) {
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
            return create(sprites, HOSENKA_SCALE, level, x, y, z, xSpeed, ySpeed, zSpeed, random);
        }
    }

    /**
     * Mid-sized flame aura around the Katon dragon head's tail rows.
     */
    public static final class DragonProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public DragonProvider(SpriteSet sprites) {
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
            return create(sprites, DRAGON_SCALE, level, x, y, z, xSpeed, ySpeed, zSpeed, random);
        }
    }
}
