// Stand-in for macOS com.apple.eawt (absent off macOS), as far as OSXApplication reaches it by reflection; test scope only.
package com.apple.eawt;

/**
 * The answer to one quit request; it remembers which of the two answers was given, or null while none was.
 */
public class QuitResponse {

	private volatile String mAnswer;

	/**
	 * Only records the answer, unlike macOS, where the application then quits.
	 */
	public void performQuit() {
		mAnswer = "performQuit";
	}

	public void cancelQuit() {
		mAnswer = "cancelQuit";
	}

	public String getAnswer() {
		return mAnswer;
	}
}
