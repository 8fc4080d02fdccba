/*
 * Checks the tooltips the client builds for mod and vanilla items, and the value line drawn when a
 * coin is hovered in the wallet screen. The tooltip helper turns each line into its translation
 * key followed by its argument texts in brackets, so the expectations compare keys and arguments,
 * not translated text. The second test opens the wallet from the off hand, finds the coin's slot
 * in the menu and hovers it by screen coordinates.
 */
package dev.valsalin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import dev.valsalin.client.gui.GamaChanScreen;
import dev.valsalin.item.ModItems;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import org.junit.jupiter.api.Test;
import standin.Session;

/** Item tooltips as the client builds them (name, the item's lines, attack lines, then the mod's tooltip rewrite). */
class BalancedTooltipsTest {
	/**
	 * Vanilla's heading above main-hand attribute lines; it has no arguments, so the helper
	 * renders it with an empty "[]".
	 */
	private static final String MAINHAND = "item.modifiers.mainhand[]";

	/** The tooltip of a new stack of the item, each line as its key and argument texts. */
	private static List<String> tooltip(Session session, Item item) {
		// Built for the client's player with the normal flag, so no advanced-tooltip lines appear.
		List<Component> lines = new ItemStack(item).getTooltipLines(Item.TooltipContext.EMPTY, session.client().player, TooltipFlag.NORMAL);
		// A translatable line becomes its key plus its arguments: component arguments as their
		// text, others through String.valueOf, giving for example
		// "tooltip.steve_way_of_shinobi.attack_damage[4.5]". Any other line, such as the blank
		// spacer, becomes its plain text "".
		return lines.stream().map(line -> line.getContents() instanceof TranslatableContents translatable
				? translatable.getKey() + List.of(translatable.getArgs()).stream().map(arg -> arg instanceof Component c ? c.getString() : String.valueOf(arg)).toList()
				: line.getString()).toList();
	}

	@Test
	void modWeaponsShowTheModsValuesAndVanillaItemsTheFlatCaps() {
		Session session = ClientRun.start();
		// The kunai fuda keeps the name, spacer and main-hand heading, but its damage and speed
		// lines are the mod's keys, followed by an explosion line.
		assertEquals(List.of("item.steve_way_of_shinobi.kunaifuda[]", "", MAINHAND, "tooltip.steve_way_of_shinobi.attack_damage[4.5]",
				"tooltip.steve_way_of_shinobi.attack_speed[2.5]", "tooltip.steve_way_of_shinobi.explosion_damage[10]"), tooltip(session, ModItems.KUNAI_FUDA));
		assertEquals(List.of("item.steve_way_of_shinobi.shuriken[]", "tooltip.steve_way_of_shinobi.projectile_damage[2]"), tooltip(session, ModItems.SHURIKEN));
		// The bow shows only the cap line, while the trident keeps vanilla's attribute lines and
		// gets the cap line appended.
		assertEquals(List.of("item.minecraft.bow[]", "tooltip.steve_way_of_shinobi.vanilla_ranged_cap[1]"), tooltip(session, Items.BOW));
		assertEquals(List.of("item.minecraft.trident[]", "", MAINHAND, "attribute.modifier.equals.0[3, attribute.name.attack_damage]",
				"attribute.modifier.equals.0[1.1, attribute.name.attack_speed]", "tooltip.steve_way_of_shinobi.vanilla_ranged_cap[1]"),
				tooltip(session, Items.TRIDENT));
	}

	@Test
	void hoveringARyoCoinInTheWalletScreenShowsItsValueLine() {
		Session session = ClientRun.startOnPath(2, 0);
		// Five 10-ryo coins in the main hand give the wallet menu a slot holding them.
		session.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.RYO_10, 5));
		session.player().setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.GAMA_CHAN));
		// Using the wallet item in the off hand opens its screen; the two ticks let it reach the
		// client.
		session.player().connection.handleUseItem(InteractionHand.OFF_HAND);
		session.tick(2);
		GamaChanScreen screen = assertInstanceOf(GamaChanScreen.class, session.client().gui.screen());
		// The first menu slot holding the coins; the test fails here if none does.
		Slot coin = screen.getMenu().slots.stream().filter(slot -> slot.getItem().is(ModItems.RYO_10)).findFirst().orElseThrow();
		// The wallet panel is 176 x 173, centred.
		int x = (screen.width - 176) / 2 + coin.x + 8;
		// Adding 8 to the slot's corner aims at the middle of the 16-pixel item.
		int y = (screen.height - 173) / 2 + coin.y + 8;
		// Drawing with the mouse at the slot makes the screen add the hovered item's tooltip.
		List<String> drawn = ClientRun.frameAt(session, x, y).stream().map(text -> text.text()).toList();
		assertTrue(drawn.containsAll(List.of("item.steve_way_of_shinobi.10ryo_item", "tooltip.steve_way_of_shinobi.10ryo_item")), drawn.toString());
		// 18 pixels to the right is the neighbouring slot on the grid.
		assertTrue(ClientRun.frameAt(session, x + 18, y).stream().noneMatch(text -> text.text().startsWith("tooltip.")), "the empty slot next to it shows none");
	}
}
