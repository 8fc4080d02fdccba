/*
 * Replaces vanilla concentric-ring positions with a single biome-chosen chunk for placements whose
 * distance equals one of five marker values. The HEAD hook reads the marker and answers from a
 * per-instance cache if it can. Otherwise it runs a seeded horizontal biome search around the
 * world origin: first with a primary radius and step, then with a wider, coarser fallback. A found
 * chunk is cached per marker, so each marker is searched once per generator state while it
 * succeeds. A failed search caches nothing and hands the call back to vanilla, so the search is
 * repeated on later calls.
 */
package dev.valsalin.mixin;

import com.mojang.datafixers.util.Pair;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ChunkGeneratorStructureState.class)
public abstract class GreatVillageRingPlacementMixin {
    @Shadow @Final private BiomeSource biomeSource;
    @Shadow @Final private RandomState randomState;

    /**
     * Keyed by marker, and each value is a one-element list. ConcurrentHashMap rejects null
     * values, which is why a failed search is never stored.
     */
    @Unique
    private final Map<Integer, List<ChunkPos>> valsaLin$greatVillagePositions = new ConcurrentHashMap<>();

    /**
     * The placement's distance field doubles as an opt-in flag: only these five values take the
     * biome-aware path, and any other distance keeps vanilla ring placement.
     */
    @Unique private static final int STEVE_SHINOBI_PLAINS_MARKER = 71;
    @Unique private static final int STEVE_SHINOBI_TAIGA_MARKER = 73;
    @Unique private static final int STEVE_SHINOBI_SNOW_MARKER = 79;
    @Unique private static final int STEVE_SHINOBI_SAVANNA_MARKER = 83;
    @Unique private static final int STEVE_SHINOBI_DESERT_MARKER = 89;
    /**
     * Radii and steps are in blocks and go straight to findBiomeHorizontal. The fallback doubles
     * both, so it covers four times the area with about the same sample count: 12000/64 and
     * 24000/128 are both 187.5 samples per axis.
     */
    @Unique private static final int STEVE_SHINOBI_PRIMARY_SEARCH_RADIUS = 12_000;
    @Unique private static final int STEVE_SHINOBI_FALLBACK_SEARCH_RADIUS = 24_000;
    @Unique private static final int STEVE_SHINOBI_BIOME_SAMPLE_Y = 64;
    @Unique private static final int STEVE_SHINOBI_PRIMARY_STEP = 64;
    @Unique private static final int STEVE_SHINOBI_FALLBACK_STEP = 128;

    @Inject(method = "getRingPositionsFor", at = @At("HEAD"), cancellable = true)
    private void valsaLin$useBiomeAwareGreatVillagePosition(ConcentricRingsStructurePlacement placement,
            CallbackInfoReturnable<List<ChunkPos>> cir) {
        int marker = placement.distance();
        if (!valsaLin$isGreatVillageMarker(marker)) return;

        List<ChunkPos> cached = valsaLin$greatVillagePositions.get(marker);
        if (cached != null) {
            cir.setReturnValue(cached);
            return;
        }

        HolderSet<Biome> preferredBiomes = placement.preferredBiomes();
        List<ChunkPos> calculated = valsaLin$findVillageChunk(marker, preferredBiomes);
        // Returning without a value lets vanilla compute the ring positions for this placement.
        if (calculated == null) return;
        valsaLin$greatVillagePositions.put(marker, calculated);
        cir.setReturnValue(calculated);
    }

    @Unique
    private List<ChunkPos> valsaLin$findVillageChunk(int marker, HolderSet<Biome> preferredBiomes) {
        Pair<BlockPos, Holder<Biome>> found = valsaLin$findBiome(
                marker, preferredBiomes, STEVE_SHINOBI_PRIMARY_SEARCH_RADIUS, STEVE_SHINOBI_PRIMARY_STEP);
        if (found == null) {
            // XORing the marker with a constant only changes the random seed, so the fallback
            // search picks among its matches differently from the primary search.
            found = valsaLin$findBiome(
                    marker ^ 0x5A17, preferredBiomes, STEVE_SHINOBI_FALLBACK_SEARCH_RADIUS, STEVE_SHINOBI_FALLBACK_STEP);
        }
        if (found == null) return null;

        BlockPos pos = found.getFirst();
        // An arithmetic shift by 4 floors block to chunk coordinates: x = 100 gives chunk 6, and x
        // = -1 gives chunk -1.
        return List.of(new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4));
    }

    @Unique
    private Pair<BlockPos, Holder<Biome>> valsaLin$findBiome(int marker,
            HolderSet<Biome> preferredBiomes, int radius, int step) {
        // The seed depends only on the marker. For a given world's biome layout, the same marker
        // therefore always yields the same choice among matching positions.
        RandomSource random = RandomSource.create(0x53544556_455F534CL ^ ((long) marker * -7046029254386353131L));
        // The search is centred on block (0, 64, 0) and matches any biome in the placement's
        // preferred set. Passing false for findClosest picks a random matching sample rather than
        // the nearest one.
        return this.biomeSource.findBiomeHorizontal(
                0, STEVE_SHINOBI_BIOME_SAMPLE_Y, 0, radius, step,
                preferredBiomes::contains, random, false, this.randomState.sampler());
    }

    @Unique
    private static boolean valsaLin$isGreatVillageMarker(int marker) {
        return marker == STEVE_SHINOBI_PLAINS_MARKER
                || marker == STEVE_SHINOBI_TAIGA_MARKER
                || marker == STEVE_SHINOBI_SNOW_MARKER
                || marker == STEVE_SHINOBI_SAVANNA_MARKER
                || marker == STEVE_SHINOBI_DESERT_MARKER;
    }
}
