/** Stand-in for Minecraft's ServerPlayer: a player on the server with its connection, advancements and stats (the player list's, by UUID) and opened menus. */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stat;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
	public ServerGamePacketListenerImpl connection;
	private final MinecraftServer server;
	private final PlayerAdvancements advancements;
	private final ServerStatsCounter stats;
	private final List<Component> systemMessages = new ArrayList<>();
	private int containerCounter;
	private Input lastClientInput = Input.EMPTY;

	public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) {
		super(level, uuid, name);
		this.server = server;
		this.advancements = server.getPlayerList().getPlayerAdvancements(uuid);
		this.stats = server.getPlayerList().getPlayerStats(uuid);
		this.connection = new ServerGamePacketListenerImpl(this);
	}

	/** Opens the provider's menu under the next container id (1 to 100 in turn) and tells the client to show its screen. */
	@Override
	public OptionalInt openMenu(MenuProvider provider) {
		if (provider == null) {
			return OptionalInt.empty();
		}
		if (this.containerMenu != null) {
			this.containerMenu.removed(this);
			this.containerMenu = null;
		}
		this.containerCounter = this.containerCounter % 100 + 1;
		AbstractContainerMenu menu = provider.createMenu(this.containerCounter, this.getInventory(), this);
		if (menu == null) {
			return OptionalInt.empty();
		}
		this.connection.send(new ClientboundOpenScreenPacket(menu.containerId, menu.getType(), provider.getDisplayName()));
		this.containerMenu = menu;
		return OptionalInt.of(this.containerCounter);
	}

	@Override
	public ServerLevel level() {
		return (ServerLevel) super.level();
	}

	/** A teleport into another level fires the change-world event once the player is there. */
	@Override
	public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives, float yRot, float xRot, boolean setCamera) {
		ServerLevel origin = this.level();
		boolean moved = super.teleportTo(level, x, y, z, relatives, yRot, xRot, setCamera);
		if (moved && level != origin) {
			ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.invoker().afterChangeWorld(this, origin, level);
		}
		return moved;
	}

	public MinecraftServer getServer() {
		return server;
	}

	public PlayerAdvancements getAdvancements() {
		return advancements;
	}

	public Input getLastClientInput() {
		return lastClientInput;
	}

	public void setLastClientInput(Input input) {
		this.lastClientInput = input;
	}

	public ServerStatsCounter getStats() {
		return stats;
	}

	@Override
	public void awardStat(Stat<?> stat, int amount) {
		stats.increment(stat, amount);
	}

	/** A command source for this player: operators (on the player list) get level 4, others level 0; feedback goes to this player's chat. */
	public CommandSourceStack createCommandSourceStack() {
		int level = server.getPlayerList().isOp(getUUID()) ? 4 : 0;
		return new CommandSourceStack(server, PermissionSet.forLevel(level), this::sendSystemMessage);
	}

	/**
	 * Takes over the old player's state on respawn: every attachment when alive (returning from the End), only the
	 * copy-on-death ones after a death; then the copy-from event fires.
	 */
	public void restoreFrom(ServerPlayer oldPlayer, boolean alive) {
		for (var entry : oldPlayer.attachments().entrySet()) {
			AttachmentType<?> type = entry.getKey();
			if (alive || type.copyOnDeath()) {
				attachments().put(type, entry.getValue());
			}
		}
		if (alive) {
			moveTo(oldPlayer.getX(), oldPlayer.getY(), oldPlayer.getZ(), oldPlayer.getYRot(), oldPlayer.getXRot());
		}
		ServerPlayerEvents.COPY_FROM.invoker().copyFromPlayer(oldPlayer, this, alive);
	}

	/** Keeps the message for this player's chat; the stand-in reads them with takeSystemMessages. */
	public void sendSystemMessage(Component message) {
		systemMessages.add(message);
	}

	public List<Component> takeSystemMessages() {
		List<Component> messages = new ArrayList<>(systemMessages);
		systemMessages.clear();
		return messages;
	}

	/** Sets the rotation, each angle absolute or relative to the current one. */
	public void forceSetRotation(float yRot, boolean relativeY, float xRot, boolean relativeX) {
		setYRot(relativeY ? getYRot() + yRot : yRot);
		setXRot(relativeX ? getXRot() + xRot : xRot);
	}
}
