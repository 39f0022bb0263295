/*
 * Starts the logger, logs the classpath, and registers open-file and open-URI handlers. It then
 * blocks until openLock is notified and launches afterwards.
 */
package com.lorromex.runtime;

import com.apple.eawt.Application;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

/**
 * Mac entry point: waits on openLock until another thread notifies it, then launches.
 */
public class RuntimeMac extends RuntimeLauncher {
    final static Object openLock = new Object();

    public static void main(String[] args) {
        AppLogger.setAppName( "som-runtime" );
        AppLogger.init(getInstallDirectory());
        try {
            // If the system loader is not a URLClassLoader, the cast fails and the classpath line
            // is skipped.
            ClassLoader sysLoader = ClassLoader.getSystemClassLoader();
            URL[] urls = ((URLClassLoader) sysLoader).getURLs();
            AppLogger.info("cp: " + Arrays.toString(urls));
        } catch (Exception e) {
        }

        synchronized (openLock) {
            // Handlers are registered while the lock is held, and a notify must take the lock,
            // which only wait releases; an interrupt also ends the wait and launches.
            Application.getApplication().setOpenFileHandler(new OpenFileListener());
            Application.getApplication().setOpenURIHandler(new MacOpenUriHandler());
            try {
                openLock.wait();
            } catch (InterruptedException ex) {
                //ignore
            }
        }

        launchApplet();

    }

}
