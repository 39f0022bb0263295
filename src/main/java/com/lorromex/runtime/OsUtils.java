package com.lorromex.runtime;

/**
 * Tells which operating system the runtime is on.
 */
public class OsUtils {
	public static boolean isMac() {
		// A missing os.name counts as not a Mac.
		return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
	}
}
