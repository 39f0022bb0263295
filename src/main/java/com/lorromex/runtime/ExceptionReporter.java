package com.lorromex.runtime;

/**
 * Logs the exceptions that no thread catches.
 */
final class ExceptionReporter implements Thread.UncaughtExceptionHandler {

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		// Logged as a warning only; the thread still ends.
		AppLogger.logWarning("Uncaught exception in thread: " + thread.getName(), e);
	}

}
