package com.velronia.syncrify.common;

/**
 * Applies the start-up settings: the language and country of messages, from the syncrify.language and
 * syncrify.country system properties.
 *
 */
public final class StartupInitializer {

	public final void initialize() {
		LocaleSettings settings = LocaleSettings.getInstance();
		settings.setLanguage(System.getProperty("syncrify.language", ""));
		settings.setCountry(System.getProperty("syncrify.country", ""));
	}

}
