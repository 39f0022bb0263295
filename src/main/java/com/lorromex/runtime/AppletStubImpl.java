package com.lorromex.runtime;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

/**
 * The applet's stub: always active, based at the applet's URL, with its parameters taken from the
 * launcher's loaded properties. There is no browser, so there is no applet context.
 */
final class AppletStubImpl implements AppletStub {

	final URL url;

	AppletStubImpl(URL url) {
		this.url = url;
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public URL getDocumentBase() {
		return url;
	}

	@Override
	public URL getCodeBase() {
		return url;
	}

	@Override
	public String getParameter(String name) {
		// Null for a name the loaded properties lack; the properties must be loaded before the
		// applet reads any parameter.
		return RuntimeLauncher.properties.getProperty(name);
	}

	@Override
	public AppletContext getAppletContext() {
		return null;
	}

	@Override
	public void appletResize(int width, int height) {
	}

}
