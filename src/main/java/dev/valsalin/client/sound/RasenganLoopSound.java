package dev.valsalin.client.sound;

import dev.valsalin.client.animation.HandSealInput;
import dev.valsalin.sound.ModSounds;

import java.util.UUID;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

/**
 * Looping sound that follows a player while their Rasengan is held, once RasenganIntroSound has
 * finished. It stops once the player is removed, dies, or the technique ends.
 */
public final class RasenganLoopSound extends AbstractTickableSoundInstance {
    private final Player player;
    private final UUID playerId;

    public RasenganLoopSound(Player player) {
        super(ModSounds.RASENGAN_LOOP, SoundSource.PLAYERS, RandomSource.create());
        this.player = player;
        this.playerId = player.getUUID();
        this.looping = true;
        this.delay = 0;
        this.volume = 1.0F;
        this.pitch = 1.0F;
        this.relative = false;
        updatePosition();
    }

    @Override
    public void tick() {
        // Checked before the technique flag. Once stopped, this instance is done; the next
        // Rasengan plays a new intro, which queues a new loop.
        if (player.isRemoved() || !player.isAlive()) {
            stop();
            return;
        }

        if (HandSealInput.isRasenganActive(playerId)) {
            updatePosition();
        } else {
            stop();
        }
    }

    private void updatePosition() {
        x = player.getX();
        // Same height as the intro, 0.62 of the hitbox, so the hand-off does not jump. For a
        // 1.8-block player that is about 1.12 blocks above the feet.
        y = player.getY() + player.getBbHeight() * 0.62D;
        z = player.getZ();
    }
}
