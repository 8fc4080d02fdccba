/**
 * Stand-in for Minecraft's ItemStack: an item, a count and a map of data components (starting from the item's defaults);
 * tooltips as the host builds them (name, the item's own lines, main-hand attack lines, then Fabric's tooltip callback).
 */
package net.minecraft.world.item;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
	public static final ItemStack EMPTY = new ItemStack((Void) null);

	private final Item item;
	private int count;
	private int damage;
	private final Map<DataComponentType<?>, Object> components;

	public ItemStack(ItemLike item) {
		this(item, 1);
	}

	public ItemStack(ItemLike item, int count) {
		this.item = item == null ? null : item.asItem();
		this.count = count;
		this.components = new LinkedHashMap<>(this.item == null ? Map.of() : this.item.components());
	}

	private ItemStack(Void empty) {
		this.item = null;
		this.count = 0;
		this.components = new LinkedHashMap<>();
	}

	private ItemStack(Item item, int count, int damage, Map<DataComponentType<?>, Object> components) {
		this.item = item;
		this.count = count;
		this.damage = damage;
		this.components = new LinkedHashMap<>(components);
	}

	public boolean isEmpty() {
		return this == EMPTY || item == null || item == Items.AIR || count <= 0;
	}

	public Item getItem() {
		return isEmpty() ? Items.AIR : item;
	}

	public int getCount() {
		return isEmpty() ? 0 : count;
	}

	public void setCount(int count) {
		if (this != EMPTY) {
			this.count = count;
		}
	}

	public void grow(int amount) {
		setCount(count + amount);
	}

	public void shrink(int amount) {
		grow(-amount);
	}

	public ItemStack copy() {
		return isEmpty() ? EMPTY : new ItemStack(item, count, damage, components);
	}

	public ItemStack copyWithCount(int count) {
		if (isEmpty()) {
			return EMPTY;
		}
		ItemStack copy = copy();
		copy.setCount(count);
		return copy;
	}

	/** Takes up to amount items off this stack into a new stack. */
	public ItemStack split(int amount) {
		int taken = Math.min(amount, getCount());
		ItemStack result = copyWithCount(taken);
		shrink(taken);
		return result;
	}

	public boolean is(Item other) {
		return getItem() == other;
	}

	public boolean is(TagKey<Item> tag) {
		return tag.contains(getItem());
	}

	@SuppressWarnings("unchecked")
	public <T> T get(DataComponentType<? extends T> type) {
		return (T) components.get(type);
	}

	public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
		T value = get(type);
		return value != null ? value : fallback;
	}

	@SuppressWarnings("unchecked")
	public <T> T set(DataComponentType<T> type, T value) {
		if (this == EMPTY) {
			return null;
		}
		return (T) (value == null ? components.remove(type) : components.put(type, value));
	}

	@SuppressWarnings("unchecked")
	public <T> T remove(DataComponentType<? extends T> type) {
		return this == EMPTY ? null : (T) components.remove(type);
	}

	/**
	 * The size comes from the item's default here, and a MAX_STACK_SIZE component set on the stack
	 * is ignored, unlike Minecraft, which reads that component.
	 */
	public int getMaxStackSize() {
		return getItem().getDefaultMaxStackSize();
	}

	public boolean isStackable() {
		// Any damageable item is unstackable in this stub, even when undamaged; Minecraft lets
		// undamaged damageable items stack when the size allows.
		return getMaxStackSize() > 1 && !isDamageableItem();
	}

	public int getMaxDamage() {
		return getItem().getMaxDamage();
	}

	public boolean isDamageableItem() {
		return getMaxDamage() > 0;
	}

	public int getDamageValue() {
		return damage;
	}

	public void setDamageValue(int damage) {
		this.damage = Math.max(0, Math.min(damage, getMaxDamage()));
	}

	public static boolean isSameItem(ItemStack a, ItemStack b) {
		return a.is(b.getItem());
	}

	public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
		return isSameItem(a, b) && a.damage == b.damage && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components));
	}

	public static boolean matches(ItemStack a, ItemStack b) {
		return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
	}

	/** The custom name if set, else the item's translated name. */
	public Component getHoverName() {
		// Only CUSTOM_NAME is checked here; Minecraft also falls back to an ITEM_NAME component
		// before the item's own name.
		Component custom = get(DataComponents.CUSTOM_NAME);
		return custom != null ? custom : Component.translatable(getItem().getDescriptionId());
	}

	/**
	 * The tooltip: the name, the item's own hover lines, for a weapon the main-hand header and its attack damage and
	 * speed lines (the attribute name nested as an argument), then ItemTooltipCallback's listeners edit the list.
	 */
	public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
		List<Component> lines = new ArrayList<>();
		if (isEmpty()) {
			return lines;
		}
		lines.add(getHoverName());
		getItem().appendHoverText(this, context, TooltipDisplay.DEFAULT, lines::add, flag);
		if (getItem().attackDamage() > 0.0F) {
			DecimalFormat format = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
			lines.add(Component.empty());
			lines.add(Component.translatable("item.modifiers.mainhand").withStyle(ChatFormatting.GRAY));
			lines.add(Component.translatable("attribute.modifier.equals.0", format.format(getItem().attackDamage()),
					Component.translatable(Attributes.ATTACK_DAMAGE.value().getDescriptionId())).withStyle(ChatFormatting.DARK_GREEN));
			lines.add(Component.translatable("attribute.modifier.equals.0", format.format(getItem().attackSpeed()),
					Component.translatable(Attributes.ATTACK_SPEED.value().getDescriptionId())).withStyle(ChatFormatting.DARK_GREEN));
		}
		// The flag adds no lines here before the callback runs, unlike Minecraft, whose advanced
		// tooltips add the item's id.
		ItemTooltipCallback.EVENT.invoker().getTooltip(this, context, flag, lines);
		return lines;
	}

	@Override
	public String toString() {
		return getCount() + " " + getItem();
	}
}
