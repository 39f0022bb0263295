package com.lorromex.runtime;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static file logger; until init succeeds, messages go to standard output instead.
 */
public class AppLogger {

	public static String appName = "app";
	private static Logger logger = null;
	private static String logDirectory = null;

	private static boolean disabled = false;   //Override that logger isn't built
	private static Throwable lastError;

	private static Formatter formatter = new LogFormatter();

	/*
		Ensure you call setAppName first, then init.
	 */
	public static void setAppName(String name) {
		appName = name;
	}

	public static void init(String installDir) {

		if (disabled) return; //no logger being built.   we will just use sysout instead.
		// Repeat calls do nothing once a logger exists.
		if (logger != null) return; //logger already exists.

		try {
			logDirectory = installDir;

			logger = Logger.getLogger("runtime-log");

			//Only configure the logger if it has no handlers yet, so no duplicate handlers are added.
			if (logger.getHandlers().length == 0) {

				logger.setUseParentHandlers(false);

				// Any value other than info or warning, DEBUG included, logs everything.
				String defaultRootLevelConfig = "DEBUG";
				Level targetLevel = Level.ALL;
				String targetLevelConfig = System.getProperty("som.log.level", defaultRootLevelConfig);

				if (targetLevelConfig.equalsIgnoreCase("info"))
					targetLevel = Level.INFO;
				else if (targetLevelConfig.equalsIgnoreCase("warning"))
					targetLevel = Level.WARNING;

				logger.setLevel(targetLevel);
				addFileHandler();

				logger.info("---------------------------");
				logger.info("-----   STARTING UP   -----");
				logger.info("---------------------------");
				logger.info("Java version: " + System.getProperty("java.version"));
				logger.info("Java max heap: " + Runtime.getRuntime().maxMemory());
			}

		} catch (IOException ex) {
			logger = null; //without its file, messages go to standard output
			logException(ex);
		}

		// The default handler is installed even when file setup failed.
		info("Adding thread uncaught exception logger handler.");
		//Set a handler for all other uncaught exceptions, also from other threads
		Thread.setDefaultUncaughtExceptionHandler( new ExceptionReporter());

	}

	private static void addFileHandler() throws IOException {

		// Up to two 1 MB files, so about 2 MB of logs are kept in total.
		int maxFileBytes = 1024 * 1024; //1Mb
		int filecount = 2; //uses 0 and 1 file endings

		//log files go into the given directory.   %g is the generation number.
		if (logger.getHandlers().length > 0) logger.removeHandler(logger.getHandlers()[0]);
		// Appends to existing files, so restarts continue the current log.
		Handler fileHandler = new FileHandler(logDirectory + File.separator + appName + "-%g.log", maxFileBytes, filecount, true);
		fileHandler.setFormatter(formatter);
		logger.addHandler(fileHandler);
	}

	public static void debug(Object s) {
		if (isReady(s, null)) logger.finest(s != null ? s.toString() : "null");
	}

	/*
		Calling this doesn't record an actual error, it only prepends a nice little error string in the log.
	 */
	public static void error(Object s) {
		// A null message stays null and is logged as "null".
		if (s != null) s = "---- ERROR: " + s;
		if (isReady(s, null)) logger.warning(s != null ? s.toString() : "null");
	}

	public static void info(Object s) {
		if (isReady(s, null)) logger.info(s != null ? s.toString() : "null");
	}

	public static void logException(Throwable ex) {
		logWarning("", ex);
	}

	public static void logWarning(String s, Throwable ex) {
		// Recorded even when no logger exists yet.
		lastError = ex;
		if (isReady(s, ex)) logger.log(Level.WARNING, s, ex);
	}

	private static boolean isReady(Object s, Throwable ex) {
		if (logger != null) return true;
		// Empty messages are not printed to standard output.
		if (s != null && s.toString().length() > 0) System.out.println(s);
		if (ex != null) ex.printStackTrace();
		return false;   //not created
	}

}
