/*
 * Client-side grey smoke puffs that drift from the Bakuton guard. The Provider makes one particle
 * per spawn with the shared sprite set. Each tick then moves the puff by the kept velocity, slows
 * it, grows it, advances its sprite frames by age and fades it out. Size and alpha on every tick
 * come from base values rolled once in the constructor.
 */
package dev.valsalin.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

public final class BakutonGuardSmokeParticle extends SingleQuadParticle {
    private final SpriteSet sprites;
    private final float baseSize;
    private final float baseAlpha;

    private BakutonGuardSmokeParticle(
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
        // Stored so tick can pick frames by age; the random sprite from super is replaced by the
        // age-0 frame at the end of the constructor.
        this.sprites = sprites;
        // Lifetime is 14 to 21 ticks.
        this.lifetime = 14 + random.nextInt(8);
        this.baseSize = 0.24F + random.nextFloat() * 0.14F;
        this.baseAlpha = 0.70F + random.nextFloat() * 0.16F;
        // Equals the growth formula in tick at progress 0, so there is no size jump on the first
        // tick.
        this.quadSize = baseSize;
        this.hasPhysics = false;
        this.gravity = 0.0F;
        this.friction = 0.94F;
        this.setSize(0.03F, 0.03F);
        // The caller's exact velocity is kept: 0.018 outward to the side of the chest and 0.012
        // up.
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;

        float shade = 0.52F + random.nextFloat() * 0.16F;
        // The same value on all three channels keeps the smoke a neutral grey between 0.52 and
        // 0.68.
        this.setColor(shade, shade, shade);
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

        // The check uses the age before incrementing. A lifetime of 14 gives 14 live ticks, with
        // progress running from 1/14 up to 1.0, and alpha reaches 0 before removal.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }

        this.move(this.xd, this.yd, this.zd);
        // Friction 0.94 per tick: the 0.018 side drift carries the puff about 0.25 blocks out.
        this.xd *= friction;
        this.yd *= friction;
        this.zd *= friction;

        float progress = (float) this.age / this.lifetime;
        // Grows 60% over the life; a base of 0.3 ends at 0.48.
        this.quadSize = baseSize * (1.0F + progress * 0.60F);
        this.setSpriteFromAge(this.sprites);
        // Fades over the last 40%.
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
            return new BakutonGuardSmokeParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites, random);
        }
    }
}
