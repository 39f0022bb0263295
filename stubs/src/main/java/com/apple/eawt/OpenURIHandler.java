/*
 * Stand-in for macOS's application events: receives the URI the user opened.
 */
package com.apple.eawt;

public interface OpenURIHandler {
	void openURI(AppEvent.OpenURIEvent event);
}
