package dev.valsalin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import dev.valsalin.item.ModItems;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import org.junit.jupiter.api.Test;

/**
 * The tooltip rewrite the client entrypoint registers. The stand-in builds no tooltips, so the callback is fired as the
 * host's tooltip building does, over vanilla-shaped attribute lines (the attribute name nested as an argument).
 */
class BalancedTooltipsTest {
	private static List<String> tooltip(Item item) {
		ClientRun.start();
		List<Component> lines = new ArrayList<>();
		lines.add(Component.literal("name"));
		lines.add(Component.translatable("attribute.modifier.equals.0", "8", Component.translatable("attribute.name.attack_damage")));
		lines.add(Component.translatable("attribute.modifier.equals.0", "1.6", Component.translatable("attribute.name.attack_speed")));
		ItemTooltipCallback.EVENT.invoker().getTooltip(new ItemStack(item), Item.TooltipContext.EMPTY, TooltipFlag.NORMAL, lines);
		return lines.stream().map(line -> line.getContents() instanceof TranslatableContents translatable
				? translatable.getKey() + List.of(translatable.getArgs()).stream().map(arg -> arg instanceof Component c ? c.getString() : String.valueOf(arg)).toList()
				: line.getString()).toList();
	}

	@Test
	void modWeaponsShowTheModsValuesAndVanillaItemsTheFlatCaps() {
		assertEquals(List.of("name", "tooltip.steve_way_of_shinobi.attack_damage[4.5]", "tooltip.steve_way_of_shinobi.attack_speed[2.5]",
				"tooltip.steve_way_of_shinobi.explosion_damage[10]"), tooltip(ModItems.KUNAI_FUDA));
		assertEquals(List.of("name", "attribute.modifier.equals.0[8, attribute.name.attack_damage]", "attribute.modifier.equals.0[1.6, attribute.name.attack_speed]",
				"tooltip.steve_way_of_shinobi.projectile_damage[2]"), tooltip(ModItems.SHURIKEN));
		assertEquals(List.of("name", "attribute.modifier.equals.0[3, attribute.name.attack_damage]", "attribute.modifier.equals.0[1.6, attribute.name.attack_speed]",
				"tooltip.steve_way_of_shinobi.vanilla_ranged_cap[1]"), tooltip(Items.BOW));
	}
}
