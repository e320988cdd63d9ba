package com.velronia.core.util;

import java.util.regex.Pattern;

/**
 * Cuts a text at each delimiter; a trailing delimiter adds no empty token.
 *
 */
public final class Tokenizer {

	private final String[] tokens;
	private final int count;

	public Tokenizer(String text, String delimiter) {
		tokens = text.split(Pattern.quote(delimiter), -1);
		count = text.endsWith(delimiter) ? tokens.length - 1 : tokens.length;
	}

	public final int countTokens() {
		return count;
	}

	public final String getToken(int index) {
		return tokens[index];
	}

}
