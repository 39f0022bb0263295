package com.lorromex.runtime;

import java.awt.event.MouseEvent;

/**
 * Mouse handling that ignores the pointer entering and leaving.
 */
class InteractiveBase {

	public void mouseEntered(MouseEvent event) {
	}

	public void mouseExited(MouseEvent event) {
	}

}
