/*
 * Runs a loopback HTTP server for each test and checks HttpDownloader.download against it. A GET,
 * and a POST with a header and a body, both return the echoed body. An error status raises a
 * RuntimeException that carries the server's answer. A body shorter than its declared length fails
 * while it is being read, with the message DownloadStream builds.
 */
package com.lorromex.runtime;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class HttpDownloaderTest {

	private HttpServer server;
	/**
	 * Rebuilt for each test, since each test's server gets a new free port.
	 */
	private String base;

	/** Answers with the method, the X-Test header and the body; with status 404 at /missing. */
	static final class EchoHandler implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			// The whole answer is built first because sendResponseHeaders needs its length; for
			// example, a GET with no X-Test header answers with GET null followed by a space.
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			body.write((exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Test") + " ").getBytes("UTF-8"));
			new RequestBody(exchange.getRequestBody()).writeTo(body);
			// This handler serves every path except /short, since the server picks the longest
			// matching context; /missing gets a 404 with the same echo as its body.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.size());
			body.writeTo(exchange.getResponseBody());
			exchange.close();
		}
	}

	/** Declares 10 bytes and sends 3. */
	static final class ShortHandler implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			// Declares 10 bytes but closes after 3, so the client sees the stream end early.
			exchange.sendResponseHeaders(200, 10);
			exchange.getResponseBody().write("abc".getBytes("UTF-8"));
			exchange.close();
		}
	}

	@Before
	public void startServer() throws IOException {
		// Port 0 picks a free port, which is read back to build base.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new EchoHandler());
		server.createContext("/short", new ShortHandler());
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Reads until the stream ends, which is where DownloadStream compares the byte count with the
	 * declared length.
	 */
	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new RequestBody(in).writeTo(out);
		in.close();
		return out.toString("UTF-8");
	}

	@Test
	public void getAndPostReturnTheBody() throws Exception {
		assertEquals("GET null ", readAll(HttpDownloader.download(base + "/echo")));
		InputStream body = new ByteArrayInputStream("a=1".getBytes("UTF-8"));
		// Passing headers and a body turns the request into a POST, which is echoed as POST yes
		// a=1.
		assertEquals("POST yes a=1", readAll(HttpDownloader.download(base + "/echo", Collections.singletonMap("X-Test", "yes"), body)));
	}

	@Test
	public void errorStatusFailsWithTheServersText() {
		try {
			HttpDownloader.download(base + "/missing");
			fail();
		} catch (RuntimeException e) {
			// The message carries the status and the server's body, which here is the echo of the
			// failed GET.
			assertThat(e.getMessage(), containsString("response code: 404 response text: GET null "));
		}
	}

	@Test
	public void bodyCutShortOfItsLengthFails() throws Exception {
		try {
			// Reading to the end reaches the early end: 3 bytes arrived where 10 were declared.
			readAll(HttpDownloader.download(base + "/short"));
			fail();
		} catch (IOException e) {
			assertEquals("Download ended after 3 of 10 bytes", e.getMessage());
		}
	}

}
