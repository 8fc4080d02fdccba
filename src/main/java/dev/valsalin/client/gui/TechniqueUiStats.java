/*
 * Maps a technique slot number to the chakra cost and damage text shown in the technique UI. Each
 * switch returns either a literal string or a localized phrase that tr builds from a translation
 * key and numeric arguments. Some entries join the two, such as a flat cost followed by a
 * per-second phrase. Slots without a case fall back to a dash. The class holds no state and cannot
 * be instantiated.
 */
package dev.valsalin.client.gui;

import net.minecraft.network.chat.Component;

final class TechniqueUiStats {
	private TechniqueUiStats() {
	}

	/**
	 * Returns display text, not a number. For example, slot 21 yields "4 + " followed by the
	 * per_second phrase resolved with 1. Slot 64 uses the seal_storage key with no arguments, and
	 * slots 31 and 34 return the dash explicitly.
	 */
	static String chakra(int slot) {
		return switch (slot) {
			case 1 -> "3";
			case 2 -> tr("gui.steve_way_of_shinobi.stat.per_second", 1);
			case 3 -> tr("gui.steve_way_of_shinobi.stat.per_seconds", 1, 6);
			case 4 -> "5";
			case 5 -> "13";
			case 6 -> "5";
			case 7 -> "5";
			case 8 -> tr("gui.steve_way_of_shinobi.stat.per_heal", 1);
			case 9 -> "5";
			case 10 -> "3";
			case 11 -> "11";
			case 12 -> tr("gui.steve_way_of_shinobi.stat.per_hit", 5);
			case 13 -> tr("gui.steve_way_of_shinobi.stat.per_seconds", 1, 2);
			case 14 -> "15";
			case 15 -> "15";
			case 16 -> tr("gui.steve_way_of_shinobi.stat.per_hit", 5);
			case 17 -> tr("gui.steve_way_of_shinobi.stat.per_seconds", 1, 6);
			case 18 -> tr("gui.steve_way_of_shinobi.stat.per_bubble", 4);
			case 19 -> "5";
			case 20 -> "15";
			case 21 -> "4 + " + tr("gui.steve_way_of_shinobi.stat.per_second", 1);
			case 22 -> "7 + " + tr("gui.steve_way_of_shinobi.stat.per_second", 2);
			case 23 -> "13";
			case 24 -> tr("gui.steve_way_of_shinobi.stat.per_seconds", 1, 6);
			case 25 -> "2";
			case 26, 27 -> tr("gui.steve_way_of_shinobi.stat.per_second", 2);
			case 28 -> "5";
			case 29 -> "5";
			case 30 -> "13";
			case 31 -> "—";
			case 32 -> "6 + " + tr("gui.steve_way_of_shinobi.stat.per_second", 1);
			case 33 -> "13";
			case 34 -> "—";
			case 35 -> "5";
			case 36 -> "8";
			case 37 -> "10";
			case 38 -> tr("gui.steve_way_of_shinobi.stat.per_second", 1);
			case 39 -> tr("gui.steve_way_of_shinobi.stat.per_second", 2);
			case 40 -> "10";
			case 41 -> tr("gui.steve_way_of_shinobi.stat.per_second", 2);
			case 42 -> tr("gui.steve_way_of_shinobi.stat.per_second", 2);
			case 43 -> "5";
			case 44 -> "10";
			case 45 -> "13";
			case 46 -> tr("gui.steve_way_of_shinobi.stat.per_second", 1);
			case 47 -> "10";
			case 48 -> "15";
			case 49 -> "5";
			case 50 -> "10";
			case 51 -> "13";
			case 52 -> tr("gui.steve_way_of_shinobi.stat.per_clone", 5);
			case 53 -> "10";
			case 54 -> "13";
			case 55 -> "17";
			// The stage_cost phrase receives two values, 7 and 21, for its placeholders, unlike
			// the single-value phrases around it.
			case 56 -> tr("gui.steve_way_of_shinobi.stat.stage_cost", 7, 21);
			case 58 -> tr("gui.steve_way_of_shinobi.stat.per_seconds", 1, 5);
			case 59 -> "15";
			case 60 -> "16";
			case 61 -> "15 + " + tr("gui.steve_way_of_shinobi.stat.per_seconds", 1, 2);
			case 62 -> "15";
			case 63 -> tr("gui.steve_way_of_shinobi.stat.per_hit", 5);
			case 64 -> tr("gui.steve_way_of_shinobi.stat.seal_storage");
			// Covers slot 57, which has no case here, and any value outside 1 to 64, including
			// zero and negatives.
			default -> "—";
		};
	}

	/**
	 * Slots 1, 3, 7, 13, 17, 21, 24, 25, 32, 34, 38, 43 and 57 have no case and get the dash. The
	 * literals "5 × 6", "6 × 6" and "2 / 3 / 4" are shown verbatim without translation. Entries
	 * 12, 14 and 16 prepend "+" to the resolved per_hit phrase.
	 */
	static String damage(int slot) {
		return switch (slot) {
			case 2 -> tr("gui.steve_way_of_shinobi.stat.healing_per_second", 2);
			case 4 -> "8";
			case 5 -> "23";
			case 6 -> "8";
			case 8 -> tr("gui.steve_way_of_shinobi.stat.healing_per_second", 1);
			case 9 -> "5";
			case 10 -> "3";
			case 11 -> "20";
			case 12 -> "+" + tr("gui.steve_way_of_shinobi.stat.per_hit", 5);
			case 14 -> "+" + tr("gui.steve_way_of_shinobi.stat.per_hit", 8);
			case 15 -> "18";
			case 16 -> "+" + tr("gui.steve_way_of_shinobi.stat.per_hit", 5);
			case 18 -> tr("gui.steve_way_of_shinobi.stat.per_bubble", 8);
			case 19 -> tr("gui.steve_way_of_shinobi.stat.up_to", 15);
			case 20 -> "15";
			case 22 -> tr("gui.steve_way_of_shinobi.stat.per_second", 1);
			case 23 -> "22";
			case 26 -> tr("gui.steve_way_of_shinobi.stat.per_impact", 3);
			case 27 -> tr("gui.steve_way_of_shinobi.stat.per_impact", 10);
			case 28 -> "2";
			case 29 -> "7";
			case 30 -> tr("gui.steve_way_of_shinobi.stat.total", 19);
			case 31 -> tr("gui.steve_way_of_shinobi.stat.per_hit", 2);
			case 33 -> tr("gui.steve_way_of_shinobi.stat.poison", 15);
			case 35 -> "5 × 6";
			case 36 -> "18";
			case 37 -> "22";
			case 39 -> tr("gui.steve_way_of_shinobi.stat.per_second", 5);
			case 40 -> "18";
			case 41 -> tr("gui.steve_way_of_shinobi.stat.per_second", 10);
			case 42 -> tr("gui.steve_way_of_shinobi.stat.per_second", 10);
			case 44 -> "8";
			case 45 -> "18";
			case 46 -> "0";
			case 47 -> "6 × 6";
			case 48 -> "24";
			case 49 -> tr("gui.steve_way_of_shinobi.stat.stun", 5, 5);
			case 50 -> tr("gui.steve_way_of_shinobi.stat.stun", 10, 5);
			case 51 -> "30";
			// Slots 52 and 53 both use the argument-less same_as_player key.
			case 52 -> tr("gui.steve_way_of_shinobi.stat.same_as_player");
			case 53 -> tr("gui.steve_way_of_shinobi.stat.same_as_player");
			case 54 -> "30";
			case 55 -> "45";
			case 56 -> "2 / 3 / 4";
			case 58 -> tr("gui.steve_way_of_shinobi.stat.player_damage_plus", 2);
			case 59 -> "25";
			case 60 -> tr("gui.steve_way_of_shinobi.stat.per_wave", 7, 28);
			case 61 -> "—";
			case 62 -> tr("gui.steve_way_of_shinobi.stat.clone_explosion", 15);
			case 63 -> tr("gui.steve_way_of_shinobi.stat.physical_knockback", 30, 5);
			case 64 -> tr("gui.steve_way_of_shinobi.stat.passive_seal");
			// Also reached for slot 57 and any number outside the listed cases.
			default -> "—";
		};
	}

	/**
	 * getString resolves the component at call time, so the text is in the language active when
	 * the stat is requested. The arguments fill the key's placeholders in order.
	 */
	private static String tr(String key, Object... args) {
		return Component.translatable(key, args).getString();
	}
}
