/*
 * Stand-in for macOS's application events (Apple's com.apple.eawt), which exist only in Apple's Java
 * on macOS. It plays macOS's part: when a handler is set and the system property macos.open names
 * what the user opened, a URI (containing "://") for the URI handler, else a file path for the file
 * handler, it delivers that event to that handler on a thread of its own. Without the property it
 * delivers nothing.
 */
package com.apple.eawt;

public class Application {

	private static final Application application = new Application();

	public static Application getApplication() {
		return application;
	}

	/**
	 * Unlike Apple's class, this keeps no handler for later events.
	 */
	public void setOpenFileHandler(OpenFilesHandler handler) {
		String opened = System.getProperty("macos.open");
		if (opened != null && !opened.contains("://"))
			new Thread(new EventDelivery(handler, null, opened)).start();
	}

	public void setOpenURIHandler(OpenURIHandler handler) {
		String opened = System.getProperty("macos.open");
		if (opened != null && opened.contains("://"))
			new Thread(new EventDelivery(null, handler, opened)).start();
	}

}
