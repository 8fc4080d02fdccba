/*
 * Plays a one-shot Rasengan intro that follows the player and then hands off to a looping sound.
 * After 60 ticks of the technique staying active, the intro queues the player's UUID in a shared
 * static set and stops. flushPendingLoopStarts then drains that set and starts a RasenganLoopSound
 * for each player who is still valid, so it has to be called regularly for loops to begin.
 * clearPendingLoopStarts discards queued starts.
 */
package dev.valsalin.client.sound;

import dev.valsalin.client.animation.HandSealInput;
import dev.valsalin.sound.ModSounds;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

public final class RasenganIntroSound extends AbstractTickableSoundInstance {
    private static final int INTRO_TICKS = 60;
    /**
     * The set is concurrent and shared by every intro instance, so several players can queue loop
     * starts at once.
     */
    private static final Set<UUID> PENDING_LOOP_STARTS = ConcurrentHashMap.newKeySet();

    private final Player player;
    private final UUID playerId;
    private int ticks;
    private boolean loopStarted;

    public RasenganIntroSound(Player player) {
        super(ModSounds.RASENGAN_INTRO, SoundSource.PLAYERS, RandomSource.create());
        this.player = player;
        this.playerId = player.getUUID();
        this.looping = false;
        this.delay = 0;
        this.volume = 1.0F;
        this.pitch = 1.0F;
        this.relative = false;
        updatePosition();
    }

    @Override
    public void tick() {
        // If the technique ends during the intro, the sound stops without queuing a loop.
        if (player.isRemoved() || !player.isAlive() || !HandSealInput.isRasenganActive(playerId)) {
            stop();
            return;
        }

        updatePosition();
        ticks++;

        // At 20 ticks per second the hand-off happens after three seconds. loopStarted makes sure
        // the UUID is queued at most once.
        if (!loopStarted && ticks >= INTRO_TICKS) {
            loopStarted = true;
            PENDING_LOOP_STARTS.add(playerId);
            stop();
        }
    }

    public static void flushPendingLoopStarts(Minecraft client) {
        if (client == null || PENDING_LOOP_STARTS.isEmpty()) {
            return;
        }

        // The array is a snapshot, so UUIDs added while the loop runs wait for the next flush.
        UUID[] pending = PENDING_LOOP_STARTS.toArray(UUID[]::new);
        for (UUID playerId : pending) {
            // Each entry is removed before it is checked, so a start that is skipped, for example
            // because there is no level, is dropped rather than retried.
            PENDING_LOOP_STARTS.remove(playerId);
            if (client.level == null || !HandSealInput.isRasenganActive(playerId)) {
                continue;
            }

            Player player = client.level.getPlayerByUUID(playerId);
            if (player != null && player.isAlive() && !player.isRemoved()) {
                client.getSoundManager().play(new RasenganLoopSound(player));
            }
        }
    }

    public static void clearPendingLoopStarts() {
        PENDING_LOOP_STARTS.clear();
    }

    private void updatePosition() {
        x = player.getX();
        y = player.getY() + player.getBbHeight() * 0.62D;
        z = player.getZ();
    }
}
