/*
 * Creates and registers the mod's sound events under the steve_way_of_shinobi namespace, as public
 * constants that other code plays by reference. Registration happens in the static initializers,
 * in declaration order, when the class is first initialized; initialize() only logs, but calling
 * it forces that initialization.
 */
package dev.valsalin.sound;

import dev.valsalin.ValsaLin;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public final class ModSounds {
    private ModSounds() {
    }

    public static final SoundEvent MUSIC_ALONE = register("music_disc.music_alone");
    public static final SoundEvent MUSIC_ALWAYS_WATCHING = register("music_disc.music_always_watching");
    public static final SoundEvent MUSIC_CONTINUING_THE_ROAD = register("music_disc.music_continuing_the_road");
    public static final SoundEvent MUSIC_KORRA = register("music_disc.music_korra");
    public static final SoundEvent MUSIC_TENTENS_THEME = register("music_disc.music_tentens_theme");
    public static final SoundEvent JUTSU_ACTIVATE = register("jutsuactivate");
    public static final SoundEvent CHAKRA_CHARGE = register("chakra");
    public static final SoundEvent SHOSEN_HEAL = register("heal");
    public static final SoundEvent UZUMAKI_CHAIN_FLIGHT = register("uzumaki_chain_flight");
    public static final SoundEvent KUROARI_SUMMON = register("kuroari_summon");
    public static final SoundEvent PUPPET_SOUND = register("puppetsound");
    public static final SoundEvent RAIJU_RUN = register("raiju_run");
    public static final SoundEvent CHIDORI_ACTIVE = register("chidori_active");
    public static final SoundEvent RASENGAN_INTRO = register("rasengan_intro");
    public static final SoundEvent RASENGAN_LOOP = register("rasengan_loop");

    /**
     * Builds the id from the fixed namespace and the given path, then registers a variable-range
     * event carrying that same id, so the event and its registry key always match.
     * Registry.register returns the object it was given, and that object becomes the constant.
     */
    private static SoundEvent register(String path) {
        Identifier id = Identifier.fromNamespaceAndPath("steve_way_of_shinobi", path);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }

    /**
     * Call this during mod setup, before the built-in registries are frozen. By the time the log
     * line runs, every constant above has been registered.
     */
    public static void initialize() {
        ValsaLin.LOGGER.info("Registered Steve: Way of Shinobi sounds.");
    }
}
