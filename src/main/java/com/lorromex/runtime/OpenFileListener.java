/*
 * Loads the first opened file as the launcher's config, then wakes one thread waiting on
 * RuntimeMac.openLock, which resumes with that config in place.
 */
package com.lorromex.runtime;

import com.apple.eawt.AppEvent;
import com.apple.eawt.OpenFilesHandler;

import java.io.File;

final class OpenFileListener implements OpenFilesHandler {

	@Override
	public void openFiles(AppEvent.OpenFilesEvent event) {
		File file = event.getFiles().get(0);
		AppLogger.info("Got file to open: " + file);
		RuntimeLauncher.loadConfig(file.getPath());
		synchronized (RuntimeMac.openLock) {
			RuntimeMac.openLock.notify();
		}
	}

}
