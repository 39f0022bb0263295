/*
 * Stand-in for macOS's application events: receives the files the user opened.
 */
package com.apple.eawt;

public interface OpenFilesHandler {
	void openFiles(AppEvent.OpenFilesEvent event);
}
