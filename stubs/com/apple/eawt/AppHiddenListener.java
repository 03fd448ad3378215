// Stand-in for macOS com.apple.eawt (absent off macOS), as far as OSXApplication reaches it by reflection; test scope only.
package com.apple.eawt;

public interface AppHiddenListener extends AppEventListener {
	void appHidden(AppEvent pEvent);

	void appUnhidden(AppEvent pEvent);
}
