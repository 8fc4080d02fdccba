/*
 * Wraps server-side advancement progress for the mod's ten advancements. Each grant or revoke
 * helper looks up an advancement on the server by its mod-namespaced id, then awards or revokes
 * one named criterion for the player. ALL lists every id so revokeAll can clear all criteria of
 * each one in a single pass. A null player or an id the server has not loaded leaves progress
 * untouched instead of throwing.
 */
package dev.valsalin.advancement;

import java.util.List;

import dev.valsalin.ValsaLin;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class ShinobiAdvancements {
	public static final Identifier NINJA_WAY = id("root");
	public static final Identifier ARMED_AND_DANGEROUS = id("armed_and_dangerous");
	public static final Identifier NECESSARY_HARDSHIPS = id("necessary_hardships");
	public static final Identifier CAREER_RISE = id("career_rise");
	public static final Identifier FIRST_JUTSU = id("first_jutsu");
	public static final Identifier CRADLE_TO_GRAVE = id("cradle_to_grave");
	public static final Identifier ARE_YOU_REALLY_18 = id("are_you_really_18");
	public static final Identifier MILLION_REASONS = id("million_reasons");
	public static final Identifier TEAM_NUMBER = id("team_number");
	public static final Identifier OH_WHAT_A_MELODY = id("oh_what_a_melody");

	/**
	 * revokeAll walks this list, so a new advancement constant must also be added here or a reset
	 * will not clear it.
	 */
	private static final List<Identifier> ALL = List.of(
			NINJA_WAY,
			ARMED_AND_DANGEROUS,
			NECESSARY_HARDSHIPS,
			CAREER_RISE,
			FIRST_JUTSU,
			CRADLE_TO_GRAVE,
			ARE_YOU_REALLY_18,
			MILLION_REASONS,
			TEAM_NUMBER,
			OH_WHAT_A_MELODY);

	private ShinobiAdvancements() {
	}

	public static void grantNinjaWay(ServerPlayer player) {
		award(player, NINJA_WAY, "started_path");
	}

	public static void grantFirstMission(ServerPlayer player) {
		award(player, NECESSARY_HARDSHIPS, "first_mission");
	}

	public static void revokeFirstMission(ServerPlayer player) {
		revoke(player, NECESSARY_HARDSHIPS, "first_mission");
	}

	public static void grantGenin(ServerPlayer player) {
		award(player, CAREER_RISE, "became_genin");
	}

	public static void grantFirstJutsu(ServerPlayer player) {
		award(player, FIRST_JUTSU, "learned_first_jutsu");
	}

	public static void grantFullTeam(ServerPlayer player) {
		award(player, TEAM_NUMBER, "full_team");
	}

	/**
	 * Returns false for null inputs or an id with no loaded advancement; otherwise
	 * getOrStartProgress supplies a progress entry even when the player has none, and a fresh
	 * entry reports not done.
	 */
	public static boolean isDone(ServerPlayer player, Identifier advancementId) {
		if (player == null || advancementId == null) {
			return false;
		}

		AdvancementHolder advancement = player.level().getServer().getAdvancements().get(advancementId);
		return advancement != null && player.getAdvancements().getOrStartProgress(advancement).isDone();
	}

	/**
	 * Despite its name, this clears every advancement in ALL, not only the root one.
	 */
	public static void revokeNinjaWay(ServerPlayer player) {
		revokeAll(player);
	}

	public static void revokeAll(ServerPlayer player) {
		if (player == null) {
			return;
		}
		for (Identifier id : ALL) {
			AdvancementHolder advancement = player.level().getServer().getAdvancements().get(id);
			if (advancement == null) {
				continue;
			}
			// Revokes every criterion the advancement defines rather than only the one the grant
			// helpers award, so criteria earned some other way are cleared too.
			for (String criterion : advancement.value().criteria().keySet()) {
				player.getAdvancements().revoke(advancement, criterion);
			}
		}
	}

	/**
	 * Result is false for a null player or unknown id, and otherwise whatever
	 * PlayerAdvancements.award reports.
	 */
	private static boolean award(ServerPlayer player, Identifier id, String criterion) {
		if (player == null) {
			return false;
		}

		AdvancementHolder advancement = player.level().getServer().getAdvancements().get(id);
		return advancement != null && player.getAdvancements().award(advancement, criterion);
	}

	private static boolean revoke(ServerPlayer player, Identifier id, String criterion) {
		if (player == null) {
			return false;
		}

		AdvancementHolder advancement = player.level().getServer().getAdvancements().get(id);
		return advancement != null && player.getAdvancements().revoke(advancement, criterion);
	}

	private static Identifier id(String path) {
		return Identifier.fromNamespaceAndPath(ValsaLin.MOD_ID, path);
	}
}
