/*
 * Boots an applet from a properties configuration. main extracts a config path from the command
 * line, loadConfig fills the shared static properties from a local file or over https, and
 * launchApplet then downloads and verifies jars into the install directory, adds them to the
 * system class path, and runs the applet. The launcher thread blocks on lock until appletResults
 * is set elsewhere, and the first result picks the final dialog and exit. loadConfig must run
 * before any property getter. Every failure path ends the process through exitWithError.
 */
package com.lorromex.runtime;

import java.applet.Applet;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

import javax.swing.Timer;
import javax.swing.UIManager;

public class RuntimeLauncher {	
	
	/**
	 * Filled from the required appletCallBack property just before the applet is created.
	 */
	public static String appletCallBack;
	
	/**
	 * launchApplet waits on this monitor until appletResults is non-null, so whoever sets the
	 * results has to notify on it.
	 */
	public static final Object lock = new Object();
	
	/**
	 * Stays null until the applet reports. Its first element is compared with the
	 * appletCallBackLocked and appletCallBackSuccess properties.
	 */
	public static Object[] appletResults;
	
	private static InitializingDialog dialog = null;
	
	/**
	 * Each loadConfig call replaces this object entirely, and every getter reads from it.
	 */
	protected static Properties properties = new Properties();

	/**
	 * One-shot timer started by launchApplet. showDialog and the finally block stop it so that a
	 * pending StartAction does not fire.
	 */
	private static Timer timer = null;
	
	public static void main(String[] args) {
		AppLogger.setAppName("som-runtime");
		
		AppLogger.init(getInstallDirectory());
		
		try {
			// The cast only succeeds when the system loader is a URLClassLoader. Otherwise the
			// exception is swallowed and the class path is simply not logged.
			URL[] cp = ((URLClassLoader)ClassLoader.getSystemClassLoader()).getURLs();
			AppLogger.info("cp: " + Arrays.toString(cp));
		} catch (Exception e) {
			// ignore
		}		
		
		AppLogger.info("args: " + Arrays.toString(args));
		
		if (args.length == 0)
			exitWithError("No arg.");

		// Example: the argument "C:\app\x.exe" C:\cfg\a.som has its quotes stripped and is split
		// after the first "exe" followed by whitespace, leaving C:\cfg\a.som.
		String filePath = args[0].replace("\"", "");
		filePath = filePath.split("exe\\s+", 2)[1].trim();
				
		loadConfig(filePath);
		
		launchApplet();
	}	
	
	/**
	 * An existing local path is read directly, and anything containing "://" is downloaded. Other
	 * input, or any read or download failure, exits through exitWithError.
	 */
	protected static void loadConfig(String arg) {
		AppLogger.info("arg: " + arg);
		
		properties = new Properties();
		
		File file = new File(arg);
		if (file.exists()) {
			try {
				FileInputStream fs = new FileInputStream(arg);
				try {
                	loadProperties(properties, fs);
				} finally {
					fs.close();
				}
				
			} catch (Exception e) {
				exitWithError("Failed to load: " + arg + " (" + causeMessage(e) + ")");
			}
		} else if (arg.contains("://")) {				
			String[] parts = arg.split("://", 2);
			
			// the config decides which jars run, so it is fetched over https; an "s/" prefix after the scheme is accepted as well
			if (parts[1].startsWith("s/")) {
				parts[1] = parts[1].substring(2);
			}
			
			String url = "https://" + parts[1];
			
			try {
				InputStream fs = HttpDownloader.download(url);
				try {
	                loadProperties(properties, fs);
				} finally {
					fs.close();
				}
			} catch (Exception e) {
				exitWithError("Failed to download: " + url + " (" + causeMessage(e) + ")");
			}
		} else {
			exitWithError("Unable to load file: " + arg);
		}
		
		AppLogger.info("Loaded " + properties.size() + " properties.");
		
		for (Map.Entry<Object, Object> entry : properties.entrySet()) {
			AppLogger.info("property: " + entry.getKey() + " = " + entry.getValue());
		}		
	}

	protected static void launchApplet() {
		
		timer = new Timer(1000, new StartAction());
		timer.setRepeats(false);
		timer.start();
		
		try {
	
			File localJar = null;			
			// Keys get a platform prefix, for example runtimeSkinUrl, or runtimeMacSkinUrl on
			// macOS.
			String runtimeUrlPrefix = "runtime";
			
			if (OsUtils.isMac())
				runtimeUrlPrefix = "runtimeMac";
			
			String loadSkinJarUrl = getProperty(runtimeUrlPrefix + "SkinUrl", null);
			localJar = fetchFile(loadSkinJarUrl, false);
			
			try {
				SystemClassLoaderUtils.addFile(localJar);
			} catch (Exception e) {
				exitWithError("Failed to load runtime skin jar file: " + localJar + " (" + causeMessage(e) + ")");
			}				
			
			String installVersion = getProperty(runtimeUrlPrefix + "InstallVersion", null);

			// The version check runs only when an install version is configured. A missing or
			// different install.ver shows the needinstall dialog and abandons the launch.
			if (installVersion != null) {
				
				String curVersion = readInstalledVersion();
				
				if (curVersion == null || !installVersion.equals(curVersion)) {
					AppLogger.info("Current version: " + curVersion + " doesn't match required version in params: " + installVersion);
					showDialog("needinstall", null);
					return;
				}					
			}
	
			String runtimeUrl = getProperty(runtimeUrlPrefix + "Url", null);
			// With dlExeOnly true, fetchFile returns a file only when it was downloaded just now.
			// A non-null result therefore means a new runtime arrived and a restart is needed.
			File downloadedExe = fetchFile(runtimeUrl, true);
			if (downloadedExe != null) {
				showDialog("restart", null);						
				return;
			}		
			
			String appletUrl = getRequiredProperty("appletUrl");		
			String appletClass = getRequiredProperty("appletClass");		
			appletCallBack = getRequiredProperty("appletCallBack");
			
			URL appletBase = null;
			
			try {
				appletBase = new URL(appletUrl);
			} catch (Exception e) {
				exitWithError("Failed to get url for: " + appletUrl + " (" + causeMessage(e) + ")");
			}
			
			localJar = fetchFile(appletUrl, false);
			
			try {
				SystemClassLoaderUtils.addFile(localJar);
			} catch (Exception e) {
				exitWithError("Failed to load applet jar from url: " + appletUrl + " (" + causeMessage(e) + ")");
			}		
	
			Applet applet = null;
			try {
				// Class.forName resolves through RuntimeLauncher's own class loader, so the jar
				// added above must be visible to it.
				applet = (Applet)Class.forName(appletClass).newInstance();
			} catch (Exception e) {
				exitWithError("Failed to create applet from url: " + appletUrl + " (" + causeMessage(e) + ")");
			}	
					
			// The stub is set before init so that the applet can query its base URL while
			// initialising.
			applet.setStub(new AppletStubImpl(appletBase));					
			applet.init();
			applet.start();
			
			// wait until the applet reports its result
			try {
				// The loop re-checks after spurious wakeups. An interrupt ends the wait with
				// appletResults possibly still null, which falls through to the failure branch.
				synchronized (lock) {
					while (appletResults == null)
						lock.wait();
				}
			} catch (InterruptedException ie) {
				;
			}
			
			applet.stop();
			applet.destroy();
			
			String launchFailedCallback = getProperty("appletCallBackLocked", null);
			
			// Only an exact single-element match counts as locked. Example: with
			// appletCallBackLocked=L, results ["L"] show the locked dialog and then exit silently.
			if (launchFailedCallback != null && appletResults != null && appletResults.length == 1 && appletResults[0].toString().equals(launchFailedCallback)) {
				AppLogger.info("Got launch LOCKED.");
				showDialog("locked", null);
				exitWithError(null);
			} else {
				// A missing appletCallBackSuccess property exits with an error even when the
				// applet reported something.
				if (appletResults != null && appletResults.length != 0 && appletResults[0].toString().equals(getRequiredProperty("appletCallBackSuccess"))) {
					AppLogger.info("Got launch SUCCESS.");
					exitWithError(null);
				} else {
					AppLogger.info("Got launch FAILURE.");
					exitWithError("Failed to launch applet (result: " + ((appletResults != null && appletResults.length != 0) ? appletResults[0] : "null") + ")");
				}
			}
		} finally {
			// Paths that call System.exit never reach this, because that call does not return.
			timer.stop();
		}
	}
	
	/**
	 * Never returns null, because a missing property shows an error and exits.
	 */
	protected static String getRequiredProperty(String name) {
		String s = properties.getProperty(name);

		if (s == null) {
			exitWithError("Failed to get prop: " + name);
		}
		
		return s;
	}
	
	protected static String getProperty(String name, String def) {
		String s = properties.getProperty(name);

		if (s == null)
			return def;
		
		return s;
	}
	
	/**
	 * A non-numeric value throws NumberFormatException. fetchFile catches it and reports it as a
	 * download failure.
	 */
	protected static int getIntProperty(String name, int def) {
		String s = properties.getProperty(name);

		if (s == null)
			return def;
		
		return Integer.valueOf(s);
	}	
				
	/**
	 * Exits with status 0 in every case. A null message skips the dialog, which is how the success
	 * and locked paths end.
	 */
	protected static void exitWithError(String message) {
		
		if (message != null) {
			AppLogger.error("About to show error and exit: " + message);
			showDialog("error", message);
		}
		
		System.exit(0);
	}
	
	/**
	 * Stops the startup timer, then blocks the caller until DialogRunnable has run on the event
	 * dispatch thread.
	 */
	protected static void showDialog(String dialogType, String details) {
		if (timer != null)
			timer.stop();
		AppLogger.info("About to show dialog and wait with type: " + dialogType + " msg: " + details);
	
		try {
			EventQueue.invokeAndWait(new DialogRunnable(dialogType, details));
		} catch (Exception e) {
			AppLogger.logWarning("Failed to show error dialog.", e);
		}
	}
	
	/**
	 * Builds the dialog from runtime-dialog.properties using keys prefixed by dialogType. A
	 * missing resource or key falls back to defaults: "Starting up...", 100x50, exit code 1,
	 * "Cancel" and title "Plugin". Any earlier dialog is disposed first.
	 */
	protected static void showStartupDialog(String dialogType, String details, boolean modal) {
		if (dialog != null)
			dialog.dispose();
		
		try {  
	        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());  
	    } catch (Exception ex) {
	    	;
	    }
		
		Properties dialogProps = new Properties();
		
		try {
			InputStream fs = RuntimeLauncher.class.getResourceAsStream("/runtime-dialog.properties");
			try {
				loadProperties(dialogProps, fs);
			} finally {
				fs.close();
			}
		} catch (Exception e) {
			;
		}
		
		String html = dialogProps.getProperty(dialogType + ".html", "Starting up...");
		
		if (details != null) {
			// Angle brackets are escaped before the text replaces the ERROR placeholder, so
			// details add no tags. Example: a<b> becomes a&lt;b&gt;.
			String safeMsg = details.replace("<", "&lt;");
			safeMsg = safeMsg.replace(">", "&gt;");
			html = html.replace("ERROR", safeMsg);
		}
		
		Dimension d = new Dimension();
		d.width = Integer.valueOf(dialogProps.getProperty(dialogType + ".html.width", "100"));
		d.height = Integer.valueOf(dialogProps.getProperty(dialogType + ".html.height", "50"));
		
		int exitCode = Integer.valueOf(dialogProps.getProperty(dialogType + ".exitcode", "1"));
		
		dialog = new InitializingDialog(html, d, new ExitRunnable(exitCode));
		dialog.setModal(modal);
		
		// The copy link puts the raw, unescaped details on the clipboard, and details may be null.
		dialog.getHtmlPane().addHyperlinkListener(new CopyErrorListener(details));
		
		String button = dialogProps.getProperty(dialogType + ".button", "Cancel");
		dialog.getCancelButton().setText(button);
		
		BufferedImage iconImage = ImageLoader.loadImage("png", "/runtime-dialog-icon.png");
		
		if (iconImage != null)
			dialog.setIconImage(iconImage);
		
		dialog.setTitle(dialogProps.getProperty("title", "Plugin"));
		dialog.pack();
	    dialog.setResizable(false);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the dialog. Example: a 1920-wide screen and a 400-wide dialog give x = 960 - 200
		// = 760.
		dialog.setLocation(screenSize.width / 2 - dialog.getSize().width / 2, screenSize.height / 2 - dialog.getSize().height / 2);
		dialog.setAlwaysOnTop(true);
		dialog.setVisible(true);
	}
	
	/**
	 * Saves url into the install directory under its last path segment, after VerifyPartner has
	 * checked the URL's scheme and host against the partner properties. Returns the file when it
	 * is downloaded now. An already existing file is returned only when dlExeOnly is false, and
	 * null otherwise.
	 */
	protected static File fetchFile(String url, boolean dlExeOnly) {
		try {
	        String installDir = getInstallDirectory();
	        if (!installDir.endsWith(File.separator))
	        	installDir += File.separator;
	        
			URL u = new URL(url);
			VerifyPartner vp = new VerifyPartner(u.getProtocol() + "://" + u.getHost(), getRequiredProperty("partnerId"), getRequiredProperty("partnerSite"), getRequiredProperty("partnerKey"), getIntProperty("partnerExpires", 0));
			if (vp.verify()) {
				String fileName = fileNameFromUrl(u);
				File toReturn = new File(installDir + fileName);
				
				if (!toReturn.exists()) {
					// The download goes to a timestamped temp file that is renamed afterwards. A
					// partial download therefore never sits under the final name, where the exists
					// check would accept it.
					File tmpFile = new File(installDir + fileName + ".tmp." + System.currentTimeMillis());
					if (tmpFile.exists() && !tmpFile.delete()) {
						exitWithError("Old tmp file in the way and we can't delete: " + tmpFile);
						return null;
					}	
					
	                FileOutputStream os = new FileOutputStream(tmpFile, false);
					
					try {
	                	InputStream is = HttpDownloader.download(url);
		                byte[] buf = new byte[8192];
		                int read;
		                while ((read = is.read(buf)) != -1) {
		                    os.write(buf, 0, read);
		                }
		                is.close();
					} finally {
	                	os.close();
					}
					
	                if (tmpFile.renameTo(toReturn))
	                	return toReturn;
	                else {
	                	exitWithError("Failed to rename: " + tmpFile + " to: " + toReturn);
	                	return null;
	                }
				} else if (!dlExeOnly) {
						return toReturn;
				}
			} else
				exitWithError("Failed to verify url");
		} catch (Exception e) {
			exitWithError("Failed while trying download for url: " + url + " (" + causeMessage(e) + ")");
		}	
		return null;
	}
		
	/**
	 * Returns the version key from install.ver, or null when the file is missing or unreadable or
	 * has no such key.
	 */
	protected static String readInstalledVersion() {
		String installDir = getInstallDirectory();
		
		if (!installDir.endsWith(File.separator))
			installDir += File.separator;
		
		File file = new File(installDir + "install.ver");
		
		if (file.exists()) {
			try {
				FileInputStream fs = new FileInputStream(file);
				try {
					Properties installed = new Properties();
	                loadProperties(installed, fs);
					return installed.getProperty("version");					
				} finally {
					fs.close();
				}
			} catch (Exception e) {
				AppLogger.error("Failed to load: " + file + " (" + causeMessage(e) + ")");
			}
		} else
			AppLogger.info("No version file found: " + file);
		
		return null;		
	}
	
	protected static String fileNameFromUrl(URL url) {
		// Example: /lib/app.jar gives app.jar. getFile keeps any query, so /lib/b.jar?x=1 gives
		// b.jar?x=1, and a trailing slash gives an empty name.
		return url.getFile().substring(url.getFile().lastIndexOf("/") + 1);		
	}
	
	/**
	 * Uses the som.exe.path system property and falls back to java.io.tmpdir.
	 */
	protected static String getInstallDirectory() {	
		String installDir = System.getProperty("som.exe.path");
		
		if (installDir == null) {
			installDir = System.getProperty("java.io.tmpdir");
		}
				
		return installDir;
	}
	
	/**
	 * Prefers the wrapped cause, so a wrapper exception reports its underlying error.
	 */
	protected static String causeMessage(Throwable t) {
		if (t.getCause() != null)
			return t.getCause().toString();
		else
			return t.toString();
	}	
	
	/**
	 * Decodes as UTF-8 instead of the ISO-8859-1 that Properties.load(InputStream) uses. Closing
	 * the reader also closes inStream.
	 */
	protected static void loadProperties(final Properties properties, final InputStream inStream) throws IOException {        
		final Reader reader = new InputStreamReader(inStream, "UTF-8");
        try {
        	properties.load(reader);
        } finally {
        	reader.close();
        }    
	}	
	
}
