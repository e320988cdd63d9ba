/*
 * Carries the connection, input stream and writer that HttpDownloader.openConnection assigns
 * directly to these package-private fields, so its download methods can close both streams in
 * finally blocks.
 */
package com.velronia.syncrify.client;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;

final class HttpConnectionHolder {
	HttpURLConnection connection;
	InputStream inputStream;
	OutputStreamWriter writer;

	HttpConnectionHolder(HttpDownloader downloader) {
	}

	public final InputStream getInputStream() {
		return inputStream;
	}

	public final OutputStreamWriter getWriter() {
		return writer;
	}
}
