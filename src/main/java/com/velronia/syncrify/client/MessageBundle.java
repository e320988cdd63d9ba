package com.velronia.syncrify.client;

import com.velronia.core.util.log.Logger;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The class provides a convenience mechanism for accessing a key in a resource bundle.
 *
 */

public final class MessageBundle {

	private Locale locale;
	private ResourceBundle bundle;

	// unique instance of class
	private static MessageBundle instance = null;

	/**
	 * Returns the only instance of MessageBundle.
	 *
	 * The bundle we search for is <code>SyncrifyBundle</code>, followed by suffix based on locale information.
	 *
	 */
	public static MessageBundle getInstance() {
		if (instance == null) {
			instance = new MessageBundle();
		}

		return instance;
	}

	/**
	 * Creates a MessageBundle using the configured country and language, or the default locale
	 */
	private MessageBundle() {

		String country = com.velronia.syncrify.common.LocaleSettings.getInstance().getCountry();
		String language = com.velronia.syncrify.common.LocaleSettings.getInstance().getLanguage();

		if (country != null && country.length() > 0 && language != null && language.length() > 0) {
			locale = new Locale(language, country);
		} else {
			locale = Locale.getDefault();
		}

		try {
			bundle = ResourceBundle.getBundle("SyncrifyBundle", locale);
		} catch (MissingResourceException mre) {
			Logger.log(40000, this, "Unable to locate resource bundle");
		}
	}

	/**
	 * Gets the name as appeared in the language specified when creating MessageBundle
	 *
	 * @param key String key from resource bundle for which user wants the text for
	 * @return string value associated with the key
	 */
	public final String getMessage(String key) {
		return lookup(key, true);
	}

	private String lookup(String key, boolean fromDefaultBundle) {
		try {
			if (bundle == null) {
				return key + " ResourceNotFound";
			}

			String val = bundle.getString(key);
			val = lib.common.text.escape.TextDecoder.decode(val);
			return val.replace('`', '\'');
		} catch (MissingResourceException mce) {
			Logger.log(40000, this, "Unable to find " + key + " in resource bundle");
		}

		return key + " ResourceNotFound";
	}

}
