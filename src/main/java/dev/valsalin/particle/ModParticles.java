/*
 * Creates the mod's thirty-seven simple particle types as constants and, when initialize runs,
 * adds each one to the game's built-in particle registry under the steve_way_of_shinobi namespace.
 * The constants exist as soon as the class loads, but they have no id the game can use until
 * registration. Server code such as SmokeCloud, which passes SMOKE_PUFF to sendParticles,
 * therefore depends on initialize having run first. Every registry path is the lowercase form of
 * its field name, with one register call per field in declaration order.
 */
package dev.valsalin.particle;

import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Holds only static constants and a static initializer method, with no per-world or per-player
 * state, so the same type objects are shared wherever they are referenced.
 */
public final class ModParticles {
    /**
     * simple() is called with no arguments, so each type takes Fabric's default for the
     * always-spawn flag; a type that had to bypass the client's particle distance and setting
     * limits would need the boolean overload instead.
     */
    public static final SimpleParticleType SMOKE_PUFF = FabricParticleTypes.simple();
    public static final SimpleParticleType TSUGA_SMOKE = FabricParticleTypes.simple();
    public static final SimpleParticleType CHAKRA_AURA = FabricParticleTypes.simple();
    public static final SimpleParticleType SHIKYAKU_CHAKRA = FabricParticleTypes.simple();
    public static final SimpleParticleType SHOSEN_AURA = FabricParticleTypes.simple();
    public static final SimpleParticleType SHOSEN_HEAL = FabricParticleTypes.simple();
    public static final SimpleParticleType RAITON_AURA = FabricParticleTypes.simple();
    public static final SimpleParticleType RAITON_HAND_AURA = FabricParticleTypes.simple();
    public static final SimpleParticleType RAITON_LIGHTNING = FabricParticleTypes.simple();
    public static final SimpleParticleType AMIGUMO_SPARK = FabricParticleTypes.simple();
    public static final SimpleParticleType UZUMAKI_CHAIN_LINK = FabricParticleTypes.simple();
    public static final SimpleParticleType BAKUTON_EXPLOSION = FabricParticleTypes.simple();
    public static final SimpleParticleType BAKUTON_GUARD_SMOKE = FabricParticleTypes.simple();
    public static final SimpleParticleType BAKUTON_JIRAIKEN_BURST = FabricParticleTypes.simple();
    public static final SimpleParticleType WIND_GUST = FabricParticleTypes.simple();
    public static final SimpleParticleType WIND_BLADE = FabricParticleTypes.simple();
    public static final SimpleParticleType SHINKU_BULLET = FabricParticleTypes.simple();
    public static final SimpleParticleType FIRE_JUTSU = FabricParticleTypes.simple();
    public static final SimpleParticleType FIRE_JUTSU_CORE = FabricParticleTypes.simple();
    public static final SimpleParticleType GOKAKYU_CORE = FabricParticleTypes.simple();
    public static final SimpleParticleType KATON_FLAME_ARC = FabricParticleTypes.simple();
    public static final SimpleParticleType HOSENKA_FLAME_AURA = FabricParticleTypes.simple();
    public static final SimpleParticleType KATON_DRAGON_AURA = FabricParticleTypes.simple();
    public static final SimpleParticleType STEAM_PUFF = FabricParticleTypes.simple();
    public static final SimpleParticleType KIRIGAKURE_MIST = FabricParticleTypes.simple();
    public static final SimpleParticleType SUITON_STREAM = FabricParticleTypes.simple();
    /**
     * SUITON_STREAM and SUITON_STREAM_1 through _5 are six independent types, each with its own id
     * and its own client resources; nothing in this class links them, so any ordering among them
     * is up to the code that picks one.
     */
    public static final SimpleParticleType SUITON_STREAM_1 = FabricParticleTypes.simple();
    public static final SimpleParticleType SUITON_STREAM_2 = FabricParticleTypes.simple();
    public static final SimpleParticleType SUITON_STREAM_3 = FabricParticleTypes.simple();
    public static final SimpleParticleType SUITON_STREAM_4 = FabricParticleTypes.simple();
    public static final SimpleParticleType SUITON_STREAM_5 = FabricParticleTypes.simple();
    /**
     * Same pattern for SUIDANHA, but numbered from 0 rather than 1, six types in all; adding
     * another one needs both a new field here and a matching register line in initialize.
     */
    public static final SimpleParticleType SUIDANHA_0 = FabricParticleTypes.simple();
    public static final SimpleParticleType SUIDANHA_1 = FabricParticleTypes.simple();
    public static final SimpleParticleType SUIDANHA_2 = FabricParticleTypes.simple();
    public static final SimpleParticleType SUIDANHA_3 = FabricParticleTypes.simple();
    public static final SimpleParticleType SUIDANHA_4 = FabricParticleTypes.simple();
    public static final SimpleParticleType SUIDANHA_5 = FabricParticleTypes.simple();

    /**
     * Private so the class serves only as a namespace for the constants and initialize.
     */
    private ModParticles() {}

    /**
     * Must be called once during mod startup, before the built-in registries are frozen, because
     * registering into a frozen registry throws and a second call would try to add each id again.
     * Until it runs, the fields are plain objects with no registry id, so sending one to clients
     * or looking one up by name cannot work.
     */
    public static void initialize() {
        // Each line pairs an id, steve_way_of_shinobi:smoke_puff here, with its constant. That id
        // is the name commands and data use, and the client looks up the particle's description
        // under the same namespace and path, for example particles/smoke_puff.json in the mod's
        // assets.
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "smoke_puff"), SMOKE_PUFF);
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "tsuga_smoke"), TSUGA_SMOKE);
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "chakra_aura"), CHAKRA_AURA);
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "shikyaku_chakra"), SHIKYAKU_CHAKRA);
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "shosen_aura"), SHOSEN_AURA);
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "shosen_heal"), SHOSEN_HEAL);
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "raiton_aura"), RAITON_AURA);
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "raiton_hand_aura"), RAITON_HAND_AURA);
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "raiton_lightning"), RAITON_LIGHTNING);
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "amigumo_spark"), AMIGUMO_SPARK);
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "uzumaki_chain_link"), UZUMAKI_CHAIN_LINK);
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "bakuton_explosion"), BAKUTON_EXPLOSION);
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "bakuton_guard_smoke"), BAKUTON_GUARD_SMOKE);
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "bakuton_jiraiken_burst"), BAKUTON_JIRAIKEN_BURST);
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "wind_gust"), WIND_GUST);
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "wind_blade"), WIND_BLADE);
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "shinku_bullet"), SHINKU_BULLET);
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "fire_jutsu"), FIRE_JUTSU);
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "fire_jutsu_core"), FIRE_JUTSU_CORE);
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "gokakyu_core"), GOKAKYU_CORE);
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "katon_flame_arc"), KATON_FLAME_ARC);
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "hosenka_flame_aura"), HOSENKA_FLAME_AURA);
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "katon_dragon_aura"), KATON_DRAGON_AURA);
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "steam_puff"), STEAM_PUFF);
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "kirigakure_mist"), KIRIGAKURE_MIST);
        // Paths must stay in step with the field names; changing a path changes the id and breaks
        // any resources or commands written against the old one.
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "suiton_stream"), SUITON_STREAM);
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "suiton_stream_1"), SUITON_STREAM_1);
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "suiton_stream_2"), SUITON_STREAM_2);
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "suiton_stream_3"), SUITON_STREAM_3);
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "suiton_stream_4"), SUITON_STREAM_4);
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "suiton_stream_5"), SUITON_STREAM_5);
        // Numbered 0 to 5 to match the field suffixes; the registry rejects a repeated id, so
        // copying a line without changing both the path and the constant fails at startup.
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "suidanha_0"), SUIDANHA_0);
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "suidanha_1"), SUIDANHA_1);
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "suidanha_2"), SUIDANHA_2);
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "suidanha_3"), SUIDANHA_3);
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "suidanha_4"), SUIDANHA_4);
        // Last registration; the method returns nothing, and the static constants remain the
        // handles callers use afterwards.
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "suidanha_5"), SUIDANHA_5);
    }
}
