/*
 * Replaces each XML character reference in a string with its character in one regex pass. Named
 * references are looked up in a switch, and numeric ones are parsed as code points.
 */
package lib.common.text.escape;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns XML character references, named, decimal and hex, into their characters; other text stays as it is.
 *
 */
public final class TextDecoder {

	private static final Pattern REFERENCE = Pattern.compile("&(amp|lt|gt|quot|apos|#[0-9]+|#[xX][0-9a-fA-F]+);");

	private TextDecoder() {
	}

	public static final String decode(String text) {
		// quoteReplacement stops a decoded $ or backslash, as from &#36;, being read by replaceAll
		// as a group reference or escape.
		return REFERENCE.matcher(text).replaceAll(match -> Matcher.quoteReplacement(character(match.group(1))));
	}

	private static String character(String name) {
		switch (name) {
		case "amp":
			return "&";
		case "lt":
			return "<";
		case "gt":
			return ">";
		case "quot":
			return "\"";
		case "apos":
			return "'";
		default:
			boolean hex = name.charAt(1) == 'x' || name.charAt(1) == 'X';
			// Skips "#" or "#x" before parsing: "#x41" parses "41" in base 16 to 65, giving "A".
			return Character.toString(Integer.parseInt(name.substring(hex ? 2 : 1), hex ? 16 : 10));
		}
	}

}
