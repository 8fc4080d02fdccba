/*
 * Merges a player riding their adult companion dog into one SotoroEntity that the player rides,
 * pools the health of both, and splits them apart again when the form ends. activate checks the
 * preconditions and saves the dog's flags and both health values in a FormState, keyed by the
 * player's UUID in ACTIVE. It then spawns the form and hides the frozen dog. Each server tick
 * charges chakra, keeps the dog pinned under the form, and ends the form as soon as a precondition
 * fails. Every ending runs through restoreFromState, which scales health by the pool that is left,
 * or downs the dog when onCombinedHealthDepleted reports the pool empty. While the player rides
 * the form, main-hand attacks are cancelled, and handleAttackRequest applies hits by entity id
 * instead.
 */
package dev.valsalin.technique;

import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.entity.companion.InuzukaDogEntity;
import dev.valsalin.entity.companion.InuzukaDogSystem;
import dev.valsalin.entity.companion.SotoroEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class JinjuKongoHengeSotoro {

    /**
     * The form charges 1 chakra once every 100 ticks, which is every 5 seconds at the standard 20
     * ticks per second.
     */
    private static final int CHAKRA_COST = 1;
    private static final int CHAKRA_INTERVAL_TICKS = 100;
    /**
     * This is measured from the player's eye to the centre of the target's bounding box and
     * compared in squared form (9.5 * 9.5 = 90.25).
     */
    public static final double ATTACK_REACH = 9.5;

    private static final SoundEvent ANGRY_WOLF_GROWL = SoundEvent.createVariableRangeEvent(
            Identifier.fromNamespaceAndPath("minecraft", "entity.wolf_angry.growl"));

    /**
     * One entry per player UUID, and having an entry is what makes isActive true. Entries are
     * removed before their state is restored, so that restoring never runs twice for the same
     * form.
     */
    private static final Map<UUID, FormState> ACTIVE = new HashMap<>();

    private JinjuKongoHengeSotoro() {
    }

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // The loop iterates over a copy because deactivate and the offline branch remove
            // entries from ACTIVE while it runs.
            for (UUID playerId : List.copyOf(ACTIVE.keySet())) {
                FormState state = ACTIVE.get(playerId);
                if (state == null) {
                    continue;
                }
                ServerPlayer player = server.getPlayerList().getPlayer(playerId);
                // The player is no longer in the player list, so there is nobody whose health can
                // be restored. Only the form is discarded and the dog's saved flags are put back.
                if (player == null) {
                    discardStateWithoutPlayer(state);
                    ACTIVE.remove(playerId);
                    continue;
                }
                tickActive(player, state);
            }
        });

        // Cancels ordinary main-hand attacks only while the player's form is active and the player
        // is actually riding a SotoroEntity; every other attack passes through unchanged.
        AttackEntityCallback.EVENT.register((player, level, hand, entity, hitResult) -> {
            if (!level.isClientSide() && hand == InteractionHand.MAIN_HAND
                    && player instanceof ServerPlayer serverPlayer
                    && isActive(serverPlayer)
                    && serverPlayer.getVehicle() instanceof SotoroEntity) {
                return InteractionResult.FAIL;
            }
            return InteractionResult.PASS;
        });

        // These endings produce no smoke. The old and new player objects share a UUID, so the
        // first deactivate call removes the state and restores it, and the second finds nothing.
        ServerPlayerEvents.LEAVE.register(player -> deactivate(player, false));
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            deactivate(oldPlayer, false);
            deactivate(newPlayer, false);
        });
    }

    /**
     * Works as a toggle: calling it while the form is active ends the form. Activation requires a
     * living player, a started journey and technique 58.
     */
    public static void activate(ServerPlayer player) {
        if (player == null
                || !player.isAlive()
                || !ShinobiPlayerData.hasStartedJourney(player)
                || !ShinobiPlayerData.hasTechnique(player, 58)) {
            return;
        }
        if (isActive(player)) {
            deactivate(player);
            return;
        }

        InuzukaDogEntity dog = InuzukaDogSystem.getDog(player);
        // The player must be riding the dog and must be its controlling passenger. The dog must be
        // an adult and not downed.
        if (dog == null || dog.isDowned() || !dog.isAdultForm() || player.getVehicle() != dog
                || dog.getControllingPassenger() != player || !(player.level() instanceof ServerLevel level)) {
            return;
        }

        // Ends these other techniques before the form is created.
        Gatsuga.deactivate(player);
        Tsuga.deactivate(player);
        JujinBunshin.deactivate(player);
        ShikyakuNoJutsu.deactivate(player);

        // The floors keep the pool above zero. For example, a player at 20 and a dog at 30 give a
        // combined pool of 50, which becomes both the form's current health and its maximum.
        float playerHealth = Math.max(1.0f, player.getHealth());
        float dogHealth = Math.max(0.01f, dog.getDisplayedHealth());
        float combinedHealth = playerHealth + dogHealth;
        FormState state = new FormState(
                dog,
                player.isInvisible(),
                dog.isInvisible(),
                dog.isNoGravity(),
                dog.isNoAi(),
                playerHealth,
                dogHealth,
                combinedHealth);

        // The dog's position is captured before dismounting, so that the form spawns exactly where
        // the pair stood.
        Vec3 origin = dog.position();
        player.stopRiding();
        dog.ejectPassengers();

        SotoroEntity form = new SotoroEntity(player, level);
        form.setPos(origin.x, origin.y, origin.z);
        form.setCombinedHealth(combinedHealth, combinedHealth);
        level.addFreshEntity(form);
        state.form = form;

        // State is stored before the dog's flags are changed. Its saved copies of invisibility,
        // gravity and AI are what restoreFromState and discardStateWithoutPlayer put back.
        ACTIVE.put(player.getUUID(), state);

        player.setInvisible(true);
        dog.setInvisible(true);
        dog.setNoAi(true);
        dog.setNoGravity(true);
        dog.setOrderedToSit(false);
        dog.setInSittingPose(false);
        dog.getNavigation().stop();
        dog.setTarget(null);
        dog.setDeltaMovement(Vec3.ZERO);
        dog.setPos(origin.x, origin.y, origin.z);

        // The player mounts only after the form has been added to the level.
        player.startRiding(form);
        spawnTransformationSmoke(level, origin);
    }

    public static void deactivate(ServerPlayer player) {
        deactivate(player, true);
    }

    /**
     * The smoke flag separates the toggle and tick endings, which show smoke, from leave and
     * respawn endings, which do not.
     */
    private static void deactivate(ServerPlayer player, boolean smoke) {
        if (player == null) {
            return;
        }
        FormState state = ACTIVE.remove(player.getUUID());
        if (state == null) {
            return;
        }
        restoreFromState(player, state, false, smoke);
    }

    public static boolean isActive(ServerPlayer player) {
        return player != null && ACTIVE.containsKey(player.getUUID());
    }

    /**
     * Validates that the form is active and that the target is a different living entity, is not a
     * form, is within reach and is in line of sight. For example, a target centre 9 blocks from
     * the eye gives 81, which is accepted, while 10 blocks gives 100, which is rejected.
     */
    public static void handleAttackRequest(ServerPlayer player, int targetEntityId) {
        if (player == null
                || !player.isAlive()
                || !isActive(player)
                || !(player.getVehicle() instanceof SotoroEntity)
                || !(player.level() instanceof ServerLevel level)) {
            return;
        }
        Entity entity = level.getEntity(targetEntityId);
        if (!(entity instanceof LivingEntity target) || !target.isAlive() || target == player || target instanceof SotoroEntity) {
            return;
        }

        Vec3 eye = player.getEyePosition();
        Vec3 center = target.getBoundingBox().getCenter();
        double maxSq = ATTACK_REACH * ATTACK_REACH;
        if (eye.distanceToSqr(center) > maxSq || !player.hasLineOfSight(target)) {
            return;
        }

        // Damage equals the player's attack-damage attribute, clamped so it is never negative.
        float baseDamage = (float) Math.max(0.0, player.getAttributeValue(Attributes.ATTACK_DAMAGE));
        target.hurtServer(level, player.damageSources().playerAttack(player), baseDamage);
        player.swing(InteractionHand.MAIN_HAND, true);
    }

    /**
     * Returns true for any player riding a SotoroEntity, whether or not ACTIVE holds an entry for
     * them.
     */
    public static boolean hasAttackReachBonus(Player player) {
        return player != null && player.getVehicle() instanceof SotoroEntity;
    }

    /**
     * Returns true for a player whose form is active, and for the one dog stored in that player's
     * state. Any other dog belonging to the same owner returns false.
     */
    public static boolean protectsEntity(LivingEntity entity) {
        if (entity instanceof ServerPlayer player) {
            return isActive(player);
        }
        if (entity instanceof InuzukaDogEntity dog && dog.getOwner() instanceof ServerPlayer owner) {
            FormState state = ACTIVE.get(owner.getUUID());
            return state != null && state.dog == dog;
        }
        return false;
    }

    /**
     * Called when the pooled health runs out. A form with no server-player owner, or with no
     * stored state, is simply discarded. Otherwise the dog is forced into the downed state and a
     * living player then takes 10000 generic damage.
     */
    public static void onCombinedHealthDepleted(SotoroEntity form, DamageSource source) {
        if (!(form.getOwner() instanceof ServerPlayer player)) {
            form.discard();
            return;
        }
        FormState state = ACTIVE.remove(player.getUUID());
        if (state == null) {
            form.discard();
            return;
        }
        restoreFromState(player, state, true, true);
        if (player.level() instanceof ServerLevel level && player.isAlive()) {
            player.hurtServer(level, player.damageSources().generic(), 10000.0f);
        }
    }

    /**
     * Ends the form if the player died, if the dog is gone, downed or no longer adult, if the form
     * is gone, or if the player is no longer riding the form.
     */
    private static void tickActive(ServerPlayer player, FormState state) {
        InuzukaDogEntity dog = state.dog;
        SotoroEntity form = state.form;
        if (!player.isAlive()
                || dog == null
                || dog.isRemoved()
                || dog.isDowned()
                || !dog.isAdultForm()
                || form == null
                || form.isRemoved()
                || player.getVehicle() != form) {
            deactivate(player);
            return;
        }

        // The counter counts ticks. On the 100th it resets and charges chakra, and a failed charge
        // ends the form.
        state.chakraTicks++;
        if (state.chakraTicks >= CHAKRA_INTERVAL_TICKS) {
            state.chakraTicks = 0;
            if (!ChakraSystem.trySpendChakra(player, CHAKRA_COST)) {
                deactivate(player);
                return;
            }
        }

        // These values are set again on every tick, and the dog is moved to the form's position so
        // that it travels along with the form. Resetting fallDistance keeps the player from
        // building up fall distance while riding.
        player.setInvisible(true);
        player.fallDistance = 0.0;
        dog.setInvisible(true);
        dog.setNoAi(true);
        dog.setNoGravity(true);
        dog.setOrderedToSit(false);
        dog.setInSittingPose(false);
        dog.getNavigation().stop();
        dog.setTarget(null);
        dog.setDeltaMovement(Vec3.ZERO);
        dog.setPos(form.getX(), form.getY(), form.getZ());
    }

    /**
     * The exit point is the form's position if the form still exists, otherwise the player's
     * position. If the form is gone, remaining equals the initial pool, so health is restored at a
     * ratio of 1.
     */
    private static void restoreFromState(ServerPlayer player, FormState state, boolean depleted, boolean smoke) {
        SotoroEntity form = state.form;
        InuzukaDogEntity dog = state.dog;
        Vec3 exit = form != null && !form.isRemoved() ? form.position() : player.position();
        float remaining = form != null && !form.isRemoved() ? Math.max(0.0f, form.getHealth()) : state.initialCombinedHealth;

        // The player dismounts before the form is discarded.
        player.stopRiding();
        if (form != null && !form.isRemoved()) {
            form.ejectPassengers();
            form.discard();
        }

        player.setInvisible(state.playerInvisible);
        player.setPos(exit.x, exit.y, exit.z);
        player.setDeltaMovement(Vec3.ZERO);
        player.fallDistance = 0.0;

        // All dog restoration and both health writes happen only when the dog still exists. If the
        // dog is gone, the player's health is left as it is.
        if (dog != null && !dog.isRemoved()) {
            dog.setInvisible(state.dogInvisible);
            dog.setNoGravity(state.dogNoGravity);
            dog.setNoAi(state.dogNoAi);
            dog.setDeltaMovement(Vec3.ZERO);
            // The dog is placed 1.25 blocks along the x axis from the exit point, so that it does
            // not overlap the player.
            dog.setPos(exit.x + 1.25, exit.y, exit.z);
            dog.getNavigation().stop();
            if (depleted) {
                dog.forceDownedFromCombinedForm();
            } else {
                // Each side gets its saved health scaled by the share of the pool that remains.
                // For example, a pool of 50 with 25 left gives a ratio of 0.5, so a player saved
                // at 20 returns at 10 and a dog saved at 30 returns at 15. Results are capped at
                // max health and floored at 1 for the player and 0.01 for the dog.
                float ratio = state.initialCombinedHealth <= 0.0f
                        ? 1.0f
                        : Math.max(0.0f, Math.min(1.0f, remaining / state.initialCombinedHealth));
                player.setHealth(Math.max(1.0f, Math.min(player.getMaxHealth(), state.playerHealth * ratio)));
                dog.setHealth(Math.max(0.01f, Math.min(dog.getMaxHealth(), state.dogHealth * ratio)));
            }
        }

        if (smoke && player.level() instanceof ServerLevel level) {
            spawnTransformationSmoke(level, exit);
        }
    }

    /**
     * Used when the owner is offline. The form is discarded and the dog's flags are restored, but
     * health and positions are left alone.
     */
    private static void discardStateWithoutPlayer(FormState state) {
        if (state.form != null && !state.form.isRemoved()) {
            state.form.discard();
        }
        if (state.dog != null && !state.dog.isRemoved()) {
            state.dog.setInvisible(state.dogInvisible);
            state.dog.setNoGravity(state.dogNoGravity);
            state.dog.setNoAi(state.dogNoAi);
        }
    }

    /**
     * The poof is placed 1 block above the centre and the smoke 1.5 blocks above it, with the
     * growl played at the centre.
     */
    private static void spawnTransformationSmoke(ServerLevel level, Vec3 center) {
        TechniqueSmokeEffects.spawnCompactPoof(level, center.add(0.0, 1.0, 0.0));
        level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE,
                center.x, center.y + 1.5, center.z,
                55, 1.8, 1.2, 1.8, 0.055);
        level.playSound(null, center.x, center.y, center.z,
                ANGRY_WOLF_GROWL, SoundSource.PLAYERS, 1.1f, 0.85f);
    }

    /**
     * Holds the values saved at activation in final fields. The fields chakraTicks and form
     * change, and form is assigned after construction because the entity is created after the
     * state.
     */
    private static final class FormState {

        private final InuzukaDogEntity dog;
        private final boolean playerInvisible;
        private final boolean dogInvisible;
        private final boolean dogNoGravity;
        private final boolean dogNoAi;
        private final float playerHealth;
        private final float dogHealth;
        private final float initialCombinedHealth;

        private int chakraTicks;
        private SotoroEntity form;

        private FormState(InuzukaDogEntity dog,
                          boolean playerInvisible,
                          boolean dogInvisible,
                          boolean dogNoGravity,
                          boolean dogNoAi,
                          float playerHealth,
                          float dogHealth,
                          float initialCombinedHealth) {
            this.dog = dog;
            this.playerInvisible = playerInvisible;
            this.dogInvisible = dogInvisible;
            this.dogNoGravity = dogNoGravity;
            this.dogNoAi = dogNoAi;
            this.playerHealth = playerHealth;
            this.dogHealth = dogHealth;
            this.initialCombinedHealth = initialCombinedHealth;
        }
    }
}
