package com.lorromex.runtime;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a request body.
 */
public interface OutputWriter {
	void writeTo(final OutputStream out) throws IOException;
}
