/*
 * Registers the mod's two menu types in the built-in menu registry under the steve_way_of_shinobi
 * namespace when the class is initialized.
 */
package dev.valsalin.inventory;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public final class ModMenuTypes {
    /**
     * Both suppliers resolve to the two-argument constructors, so menus built through these types
     * have no backing item.
     */
    public static final MenuType<PantsPouchMenu> PANTS_POUCH = register("pants_pouch", PantsPouchMenu::new);
    public static final MenuType<GamaChanMenu> GAMA_CHAN = register("gama_chan", GamaChanMenu::new);

    private ModMenuTypes() {
    }

    /**
     * The body is empty; calling it loads the class, which runs the static registrations above.
     */
    public static void initialize() {
    }

    private static <T extends AbstractContainerMenu> MenuType<T> register(
            String name,
            MenuType.MenuSupplier<T> constructor
    ) {
        // An empty feature flag set means the type needs no enabled flags.
        return Registry.register(
                BuiltInRegistries.MENU,
                Identifier.fromNamespaceAndPath("steve_way_of_shinobi", name),
                new MenuType<>(constructor, FeatureFlagSet.of())
        );
    }
}
