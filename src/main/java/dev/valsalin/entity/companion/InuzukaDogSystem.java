/*
 * Keeps one persistent tamed dog companion for each qualifying player, with its UUID, level,
 * unspent points, name, health and last block position held in the player's saved data. The live
 * entity is rebuilt from that data. ensureInitialDog creates or rebinds the dog.
 * teleportDogToOwner finds it in a loaded level, or by loading the chunk at its last location, and
 * otherwise spawns a replacement. applyStoredState then pushes the stored name, level stats and
 * health onto whichever entity was found. Most public operations end with
 * ModNetworking.syncCompanionData so the client sees the updated values, and the removed flag
 * together with the stored UUID decides whether a dog should exist.
 */
package dev.valsalin.entity.companion;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.network.ModNetworking;
import dev.valsalin.technique.Gatsuga;
import dev.valsalin.technique.JujinBunshin;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class InuzukaDogSystem {
    /**
     * Index values that isInuzuka compares against the stored village and clan indices; both must
     * match.
     */
    private static final int VILLAGE_PLAINS = 2;
    private static final int CLAN_INUZUKA = 2;
    /**
     * rename cuts longer names down to this many UTF-16 characters.
     */
    private static final int MAX_NAME_LENGTH = 24;

    public static final float BASE_HEALTH = 20.0F;
    /**
     * Max health is BASE_HEALTH plus this for each purchased level. For example, stored level 23
     * gives 22 purchased levels, so 20 + 22 * 0.5 = 31.
     */
    public static final float HEALTH_PER_LEVEL = 0.5F;
    public static final float BASE_ATTACK_DAMAGE = 1.0F;
    public static final float ADULT_ATTACK_DAMAGE = 1.5F;
    /**
     * Adult form, adult damage and adult speed apply once purchased levels (stored level minus
     * one) reach this count, so from stored level 23 onward.
     */
    public static final int ADULT_UPGRADE_POINTS = 22;
    public static final double PUPPY_MOVEMENT_SPEED = 0.30D;
    public static final double ADULT_MOVEMENT_SPEED = 0.33D;

    /**
     * applyStoredState removes any MAX_HEALTH modifier with this id, so the dog's max health comes
     * only from the base value it sets.
     */
    private static final Identifier LEGACY_LEVEL_HEALTH_ID =
            Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "inuzuka_dog_level_health");

    private InuzukaDogSystem() {
    }

    public static boolean isInuzuka(ServerPlayer player) {
        // Null-safe; the player also needs a started journey in addition to the matching village
        // and clan.
        return player != null
                && ShinobiPlayerData.hasStartedJourney(player)
                && ShinobiPlayerData.getVillageIndex(player) == VILLAGE_PLAINS
                && ShinobiPlayerData.getClanIndex(player) == CLAN_INUZUKA;
    }

    public static void ensureInitialDog(ServerPlayer player) {
        if (!isInuzuka(player) || !(player.level() instanceof ServerLevel level)) {
            return;
        }

        // Runs before any branch, so points are topped up even when the dog has been removed.
        migrateProgressionPoints(player);
        String stored = ShinobiPlayerData.getInuzukaDogUuid(player);
        // A stored UUID wins over the removed flag, so the flag is cleared whenever a UUID is
        // still on record.
        if (ShinobiPlayerData.isInuzukaDogRemoved(player) && !stored.isBlank()) {
            ShinobiPlayerData.setInuzukaDogRemoved(player, false);
        }
        // The flag survives only with a blank UUID, and in that case no dog is created.
        if (ShinobiPlayerData.isInuzukaDogRemoved(player)) {
            ModNetworking.syncCompanionData(player);
            return;
        }
        // With a UUID on record this method never spawns a new dog, even when getDog finds nothing
        // because the entity is not loaded.
        if (!stored.isBlank()) {
            InuzukaDogEntity existing = getDog(player);
            if (existing != null) {
                // Re-binds ownership and clears sitting, perching and no-gravity so a dog that
                // lost its owner follows again.
                if (!existing.isTame() || !existing.isOwnedBy(player)) {
                    existing.tame(player);
                    existing.setOrderedToSit(false);
                    existing.setInSittingPose(false);
                    existing.setPerchedOnOwner(false);
                    existing.setNoGravity(false);
                }
                applyStoredState(player, existing, false);
                rememberDogLocation(player, existing);
            }
            ModNetworking.syncCompanionData(player);
            return;
        }

        InuzukaDogEntity dog = new InuzukaDogEntity(ModEntityTypes.INUZUKA_DOG, level);
        // New dogs start 1.25 blocks along X and 0.45 along Z from the owner.
        dog.setPos(player.getX() + 1.25D, player.getY(), player.getZ() + 0.45D);
        dog.setYRot(player.getYRot());
        dog.setXRot(0.0F);
        dog.tame(player);
        dog.setOrderedToSit(false);
        dog.setInSittingPose(false);
        dog.setPersistenceRequired();
        dog.setCustomName(displayDogName(ShinobiPlayerData.getInuzukaDogName(player)));
        // Applied before setHealth so the dog starts at the level-based max health rather than the
        // entity type's default.
        applyStoredState(player, dog, false);
        dog.setHealth(dog.getMaxHealth());
        ShinobiPlayerData.setInuzukaDogHealth(player, dog.getMaxHealth());

        // The UUID and location are saved only if the spawn succeeds. A failed spawn leaves the
        // UUID blank, so the next call tries again.
        if (level.addFreshEntity(dog)) {
            ShinobiPlayerData.setInuzukaDogUuid(player, dog.getUUID().toString());
            rememberDogLocation(player, dog);
        }
        ModNetworking.syncCompanionData(player);
    }

    /**
     * Returns null for a missing level, a blank or malformed UUID, a non-dog entity or a dead dog.
     * The lookup covers every dimension but only finds entities that are currently loaded.
     */
    public static InuzukaDogEntity getDog(ServerPlayer player) {
        if (player == null || !(player.level() instanceof ServerLevel level)) {
            return null;
        }
        String value = ShinobiPlayerData.getInuzukaDogUuid(player);
        if (value.isBlank()) {
            return null;
        }
        try {
            Entity entity = level.getEntityInAnyDimension(UUID.fromString(value));
            if (!(entity instanceof InuzukaDogEntity dog) || !dog.isAlive()) {
                return null;
            }
            return dog;
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Stores the position as "dimension|x|y|z", which loadKnownDog parses. It skips a removed dog
     * and any dog whose UUID differs from the saved one; a blank saved UUID is accepted.
     */
    public static void rememberDogLocation(ServerPlayer owner, InuzukaDogEntity dog) {
        if (owner == null || dog == null
                || ShinobiPlayerData.isInuzukaDogRemoved(owner)
                || !(dog.level() instanceof ServerLevel level)) {
            return;
        }
        String savedUuid = ShinobiPlayerData.getInuzukaDogUuid(owner);
        if (!savedUuid.isBlank() && !savedUuid.equals(dog.getUUID().toString())) {
            return;
        }
        BlockPos pos = dog.blockPosition();
        ShinobiPlayerData.setInuzukaDogLastLocation(owner,
                level.dimension().identifier() + "|" + pos.getX() + "|" + pos.getY() + "|" + pos.getZ());
    }

    /**
     * Brings the saved dog beside its owner, loading it from its last known location if needed.
     * A replacement dog is only created when the original one cannot be found.
     */
    public static boolean teleportDogToOwner(ServerPlayer owner) {
        if (owner == null || !isInuzuka(owner)) {
            return false;
        }

        // removeForever blanks the UUID, so a removed dog ends here and is not recovered.
        String savedUuid = ShinobiPlayerData.getInuzukaDogUuid(owner);
        if (savedUuid.isBlank()) {
            ModNetworking.syncCompanionData(owner);
            return false;
        }
        if (ShinobiPlayerData.isInuzukaDogRemoved(owner)) {
            ShinobiPlayerData.setInuzukaDogRemoved(owner, false);
        }

        // A malformed stored UUID returns false without spawning a replacement.
        UUID dogUuid = parseDogUuid(savedUuid);
        if (dogUuid == null) {
            ModNetworking.syncCompanionData(owner);
            return false;
        }

        InuzukaDogEntity dog = getDog(owner);
        if (dog == null) {
            dog = loadKnownDog(owner, dogUuid);
        }

        if (dog == null) {
            // The original dog could not be found; create a replacement beside the owner.
            return spawnRecoveredDogBesideOwner(owner);
        }

        // On a failed teleport the stored UUID and state are kept as they were.
        if (!moveDogBesideOwner(dog, owner)) {
            ModNetworking.syncCompanionData(owner);
            return false;
        }
        // A teleport across dimensions replaces the entity, so look up the copy that now exists.
        InuzukaDogEntity moved = getDog(owner);
        if (moved != null) {
            dog = moved;
        }
        if (!dog.isTame() || !dog.isOwnedBy(owner)) {
            dog.tame(owner);
        }
        // Records the UUID of whichever entity is now in hand, so it matches what getDog will look
        // up.
        ShinobiPlayerData.setInuzukaDogUuid(owner, dog.getUUID().toString());
        ShinobiPlayerData.setInuzukaDogRemoved(owner, false);
        applyStoredState(owner, dog, false);
        ShinobiPlayerData.setInuzukaDogHealth(owner, dog.getDisplayedHealth());
        rememberDogLocation(owner, dog);
        ModNetworking.syncCompanionData(owner);
        return true;
    }

    private static InuzukaDogEntity loadKnownDog(ServerPlayer owner, UUID dogUuid) {
        // Without a server there are no levels to search.
        if (owner.level().getServer() == null) {
            return null;
        }

        // First pass: look in every level for an entity that is already loaded.
        for (ServerLevel level : owner.level().getServer().getAllLevels()) {
            Entity raw = level.getEntity(dogUuid);
            if (raw instanceof InuzukaDogEntity dog && dog.isAlive()) {
                return dog;
            }
        }

        String packed = ShinobiPlayerData.getInuzukaDogLastLocation(owner);
        if (packed == null || packed.isBlank()) {
            return null;
        }
        // The -1 limit keeps empty trailing fields. parts[0] must be a dimension id and
        // parts[1..3] integers.
        String[] parts = packed.split("\\|", -1);
        if (parts.length < 4) {
            return null;
        }
        int x;
        int y;
        int z;
        try {
            x = Integer.parseInt(parts[1]);
            y = Integer.parseInt(parts[2]);
            z = Integer.parseInt(parts[3]);
        } catch (NumberFormatException ignored) {
            return null;
        }

        for (ServerLevel level : owner.level().getServer().getAllLevels()) {
            // Only the level whose dimension id equals the saved text is examined; the method
            // returns from that level whether or not the dog was found.
            if (!level.dimension().identifier().toString().equals(parts[0])) {
                continue;
            }
            // Forces the chunk holding the saved block to load, with coordinates shifted right by
            // 4 to get chunk indices (x = -17 gives chunk -2), so its entities can be found.
            level.getChunk(x >> 4, z >> 4);
            Entity raw = level.getEntity(dogUuid);
            if (raw instanceof InuzukaDogEntity dog && dog.isAlive()) {
                return dog;
            }
            // Falls back to a box scan of 65 blocks per axis around the saved block, for example x
            // = 100 covers 68 to 133, matching the UUID exactly.
            return level.getEntitiesOfClass(
                            InuzukaDogEntity.class,
                            new AABB(x - 32.0D, y - 32.0D, z - 32.0D, x + 33.0D, y + 33.0D, z + 33.0D),
                            candidate -> candidate.isAlive() && candidate.getUUID().equals(dogUuid))
                    .stream()
                    .findFirst()
                    .orElse(null);
        }
        return null;
    }

    private static boolean spawnRecoveredDogBesideOwner(ServerPlayer owner) {
        if (owner == null || !(owner.level() instanceof ServerLevel level)) {
            return false;
        }

        InuzukaDogEntity replacement = new InuzukaDogEntity(ModEntityTypes.INUZUKA_DOG, level);
        // Adding 90 degrees to yaw turns (cos, sin) into the owner's horizontal look direction, so
        // yaw 0 places the dog 1.35 blocks toward +Z, in front of the owner.
        double yaw = Math.toRadians(owner.getYRot() + 90.0F);
        replacement.setPos(
                owner.getX() + Math.cos(yaw) * 1.35D,
                owner.getY(),
                owner.getZ() + Math.sin(yaw) * 1.35D);
        replacement.setYRot(owner.getYRot());
        replacement.setXRot(0.0F);
        replacement.tame(owner);
        replacement.setOrderedToSit(false);
        replacement.setInSittingPose(false);
        replacement.setPerchedOnOwner(false);
        replacement.setNoGravity(false);
        replacement.setPersistenceRequired();
        applyStoredState(owner, replacement, false);
        // Stored health of zero or less, as left by removeForever, means full health; otherwise it
        // is clamped to the new max.
        float storedHealth = ShinobiPlayerData.getInuzukaDogHealth(owner);
        if (storedHealth > 0.0F) {
            replacement.setHealth(Math.min(storedHealth, replacement.getMaxHealth()));
        } else {
            replacement.setHealth(replacement.getMaxHealth());
        }

        // On failure the old UUID stays saved, so later calls still search for the original dog.
        if (!level.addFreshEntity(replacement)) {
            ModNetworking.syncCompanionData(owner);
            return false;
        }
        ShinobiPlayerData.setInuzukaDogUuid(owner, replacement.getUUID().toString());
        ShinobiPlayerData.setInuzukaDogRemoved(owner, false);
        ShinobiPlayerData.setInuzukaDogHealth(owner, replacement.getDisplayedHealth());
        rememberDogLocation(owner, replacement);
        ModNetworking.syncCompanionData(owner);
        return true;
    }

    private static UUID parseDogUuid(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    private static boolean moveDogBesideOwner(InuzukaDogEntity dog, ServerPlayer owner) {
        if (dog == null || owner == null || !dog.isAlive()) {
            return false;
        }
        // Uses the same in-front offset as spawnRecoveredDogBesideOwner.
        double yaw = Math.toRadians(owner.getYRot() + 90.0F);
        double x = owner.getX() + Math.cos(yaw) * 1.35D;
        double y = owner.getY();
        double z = owner.getZ() + Math.sin(yaw) * 1.35D;

        // Clear riding, perching, navigation and target before teleporting the dog itself.
        dog.stopRiding();
        dog.setPerchedOnOwner(false);
        dog.getNavigation().stop();
        dog.setTarget(null);
        dog.setDeltaMovement(Vec3.ZERO);
        dog.setOrderedToSit(false);
        dog.setInSittingPose(false);
        dog.setNoGravity(false);

        // Teleports into the owner's level with yaw copied from the owner and pitch zero, and
        // returns whether the teleport succeeded.
        return dog.teleportTo(owner.level(), x, y, z, Set.of(), owner.getYRot(), 0.0F, false);
    }

    public static void grantProgressionPoints(ServerPlayer player, int amount) {
        // Zero or negative amounts are ignored.
        if (!isInuzuka(player) || amount <= 0) {
            return;
        }
        ShinobiPlayerData.setInuzukaDogPoints(player, ShinobiPlayerData.getInuzukaDogPoints(player) + amount);
        ModNetworking.syncCompanionData(player);
    }

    /**
     * Spends one dog point to raise the dog's level by one.
     */
    public static void levelUp(ServerPlayer player) {
        if (!isInuzuka(player) || ShinobiPlayerData.isInuzukaDogRemoved(player)) {
            return;
        }

        int points = ShinobiPlayerData.getInuzukaDogPoints(player);
        if (points <= 0) {
            ModNetworking.syncCompanionData(player);
            return;
        }

        // One point becomes exactly one level, and the point is taken before the level is written.
        ShinobiPlayerData.setInuzukaDogPoints(player, points - 1);
        ShinobiPlayerData.setInuzukaDogLevel(player, ShinobiPlayerData.getInuzukaDogLevel(player) + 1);

        InuzukaDogEntity dog = getDog(player);
        if (dog != null) {
            // Passing true heals the dog by the max-health gain, for example 0.5 when level 1
            // becomes 2.
            applyStoredState(player, dog, true);
        }
        ModNetworking.syncCompanionData(player);
    }

    public static void rename(ServerPlayer player, String rawName) {
        if (!isInuzuka(player) || ShinobiPlayerData.isInuzukaDogRemoved(player)) {
            return;
        }

        // A null or blank name becomes the default literal, which displayDogName shows as the
        // translatable default name.
        String name = rawName == null ? "" : rawName.trim();
        if (name.isEmpty()) {
            name = "Собачка";
        }
        if (name.length() > MAX_NAME_LENGTH) {
            name = name.substring(0, MAX_NAME_LENGTH);
        }

        ShinobiPlayerData.setInuzukaDogName(player, name);
        InuzukaDogEntity dog = getDog(player);
        if (dog != null) {
            // An unloaded dog gets the new name later, when applyStoredState runs on it.
            dog.setCustomName(displayDogName(name));
        }
        ModNetworking.syncCompanionData(player);
    }

    public static void removeForever(ServerPlayer player) {
        if (!isInuzuka(player) || ShinobiPlayerData.isInuzukaDogRemoved(player)) {
            ModNetworking.syncCompanionData(player);
            return;
        }

        // Both techniques are deactivated before the dog entity is discarded.
        Gatsuga.deactivate(player);
        JujinBunshin.deactivate(player);

        InuzukaDogEntity dog = getDog(player);
        if (dog != null) {
            dog.discard();
        }

        // A blank UUID together with the removed flag keeps ensureInitialDog and
        // teleportDogToOwner from bringing a dog back.
        ShinobiPlayerData.setInuzukaDogUuid(player, "");
        ShinobiPlayerData.setInuzukaDogLastLocation(player, "");
        ShinobiPlayerData.setInuzukaDogHealth(player, 0.0F);
        ShinobiPlayerData.setInuzukaDogRemoved(player, true);
        ModNetworking.syncCompanionData(player);
    }

    /**
     * Prefers the live entity's value and falls back to the level formula when the dog is not
     * loaded.
     */
    public static float getDisplayedMaxHealth(ServerPlayer player) {
        if (ShinobiPlayerData.isInuzukaDogRemoved(player)) {
            return 0.0F;
        }
        InuzukaDogEntity dog = getDog(player);
        if (dog != null) {
            return dog.getMaxHealth();
        }
        return targetMaxHealth(player);
    }

    public static float getDisplayedCurrentHealth(ServerPlayer player) {
        if (ShinobiPlayerData.isInuzukaDogRemoved(player)) {
            return 0.0F;
        }
        InuzukaDogEntity dog = getDog(player);
        if (dog != null) {
            float current = dog.getDisplayedHealth();
            // Reading also writes the live health back into saved data.
            ShinobiPlayerData.setInuzukaDogHealth(player, current);
            return current;
        }

        float stored = ShinobiPlayerData.getInuzukaDogHealth(player);
        // A negative stored value means full health; otherwise the value is clamped to the
        // level-based max.
        return stored >= 0.0F ? Math.min(stored, targetMaxHealth(player)) : targetMaxHealth(player);
    }

    public static int getEntityId(ServerPlayer player) {
        if (player == null || ShinobiPlayerData.isInuzukaDogRemoved(player)) {
            return -1;
        }
        InuzukaDogEntity dog = getDog(player);
        // Returns -1 unless the dog is loaded in the player's own level, since entity ids are only
        // meaningful within one level.
        return dog != null && dog.level() == player.level() ? dog.getId() : -1;
    }

    private static void applyStoredState(ServerPlayer player, InuzukaDogEntity dog, boolean healNewLevel) {
        dog.setCustomName(displayDogName(ShinobiPlayerData.getInuzukaDogName(player)));
        dog.setPersistenceRequired();

        // A stored level of 1 or below counts as zero purchased levels.
        int purchasedLevels = Math.max(0, ShinobiPlayerData.getInuzukaDogLevel(player) - 1);
        boolean adult = purchasedLevels >= ADULT_UPGRADE_POINTS;
        dog.setAdultForm(adult);

        // Captured before the attributes change so the health adjustment below can compare the old
        // and new max.
        float previousMax = dog.getMaxHealth();
        float previousHealth = dog.getHealth();
        float targetMax = targetMaxHealth(player);

        AttributeInstance maxHealth = dog.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null) {
            maxHealth.removeModifier(LEGACY_LEVEL_HEALTH_ID);
            maxHealth.setBaseValue(targetMax);
        }

        AttributeInstance attackDamage = dog.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attackDamage != null) {
            attackDamage.setBaseValue(adult ? ADULT_ATTACK_DAMAGE : BASE_ATTACK_DAMAGE);
        }

        AttributeInstance movementSpeed = dog.getAttribute(Attributes.MOVEMENT_SPEED);
        if (movementSpeed != null) {
            movementSpeed.setBaseValue(adult ? ADULT_MOVEMENT_SPEED : PUPPY_MOVEMENT_SPEED);
        }

        float actualMax = dog.getMaxHealth();
        // When max health shrinks, the health ratio is kept. For example, 30/40 with a new max of
        // 20 gives 15. The 0.01 floors avoid division by zero and a setHealth of zero.
        if (actualMax + 0.001F < previousMax && !dog.isDowned()) {
            float ratio = Math.max(0.0F, Math.min(1.0F, previousHealth / Math.max(0.01F, previousMax)));
            dog.setHealth(Math.max(0.01F, actualMax * ratio));
        } else if (healNewLevel && actualMax > previousMax && !dog.isDowned()) {
            dog.setHealth(Math.min(actualMax, dog.getHealth() + (actualMax - previousMax)));
        } else if (dog.getHealth() > actualMax) {
            dog.setHealth(actualMax);
        }

        ShinobiPlayerData.setInuzukaDogHealth(player, dog.getDisplayedHealth());
    }

    private static float targetMaxHealth(ServerPlayer player) {
        // Same purchased-level rule as applyStoredState, so the displayed max matches a loaded
        // dog's max.
        int purchasedLevels = Math.max(0, ShinobiPlayerData.getInuzukaDogLevel(player) - 1);
        return BASE_HEALTH + purchasedLevels * HEALTH_PER_LEVEL;
    }

    private static void migrateProgressionPoints(ServerPlayer player) {
        // Tops dog points up so that purchased levels plus unspent points at least equal the
        // player's earned attribute points. For example, 10 earned against level 4 (3 purchased)
        // plus 2 unspent adds 5. It never takes points away.
        int playerEarned = ShinobiAttributeSystem.getSpentPoints(player)
                + ShinobiAttributeSystem.getAvailablePoints(player);
        int dogAlreadyAccountedFor = Math.max(0, ShinobiPlayerData.getInuzukaDogLevel(player) - 1)
                + ShinobiPlayerData.getInuzukaDogPoints(player);
        if (playerEarned > dogAlreadyAccountedFor) {
            ShinobiPlayerData.setInuzukaDogPoints(
                    player,
                    ShinobiPlayerData.getInuzukaDogPoints(player) + (playerEarned - dogAlreadyAccountedFor));
        }
    }

    private static Component displayDogName(String name) {
        // Null, blank or the default literal maps to a translation key so the client shows its own
        // localized default name; any other name is shown as typed.
        if (name == null || name.isBlank() || "Собачка".equals(name)) {
            return Component.translatable("entity.steve_way_of_shinobi.inuzuka_dog.default_name");
        }
        return Component.literal(name);
    }
}
