/*
 * Loads the launcher configuration from a URI the system asks the app to open, then wakes one
 * thread waiting on RuntimeMac.openLock.
 */
package com.lorromex.runtime;

import com.apple.eawt.AppEvent;
import com.apple.eawt.OpenURIHandler;

import java.net.URI;

final class MacOpenUriHandler implements OpenURIHandler {

	@Override
	public void openURI(AppEvent.OpenURIEvent event) {
		URI uri = event.getURI();
		AppLogger.info("Got URI to open: " + uri);
		RuntimeLauncher.loadConfig(uri.toString());
		synchronized (RuntimeMac.openLock) {
			RuntimeMac.openLock.notify();
		}
	}

}
