/*
 * Holds one included path of a profile: the local path, the server path it maps to and a selection
 * filter, set together by the three-argument constructor. ClientProfile builds these while parsing
 * a profile and sorts them through compareTo.
 */
package com.velronia.syncrify.client;

/**
 * Encapsulates the information about a file included in a particular profile
 *
 */
public final class BackupObjectEntry implements Comparable {

	private String localPath;
	private String serverPath;

	private String selectionFilter;

	public BackupObjectEntry() {
	}

	public BackupObjectEntry(String localPath, String serverPath, String selectionFilter) {
		this.localPath = localPath;
		this.serverPath = serverPath;
		this.selectionFilter = selectionFilter;
	}

	@Override
	public final boolean equals(Object object) {
		if (!(object instanceof BackupObjectEntry)) {
			return false;
		}

		// Cast the object to perform comparison
		BackupObjectEntry compareObject = (BackupObjectEntry) object;

		// Compare
		if (!compareObject.localPath.equals(localPath) || !compareObject.serverPath.equals(serverPath)
				|| !compareObject.selectionFilter.equals(selectionFilter)) {
			return false;
		} else {
			return true;
		}
	}

	public final String getLocalPath() {
		return localPath;
	}

	public final int compareTo(Object object) {
		BackupObjectEntry backupObject = (BackupObjectEntry) object;

		// Entries without a server path get a "ZZZZZZ" prefix so they usually sort after mapped
		// ones: "ZZZZZZC:\a" compares after "D:\b", though a mapped local path starting with a
		// character above 'Z', such as a lowercase letter, still sorts later.
		String thisPath = serverPath != null && serverPath.length() != 0 ? localPath : "ZZZZZZ" + localPath;
		String thatPath = backupObject.serverPath != null && backupObject.serverPath.length() != 0 ? backupObject.localPath : "ZZZZZZ"
				+ backupObject.localPath;
		return thisPath.compareTo(thatPath);
	}
}
