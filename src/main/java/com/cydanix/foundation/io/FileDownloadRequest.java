/*
 * Downloads a URL into a given file with HttpURLConnection, copying 8 KiB at a time. The fraction
 * written so far is published as RoboSpice progress, and the file is the result. Any answer other
 * than 200 fails before the file is opened.
 */
package com.cydanix.foundation.io;

import com.octo.android.robospice.request.SpiceRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs a URL into a file, publishing the share already written as progress; the result is the
 * file.
 */
public class FileDownloadRequest extends SpiceRequest<File> {

	private final String url;
	private final File file;

	public FileDownloadRequest(String url, File file) {
		super(File.class);
		this.url = url;
		this.file = file;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public File loadDataFromNetwork() throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Other success codes such as 204 fail here too, since only exactly 200 passes.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			// -1 when the server sends no length; in that case progress is never published.
			long total = connection.getContentLength();
			// The result of mkdirs is ignored, so a folder that can't be made surfaces as an error
			// when the file is opened.
			file.getParentFile().mkdirs();
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				long done = 0;
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					done += count;
					if (total > 0) {
						// Example: 4096 of 16384 bytes written publishes 0.25.
						publishProgress((float) done / total);
					}
				}
			}
		} finally {
			// Runs after success and after any exception, so the connection is released either
			// way.
			connection.disconnect();
		}
		return file;
	}
}
