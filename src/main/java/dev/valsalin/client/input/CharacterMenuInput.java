/*
 * Turns key presses into screen openings and server payloads once initialize has registered the
 * tick handler. Each client tick reads every key, compares it with the state stored on the
 * previous tick, and fires one-shot actions only on the press edge. The chakra charge key is
 * level-triggered instead: it sends a start payload once while held and a stop payload when
 * released or no longer allowed. initialize also registers two menu screens and a receiver that
 * copies the server's chakra control state into ClientChakraControlState.
 */
package dev.valsalin.client.input;

import com.mojang.blaze3d.platform.InputConstants;

import dev.valsalin.client.ClientChakraControlState;
import dev.valsalin.client.ClientChakraState;
import dev.valsalin.client.ClientShinobiProfileState;
import dev.valsalin.client.animation.HandSealInput;
import dev.valsalin.client.gui.GamaChanScreen;
import dev.valsalin.client.gui.PantsPouchScreen;
import dev.valsalin.client.gui.ShinobiCharacterScreen;
import dev.valsalin.inventory.ModMenuTypes;
import dev.valsalin.inventory.PantsPouchMenu;
import dev.valsalin.network.ChakraChargeStatePayload;
import dev.valsalin.network.ChakraControlStatePayload;
import dev.valsalin.network.ChakraControlTogglePayload;
import dev.valsalin.network.KugutsuAttackPayload;
import dev.valsalin.network.KugutsuRecallPayload;
import dev.valsalin.network.OpenPantsPouchPayload;
import dev.valsalin.network.SpecialAbilityUsePayload;
import dev.valsalin.network.TechniqueInterruptPayload;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;

import org.lwjgl.glfw.GLFW;

public final class CharacterMenuInput {
	/**
	 * These static fields register at class initialization, which the first call into this class
	 * triggers. All six mappings share one category and default to M, Left Alt, Z, G, X and I.
	 */
	private static final KeyMapping CHARACTER_MENU = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.steve_way_of_shinobi.character_menu",
			InputConstants.Type.KEYSYM,
			GLFW.GLFW_KEY_M,
			ShinobiKeyBindings.CATEGORY));
	private static final KeyMapping SPECIAL_ABILITY = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.steve_way_of_shinobi.special_ability",
			InputConstants.Type.KEYSYM,
			GLFW.GLFW_KEY_LEFT_ALT,
			ShinobiKeyBindings.CATEGORY));
	private static final KeyMapping CHAKRA_CHARGE = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.steve_way_of_shinobi.chakra_charge",
			InputConstants.Type.KEYSYM,
			GLFW.GLFW_KEY_Z,
			ShinobiKeyBindings.CATEGORY));
	private static final KeyMapping CHAKRA_CONTROL = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.steve_way_of_shinobi.chakra_control",
			InputConstants.Type.KEYSYM,
			GLFW.GLFW_KEY_G,
			ShinobiKeyBindings.CATEGORY));
	private static final KeyMapping TECHNIQUE_INTERRUPT = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.steve_way_of_shinobi.technique_interrupt",
			InputConstants.Type.KEYSYM,
			GLFW.GLFW_KEY_X,
			ShinobiKeyBindings.CATEGORY));
	private static final KeyMapping PANTS_POUCH = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.steve_way_of_shinobi.pants_pouch",
			InputConstants.Type.KEYSYM,
			GLFW.GLFW_KEY_I,
			ShinobiKeyBindings.CATEGORY));
	/**
	 * Key states from the previous tick, compared each tick so that holding a key fires its action
	 * only once.
	 */
	private static boolean menuWasDown;
	private static boolean abilityWasDown;
	private static boolean interruptWasDown;
	private static boolean chakraControlWasDown;
	private static boolean pantsPouchWasDown;
	/**
	 * True while a start-charging payload has been sent without a matching stop, so each hold
	 * sends exactly one start and a stop is sent only after a start.
	 */
	private static boolean chargingSent;
	private static boolean attackWasDown;
	private static boolean useWasDown;

	private CharacterMenuInput() {
	}

	public static void initialize() {
		MenuScreens.register(ModMenuTypes.PANTS_POUCH, PantsPouchScreen::new);
		MenuScreens.register(ModMenuTypes.GAMA_CHAN, GamaChanScreen::new);
		ClientPlayNetworking.registerGlobalReceiver(ChakraControlStatePayload.TYPE, (payload, context) ->
				context.client().execute(() -> ClientChakraControlState.setActive(payload.active())));
		ClientTickEvents.END_CLIENT_TICK.register(CharacterMenuInput::tick);
	}

	public static Component getSpecialAbilityKeyName() {
		// Reflects the key the player currently has bound, so UI text follows any rebinding.
		return SPECIAL_ABILITY.getTranslatedKeyMessage();
	}

	public static Component getTechniqueInterruptKeyName() {
		return TECHNIQUE_INTERRUPT.getTranslatedKeyMessage();
	}

	private static void tick(Minecraft client) {
		boolean menuDown = CHARACTER_MENU.isDown();
		boolean abilityDown = SPECIAL_ABILITY.isDown();
		boolean chargeDown = CHAKRA_CHARGE.isDown();
		boolean chakraControlDown = CHAKRA_CONTROL.isDown();
		boolean interruptDown = TECHNIQUE_INTERRUPT.isDown();
		boolean pantsPouchDown = PANTS_POUCH.isDown();
		boolean attackDown = client.options.keyAttack.isDown();
		boolean useDown = client.options.keyUse.isDown();
		// With no player or level, charging is stopped and the stored states are still refreshed.
		// A key held while joining then does not count as a fresh press on the first in-world
		// tick. The control state is also reset.
		if (client.player == null || client.level == null) {
			stopCharging(client);
			menuWasDown = menuDown;
			abilityWasDown = abilityDown;
			interruptWasDown = interruptDown;
			chakraControlWasDown = chakraControlDown;
			pantsPouchWasDown = pantsPouchDown;
			attackWasDown = attackDown;
			useWasDown = useDown;
			ClientChakraControlState.reset();
			return;
		}

		// Most shinobi actions need chakra unlocked and no open screen. The pants pouch check
		// below only needs no open screen and supported leggings.
		boolean canUseShinobiKeys = ClientChakraState.isUnlocked() && client.gui.screen() == null;
		if (menuDown && !menuWasDown && canUseShinobiKeys) {
			client.gui.setScreen(new ShinobiCharacterScreen());
		}
		if (pantsPouchDown && !pantsPouchWasDown && client.gui.screen() == null
				&& PantsPouchMenu.isSupportedPants(client.player.getItemBySlot(EquipmentSlot.LEGS))) {
			ClientPlayNetworking.send(OpenPantsPouchPayload.INSTANCE);
		}
		if (abilityDown && !abilityWasDown && canUseShinobiKeys) {
			ClientPlayNetworking.send(SpecialAbilityUsePayload.INSTANCE);
		}
		// Attack and use presses send extra payloads only when the profile's special ability slot
		// is 31. The vanilla keys are only read here with isDown, not consumed.
		if (attackDown && !attackWasDown && canUseShinobiKeys
				&& ClientShinobiProfileState.getSpecialAbilitySlot() == 31) {
			ClientPlayNetworking.send(KugutsuAttackPayload.INSTANCE);
		}
		if (useDown && !useWasDown && canUseShinobiKeys
				&& ClientShinobiProfileState.getSpecialAbilitySlot() == 31) {
			ClientPlayNetworking.send(KugutsuRecallPayload.INSTANCE);
		}
		if (interruptDown && !interruptWasDown && canUseShinobiKeys) {
			ClientPlayNetworking.send(TechniqueInterruptPayload.INSTANCE);
		}
		if (chakraControlDown && !chakraControlWasDown && canUseShinobiKeys) {
			ClientPlayNetworking.send(ChakraControlTogglePayload.INSTANCE);
		}
		// Runs every in-world tick regardless of which keys are down.
		ClientChakraControlState.tick(client);
		// Charging is allowed only while chakra is below the maximum. For example, at 100 of 100
		// canCharge is false, so the else branch sends the stop payload even if the key is still
		// held.
		boolean canCharge = canUseShinobiKeys && ClientChakraState.getChakra() < ClientChakraState.getMaxChakra();
		if (chargeDown && canCharge) {
			if (!chargingSent) {
				chargingSent = true;
				HandSealInput.setChakraChargeActive(client.player.getUUID(), true);
				ClientPlayNetworking.send(new ChakraChargeStatePayload(true));
			}
		} else {
			stopCharging(client);
		}

		// Stored after every check, so next tick's comparisons see this tick's state.
		menuWasDown = menuDown;
		abilityWasDown = abilityDown;
		interruptWasDown = interruptDown;
		chakraControlWasDown = chakraControlDown;
		pantsPouchWasDown = pantsPouchDown;
		attackWasDown = attackDown;
		useWasDown = useDown;
	}

	/**
	 * Sends the stop payload only if a start was sent and a connection still exists. It then
	 * clears the hand-seal charge flag for the current player on every call, even if the flag is
	 * already off.
	 */
	private static void stopCharging(Minecraft client) {
		if (chargingSent) {
			chargingSent = false;
			if (client.getConnection() != null) {
				ClientPlayNetworking.send(new ChakraChargeStatePayload(false));
			}
		}
		if (client.player != null) {
			HandSealInput.setChakraChargeActive(client.player.getUUID(), false);
		}
	}
}
