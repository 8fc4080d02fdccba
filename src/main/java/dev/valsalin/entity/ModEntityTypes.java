/*
 * Creates and registers every custom entity type of the mod, then attaches default attributes to
 * the living ones. Each public static field calls register while the class is being initialized,
 * in textual order, so the first touch of the class fills the entity type registry under the
 * steve_way_of_shinobi namespace. initialize is the entry point: calling it forces that class
 * initialization before its body runs, so every field already holds a registered type when the
 * attribute suppliers are attached. Because registration happens in static initializers, the class
 * must first be touched during mod initialization, while the game still accepts new registry
 * entries.
 */
package dev.valsalin.entity;

import dev.valsalin.ValsaLin;
import dev.valsalin.entity.clone.BunshinCloneEntity;
import dev.valsalin.entity.clone.KageBunshinEntity;
import dev.valsalin.entity.companion.InuzukaDogEntity;
import dev.valsalin.entity.companion.SotoroEntity;
import dev.valsalin.entity.companion.StoneGolemEntity;
import dev.valsalin.entity.genin.GeninEntity;
import dev.valsalin.entity.mission.BanditEntity;
import dev.valsalin.entity.nukenin.NukeninEntity;
import dev.valsalin.entity.projectile.DotonRockBulletProjectile;
import dev.valsalin.entity.projectile.FumaShurikenProjectile;
import dev.valsalin.entity.projectile.HiraishinMarkEntity;
import dev.valsalin.entity.projectile.HomatsuBubbleProjectile;
import dev.valsalin.entity.projectile.KageKubishibariWrapEntity;
import dev.valsalin.entity.projectile.KageNuiNeedlesEntity;
import dev.valsalin.entity.projectile.KagemaneShadowEntity;
import dev.valsalin.entity.projectile.KarasuBladeEntity;
import dev.valsalin.entity.projectile.KatonDragonHeadProjectile;
import dev.valsalin.entity.projectile.KibakufudaProjectile;
import dev.valsalin.entity.projectile.KibakuhoBubbleProjectile;
import dev.valsalin.entity.projectile.KirinSkyEntity;
import dev.valsalin.entity.projectile.KongoFusaChainEntity;
import dev.valsalin.entity.projectile.KunaiFudaProjectile;
import dev.valsalin.entity.projectile.KuroHiganbanaFieldEntity;
import dev.valsalin.entity.projectile.MizudeppoWaterBulletProjectile;
import dev.valsalin.entity.projectile.RaijuBeastEntity;
import dev.valsalin.entity.projectile.SenbonProjectile;
import dev.valsalin.entity.projectile.ShurikenProjectile;
import dev.valsalin.entity.projectile.SmokeBombProjectile;
import dev.valsalin.entity.projectile.SuitonWaterDragonEntity;
import dev.valsalin.entity.projectile.TateEboshiEntity;
import dev.valsalin.entity.projectile.TsugaVisualEntity;
import dev.valsalin.entity.projectile.UzumakiChainHookEntity;
import dev.valsalin.entity.projectile.UzumakiChainVisualEntity;
import dev.valsalin.entity.puppet.KarasuEntity;
import dev.valsalin.entity.puppet.KuroariEntity;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.animal.wolf.Wolf;

/**
 * The constants are the handles other code uses to spawn or compare entities; Registry.register
 * returns the object it was given, so each field is the very instance stored in the registry.
 */
public final class ModEntityTypes {
    /**
     * Private so the class is only used through its static members and never instantiated.
     */
    private ModEntityTypes() {
    }

    /**
     * Projectile and effect types use MobCategory.MISC, which natural mob spawning skips; sized
     * takes hitbox width then height in blocks, so this shuriken is a 0.25 by 0.25 block box.
     */
    public static final EntityType<ShurikenProjectile> SHURIKEN_PROJECTILE = register(
            "shuriken_projectile",
            EntityType.Builder.of(ShurikenProjectile::new, MobCategory.MISC).sized(0.25F, 0.25F)
    );
    /**
     * Entries without clientTrackingRange or updateInterval calls, like this one, keep the
     * builder's default tracking range and update interval.
     */
    public static final EntityType<KibakufudaProjectile> KIBAKUFUDA_PROJECTILE = register(
            "kibakufuda_projectile",
            EntityType.Builder.of(KibakufudaProjectile::new, MobCategory.MISC).sized(0.2F, 0.3F)
    );
    public static final EntityType<KunaiFudaProjectile> KUNAI_FUDA_PROJECTILE = register(
            "kunai_fuda_projectile",
            EntityType.Builder.of(KunaiFudaProjectile::new, MobCategory.MISC).sized(0.3F, 0.3F)
    );
    /**
     * At 0.6 blocks per side the fuma shuriken box is more than twice the 0.25 of the plain
     * shuriken, so it touches targets it passes at a wider distance.
     */
    public static final EntityType<FumaShurikenProjectile> FUMA_SHURIKEN_PROJECTILE = register(
            "fuma_shuriken_projectile",
            EntityType.Builder.of(FumaShurikenProjectile::new, MobCategory.MISC).sized(0.6F, 0.6F)
    );
    public static final EntityType<SenbonProjectile> SENBON_PROJECTILE = register(
            "senbon_projectile",
            EntityType.Builder.of(SenbonProjectile::new, MobCategory.MISC).sized(0.12F, 0.12F)
    );
    public static final EntityType<SmokeBombProjectile> SMOKE_BOMB_PROJECTILE = register(
            "smoke_bomb_projectile",
            EntityType.Builder.of(SmokeBombProjectile::new, MobCategory.MISC).sized(0.22F, 0.22F)
    );
    public static final EntityType<UzumakiChainVisualEntity> UZUMAKI_CHAIN_VISUAL = register(
            "uzumaki_chain_visual",
            EntityType.Builder.of(UzumakiChainVisualEntity::new, MobCategory.MISC).sized(0.08F, 0.08F)
    );
    public static final EntityType<UzumakiChainHookEntity> UZUMAKI_CHAIN_HOOK = register(
            "uzumaki_chain_hook",
            EntityType.Builder.of(UzumakiChainHookEntity::new, MobCategory.MISC).sized(0.25F, 0.25F)
    );
    public static final EntityType<KongoFusaChainEntity> KONGO_FUSA_CHAIN = register(
            "kongo_fusa_chain",
            EntityType.Builder.of(KongoFusaChainEntity::new, MobCategory.MISC).sized(0.22F, 0.22F)
    );
    /**
     * The box is not a cube: 0.28 blocks wide but only 0.2 tall.
     */
    public static final EntityType<MizudeppoWaterBulletProjectile> MIZUDEPPO_WATER_BULLET = register(
            "mizudeppo_water_bullet",
            EntityType.Builder.of(MizudeppoWaterBulletProjectile::new, MobCategory.MISC).sized(0.28F, 0.2F)
    );
    /**
     * clientTrackingRange counts chunks, so 8 means clients within 8 times 16, 128 blocks, are
     * sent this entity; updateInterval(1) sends its position every tick rather than at the
     * builder's less frequent default, which keeps fast motion smooth on clients.
     */
    public static final EntityType<DotonRockBulletProjectile> DOTON_ROCK_BULLET = register(
            "doton_rock_bullet",
            EntityType.Builder.of(DotonRockBulletProjectile::new, MobCategory.MISC)
                    .sized(0.28F, 0.2F)
                    .clientTrackingRange(8)
                    .updateInterval(1)
    );
    public static final EntityType<HomatsuBubbleProjectile> HOMATSU_BUBBLE = register(
            "homatsu_bubble",
            EntityType.Builder.of(HomatsuBubbleProjectile::new, MobCategory.MISC).sized(0.62F, 0.62F)
    );
    public static final EntityType<KibakuhoBubbleProjectile> KIBAKUHO_BUBBLE = register(
            "kibakuho_bubble",
            EntityType.Builder.of(KibakuhoBubbleProjectile::new, MobCategory.MISC).sized(0.42F, 0.42F)
    );
    /**
     * A 4.6 wide by 4.1 tall box, among the largest here; like the other large or fast effects it
     * is tracked within 8 chunks and synced every tick.
     */
    public static final EntityType<KatonDragonHeadProjectile> KATON_DRAGON_HEAD = register(
            "katon_dragon_head",
            EntityType.Builder.of(KatonDragonHeadProjectile::new, MobCategory.MISC)
                    .sized(4.6F, 4.1F)
                    .clientTrackingRange(8)
                    .updateInterval(1)
    );
    /**
     * Tracked out to 10 chunks, 160 blocks, with a 4.9 by 5.4 box and per tick updates.
     */
    public static final EntityType<SuitonWaterDragonEntity> SUITON_WATER_DRAGON = register(
            "suiton_water_dragon",
            EntityType.Builder.of(SuitonWaterDragonEntity::new, MobCategory.MISC)
                    .sized(4.9F, 5.4F)
                    .clientTrackingRange(10)
                    .updateInterval(1)
    );
    /**
     * The field is typed EntityType<Cat> and the explicit <Cat> argument makes the builder accept
     * RaijuBeastEntity::new as a Cat factory, which the language allows only if RaijuBeastEntity
     * is assignable to Cat; initialize gives this type Cat.createAttributes to match.
     */
    public static final EntityType<Cat> RAIJU_BEAST = register(
            "raiju_beast",
            EntityType.Builder.<Cat>of(RaijuBeastEntity::new, MobCategory.MISC)
                    .sized(0.6F, 0.7F)
                    .clientTrackingRange(10)
                    .updateInterval(1)
    );
    /**
     * A 12 by 12 block box with a 32 chunk range, 512 blocks; only this type and the kuro
     * higanbana field are tracked that far.
     */
    public static final EntityType<KirinSkyEntity> KIRIN_SKY = register(
            "kirin_sky",
            EntityType.Builder.of(KirinSkyEntity::new, MobCategory.MISC)
                    .sized(12.0F, 12.0F)
                    .clientTrackingRange(32)
                    .updateInterval(1)
    );

    /**
     * Only 0.05 blocks tall, so the box is almost flat.
     */
    public static final EntityType<KagemaneShadowEntity> KAGEMANE_SHADOW = register(
            "kagemane_shadow",
            EntityType.Builder.of(KagemaneShadowEntity::new, MobCategory.MISC).sized(0.2F, 0.05F)
    );
    /**
     * Shares the flat 0.2 by 0.05 box of the kagemane shadow but, unlike it, is tracked out to 32
     * chunks and updated every tick.
     */
    public static final EntityType<KuroHiganbanaFieldEntity> KURO_HIGANBANA_FIELD = register(
            "kuro_higanbana_field",
            EntityType.Builder.of(KuroHiganbanaFieldEntity::new, MobCategory.MISC)
                    .sized(0.2F, 0.05F)
                    .clientTrackingRange(32)
                    .updateInterval(1)
    );
    public static final EntityType<KageKubishibariWrapEntity> KAGE_KUBISHIBARI_WRAP = register(
            "kage_kubishibari_wrap",
            EntityType.Builder.of(KageKubishibariWrapEntity::new, MobCategory.MISC).sized(0.1F, 0.1F)
    );
    public static final EntityType<KageNuiNeedlesEntity> KAGE_NUI_NEEDLES = register(
            "kage_nui_needles",
            EntityType.Builder.of(KageNuiNeedlesEntity::new, MobCategory.MISC).sized(0.1F, 0.1F)
    );
    /**
     * The 0.04 block box is the smallest in this class; the 8 chunk range and per tick updates
     * keep its position current on clients.
     */
    public static final EntityType<HiraishinMarkEntity> HIRAISHIN_MARK = register(
            "hiraishin_mark",
            EntityType.Builder.of(HiraishinMarkEntity::new, MobCategory.MISC)
                    .sized(0.04F, 0.04F)
                    .clientTrackingRange(8)
                    .updateInterval(1)
    );
    /**
     * CREATURE places this mob in the creature spawn category rather than MISC; as a type given
     * attributes in initialize it starts from the wolf set.
     */
    public static final EntityType<InuzukaDogEntity> INUZUKA_DOG = register(
            "inuzuka_dog",
            EntityType.Builder.of(InuzukaDogEntity::new, MobCategory.CREATURE).sized(0.6F, 0.85F)
    );
    /**
     * A tall 1.4 by 2.9 box tracked to 16 chunks, 256 blocks, with per tick updates; initialize
     * builds its attributes on the wolf set.
     */
    public static final EntityType<StoneGolemEntity> STONE_GOLEM = register(
            "stone_golem",
            EntityType.Builder.of(StoneGolemEntity::new, MobCategory.CREATURE).sized(1.4F, 2.9F).clientTrackingRange(16).updateInterval(1)
    );
    /**
     * Although MISC, it is tracked to 20 chunks, 320 blocks, and synced every tick.
     */
    public static final EntityType<TateEboshiEntity> TATE_EBOSHI = register(
            "tate_eboshi",
            EntityType.Builder.of(TateEboshiEntity::new, MobCategory.MISC)
                    .sized(0.2F, 0.2F)
                    .clientTrackingRange(20)
                    .updateInterval(1)
    );
    /**
     * At 3.6 by 5.35 blocks this is the largest box among the CREATURE types, tracked to 16 chunks
     * with per tick updates.
     */
    public static final EntityType<SotoroEntity> SOTORO = register(
            "sotoro",
            EntityType.Builder.of(SotoroEntity::new, MobCategory.CREATURE).sized(3.6F, 5.35F).clientTrackingRange(16).updateInterval(1)
    );
    public static final EntityType<TsugaVisualEntity> TSUGA_VISUAL = register(
            "tsuga_visual",
            EntityType.Builder.of(TsugaVisualEntity::new, MobCategory.MISC).sized(0.9F, 1.45F)
    );
    /**
     * Kuroari and Karasu share the same 0.9 by 1.2 box and the same attribute recipe in
     * initialize, the wolf set with max health 20.
     */
    public static final EntityType<KuroariEntity> KUROARI = register(
            "kuroari",
            EntityType.Builder.of(KuroariEntity::new, MobCategory.CREATURE).sized(0.9F, 1.2F)
    );
    public static final EntityType<KarasuEntity> KARASU = register(
            "karasu",
            EntityType.Builder.of(KarasuEntity::new, MobCategory.CREATURE).sized(0.9F, 1.2F)
    );
    public static final EntityType<KarasuBladeEntity> KARASU_BLADE = register(
            "karasu_blade",
            EntityType.Builder.of(KarasuBladeEntity::new, MobCategory.MISC).sized(0.3F, 0.3F)
    );
    /**
     * A 0.6 by 1.8 box, the same footprint as a player, but in the MISC category and with default
     * tracking, unlike the shadow clone below.
     */
    public static final EntityType<BunshinCloneEntity> BUNSHIN_CLONE = register(
            "bunshin_clone",
            EntityType.Builder.of(BunshinCloneEntity::new, MobCategory.MISC).sized(0.6F, 1.8F)
    );
    public static final EntityType<KageBunshinEntity> KAGE_BUNSHIN_CLONE = register(
            "kage_bunshin_clone",
            EntityType.Builder.of(KageBunshinEntity::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.8F)
                    .clientTrackingRange(10)
                    .updateInterval(1)
    );
    /**
     * The five nukenin types build NukeninEntity with identical settings; they differ only in
     * registry name and in the two values passed to NukeninEntity.createAttributes in initialize,
     * so one class serves five registered variants. MONSTER counts them in the hostile spawn
     * category.
     */
    public static final EntityType<NukeninEntity> NUKENIN_1_WIND = register(
            "nukenin_1_wind",
            EntityType.Builder.of(NukeninEntity::new, MobCategory.MONSTER).sized(0.6F, 1.8F).clientTrackingRange(10).updateInterval(1)
    );
    public static final EntityType<NukeninEntity> NUKENIN_2_FIRE = register(
            "nukenin_2_fire",
            EntityType.Builder.of(NukeninEntity::new, MobCategory.MONSTER).sized(0.6F, 1.8F).clientTrackingRange(10).updateInterval(1)
    );
    public static final EntityType<NukeninEntity> NUKENIN_3_TAIJUTSU = register(
            "nukenin_3_taijutsu",
            EntityType.Builder.of(NukeninEntity::new, MobCategory.MONSTER).sized(0.6F, 1.8F).clientTrackingRange(10).updateInterval(1)
    );
    public static final EntityType<NukeninEntity> NUKENIN_4_EARTH = register(
            "nukenin_4_earth",
            EntityType.Builder.of(NukeninEntity::new, MobCategory.MONSTER).sized(0.6F, 1.8F).clientTrackingRange(10).updateInterval(1)
    );
    public static final EntityType<NukeninEntity> NUKENIN_5_HOZUKI = register(
            "nukenin_5_hozuki",
            EntityType.Builder.of(NukeninEntity::new, MobCategory.MONSTER).sized(0.6F, 1.8F).clientTrackingRange(10).updateInterval(1)
    );

    /**
     * Shared recipe for every genin type: GeninEntity in the CREATURE category, a player-sized 0.6
     * by 1.8 box, a 10 chunk tracking range and per tick updates, so adding a genin needs only a
     * new unique name and a matching attribute line in initialize.
     */
    private static EntityType<GeninEntity> registerGenin(String name) {
        return register(
                name,
                EntityType.Builder.of(GeninEntity::new, MobCategory.CREATURE)
                        .sized(0.6F, 1.8F)
                        .clientTrackingRange(10)
                        .updateInterval(1)
        );
    }

    /**
     * In this class the name only forms the registry path, so each one must be unique within the
     * namespace; the number and words inside it configure nothing here.
     */
    public static final EntityType<GeninEntity> GENIN_1_FIRE_KONOHA = registerGenin("genin_1_fire_konoha");
    public static final EntityType<GeninEntity> GENIN_2_WATER_SUNA = registerGenin("genin_2_water_suna");
    public static final EntityType<GeninEntity> GENIN_3_EARTH_IWA = registerGenin("genin_3_earth_iwa");
    public static final EntityType<GeninEntity> GENIN_6_TAIJUTSU_KONOHA = registerGenin("genin_6_taijutsu_konoha");
    public static final EntityType<GeninEntity> GENIN_8_WATER_KIRI = registerGenin("genin_8_water_kiri");
    public static final EntityType<GeninEntity> GENIN_9_EARTH_IWA = registerGenin("genin_9_earth_iwa");
    public static final EntityType<GeninEntity> GENIN_10_WIND_KUMO = registerGenin("genin_10_wind_kumo");
    public static final EntityType<GeninEntity> GENIN_11_THUNDER_KONOHA = registerGenin("genin_11_thunder_konoha");
    public static final EntityType<GeninEntity> GENIN_12_FIRE_SUNA = registerGenin("genin_12_fire_suna");
    public static final EntityType<GeninEntity> GENIN_13_WATER_KIRI = registerGenin("genin_13_water_kiri");
    public static final EntityType<GeninEntity> GENIN_14_EARTH_KIRI = registerGenin("genin_14_earth_kiri");
    public static final EntityType<GeninEntity> GENIN_15_WIND_KUMO = registerGenin("genin_15_wind_kumo");
    public static final EntityType<GeninEntity> GENIN_16_THUNDER_SUNA = registerGenin("genin_16_thunder_suna");
    public static final EntityType<GeninEntity> GENIN_17_FIRE_KUMO = registerGenin("genin_17_fire_kumo");
    public static final EntityType<GeninEntity> GENIN_18_WATER_IWA = registerGenin("genin_18_water_iwa");
    /**
     * Bandits stand 1.95 blocks tall, above the 1.8 of the genin and nukenin types, fall in the
     * MONSTER category and keep default tracking; the three types share one class and one
     * attribute recipe.
     */
    public static final EntityType<BanditEntity> BANDIT_1 = register(
            "bandit_1",
            EntityType.Builder.of(BanditEntity::new, MobCategory.MONSTER).sized(0.6F, 1.95F)
    );
    public static final EntityType<BanditEntity> BANDIT_2 = register(
            "bandit_2",
            EntityType.Builder.of(BanditEntity::new, MobCategory.MONSTER).sized(0.6F, 1.95F)
    );
    public static final EntityType<BanditEntity> BANDIT_3 = register(
            "bandit_3",
            EntityType.Builder.of(BanditEntity::new, MobCategory.MONSTER).sized(0.6F, 1.95F)
    );

    /**
     * Builds the key once and hands the same key to both build and the registry, so the type's own
     * key and its registry entry agree; the return is typed by the builder's T, so each field
     * keeps its specific entity class.
     */
    private static <T extends Entity> EntityType<T> register(String name, EntityType.Builder<T> builder) {
        // The name becomes the path, so "bandit_1" yields steve_way_of_shinobi:bandit_1; a name
        // with characters outside the allowed path set, such as uppercase letters, makes
        // Identifier throw and fails class initialization.
        ResourceKey<EntityType<?>> key = ResourceKey.create(
                Registries.ENTITY_TYPE,
                Identifier.fromNamespaceAndPath("steve_way_of_shinobi", name)
        );
        // build needs the key up front, which is why the key is created before the type rather
        // than at registration.
        EntityType<T> entityType = builder.build(key);
        // Registering the same key twice is rejected by the registry, so a duplicate name stops
        // class initialization instead of silently replacing an earlier type.
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, entityType);
    }

    /**
     * Must run before any of these living types is spawned, since a living entity without default
     * attributes cannot be created; reading INUZUKA_DOG here is also what triggers registration of
     * every field if it has not happened yet.
     */
    public static void initialize() {
        FabricDefaultAttributeRegistry.register(INUZUKA_DOG, Wolf.createAttributes());
        // Starts from the wolf supplier builder; a later add for an attribute the wolf already has
        // replaces its value. Here max health becomes 100 and knockback resistance 0.7 scales
        // incoming knockback by 1 minus 0.7, leaving 30 percent.
        FabricDefaultAttributeRegistry.register(SOTORO, Wolf.createAttributes()
                .add(Attributes.MAX_HEALTH, 100.0)
                .add(Attributes.ATTACK_DAMAGE, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.36)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.7));
        // Follow range 48 means the golem tracks targets up to 48 blocks away; knockback
        // resistance 0.95 leaves only 5 percent of knockback.
        FabricDefaultAttributeRegistry.register(STONE_GOLEM, Wolf.createAttributes()
                .add(Attributes.MAX_HEALTH, 30.0)
                .add(Attributes.ATTACK_DAMAGE, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.FOLLOW_RANGE, 48.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.95));
        // The shadow clone takes its whole attribute set from KageBunshinEntity rather than the
        // wolf base used by the other companions.
        FabricDefaultAttributeRegistry.register(KAGE_BUNSHIN_CLONE, KageBunshinEntity.createAttributes());
        // Cat attributes match the Cat typing of RAIJU_BEAST above.
        FabricDefaultAttributeRegistry.register(RAIJU_BEAST, Cat.createAttributes());
        // Same recipe as KARASU below: wolf attributes with max health raised to 20.
        FabricDefaultAttributeRegistry.register(KUROARI, Wolf.createAttributes()
                .add(Attributes.MAX_HEALTH, 20.0));
        FabricDefaultAttributeRegistry.register(KARASU, Wolf.createAttributes()
                .add(Attributes.MAX_HEALTH, 20.0));

        // Each nukenin gets its own pair of values, for example 20.0 and 4.0 for the taijutsu type
        // and 30.0 and 1.0 for the hozuki type, while the first two types share 30.0 and 4.5.
        FabricDefaultAttributeRegistry.register(NUKENIN_1_WIND, NukeninEntity.createAttributes(30.0, 4.5));
        FabricDefaultAttributeRegistry.register(NUKENIN_2_FIRE, NukeninEntity.createAttributes(30.0, 4.5));
        FabricDefaultAttributeRegistry.register(NUKENIN_3_TAIJUTSU, NukeninEntity.createAttributes(20.0, 4.0));
        FabricDefaultAttributeRegistry.register(NUKENIN_4_EARTH, NukeninEntity.createAttributes(30.0, 6.5));
        FabricDefaultAttributeRegistry.register(NUKENIN_5_HOZUKI, NukeninEntity.createAttributes(30.0, 1.0));
        // Every genin type receives the same supplier from GeninEntity.createAttributes, so the
        // variants differ here only by registry entry.
        FabricDefaultAttributeRegistry.register(GENIN_1_FIRE_KONOHA, GeninEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(GENIN_2_WATER_SUNA, GeninEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(GENIN_3_EARTH_IWA, GeninEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(GENIN_6_TAIJUTSU_KONOHA, GeninEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(GENIN_8_WATER_KIRI, GeninEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(GENIN_9_EARTH_IWA, GeninEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(GENIN_10_WIND_KUMO, GeninEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(GENIN_11_THUNDER_KONOHA, GeninEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(GENIN_12_FIRE_SUNA, GeninEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(GENIN_13_WATER_KIRI, GeninEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(GENIN_14_EARTH_KIRI, GeninEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(GENIN_15_WIND_KUMO, GeninEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(GENIN_16_THUNDER_SUNA, GeninEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(GENIN_17_FIRE_KUMO, GeninEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(GENIN_18_WATER_IWA, GeninEntity.createAttributes());
        // All three bandit types share the supplier from BanditEntity.createBanditAttributes.
        FabricDefaultAttributeRegistry.register(BANDIT_1, BanditEntity.createBanditAttributes());
        FabricDefaultAttributeRegistry.register(BANDIT_2, BanditEntity.createBanditAttributes());
        FabricDefaultAttributeRegistry.register(BANDIT_3, BanditEntity.createBanditAttributes());

        // Logged only after every attribute registration above has returned, so its presence shows
        // that type registration and attribute setup both completed without throwing.
        ValsaLin.LOGGER.info("Registered Steve: Way of Shinobi entity types.");
    }
}
