/**
 * Stand-in for Minecraft's TranslatableContents: a translation key and its arguments. Text comes from a
 * key-to-pattern map that the launcher may fill from language files; a missing key shows the key itself.
 */
package net.minecraft.network.chat.contents;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public final class TranslatableContents implements ComponentContents {
	private static final Map<String, String> LANGUAGE = new HashMap<>();

	private final String key;
	private final Object[] args;

	public TranslatableContents(String key, Object[] args) {
		this.key = key;
		this.args = args;
	}

	/** Adds translation patterns (e.g. read from en_us.json by the launcher). */
	public static void addTranslations(Map<String, String> translations) {
		LANGUAGE.putAll(translations);
	}

	public String getKey() {
		return key;
	}

	public Object[] getArgs() {
		return args;
	}

	@Override
	public void appendText(StringBuilder out) {
		String pattern = LANGUAGE.get(key);
		if (pattern == null) {
			out.append(key);
			return;
		}
		int next = 0;
		int i = 0;
		while (i < pattern.length()) {
			char c = pattern.charAt(i);
			if (c == '%' && i + 1 < pattern.length()) {
				char d = pattern.charAt(i + 1);
				if (d == '%') {
					out.append('%');
					i += 2;
					continue;
				}
				if (d == 's') {
					out.append(argText(next++));
					i += 2;
					continue;
				}
				int end = pattern.indexOf("$s", i);
				if (Character.isDigit(d) && end > i) {
					out.append(argText(Integer.parseInt(pattern.substring(i + 1, end)) - 1));
					i = end + 2;
					continue;
				}
			}
			out.append(c);
			i++;
		}
	}

	private String argText(int index) {
		if (index < 0 || index >= args.length) {
			return "";
		}
		Object arg = args[index];
		return arg instanceof Component component ? component.getString() : String.valueOf(arg);
	}
}
