/*
 * Keeps the overworld near each player stocked with wandering genin tied to the local village. A
 * server-tick callback lets each player pass one check every 200 of their own ticks. The check
 * picks a nearby adult villager as the anchor, classifies the village from the biome there, and
 * counts the unrecruited genin of that village around it. When fewer than three are present and a
 * 35 percent roll passes, chooseMissingType prefers a genin type the area lacks, and
 * trySpawnNearVillage places it on open ground near the anchor. All randomness comes from the
 * player's RandomSource.
 */
package dev.valsalin.entity.genin;

import dev.valsalin.entity.ModEntityTypes;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public final class GeninSpawnSystem {
   private static final int CHECK_INTERVAL_TICKS = 200;
   private static final float SPAWN_CHANCE_PER_CHECK = 0.35F;
   private static final double VILLAGER_SEARCH_RADIUS = 96.0;
   private static final double VILLAGE_GENIN_RADIUS = 64.0;
   private static final int MAX_GENIN_PER_VILLAGE = 3;
   private static final int MIN_SPAWN_DISTANCE = 8;
   private static final int MAX_SPAWN_DISTANCE = 24;

   private GeninSpawnSystem() {
   }

   public static void initialize() {
      // Runs after every server tick. All gating happens in the per-player conditions below, so
      // nothing happens for players that fail them.
      ServerTickEvents.END_SERVER_TICK.register(server -> {
         for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // player.tickCount % 200 spreads the checks across players, since each player reaches
            // the boundary on its own tick count. Dead players, spectators, peaceful difficulty
            // and dimensions other than the overworld never spawn anything.
            if (player.isAlive()
                  && !player.isSpectator()
                  && player.tickCount % 200 == 0
                  && player.level() instanceof ServerLevel level
                  && level.getDifficulty() != Difficulty.PEACEFUL
                  && level.dimension().equals(Level.OVERWORLD)) {
               // inflate(96.0) grows the player's box by 96 blocks on each side, so villagers up
               // to about 96 blocks away on any axis count. Babies are excluded.
               List<Villager> villagers = level.getEntitiesOfClass(
                  Villager.class,
                  player.getBoundingBox().inflate(96.0),
                  villager -> villager.isAlive() && !villager.isBaby()
               );
               if (!villagers.isEmpty()) {
                  // A random adult villager near the player marks the village centre
                  Villager anchor = villagers.get(player.getRandom().nextInt(villagers.size()));
                  // A null result means the anchor stands in a biome with none of the five village
                  // tags, and the rest of this player's check is skipped.
                  GeninEntity.Village village = classifyVillage(level, anchor.blockPosition());
                  if (village != null) {
                     // Genin are counted in a box 64 blocks around the anchor, not the player.
                     // Only those of the same village that are not recruited count, so recruiting
                     // one frees a slot.
                     AABB villageArea = anchor.getBoundingBox().inflate(64.0);
                     List<GeninEntity> current = level.getEntitiesOfClass(
                        GeninEntity.class,
                        villageArea,
                        genin -> genin.isAlive()
                              && genin.getVillage() == village
                              && !GeninTeamSystem.isRecruited(genin)
                     );
                     // !(nextFloat() > 0.35F) passes when the roll is 0.35 or less, about a 35
                     // percent chance. With the cap of three, each player check adds at most one
                     // genin.
                     if (current.size() < 3 && !(player.getRandom().nextFloat() > 0.35F)) {
                        EntityType<GeninEntity> type = chooseMissingType(village, current, player);
                        trySpawnNearVillage(level, anchor, village, type, player);
                     }
                  }
               }
            }
         }
      });
   }

   private static void trySpawnNearVillage(
      ServerLevel level,
      Villager anchor,
      GeninEntity.Village village,
      EntityType<GeninEntity> type,
      ServerPlayer player
   ) {
      // Up to 12 random points are tried. If none passes the checks, nothing spawns until the
      // player's next 200-tick check.
      for (int attempt = 0; attempt < 12; attempt++) {
         double angle = player.getRandom().nextDouble() * Math.PI * 2.0;
         // nextInt(17) gives 0 to 16, so spots fall on a ring 8 to 24 blocks from the anchor. For
         // example, angle 0 and distance 8 give x = floor(anchorX + 8) and z = floor(anchorZ).
         int distance = 8 + player.getRandom().nextInt(17);
         int x = (int)Math.floor(anchor.getX() + Math.cos(angle) * distance);
         int z = (int)Math.floor(anchor.getZ() + Math.sin(angle) * distance);
         // The heightmap gives the first Y above the highest motion-blocking block, with leaves
         // not counted. A spot beneath a tree therefore resolves to the ground under its canopy.
         int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
         BlockPos pos = new BlockPos(x, y, z);
         // Spot must be in the same village biome, open air above solid ground, and dry
         if (classifyVillage(level, pos) == village && level.getBlockState(pos).isAir() && !level.getBlockState(pos.below()).isAir() && level.getFluidState(pos).isEmpty()) {
            // The spawn call can return null, in which case this attempt ends and the loop tries
            // another point.
            GeninEntity spawned = type.spawn(level, pos, EntitySpawnReason.EVENT);
            if (spawned != null) {
               // A name already present is kept. Otherwise a random pool name, tinted in the
               // village colour, is shown above the entity.
               if (!spawned.hasCustomName()) {
                  spawned.setCustomName(Component.literal(GeninNamePool.random(player.getRandom())).withStyle(villageNameColor(village)));
                  spawned.setCustomNameVisible(true);
               }

               spawned.setYRot(player.getRandom().nextFloat() * 360.0F);
               spawned.setYHeadRot(spawned.getYRot());
               spawned.setYBodyRot(spawned.getYRot());
               // Persistence keeps the genin from despawning once the player leaves the area.
               spawned.setPersistenceRequired();
               // Collision can only be tested after spawning, because it needs the entity's
               // bounding box. A spot that passed the block checks can still be too tight for the
               // body.
               if (level.noCollision(spawned, spawned.getBoundingBox())) {
                  return;
               }

               // A blocked spawn is removed at once, and the loop moves on to the next attempt.
               spawned.discard();
            }
         }
      }
   }

   private static ChatFormatting villageNameColor(GeninEntity.Village village) {
      return switch (village) {
         case KONOHA -> ChatFormatting.GREEN;
         case SUNA -> ChatFormatting.GOLD;
         case IWA -> ChatFormatting.GRAY;
         case KUMO -> ChatFormatting.WHITE;
         case KIRI -> ChatFormatting.AQUA;
      };
   }

   /**
    * The tags are tested in a fixed order and the first match wins. A biome carrying several
    * village tags therefore maps to the earliest one, with snowy checked first and plains last.
    */
   private static GeninEntity.Village classifyVillage(ServerLevel level, BlockPos pos) {
      Holder<Biome> biome = level.getBiome(pos);
      if (biome.is(BiomeTags.HAS_VILLAGE_SNOWY)) {
         return GeninEntity.Village.KIRI;
      } else if (biome.is(BiomeTags.HAS_VILLAGE_TAIGA)) {
         return GeninEntity.Village.KUMO;
      } else if (biome.is(BiomeTags.HAS_VILLAGE_DESERT)) {
         return GeninEntity.Village.SUNA;
      } else if (biome.is(BiomeTags.HAS_VILLAGE_SAVANNA)) {
         return GeninEntity.Village.IWA;
      } else {
         // Any biome lacking the plains tag at this point yields null. The spawn check treats that
         // as no village, and placement treats it as a failed spot.
         return biome.is(BiomeTags.HAS_VILLAGE_PLAINS) ? GeninEntity.Village.KONOHA : null;
      }
   }

   /**
    * Starting from the village's three types, one entry is removed for each genin present, so the
    * types missing from the area remain. For example, a Konoha area holding one fire genin leaves
    * the taijutsu and thunder types to pick from.
    */
   private static EntityType<GeninEntity> chooseMissingType(GeninEntity.Village village, List<GeninEntity> current, ServerPlayer player) {
      List<EntityType<GeninEntity>> choices = new ArrayList<>(typesForVillage(village));

      for (GeninEntity genin : current) {
         choices.remove(genin.getType());
      }

      // If the removals emptied the list, every type is offered again, so the random pick never
      // runs on an empty list.
      if (choices.isEmpty()) {
         choices.addAll(typesForVillage(village));
      }

      return choices.get(player.getRandom().nextInt(choices.size()));
   }

   private static List<EntityType<GeninEntity>> typesForVillage(GeninEntity.Village village) {
      return switch (village) {
         case KONOHA -> List.of(
            (EntityType<GeninEntity>)ModEntityTypes.GENIN_1_FIRE_KONOHA,
            (EntityType<GeninEntity>)ModEntityTypes.GENIN_6_TAIJUTSU_KONOHA,
            (EntityType<GeninEntity>)ModEntityTypes.GENIN_11_THUNDER_KONOHA
         );
         case SUNA -> List.of(
            (EntityType<GeninEntity>)ModEntityTypes.GENIN_2_WATER_SUNA,
            (EntityType<GeninEntity>)ModEntityTypes.GENIN_12_FIRE_SUNA,
            (EntityType<GeninEntity>)ModEntityTypes.GENIN_16_THUNDER_SUNA
         );
         case IWA -> List.of(
            (EntityType<GeninEntity>)ModEntityTypes.GENIN_3_EARTH_IWA,
            (EntityType<GeninEntity>)ModEntityTypes.GENIN_9_EARTH_IWA,
            (EntityType<GeninEntity>)ModEntityTypes.GENIN_18_WATER_IWA
         );
         case KUMO -> List.of(
            (EntityType<GeninEntity>)ModEntityTypes.GENIN_10_WIND_KUMO,
            (EntityType<GeninEntity>)ModEntityTypes.GENIN_15_WIND_KUMO,
            (EntityType<GeninEntity>)ModEntityTypes.GENIN_17_FIRE_KUMO
         );
         case KIRI -> List.of(
            (EntityType<GeninEntity>)ModEntityTypes.GENIN_8_WATER_KIRI,
            (EntityType<GeninEntity>)ModEntityTypes.GENIN_13_WATER_KIRI,
            (EntityType<GeninEntity>)ModEntityTypes.GENIN_14_EARTH_KIRI
         );
      };
   }
}
