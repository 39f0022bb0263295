package com.lorromex.runtime;

import java.net.URL;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.ImageView;

/**
 * Image view whose src names a class-path resource, found the way the dialog's own resources are.
 */
class ImageElementView extends ImageView {

	ImageElementView(Element element) {
		super(element);
		// Loaded at once, so the dialog is packed to the image's size.
		setLoadsSynchronously(true);
	}

	@Override
	public URL getImageURL() {
		Object src = getElement().getAttributes().getAttribute(HTML.Attribute.SRC);
		// A src without a leading slash resolves against this class's package; a missing resource
		// gives a null URL, so no image.
		return src == null ? null : ImageElementView.class.getResource(src.toString());
	}

}
