/*
 * Fires a chain hook that costs 5 chakra, one per player at a time. activate spends the chakra,
 * spawns the hook and stores a ShotState holding the hook and a stomach-height cast origin. Each
 * server tick, tickShot decides when the hook must start returning: on hooking a living target
 * (damage and one pull), on hooking anything else, at MAX_DISTANCE from the origin, or after
 * MAX_MISS_LIFETIME_TICKS. The shot ends and its ACTIVE entry is dropped once the hook entity is
 * removed. If the player disappears or dies, the hook is discarded at once.
 */
package dev.valsalin.technique;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.entity.projectile.UzumakiChainHookEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class KinbakuKingusariNoJutsu {
    /**
     * Measured from the stored cast origin, not from where the player stands now.
     */
    private static final double MAX_DISTANCE = 20.0D;
    /** 45 ticks (2.25 seconds) before a missed hook returns. */
    private static final int MAX_MISS_LIFETIME_TICKS = 45;
    private static final float DAMAGE = 8.0F;
    private static final int COST_HALF_UNITS = 10; // 5 chakra
    /**
     * One shot per player UUID; activate ignores a player who already has an entry.
     */
    private static final Map<UUID, ShotState> ACTIVE = new HashMap<>();

    private KinbakuKingusariNoJutsu() {
    }

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (ACTIVE.isEmpty()) return;
            // Iterate over a key copy, because entries are removed inside the loop.
            for (UUID playerId : new ArrayList<>(ACTIVE.keySet())) {
                ShotState state = ACTIVE.get(playerId);
                ServerPlayer player = server.getPlayerList().getPlayer(playerId);
                if (state == null) {
                    ACTIVE.remove(playerId);
                    continue;
                }
                // A missing or dead player leaves no hook behind: it is discarded before the entry
                // is dropped.
                if (player == null || !player.isAlive() || !(player.level() instanceof ServerLevel level)) {
                    state.discardHook();
                    ACTIVE.remove(playerId);
                    continue;
                }
                tickShot(player, level, state);
                // finished is set only once the hook is gone, so the entry lives on through the
                // hook's return flight.
                if (state.finished) {
                    state.discardHook();
                    ACTIVE.remove(playerId);
                }
            }
        });
    }

    public static void activate(ServerPlayer player) {
        if (ACTIVE.containsKey(player.getUUID())) return;

        // Refuse while a vanilla fishing hook is still out.
        if (player.fishing != null && !player.fishing.isRemoved()) return;
        if (!ChakraSystem.trySpendChakraHalfUnits(player, COST_HALF_UNITS)) return;
        if (!(player.level() instanceof ServerLevel level)) return;

        UzumakiChainHookEntity hook = new UzumakiChainHookEntity(player, level);
        level.addFreshEntity(hook);
        // The origin is captured once at cast time, so the distance limit does not follow the
        // player.
        ACTIVE.put(player.getUUID(), new ShotState(hook, stomachPosition(player)));
    }

    private static void tickShot(ServerPlayer player, ServerLevel level, ShotState state) {
        UzumakiChainHookEntity hook = state.hook;
        if (hook == null || hook.isRemoved()) {
            state.finished = true;
            return;
        }

        // age counts every tick the hook exists, including the tick it starts returning.
        state.age++;
        // Once returning, the hook is left alone until it removes itself.
        if (hook.isReturning()) return;

        Entity hooked = hook.getHookedIn();
        // hitApplied keeps the damage and the pull to at most one per shot, whatever ticks follow.
        if (hooked instanceof LivingEntity target && target != player && target.isAlive()) {
            if (!state.hitApplied) {
                ShinobiAttributeSystem.hurtAsNinjutsu(level, target,
                        player.damageSources().playerAttack(player), player, DAMAGE);
                state.hitApplied = true;
                // Pull once, like a vanilla fishing rod.
                hook.pullEntityLikeVanilla(target);
            }
            hook.startReturning();
            return;
        }
        // Reached by a non-living entity and also by a dead target or the caster; all return
        // without damage.
        if (hooked != null) {
            hook.startReturning();
            return;
        }

        if (hook.position().distanceTo(state.castOrigin) >= MAX_DISTANCE) {
            hook.startReturning();
            return;
        }
        // 45 ticks without a catch or reaching the distance limit sends the hook back.
        if (state.age >= MAX_MISS_LIFETIME_TICKS) {
            hook.startReturning();
        }
    }

    /** Cast origin at roughly stomach height. */
    private static Vec3 stomachPosition(ServerPlayer player) {
        // The height factor 0.52 puts a 1.8-block-tall player's origin about 0.94 above the feet.
        return new Vec3(player.getX(), player.getY() + player.getBbHeight() * 0.52D, player.getZ());
    }

    /**
     * Mutable per-shot state, read and written only from the server tick and activate.
     */
    private static final class ShotState {
        final UzumakiChainHookEntity hook;
        final Vec3 castOrigin;
        int age;
        boolean hitApplied;
        boolean finished;

        ShotState(UzumakiChainHookEntity hook, Vec3 castOrigin) {
            this.hook = hook;
            this.castOrigin = castOrigin;
        }

        void discardHook() {
            if (hook != null && !hook.isRemoved()) hook.discard();
        }
    }
}
