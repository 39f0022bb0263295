/*
 * Copies the stored error text to the system clipboard when a link whose description is
 * "copyerror" is activated in a dialog's HTML pane. Clipboard failures are logged as warnings and
 * never thrown back to Swing.
 */
package com.lorromex.runtime;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

final class CopyErrorListener implements HyperlinkListener {
	
	final String errorText;
	
	CopyErrorListener(String errorText) {
		this.errorText = errorText;
	}
	
	@Override
	public void hyperlinkUpdate(HyperlinkEvent hle) {
		
		if(hle.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
			if (hle.getDescription().equals("copyerror")) {
				try {      			
					StringSelection ss = new StringSelection(errorText);
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, null);
				} catch (Exception e) {
					AppLogger.logWarning("Failed to put image into clipboard", e);
				}		
			}
		}
	}	
}
