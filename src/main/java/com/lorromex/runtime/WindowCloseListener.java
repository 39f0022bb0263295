/*
 * Calls the dialog's cancel each time the user asks to close its window, so closing the window
 * counts as cancelling.
 */
package com.lorromex.runtime;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the dialog's window cancels the dialog.
 */
final class WindowCloseListener extends WindowAdapter {

	final InitializingDialog dialog;

	WindowCloseListener(InitializingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		dialog.cancel();
	}

}
