/*
 * Plays the looping RAIJU_RUN clip, at reduced volume and pitch, attached to one player while
 * HandSealInput reports the Kirin technique active for that UUID. Every tick it follows the
 * player's position. It stops itself for good when the player is removed or dead, or when the
 * technique ends.
 */
package dev.valsalin.client.sound;

import dev.valsalin.client.animation.HandSealInput;
import dev.valsalin.sound.ModSounds;

import java.util.UUID;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

public final class KirinChargeSound extends AbstractTickableSoundInstance {
    private final Player player;
    /**
     * The UUID is cached so the per-tick HandSealInput lookup doesn't have to query the player
     * entity.
     */
    private final UUID playerId;

    public KirinChargeSound(Player player) {
        super(ModSounds.RAIJU_RUN, SoundSource.PLAYERS, RandomSource.create());
        this.player = player;
        this.playerId = player.getUUID();
        this.looping = true;
        this.delay = 0;
        this.volume = 0.82F;
        this.pitch = 0.93F;
        this.relative = false;
        updatePosition();
    }

    @Override
    public void tick() {
        if (player.isRemoved() || !player.isAlive()) {
            stop();
            return;
        }

        if (HandSealInput.isKirinActive(playerId)) {
            updatePosition();
        } else {
            stop();
        }
    }

    private void updatePosition() {
        x = player.getX();
        // The source sits at 78% of the box height, about 1.40 blocks up on a standing 1.8-block
        // player, which is higher than the Chidori sound.
        y = player.getY() + player.getBbHeight() * 0.78D;
        z = player.getZ();
    }
}
