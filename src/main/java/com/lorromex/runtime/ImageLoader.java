/*
 * Declares a loader that turns a resource name into an image. Its static helper decodes a
 * classpath resource with the first ImageIO reader registered for the given suffix and reads only
 * the first image.
 */
package com.lorromex.runtime;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public interface ImageLoader {
	Image loadImage(final String resourceName);

	static BufferedImage loadImage(String type, String resource) {
		InputStream inputStream=null;

		try {
			inputStream=ImageLoader.class.getResourceAsStream(resource);

			// Turns off ImageIO's disk cache, so streams are buffered in memory.
			ImageIO.setUseCache(false);
			Iterator readers=ImageIO.getImageReadersBySuffix(type);
			if (!readers.hasNext()) throw new IllegalStateException("No readers found for type "+type);

			ImageReader reader=(ImageReader) readers.next();
			ImageInputStream imageStream=ImageIO.createImageInputStream(inputStream);
			reader.setInput(imageStream);
			try {
				return reader.read(0);
			} finally {
				reader.dispose();
				imageStream.close();
				inputStream.close();
			}
		} catch (Exception e) {
			// Any failure, including having no reader, is rethrown with the type and resource in
			// the message.
			throw new IllegalArgumentException("Failed to read "+type+" from resource: "+resource, e);
		}
	}
}
