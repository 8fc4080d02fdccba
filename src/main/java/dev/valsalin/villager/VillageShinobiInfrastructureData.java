/*
 * Keeps per-level saved data listing village start chunks, stored as packed longs, that have been
 * marked as having shinobi infrastructure. Callers check a chunk with isInstalled and record it
 * with markInstalled, and the set is saved with the level.
 */
package dev.valsalin.villager;

import com.mojang.serialization.Codec;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class VillageShinobiInfrastructureData extends SavedData {
    /**
     * Saved as a sorted list of longs, so the file order stays stable. Loading puts the values
     * into a HashSet, which drops any duplicates.
     */
    private static final Codec<VillageShinobiInfrastructureData> CODEC = Codec.LONG.listOf()
            .xmap(
                    VillageShinobiInfrastructureData::new,
                    data -> data.installedVillageStarts.stream().sorted().toList()
            );

    /**
     * The no-argument constructor supplies an empty instance when the level has no saved data yet.
     */
    private static final SavedDataType<VillageShinobiInfrastructureData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "village_shinobi_infrastructure"),
            VillageShinobiInfrastructureData::new,
            CODEC,
            null
    );

    private final Set<Long> installedVillageStarts = new HashSet<>();

    public VillageShinobiInfrastructureData() {
    }

    private VillageShinobiInfrastructureData(List<Long> installedVillageStarts) {
        this.installedVillageStarts.addAll(installedVillageStarts);
    }

    public static VillageShinobiInfrastructureData get(ServerLevel level) {
        // Loads the saved instance, or creates and registers an empty one on first use.
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    public boolean isInstalled(ChunkPos villageStartChunk) {
        return installedVillageStarts.contains(villageStartChunk.pack());
    }

    public void markInstalled(ChunkPos villageStartChunk) {
        // The data is marked dirty only when the chunk is new, so repeat calls do not trigger
        // another save.
        if (installedVillageStarts.add(villageStartChunk.pack())) {
            setDirty();
        }
    }
}
