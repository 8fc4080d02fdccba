/*
 * Tracks each player's chakra on the server, stored as a whole-point attachment plus a half-point
 * flag, with per-player tick counters kept in static maps keyed by UUID. initialize wires join,
 * respawn, leave, end-of-tick and wake-up handlers. The tick handler turns food gains into chakra,
 * adds a point per minute, drives active charging and applies nausea at zero. Stored changes go
 * through setChakra or setChakraHalfUnits, which clamp to the intelligence-based maximum and send
 * a sync payload only when the stored values differ. Spending draws first from a reserve reported
 * by ByakugoNoIn, then from stored chakra.
 */
package dev.valsalin.chakra;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.network.ChakraSyncPayload;
import dev.valsalin.particle.ModParticles;
import dev.valsalin.sound.ModSounds;
import dev.valsalin.technique.ByakugoNoIn;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class ChakraSystem {
    public static final int MAX_CHAKRA = 20;
    /**
     * 20 * 60 = 1200 ticks, one minute at 20 ticks per second, between passive one-point gains.
     */
    private static final int REGEN_INTERVAL_TICKS = 20 * 60;
    private static final int ACTIVE_RECOVERY_INTERVAL_TICKS = 16; // ~0.8s at 20 TPS
    private static final int ACTIVE_RECOVERY_SOUND_TICKS = 18;
    private static final int ZERO_CHAKRA_NAUSEA_DURATION_TICKS = 200; // 10s
    /**
     * Reapplication comes 181 ticks after each application (the counter climbs from 0 to 180, then
     * fires on the next check), inside the 200-tick effect, so nausea stays unbroken while chakra
     * is zero.
     */
    private static final int ZERO_CHAKRA_NAUSEA_REFRESH_TICKS = 180; // 9s
    /**
     * Number of ticks in which health is forced to maximum after a death respawn.
     */
    private static final int RESPAWN_HEALTH_REFILL_TICKS = 5;
    /**
     * Max-health modifier id; this class only removes it, in ensureShinobiHealth and
     * resetForRebirth.
     */
    private static final Identifier SHINOBI_HEALTH_BONUS_ID = Identifier.fromNamespaceAndPath(
            "steve_way_of_shinobi", "shinobi_path_health_bonus");

    /**
     * Food level seen on the previous tick, so a rise can be converted into chakra.
     */
    private static final Map<UUID, Integer> LAST_FOOD_LEVEL = new HashMap<>();
    /**
     * Ticks counted toward the next passive point; reset to 0 when it reaches
     * REGEN_INTERVAL_TICKS.
     */
    private static final Map<UUID, Integer> REGEN_TICKS = new HashMap<>();
    /**
     * Whether active charging is on; setCharging grants it only below maximum, and
     * tickActiveRecovery turns it off once full.
     */
    private static final Map<UUID, Boolean> CHARGING = new HashMap<>();
    /**
     * Progress accumulator for active recovery, advanced by 2 or 3 per tick, not a plain tick
     * count.
     */
    private static final Map<UUID, Integer> ACTIVE_RECOVERY_TICKS = new HashMap<>();
    private static final Map<UUID, Integer> ACTIVE_RECOVERY_SOUND = new HashMap<>();
    private static final Map<UUID, Integer> ZERO_CHAKRA_NAUSEA_TICKS = new HashMap<>();
    private static final Map<UUID, Integer> RESPAWN_HEALTH_REFILL = new HashMap<>();

    private ChakraSystem() {
    }

    public static void initialize() {
        // Seeds every counter. The nausea counter starts at the refresh value so a player at zero
        // chakra is hit on the first tick.
        ServerPlayerEvents.JOIN.register(player -> {
            LAST_FOOD_LEVEL.put(player.getUUID(), player.getFoodData().getFoodLevel());
            REGEN_TICKS.put(player.getUUID(), 0);
            CHARGING.put(player.getUUID(), false);
            ACTIVE_RECOVERY_TICKS.put(player.getUUID(), 0);
            ACTIVE_RECOVERY_SOUND.put(player.getUUID(), 0);
            ZERO_CHAKRA_NAUSEA_TICKS.put(player.getUUID(), ZERO_CHAKRA_NAUSEA_REFRESH_TICKS);
            RESPAWN_HEALTH_REFILL.put(player.getUUID(), 0);
            if (ShinobiPlayerData.hasStartedJourney(player)) {
                ensureShinobiHealth(player, false);
                // -1 means no CHAKRA value is attached yet, so a started player gets a full pool.
                // setChakra syncs on its own, so the else branch only needs an explicit sync.
                if (player.getAttachedOrElse(ShinobiPlayerData.CHAKRA, -1) < 0) {
                    setChakra(player, getMaxChakra(player));
                } else {
                    sync(player);
                }
            } else {
                // Sync locked defaults for players who have not started the journey.
                ensureShinobiHealth(player, false);
                sync(player);
            }
        });

        // alive is false after a death, which arms the five-tick health refill. REGEN_TICKS is
        // left alone, so passive progress carries across the respawn.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            LAST_FOOD_LEVEL.put(newPlayer.getUUID(), newPlayer.getFoodData().getFoodLevel());
            CHARGING.put(newPlayer.getUUID(), false);
            ACTIVE_RECOVERY_TICKS.put(newPlayer.getUUID(), 0);
            ACTIVE_RECOVERY_SOUND.put(newPlayer.getUUID(), 0);
            ZERO_CHAKRA_NAUSEA_TICKS.put(newPlayer.getUUID(), ZERO_CHAKRA_NAUSEA_REFRESH_TICKS);
            RESPAWN_HEALTH_REFILL.put(newPlayer.getUUID(), alive ? 0 : RESPAWN_HEALTH_REFILL_TICKS);
            if (ShinobiPlayerData.hasStartedJourney(newPlayer)) {
                ensureShinobiHealth(newPlayer, true);
            }
            // A second pass through the server's executor rechecks the journey, reapplies
            // attribute modifiers and sets health to the new maximum.
            newPlayer.level().getServer().execute(() -> {
                if (!ShinobiPlayerData.hasStartedJourney(newPlayer)) {
                    return;
                }
                ensureShinobiHealth(newPlayer, true);
                ShinobiAttributeSystem.applyModifiers(newPlayer, false);
                newPlayer.setHealth(newPlayer.getMaxHealth());
            });
        });

        // Drops every entry so the maps hold only present players; JOIN reseeds them on return.
        ServerPlayerEvents.LEAVE.register(player -> {
            LAST_FOOD_LEVEL.remove(player.getUUID());
            REGEN_TICKS.remove(player.getUUID());
            CHARGING.remove(player.getUUID());
            ACTIVE_RECOVERY_TICKS.remove(player.getUUID());
            ACTIVE_RECOVERY_SOUND.remove(player.getUUID());
            ZERO_CHAKRA_NAUSEA_TICKS.remove(player.getUUID());
            RESPAWN_HEALTH_REFILL.remove(player.getUUID());
        });

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                UUID playerId = player.getUUID();

                // Players without the journey have counters held at idle values, so a later start
                // does not see a stale food rise or leftover charging. The respawn refill counter
                // is not touched here.
                if (!ShinobiPlayerData.hasStartedJourney(player)) {
                    LAST_FOOD_LEVEL.put(playerId, player.getFoodData().getFoodLevel());
                    REGEN_TICKS.put(playerId, 0);
                    CHARGING.put(playerId, false);
                    ACTIVE_RECOVERY_TICKS.put(playerId, 0);
                    ACTIVE_RECOVERY_SOUND.put(playerId, 0);
                    ZERO_CHAKRA_NAUSEA_TICKS.put(playerId, ZERO_CHAKRA_NAUSEA_REFRESH_TICKS);
                    continue;
                }

                // Runs every tick, clamping health down if it exceeds the current maximum.
                ensureShinobiHealth(player, false);

                // After a death respawn this is 5, so health is refilled on five consecutive ticks
                // while the counter counts down to 0.
                int respawnRefillTicks = RESPAWN_HEALTH_REFILL.getOrDefault(playerId, 0);
                if (respawnRefillTicks > 0) {
                    // Refill health for a few ticks after respawn.
                    ShinobiAttributeSystem.applyModifiers(player, false);
                    player.setHealth(player.getMaxHealth());
                    RESPAWN_HEALTH_REFILL.put(playerId, respawnRefillTicks - 1);
                }

                int currentFood = player.getFoodData().getFoodLevel();
                // Defaulting to the current level makes a first sighting yield no gain. Example:
                // food 14 to 18 adds 4 chakra (8 half units). Drops are ignored but still
                // recorded.
                int previousFood = LAST_FOOD_LEVEL.getOrDefault(playerId, currentFood);
                if (currentFood > previousFood) {
                    addChakra(player, currentFood - previousFood);
                }
                LAST_FOOD_LEVEL.put(playerId, currentFood);

                // Reaching 1200 grants one point and restarts the count at 0.
                int regenTicks = REGEN_TICKS.getOrDefault(playerId, 0) + 1;
                if (regenTicks >= REGEN_INTERVAL_TICKS) {
                    regenTicks = 0;
                    addChakra(player, 1);
                }
                REGEN_TICKS.put(playerId, regenTicks);

                tickActiveRecovery(player);
                tickZeroChakraNausea(player);
            }
        });

        // Waking fills chakra to maximum and clears the half flag, only for server players who
        // have started the journey.
        EntitySleepEvents.STOP_SLEEPING.register((entity, sleepingPos) -> {
            if (!(entity instanceof ServerPlayer player)) {
                return;
            }
            if (!ShinobiPlayerData.hasStartedJourney(player)) {
                return;
            }
            setChakra(player, getMaxChakra(player));
        });
    }

    /**
     * Seeds counters as JOIN does, strips the health bonus with a full heal and fills chakra to
     * the current maximum.
     */
    public static void unlockAndFill(ServerPlayer player) {
        REGEN_TICKS.put(player.getUUID(), 0);
        LAST_FOOD_LEVEL.put(player.getUUID(), player.getFoodData().getFoodLevel());
        CHARGING.put(player.getUUID(), false);
        ACTIVE_RECOVERY_TICKS.put(player.getUUID(), 0);
        ACTIVE_RECOVERY_SOUND.put(player.getUUID(), 0);
        ZERO_CHAKRA_NAUSEA_TICKS.put(player.getUUID(), ZERO_CHAKRA_NAUSEA_REFRESH_TICKS);
        RESPAWN_HEALTH_REFILL.put(player.getUUID(), 0);
        ensureShinobiHealth(player, true);
        setChakra(player, getMaxChakra(player));
    }

    /**
     * Resets counters, strips the health bonus, clamps health and clears attribute modifiers. The
     * stored CHAKRA attachment is not changed. The final sync reports whatever journey state the
     * player now has.
     */
    public static void resetForRebirth(ServerPlayer player) {
        REGEN_TICKS.put(player.getUUID(), 0);
        LAST_FOOD_LEVEL.put(player.getUUID(), player.getFoodData().getFoodLevel());
        CHARGING.put(player.getUUID(), false);
        ACTIVE_RECOVERY_TICKS.put(player.getUUID(), 0);
        ACTIVE_RECOVERY_SOUND.put(player.getUUID(), 0);
        ZERO_CHAKRA_NAUSEA_TICKS.put(player.getUUID(), ZERO_CHAKRA_NAUSEA_REFRESH_TICKS);
        RESPAWN_HEALTH_REFILL.put(player.getUUID(), 0);
        AttributeInstance maxHealth = player.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null && maxHealth.hasModifier(SHINOBI_HEALTH_BONUS_ID)) {
            maxHealth.removeModifier(SHINOBI_HEALTH_BONUS_ID);
        }
        if (player.getHealth() > player.getMaxHealth()) {
            player.setHealth(player.getMaxHealth());
        }
        ShinobiAttributeSystem.clearModifiers(player);
        sync(player);
    }

    /**
     * The request is granted only for a started player below maximum. prev makes the start sound
     * play only on an off-to-on change. Counters are zeroed both on refusal and on a fresh start,
     * so progress never carries between sessions.
     */
    public static void setCharging(ServerPlayer player, boolean charging) {
        UUID playerId = player.getUUID();
        boolean canCharge = charging
                && ShinobiPlayerData.hasStartedJourney(player)
                && getChakra(player) < getMaxChakra(player);
        boolean prev = CHARGING.getOrDefault(playerId, false);
        CHARGING.put(playerId, canCharge);
        if (!canCharge) {
            ACTIVE_RECOVERY_TICKS.put(playerId, 0);
            ACTIVE_RECOVERY_SOUND.put(playerId, 0);
            return;
        }
        if (!prev) {
            ACTIVE_RECOVERY_TICKS.put(playerId, 0);
            ACTIVE_RECOVERY_SOUND.put(playerId, 0);
            player.level().playSound(
                    null,
                    player.getX(), player.getY(), player.getZ(),
                    ModSounds.CHAKRA_CHARGE,
                    SoundSource.PLAYERS,
                    0.35F,
                    1.0F
            );
        }
    }

    /**
     * Removes the bonus modifier if present. With refill, health is set to the resulting maximum;
     * otherwise health is only lowered when it exceeds that maximum.
     */
    private static void ensureShinobiHealth(ServerPlayer player, boolean refill) {
        AttributeInstance maxHealth = player.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth == null) {
            return;
        }

        if (maxHealth.hasModifier(SHINOBI_HEALTH_BONUS_ID)) {
            maxHealth.removeModifier(SHINOBI_HEALTH_BONUS_ID);
        }

        if (refill) {
            player.setHealth(player.getMaxHealth());
        } else if (player.getHealth() > player.getMaxHealth()) {
            player.setHealth(player.getMaxHealth());
        }
    }

    /**
     * Called every tick. It stops charging by itself when the stored-plus-reserve total reaches
     * the maximum.
     */
    private static void tickActiveRecovery(ServerPlayer player) {
        UUID playerId = player.getUUID();
        if (!CHARGING.getOrDefault(playerId, false)) {
            ACTIVE_RECOVERY_TICKS.put(playerId, 0);
            ACTIVE_RECOVERY_SOUND.put(playerId, 0);
            return;
        }

        if (getChakra(player) >= getMaxChakra(player)) {
            setCharging(player, false);
            return;
        }

        // Players with 20 or more spent points recover faster.
        int recoveryStep = ShinobiAttributeSystem.getSpentPoints(player) >= 20 ? 3 : 2;
        // Base step of 2 per tick reaches the threshold once per interval.
        int recoveryThreshold = ACTIVE_RECOVERY_INTERVAL_TICKS * 2;
        int progressTicks = ACTIVE_RECOVERY_TICKS.getOrDefault(playerId, 0) + recoveryStep;
        if (progressTicks >= recoveryThreshold) {
            progressTicks -= recoveryThreshold;
            // Measuring before and after means a gain clipped at maximum records only what was
            // really added, at most 2 half units.
            int beforeHalfUnits = getChakraHalfUnits(player);
            addChakra(player, 1);
            int restoredHalfUnits = Math.max(0, getChakraHalfUnits(player) - beforeHalfUnits);
            ShinobiPlayerData.addActiveChakraRecoveredHalfUnits(player, restoredHalfUnits);
        }
        ACTIVE_RECOVERY_TICKS.put(playerId, progressTicks);

        // Ambient loop every 18 ticks, at 0.16 volume against 0.35 for the start sound.
        int soundTicks = ACTIVE_RECOVERY_SOUND.getOrDefault(playerId, 0) + 1;
        if (soundTicks >= ACTIVE_RECOVERY_SOUND_TICKS) {
            soundTicks = 0;
            player.level().playSound(
                    null,
                    player.getX(), player.getY(), player.getZ(),
                    ModSounds.CHAKRA_CHARGE,
                    SoundSource.PLAYERS,
                    0.16F,
                    1.0F
            );
        }
        ACTIVE_RECOVERY_SOUND.put(playerId, soundTicks);
        // Particles are sent on every charging tick.
        spawnChargingAura(player);
    }

    /**
     * Uses stored half units only; reserve chakra does not prevent nausea. While above zero the
     * counter is parked at 180 so the first empty tick applies the effect at once.
     */
    private static void tickZeroChakraNausea(ServerPlayer player) {
        UUID playerId = player.getUUID();
        if (getChakraHalfUnits(player) > 0) {
            ZERO_CHAKRA_NAUSEA_TICKS.put(playerId, ZERO_CHAKRA_NAUSEA_REFRESH_TICKS);
            return;
        }

        int ticks = ZERO_CHAKRA_NAUSEA_TICKS.getOrDefault(playerId, ZERO_CHAKRA_NAUSEA_REFRESH_TICKS);
        if (ticks >= ZERO_CHAKRA_NAUSEA_REFRESH_TICKS) {
            player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, ZERO_CHAKRA_NAUSEA_DURATION_TICKS, 0));
            ticks = 0;
        } else {
            ticks++;
        }
        ZERO_CHAKRA_NAUSEA_TICKS.put(playerId, ticks);
    }

    /**
     * Emits 18 particles per call at random points on a thin ring of radius 0.28 to 0.46 (scaled
     * by 0.94 to 1.10). Heights run from just below the feet to 0.42 above the bounding box.
     */
    private static void spawnChargingAura(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }

        RandomSource random = level.getRandom();
        double centerX = player.getX();
        double centerZ = player.getZ();
        double baseY = player.getY() - 0.02;
        double height = player.getBbHeight() + 0.42;

        for (int i = 0; i < 18; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            double radius = 0.28 + random.nextDouble() * 0.18;
            double shellBias = 0.94 + random.nextDouble() * 0.16;
            double x = centerX + Math.cos(angle) * radius * shellBias;
            double z = centerZ + Math.sin(angle) * radius * shellBias;
            double y = baseY + random.nextDouble() * height;
            double swirl = (random.nextDouble() - 0.5) * 0.005;
            double vx = -Math.sin(angle) * swirl;
            double vz = Math.cos(angle) * swirl;
            double vy = 0.002 + random.nextDouble() * 0.007;
            level.sendParticles(
                    ModParticles.CHAKRA_AURA,
                    x, y, z,
                    1,
                    vx, vy, vz,
                    0.0
            );
        }
    }

    /**
     * Stored whole points (an unset -1 reads as 0) plus the reserve in thousandths,
     * integer-divided. Example: 12 stored plus 2500 reserve gives 14. The half flag is ignored,
     * and the reserve can lift the result above getMaxChakra.
     */
    public static int getChakra(ServerPlayer player) {
        int base = Math.max(0, player.getAttachedOrElse(ShinobiPlayerData.CHAKRA, -1));
        int reserveMilli = ByakugoNoIn.getReleasedReserveMilli(player);
        long combined = (long) base + (reserveMilli / 1000);
        return (int) Math.min(Integer.MAX_VALUE, combined);
    }

    /**
     * 20 plus twice intelligence, e.g. intelligence 5 gives 30; 20 before the journey.
     */
    public static int getMaxChakra(ServerPlayer player) {
        if (!ShinobiPlayerData.hasStartedJourney(player)) {
            return MAX_CHAKRA;
        }
        return MAX_CHAKRA + (ShinobiAttributeSystem.getIntelligence(player) * 2);
    }

    /**
     * Amount is in whole points, doubled to half units and capped at the maximum; non-positive
     * amounts and players without the journey are ignored.
     */
    public static void addChakra(ServerPlayer player, int amount) {
        if (amount <= 0 || !ShinobiPlayerData.hasStartedJourney(player)) {
            return;
        }
        int dynamicMaxHalfUnits = getMaxChakra(player) * 2;
        int totalHalfUnits = getChakraHalfUnits(player) + amount * 2;
        setChakraHalfUnits(player, Math.min(dynamicMaxHalfUnits, totalHalfUnits));
    }

    /**
     * Doubles the whole-point amount and delegates; false for non-positive amounts or players
     * without the journey.
     */
    public static boolean trySpendChakra(ServerPlayer player, int amount) {
        if (amount <= 0 || !ShinobiPlayerData.hasStartedJourney(player)) {
            return false;
        }
        return trySpendChakraHalfUnits(player, amount * 2);
    }

    public static boolean trySpendChakraHalfUnits(ServerPlayer player, int halfUnits) {
        if (halfUnits <= 0 || !ShinobiPlayerData.hasStartedJourney(player)) {
            return false;
        }

        int baseHalfUnits = getChakraHalfUnits(player);
        int reserveMilli = ByakugoNoIn.getReleasedReserveMilli(player);
        // One half unit equals 500 thousandths. Example: base 10 half units, reserve 1700, request
        // 6. The available 6700 covers 3000. The reserve holds 3 whole half units, so 1500 comes
        // from it and 3 from base, leaving base 7 and 200 in the reserve. On a shortfall nothing
        // is deducted.
        long requestedMilli = halfUnits * 500L;
        long availableMilli = baseHalfUnits * 500L + reserveMilli;
        if (availableMilli < requestedMilli) {
            return false;
        }

        int reserveHalfUnits = reserveMilli / 500;
        int fromReserveHalfUnits = Math.min(halfUnits, reserveHalfUnits);
        if (fromReserveHalfUnits > 0) {
            ByakugoNoIn.consumeReleasedReserveMilli(player, fromReserveHalfUnits * 500);
        }

        int remainingHalfUnits = halfUnits - fromReserveHalfUnits;
        if (remainingHalfUnits > 0) {
            setChakraHalfUnits(player, baseHalfUnits - remainingHalfUnits);
        }
        return true;
    }

    /**
     * Whole points doubled plus the half flag clamped to 0 or 1, capped at twice the maximum; e.g.
     * whole 7 with half 1 gives 15.
     */
    private static int getChakraHalfUnits(ServerPlayer player) {
        int whole = Math.max(0, player.getAttachedOrElse(ShinobiPlayerData.CHAKRA, -1));
        int half = Math.max(0, Math.min(1, player.getAttachedOrElse(ShinobiPlayerData.CHAKRA_HALF, 0)));
        return Math.min(getMaxChakra(player) * 2, whole * 2 + half);
    }

    private static void setChakraHalfUnits(ServerPlayer player, int halfUnits) {
        int clamped = Math.max(0, Math.min(getMaxChakra(player) * 2, halfUnits));
        // 15 splits into whole 7 and half 1 through the low bit.
        int whole = clamped / 2;
        int half = clamped & 1;

        int oldWhole = player.getAttachedOrElse(ShinobiPlayerData.CHAKRA, -1);
        int oldHalf = player.getAttachedOrElse(ShinobiPlayerData.CHAKRA_HALF, 0);

        player.setAttached(ShinobiPlayerData.CHAKRA, whole);
        player.setAttached(ShinobiPlayerData.CHAKRA_HALF, half);

        if (oldWhole != whole || oldHalf != half) {
            sync(player);
        }
    }

    /**
     * Clamps to 0..max and always clears the half flag. Setting 12 over a stored 12 with half 1
     * still changes state and syncs.
     */
    public static void setChakra(ServerPlayer player, int value) {
        int clamped = Math.max(0, Math.min(getMaxChakra(player), value));
        int old = player.getAttachedOrElse(ShinobiPlayerData.CHAKRA, -1);
        int oldHalf = player.getAttachedOrElse(ShinobiPlayerData.CHAKRA_HALF, 0);
        player.setAttached(ShinobiPlayerData.CHAKRA, clamped);
        player.setAttached(ShinobiPlayerData.CHAKRA_HALF, 0);
        if (old != clamped || oldHalf != 0) {
            sync(player);
        }
    }

    /**
     * Sends unlocked as 1 or 0, the getChakra value (reserve included, half flag dropped) and the
     * maximum. Locked players get 0 and 20.
     */
    public static void sync(ServerPlayer player) {
        boolean unlocked = ShinobiPlayerData.hasStartedJourney(player);
        int chakra = unlocked ? getChakra(player) : 0;
        int maxChakra = unlocked ? getMaxChakra(player) : MAX_CHAKRA;
        ServerPlayNetworking.send(player, new ChakraSyncPayload(
                unlocked ? 1 : 0,
                chakra,
                maxChakra
        ));
    }
}
