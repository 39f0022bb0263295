/*
 * Logs, then ends the JVM with the exit code fixed at construction.
 */
package com.lorromex.runtime;

final class ExitRunnable implements Runnable {
	
	final int exitCode;

	ExitRunnable(int exitCode) {
		this.exitCode = exitCode;
	}
	
	@Override
	public void run() {
		AppLogger.info("Exiting after showing dialog.");
		System.exit(exitCode);
	}
	
}
