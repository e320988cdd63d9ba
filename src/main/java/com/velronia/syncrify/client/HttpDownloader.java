package com.velronia.syncrify.client;

import com.velronia.core.util.Base64Encoder;
import com.velronia.core.util.log.Logger;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Makes HTTP requests to the server, sending proxy credentials when a proxy is configured,
 * and downloads files to the local file system.
 *
 */
public final class HttpDownloader {

	/**
	 * Downloads the contents of the URL to a local file
	 */
	public final boolean downloadToFile(File file, String urlToGet) throws IOException {
		HttpConnectionHolder holder = openConnection(urlToGet); // might throw connection refused
		try {
			if (holder.connection.getResponseCode() >= HttpURLConnection.HTTP_OK
					&& holder.connection.getResponseCode() < HttpURLConnection.HTTP_MULT_CHOICE) {

				int totalBytes = 0;
				file.getAbsoluteFile().getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(file);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				try {
					int bytesRead;
					byte[] data = new byte[1024 * 4];
					while ((bytesRead = holder.inputStream.read(data)) != -1) {
						totalBytes += bytesRead;
						bos.write(data, 0, bytesRead);
					}
					Logger.log(10000, this, "Total bytes download: " + totalBytes);
					bos.flush();
				} finally {
					bos.close();
					fos.close();
				}

				return true;
			}
			return false;
		} finally {
			holder.getInputStream().close();
			holder.getWriter().close();
		}
	}

	/**
	 * Opens a connection to the given URL, adding proxy authorization if a proxy is configured.
	 */
	private HttpConnectionHolder openConnection(String urlStr) throws IOException {
		URL url = new URL(urlStr);

		/* Create an "HttpURLConnection" object for that URL */
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();

		String proxyHost = ClientConfig.getInstance().getProxyHost();
		if (proxyHost != null && proxyHost.trim().length() > 0) {
			String proxyUser = ClientConfig.getInstance().getProxyUser();
			String proxyPassword = ClientConfig.getInstance().getProxyPassword();

			if (proxyUser.length() > 0 && proxyPassword.length() > 0) {
				String credentials = proxyUser + ":" + proxyPassword;
				String base64 = new String(Base64Encoder.encode(credentials.getBytes()));
				conn.setRequestProperty("Proxy-Authorization", "Basic " + base64);
			}
		}

		/* Set the input and output flags to true. */
		conn.setDoInput(true);
		conn.setDoOutput(true);

		/* Make sure caching is disabled */
		conn.setUseCaches(false);
		conn.setDefaultUseCaches(false);

		// Set user agent
		String useragentstring = System.getProperty("velronia.http.user.agent", "");
		if (useragentstring.length() > 0) {
			conn.setRequestProperty("user-agent", useragentstring);
		}

		RequestPreparer.getInstance().prepare();
		OutputStreamWriter outputStreamWriter = new OutputStreamWriter(conn.getOutputStream());
		HttpConnectionHolder holder = new HttpConnectionHolder(this);
		holder.connection = conn;
		holder.inputStream = conn.getInputStream();
		holder.writer = outputStreamWriter;

		return holder;
	}

	/**
	 * Get text from the given URL
	 */
	public final String fetchText(String url) throws IOException {
		HttpConnectionHolder holder = openConnection(url);

		StringBuffer sb = new StringBuffer(4096);
		BufferedReader br;
		String line;
		br = new BufferedReader(new InputStreamReader(holder.getInputStream()));
		try {
			while ((line = br.readLine()) != null) {
				sb.append(line).append("\r\n");
			}
		} finally {
			holder.getInputStream().close();
			holder.getWriter().close();
			br.close();
		}
		return sb.toString();
	}

}
