package com.velronia.syncrify.client;

import com.velronia.core.util.Tokenizer;

/**
 * UpdateTask represents a file that the client downloads as part of a client upgrade,
 * read from one "urlSuffix|fileName|installPath" line.
 *
 */
public final class UpdateTask {

	private String urlSuffix;
	private String fileName;
	private String installPath;
	private boolean valid;

	public UpdateTask(String contents) {
		Tokenizer tokenizer = new Tokenizer(contents, "|");
		int count = tokenizer.countTokens();
		if (count < 3) {
			valid = false;
			return;
		}

		urlSuffix = tokenizer.getToken(0);
		fileName = tokenizer.getToken(1);
		installPath = tokenizer.getToken(2);

		valid = true;

	}

	public final String getUrlSuffix() {
		return urlSuffix;
	}

	public final String getFileName() {
		return fileName;
	}

	public final String getInstallPath() {
		return installPath;
	}

	public final boolean isValid() {
		return valid;
	}

	@Override
	public final String toString() {
		return urlSuffix + "|" + fileName + "|" + installPath + "|";
	}

	
}
