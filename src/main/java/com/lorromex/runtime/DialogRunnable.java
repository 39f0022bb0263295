package com.lorromex.runtime;

/**
 * Shows a modal startup dialog of the given type on the event thread.
 */
final class DialogRunnable implements Runnable {

	final String errorType;
	final String details;

	DialogRunnable(String errorType, String details) {
		this.errorType = errorType;
		this.details = details;
	}

	@Override
	public void run() {
		RuntimeLauncher.showStartupDialog(errorType, details, true);
	}

}
