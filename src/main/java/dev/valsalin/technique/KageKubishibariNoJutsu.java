/*
 * Exposes the neck binding shadow technique by forwarding activate, isActive and deactivate to
 * KagemaneNoJutsu, which holds the state. deactivate uses the general KagemaneNoJutsu call, the
 * same one KageNuiNoJutsu uses. The constants give its costs, upkeep interval and damage rate.
 */
package dev.valsalin.technique;

import net.minecraft.server.level.ServerPlayer;

public final class KageKubishibariNoJutsu {
    public static final int ACTIVATION_COST = 7;
    public static final int MAINTENANCE_COST = 2;
    public static final int MAINTENANCE_INTERVAL_TICKS = 20;
    public static final float DAMAGE_PER_SECOND = 1.0F;

    private KageKubishibariNoJutsu() {
    }

    public static void activate(ServerPlayer caster) {
        KagemaneNoJutsu.activateNeckBinding(caster);
    }

    public static boolean isActive(ServerPlayer caster) {
        return KagemaneNoJutsu.isNeckBindingActive(caster);
    }

    public static void deactivate(ServerPlayer caster) {
        KagemaneNoJutsu.deactivate(caster);
    }
}
