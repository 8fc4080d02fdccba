/**
 * Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses input word by word (literals
 * before arguments, with backtracking), checks requirements, runs the command, and lists completions.
 */
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
	private final RootCommandNode<S> root = new RootCommandNode<>();

	public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
		LiteralCommandNode<S> node = command.build();
		root.addChild(node);
		return node;
	}

	public RootCommandNode<S> getRoot() {
		return root;
	}

	/** Parses and runs the input (without the leading slash); returns the command's result. */
	public int execute(String input, S source) throws CommandSyntaxException {
		Match<S> match = parse(root, new StringReader(input), source, new LinkedHashMap<>());
		if (match.node == null || match.node.getCommand() == null) {
			throw match.error != null ? match.error
					: new CommandSyntaxException("Unknown or incomplete command", input, input.length());
		}
		return match.node.getCommand().run(new CommandContext<>(source, input, match.arguments));
	}

	private record Match<S>(CommandNode<S> node, Map<String, Object> arguments, CommandSyntaxException error) {
	}

	private Match<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) {
		if (!reader.canRead()) {
			return new Match<>(node, arguments, null);
		}
		CommandSyntaxException firstError = null;
		Match<S> incomplete = null;
		int start = reader.getCursor();
		// Every usable child is tried, literals first; a matching literal whose branch has no
		// command still lets argument children be tried, while Brigadier tries only that literal.
		for (CommandNode<S> child : ordered(node)) {
			if (!child.canUse(source)) {
				continue;
			}
			reader.setCursor(start);
			Map<String, Object> args = new LinkedHashMap<>(arguments);
			try {
				if (child instanceof LiteralCommandNode<S> literal) {
					String word = readWord(reader);
					if (!word.equals(literal.getLiteral())) {
						continue;
					}
				} else if (child instanceof ArgumentCommandNode<S, ?> argument) {
					args.put(argument.getName(), argument.getType().parse(reader));
				}
				if (reader.canRead() && reader.peek() != ' ') {
					throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
							reader.getString(), reader.getCursor());
				}
			} catch (CommandSyntaxException e) {
				if (firstError == null) {
					firstError = e;
				}
				continue;
			}
			if (reader.canRead()) {
				reader.skip();
				if (!reader.canRead()) {
					firstError = firstError != null ? firstError
							: new CommandSyntaxException("Expected an argument after the space", reader.getString(), reader.getCursor());
					continue;
				}
			}
			Match<S> result = parse(child, reader, source, args);
			if (result.node != null && result.node.getCommand() != null) {
				return result;
			}
			if (incomplete == null) {
				incomplete = result;
			}
		}
		reader.setCursor(start);
		if (incomplete != null) {
			return incomplete;
		}
		return new Match<>(null, arguments, firstError != null ? firstError
				: new CommandSyntaxException("Unknown or incomplete command", reader.getString(), start));
	}

	private static String readWord(StringReader reader) {
		int start = reader.getCursor();
		while (reader.canRead() && reader.peek() != ' ') {
			reader.skip();
		}
		return reader.getString().substring(start, reader.getCursor());
	}

	private List<CommandNode<S>> ordered(CommandNode<S> node) {
		List<CommandNode<S>> literals = new ArrayList<>();
		List<CommandNode<S>> others = new ArrayList<>();
		for (CommandNode<S> child : node.getChildren()) {
			(child instanceof LiteralCommandNode ? literals : others).add(child);
		}
		literals.addAll(others);
		return literals;
	}

	/** Completions for the last word of the input: matching literals and argument suggestions of the node reached. */
	public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
		// Only the word after the last space is completed, unlike Brigadier, which completes at
		// any cursor position.
		int lastSpace = input.lastIndexOf(' ');
		int start = lastSpace + 1;
		CommandNode<S> node = root;
		Map<String, Object> args = new LinkedHashMap<>();
		if (lastSpace >= 0) {
			Match<S> prefix = parse(root, new StringReader(input.substring(0, lastSpace)), source, args);
			if (prefix.node == null) {
				return CompletableFuture.completedFuture(new Suggestions(start, List.of()));
			}
			node = prefix.node;
			args = prefix.arguments;
		}
		SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
		CommandContext<S> context = new CommandContext<>(source, input, args);
		for (CommandNode<S> child : ordered(node)) {
			if (!child.canUse(source)) {
				continue;
			}
			if (child instanceof LiteralCommandNode<S> literal) {
				builder.suggest(literal.getLiteral());
			} else if (child instanceof ArgumentCommandNode<S, ?> argument && argument.getCustomSuggestions() != null) {
				try {
					// Each provider future is joined, which blocks until it is done, and its texts
					// are prefix-filtered again by the outer builder; Brigadier merges the futures
					// without filtering them.
					for (String text : argument.getCustomSuggestions().getSuggestions(context, new SuggestionsBuilder(input, start)).join().texts()) {
						builder.suggest(text);
					}
				} catch (CommandSyntaxException e) {
					// no suggestions from this argument
				}
			}
		}
		return builder.buildFuture();
	}
}
