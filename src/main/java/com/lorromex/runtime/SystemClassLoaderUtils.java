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
        // A URLClassLoader on Java 8; on later Java the JDK's own loader, which takes a file path.
        ClassLoader systemClassLoader=ClassLoader.getSystemClassLoader();
        boolean urlLoader=systemClassLoader instanceof URLClassLoader;
        Class sysclass=urlLoader ? URLClassLoader.class : systemClassLoader.getClass();

        try {
            // addURL and appendToClassPathForInstrumentation are not public, so they are reached
            // through reflection.
            Method method=urlLoader ? sysclass.getDeclaredMethod("addURL", urlParameterTypes) : sysclass.getDeclaredMethod("appendToClassPathForInstrumentation", String.class);
            method.setAccessible(true);
            method.invoke(systemClassLoader, new Object[] { urlLoader ? url : new File(url.toURI()).getPath() });
        } catch (Throwable t) {
            t.printStackTrace();
            // The cause is printed but not chained onto the IOException.
            throw new IOException("Error, could not add URL to system classloader");
        }
    }
}
