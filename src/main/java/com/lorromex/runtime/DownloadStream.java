package com.lorromex.runtime;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A response body that fails at its end when it is shorter than the length the server declared
 * (-1 when it declared none), so a cut-off download is never taken as whole.
 */
final class DownloadStream extends FilterInputStream {

	final int contentLength;
	private int total = 0;

	DownloadStream(InputStream in, int contentLength) {
		super(in);
		this.contentLength = contentLength;
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		// End of stream passes -1 on, so the length check runs for single-byte reads too.
		count(b == -1 ? -1 : 1);
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return count(super.read(b, off, len));
	}

	/**
	 * Only end of stream is checked: declared 10 and read 3 throws, while reading more than
	 * declared never fails.
	 */
	private int count(int read) throws IOException {
		if (read != -1)
			total += read;
		else if (contentLength != -1 && total < contentLength)
			throw new IOException("Download ended after " + total + " of " + contentLength + " bytes");
		return read;
	}

}
