/*
 * Runs the Bubble Technique as a two-step cast. activate marks the player as prepared after
 * checking the technique, the Bubble Stick in the main hand and enough chakra. The end-of-tick
 * handler then counts how many ticks in a row the stick is being used. At TUBE_CHARGE_TICKS, cast
 * spends the chakra and spawnVolley fires BUBBLE_COUNT projectiles from the tube tip. PREPARED and
 * CHARGE_TICKS are keyed by player UUID and are cleared together by clear on cast, cancel,
 * failure, leave, respawn or interrupt.
 */
package dev.valsalin.technique;

import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.entity.projectile.KibakuhoBubbleProjectile;
import dev.valsalin.item.ModItems;
import dev.valsalin.sound.ModSounds;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** Bubble Technique: reusable 20-bubble volley gated by a charged Bubble Stick use. */
public final class Kibakuho {
    /**
     * activate only checks that the player has this much chakra; the chakra is actually spent in
     * cast once the charge completes.
     */
    public static final int CHAKRA_COST = 15;
    public static final int BUBBLE_COUNT = 20;
    /**
     * 60 ticks, three seconds at the server's 20 ticks per second, of continuous stick use.
     */
    public static final int TUBE_CHARGE_TICKS = 20 * 3;

    /**
     * Players waiting for a full charge; CHARGE_TICKS holds each one's count of consecutive use
     * ticks.
     */
    private static final Set<UUID> PREPARED = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, Integer> CHARGE_TICKS = new ConcurrentHashMap<>();

    private Kibakuho() {
    }

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (PREPARED.isEmpty()) {
                return;
            }
            // Iterate over a copy, because clear and cast remove entries from PREPARED during the
            // loop.
            for (UUID id : new ArrayList<>(PREPARED)) {
                ServerPlayer player = server.getPlayerList().getPlayer(id);
                if (player == null) {
                    clear(id);
                    continue;
                }
                // These conditions are checked again every tick, so switching away from the stick
                // or losing the technique drops the prepared state, not just the charge.
                if (!player.isAlive() || !ShinobiPlayerData.hasStartedJourney(player)
                        || !ShinobiPlayerData.hasTechnique(player, 20)
                        || !player.getMainHandItem().is(ModItems.BUBBLE_STICK)) {
                    clear(id);
                    continue;
                }
                // Only ticks spent using the stick count, and any break resets the count to 0, so
                // the charge must be unbroken. For example, 40 ticks of use followed by a release
                // starts the count again from 0.
                if (player.isUsingItem() && player.getUseItem().is(ModItems.BUBBLE_STICK)) {
                    int charge = CHARGE_TICKS.getOrDefault(id, 0) + 1;
                    CHARGE_TICKS.put(id, charge);
                    // cast clears the player's entry, so another volley needs a new activate call.
                    if (charge >= TUBE_CHARGE_TICKS) {
                        cast(player);
                    }
                } else {
                    CHARGE_TICKS.put(id, 0);
                }
            }
        });
        ServerPlayerEvents.LEAVE.register(player -> clear(player.getUUID()));
        // Both UUIDs are cleared so no charge carries over onto the respawned player object.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            clear(oldPlayer.getUUID());
            clear(newPlayer.getUUID());
        });
    }

    /**
     * An already prepared player is rejected here, which keeps a repeated activation from
     * resetting a charge in progress.
     */
    public static void activate(ServerPlayer player) {
        if (player == null || !ShinobiPlayerData.hasStartedJourney(player)
                || !ShinobiPlayerData.hasTechnique(player, 20)
                || PREPARED.contains(player.getUUID())
                || !player.getMainHandItem().is(ModItems.BUBBLE_STICK)
                || ChakraSystem.getChakra(player) < CHAKRA_COST) {
            return;
        }
        UUID id = player.getUUID();
        PREPARED.add(id);
        CHARGE_TICKS.put(id, 0);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.JUTSU_ACTIVATE, SoundSource.PLAYERS, 0.95F, 1.10F);
    }

    private static void cast(ServerPlayer player) {
        UUID id = player.getUUID();
        if (!PREPARED.contains(id)) {
            return;
        }
        // If the chakra ran out while charging, the prepared state is dropped and nothing is
        // fired.
        if (!ChakraSystem.trySpendChakra(player, CHAKRA_COST)) {
            clear(id);
            return;
        }
        clear(id);
        // Ending the item use stops the stick's use from continuing after the volley.
        player.stopUsingItem();
        if (player.level() instanceof ServerLevel level) {
            spawnVolley(player, level);
        }
    }

    private static void spawnVolley(ServerPlayer player, ServerLevel level) {
        // The camera look direction places the tube tip in front of the player.
        Vec3 look = player.getLookAngle();
        // A zero-length look vector cannot be normalized, so it falls back to +Z.
        if (look.lengthSqr() < 1.0E-7D) {
            look = new Vec3(0.0D, 0.0D, 1.0D);
        }
        look = look.normalize();

        // Screen-relative right obtained from the horizontal component of the
        // look vector, falling back to the yaw when looking straight up/down.
        Vec3 horizontal = new Vec3(look.x, 0.0D, look.z);
        // When looking straight up or down, the horizontal part vanishes, so it is rebuilt from
        // yaw. Yaw 0 gives (0, 0, 1) and yaw 90 gives (-1, 0, 0).
        if (horizontal.lengthSqr() < 1.0E-7D) {
            double yaw = Math.toRadians(player.getYRot());
            horizontal = new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
        } else {
            horizontal = horizontal.normalize();
        }
        // Rotates the horizontal facing a quarter turn; facing (0, 0, 1) yields right = (-1, 0,
        // 0). handSide mirrors the tip offset for a left main arm.
        Vec3 screenRight = new Vec3(-horizontal.z, 0.0D, horizontal.x);
        double handSide = player.getMainArm() == HumanoidArm.RIGHT ? 1.0D : -1.0D;

        // Approximate opening of the Bubble Stick held in the main hand.
        Vec3 tubeTip = player.getEyePosition()
                .add(0.0D, -0.18D, 0.0D)
                .add(screenRight.scale(0.30D * handSide))
                .add(look.scale(0.78D));

        RandomSource random = level.getRandom();
        // Spread the bubbles all around the tip without forming a visible ring:
        // Fibonacci azimuth plus five elevation tiers.
        double goldenAngle = Math.PI * (3.0D - Math.sqrt(5.0D));
        // Each bubble's azimuth advances by the golden angle (about 2.4 rad) and gets jitter of at
        // most ±0.09 rad, so consecutive bubbles never line up.
        for (int i = 0; i < BUBBLE_COUNT; i++) {
            double angle = i * goldenAngle + (random.nextDouble() - 0.5D) * 0.18D;
            // With 20 bubbles, each of the five tiers gets 4. After normalizing, a 0.28 tier gives
            // a y of about 0.27.
            double vertical = switch (i % 5) {
                case 0 -> -0.28D;
                case 1 -> -0.14D;
                case 2 -> 0.0D;
                case 3 -> 0.14D;
                default -> 0.28D;
            };
            Vec3 direction = new Vec3(Math.cos(angle), vertical, Math.sin(angle)).normalize();
            // Each bubble starts 0.10 to 0.20 blocks out from the tip along its own direction, so
            // the spawn points do not coincide.
            Vec3 origin = tubeTip.add(direction.scale(0.10D + random.nextDouble() * 0.10D));
            KibakuhoBubbleProjectile bubble = new KibakuhoBubbleProjectile(
                    ModEntityTypes.KIBAKUHO_BUBBLE, player, level, new ItemStack(ModItems.BUBBLE));
            bubble.setPos(origin.x, origin.y, origin.z);
            bubble.configureTravel(origin, direction);
            level.addFreshEntity(bubble);
        }
    }

    public static void interrupt(ServerPlayer player) {
        if (player != null) {
            clear(player.getUUID());
        }
    }

    private static void clear(UUID id) {
        PREPARED.remove(id);
        CHARGE_TICKS.remove(id);
    }
}
