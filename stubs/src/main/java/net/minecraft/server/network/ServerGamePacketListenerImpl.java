/**
 * Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's server connection; sent packets queue in an outbox.
 * A move sets the player's position (and counts a sprint).
 * Right-clicks on entities and blocks go through the use callbacks first, then the player's own handling; attacks through
 * the attack callbacks, then the player's attack; a picked offer goes to the open merchant menu; item use goes to the item (its release stops the use); a mined-out block fires the after-break event.
 */
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerInputPacket;
import net.minecraft.network.protocol.game.ServerboundSelectTradePacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ServerGamePacketListenerImpl {
	private final ServerPlayer player;
	private final List<Packet<?>> outbox = new ArrayList<>();

	public ServerGamePacketListenerImpl(ServerPlayer player) {
		this.player = player;
	}

	public ServerPlayer getPlayer() {
		return player;
	}

	public void send(Packet<?> packet) {
		outbox.add(packet);
	}

	/** Takes the packets sent since the last call, in order. */
	public List<Packet<?>> drainOutbox() {
		List<Packet<?>> sent = new ArrayList<>(outbox);
		outbox.clear();
		return sent;
	}

	/** The client's new position; the horizontal distance covered sprinting on the ground counts, in centimetres, as sprinted. */
	public void handleMovePlayer(ServerboundMovePlayerPacket packet) {
		double dx = packet.x() - player.getX();
		double dz = packet.z() - player.getZ();
		player.setPos(packet.x(), packet.y(), packet.z());
		if (player.isSprinting() && packet.onGround()) {
			player.awardStat(Stats.CUSTOM.get(Stats.SPRINT_ONE_CM), (int) Math.round(Math.sqrt(dx * dx + dz * dz) * 100.0));
		}
	}

	/** The server keeps the client's last input, as the host does. */
	public void handlePlayerInput(ServerboundPlayerInputPacket packet) {
		player.setLastClientInput(packet.input());
	}

	/**
	 * The player right-clicks the entity (the interact packet): nothing happens beyond the interaction range (plus
	 * the host's 3-block allowance); else UseEntityCallback's listeners answer first, and when they pass, the player's
	 * own interaction with the entity.
	 */
	public InteractionResult handleInteract(Entity target, InteractionHand hand) {
		if (!inReach(target)) {
			return InteractionResult.PASS;
		}
		InteractionResult result = UseEntityCallback.EVENT.invoker().interact(player, player.level(), hand, target, null);
		if (result != InteractionResult.PASS) {
			return result;
		}
		return player.interactOn(target, hand);
	}

	/** The player picks an offer in the merchant screen (the select-trade packet): the open merchant menu moves its price into the payment slot. */
	public void handleSelectTrade(ServerboundSelectTradePacket packet) {
		if (player.containerMenu instanceof MerchantMenu menu && menu.stillValid(player)) {
			menu.setSelectionHint(packet.item());
			menu.tryMoveItems(packet.item());
		}
	}

	private boolean inReach(Entity target) {
		double reach = player.entityInteractionRange() + 3.0;
		return target.level() == player.level() && !target.isRemoved() && player.distanceToSqr(target) <= reach * reach;
	}

	/**
	 * The player left-clicks the entity (the attack packet): nothing happens beyond the interaction range (with the same
	 * allowance); else AttackEntityCallback's listeners first; when they pass, the player's attack.
	 */
	public void handleAttack(Entity target) {
		if (!inReach(target)) {
			return;
		}
		InteractionResult result = AttackEntityCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND, target, null);
		if (result == InteractionResult.PASS) {
			player.attack(target);
		}
	}

	/**
	 * The player starts hitting a block (the start-destroy action): AttackBlockCallback's listeners answer; breaking
	 * progress is not kept by the stand-in, so nothing more happens when they pass.
	 */
	public InteractionResult handleAttackBlock(BlockPos pos, Direction face) {
		return AttackBlockCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND, pos, face);
	}

	/**
	 * The player has mined the block out (the end of the player's block breaking): the block is destroyed (the stand-in
	 * drops nothing) and PlayerBlockBreakEvents.AFTER fires with the broken state. Nothing happens for air.
	 */
	public boolean handleDestroyBlock(BlockPos pos) {
		BlockState state = player.level().getBlockState(pos);
		if (state.isAir() || !player.level().destroyBlock(pos, false, player)) {
			return false;
		}
		PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(player.level(), player, pos, state, null);
		return true;
	}

	/**
	 * The player right-clicks the air with the item in hand (the use-item packet): the item's own use decides. (The
	 * host fires UseItemCallback first; the mod registers no listener for it, so the stand-in has none.)
	 */
	public InteractionResult handleUseItem(InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		return stack.isEmpty() ? InteractionResult.PASS : stack.getItem().use(player.level(), player, hand);
	}

	/** The player lets go of the use key while using an item (the player-action packet's release-use-item). */
	public void handleReleaseUseItem() {
		player.releaseUsingItem();
	}

	/**
	 * The player right-clicks a block face with the item in hand: UseBlockCallback's listeners first, then the block's
	 * own use (main hand, unless sneaking with an item in a hand), then the item's use on the block.
	 */
	public InteractionResult handleUseItemOn(InteractionHand hand, BlockHitResult hit) {
		InteractionResult result = UseBlockCallback.EVENT.invoker().interact(player, player.level(), hand, hit);
		if (result != InteractionResult.PASS) {
			return result;
		}
		ItemStack stack = player.getItemInHand(hand);
		BlockPos pos = hit.getBlockPos();
		if (player.level().getBlockState(pos).is(Blocks.JUKEBOX) && stack.get(DataComponents.JUKEBOX_PLAYABLE) != null) {
			// The jukebox takes the disc, and the item-used-on-block trigger fires with the disc and the block.
			Identifier item = BuiltInRegistries.ITEM.getKey(stack.getItem());
			stack.shrink(1);
			player.level().getServer().getAdvancements().trigger(player, Identifier.fromNamespaceAndPath("minecraft", "item_used_on_block"),
					conditions -> usedOnBlockMatches(conditions, BuiltInRegistries.BLOCK.getKey(Blocks.JUKEBOX), item));
			return InteractionResult.SUCCESS;
		}
		boolean sneakingWithItem = player.isShiftKeyDown() && !(player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty());
		if (hand == InteractionHand.MAIN_HAND && !sneakingWithItem) {
			InteractionResult blockResult = player.level().getBlockState(pos).useWithoutItem(player.level(), player, hit);
			if (blockResult != InteractionResult.PASS) {
				return blockResult;
			}
		}
		return stack.isEmpty() ? InteractionResult.PASS : stack.getItem().useOn(new UseOnContext(player.level(), player, hand, stack, hit));
	}

	/** The location_check (block) and match_tool (items) conditions of an item_used_on_block criterion; any other fails. */
	private static boolean usedOnBlockMatches(JsonObject conditions, Identifier block, Identifier item) {
		if (!conditions.has("location")) {
			return true;
		}
		for (JsonElement element : conditions.getAsJsonArray("location")) {
			JsonObject condition = element.getAsJsonObject();
			JsonObject predicate = condition.getAsJsonObject("predicate");
			boolean passes = switch (condition.get("condition").getAsString()) {
				case "minecraft:location_check" -> names(predicate.getAsJsonObject("block").get("blocks")).contains(block.toString());
				case "minecraft:match_tool" -> names(predicate.get("items")).contains(item.toString());
				default -> false;
			};
			if (!passes) {
				return false;
			}
		}
		return true;
	}

	private static List<String> names(JsonElement value) {
		List<String> names = new ArrayList<>();
		if (value.isJsonArray()) {
			value.getAsJsonArray().forEach(name -> names.add(name.getAsString()));
		} else {
			names.add(value.getAsString());
		}
		return names;
	}
}
