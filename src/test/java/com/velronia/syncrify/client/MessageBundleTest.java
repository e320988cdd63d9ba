/*
 * Sets French language and country system properties and applies them through StartupInitializer.
 * It then reads three keys from MessageBundle: one translated, one expected in English, and one
 * missing, which comes back as the key followed by ResourceNotFound.
 */
package com.velronia.syncrify.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.velronia.syncrify.common.StartupInitializer;

import org.junit.jupiter.api.Test;

/**
 * Bundle texts: the language chosen at start-up, character references and missing keys.
 *
 */
final class MessageBundleTest {

	@Test
	void textComesFromTheChosenLanguageWithReferencesDecoded() {
		System.setProperty("syncrify.language", "fr");
		System.setProperty("syncrify.country", "FR");
		new StartupInitializer().initialize();
		assertEquals("Quitter", MessageBundle.getInstance().getMessage("BTN_EXIT"));
		assertEquals("Please enter the server's URL.", MessageBundle.getInstance().getMessage("ERROR_INVALID_URL"));
		assertEquals("NO_SUCH_KEY ResourceNotFound", MessageBundle.getInstance().getMessage("NO_SUCH_KEY"));
	}

}
