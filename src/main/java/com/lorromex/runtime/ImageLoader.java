package com.lorromex.runtime;

import java.awt.Image;

/**
 * Supplies images by resource name.
 */
public interface ImageLoader {
	Image loadImage(final String resourceName);
}
