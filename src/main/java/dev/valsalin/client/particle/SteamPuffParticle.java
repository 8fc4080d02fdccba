/*
 * White-grey steam puffs that burst outward with the caller's velocity, lose that speed to
 * friction, and rise under a small constant lift while swelling and fading. Each puff keeps its
 * sprite set and steps through the frames by age. For that reason the constructor and tick() both
 * call setSpriteFromAge, and only after lifetime has been set.
 */
package dev.valsalin.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

public final class SteamPuffParticle extends SingleQuadParticle {
    /**
     * Kept so tick() can pick the animation frame for the current age; the Provider passes its one
     * set to every puff it creates.
     */
    private final SpriteSet sprites;
    private final float baseSize;
    private final float baseAlpha;

    private SteamPuffParticle(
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
        // Lifetime is 24 to 37 ticks.
        this.lifetime = 24 + random.nextInt(14);
        this.baseSize = 0.50F + random.nextFloat() * 0.40F;
        this.baseAlpha = 0.50F + random.nextFloat() * 0.20F;
        this.quadSize = baseSize;
        this.hasPhysics = false;
        this.gravity = 0.0F;
        this.friction = 0.92F;
        this.setSize(0.05F, 0.05F);
        // The caller's spread speed of 0.025 to 0.055 is kept, so the cloud first puffs outward.
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;

        float shade = 0.90F + random.nextFloat() * 0.10F;
        // Equal red, green and blue between 0.90 and 1.0 give a neutral white-grey.
        this.setColor(shade, shade, shade);
        this.setAlpha(baseAlpha);
        // Replaces the random sprite from the super call with the frame for age 0, so the
        // animation starts at its beginning.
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

        // The age is checked before it increments, so ages 1 to lifetime are drawn and removal
        // follows one tick later.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }

        this.move(this.xd, this.yd, this.zd);
        // The outward puff dies away under friction while a lift of 0.003 per tick lets the steam
        // rise; the rise levels off near 0.037 per tick.
        this.xd *= friction;
        // Lift is added after friction, so the vertical speed settles where decay equals lift, at
        // 0.003 / (1 - 0.92).
        this.yd = this.yd * friction + 0.003;
        this.zd *= friction;

        float progress = (float) this.age / this.lifetime;
        // Spreads to 150% of the base size; a base of 0.6 ends at 0.9.
        this.quadSize = baseSize * (1.0F + progress * 0.50F);
        this.setSpriteFromAge(this.sprites);
        // Fades over the last half.
        float fade = progress < 0.50F ? 1.0F : Math.max(0.0F, (1.0F - progress) / 0.50F);
        // At progress 0.75 the fade is 0.5, so a base alpha of 0.6 shows as 0.3; at progress 1.0
        // the puff is fully transparent on its last drawn tick.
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
            return new SteamPuffParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites, random);
        }
    }
}
