package com.velronia.core.util;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

/**
 * Small helpers shared by the client: text, windows and stored passwords.
 *
 */
public final class Utils {

	public static final String NEW_LINE = System.lineSeparator();
	public static final String FILE_SEPARATOR = File.separator;

	private Utils() {
	}

	public static final boolean isNumeric(String text) {
		return text.length() > 0 && text.chars().allMatch(Character::isDigit);
	}

	/**
	 * Replaces every occurrence of find in text, literally.
	 */
	public static final String replace(String text, String find, String with) {
		return text.replace(find, with);
	}

	/**
	 * Centers the window over the parent, or on the screen when the parent is null.
	 */
	public static final void centerWindow(Window window, Component parent) {
		window.setLocationRelativeTo(parent);
	}

	public static final void setBusy(Component component, boolean busy) {
		component.setCursor(Cursor.getPredefinedCursor(busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Decrypts a stored secret: hex text whose first keyLength bytes are the key, the rest the UTF-8 secret
	 * XORed with that key, repeated. Text not in that form is returned unchanged.
	 */
	public static final String decrypt(String text, int keyLength) {
		byte[] data;
		try {
			data = HexFormat.of().parseHex(text);
		} catch (IllegalArgumentException e) {
			return text;
		}
		if (data.length <= keyLength) {
			return text;
		}
		byte[] secret = new byte[data.length - keyLength];
		for (int i = 0; i < secret.length; i++) {
			secret[i] = (byte) (data[keyLength + i] ^ data[i % keyLength]);
		}
		return new String(secret, StandardCharsets.UTF_8);
	}

}
