/*
 * Exposes the shadow needle technique by forwarding activation, the active check and deactivation
 * to KagemaneNoJutsu. deactivate uses the same general call as KageKubishibariNoJutsu. The
 * constants hold its activation cost and damage timing.
 */
package dev.valsalin.technique;

import net.minecraft.server.level.ServerPlayer;

public final class KageNuiNoJutsu {
    public static final int ACTIVATION_COST = 13;
    public static final float DAMAGE_PER_SECOND = 3.0F;
    public static final int DAMAGE_INTERVAL_TICKS = 20;
    public static final int DAMAGE_TICKS = 5;

    private KageNuiNoJutsu() {
    }

    public static void activate(ServerPlayer caster) {
        KagemaneNoJutsu.activateNeedles(caster);
    }

    public static boolean isActive(ServerPlayer caster) {
        return KagemaneNoJutsu.isNeedleBindingActive(caster);
    }

    public static void deactivate(ServerPlayer caster) {
        KagemaneNoJutsu.deactivate(caster);
    }
}
