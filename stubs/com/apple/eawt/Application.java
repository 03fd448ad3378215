// Stand-in for macOS com.apple.eawt (absent off macOS), as far as OSXApplication reaches it by reflection; test scope only.
package com.apple.eawt;

import java.awt.Image;
import java.awt.PopupMenu;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps every handler, listener and dock setting it is given, so that a test, playing the operating system's part,
 * can read them back and call a stored handler or listener. A null handler removes the one set before.
 */
public class Application {

	private static volatile Application mLastCreated;

	private volatile AboutHandler mAboutHandler;
	private volatile PreferencesHandler mPreferencesHandler;
	private volatile QuitHandler mQuitHandler;
	private volatile OpenFilesHandler mOpenFileHandler;
	private volatile OpenURIHandler mOpenURIHandler;
	private volatile PrintFilesHandler mPrintFileHandler;
	private final List<AppEventListener> mAppEventListeners = new CopyOnWriteArrayList<>();
	private volatile Image mDockImage;
	private volatile String mDockBadge;
	private volatile PopupMenu mDockMenu;
	private volatile QuitStrategy mQuitStrategy;
	private volatile Boolean mForegroundAllWindows;
	private volatile Boolean mUserAttentionCritical;
	private volatile boolean mSuddenTermination;

	public Application() {
		mLastCreated = this;
	}

	/** the instance made last, which is the one OSXApplication holds */
	public static Application getLastCreated() {
		return mLastCreated;
	}

	public void setAboutHandler(AboutHandler pHandler) {
		mAboutHandler = pHandler;
	}

	public AboutHandler getAboutHandler() {
		return mAboutHandler;
	}

	public void setPreferencesHandler(PreferencesHandler pHandler) {
		mPreferencesHandler = pHandler;
	}

	public PreferencesHandler getPreferencesHandler() {
		return mPreferencesHandler;
	}

	public void setQuitHandler(QuitHandler pHandler) {
		mQuitHandler = pHandler;
	}

	public QuitHandler getQuitHandler() {
		return mQuitHandler;
	}

	public void setOpenFileHandler(OpenFilesHandler pHandler) {
		mOpenFileHandler = pHandler;
	}

	public OpenFilesHandler getOpenFileHandler() {
		return mOpenFileHandler;
	}

	public void setOpenURIHandler(OpenURIHandler pHandler) {
		mOpenURIHandler = pHandler;
	}

	public OpenURIHandler getOpenURIHandler() {
		return mOpenURIHandler;
	}

	public void setPrintFileHandler(PrintFilesHandler pHandler) {
		mPrintFileHandler = pHandler;
	}

	public PrintFilesHandler getPrintFileHandler() {
		return mPrintFileHandler;
	}

	public void addAppEventListener(AppEventListener pListener) {
		mAppEventListeners.add(pListener);
	}

	public List<AppEventListener> getAppEventListeners() {
		return mAppEventListeners;
	}

	public void setDockIconImage(Image pImage) {
		mDockImage = pImage;
	}

	public Image getDockImage() {
		return mDockImage;
	}

	public void setDockIconBadge(String pBadge) {
		mDockBadge = pBadge;
	}

	public String getDockIconBadge() {
		return mDockBadge;
	}

	public void setDockMenu(PopupMenu pMenu) {
		mDockMenu = pMenu;
	}

	public PopupMenu getDockMenu() {
		return mDockMenu;
	}

	/**
	 * Only records the request, unlike macOS, which brings the application to the front.
	 */
	public void requestForeground(boolean pAllWindows) {
		mForegroundAllWindows = pAllWindows;
	}

	/** null while no foreground request came, else whether the last one asked for all windows */
	public Boolean getForegroundAllWindows() {
		return mForegroundAllWindows;
	}

	/**
	 * Only records the request; on macOS the dock icon bounces.
	 */
	public void requestUserAttention(boolean pCritical) {
		mUserAttentionCritical = pCritical;
	}

	/** null while no attention request came, else whether the last one was critical */
	public Boolean getUserAttentionCritical() {
		return mUserAttentionCritical;
	}

	public void enableSuddenTermination() {
		mSuddenTermination = true;
	}

	public void disableSuddenTermination() {
		mSuddenTermination = false;
	}

	public boolean isSuddenTerminationEnabled() {
		return mSuddenTermination;
	}

	public void setQuitStrategy(QuitStrategy pStrategy) {
		mQuitStrategy = pStrategy;
	}

	public QuitStrategy getQuitStrategy() {
		return mQuitStrategy;
	}
}
