/*
 * Opens the startup dialog with "starting", null and false whenever the action fires.
 */
package com.lorromex.runtime;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StartAction implements ActionListener {
	@Override
	public void actionPerformed(ActionEvent e) {
		RuntimeLauncher.showStartupDialog("starting", null, false);
	}
}
