/** Stand-in for Fabric API's FabricCreativeModeTab: hands out a plain creative tab builder (no row or column). */
package net.fabricmc.fabric.api.creativetab.v1;

import net.minecraft.world.item.CreativeModeTab;

public final class FabricCreativeModeTab {
	private FabricCreativeModeTab() {
	}

	public static CreativeModeTab.Builder builder() {
		return new CreativeModeTab.Builder();
	}
}
