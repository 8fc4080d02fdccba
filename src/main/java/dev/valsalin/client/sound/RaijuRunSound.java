/*
 * Loops the running sound at a RaijuBeastEntity for as long as that entity exists and is alive.
 * There is no technique check: the entity's own lifetime decides when the sound ends, and each
 * tick moves the source to the entity.
 */
package dev.valsalin.client.sound;

import dev.valsalin.entity.projectile.RaijuBeastEntity;
import dev.valsalin.sound.ModSounds;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public final class RaijuRunSound extends AbstractTickableSoundInstance {
    private final RaijuBeastEntity beast;

    public RaijuRunSound(RaijuBeastEntity beast) {
        super(ModSounds.RAIJU_RUN, SoundSource.PLAYERS, RandomSource.create());
        this.beast = beast;
        this.looping = true;
        this.delay = 0;
        this.volume = 0.95F;
        this.pitch = 1.0F;
        this.relative = false;
        updatePosition();
    }

    @Override
    public void tick() {
        // A removed or dead beast ends the sound; stop is final for this instance.
        if (beast.isRemoved() || !beast.isAlive()) {
            stop();
            return;
        }

        updatePosition();
    }

    private void updatePosition() {
        x = beast.getX();
        // The source sits at 45% of the beast's box height.
        y = beast.getY() + beast.getBbHeight() * 0.45D;
        z = beast.getZ();
    }
}
