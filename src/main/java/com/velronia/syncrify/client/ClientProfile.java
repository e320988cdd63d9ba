/*
 * Loads a named client profile from "<name>.syncrify" in the home directory, reading server URL,
 * credentials, sync direction, time zone offset and the included and excluded paths. The
 * constructor sets defaults and then calls loadProfile, which sets loaded only after a successful
 * read and parse, so callers such as SyncUpdate.mostFrequentServerUrl check isLoaded before using
 * getServerUrl. listProfileNames supplies the names by scanning the same directory.
 */
package com.velronia.syncrify.client;

import com.velronia.core.util.Utils;
import com.velronia.core.util.log.Logger;
import com.velronia.core.util.xml.XmlConfigFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A client profile, read from its "name.syncrify" file in the home directory.
 *
 */
public final class ClientProfile extends XmlConfigFile {

	private String profileName;
	private String serverUrl;
	private String encryptionKey;
	private String password;
	private int timeZoneOffset;
	private List includedObjects;
	private List excludedObjects;
	private boolean synchronizeFiles;
	private int direction;
	
	private boolean loaded = false;

	/**
	 * Example: files "Home.syncrify" and "notes.txt" give ["Home"]; a directory that listFiles
	 * cannot read returns null and yields an empty list.
	 */
	public static List listProfileNames() {
		List list = new ArrayList();
		File[] files = new File(SyncrifyHomeDir.getInstance().getHomeDirectory()).listFiles();
		final String extension = ".syncrify";
		int extensionLength = extension.length();

		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				String fileName = files[i].getName();
				if (fileName.endsWith(extension)) {
					list.add(fileName.substring(0, fileName.length() - extensionLength));
				}
			}
			return list;
		}
		return list;
	}

	public ClientProfile(String name) {
		this.profileName = name;
		excludedObjects = new ArrayList();
		includedObjects = new ArrayList();
		// The offset is 0 unless the system property timezoneOffset.default.sync is set to
		// something other than "true", in which case it is the default zone's current offset in
		// milliseconds; a loaded profile overrides it either way.
		if (System.getProperty("timezoneOffset.default.sync", "true").equals("true")) {
			timeZoneOffset = 0;
		} else {
			timeZoneOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
		}
		// A null name skips loading, leaving empty lists and loaded false.
		if (name != null) {
			loadProfile();
		}
	}

	public final String getServerUrl() {
		return serverUrl;
	}

	public final boolean isLoaded() {
		return loaded;
	}

	private void loadProfile() {
		File file = new File(SyncrifyHomeDir.getInstance().getHomeDirectory() + profileName + ".syncrify");
		// A missing file is not logged; the profile simply stays unloaded.
		if (!file.exists()) {
			return;
		}

		boolean rc = load(file);
		if (!rc) {
			Logger.log(40000, this, "Unable to read profile. Cannot continue.");
			return;
		}

		// The name stored in the file replaces the name passed to the constructor.
		profileName = getValue("profileName");
		String localPath = getValue("localPath");
		serverUrl = getValue("serverUrl");
		String userEmail = getValue("userEmail");
		password = getValue("password");
		encryptionKey = getValue("encryptionKey");
		String emailRecipients = getValue("emailRecipients");

		int versionsToKeep = getIntValue("versionsToKeep", 0);
		boolean sendEmail = getValueOrDefault("sendEmail", "true").equals("true");
		boolean compressFiles = getValueOrDefault("compressFiles", "true").equals("true");
		boolean deleteFromServer = getValueOrDefault("deleteFromServer", "true").equals("true");
		synchronizeFiles = getValueOrDefault("synchronizeFiles", "false").equals("true");

		// Defaults to the current system offset in milliseconds when the key is absent, and that
		// result is in turn the default for the create-time offset.
		timeZoneOffset = getIntValue("timeZoneOffset", TimeZone.getDefault().getOffset(System.currentTimeMillis()));
		int timeZoneOffsetAtCreateTime = getIntValue("timeZoneOffsetAtCreateTime", timeZoneOffset);

		boolean useVss = getValueOrDefault("useVss", "false").equals("true");
		int backupType = getIntValue("backupType", 0);

		direction = getIntValue("direction", -1);
		int emailFlag = getIntValue("emailFlag", 0); // Unused
		boolean useClientCache = getValueOrDefault("useClientCache", "false").equals("true");
		
		// Profiles without a direction key fall back to the synchronize flag: true gives 1, false
		// gives 0.
		if (direction == -1) {
			direction = synchronizeFiles ? 1 : 0;
		}
		// Decrypt password & encryption key, if its long enough
		if (password != null && password.length() > 16) {
			password = Utils.decrypt(password, 8);
		}
		// Keys starting with "Hidden " or no longer than 32 characters are kept as stored, while
		// the password uses a 16-character threshold.
		if (encryptionKey != null && encryptionKey.length() > 32 && !encryptionKey.startsWith("Hidden ")) {
			encryptionKey = Utils.decrypt(encryptionKey, 16);
		}

		long lastRanAt = Long.parseLong(getValueOrDefault("lastRanAt", "0"));

		// Parse Included Objects
		Node includedObjectsNode = findNode("includedObjects", 2);
		if (includedObjectsNode != null) {
			NodeList children = includedObjectsNode.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node node = children.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					String serverPath = ((Element) node).getAttribute("serverPath");
					String selectionFilter = ((Element) node).getAttribute("selectionFilter");
					String nodeText = node.getTextContent();
					// Only element children with non-blank text become entries; the text is kept
					// untrimmed, and absent serverPath or selectionFilter attributes come back
					// from DOM getAttribute as empty strings, which compareTo treats as unmapped.
					if (nodeText != null && nodeText.trim().length() > 0) {
						BackupObjectEntry entry = new BackupObjectEntry(nodeText, serverPath, selectionFilter);
						includedObjects.add(entry);
						Logger.log(10000, "ClientProfile", "Adding: " + entry.getLocalPath());
					}
				}
			}
		}

		// Parse Excluded Objects
		Node excludedObjectsNode = findNode("excludedObjects", 2);
		if (excludedObjectsNode != null) {
			NodeList children = excludedObjectsNode.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node node = children.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					String text = node.getTextContent();
					if (text != null && text.trim().length() > 0) {
						excludedObjects.add(text);
					}
				}
			}
		}

		// Sorted with BackupObjectEntry.compareTo, so entries with a server path usually come
		// first; loaded is set only after this point.
		Collections.sort(includedObjects);
		loaded = true;

	}

}
