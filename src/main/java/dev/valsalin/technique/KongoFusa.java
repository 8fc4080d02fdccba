/*
 * Launches binding chains and reports whether a target is sealed by one. activate spends 5 chakra,
 * spawns a chain owned by the player and adds it to that player's set in ACTIVE_CHAINS.
 * isTechniqueSealed scans every caster's set for a live chain binding the target. interrupt
 * removes the player's set and tells each live chain to release and return. Removed chains stay in
 * a set until that player's next activate prunes them.
 */
package dev.valsalin.technique;

import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.entity.projectile.KongoFusaChainEntity;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Chain technique: while a chain binds a target, that target's techniques are sealed.
 */
public final class KongoFusa {
    private static final int CHAKRA_COST = 5;
    /**
     * A caster may hold several chains at once, one set per caster UUID.
     */
    private static final Map<UUID, Set<KongoFusaChainEntity>> ACTIVE_CHAINS = new ConcurrentHashMap<>();

    private KongoFusa() {
    }

    public static void activate(ServerPlayer player) {
        // The level is checked before spending, so no chakra is spent if no chain is spawned.
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        if (!ChakraSystem.trySpendChakra(player, CHAKRA_COST)) {
            return;
        }
        KongoFusaChainEntity chain = new KongoFusaChainEntity(player, level);
        level.addFreshEntity(chain);
        Set<KongoFusaChainEntity> chains = ACTIVE_CHAINS.computeIfAbsent(player.getUUID(),
                ignored -> ConcurrentHashMap.newKeySet());
        // Dead chains are pruned only here, on the owner's next cast.
        chains.removeIf(Entity::isRemoved);
        chains.add(chain);
    }

    /**
     * Linear scan over every caster's chains; the first live binding chain makes the answer true.
     */
    public static boolean isTechniqueSealed(LivingEntity target) {
        if (target == null || ACTIVE_CHAINS.isEmpty()) {
            return false;
        }
        for (Set<KongoFusaChainEntity> chains : ACTIVE_CHAINS.values()) {
            if (chains == null || chains.isEmpty()) {
                continue;
            }
            for (KongoFusaChainEntity chain : chains) {
                // Removed chains may still sit in a set, so they are skipped here.
                if (chain != null && !chain.isRemoved() && chain.isBinding(target)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void interrupt(ServerPlayer player) {
        // The set is removed before the chains are released, so later seal checks no longer see
        // these chains.
        Set<KongoFusaChainEntity> chains = ACTIVE_CHAINS.remove(player.getUUID());
        if (chains == null || chains.isEmpty()) {
            return;
        }
        for (KongoFusaChainEntity chain : chains) {
            if (chain != null && !chain.isRemoved()) {
                chain.releaseAndReturn();
            }
        }
    }
}
