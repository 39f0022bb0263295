/*
 * Stand-in for macOS's application events: the events that Application delivers.
 */
package com.apple.eawt;

import java.io.File;
import java.net.URI;
import java.util.List;

public class AppEvent {

	public static class OpenURIEvent {
		private final URI uri;

		OpenURIEvent(URI uri) {
			this.uri = uri;
		}

		public URI getURI() {
			return uri;
		}
	}

	public static class OpenFilesEvent {
		private final List<File> files;

		OpenFilesEvent(List<File> files) {
			this.files = files;
		}

		public List<File> getFiles() {
			return files;
		}
	}

}
