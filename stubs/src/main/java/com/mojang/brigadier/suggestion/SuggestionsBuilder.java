/** Stand-in for Brigadier's SuggestionsBuilder: collects completions matching the typed remainder. */
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
	private final String input;
	private final int start;
	private final String remaining;
	private final List<String> texts = new ArrayList<>();

	public SuggestionsBuilder(String input, int start) {
		this.input = input;
		this.start = start;
		this.remaining = input.substring(start);
	}

	public String getInput() {
		return input;
	}

	public int getStart() {
		return start;
	}

	public String getRemaining() {
		return remaining;
	}

	/** Keeps the text only if it starts with what has been typed (ignoring case), as the host's clients filter. */
	public SuggestionsBuilder suggest(String text) {
		if (text.toLowerCase(Locale.ROOT).startsWith(remaining.toLowerCase(Locale.ROOT)) && !texts.contains(text)) {
			texts.add(text);
		}
		return this;
	}

	public Suggestions build() {
		return new Suggestions(start, List.copyOf(texts));
	}

	public CompletableFuture<Suggestions> buildFuture() {
		return CompletableFuture.completedFuture(build());
	}
}
