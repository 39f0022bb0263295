package com.lorromex.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes all of a stream as the request body.
 */
final class RequestBody implements OutputWriter {

	final InputStream data;

	RequestBody(InputStream data) {
		this.data = data;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int read;
		// Copies until end of stream and closes neither stream, so the caller owns both.
		while ((read = data.read(buf)) != -1) {
			out.write(buf, 0, read);
		}
	}

}
