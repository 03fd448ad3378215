// Stand-in for macOS com.apple.eawt (absent off macOS), as far as OSXApplication reaches it by reflection; test scope only.
package com.apple.eawt;

public interface PreferencesHandler {
	void handlePreferences(AppEvent pEvent);
}
