package com.lorromex.runtime;

/**
 * Shows a modal startup dialog of the given type on the event thread.
 */
final class DialogRunnable implements Runnable {

	final String dialogType;
	final String details;

	DialogRunnable(String dialogType, String details) {
		this.dialogType = dialogType;
		this.details = details;
	}

	@Override
	public void run() {
		// Swing components are built here, so this must be posted to the event thread.
		RuntimeLauncher.showStartupDialog(dialogType, details, true);
	}

}
