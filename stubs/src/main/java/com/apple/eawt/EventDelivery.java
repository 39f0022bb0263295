/*
 * Stand-in for macOS's application events: delivers what the user opened to the handler that takes
 * it, the URI handler when it is set, else the file handler.
 */
package com.apple.eawt;

import java.io.File;
import java.net.URI;
import java.util.Collections;

final class EventDelivery implements Runnable {

	final OpenFilesHandler filesHandler;
	final OpenURIHandler uriHandler;
	final String opened;

	EventDelivery(OpenFilesHandler filesHandler, OpenURIHandler uriHandler, String opened) {
		this.filesHandler = filesHandler;
		this.uriHandler = uriHandler;
		this.opened = opened;
	}

	@Override
	public void run() {
		if (uriHandler != null)
			uriHandler.openURI(new AppEvent.OpenURIEvent(URI.create(opened)));
		else
			filesHandler.openFiles(new AppEvent.OpenFilesEvent(Collections.singletonList(new File(opened))));
	}

}
