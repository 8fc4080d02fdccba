/*
 * Routes player input to the technique classes by numeric technique id, the same id stored in slot
 * data, checked for ownership and matched in the dispatch switch. initialize calls setup on the
 * listed classes. tryUseSlot and tryUseSpecialAbility share the same front gate: the player must
 * have started the journey and must not be under a lockout. They then read a stored id, require
 * that the player owns it, and dispatch it. tryUseSlot also ends held effects before dispatching.
 * interruptContinuousTechniques stops a broad set of sustained effects at once.
 */
package dev.valsalin.technique;

import dev.valsalin.data.ShinobiPlayerData;

import net.minecraft.server.level.ServerPlayer;

public final class TechniqueSystem {
	private TechniqueSystem() {
	}

	/**
	 * Calls initialize on the listed classes in this order; a technique that needs its own setup
	 * must be added here as well as to the dispatch switch below.
	 */
	public static void initialize() {
		KanchiNoJutsu.initialize();
		ShosenJutsu.initialize();
		ChakuraKyokaKairiki.initialize();
		ByakugoNoIn.initialize();
		HiraishinNoJutsu.initialize();
		RaitonChakuraModo.initialize();
		RaigyakuSuihei.initialize();
		RaitonRariatto.initialize();
		Jigokuzuki.initialize();
		KinbakuKingusariNoJutsu.initialize();
		HighVitality.initialize();
		BakutonBogyujutsu.initialize();
		BakutonJiraiken.initialize();
		DotonKenganNoJutsu.initialize();
		DotonKeijuganNoJutsu.initialize();
		DotonKajuganNoJutsu.initialize();
		MizudeppoNoJutsu.initialize();
		SuitonGosuiwanNoJutsu.initialize();
		SuikaNoJutsu.initialize();
		HomatsuNoJutsu.initialize();
		HomatsuKoushuNoJutsu.initialize();
		Kibakuho.initialize();
		ShabonBunshinNoJutsu.initialize();
		KagemaneNoJutsu.initialize();
		KuroHiganbana.initialize();
		ShikyakuNoJutsu.initialize();
		JujinBunshin.initialize();
		Tsuga.initialize();
		Gatsuga.initialize();
		JinjuKongoHengeSotoro.initialize();
		FusajinNoJutsu.initialize();
		KazekiriNoJutsu.initialize();
		KamaitachiNoJutsu.initialize();
		FutonOkamaitachiNoJutsu.initialize();
		KugutsuNoJutsu.initialize();
		KuroariHokakuNoJutsu.initialize();
		KarasuKikoShageki.initialize();
		BunshinNoJutsu.initialize();
		KatonHosenkaNoJutsu.initialize();
		KatonGokakyuNoJutsu.initialize();
		KatonGoryukaNoJutsu.initialize();
		KirigakureNoJutsu.initialize();
		SuitonMizurappa.initialize();
		SuitonSuiryudanNoJutsu.initialize();
		KatonGokaMekkyaku.initialize();
		SuitonSuidanha.initialize();
		DotonDoryuHeki.initialize();
		DotonTsuchiNamiNoJutsu.initialize();
		DotonGolemNoJutsu.initialize();
		SuitonTateEboshi.initialize();
		FutonDaitoppa.initialize();
		FutonShinkuGyoku.initialize();
		KazeNoYaiba.initialize();
		RaitonAmigumo.initialize();
		RaitonRaijuTsuiga.initialize();
		Chidori.initialize();
		RaitonKirin.initialize();
		Rasengan.initialize();
		RasenganChidoriClash.initialize();
		KageBunshinNoJutsu.initialize();
	}

	/**
	 * Only slots 1 to 6 are accepted, so a request for slot 0 or 7 returns with no effect.
	 */
	public static void tryUseSlot(ServerPlayer player, int slot) {
		if (!ShinobiPlayerData.hasStartedJourney(player) || slot < 1 || slot > 6) {
			return;
		}
		// Any lockout returns silently; Jigokuzuki immobilization blocks slot use here but is not
		// checked by tryUseSpecialAbility.
		if (KagemaneNoJutsu.isControlled(player)) {
			return;
		}
		if (KuroHiganbana.isControlled(player)) {
			return;
		}
		if (KongoFusa.isTechniqueSealed(player)) {
			return;
		}
		if (RasenganChidoriClash.isParticipant(player)) {
			return;
		}
		if (Jigokuzuki.isEntityImmobilized(player)) {
			return;
		}
		// An id of 0 marks an empty slot, and the ownership check makes a slot holding an unowned
		// id do nothing.
		int techniqueId = ShinobiPlayerData.getTechniqueSlot(player, slot);
		if (techniqueId == 0 || !ShinobiPlayerData.hasTechnique(player, techniqueId)) {
			return;
		}
		// Using any other technique ends the currently held one
		if (Chidori.isActive(player) && techniqueId != 51) {
			Chidori.cancel(player);
		}
		if (RaitonKirin.isActive(player) && techniqueId != 55) {
			RaitonKirin.cancel(player);
		}
		if (Jigokuzuki.isActive(player) && techniqueId != 59) {
			Jigokuzuki.cancel(player);
		}
		if (Rasengan.isActive(player) && techniqueId != 54) {
			Rasengan.cancel(player);
		}
		if (KuroHiganbana.isActive(player) && techniqueId != 61) {
			KuroHiganbana.deactivate(player);
		}
		// A charging golem is released here, whereas interruptContinuousTechniques calls
		// cancelCharge instead.
		if (DotonGolemNoJutsu.isCharging(player) && techniqueId != 56) {
			DotonGolemNoJutsu.release(player);
		}
		if (SuitonTateEboshi.isActive(player) && techniqueId != 57) {
			SuitonTateEboshi.deactivate(player);
		}
		if (JinjuKongoHengeSotoro.isActive(player) && techniqueId != 58) {
			JinjuKongoHengeSotoro.deactivate(player);
		}
		if (Tsuga.isActive(player) && techniqueId != 26) {
			Tsuga.deactivate(player);
		}
		if (Gatsuga.isActive(player) && techniqueId != 27) {
			Gatsuga.deactivate(player);
		}

		// Ids 3, 24, 31 and 63 have no case and fall to default; they are exactly the ids
		// tryUseSpecialAbility dispatches, so putting one in a slot does nothing.
		switch (techniqueId) {
			case 1 -> KanchiNoJutsu.tryActivate(player);
			case 2 -> ShosenJutsu.tryActivate(player);
			case 4 -> RaigyakuSuihei.activate(player);
			case 5 -> RaitonRariatto.activate(player);
			case 6 -> KinbakuKingusariNoJutsu.activate(player);
			case 7 -> KongoFusa.activate(player);
			case 8 -> HighVitality.activate(player);
			case 9 -> BakutonShogeki.activate(player);
			case 10 -> BakutonBogyujutsu.activate(player);
			case 11 -> BakutonJiraiken.activate(player);
			// Ending SuikaNoJutsu and SuitonGosuiwanNoJutsu first keeps those effects from running
			// alongside DotonKenganNoJutsu; case 13 clears only SuikaNoJutsu.
			case 12 -> {
				SuikaNoJutsu.deactivate(player);
				SuitonGosuiwanNoJutsu.deactivate(player);
				DotonKenganNoJutsu.activate(player);
			}
			case 13 -> {
				SuikaNoJutsu.deactivate(player);
				DotonKeijuganNoJutsu.activate(player);
			}
			case 14 -> DotonKajuganNoJutsu.activate(player);
			case 15 -> {
				SuikaNoJutsu.deactivate(player);
				MizudeppoNoJutsu.activate(player);
			}
			case 16 -> {
				SuikaNoJutsu.deactivate(player);
				SuitonGosuiwanNoJutsu.activate(player);
			}
			case 17 -> SuikaNoJutsu.activate(player);
			// Cases 18, 19 and 20 are mutually exclusive: each stops the other two of
			// HomatsuNoJutsu, HomatsuKoushuNoJutsu and Kibakuho before starting its own.
			case 18 -> {
				HomatsuKoushuNoJutsu.interrupt(player);
				Kibakuho.interrupt(player);
				HomatsuNoJutsu.activate(player);
			}
			case 19 -> {
				HomatsuNoJutsu.deactivate(player);
				Kibakuho.interrupt(player);
				HomatsuKoushuNoJutsu.activate(player);
			}
			case 20 -> {
				HomatsuNoJutsu.deactivate(player);
				HomatsuKoushuNoJutsu.interrupt(player);
				Kibakuho.activate(player);
			}
			case 21 -> KagemaneNoJutsu.activate(player);
			case 22 -> KageKubishibariNoJutsu.activate(player);
			case 23 -> KageNuiNoJutsu.activate(player);
			case 25 -> JujinBunshin.activate(player);
			case 26 -> Tsuga.activate(player);
			case 27 -> Gatsuga.activate(player);
			case 28 -> FusajinNoJutsu.activate(player);
			case 29 -> KazekiriNoJutsu.activate(player);
			case 30 -> KamaitachiNoJutsu.activate(player);
			case 32 -> KuroariHokakuNoJutsu.activate(player);
			case 33 -> KarasuKikoShageki.activate(player);
			case 34 -> BunshinNoJutsu.activate(player);
			case 35 -> KatonHosenkaNoJutsu.activate(player);
			case 36 -> KatonGokakyuNoJutsu.activate(player);
			case 37 -> KatonGoryukaNoJutsu.activate(player);
			case 38 -> KirigakureNoJutsu.activate(player);
			case 39 -> SuitonMizurappa.activate(player);
			case 40 -> SuitonSuiryudanNoJutsu.activate(player);
			case 41 -> KatonGokaMekkyaku.activate(player);
			case 42 -> SuitonSuidanha.activate(player);
			case 43 -> DotonDoryuHeki.activate(player);
			case 44 -> DotonTsuchiNamiNoJutsu.activate(player);
			case 45 -> DotonIwadeppoNoJutsu.activate(player);
			case 46 -> FutonDaitoppa.activate(player);
			case 47 -> FutonShinkuGyoku.activate(player);
			case 48 -> KazeNoYaiba.activate(player);
			case 49 -> RaitonAmigumo.activate(player);
			case 50 -> RaitonRaijuTsuiga.activate(player);
			case 51 -> Chidori.activate(player);
			case 52 -> KageBunshinNoJutsu.activate(player);
			case 53 -> TajuKageBunshinNoJutsu.activate(player);
			case 54 -> Rasengan.activate(player);
			case 55 -> RaitonKirin.activate(player);
			case 56 -> DotonGolemNoJutsu.activate(player);
			case 57 -> SuitonTateEboshi.activate(player);
			case 58 -> JinjuKongoHengeSotoro.activate(player);
			case 59 -> Jigokuzuki.activate(player);
			case 60 -> FutonOkamaitachiNoJutsu.activate(player);
			case 61 -> KuroHiganbana.activate(player);
			// ShabonBunshinNoJutsu clears all three of that group before starting.
			case 62 -> {
				HomatsuNoJutsu.deactivate(player);
				HomatsuKoushuNoJutsu.interrupt(player);
				Kibakuho.interrupt(player);
				ShabonBunshinNoJutsu.activate(player);
			}
			case 64 -> ByakugoNoIn.activate(player);
			case 65 -> HiraishinNoJutsu.activate(player);
			default -> {
			}
		}
	}

	/**
	 * Uses the same lockouts as tryUseSlot except Jigokuzuki immobilization, and cancels no held
	 * effects before dispatching. Only ids 3, 24, 31 and 63 do anything; any other id in the
	 * special slot is ignored.
	 */
	public static void tryUseSpecialAbility(ServerPlayer player) {
		if (!ShinobiPlayerData.hasStartedJourney(player)) {
			return;
		}
		if (KagemaneNoJutsu.isControlled(player) || KuroHiganbana.isControlled(player)
				|| KongoFusa.isTechniqueSealed(player) || RasenganChidoriClash.isParticipant(player)) {
			return;
		}
		int techniqueId = ShinobiPlayerData.getSpecialAbilitySlot(player);
		if (techniqueId == 0 || !ShinobiPlayerData.hasTechnique(player, techniqueId)) {
			return;
		}
		if (techniqueId == 3) {
			RaitonChakuraModo.tryActivate(player);
		} else if (techniqueId == 24) {
			ShikyakuNoJutsu.tryActivate(player);
		} else if (techniqueId == 31) {
			KugutsuNoJutsu.tryActivate(player);
		} else if (techniqueId == 63) {
			ChakuraKyokaKairiki.tryActivate(player);
		}
	}

	/**
	 * Returns early while the player is controlled or in a clash, leaving every effect running; a
	 * KongoFusa seal does not block this path, unlike the two use methods.
	 */
	public static void interruptContinuousTechniques(ServerPlayer player) {
		if (KagemaneNoJutsu.isControlled(player) || KuroHiganbana.isControlled(player)
				|| RasenganChidoriClash.isParticipant(player)) {
			return;
		}
		// Each call below is made unconditionally, so every class must tolerate a stop request for
		// a player who has nothing active.
		KongoFusa.interrupt(player);
		HighVitality.deactivate(player);
		ChakuraKyokaKairiki.deactivate(player);
		HiraishinNoJutsu.deactivate(player);
		BakutonBogyujutsu.clear(player);
		DotonKenganNoJutsu.deactivate(player);
		DotonKeijuganNoJutsu.deactivate(player);
		MizudeppoNoJutsu.deactivate(player);
		SuitonGosuiwanNoJutsu.deactivate(player);
		SuitonTateEboshi.deactivate(player);
		SuikaNoJutsu.deactivate(player);
		HomatsuNoJutsu.deactivate(player);
		HomatsuKoushuNoJutsu.interrupt(player);
		Kibakuho.interrupt(player);
		KagemaneNoJutsu.deactivate(player);
		KuroHiganbana.deactivate(player);
		ShikyakuNoJutsu.deactivate(player);
		Gatsuga.deactivate(player);
		JinjuKongoHengeSotoro.deactivate(player);
		JujinBunshin.deactivate(player);
		Tsuga.deactivate(player);
		KuroariHokakuNoJutsu.cancel(player);
		KarasuKikoShageki.cancel(player);
		KugutsuNoJutsu.deactivate(player);
		KirigakureNoJutsu.deactivate(player);
		SuitonMizurappa.deactivate(player);
		KatonGokaMekkyaku.deactivate(player);
		SuitonSuidanha.deactivate(player);
		FutonDaitoppa.deactivate(player);
		KazeNoYaiba.cancel(player);
		Chidori.cancel(player);
		Rasengan.cancel(player);
		RaitonKirin.cancel(player);
		// Cancels the golem charge here, where tryUseSlot releases it instead.
		DotonGolemNoJutsu.cancelCharge(player);
	}
}
