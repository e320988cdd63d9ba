/*
 * Asks the server for its build number through HttpDownloader.fetchText and turns the reply into
 * an int: 0 when nothing could be fetched, 1 for a non-numeric reply, otherwise the parsed number.
 */
package com.velronia.syncrify.client;

import com.velronia.core.util.Utils;

import java.io.IOException;

public final class BuildNumberFetcher {

	public final int fetchBuildNumber(String url) {
		if (url.endsWith("/")) {
			url = url + "app?operation=gbn";
		} else {
			url = url + "/app?operation=gbn";
		}
		HttpDownloader downloader = new HttpDownloader();
		try {
			String text = downloader.fetchText(url);
			if (text == null) {
				com.velronia.core.util.log.Logger.log(40000, this,
						"Unable to connect to server to fetch the build number.");
				return 0;
			}
			// fetchText ends every line with \r\n, so the reply is trimmed before both the check
			// and the parse.
			if (!Utils.isNumeric(text.trim())) {
				return 1; // Assuming this is a very old resource
			} else {
				return Integer.parseInt(text.trim());
			}
		} catch (IOException e) {
			com.velronia.core.util.log.Logger.log(40000, this, e.getMessage());
		}
		return 0;

	}

}
