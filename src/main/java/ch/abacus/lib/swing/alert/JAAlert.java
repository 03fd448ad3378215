/*
 * Shows an undecorated, always-on-top alert window with a bold title flanked by warning icons, a
 * read-only message, an optional countdown line and an optional OK button that ends the JVM. The
 * user moves the window by dragging anywhere on it; each drag keeps it inside the screen, and on
 * mouse release the last dragged position is stored under the alert id in user Preferences, which
 * initLocation reads back. showClock starts a one-second Swing timer whose ticks drive nextSecond,
 * which updates the countdown and, when time is up, stops the timer, optionally reveals the exit
 * button a second later and runs the elapsed callback.
 */
package ch.abacus.lib.swing.alert;

import ch.abacus.java.StringUtil;
import ch.abacus.lib.awt.ColorUtil;
import ch.abacus.lib.awt.GeomUtil;
import ch.abacus.lib.awt.TimerUtil;
import ch.abacus.lib.swing.util.ColumnLayout;
import ch.abacus.lib.swing.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Date;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

/**
 * JAAlert implementiert ein FancyReminder ähnliches Fenster
 *
 */
public class JAAlert extends JFrame //NOPMD Component etc.
{
    /**
     * Names the Preferences child node, so each alert id keeps its own saved position.
     */
    private final String mAlertId;

    /**
     * Offset of the cursor inside the window at mouse press; drags subtract it so the grab point
     * stays under the cursor.
     */
    private Point mStartDelta;
    /**
     * Last position reached by a drag; it stays null until the first drag, so mouseReleased saves
     * nothing before then.
     */
    private Point mLocation;

    private JLabel mTitle;
    private JTextArea mMessage;
    private JPanel mPnlProgress;
    private JLabel mProgressLabel;
    private JPanel mPnlButton;

    private Timer mTimer;
    private long mStart;
    private long mEnd;
    /**
     * Simulated clock in epoch milliseconds, advanced by exactly 1000 per timer tick rather than
     * read from the system clock.
     */
    private long mCurrent;
    private boolean mShowSystemExitButtonOnTimeElapsed;
    private String mProgressPrefix;
    private Runnable mTimeElapsedRunnable;

    /**
	 * Konstruktor, die alertId wird für Speicherung der Fensterposition verwendet, title ist der Wert der Titelzeile.
	 */
	public JAAlert(String alertId, String title)
	{
		super();
		mAlertId = alertId;
		// With no decoration there is no native title bar, so the window floats without a frame
		// and moving it relies on the drag listeners below.
		setUndecorated(true);
		setAlwaysOnTop(true);
		setMinimumSize(new Dimension(200, 60));

		JPanel mainPanel = new JPanel();
		mainPanel.setBackground(Color.white);
		mainPanel.setLayout(new BorderLayout());

		Color cLight = ColorUtil.lightColor(Color.red, 70);
		Color cDark  = ColorUtil.lightColor(Color.red, 30);

		mainPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, cDark, cLight),
				                                               BorderFactory.createBevelBorder(BevelBorder.RAISED, cDark, cLight)));

		// Titel Panel
		JPanel pnlTitle = new JPanel();
		pnlTitle.setBackground(Color.white);
		pnlTitle.setBorder(BorderFactory.createEmptyBorder(10, 20, 5, 20));
        pnlTitle.setLayout(new ColumnLayout(3, 1, 20, 20));
        mTitle = new JLabel(title);
        mTitle.setFont(mTitle.getFont().deriveFont(Font.BOLD));
		pnlTitle.add(new JLabel(UIManager.getIcon("OptionPane.warningIcon")));
        pnlTitle.add(mTitle);
		pnlTitle.add(new JLabel(UIManager.getIcon("OptionPane.warningIcon")));
        mainPanel.add(pnlTitle, BorderLayout.NORTH);

		// Nachrichten Panel mit separator
		JPanel messagePanel = new JPanel();
		messagePanel.setOpaque(false);
		messagePanel.setLayout(new VerticalFlowLayout());
		messagePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		messagePanel.add(new JSeparator());

		JPanel pnlMessage = new JPanel();
		pnlMessage.setOpaque(false);
		pnlMessage.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		mMessage = new JTextArea("");
		mMessage.setEditable(false);
		pnlMessage.add(mMessage, BorderLayout.CENTER);
		messagePanel.add(pnlMessage);

		mPnlProgress = new JPanel();
		mPnlProgress.setOpaque(false);
		mPnlProgress.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
		// Stays hidden until showClock; hideClock hides it again.
		mPnlProgress.setVisible(false);
		mProgressLabel = new JLabel("");
		mPnlProgress.add(mProgressLabel);
		messagePanel.add(mPnlProgress);

        mPnlButton = new JPanel();
		mPnlButton.setOpaque(false);
		mPnlButton.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		mPnlButton.setVisible(false);
		JButton btnClose = new JButton("OK");
		// Pressing OK terminates the whole JVM with status 0, not just this window.
		btnClose.addActionListener(e -> System.exit(0));
		mPnlButton.add(btnClose);
		messagePanel.add(mPnlButton);

		mainPanel.add(messagePanel, BorderLayout.CENTER);
		getContentPane().add(mainPanel);

		addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				Point window = getLocationOnScreen();
				Point mouse = e.getLocationOnScreen();
				mStartDelta = new Point(mouse.x - window.x, mouse.y - window.y);
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
				if (mLocation != null)
				{
					Preferences prefs = Preferences.userNodeForPackage(JAAlert.class).node(mAlertId);
					prefs.put("LastPosX", String.valueOf(mLocation.x));
					prefs.put("LastPosY", String.valueOf(mLocation.y));
				}
			}
		});

		addMouseMotionListener(new MouseMotionAdapter()
		{
			@Override
			public void mouseDragged(MouseEvent e)
			{
	            Point screen = e.getLocationOnScreen();
	            Point newLocation = new Point(screen.x - mStartDelta.x, screen.y - mStartDelta.y);
	             
				// keep position on screen
	            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	            Rectangle screenRect = new Rectangle(new Point(0, 0), screenSize);
	            Rectangle newWindowRect = new Rectangle(newLocation, getSize());
	            // The screen rectangle starts at (0,0) with the default toolkit's screen size; a
	            // fully contained window is moved as is, anything else is first passed through
	            // GeomUtil.moveInto with the screen bounds.
	            if	(screenRect.contains(newWindowRect)) 
	            {
	            	setLocation(newLocation);
				}
	            else
	            {
	            	GeomUtil.moveInto(screenRect, newLocation, newWindowRect.getSize());
	                setLocation(newLocation);
				}
	            
	            // Read back from the window rather than taken from newLocation, so the value saved
	            // on release is the position actually applied.
	            mLocation = getLocationOnScreen();
			}
		});
	}
	
	/**
	 * Restores the saved position if both coordinates are present, otherwise centers the window on
	 * screen. It clamps using the current size, so call it after packing; -1 is the default given
	 * to StringUtil.parseInt and counts as missing, so a saved -1 in either coordinate also leads
	 * to centering.
	 */
	public void initLocation()
	{
		Preferences prefs = Preferences.userNodeForPackage(JAAlert.class).node(mAlertId);
		int x = StringUtil.parseInt(prefs.get("LastPosX", ""), -1);
		int y = StringUtil.parseInt(prefs.get("LastPosY", ""), -1);
		if (x != -1 && y != -1)
		{
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		    Rectangle screenRect = new Rectangle(new Point(0, 0), screenSize);
		    Rectangle windowRect = new Rectangle(new Point(x, y), getSize());
		    Point newLocation = new Point(x, y);
		    GeomUtil.moveInto(screenRect, newLocation, windowRect.getSize());
		    setLocation(newLocation);
		}
		else
		{
			setLocationRelativeTo(null);
		}
	}

	@Override
	public Dimension getPreferredSize()
	{
		Dimension result = super.getPreferredSize();
		// Hands the superclass preferred size and the 200 x 60 minimum set in the constructor to
		// GeomUtil.adjustMinimum before returning it.
		GeomUtil.adjustMinimum(result, getMinimumSize());
		return result;
	}

	/**
	 * Redirects the frame title to the in-window label, since the undecorated frame shows no
	 * native title.
	 */
	@Override
	public void setTitle(String title)
	{
		mTitle.setText(title);
	}

	@Override
	public String getTitle()
	{
		return mTitle.getText();
	}

	public void setMessage(String message)
	{
		mMessage.setText(message);
	}

	public String getMessage()
	{
		return mMessage.getText();
	}

	/**
	 * Runs once per timer tick on the event thread. Time left is (mEnd - mStart) - (mCurrent -
	 * mStart), clamped at 0 and shown in whole seconds; e.g. a 5000 ms span shows 4, 3, 2, 1, 0
	 * over five ticks and stops on the fifth, while an end at or before start stops on the first
	 * tick. The differences are cast to int, so the span must stay below about 24.8 days.
	 */
	private void nextSecond()
	{
		mCurrent += 1000;
		int delta = (int)(mCurrent - mStart);
		int deltaSum = (int)(mEnd - mStart);
		int left = deltaSum - delta;
		if (left < 0)
		{
			left = 0;
		}
		String sTimeLeft = StringUtil.timeToStringShortSeconds(left / 1000);
		// With a prefix such as Rest the label reads "Rest: " followed by the time.
		if (StringUtil.is(mProgressPrefix))
		{
			sTimeLeft = mProgressPrefix + ": " + sTimeLeft;
		}
		mProgressLabel.setText(sTimeLeft);
		if (left <= 0)
		{
			mTimer.stop();
			if (mShowSystemExitButtonOnTimeElapsed)
			{
				// The button appears one second later via TimerUtil, while the callback below runs
				// right away.
				TimerUtil.runDelayed(1000, () -> setSystemExitButtonVisible(true));
			}
			if (mTimeElapsedRunnable != null)
			{
				mTimeElapsedRunnable.run();
			}
		}
	}

	/**
	 * Aktiviert die Anzeige der Zeiten
	 */
	public void showClock(Date start, Date end)
	{
		// Stopping the old timer first keeps only one timer driving nextSecond when the clock is
		// restarted.
		if (mTimer != null)
		{
			mTimer.stop();
		}

        mStart = start.getTime();
        mEnd = end.getTime();
        mCurrent = mStart;

        // The Swing timer fires first after its 1000 ms delay, so the label keeps its previous
        // text during the first second.
        mTimer = new Timer(1000, e -> nextSecond());

		mTimer.setRepeats(true);
        mTimer.start();

		mPnlProgress.setVisible(true);
	}

	public void setSystemExitButtonVisible(boolean value)
	{
		mPnlButton.setVisible(value);
		// pack() resizes the window to include or drop the button row.
		pack();
	}
	
	public boolean isSystemExitButtonVisible()
	{
		return mPnlButton.isVisible();
	}

	public void setShowSystemExitButtonOnTimeElapsed(boolean value)
	{
		mShowSystemExitButtonOnTimeElapsed = value;
	}
	
	public boolean isShowSystemExitButtonOnTimeElapsed()
	{
		return mShowSystemExitButtonOnTimeElapsed;
	}
	
	/**
	 * Stops the countdown without running the elapsed callback and shrinks the window via pack().
	 */
	public void hideClock()
	{
		if (mTimer != null)
		{
			mTimer.stop();
		}
		mPnlProgress.setVisible(false);
		pack();
	}

	public String getProgressPrefix()
	{
		return mProgressPrefix;
	}

	public void setProgressPrefix(String progressPrefix)
	{
		this.mProgressPrefix = progressPrefix;
	}

	public Runnable getTimeElapsedRunnable()
	{
		return mTimeElapsedRunnable;
	}

	/**
	 * Runs on the event thread right after the countdown reaches zero; null means nothing runs.
	 */
	public void setTimeElapsedRunnable(Runnable timeElapsedRunnable)
	{
		this.mTimeElapsedRunnable = timeElapsedRunnable;
	}
}
