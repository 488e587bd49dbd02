/*
 * Spring HTTP message converter for File bodies. It advertises application/octet-stream, reports
 * the file's size as the content length, and streams the file's bytes into the request 8 KiB at a
 * time. canRead answers false for every type, so the RestTemplate never chooses it to parse a
 * response.
 */
package com.cydanix.foundation.io.core;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes a {@link File} body as the raw request body; it reads nothing.
 */
public class UploadMessageConverter extends AbstractHttpMessageConverter<File> {

	public UploadMessageConverter() {
		super(MediaType.APPLICATION_OCTET_STREAM);
	}

	@Override
	protected boolean supports(Class<?> clazz) {
		// Subclasses of File are accepted as well.
		return File.class.isAssignableFrom(clazz);
	}

	@Override
	public boolean canRead(Class<?> clazz, MediaType mediaType) {
		return false;
	}

	@Override
	protected File readInternal(Class<? extends File> clazz, HttpInputMessage inputMessage) {
		throw new HttpMessageNotReadableException("A file body is only written");
	}

	@Override
	protected Long getContentLength(File file, MediaType contentType) {
		// For a file that does not exist, File.length() returns 0, and opening the file in
		// writeInternal then throws.
		return file.length();
	}

	@Override
	protected void writeInternal(File file, HttpOutputMessage outputMessage) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			// The body stream belongs to the message and is not closed here; only the file stream
			// is closed by the try block.
			OutputStream out = outputMessage.getBody();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			// Flushed so the last chunk leaves any buffer in the body stream.
			out.flush();
		}
	}
}
