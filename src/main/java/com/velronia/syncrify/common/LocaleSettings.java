/*
 * Holds one shared language and country pair, created lazily by getInstance and empty until set.
 * Only classes in this package can change it, as StartupInitializer does from system properties.
 */
package com.velronia.syncrify.common;

/**
 * The language and country chosen for messages, empty when none.
 *
 */
public final class LocaleSettings {

	private String language = "";
	private String country = "";
	private static LocaleSettings instance = null;

	public static LocaleSettings getInstance() {
		if (instance == null) {
			instance = new LocaleSettings();
		}
		return instance;
	}

	private LocaleSettings() {
	}

	public final String getLanguage() {
		return language;
	}

	public final String getCountry() {
		return country;
	}

	final void setLanguage(String language) {
		this.language = language;
	}

	final void setCountry(String country) {
		this.country = country;
	}

}
