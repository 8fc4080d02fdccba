/** Stand-in for Minecraft's CommandSourceStack: who runs a command (server, permissions) and where its feedback goes. */
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.PermissionSet;

public class CommandSourceStack {
	private final MinecraftServer server;
	private final PermissionSet permissions;
	private final Consumer<Component> feedback;

	public CommandSourceStack(MinecraftServer server, PermissionSet permissions, Consumer<Component> feedback) {
		this.server = server;
		this.permissions = permissions;
		this.feedback = feedback;
	}

	public MinecraftServer getServer() {
		return server;
	}

	public PermissionSet permissions() {
		return permissions;
	}

	/** Sends the message to this source; broadcasting to other operators is not modelled. */
	public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
		feedback.accept(message.get());
	}

	public void sendFailure(Component message) {
		feedback.accept(message);
	}
}
