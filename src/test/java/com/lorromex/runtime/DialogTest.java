/*
 * Drives the startup dialogs on the event thread and finds the one shown among all open windows.
 * It checks each dialog type against runtime-dialog.properties, the copy-error link and the three
 * ways to cancel. It also checks the HTML pane that FormUtils sets up: label links that tick
 * checkboxes, images loaded from the class path, and form submits that go to FormUtils.callback
 * when it is set and otherwise to the form's URL. Dialogs are disposed after each test and the
 * static callback is reset, so tests do not see each other's state.
 */
package com.lorromex.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.ButtonModel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.HTMLDocument;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The startup dialogs and their HTML pane, shown on the event thread as the launcher shows them.
 */
public class DialogTest {

	/**
	 * show returns the first displayable dialog it meets, so a dialog left over from an earlier
	 * test would be returned in place of the new one.
	 */
	@After
	public void disposeWindows() {
		for (Window window : Window.getWindows())
			if (window instanceof InitializingDialog)
				window.dispose();
	}

	static final class ShowDialog implements Runnable {
		final String type;
		final String details;

		ShowDialog(String type, String details) {
			this.type = type;
			this.details = details;
		}

		@Override
		public void run() {
			// The third argument is false here, where DialogRunnable passes true; show runs this
			// through invokeAndWait, so it goes on only once this call returns.
			RuntimeLauncher.showStartupDialog(type, details, false);
		}
	}

	private static InitializingDialog show(String type, String details) throws Exception {
		EventQueue.invokeAndWait(new ShowDialog(type, details));
		// Window.getWindows also lists disposed windows, so only a displayable one counts; in the
		// first test each dialog is disposed before the next type is shown, so the new one is the
		// one found.
		for (Window window : Window.getWindows())
			if (window instanceof InitializingDialog && window.isDisplayable())
				return (InitializingDialog) window;
		throw new AssertionError("no dialog for " + type);
	}

	@Test
	public void eachTypeShowsItsTextButtonAndIcon() throws Exception {
		Properties texts = new Properties();
		RuntimeLauncher.loadProperties(texts, RuntimeLauncher.class.getResourceAsStream("/runtime-dialog.properties"));
		// Details with angle brackets show whether they are put in as text: the next test finds
		// them unchanged in the document text.
		for (String type : new String[] { "starting", "error", "needinstall", "restart", "locked" }) {
			InitializingDialog dialog = show(type, "disk <full>");
			// Each type has its own button text and pane size in the properties file, such as
			// error.button, error.html.width and error.html.height, while the title is one key for
			// all types.
			assertEquals(texts.getProperty(type + ".button"), dialog.getCancelButton().getText());
			assertEquals(new Dimension(Integer.parseInt(texts.getProperty(type + ".html.width")), Integer.parseInt(texts.getProperty(type + ".html.height"))), dialog.getHtmlPane().getPreferredSize());
			assertEquals(texts.getProperty("title"), dialog.getTitle());
			assertFalse(dialog.getIconImages().isEmpty());
			dialog.dispose();
		}
	}

	@Test
	public void copyErrorLinkPutsTheErrorOnTheClipboard() throws Exception {
		JTextPane pane = show("error", "disk <full>").getHtmlPane();
		// Had the brackets been parsed as a tag, the text would read only disk, so this shows the
		// details were escaped.
		assertTrue(pane.getDocument().getText(0, pane.getDocument().getLength()).contains("disk <full>"));

		// The event has no URL, only the description copyerror, so the pane's link handler must
		// act on the description.
		pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, null, "copyerror"));

		// Reads the real system clipboard, so this test needs a display and clipboard access.
		assertEquals("disk <full>", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
	}

	static final class CountingRunnable implements Runnable {
		int runs = 0;

		@Override
		public void run() {
			runs++;
		}
	}

	@Test
	public void buttonEscapeAndClosingTheWindowEachCancel() throws Exception {
		CountingRunnable onCancel = new CountingRunnable();
		// Three dialogs share one counter: a button click, the Escape action bound on the content
		// pane, and a window-closing event, which goes to WindowCloseListener.
		new InitializingDialog("x", new Dimension(100, 50), onCancel).getCancelButton().doClick();
		InitializingDialog dialog = new InitializingDialog("x", new Dimension(100, 50), onCancel);
		((JComponent) dialog.getContentPane()).getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0)).actionPerformed(null);
		dialog = new InitializingDialog("x", new Dimension(100, 50), onCancel);
		dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
		// 3 means each of the three paths ran the cancel action exactly once.
		assertEquals(3, onCancel.runs);
	}

	static final class SubmitHandler implements HttpHandler {
		/**
		 * With capacity 1, a second request that arrives before the test polls makes add throw
		 * inside the handler.
		 */
		final BlockingQueue<String> queries = new ArrayBlockingQueue<String>(1);

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			queries.add(exchange.getRequestURI().getQuery());
			// Length -1 sends the 200 with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		}
	}

	/**
	 * Keeps the last submit it is given; the test expects the form's action URL as the name and
	 * its query string as the value.
	 */
	static final class SubmitRecorder implements ValueConsumer {
		String action;
		String data;

		@Override
		public void accept(String name, String value) {
			action = name;
			data = value;
		}
	}

	/**
	 * Depth-first search of the view tree for the first ImageElementView; a matching child is
	 * searched twice, once to test it and once to return the result.
	 */
	private static View findImage(View view) {
		if (view instanceof ImageElementView)
			return view;
		for (int i = 0; i < view.getViewCount(); i++)
			if (findImage(view.getView(i)) != null)
				return findImage(view.getView(i));
		return null;
	}

	@Test
	public void htmlPaneFlipsLabelledCheckboxesShowsClassPathImagesAndSubmitsForms() throws Exception {
		// Port 0 lets the system pick a free loopback port, which is read back from getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		SubmitHandler handler = new SubmitHandler();
		server.createContext("/submit", handler);
		server.start();
		String action = "http://127.0.0.1:" + server.getAddress().getPort() + "/submit";
		JTextPane pane = new JTextPane();
		// The img src is a class-path resource, the link's label:agree names the checkbox's id,
		// and the form holds one text field q=x and a submit button.
		FormUtils.setupHtmlPane(pane, "<img src=\"/runtime-dialog-icon.png\"><input type=checkbox id=agree><a href=\"label:agree\">I agree</a>"
				+ "<form action=\"" + action + "\"><input name=q value=x><input type=submit></form>", new Font("Arial", Font.PLAIN, 12));
		HTMLDocument document = (HTMLDocument) pane.getDocument();

		// Activating the label link, with the checkbox element as its source, should tick that
		// checkbox.
		pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, null, "label:agree", document.getElement("agree")));
		// The checkbox's state lives in the ButtonModel that the element carries as its
		// ModelAttribute.
		assertTrue(((ButtonModel) document.getElement("agree").getAttributes().getAttribute(StyleConstants.ModelAttribute)).isSelected());

		pane.getPreferredSize(); // lays the views out
		ImageElementView image = (ImageElementView) findImage(pane.getUI().getRootView(pane));
		// The image is there already because ImageElementView loads synchronously and resolves the
		// src on the class path.
		assertNotNull(image.getImage());
		// 16 is the width the test expects of runtime-dialog-icon.png, so the view was laid out at
		// the loaded icon's size.
		assertEquals(16f, image.getPreferredSpan(View.X_AXIS), 0f);

		// The submit button is taken as the last control FormUtils recorded, since it comes last
		// in the HTML.
		JButton submit = (JButton) FormUtils.formControls.get(FormUtils.formControls.size() - 1);
		SubmitRecorder recorder = new SubmitRecorder();
		// With a callback set, the submit goes to the callback and no request is sent; with none,
		// the next click sends the query to the form's action URL.
		FormUtils.callback = recorder;
		try {
			submit.doClick();
			assertEquals(action, recorder.action);
			assertEquals("q=x", recorder.data);

			FormUtils.callback = null;
			submit.doClick();
			// poll waits up to 10 seconds, so the request may reach the server after doClick
			// returns.
			assertEquals("q=x", handler.queries.poll(10, TimeUnit.SECONDS));
		} finally {
			// callback is static, so it is reset here even when an assertion fails.
			FormUtils.callback = null;
			server.stop(0);
		}
	}

}
