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
		if (instance == null) {
			instance = new ClientConfig();
		}

		return instance;
	}

	private ClientConfig() {
		ClientConfig current = this;
		File file = new File(SyncrifyHomeDir.getInstance().getHomeDirectory() + "ClientConfig.xml");
		if (file.exists()) {

			boolean rc = current.load(file);
			if (!rc) {
				Logger.log(40000, current, "Unable to read profile. Cannot continue.");
				return;
			}

			// basic settings
			current.proxyHost = current.getValue("proxyHost");
			current.proxyPort = current.getValueOrDefault("proxyPort", "");
			current.proxyUser = current.getValue("proxyUser");
			current.proxyPassword = current.getValue("proxyPassword");
			String clientId = current.getValue("clientId");

			// Set the email subject fields... 
			boolean lockFilesBeforeBackup = current.getValueOrDefault("lockFilesBeforeBackup", "false").equals("true");
			String emailSubjectFailure = current.getValue("emailSubject4Failure");
			String emailSubjectSuccess = current.getValue("emailSubject4Success");
			String emailSubjectSuccessAtLeastOneError = current.getValue("emailSubject4SuccessWithAtLeastOneError");
			int maxClientThreads = current.getIntValue("maxClientThreads", 5);

			boolean useFolderCacheInDest = current.getValueOrDefault("useFolderCacheInParentFolder", "false").equals("true");
			boolean showServerPath = current.getValueOrDefault("showServerPath", "false").equals("true");
			int cacheStaleDays = current.getIntValue("cacheStaleDays", 30);
			int buildNumberInConfig = current.getIntValue("buildNumberInConfig", 0);

			current.buildNumber = buildNumberInConfig;

			// Decrypt password if its long enough
			if (current.proxyPassword != null && current.proxyPassword.length() > 16) {
				current.proxyPassword = Utils.decrypt(current.proxyPassword, 8);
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
