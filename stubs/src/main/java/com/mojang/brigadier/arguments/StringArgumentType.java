/** Stand-in for Brigadier's StringArgumentType: a single-word string argument. */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
	private StringArgumentType() {
	}

	public static StringArgumentType word() {
		return new StringArgumentType();
	}

	public static String getString(CommandContext<?> context, String name) {
		return context.getArgument(name, String.class);
	}

	@Override
	public String parse(StringReader reader) throws CommandSyntaxException {
		int start = reader.getCursor();
		String word = reader.readUnquotedString();
		// An empty word is rejected here, while Brigadier's single-word type returns the empty
		// string.
		if (word.isEmpty()) {
			throw new CommandSyntaxException("Expected a word", reader.getString(), start);
		}
		return word;
	}
}
