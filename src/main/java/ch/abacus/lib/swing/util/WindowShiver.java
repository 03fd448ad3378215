/*
 * Draws attention to a window by centering it, keeping it on top and moving it left and right with
 * a 1 ms Swing Timer. After mDuration it stops once the window is back near its start, and puts
 * the window at its original location. start also opens an undecorated, iconified helper frame
 * whose icon a second timer swaps every second. When that frame's window state changes, it brings
 * the target forward, restarts shaking if it has stopped, and iconifies itself again. The timers
 * and the frame are created once and reused by later start calls.
 */
package ch.abacus.lib.swing.util;

import ch.abacus.java.annotation.Reviewed;
import ch.abacus.lib.awt.WindowUtil;
import ch.abacus.lib.swing.ErrorDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.annotation.Nonnull;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Moves a window quickly back and forth to get the user's attention.
 */
@Reviewed("dp")
public class WindowShiver {
	private Timer mShiverTimer;
	/**
	 * The greatest offset from the start before the direction flips: one 200th of the screen
	 * width. On a 1920-pixel screen that is 9, with mStep 4.
	 */
	private int mDelta;
	private int mStep;
	private Point mLocation;
	private Window mWindow;
	/**
	 * Direction flag; false moves right, so the first movement is to the right.
	 */
	private boolean mLeft;
	private long mStartTime;
	private long mDuration = 1500;

	private JFrame mInvisibleFocusFrame;
	private Timer mIconTimer;
	
	private final static Image II_ABA = Toolkit.getDefaultToolkit().getImage(ErrorDialog.class.getResource("abacus.png"));
	private final static Image II_INFO = Toolkit.getDefaultToolkit().getImage(ErrorDialog.class.getResource("information.png"));

	public void start(@Nonnull final Window pWindow) {
		if (mShiverTimer != null) {
			// A running shake is stopped so the new call resets the center, the start time and the
			// window.
			mShiverTimer.stop();
		}

		pWindow.setAlwaysOnTop(true);
		
		WindowUtil.adjustPosition(pWindow, WindowUtil.Position.ScreenCenter);
		
		mStartTime = System.currentTimeMillis();
		mDelta = pWindow.getGraphicsConfiguration().getBounds().width / 200;
		mStep = mDelta / 2;
		// Captured after centering, so the shake and its final reset happen around the centered
		// position.
		mLocation = pWindow.getLocation();
		
		mWindow = pWindow;

		if (mShiverTimer==null) {
			mShiverTimer = new Timer(1, null);
			mShiverTimer.addActionListener(ae -> {
                Point location = mWindow.getLocation();

                // The flip is checked before each move. With mDelta 9 and mStep 4, the offsets run
                // 0, 4, 8, 12; at 12 the direction flips to 8, 4, 0, -4 and so on.
                if (Math.abs(location.x - mLocation.x) > mDelta) {
                    mLeft = !mLeft;
                }

                if (mLeft) {
                    location.x -= mStep;
                }
                else {
                    location.x += mStep;
                }

                mWindow.setLocation(location);

                // Stops only after the duration has passed and the offset is under one step; with
                // the numbers above, that is at offset 0.
                if (System.currentTimeMillis() - mStartTime > mDuration && Math.abs(location.x - mLocation.x) < mStep) {
                    mWindow.setLocation(mLocation);
                    mShiverTimer.stop();
                }
            });
		}
		
		mShiverTimer.start();
		initFocusWindow();
	}
	
	/**
	 * The window listener below uses mWindow only when it is non-null, so this frame can exist
	 * before any window is shaken.
	 */
	public void initFocusWindow() {
		if (mInvisibleFocusFrame==null 	) {
			mInvisibleFocusFrame = new JFrame();
			mInvisibleFocusFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			mInvisibleFocusFrame.setIconImage(II_ABA);

			mInvisibleFocusFrame.setFocusable(false);
			mInvisibleFocusFrame.setUndecorated(true);

			mInvisibleFocusFrame.addWindowStateListener(e -> {
                if (mWindow != null) {
                    mWindow.requestFocus();

                    mInvisibleFocusFrame.setLocation(mLocation);
                    mInvisibleFocusFrame.setSize(mWindow.getWidth(), mWindow.getHeight());

                    if (mWindow instanceof Frame) {
                        mInvisibleFocusFrame.setTitle(((Frame) mWindow).getTitle());
                    }
                    else if (mWindow instanceof Dialog) {
                        mInvisibleFocusFrame.setTitle(((Dialog) mWindow).getTitle());
                        if (mWindow instanceof JDialog) {
                            JDialog dlg = (JDialog) mWindow;
                            // A modal dialog that is not showing is shown again as non-modal so it
                            // can be brought forward. After this, it stays non-modal. A showing one
                            // stays modal: hiding it would release its caller's blocking show.
                            if (dlg.isModal() && !dlg.isVisible()) {
                                dlg.setModal(false);
                                dlg.setVisible(true);
                            }
                        }
                    }

                    mWindow.toFront();

                    if (!mShiverTimer.isRunning()) {
                        start(mWindow);
                    }
                }

                // Deferred, so the frame is iconified again after this state change has been
                // handled.
                SwingUtilities.invokeLater(() -> mInvisibleFocusFrame.setState(Frame.ICONIFIED));
            });

			mInvisibleFocusFrame.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent pEvent) {
					// Closing the helper frame ends the whole application with status 1.
					System.exit(1);
				}
			});

			mInvisibleFocusFrame.setVisible(true);
			mInvisibleFocusFrame.setState(Frame.ICONIFIED);
		}
		
		if (mIconTimer==null) {
			// Swaps between the two icons every 1000 ms to make the taskbar entry stand out.
			mIconTimer = new Timer(1000, ae -> {
                if (mInvisibleFocusFrame.getIconImage() != II_ABA) {
                    mInvisibleFocusFrame.setIconImage(II_ABA);
                }
                else {
                    mInvisibleFocusFrame.setIconImage(II_INFO);
                }
            });
			
			mIconTimer.start();
		}
	}
	
	/**
	 * @return Shiver-Time in milli-seconds. Default is 1500.
	 */
	public long getDuration() {
		return mDuration;
	}
	
    public void setDuration(long pDuration) {
    	// Negative values are rejected; 0 stops at the first tick where the window is within one
    	// step of its start.
    	if (pDuration <0) {
    		throw new IllegalArgumentException("negative duration is not allowed");
    	}
        mDuration = pDuration;
    }
}
