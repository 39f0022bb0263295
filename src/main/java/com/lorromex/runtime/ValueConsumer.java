/*
 * Receives a name and value pair; FormUtils keeps one as its callback.
 */
package com.lorromex.runtime;

public interface ValueConsumer {
	void accept(final String name, final String value);
}
