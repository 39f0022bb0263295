package com.lorromex.runtime;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Starts RuntimeLauncher and RuntimeMac as programs of their own, headless so that the dialog they
 * end in fails at once and they exit, and reads their log. The config is served over https, with a
 * certificate for 127.0.0.1 that the programs are told to trust.
 */
public class LauncherTest {

	/**
	 * One key store serves the whole class, since every child JVM is told to trust it; the folder
	 * rule gives each test its own files.
	 */
	@ClassRule
	public static TemporaryFolder keys = new TemporaryFolder();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static HttpsServer server;
	private static String host;
	private static File keyStore;

	@BeforeClass
	public static void serveConfig() throws Exception {
		keyStore = new File(keys.getRoot(), "localhost.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA", "-dname", "CN=localhost",
				"-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", "password").inheritIO().start();
		// keytool must exit with 0 before its key store is loaded.
		assertEquals(0, keytool.waitFor());
		KeyStore store = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(keyStore);
		store.load(in, "password".toCharArray());
		in.close();
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(store, "password".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		// Only the server's key is set; the null trust managers and random source take the
		// defaults.
		tls.init(keyManagers.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/app.som", new ConfigHandler());
		server.start();
		// host carries the port as well as the address, and it is used in both the som links and
		// the skin URL.
		host = "127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	static String config(String extra) {
		return "runtimeSkinUrl=http://" + host + "/skin.jar\npartnerId=demo\npartnerSite=http://127.0.0.1\npartnerKey=key\ngreeting=hello\n" + extra;
	}

	static final class ConfigHandler implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			// Every request here gets the default config.
			byte[] body = config("").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		}
	}

	private String configFile(String text) throws IOException {
		File file = folder.newFile();
		OutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return file.getPath();
	}

	/** Runs the program with the given install folder and returns what it printed. */
	private String run(File installDir, String mainClass, String macosOpen, String... args) throws Exception {
		File output = folder.newFile();
		// The trust store lets the child accept the server's certificate, som.exe.path is its
		// install folder, and macos.open names what was opened for the macOS start.
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "--limit-modules", "java.se",
				"-Djava.awt.headless=true", "-Djavax.net.ssl.trustStore=" + keyStore, "-Djavax.net.ssl.trustStorePassword=password",
				"-Dsom.exe.path=" + installDir, "-Dmacos.open=" + macosOpen, "-cp", System.getProperty("java.class.path"), mainClass));
		command.addAll(Arrays.asList(args));
		// Standard error is merged into the same output file.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output).start();
		// The child is destroyed whether or not it ended, and the test fails if it ran past 60
		// seconds.
		boolean ended = process.waitFor(60, TimeUnit.SECONDS);
		process.destroy();
		assertTrue(ended);
		return new String(Files.readAllBytes(output.toPath()), "UTF-8");
	}

	private String start(String mainClass, String macosOpen, String... args) throws Exception {
		File installDir = folder.newFolder();
		run(installDir, mainClass, macosOpen, args);
		// The result is the log file som-runtime-0.log that the child wrote in its install folder,
		// not its console output.
		return new String(Files.readAllBytes(new File(installDir, "som-runtime-0.log").toPath()), "UTF-8");
	}

	private String launch(String commandLine) throws Exception {
		// The command line is passed as one argument, the executable path followed by the config,
		// as in som.exe missing.som.
		return start("com.lorromex.runtime.RuntimeLauncher", "", commandLine);
	}

	@Test
	public void configFileAndSomLinkLoadThenStopAtThePartnerCheck() throws Exception {
		// The three forms are a config file, a som link, and a som link with an s/ segment; all
		// three reach the same config and the same failure.
		for (String config : new String[] { configFile(config("")), "som://" + host + "/app.som", "som://s/" + host + "/app.som" }) {
			String log = launch("\"C:\\som\\som.exe\" " + config);
			assertThat(log, containsString("property: greeting = hello"));
			// Reaching the key check means the site and expiry checks passed.
			assertThat(log, containsString("key was not issued to partner demo"));
			assertThat(log, containsString("About to show error and exit: Failed to verify url"));
		}
	}

	@Test
	public void startErrorsEndInTheErrorDialog() throws Exception {
		// Started with no argument at all.
		assertThat(start("com.lorromex.runtime.RuntimeLauncher", ""), containsString("show error and exit: No arg."));
		assertThat(launch("som.exe missing.som"), containsString("show error and exit: Unable to load file: missing.som"));
		// The config has no partnerId.
		assertThat(launch("som.exe " + configFile("runtimeSkinUrl=http://" + host + "/skin.jar\n")), containsString("show error and exit: Failed to get prop: partnerId"));
		// A som link is fetched over https, as the message shows; the server has no /missing.som,
		// so the download fails.
		assertThat(launch("som.exe som://" + host + "/missing.som"), containsString("show error and exit: Failed to download: https://" + host + "/missing.som"));
	}

	@Test
	public void withoutALogFileTheLogGoesToStandardOutput() throws Exception {
		// The install folder does not exist, so the log file cannot be opened and the log is
		// printed instead; run is used here so that printed output is what gets read.
		String output = run(new File(folder.getRoot(), "missing"), "com.lorromex.runtime.RuntimeLauncher", "");
		assertThat(output, containsString("NoSuchFileException"));
		assertThat(output, containsString("show error and exit: No arg."));
	}

	@Test
	public void partnerCheckRefusesAnotherSiteAndAnExpiredKey() throws Exception {
		String log = launch("som.exe " + configFile(config("partnerSite=http://partner.example\n")));
		assertThat(log, containsString("http://127.0.0.1 is not the partner's site http://partner.example"));
		assertThat(log, containsString("Failed to verify url"));
		// partnerExpires=1 is one second after 1970, long past; because it is not 0, it is
		// checked.
		log = launch("som.exe " + configFile(config("partnerExpires=1\n")));
		assertThat(log, containsString("the key of partner demo expired at 1"));
		assertThat(log, containsString("Failed to verify url"));
	}

	@Test
	public void macStartLoadsTheOpenedLinkOrFile() throws Exception {
		// A value containing :// is delivered as a URI open event.
		String log = start("com.lorromex.runtime.RuntimeMac", "som://" + host + "/app.som");
		assertThat(log, containsString("Got URI to open: som://" + host + "/app.som"));
		assertThat(log, containsString("property: greeting = hello"));
		assertThat(log, containsString("Failed to verify url"));
		String file = configFile(config(""));
		// A path without :// is delivered as an open-files event, which OpenFileListener logs and
		// loads.
		log = start("com.lorromex.runtime.RuntimeMac", file);
		assertThat(log, containsString("Got file to open: " + file));
		assertThat(log, containsString("property: greeting = hello"));
		assertThat(log, containsString("Failed to verify url"));
	}

}
