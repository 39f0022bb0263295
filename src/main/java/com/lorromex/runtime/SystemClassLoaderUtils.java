package com.lorromex.runtime;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Appends entries to the running system class path at runtime.
 */
public class SystemClassLoaderUtils {
    private static final Class[] urlParameterTypes = new Class[] { URL.class };

    public static void addFile(File file) throws IOException {
        AppLogger.info("Loading file: "+file);
        addUrl(file.toURI().toURL());
    }

    public static void addUrl(URL url) throws IOException {
        // Works only where the system loader is a URLClassLoader; otherwise the cast throws
        // ClassCastException.
        URLClassLoader systemClassLoader=(URLClassLoader) ClassLoader.getSystemClassLoader();
        Class sysclass=URLClassLoader.class;

        try {
            // addURL is protected, so it is reached through reflection.
            Method method=sysclass.getDeclaredMethod("addURL", urlParameterTypes);
            method.setAccessible(true);
            method.invoke(systemClassLoader, new Object[] { url });
        } catch (Throwable t) {
            t.printStackTrace();
            // The cause is printed but not chained onto the IOException.
            throw new IOException("Error, could not add URL to system classloader");
        }
    }
}
