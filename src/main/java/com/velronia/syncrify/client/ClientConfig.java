/*
 * Lazily created singleton holding client settings read from ClientConfig.xml in the home
 * directory; HttpDownloader reads the proxy values on each connection and SyncUpdate compares the
 * build number with the server's. All settings are read once in the private constructor, so later
 * edits to the file are not seen during the run. When the file is missing or fails to load, the
 * getters return the fields' initial values: empty strings and build number 0.
 */
package com.velronia.syncrify.client;

import com.velronia.core.util.Utils;
import com.velronia.core.util.log.Logger;
import com.velronia.core.util.xml.XmlConfigFile;

import java.io.File;

/**
 * Client settings, read from ClientConfig.xml in the home directory.
 *
 */
public final class ClientConfig extends XmlConfigFile {

	private String proxyHost = "";
	private String proxyPort = "";
	private String proxyUser = "";
	private String proxyPassword = "";
	private int buildNumber = 0;
	private static ClientConfig instance = null;

	public static ClientConfig getInstance() {
		// The first call creates and loads the instance; later calls return the same object.
		if (instance == null) {
			instance = new ClientConfig();
		}

		return instance;
	}

	private ClientConfig() {
		File file = new File(SyncrifyHomeDir.getInstance().getHomeDirectory() + "ClientConfig.xml");
		if (file.exists()) {

			boolean rc = load(file);
			if (!rc) {
				Logger.log(40000, this, "Unable to read profile. Cannot continue.");
				return;
			}

			// basic settings
			proxyHost = getValue("proxyHost");
			proxyPort = getValueOrDefault("proxyPort", "");
			proxyUser = getValue("proxyUser");
			proxyPassword = getValue("proxyPassword");
			String clientId = getValue("clientId");

			// Set the email subject fields... 
			boolean lockFilesBeforeBackup = getValueOrDefault("lockFilesBeforeBackup", "false").equals("true");
			String emailSubjectFailure = getValue("emailSubject4Failure");
			String emailSubjectSuccess = getValue("emailSubject4Success");
			String emailSubjectSuccessAtLeastOneError = getValue("emailSubject4SuccessWithAtLeastOneError");
			int maxClientThreads = getIntValue("maxClientThreads", 5);

			boolean useFolderCacheInDest = getValueOrDefault("useFolderCacheInParentFolder", "false").equals("true");
			boolean showServerPath = getValueOrDefault("showServerPath", "false").equals("true");
			int cacheStaleDays = getIntValue("cacheStaleDays", 30);
			// Stays 0 when the key is absent, which SyncUpdate.checkForUpdates treats as a build
			// that never upgrades.
			buildNumber = getIntValue("buildNumberInConfig", 0);

			// Decrypt password if its long enough
			if (proxyPassword != null && proxyPassword.length() > 16) {
				proxyPassword = Utils.decrypt(proxyPassword, 8);
			}
		}

	}

	public final int getBuildNumber() {
		return buildNumber;
	}

	public final String getProxyHost() {
		return proxyHost;
	}

	public final String getProxyPort() {
		return proxyPort;
	}

	public final String getProxyPassword() {
		return proxyPassword;
	}

	public final String getProxyUser() {
		return proxyUser;
	}

}
