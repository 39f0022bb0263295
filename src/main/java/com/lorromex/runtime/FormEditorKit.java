package com.lorromex.runtime;

import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLEditorKit;

/**
 * HTML editor kit whose views come from an ElementViewFactory.
 */
class FormEditorKit extends HTMLEditorKit {

	/**
	 * Made with the kit, so getViewFactory returns the same factory every time.
	 */
	private final ViewFactory viewFactory = new ElementViewFactory(this);

	@Override
	public ViewFactory getViewFactory() {
		return viewFactory;
	}

}
