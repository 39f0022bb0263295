/*
 * Checks three steps of the launcher in one process. A jar handed to
 * SystemClassLoaderUtils.addFile becomes visible as a resource. An applet built by reflection
 * reads its parameters through AppletStubImpl and hands its result back through the JavaScript
 * bridge. readInstalledVersion reads install.ver in the som.exe.path folder. The tests overwrite
 * RuntimeLauncher's static fields and a system property as they go.
 */
package com.lorromex.runtime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.applet.Applet;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Properties;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import netscape.javascript.JSObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * What launchApplet does once the partner check holds, called directly since here it never holds.
 */
public class BehindPartnerCheckTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void addedJarIsOnTheSystemClassPath() throws Exception {
		File jar = folder.newFile("skin.jar");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		out.putNextEntry(new ZipEntry("added-by-test.txt"));
		out.write(1);
		out.close();

		SystemClassLoaderUtils.addFile(jar);

		// The entry name is unique to this test, so the resource can be found only through the jar
		// just added.
		assertNotNull(RuntimeLauncher.class.getResource("/added-by-test.txt"));
	}

	/** Like an applet of the launcher's: reads its parameters and reports through the browser's bridge. */
	public static class CallbackApplet extends Applet {
		@Override
		public void start() {
			// The function name and its argument both come from the stub, that is from
			// RuntimeLauncher.properties, so here the call is appletDone with the argument hello.
			JSObject.getWindow(this).call(getParameter("appletCallBack"), new Object[] { getParameter("greeting") });
		}
	}

	@Test
	public void appletReadsItsParametersAndItsResultReachesTheLauncher() throws Exception {
		// appletResults is cleared so that the assertion can only pass on results from this run.
		RuntimeLauncher.properties = new Properties();
		RuntimeLauncher.properties.setProperty("appletCallBack", "appletDone");
		RuntimeLauncher.properties.setProperty("greeting", "hello");
		RuntimeLauncher.appletCallBack = "appletDone";
		RuntimeLauncher.appletResults = null;

		// Created by name through reflection, which needs this nested class to be public and
		// static, with a no-argument constructor.
		Applet applet = (Applet) Class.forName(CallbackApplet.class.getName()).newInstance();
		applet.setStub(new AppletStubImpl(new URL("http://127.0.0.1/applet.jar")));
		applet.init();
		// start runs while this thread holds the lock; wait releases the lock and gives up after
		// 10 seconds rather than hanging if no notify comes.
		synchronized (RuntimeLauncher.lock) {
			applet.start();
			RuntimeLauncher.lock.wait(10000);
		}

		assertArrayEquals(new Object[] { "hello" }, RuntimeLauncher.appletResults);
	}

	@Test
	public void installedVersionComesFromInstallVer() throws Exception {
		// The launcher looks for install.ver in the folder this property names, and with no such
		// file yet the version is null. The property is cleared in finally so later tests run
		// without it.
		System.setProperty("som.exe.path", folder.getRoot().getPath());
		try {
			assertNull(RuntimeLauncher.readInstalledVersion());
			FileOutputStream out = new FileOutputStream(folder.newFile("install.ver"));
			// This is a properties line, so the version read back is its value, 2.1.
			out.write("version=2.1\n".getBytes("UTF-8"));
			out.close();
			assertEquals("2.1", RuntimeLauncher.readInstalledVersion());
		} finally {
			System.clearProperty("som.exe.path");
		}
	}

}
