package com.lorromex.runtime;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens web pages in the system's browser.
 */
class UrlOpener {

	static void open(String url) throws Exception {
		// Throws URISyntaxException for a malformed url, and fails when headless.
		Desktop.getDesktop().browse(new URI(url));
	}

}
