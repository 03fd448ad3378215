// Stand-in for macOS com.apple.eawt (absent off macOS), as far as OSXApplication reaches it by reflection; test scope only.
package com.apple.eawt;

import java.io.File;
import java.net.URI;
import java.util.List;

/**
 * The one event class handed to handlers and listeners; the files of an open or print request, or the URI of an
 * open-URI request, or neither.
 */
public class AppEvent {

	private final List<File> mFiles;
	private final URI mURI;

	public AppEvent(List<File> pFiles, URI pURI) {
		mFiles = pFiles;
		mURI = pURI;
	}

	public List<File> getFiles() {
		return mFiles;
	}

	public URI getURI() {
		return mURI;
	}
}
