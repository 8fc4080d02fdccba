/*
 * Turns presses of the three hand-seal keys into technique requests on the client, and holds the
 * per-player technique flags that drive animation and sound. Once initialize hooks tick into the
 * end of each client tick, tick advances the local and remote seal-pulse timers and handles
 * active-technique mouse input. It then finds new seal presses and builds three-seal combinations,
 * which map to technique slots 1 to 6 and are sent to the server. The public setters fill static
 * maps and sets keyed by UUID, and the getters and getPoseProgressFor read them for rendering. All
 * of this state is static and shared, and it is wiped by resetAll whenever the client has no
 * player or level.
 */
package dev.valsalin.client.animation;

import com.mojang.blaze3d.platform.InputConstants;

import dev.valsalin.ValsaLin;
import dev.valsalin.client.ClientChakraState;
import dev.valsalin.client.ClientShinobiProfileState;
import dev.valsalin.client.input.ShinobiKeyBindings;
import dev.valsalin.client.sound.ChidoriActiveSound;
import dev.valsalin.client.sound.KirinChargeSound;
import dev.valsalin.client.sound.RasenganIntroSound;
import dev.valsalin.network.ChidoriDashPayload;
import dev.valsalin.network.HandSealPressPayload;
import dev.valsalin.network.JigokuzukiDashPayload;
import dev.valsalin.network.KirinStrikePayload;
import dev.valsalin.network.RasenganDashPayload;
import dev.valsalin.network.TechniqueHoldReleasePayload;
import dev.valsalin.network.TechniqueUsePayload;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class HandSealInput {
	/**
	 * pressSeal looks up a slot only once this many seals have been appended, and it clears the
	 * buffer after that lookup whether or not a slot matched.
	 */
	private static final int COMBINATION_LENGTH = 3;
	/**
	 * Each press resets this countdown. If 20 ticks pass with no further press, tick empties the
	 * partial combination, so C, a long pause, then V, B starts over from V rather than forming
	 * CVB.
	 */
	private static final int COMBINATION_TIMEOUT_TICKS = 20;
	/**
	 * A pulse counts from 0 up to this value and then ends or restarts. progressForTick turns the
	 * counter into pose values, giving 0, 0.55, 1, 1, 0.45, 0 over six ticks.
	 */
	private static final int HAND_SEAL_PULSE_TICKS = 6;

	/**
	 * The seal letters C, V and B are fixed inside the code, while the physical key for each one
	 * comes from these mappings, so rebinding changes only which key produces a letter.
	 */
	private static final KeyMapping SEAL_C = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.steve_way_of_shinobi.hand_seal_c",
			InputConstants.Type.KEYSYM,
			InputConstants.KEY_C,
			ShinobiKeyBindings.CATEGORY));
	private static final KeyMapping SEAL_V = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.steve_way_of_shinobi.hand_seal_v",
			InputConstants.Type.KEYSYM,
			InputConstants.KEY_V,
			ShinobiKeyBindings.CATEGORY));
	private static final KeyMapping SEAL_B = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.steve_way_of_shinobi.hand_seal_b",
			InputConstants.Type.KEYSYM,
			InputConstants.KEY_B,
			ShinobiKeyBindings.CATEGORY));

	/**
	 * Keys are seal letters in press order. A three-seal sequence not found here uses up the
	 * presses and sends no technique request.
	 */
	private static final Map<String, Integer> SLOT_BY_COMBINATION = new HashMap<>();
	/**
	 * Holds seal-pulse animation state for players named in triggerRemoteSeal. An entry exists
	 * only while its pulse is running or queued.
	 */
	private static final Map<UUID, RemotePulse> REMOTE_PULSES = new HashMap<>();
	/**
	 * The Rariatto and Raigyaku maps store whatever boolean they are given. The other flag maps
	 * below keep an entry only while the flag is true.
	 */
	private static final Map<UUID, Boolean> REMOTE_RARIATTO = new HashMap<>();
	private static final Map<UUID, Boolean> REMOTE_RAIGYAKU = new HashMap<>();
	private static final Map<UUID, Boolean> REMOTE_JIRAIKEN = new HashMap<>();
	private static final Map<UUID, Boolean> REMOTE_KENGAN = new HashMap<>();
	private static final Map<UUID, Boolean> REMOTE_KAJUGAN = new HashMap<>();
	private static final Map<UUID, Boolean> REMOTE_MIZUDEPPO = new HashMap<>();
	private static final Map<UUID, Boolean> REMOTE_GOSUIWAN = new HashMap<>();
	private static final Map<UUID, Boolean> REMOTE_SUIKA = new HashMap<>();
	private static final Map<UUID, Boolean> REMOTE_TATE_EBOSHI = new HashMap<>();
	private static final Map<UUID, Boolean> REMOTE_HOMATSU = new HashMap<>();
	private static final Map<UUID, Boolean> REMOTE_HOMATSU_KOUSHU = new HashMap<>();
	private static final Map<UUID, Boolean> REMOTE_KAZE_NO_YAIBA = new HashMap<>();
	private static final Map<UUID, Boolean> REMOTE_CHIDORI = new HashMap<>();
	private static final Map<UUID, Boolean> REMOTE_CHIDORI_THRUST = new HashMap<>();
	private static final Map<UUID, Boolean> REMOTE_JIGOKUZUKI = new HashMap<>();
	private static final Map<UUID, Boolean> REMOTE_JIGOKUZUKI_THRUST = new HashMap<>();
	private static final Map<UUID, Boolean> REMOTE_CHAKURA_KYOKA_KAIRIKI = new HashMap<>();
	private static final Map<UUID, Boolean> REMOTE_BYAKUGO_VISIBLE = new HashMap<>();
	private static final Map<UUID, Boolean> REMOTE_BYAKUGO_RELEASED = new HashMap<>();
	private static final Map<UUID, Boolean> REMOTE_RASENGAN = new HashMap<>();
	private static final Map<UUID, Boolean> REMOTE_RASENGAN_THRUST = new HashMap<>();
	private static final Map<UUID, Boolean> REMOTE_RASENGAN_ASSISTED = new HashMap<>();
	private static final Map<UUID, Boolean> REMOTE_RASENGAN_CHIDORI_RECOVERY = new HashMap<>();
	private static final Map<UUID, Boolean> REMOTE_KIRIN = new HashMap<>();
	private static final Set<UUID> REMOTE_GOLEM_FINAL_SEAL = new HashSet<>();
	/**
	 * Holds the game time when Rasengan first became active for a player, which
	 * getRasenganFormationProgress measures elapsed formation against.
	 */
	private static final Map<UUID, Long> RASENGAN_START_TICK = new HashMap<>();
	private static final Set<UUID> REMOTE_CHARGING = new HashSet<>();
	private static final Set<UUID> SHOSEN_HEALING = new HashSet<>();
	private static final Set<UUID> SHOSEN_ACTIVE = new HashSet<>();

	static {
		SLOT_BY_COMBINATION.put("CVB", 1);
		SLOT_BY_COMBINATION.put("BCV", 2);
		SLOT_BY_COMBINATION.put("BVV", 3);
		SLOT_BY_COMBINATION.put("BCB", 4);
		SLOT_BY_COMBINATION.put("CBB", 5);
		SLOT_BY_COMBINATION.put("VBV", 6);
	}

	/**
	 * Holds the seals entered so far; between ticks it contains zero to two letters, because it is
	 * emptied as soon as a third is added.
	 */
	private static final StringBuilder currentCombination = new StringBuilder(COMBINATION_LENGTH);

	/**
	 * Holds last tick's key states, so a seal counts only on the tick its key goes from up to
	 * down.
	 */
	private static boolean cWasDown;
	private static boolean vWasDown;
	private static boolean bWasDown;
	/**
	 * Gives the ticks left before the partial combination is dropped; 0 means no countdown is
	 * running.
	 */
	private static int combinationTimeout;
	/**
	 * Is -1 when the local pulse is idle and 0 to 5 while it runs; queuedPulses counts further
	 * pulses waiting to play after the current one.
	 */
	private static int pulseTick = -1;
	private static int queuedPulses;

	/**
	 * activePlayerId is the player whose pose comes from the local pulse counters.
	 * chakraChargePlayerId, while set, holds that player in the full pose and keeps activePlayerId
	 * from being cleared.
	 */
	private static UUID activePlayerId;
	private static UUID chakraChargePlayerId;
	/**
	 * Slot 0 means no held technique. Otherwise releaseHeldContinuousTechniqueIfNeeded watches the
	 * seal key stored in the next field.
	 */
	private static int heldContinuousTechniqueSlot;
	private static char heldContinuousTechniqueSeal;
	/**
	 * These previous-tick states of the attack and use keys let each technique's control step act
	 * only on a fresh press.
	 */
	private static boolean chidoriAttackWasDown;
	private static boolean chidoriUseWasDown;
	private static boolean jigokuzukiAttackWasDown;
	private static boolean rasenganAttackWasDown;
	private static boolean kirinAttackWasDown;
	private static boolean kirinUseWasDown;
	/**
	 * This factor scales how fast the player turns while Chidori is active.
	 * applyChidoriSensitivity takes its cube root because turning grows with the cube of the
	 * linear sensitivity value, so the resulting turn rate is 0.42 times normal.
	 */
	private static final double CHIDORI_TURN_SPEED = 0.42D;
	/**
	 * Guards the saved original. Without it, a second apply would save the already slowed value,
	 * and restoring would never return the player's setting.
	 */
	private static boolean chidoriSensitivityOverridden;
	private static double chidoriOriginalSensitivity;
	/**
	 * Stores the horizontal ground-glide velocity between ticks so it can decay once the forward
	 * key is released.
	 */
	private static Vec3 chidoriGlideVelocity = Vec3.ZERO;

	private HandSealInput() {
	}

	/**
	 * Nothing in this class reacts to input until this has been called, because tick is only
	 * reached through this registration.
	 */
	public static void initialize() {
		ClientTickEvents.END_CLIENT_TICK.register(HandSealInput::tick);
	}

	/**
	 * Gives the display name of whatever key is currently bound to a seal letter; any other
	 * character yields "?".
	 */
	public static Component getSealKeyName(char seal) {
		return switch (seal) {
			case 'C' -> SEAL_C.getTranslatedKeyMessage();
			case 'V' -> SEAL_V.getTranslatedKeyMessage();
			case 'B' -> SEAL_B.getTranslatedKeyMessage();
			default -> Component.literal("?");
		};
	}

	/**
	 * Starting a charge cancels the local pulse and its queue and makes the player the pose owner.
	 * Stopping it has an effect only for the same player. In that case activePlayerId is kept if a
	 * pulse is still running, and tickHandSealPulse clears it when that pulse ends. A start
	 * request with a null id falls into the stop branch and changes nothing.
	 */
	public static void setChakraChargeActive(UUID playerId, boolean active) {
		if (active && playerId != null) {
			chakraChargePlayerId = playerId;
			activePlayerId = playerId;
			pulseTick = -1;
			queuedPulses = 0;
		} else if (chakraChargePlayerId != null && chakraChargePlayerId.equals(playerId)) {
			chakraChargePlayerId = null;
			if (pulseTick < 0 && queuedPulses == 0) {
				activePlayerId = null;
			}
		}
	}

	public static void setRemoteRariattoActive(UUID playerId, boolean active) {
		REMOTE_RARIATTO.put(playerId, active);
	}

	/**
	 * Returns false for players with no entry.
	 */
	public static boolean isRariattoActive(UUID playerId) {
		return REMOTE_RARIATTO.getOrDefault(playerId, false);
	}

	public static void setRemoteRaigyakuActive(UUID playerId, boolean active) {
		REMOTE_RAIGYAKU.put(playerId, active);
	}

	public static boolean isRaigyakuActive(UUID playerId) {
		return REMOTE_RAIGYAKU.getOrDefault(playerId, false);
	}

	/**
	 * A null id is ignored. A false value removes the entry, so the map holds only active players.
	 * The setters that follow use the same pattern unless noted.
	 */
	public static void setRemoteJiraikenActive(UUID playerId, boolean active) {
		if (playerId == null) {
			return;
		}
		if (active) {
			REMOTE_JIRAIKEN.put(playerId, true);
		} else {
			REMOTE_JIRAIKEN.remove(playerId);
		}
	}

	public static boolean isJiraikenActive(UUID playerId) {
		return playerId != null && REMOTE_JIRAIKEN.getOrDefault(playerId, false);
	}

	public static void setRemoteKenganActive(UUID playerId, boolean active) {
		if (playerId == null) {
			return;
		}
		if (active) {
			REMOTE_KENGAN.put(playerId, true);
		} else {
			REMOTE_KENGAN.remove(playerId);
		}
	}

	public static boolean isKenganActive(UUID playerId) {
		return playerId != null && REMOTE_KENGAN.getOrDefault(playerId, false);
	}

	/**
	 * Keys here are entity ids, so non-player entities can be marked too.
	 */
	public static void setRemoteKajuganPetrified(UUID entityId, boolean active) {
		if (entityId == null) {
			return;
		}
		if (active) {
			REMOTE_KAJUGAN.put(entityId, true);
		} else {
			REMOTE_KAJUGAN.remove(entityId);
		}
	}

	public static boolean isKajuganPetrified(UUID entityId) {
		return entityId != null && REMOTE_KAJUGAN.getOrDefault(entityId, false);
	}

	public static void setRemoteMizudeppoReady(UUID playerId, boolean active) {
		if (playerId == null) {
			return;
		}
		if (active) {
			REMOTE_MIZUDEPPO.put(playerId, true);
		} else {
			REMOTE_MIZUDEPPO.remove(playerId);
		}
	}

	public static boolean isMizudeppoReady(UUID playerId) {
		return playerId != null && REMOTE_MIZUDEPPO.getOrDefault(playerId, false);
	}

	public static void setRemoteGosuiwanActive(UUID playerId, boolean active) {
		if (playerId == null) {
			return;
		}
		if (active) {
			REMOTE_GOSUIWAN.put(playerId, true);
		} else {
			REMOTE_GOSUIWAN.remove(playerId);
		}
	}

	public static boolean isGosuiwanActive(UUID playerId) {
		return playerId != null && REMOTE_GOSUIWAN.getOrDefault(playerId, false);
	}

	public static void setRemoteSuikaActive(UUID playerId, boolean active) {
		if (playerId == null) {
			return;
		}
		if (active) {
			REMOTE_SUIKA.put(playerId, true);
		} else {
			REMOTE_SUIKA.remove(playerId);
		}
	}

	public static boolean isSuikaActive(UUID playerId) {
		return playerId != null && REMOTE_SUIKA.getOrDefault(playerId, false);
	}

	public static void setRemoteTateEboshiActive(UUID playerId, boolean active) {
		if (playerId == null) {
			return;
		}
		if (active) {
			REMOTE_TATE_EBOSHI.put(playerId, true);
		} else {
			REMOTE_TATE_EBOSHI.remove(playerId);
		}
	}

	public static boolean isTateEboshiActive(UUID playerId) {
		return playerId != null && REMOTE_TATE_EBOSHI.getOrDefault(playerId, false);
	}

	public static void setRemoteHomatsuReady(UUID playerId, boolean active) {
		if (playerId == null) {
			return;
		}
		if (active) {
			REMOTE_HOMATSU.put(playerId, true);
		} else {
			REMOTE_HOMATSU.remove(playerId);
		}
	}

	public static boolean isHomatsuReady(UUID playerId) {
		return playerId != null && REMOTE_HOMATSU.getOrDefault(playerId, false);
	}

	public static void setRemoteHomatsuKoushuActive(UUID playerId, boolean active) {
		if (playerId == null) {
			return;
		}
		if (active) {
			REMOTE_HOMATSU_KOUSHU.put(playerId, true);
		} else {
			REMOTE_HOMATSU_KOUSHU.remove(playerId);
		}
	}

	public static boolean isHomatsuKoushuActive(UUID playerId) {
		return playerId != null && REMOTE_HOMATSU_KOUSHU.getOrDefault(playerId, false);
	}

	public static void setRemoteKazeNoYaibaActive(UUID playerId, boolean active) {
		if (playerId == null) {
			return;
		}
		if (active) {
			REMOTE_KAZE_NO_YAIBA.put(playerId, true);
		} else {
			REMOTE_KAZE_NO_YAIBA.remove(playerId);
		}
	}

	public static boolean isKazeNoYaibaActive(UUID playerId) {
		return playerId != null && REMOTE_KAZE_NO_YAIBA.getOrDefault(playerId, false);
	}

	/**
	 * The active sound starts only on the change from inactive to active, so repeated true updates
	 * do not stack sounds. If the level is missing or the player is not found at that moment, no
	 * sound plays, and later true updates will not retry. Turning Chidori off also clears its
	 * thrust flag.
	 */
	public static void setRemoteChidoriActive(UUID playerId, boolean active) {
		if (playerId == null) {
			return;
		}
		boolean wasActive = REMOTE_CHIDORI.getOrDefault(playerId, false);
		if (active) {
			REMOTE_CHIDORI.put(playerId, true);
			if (!wasActive) {
				Minecraft client = Minecraft.getInstance();
				if (client.level != null) {
					Player player = client.level.getPlayerByUUID(playerId);
					if (player != null) {
						client.getSoundManager().play(new ChidoriActiveSound(player));
					}
				}
			}
		} else {
			REMOTE_CHIDORI.remove(playerId);
			REMOTE_CHIDORI_THRUST.remove(playerId);
		}
	}

	public static boolean isChidoriActive(UUID playerId) {
		return playerId != null && REMOTE_CHIDORI.getOrDefault(playerId, false);
	}

	/**
	 * This flag is stored whether or not Chidori is active for the player.
	 */
	public static void setRemoteChidoriThrust(UUID playerId, boolean active) {
		if (playerId == null) {
			return;
		}
		if (active) {
			REMOTE_CHIDORI_THRUST.put(playerId, true);
		} else {
			REMOTE_CHIDORI_THRUST.remove(playerId);
		}
	}

	public static boolean isChidoriThrust(UUID playerId) {
		return playerId != null && REMOTE_CHIDORI_THRUST.getOrDefault(playerId, false);
	}

	/**
	 * Turning Jigokuzuki off also drops its thrust flag.
	 */
	public static void setRemoteJigokuzukiActive(UUID playerId, boolean active) {
		if (playerId == null) {
			return;
		}
		if (active) {
			REMOTE_JIGOKUZUKI.put(playerId, true);
		} else {
			REMOTE_JIGOKUZUKI.remove(playerId);
			REMOTE_JIGOKUZUKI_THRUST.remove(playerId);
		}
	}

	public static boolean isJigokuzukiActive(UUID playerId) {
		return playerId != null && REMOTE_JIGOKUZUKI.getOrDefault(playerId, false);
	}

	public static void setRemoteJigokuzukiThrust(UUID playerId, boolean active) {
		if (playerId == null) {
			return;
		}
		if (active) {
			REMOTE_JIGOKUZUKI_THRUST.put(playerId, true);
		} else {
			REMOTE_JIGOKUZUKI_THRUST.remove(playerId);
		}
	}

	public static boolean isJigokuzukiThrust(UUID playerId) {
		return playerId != null && REMOTE_JIGOKUZUKI_THRUST.getOrDefault(playerId, false);
	}

	public static void setRemoteChakuraKyokaKairikiActive(UUID playerId, boolean active) {
		if (playerId == null) {
			return;
		}
		if (active) {
			REMOTE_CHAKURA_KYOKA_KAIRIKI.put(playerId, true);
		} else {
			REMOTE_CHAKURA_KYOKA_KAIRIKI.remove(playerId);
		}
	}

	public static boolean isChakuraKyokaKairikiActive(UUID playerId) {
		return playerId != null && REMOTE_CHAKURA_KYOKA_KAIRIKI.getOrDefault(playerId, false);
	}

	public static void setRemoteByakugoVisible(UUID playerId, boolean visible) {
		if (playerId == null) {
			return;
		}
		if (visible) {
			REMOTE_BYAKUGO_VISIBLE.put(playerId, true);
		} else {
			REMOTE_BYAKUGO_VISIBLE.remove(playerId);
		}
	}

	public static boolean isByakugoVisible(UUID playerId) {
		return playerId != null && REMOTE_BYAKUGO_VISIBLE.getOrDefault(playerId, false);
	}

	public static void setRemoteByakugoReleased(UUID playerId, boolean active) {
		if (playerId == null) {
			return;
		}
		if (active) {
			REMOTE_BYAKUGO_RELEASED.put(playerId, true);
		} else {
			REMOTE_BYAKUGO_RELEASED.remove(playerId);
		}
	}

	public static boolean isByakugoReleased(UUID playerId) {
		return playerId != null && REMOTE_BYAKUGO_RELEASED.getOrDefault(playerId, false);
	}

	/**
	 * The start tick and intro sound are set only on the first activation. With no level, 0 is
	 * recorded, which makes the formation progress read as complete once a level exists.
	 * Deactivation clears thrust, assisted and start tick, but leaves the Chidori-recovery flag
	 * alone.
	 */
	public static void setRemoteRasenganActive(UUID playerId, boolean active) {
		if (playerId == null) {
			return;
		}
		boolean wasActive = REMOTE_RASENGAN.getOrDefault(playerId, false);
		if (active) {
			REMOTE_RASENGAN.put(playerId, true);
			Minecraft client = Minecraft.getInstance();
			if (!wasActive) {
				long startTick = client.level == null ? 0L : client.level.getGameTime();
				RASENGAN_START_TICK.put(playerId, startTick);
				if (client.level != null) {
					Player player = client.level.getPlayerByUUID(playerId);
					if (player != null) {
						client.getSoundManager().play(new RasenganIntroSound(player));
					}
				}
			}
		} else {
			REMOTE_RASENGAN.remove(playerId);
			REMOTE_RASENGAN_THRUST.remove(playerId);
			REMOTE_RASENGAN_ASSISTED.remove(playerId);
			RASENGAN_START_TICK.remove(playerId);
		}
	}

	public static boolean isRasenganActive(UUID playerId) {
		return playerId != null && REMOTE_RASENGAN.getOrDefault(playerId, false);
	}

	public static void setRemoteRasenganThrust(UUID playerId, boolean active) {
		if (playerId == null) {
			return;
		}
		if (active) {
			REMOTE_RASENGAN_THRUST.put(playerId, true);
		} else {
			REMOTE_RASENGAN_THRUST.remove(playerId);
		}
	}

	public static boolean isRasenganThrust(UUID playerId) {
		return playerId != null && REMOTE_RASENGAN_THRUST.getOrDefault(playerId, false);
	}

	public static void setRemoteRasenganAssisted(UUID playerId, boolean active) {
		if (playerId == null) {
			return;
		}
		if (active) {
			REMOTE_RASENGAN_ASSISTED.put(playerId, true);
		} else {
			REMOTE_RASENGAN_ASSISTED.remove(playerId);
		}
	}

	public static boolean isRasenganAssisted(UUID playerId) {
		return playerId != null && REMOTE_RASENGAN_ASSISTED.getOrDefault(playerId, false);
	}

	public static void setRemoteRasenganChidoriRecovery(UUID playerId, boolean active) {
		if (playerId == null) {
			return;
		}
		if (active) {
			REMOTE_RASENGAN_CHIDORI_RECOVERY.put(playerId, true);
		} else {
			REMOTE_RASENGAN_CHIDORI_RECOVERY.remove(playerId);
		}
	}

	public static boolean isRasenganChidoriRecovery(UUID playerId) {
		return playerId != null && REMOTE_RASENGAN_CHIDORI_RECOVERY.getOrDefault(playerId, false);
	}

	/**
	 * Returns 0 when inactive and 1 when there is no level or no start tick. Otherwise it divides
	 * the elapsed ticks by 60 when assisted or 160 when not, and clamps the result to 0 to 1.
	 * Example: 40 ticks after start gives 0.25 unassisted or about 0.67 assisted. Math.max keeps a
	 * start tick that lies after the current game time from giving negative progress.
	 */
	public static float getRasenganFormationProgress(UUID playerId) {
		if (playerId == null || !isRasenganActive(playerId)) {
			return 0.0F;
		}
		Minecraft client = Minecraft.getInstance();
		if (client.level == null) {
			return 1.0F;
		}
		Long startTick = RASENGAN_START_TICK.get(playerId);
		if (startTick == null) {
			return 1.0F;
		}
		long elapsed = Math.max(0L, client.level.getGameTime() - startTick);
		float formationTicks = isRasenganAssisted(playerId) ? 60.0F : 160.0F;
		return Mth.clamp((float) elapsed / formationTicks, 0.0F, 1.0F);
	}

	/**
	 * Like Chidori, the charge sound starts only when the flag changes from false to true.
	 */
	public static void setRemoteKirinActive(UUID playerId, boolean active) {
		if (playerId == null) {
			return;
		}
		boolean wasActive = REMOTE_KIRIN.getOrDefault(playerId, false);
		if (active) {
			REMOTE_KIRIN.put(playerId, true);
			if (!wasActive) {
				Minecraft client = Minecraft.getInstance();
				if (client.level != null) {
					Player player = client.level.getPlayerByUUID(playerId);
					if (player != null) {
						client.getSoundManager().play(new KirinChargeSound(player));
					}
				}
			}
		} else {
			REMOTE_KIRIN.remove(playerId);
		}
	}

	public static boolean isKirinActive(UUID playerId) {
		return playerId != null && REMOTE_KIRIN.getOrDefault(playerId, false);
	}

	public static void setRemoteChakraChargeActive(UUID playerId, boolean active) {
		if (playerId == null) {
			return;
		}
		if (active) {
			REMOTE_CHARGING.add(playerId);
		} else {
			REMOTE_CHARGING.remove(playerId);
		}
	}

	/**
	 * The first trigger starts a pulse at tick 0. Triggers that arrive while it runs are queued
	 * and play back to back. Once tickRemotePulses removes the finished entry, the next trigger
	 * starts fresh.
	 */
	public static void triggerRemoteSeal(UUID playerId) {
		if (playerId == null) {
			return;
		}
		RemotePulse pulse = REMOTE_PULSES.get(playerId);
		if (pulse == null) {
			REMOTE_PULSES.put(playerId, new RemotePulse(0, 0));
		} else {
			pulse.queued++;
		}
	}

	/**
	 * Switching Shosen off also clears its healing flag, whereas setShosenHealingActive does not
	 * check that Shosen is on.
	 */
	public static void setShosenActive(UUID playerId, boolean active) {
		if (playerId == null) {
			return;
		}
		if (active) {
			SHOSEN_ACTIVE.add(playerId);
		} else {
			SHOSEN_ACTIVE.remove(playerId);
			SHOSEN_HEALING.remove(playerId);
		}
	}

	public static boolean isShosenActive(UUID playerId) {
		return playerId != null && SHOSEN_ACTIVE.contains(playerId);
	}

	public static void setShosenHealingActive(UUID playerId, boolean active) {
		if (playerId == null) {
			return;
		}
		if (active) {
			SHOSEN_HEALING.add(playerId);
		} else {
			SHOSEN_HEALING.remove(playerId);
		}
	}

	public static boolean isShosenHealingActive(UUID playerId) {
		return playerId != null && SHOSEN_HEALING.contains(playerId);
	}

	public static void setRemoteGolemFinalSealHeld(UUID playerId, boolean active) {
		if (playerId == null) {
			return;
		}
		if (active) {
			REMOTE_GOLEM_FINAL_SEAL.add(playerId);
		} else {
			REMOTE_GOLEM_FINAL_SEAL.remove(playerId);
		}
	}

	/**
	 * Checks in priority order: a held golem final seal or any chakra charge gives the full pose;
	 * the local pulse follows if this player owns it and it is running; then a remote pulse;
	 * otherwise 0. The && binds tighter than ||, so a remote charge counts even when the local
	 * charge belongs to someone else.
	 */
	public static float getPoseProgressFor(UUID playerId) {
		if (playerId != null && REMOTE_GOLEM_FINAL_SEAL.contains(playerId)) {
			return 1.0F;
		}
		if (chakraChargePlayerId != null && chakraChargePlayerId.equals(playerId) || REMOTE_CHARGING.contains(playerId)) {
			return 1.0F;
		}
		if (activePlayerId != null && activePlayerId.equals(playerId) && pulseTick >= 0) {
			return progressForTick(pulseTick);
		}
		RemotePulse remote = REMOTE_PULSES.get(playerId);
		return remote == null ? 0.0F : progressForTick(remote.tick);
	}

	/**
	 * A pulse reads 0 on the tick it starts and on its last tick, which is what makes the pose
	 * rise and fall rather than snap.
	 */
	private static float progressForTick(int tick) {
		return switch (tick) {
			case 1 -> 0.55F;
			case 2, 3 -> 1.0F;
			case 4 -> 0.45F;
			default -> 0.0F;
		};
	}

	/**
	 * The pending Rasengan loop sounds are flushed before the player check, so they are handled
	 * even on ticks with no world. Sensitivity is restored before resetAll because resetAll only
	 * clears the override flag, which would otherwise leave the slowed value in the options.
	 */
	private static void tick(Minecraft client) {
		RasenganIntroSound.flushPendingLoopStarts(client);
		if (client.player == null || client.level == null) {
			restoreChidoriSensitivity(client);
			resetAll();
			return;
		}

		// Timers advance before new presses are read, so a pulse started this tick stays at
		// counter 0 until the next tick.
		tickHandSealPulse();
		tickRemotePulses();
		tickChidoriControl(client);
		tickJigokuzukiControl(client);
		tickRasenganControl(client);
		tickKirinControl(client);

		// Counts down before the keys are read. A press on this tick sets the count back to 20, so
		// only silence empties the buffer.
		if (combinationTimeout > 0) {
			combinationTimeout--;
			if (combinationTimeout == 0) {
				currentCombination.setLength(0);
			}
		}

		boolean cDown = SEAL_C.isDown();
		boolean vDown = SEAL_V.isDown();
		boolean bDown = SEAL_B.isDown();
		// Runs before the screen and unlock gate, so a held technique is still released when its
		// key goes up while a screen is open or chakra is locked.
		releaseHeldContinuousTechniqueIfNeeded(cDown, vDown, bDown);
		// While gated, the key states are still recorded, so a key held when the screen closes is
		// not taken as a new press.
		if (client.gui.screen() != null || !ClientChakraState.isUnlocked()) {
			cWasDown = cDown;
			vWasDown = vDown;
			bWasDown = bDown;
			return;
		}

		// When several seal keys go down in the same tick, they are appended in the fixed order C,
		// V, B.
		if (cDown && !cWasDown) {
			pressSeal(client, 'C');
		}
		if (vDown && !vWasDown) {
			pressSeal(client, 'V');
		}
		if (bDown && !bWasDown) {
			pressSeal(client, 'B');
		}

		cWasDown = cDown;
		vWasDown = vDown;
		bWasDown = bDown;
	}

	/**
	 * Example: sensitivity 0.5 gives linear 0.5; times the cube root of 0.42 (about 0.749) that
	 * becomes about 0.374, which maps back to about 0.291. At sensitivity 0 the result would be
	 * negative, and the clamp sets it to 0.
	 */
	private static void applyChidoriSensitivity(Minecraft client) {
		if (chidoriSensitivityOverridden) {
			return;
		}

		chidoriOriginalSensitivity = client.options.sensitivity().get();
		double linear = chidoriOriginalSensitivity * 0.6D + 0.2D;
		double slowedLinear = linear * Math.cbrt(CHIDORI_TURN_SPEED);
		double slowedSensitivity = (slowedLinear - 0.2D) / 0.6D;
		slowedSensitivity = Mth.clamp(slowedSensitivity, 0.0D, 1.0D);
		client.options.sensitivity().set(slowedSensitivity);
		chidoriSensitivityOverridden = true;
	}

	private static void restoreChidoriSensitivity(Minecraft client) {
		if (!chidoriSensitivityOverridden) {
			return;
		}

		client.options.sensitivity().set(chidoriOriginalSensitivity);
		chidoriSensitivityOverridden = false;
	}

	/**
	 * While Chidori is off, this restores sensitivity, drops the glide and tracks the mouse
	 * buttons, so a button already held at activation does not fire an instant dash.
	 */
	private static void tickChidoriControl(Minecraft client) {
		UUID playerId = client.player.getUUID();
		boolean active = isChidoriActive(playerId);
		if (!active) {
			restoreChidoriSensitivity(client);
			chidoriGlideVelocity = Vec3.ZERO;
			chidoriAttackWasDown = client.options.keyAttack.isDown();
			chidoriUseWasDown = client.options.keyUse.isDown();
			return;
		}

		applyChidoriSensitivity(client);
		boolean thrust = isChidoriThrust(playerId);
		// Ground movement is changed only on foot, outside screens and outside a thrust. In the
		// air the glide velocity is kept but not applied.
		if (!thrust && client.gui.screen() == null && client.player.onGround()) {
			boolean forwardDown = client.options.keyUp.isDown();
			boolean otherDirectionDown = client.options.keyDown.isDown()
					|| client.options.keyLeft.isDown()
					|| client.options.keyRight.isDown();
			Vec3 look = client.player.getLookAngle();
			Vec3 forward = new Vec3(look.x, 0.0D, look.z);
			// Looking straight up or down leaves no horizontal direction, so movement is left to
			// vanilla for that tick.
			if (forward.lengthSqr() > 1.0E-7D) {
				forward = forward.normalize();
				Vec3 motion = client.player.getDeltaMovement();
				// Holding forward sets horizontal speed to 0.39 along the look direction and keeps
				// the vertical speed. With forward released and no other movement key, the glide
				// shrinks by 0.82 per tick. Starting from 0.39, it falls below the 0.001
				// squared-length limit on the 13th tick and is zeroed.
				if (forwardDown) {
					chidoriGlideVelocity = forward.scale(0.39D);
					client.player.setSprinting(true);
					client.player.setDeltaMovement(chidoriGlideVelocity.x, motion.y, chidoriGlideVelocity.z);
				} else if (!otherDirectionDown && chidoriGlideVelocity.lengthSqr() > 0.001D) {
					chidoriGlideVelocity = chidoriGlideVelocity.scale(0.82D);
					client.player.setDeltaMovement(chidoriGlideVelocity.x, motion.y, chidoriGlideVelocity.z);
					if (chidoriGlideVelocity.lengthSqr() < 0.001D) {
						chidoriGlideVelocity = Vec3.ZERO;
					}
				} else if (otherDirectionDown) {
					chidoriGlideVelocity = Vec3.ZERO;
				}
			}
		} else if (thrust) {
			chidoriGlideVelocity = Vec3.ZERO;
		}
		boolean attackDown = client.options.keyAttack.isDown();
		boolean useDown = client.options.keyUse.isDown();
		// A fresh press of attack or use requests the dash, and the glide is dropped so it does
		// not carry on after the dash.
		if (client.gui.screen() == null && !thrust && ((attackDown && !chidoriAttackWasDown) || (useDown && !chidoriUseWasDown))) {
			chidoriGlideVelocity = Vec3.ZERO;
			ClientPlayNetworking.send(ChidoriDashPayload.INSTANCE);
		}

		chidoriAttackWasDown = attackDown;
		chidoriUseWasDown = useDown;
	}

	/**
	 * Works like the Chidori press handling but watches only the attack key, and it does nothing
	 * while a thrust is in progress.
	 */
	private static void tickJigokuzukiControl(Minecraft client) {
		UUID playerId = client.player.getUUID();
		boolean active = isJigokuzukiActive(playerId);
		boolean attackDown = client.options.keyAttack.isDown();
		if (!active) {
			jigokuzukiAttackWasDown = attackDown;
			return;
		}

		boolean thrust = isJigokuzukiThrust(playerId);
		if (client.gui.screen() == null && !thrust && attackDown && !jigokuzukiAttackWasDown) {
			ClientPlayNetworking.send(JigokuzukiDashPayload.INSTANCE);
		}
		jigokuzukiAttackWasDown = attackDown;
	}

	private static void tickRasenganControl(Minecraft client) {
		UUID playerId = client.player.getUUID();
		boolean active = isRasenganActive(playerId);
		boolean attackDown = client.options.keyAttack.isDown();
		if (!active) {
			rasenganAttackWasDown = attackDown;
			return;
		}

		boolean thrust = isRasenganThrust(playerId);
		if (client.gui.screen() == null && !thrust && attackDown && !rasenganAttackWasDown) {
			ClientPlayNetworking.send(RasenganDashPayload.INSTANCE);
		}
		rasenganAttackWasDown = attackDown;
	}

	/**
	 * Either mouse button requests a strike on a fresh press. Unlike the dash techniques there is
	 * no thrust check here, and no strike is sent while a screen is open.
	 */
	private static void tickKirinControl(Minecraft client) {
		UUID playerId = client.player.getUUID();
		boolean active = isKirinActive(playerId);
		boolean attackDown = client.options.keyAttack.isDown();
		boolean useDown = client.options.keyUse.isDown();
		if (!active) {
			kirinAttackWasDown = attackDown;
			kirinUseWasDown = useDown;
			return;
		}

		if (client.gui.screen() == null && ((attackDown && !kirinAttackWasDown) || (useDown && !kirinUseWasDown))) {
			ClientPlayNetworking.send(KirinStrikePayload.INSTANCE);
		}
		kirinAttackWasDown = attackDown;
		kirinUseWasDown = useDown;
	}

	/**
	 * Every seal gives a pulse, a UI sound and a press packet, and it restarts the timeout. Only
	 * the third seal triggers the slot lookup. Example: B, C, V with each press within 20 ticks of
	 * the last gives BCV, which is slot 2 and is sent as a technique request.
	 */
	private static void pressSeal(Minecraft client, char seal) {
		activePlayerId = client.player.getUUID();
		enqueueHandSealPulse();
		combinationTimeout = COMBINATION_TIMEOUT_TICKS;
		client.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.FISHING_BOBBER_THROW, 1.15F));
		ClientPlayNetworking.send(HandSealPressPayload.INSTANCE);
		currentCombination.append(seal);

		if (currentCombination.length() < COMBINATION_LENGTH) {
			return;
		}

		String combination = currentCombination.toString();
		Integer slot = SLOT_BY_COMBINATION.get(combination);
		if (slot != null) {
			ValsaLin.LOGGER.info("Technique slot {} entered: {}", slot, prettyCombination(combination));
			ClientPlayNetworking.send(new TechniqueUsePayload(slot, slot));
			// The technique id comes from the locally known profile for that slot, and the seal
			// that completed the combination becomes the key to hold. A newer held technique
			// replaces the earlier one without sending a release for it.
			int techniqueId = ClientShinobiProfileState.getTechniqueSlot(slot);
			// These techniques stay active while the last seal key is held down.
			if (techniqueId == 26
					|| techniqueId == 27
					|| techniqueId == 39
					|| techniqueId == 41
					|| techniqueId == 42
					|| techniqueId == 46
					|| techniqueId == 56) {
				heldContinuousTechniqueSlot = slot;
				heldContinuousTechniqueSeal = seal;
			}
		}
		// Cleared even when no slot matched, so the next seal always starts a new combination.
		currentCombination.setLength(0);
		combinationTimeout = 0;
	}

	/**
	 * Once the remembered seal key is up, this sends one release for the stored slot and forgets
	 * it. An unknown stored seal counts as released at once.
	 */
	private static void releaseHeldContinuousTechniqueIfNeeded(boolean cDown, boolean vDown, boolean bDown) {
		if (heldContinuousTechniqueSlot <= 0) {
			return;
		}

		boolean lastSealStillDown = switch (heldContinuousTechniqueSeal) {
			case 'C' -> cDown;
			case 'V' -> vDown;
			case 'B' -> bDown;
			default -> false;
		};
		if (lastSealStillDown) {
			return;
		}

		ClientPlayNetworking.send(new TechniqueHoldReleasePayload(heldContinuousTechniqueSlot));
		heldContinuousTechniqueSlot = 0;
		heldContinuousTechniqueSeal = '\0';
	}

	/**
	 * Example: three presses within six ticks run one pulse and queue two, giving 18 ticks of
	 * animation in a row.
	 */
	private static void enqueueHandSealPulse() {
		if (pulseTick < 0) {
			pulseTick = 0;
		} else {
			queuedPulses++;
		}
	}

	/**
	 * After six ticks the pulse restarts from a queued one or goes idle. activePlayerId is dropped
	 * only when no chakra charge still holds it.
	 */
	private static void tickHandSealPulse() {
		if (pulseTick < 0) {
			return;
		}

		pulseTick++;
		if (pulseTick < HAND_SEAL_PULSE_TICKS) {
			return;
		}

		if (queuedPulses > 0) {
			queuedPulses--;
			pulseTick = 0;
		} else {
			pulseTick = -1;
			if (chakraChargePlayerId == null) {
				activePlayerId = null;
			}
		}
	}

	/**
	 * Same timing as the local pulse, but finished entries are removed through the iterator, which
	 * the map requires while it is being iterated.
	 */
	private static void tickRemotePulses() {
		Iterator<Map.Entry<UUID, RemotePulse>> iterator = REMOTE_PULSES.entrySet().iterator();
		while (iterator.hasNext()) {
			RemotePulse pulse = iterator.next().getValue();
			pulse.tick++;
			if (pulse.tick < HAND_SEAL_PULSE_TICKS) {
				continue;
			}
			if (pulse.queued > 0) {
				pulse.queued--;
				pulse.tick = 0;
			} else {
				iterator.remove();
			}
		}
	}

	/**
	 * Builds the log form of a combination, turning BCV into B → C → V.
	 */
	private static String prettyCombination(String combination) {
		StringBuilder result = new StringBuilder(combination.length() * 4);
		for (int i = 0; i < combination.length(); i++) {
			if (i > 0) {
				result.append(" → ");
			}
			result.append(combination.charAt(i));
		}
		return result.toString();
	}

	/**
	 * Takes the current seal key states as last tick's, so keys already held are not seen as new
	 * presses.
	 */
	private static void rememberKeyStates() {
		cWasDown = SEAL_C.isDown();
		vWasDown = SEAL_V.isDown();
		bWasDown = SEAL_B.isDown();
	}

	/**
	 * Clears every flag and timer, including the flags for other players. The sensitivity flag is
	 * cleared without putting the value back, so callers restore it first, as tick does.
	 */
	private static void resetAll() {
		currentCombination.setLength(0);
		combinationTimeout = 0;
		pulseTick = -1;
		queuedPulses = 0;
		activePlayerId = null;
		chakraChargePlayerId = null;
		heldContinuousTechniqueSlot = 0;
		heldContinuousTechniqueSeal = '\0';
		REMOTE_PULSES.clear();
		REMOTE_RARIATTO.clear();
		REMOTE_RAIGYAKU.clear();
		REMOTE_JIRAIKEN.clear();
		REMOTE_KENGAN.clear();
		REMOTE_KAJUGAN.clear();
		REMOTE_MIZUDEPPO.clear();
		REMOTE_GOSUIWAN.clear();
		REMOTE_SUIKA.clear();
		REMOTE_TATE_EBOSHI.clear();
		REMOTE_HOMATSU.clear();
		REMOTE_HOMATSU_KOUSHU.clear();
		REMOTE_KAZE_NO_YAIBA.clear();
		REMOTE_CHIDORI.clear();
		REMOTE_CHIDORI_THRUST.clear();
		REMOTE_JIGOKUZUKI.clear();
		REMOTE_JIGOKUZUKI_THRUST.clear();
		REMOTE_CHAKURA_KYOKA_KAIRIKI.clear();
		REMOTE_BYAKUGO_VISIBLE.clear();
		REMOTE_BYAKUGO_RELEASED.clear();
		REMOTE_RASENGAN.clear();
		REMOTE_RASENGAN_THRUST.clear();
		REMOTE_RASENGAN_ASSISTED.clear();
		REMOTE_RASENGAN_CHIDORI_RECOVERY.clear();
		REMOTE_KIRIN.clear();
		REMOTE_GOLEM_FINAL_SEAL.clear();
		RASENGAN_START_TICK.clear();
		RasenganIntroSound.clearPendingLoopStarts();
		REMOTE_CHARGING.clear();
		SHOSEN_HEALING.clear();
		SHOSEN_ACTIVE.clear();
		cWasDown = false;
		vWasDown = false;
		bWasDown = false;
		chidoriAttackWasDown = false;
		chidoriUseWasDown = false;
		rasenganAttackWasDown = false;
		kirinAttackWasDown = false;
		kirinUseWasDown = false;
		chidoriSensitivityOverridden = false;
		chidoriGlideVelocity = Vec3.ZERO;
	}

	/**
	 * A per-player version of pulseTick and queuedPulses. It starts at tick 0 and is removed
	 * rather than set to -1 when it finishes.
	 */
	private static final class RemotePulse {
		private int tick;
		private int queued;

		private RemotePulse(int tick, int queued) {
			this.tick = tick;
			this.queued = queued;
		}
	}
}
