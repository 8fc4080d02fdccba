/*
 * Keeps a per-player fist form on the server. activate checks the player and chakra, ends
 * DotonKenganNoJutsu, adds a +4 armor modifier and broadcasts a hand pose. An end-of-tick handler
 * reapplies the armor, ends the form for players who died or lost the technique, and drops players
 * who went offline. consumeMeleeHit is called for each melee hit: it spends chakra, plays splash
 * effects, knocks the target back and returns bonus damage for the caller to add. If the chakra
 * spend fails, the form ends and no bonus is returned.
 */
package dev.valsalin.technique;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.network.HandTechniquePosePayload;
import dev.valsalin.sound.ModSounds;

import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public final class SuitonGosuiwanNoJutsu {
    /**
     * Chakra spent per empowered hit; it is also the minimum needed to activate.
     */
    public static final int CHAKRA_PER_HIT = 5;
    public static final float BONUS_DAMAGE = 5.0F;
    public static final int BONUS_ARMOR = 4;
    /**
     * Horizontal knockback speed; it replaces the target's horizontal velocity rather than adding
     * to it.
     */
    private static final double KNOCKBACK_HORIZONTAL = 1.28D;
    private static final double KNOCKBACK_UP = 0.30D;

    private static final Identifier ARMOR_MODIFIER_ID = Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "suiton_gosuiwan_no_jutsu_armor");
    private static final AttributeModifier ARMOR_MODIFIER = new AttributeModifier(ARMOR_MODIFIER_ID, BONUS_ARMOR, AttributeModifier.Operation.ADD_VALUE);

    /**
     * Players currently in the form; the tick handler iterates a copy, so entries can be removed
     * during the loop.
     */
    private static final Set<UUID> ACTIVE = ConcurrentHashMap.newKeySet();

    private SuitonGosuiwanNoJutsu() {
    }

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Skips all work on ticks when no one is in the form.
            if (ACTIVE.isEmpty()) {
                return;
            }
            for (UUID playerId : new ArrayList<>(ACTIVE)) {
                ServerPlayer player = server.getPlayerList().getPlayer(playerId);
                if (player == null) {
                    ACTIVE.remove(playerId);
                    continue;
                }
                if (!player.isAlive()
                    || !ShinobiPlayerData.hasStartedJourney(player)
                    || !ShinobiPlayerData.hasTechnique(player, 16)) {
                    deactivate(player);
                    continue;
                }
                // Reapplied each tick; addOrUpdateTransientModifier keeps a single modifier under
                // the fixed ID.
                applyArmor(player);
            }
        });
        ServerPlayerEvents.LEAVE.register(SuitonGosuiwanNoJutsu::deactivate);
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            deactivate(oldPlayer);
            deactivate(newPlayer);
        });
    }

    public static void activate(ServerPlayer player) {
        if (!ShinobiPlayerData.hasStartedJourney(player)
            || !ShinobiPlayerData.hasTechnique(player, 16)
            || ACTIVE.contains(player.getUUID())) {
            return;
        }
        // Requires enough chakra for at least one empowered hit.
        if (ChakraSystem.getChakra(player) < CHAKRA_PER_HIT) {
            return;
        }

        DotonKenganNoJutsu.deactivate(player);
        ACTIVE.add(player.getUUID());
        applyArmor(player);
        sendVisual(player, true);

        player.level().playSound(
            null,
            player.getX(),
            player.getY(),
            player.getZ(),
            ModSounds.JUTSU_ACTIVATE,
            SoundSource.PLAYERS,
            0.95F,
            1.0F
        );
    }

    public static void deactivate(ServerPlayer player) {
        if (player == null) {
            return;
        }
        // Armor is removed even if the player was not active; the visual and smoke run only on a
        // real deactivation.
        boolean wasActive = ACTIVE.remove(player.getUUID());
        removeArmor(player);
        if (wasActive) {
            sendVisual(player, false);
            if (player.level() instanceof ServerLevel serverLevel) {
                TechniqueSmokeEffects.playSmokeBombPshh(serverLevel, player.position());
            }
        }
    }

    public static boolean isActive(ServerPlayer player) {
        return player != null && ACTIVE.contains(player.getUUID());
    }

    public static float consumeMeleeHit(ServerPlayer attacker, LivingEntity target) {
        // Returns no bonus when the attacker is not active or the target is null, the attacker or
        // already dead.
        if (!isActive(attacker) || target == null || target == attacker || !target.isAlive()) {
            return 0.0F;
        }

        // A failed spend ends the form and gives no bonus for this hit.
        if (!ChakraSystem.trySpendChakra(attacker, CHAKRA_PER_HIT)) {
            deactivate(attacker);
            return 0.0F;
        }

        attacker.level().playSound(
            null,
            target.getX(),
            target.getY(),
            target.getZ(),
            SoundEvents.MACE_SMASH_GROUND,
            SoundSource.PLAYERS,
            0.95F,
            1.05F
        );

        if (attacker.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(
                ParticleTypes.SPLASH,
                target.getX(),
                target.getY(0.55D),
                target.getZ(),
                22,
                Math.max(0.22D, target.getBbWidth() * 0.45D),
                Math.max(0.18D, target.getBbHeight() * 0.28D),
                Math.max(0.22D, target.getBbWidth() * 0.45D),
                0.18D
            );
        }

        // Pushes along the flattened attacker-to-target direction; when the two share an X/Z
        // position, the attacker's look direction is used instead. If the player looks straight up
        // or down, that vector is also near zero and no knockback is applied.
        Vec3 away = target.position().subtract(attacker.position());
        Vec3 horizontal = new Vec3(away.x, 0.0D, away.z);
        if (horizontal.lengthSqr() < 1.0e-6D) {
            Vec3 look = attacker.getLookAngle();
            horizontal = new Vec3(look.x, 0.0D, look.z);
        }
        if (horizontal.lengthSqr() > 1.0e-6D) {
            horizontal = horizontal.normalize();
            target.setDeltaMovement(
                horizontal.x * KNOCKBACK_HORIZONTAL,
                Math.max(target.getDeltaMovement().y, KNOCKBACK_UP),
                horizontal.z * KNOCKBACK_HORIZONTAL
            );
            // hurtMarked flags the new velocity to be sent to clients.
            target.hurtMarked = true;
        }

        // The 5.0 bonus is scaled by the attacker's ninjutsu stats through ShinobiAttributeSystem
        // before it is returned.
        return ShinobiAttributeSystem.scaleNinjutsuDamage(attacker, BONUS_DAMAGE);
    }

    private static void applyArmor(ServerPlayer player) {
        AttributeInstance armor = player.getAttribute(Attributes.ARMOR);
        if (armor != null) {
            armor.addOrUpdateTransientModifier(ARMOR_MODIFIER);
        }
    }

    private static void removeArmor(ServerPlayer player) {
        AttributeInstance armor = player.getAttribute(Attributes.ARMOR);
        if (armor != null) {
            armor.removeModifier(ARMOR_MODIFIER_ID);
        }
    }

    private static void sendVisual(ServerPlayer player, boolean active) {
        if (player.level().getServer() == null) {
            return;
        }
        // Pose 7 with the on/off flag goes to every player in the same level, including the
        // player.
        HandTechniquePosePayload payload = new HandTechniquePosePayload(player.getId(), 7, active);
        for (ServerPlayer viewer : player.level().getServer().getPlayerList().getPlayers()) {
            if (viewer.level() == player.level()) {
                ServerPlayNetworking.send(viewer, payload);
            }
        }
    }
}
