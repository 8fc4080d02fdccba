/**
 * Stand-in for Minecraft's Commands: builder shortcuts typed to CommandSourceStack, the registration environment,
 * and a server's dispatcher, filled by the command registration event when built.
 */
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.network.chat.Component;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Commands {
	private static final Logger LOGGER = LoggerFactory.getLogger("Commands");

	private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

	/** Builds a fresh dispatcher and fires command registration on it, as the host does when a server loads its resources. */
	public Commands(CommandSelection selection, CommandBuildContext context) {
		CommandRegistrationCallback.EVENT.invoker().register(dispatcher, context, selection);
	}

	public CommandDispatcher<CommandSourceStack> getDispatcher() {
		return dispatcher;
	}

	/** Runs the command (a leading slash is dropped); syntax errors and crashes come back to the source as failures. */
	public void performPrefixedCommand(CommandSourceStack source, String command) {
		String input = command.startsWith("/") ? command.substring(1) : command;
		try {
			dispatcher.execute(input, source);
		} catch (CommandSyntaxException e) {
			source.sendFailure(Component.literal(e.getMessage() + " at position " + e.getCursor() + ": " + input));
		} catch (RuntimeException e) {
			LOGGER.error("Command exception: /{}", input, e);
			source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: " + e));
		}
	}
	public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
		return LiteralArgumentBuilder.literal(name);
	}

	public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
		return RequiredArgumentBuilder.argument(name, type);
	}

	public enum CommandSelection {
		ALL,
		DEDICATED,
		INTEGRATED
	}
}
