/** Stand-in for Minecraft's CreativeModeTab: title, icon and the items its generator lists; no screen. */
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
	private final Component displayName;
	private final Supplier<ItemStack> iconGenerator;
	private final DisplayItemsGenerator displayItemsGenerator;

	private CreativeModeTab(Component displayName, Supplier<ItemStack> iconGenerator, DisplayItemsGenerator displayItemsGenerator) {
		this.displayName = displayName;
		this.iconGenerator = iconGenerator;
		this.displayItemsGenerator = displayItemsGenerator;
	}

	public Component getDisplayName() {
		return displayName;
	}

	/** Runs the tab's generator and returns the stacks in the order they were accepted. */
	public List<ItemStack> getDisplayItems() {
		// This stub runs the generator again on every call and keeps every stack it is given,
		// unlike Minecraft, which returns the contents built earlier by buildContents.
		List<ItemStack> items = new ArrayList<>();
		displayItemsGenerator.accept(new ItemDisplayParameters(), items::add);
		return items;
	}

	public static class Builder {
		private Component displayName = Component.empty();
		private Supplier<ItemStack> iconGenerator = () -> ItemStack.EMPTY;
		private DisplayItemsGenerator displayItemsGenerator = (parameters, output) -> {
		};

		public Builder title(Component displayName) {
			this.displayName = displayName;
			return this;
		}

		public Builder icon(Supplier<ItemStack> iconGenerator) {
			this.iconGenerator = iconGenerator;
			return this;
		}

		public Builder displayItems(DisplayItemsGenerator displayItemsGenerator) {
			this.displayItemsGenerator = displayItemsGenerator;
			return this;
		}

		public CreativeModeTab build() {
			return new CreativeModeTab(displayName, iconGenerator, displayItemsGenerator);
		}
	}

	public record ItemDisplayParameters() {
	}

	@FunctionalInterface
	public interface Output {
		void accept(ItemStack stack);

		default void accept(ItemLike item) {
			accept(new ItemStack(item));
		}
	}

	@FunctionalInterface
	public interface DisplayItemsGenerator {
		void accept(ItemDisplayParameters parameters, Output output);
	}
}
