/*
 * Client-side dust puffs for the Bakuton blasts. The Provider builds one particle per spawn from
 * the caller's position and velocity. Each tick then moves the puff, slows it, grows it, steps its
 * sprite frames by age and fades it until age reaches lifetime. Base size and alpha are rolled
 * once in the constructor, and every per-tick size and alpha is scaled from them, so a value set
 * from outside is overwritten on the next tick.
 */
package dev.valsalin.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

public final class BakutonExplosionParticle extends SingleQuadParticle {
    private final SpriteSet sprites;
    private final float baseSize;
    private final float baseAlpha;

    private BakutonExplosionParticle(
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
        // Kept so tick can step the animation frames by age; the sprite picked at random in super
        // is replaced by the age-0 frame at the end of the constructor.
        this.sprites = sprites;
        // Lifetime is 22 to 33 ticks.
        this.lifetime = 22 + random.nextInt(12);
        this.baseSize = 0.60F + random.nextFloat() * 0.40F;
        this.baseAlpha = 0.82F + random.nextFloat() * 0.14F;
        // Starts at 70% so the first frame matches the billow formula in tick at progress 0, and
        // the puff does not jump in size.
        this.quadSize = baseSize * 0.70F;
        // With physics off, move does not collide with blocks, so the dust passes through terrain.
        this.hasPhysics = false;
        this.gravity = 0.0F;
        this.friction = 0.96F;
        this.setSize(0.05F, 0.05F);
        // The caller's exact velocity is kept: the rim ring rises at 0.01 to 0.045 per tick from
        // the ground.
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;

        // Warm dusty grey, a little brown.
        float shade = 0.46F + random.nextFloat() * 0.18F;
        // A shade of 0.46 to 0.64 gives red from 0.52 to 0.70 and blue from 0.44 to 0.62, so every
        // channel stays inside 0 to 1.
        this.setColor(shade + 0.06F, shade + 0.02F, shade - 0.02F);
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

        // Age is compared before it is incremented. A lifetime of 22 therefore gives 22 live
        // ticks, and the last one has progress 1.0, where the fade is already 0.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }

        this.move(this.xd, this.yd, this.zd);
        // Friction 0.96 per tick: a rise of 0.045 slows to about 0.015 over the life, so the
        // dust climbs at most about a block.
        this.xd *= friction;
        this.yd *= friction;
        this.zd *= friction;

        float progress = (float) this.age / this.lifetime;
        // Billows from 70% to 130% of the base size over the life.
        this.quadSize = baseSize * (0.70F + progress * 0.60F);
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
            return new BakutonExplosionParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites, random);
        }
    }
}
