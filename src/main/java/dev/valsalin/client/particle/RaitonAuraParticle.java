package dev.valsalin.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

public final class RaitonAuraParticle extends SingleQuadParticle {
    private final float baseSize;
    private final float baseAlpha;

    private RaitonAuraParticle(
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
        // One glow is spawned per tick at the body's centre, so each lives only 3 to 4 ticks and
        // about four overlap at any moment.
        this.lifetime = 3 + random.nextInt(2);
        // Base size 0.85 to 1.05 covers a standing player's body around its centre.
        this.baseSize = 0.85F + random.nextFloat() * 0.20F;
        this.baseAlpha = 0.22F + random.nextFloat() * 0.10F;
        this.quadSize = baseSize;
        this.hasPhysics = false;
        this.gravity = 0.0F;
        this.friction = 1.0F;
        this.setSize(0.02F, 0.02F);
        // RaitonChakuraModeClient passes zero velocity; the glow stays where it was spawned and
        // the next tick's glow follows the player.
        this.xd = 0.0;
        this.yd = 0.0;
        this.zd = 0.0;

        // Pale electric blue-white.
        float jitter = random.nextFloat() * 0.08F;
        this.setColor(0.72F + jitter, 0.86F + jitter, 1.0F);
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

        float progress = (float) this.age / this.lifetime;
        // Alternate ticks flicker down to 55% so the glow crackles instead of sitting still.
        float flicker = (this.age & 1) == 0 ? 1.0F : 0.55F;
        // Shrinks by up to 15% and fades out linearly over the short life.
        this.quadSize = baseSize * (1.0F - progress * 0.15F);
        this.setAlpha(baseAlpha * flicker * Math.max(0.0F, 1.0F - progress));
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
            return new RaitonAuraParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites, random);
        }
    }
}
