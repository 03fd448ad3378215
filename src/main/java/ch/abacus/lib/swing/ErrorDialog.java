/*
 * Modal Swing dialog that reports an error: a bold message, a selectable reason, an optional
 * collapsible detail area holding the description and stack text, and buttons to copy an XML error
 * report, toggle the details, send, and confirm. The constructors only store the texts and client
 * metadata; the component tree is built lazily on the first setVisible(true), so show flags,
 * runnables and metadata setters must be called before showing to take effect. A close cause is
 * recorded by the OK and Send buttons or a window-closing event, reset on each show and logged
 * after hiding. The static showError helpers build, show with every feature enabled, and dispose.
 */
package ch.abacus.lib.swing;

import ch.abacus.java.ExceptionUtil;
import ch.abacus.java.IDEUtil;
import ch.abacus.java.LogUtil;
import ch.abacus.java.OSUtil;
import ch.abacus.java.StringUtil;
import ch.abacus.java.annotation.TestOnly;
import ch.abacus.java.nls.ClientNls;
import ch.abacus.lib.swing.text.JSelectableLabel;
import ch.abacus.lib.swing.util.ComponentUtil;
import ch.abacus.lib.swing.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

public class ErrorDialog extends JDialog {

	/**
	 * Padding in pixels around the icon, message, detail and button panes.
	 */
	private static final int BORDER_SIZE = 10;

	private final String mMessage;
	private final String mReason;
	private final String mDetailDescription;
	private final String mStackTrace;
	/**
	 * Filled only by checkCallingLocation; they go into the error XML and stay null if that method
	 * is never called.
	 */
	private String mDialogLocation;
	private Date mShowingDateTime;
	private JButton mDetailButton;
	private JPanel mDetailPane;
	private JTextArea mDetailTextArea;

	/**
	 * Heights the detail toggle switches between; each toggle first stores the current height in
	 * the other field, so a size the user dragged to is kept.
	 */
	private int mCollapsedHeight;
	private int mExpandedHeight;
	private String mUser;
	private String mProgram;
	private String mMandant;
	private String mLicenceInfo;
	private String mInstanceName;
	private String mVersionInfo;
	private String mClientJarInfo;
	private String mClientJVM;
	private String mClientOS;
	/**
	 * When set, closeDialog ends the JVM with status 1 right after hiding.
	 */
	private boolean mSystemExitOnClose;
	private JButton mCopyButton;
	private boolean mShowSendButton;
	/**
	 * Defaults are true only when the system property is exactly "true" or the code runs inside
	 * IDEA; showWithAllFeatures forces both to true.
	 */
	private boolean mShowDetailButton    = "true".equals(System.getProperty("ch.abacus.swing.ErrorDialog.showDetailButtonByDefault")) || IDEUtil.isInIdeaRunning();
	private boolean mShowCopyButton      = "true".equals(System.getProperty("ch.abacus.swing.ErrorDialog.showCopyButtonByDefault")) || IDEUtil.isInIdeaRunning();

	private JPanel       mMainPanel;
	private Runnable     mOnSendRunnable;
	private Runnable     mOnOkRunnable;
	private Runnable     mWindowClosingRunnable;
	private JButton      mCloseButton;
	private final String mOriginalTitle;
	private final String mOriginalMessage;
	/**
	 * Null while the dialog is showing, then Ok, Send or WindowClosing depending on how it was
	 * closed.
	 */
	private CloseCause   mCloseCause;

	public ErrorDialog(String title, String message, Throwable reason) {
		// reason is dereferenced here, so this constructor needs a non-null Throwable; its message
		// becomes the reason text.
		this(title, message, reason.getMessage(), null, reason);
	}

	public ErrorDialog(String title, String message, String reason) {
		this(title, message, reason, null, (String)null);
	}

	public ErrorDialog(String title, String message, String reason,
					   @Nullable String detailDescription, @Nullable Throwable throwable) {
		// The throwable is turned into the stack text by ExceptionUtil, so later code only deals
		// with strings.
		this(title, message, reason, detailDescription, ExceptionUtil.getDetailDescription(throwable));
	}

	public ErrorDialog(String title, String message, String reason,
					   @Nullable String detailDescription, @Nullable String stackTrace) {
		this(null, title, message, reason, detailDescription, stackTrace);
	}

	public ErrorDialog(@Nullable Frame owner, String title, String message, String reason,
					   @Nullable String detailDescription, @Nullable String stackTrace) {
		super(owner);
		// The hook runs after field initializers but before the assignments below, so an override
		// sees null for message, reason, details and title.
		init();
		mOriginalMessage = message;
		// HTML messages are condensed to plain text for the label and the XML report; the raw
		// value stays available through getOriginalMessage.
		mMessage = !StringUtil.isEmpty(message) && message.startsWith("<html>") ? StringUtil.htmlToTextCondensed(message) : message;
		mReason = reason;
		mDetailDescription = detailDescription;
		mStackTrace = stackTrace;
		mOriginalTitle = title;
		// With scale unchanged the dialog starts 150 pixels high and expands to 400 when details
		// are shown.
		mCollapsedHeight = scale(150);
		mExpandedHeight = mCollapsedHeight + scale(250);
		mClientJVM = getJVM();
		mClientOS = OSUtil.getPlatformString();
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS Z");
		// getTitle therefore returns the title plus a timestamp, which also goes into the XML
		// report; getOriginalTitle returns the bare title.
		setTitle(title + " - " + sdf.format(new Date()));
		setModal(true);
		setResizable(true);
		try {
			setIconImage(ImageIO.read(Objects.requireNonNull(ErrorDialog.class.getResourceAsStream("abacus.png"))));
		}
		catch (IOException e) {
		}
	}

	private void initUI() {
		// The guard builds the UI only once, so later showings reuse it and flag changes after the
		// first show do not add or remove buttons.
		if (mMainPanel == null) {
			mMainPanel = new JPanel(new BorderLayout());
			mMainPanel.setPreferredSize(new Dimension(scale(640), mCollapsedHeight));
			mMainPanel.add(getIconPane(), "West");
			mMainPanel.add(getErrorPane(), "Center");
			mMainPanel.add(getButtonPane(), "South");

			// Ctrl+C joins the selected text of every JSelectableLabel in traversal order with no
			// separator; the clipboard is left untouched when nothing is selected.
			mMainPanel.registerKeyboardAction(e -> {
				StringBuilder clipboardText = new StringBuilder();
				ComponentUtil.forEachComponent(mMainPanel, c -> {
					if (c instanceof JSelectableLabel sl) {
						String text = sl.getSelectedText();
						if (StringUtil.is(text)) {
							clipboardText.append(text);
						}
					}
				});
				if (!clipboardText.isEmpty()) {
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(clipboardText.toString()), null);
				}
			}, "copy", KeyStroke.getKeyStroke("ctrl C"), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

			// Ctrl+A selects the full text of every JSelectableLabel, then refreshes the panel.
			mMainPanel.registerKeyboardAction(e -> {
				ComponentUtil.forEachComponent(mMainPanel, c -> {
					if (c instanceof JSelectableLabel sl) {
						sl.selectAll();
					}
				});
				mMainPanel.updateUI();
			}, "selectAll", KeyStroke.getKeyStroke("ctrl A"), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

			getContentPane().add(mMainPanel);
			// Packing first gives the dialog its size so that setLocationRelativeTo(null) can
			// centre it on the screen; OK becomes the default button so Enter closes.
			pack();
			setLocationRelativeTo(null);
			getRootPane().setDefaultButton(mCloseButton);
			mCloseButton.requestFocus();
		}
	}

	@Override
	public void setVisible(boolean b) {
		if (b) {
			initUI();
			// Cleared on each show so a cause from an earlier showing is not reported again.
			mCloseCause = null;
		}
		else {
			// The closing runnable runs only for window-close hides, and before the dialog is
			// actually hidden; hides from OK or Send skip it.
			if (mCloseCause == CloseCause.WindowClosing && mWindowClosingRunnable != null) {
				mWindowClosingRunnable.run();
			}
		}
		super.setVisible(b);
		// Hides with no recorded cause, such as a direct setVisible(false), are not logged.
		if (!b && mCloseCause != null) {
			LogUtil.info("CloseCause: " + mCloseCause.name());
		}
	}

	@Override
	protected void processWindowEvent(WindowEvent e) {
		// The cause must be stored before the super call, because the default hide-on-close
		// handling inside it calls setVisible(false), which reads the cause.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			mCloseCause = CloseCause.WindowClosing;
		}
		super.processWindowEvent(e); // you must call it
	}

	/**
	 * Empty hook called from the constructor for subclasses.
	 */
	protected void init() {
	}

	/**
	 * Gives "<runtime name> <runtime version> (<vm name>)"; a missing property appears as "null".
	 */
	public static String getJVM() {
		return System.getProperty("java.runtime.name") + " " + System.getProperty("java.runtime.version") + " (" + System.getProperty("java.vm.name") + ")";
	}

	private Component getErrorPane() {
		JPanel pane = new JPanel(new BorderLayout());
		pane.add(getMessagePane(), "North");
		// Without detail text the detail pane and text area stay null; the detail button has the
		// same guard, so its listener never reaches them.
		if (hasDetailText()) {
			pane.add(getDetailPane(), "Center");
		}
		return pane;
	}

	private Component getMessagePane() {
		JPanel pane = new JPanel(new BorderLayout(0, 3));
		pane.setBorder(BorderFactory.createEmptyBorder(BORDER_SIZE, 0, BORDER_SIZE, BORDER_SIZE));
		// A strut keeps the reason at the same position when there is no message.
		if (StringUtil.isEmpty(mMessage)) {
			pane.add(Box.createVerticalStrut(scale(14)), "North");
		}
		else {
			pane.add(createBoldFontLabel(mMessage), "North");
		}
		pane.add(new JSelectableLabel(mReason), "Center");
		return pane;
	}

	private Component getIconPane() {
		JPanel pane = new JPanel(new BorderLayout());
		pane.setBorder(BorderFactory.createEmptyBorder(scale(BORDER_SIZE), scale(BORDER_SIZE), scale(BORDER_SIZE), scale(BORDER_SIZE)));
		JLabel iconLabel = new JLabel(UIManager.getIcon("OptionPane.errorIcon"));
		pane.add(iconLabel, "North");
		return pane;
	}

	private Component getDetailPane() {
		mDetailTextArea = new JTextArea();
		mDetailTextArea.setMargin(new Insets(scale(3), scale(3), scale(3), scale(3)));
		mDetailTextArea.select(0, 0);
		mDetailTextArea.setEditable(false);
		mDetailPane = new JPanel(new BorderLayout());
		mDetailPane.setBorder(BorderFactory.createEmptyBorder(0, 0, scale(BORDER_SIZE), scale(BORDER_SIZE)));
		// Starts hidden and empty; the detail button fills and shows it on demand.
		mDetailPane.setVisible(false);
		mDetailPane.add(new JScrollPane(mDetailTextArea), "Center");
		return mDetailPane;
	}

	private String getErrorXML() {
		// The reason is condensed from HTML to text; the other fields go in as stored, nulls
		// included.
		return ExceptionUtil.makeErrorXML(mProgram, mUser, mMandant, getTitle(), mMessage, StringUtil.htmlToTextCondensed(mReason), mDetailDescription, mDialogLocation, mShowingDateTime, mLicenceInfo, mInstanceName, mVersionInfo, mClientJarInfo, mClientJVM, mClientOS, mStackTrace);
	}

	public final boolean hasDetailText() {
		// Only null counts as absent here, so an empty description still creates the detail pane.
		return mDetailDescription != null || mStackTrace != null;
	}

	public final boolean hasAnyDescriptiveText() {
		// Unlike hasDetailText, empty reason and description strings count as absent; this decides
		// whether the clipboard warning label appears.
		return !StringUtil.isEmpty(mReason) || !StringUtil.isEmpty(mDetailDescription) || mStackTrace != null;
	}

	public final boolean isCopyButtonVisible() {
		// isShowing is false before the dialog is displayed and after it is hidden, even if the
		// button exists.
		return mCopyButton != null && mCopyButton.isShowing();
	}

	/**
	 * Description "D" and stack "S" give "D\nS"; an empty description gives the stack alone; an
	 * empty stack gives the description alone.
	 */
	public final String getDetailText() {
		String text = mDetailDescription;
		if (StringUtil.isEmpty(text)) {
			text = mStackTrace;
		}
		else if (!StringUtil.isEmpty(mStackTrace)) {
			text += "\n" + mStackTrace;
		}
		return text;
	}

	public final String getDetailTextNoHtml() {
		String text = getDetailText();
		// Null when the description is empty and there is no stack trace.
		return text != null && text.startsWith("<html>") ? StringUtil.htmlToTextCondensed(text) : text;
	}

	public void closeDialog() {
		setVisible(false);
		// Hides first so the modal show call can return before the process ends.
		if (isSystemExitOnClose()) System.exit(1);
	}

	private Component getButtonPane() {
		JPanel bigPanel = new JPanel(new VerticalFlowLayout());
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		if (isShowCopyButton()) {
			// The copy button is created just below, so the warning goes with every copy button.
			if (hasAnyDescriptiveText()) {
				JLabel lbl = new JLabel("<html><body width=\"99%\"><b>" + ClientNls.getTranslatedTextArgs("CLIPBOARD_COPY_WARNING", new String[]{ClientNls.getTranslatedText("COPY_TO_CLIPBOARD")}) + "</b></body></html>");
				bigPanel.add(lbl);
			}

			mCopyButton = new JButton(ClientNls.getTranslatedText("COPY_TO_CLIPBOARD"));
			panel.add(mCopyButton);

			mCopyButton.addActionListener(e -> {
				String errorXML = getErrorXML();
				// The ownership-lost callback does nothing; the clipboard simply keeps the XML
				// until replaced.
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(errorXML), (clipboard, contents) -> {
				});
			});
		}

		if (hasDetailText() && isShowDetailButton()) {
			panel.add(mDetailButton = new JButton(ClientNls.getTranslatedText("SHOW_DETAILS")));
			mDetailButton.addActionListener(e -> {
				// The text area is filled on the first toggle only, so the HTML conversion runs
				// once.
				if (StringUtil.isEmpty(mDetailTextArea.getText())) {
					mDetailTextArea.setText(getDetailTextNoHtml());
				}

				// Example: expanded, the user drags to 500 pixels; hiding stores 500 and collapses
				// to the saved collapsed height, and the next show restores 500.
				if (mDetailPane.isVisible()) {
					mDetailPane.setVisible(false);
					mDetailButton.setText(ClientNls.getTranslatedText("SHOW_DETAILS"));
					mExpandedHeight = getHeight();
					resizeDialog(getWidth(), mCollapsedHeight);
				}
				else {
					mDetailPane.setVisible(true);
					mDetailButton.setText(ClientNls.getTranslatedText("HIDE_DETAILS"));
					mCollapsedHeight = getHeight();
					resizeDialog(getWidth(), mExpandedHeight);
				}
			});
		}

		panel.add(mCloseButton = new JButton("OK"));
		// The OK runnable runs before closeDialog, so it still runs when system exit on close is
		// set.
		mCloseButton.addActionListener(e -> {
			mCloseCause = CloseCause.Ok;
			if(mOnOkRunnable != null) {
				mOnOkRunnable.run();
			}
			closeDialog();
		});

		JPanel leftBtnsPanel = new JPanel(new BorderLayout());
		leftBtnsPanel.setBorder(BorderFactory.createEmptyBorder());

		// Like the detail button, Send appears only when there is detail text; its runnable also
		// runs before closing.
		if (hasDetailText() && isShowSendButton()) {
			JButton sendButton = new JButton(ClientNls.getTranslatedText("SEND_ERROR"));
			sendButton.addActionListener(ae -> {
				mCloseCause = CloseCause.Send;
				if (mOnSendRunnable != null) {
					mOnSendRunnable.run();
				}
				closeDialog();
			});
			JPanel panelSend = new JPanel(new FlowLayout(FlowLayout.LEFT));
			panelSend.add(sendButton);
			leftBtnsPanel.add(panelSend, "West");
		}

		leftBtnsPanel.add(panel, "Center");
		bigPanel.add(leftBtnsPanel);
		return bigPanel;
	}

	/**
	 * Revalidating after setSize lays out the newly shown or hidden detail pane at the new height.
	 */
	private void resizeDialog(int width, int height) {
		setSize(width, height);
		invalidate();
		validate();
		repaint();
	}

	public void checkCallingLocation() {
		if (mDialogLocation == null) {
			StackTraceElement[] stack = new Throwable().getStackTrace();
			// Index 0 is this method and 1 its caller, so index 2 is the code that called the
			// caller; a shorter stack leaves the location null.
			if (stack != null && stack.length > 2) {
				mDialogLocation = stack[2].toString();
			}
			// Both values are set once; later calls do nothing while a location is stored.
			mShowingDateTime = new Date();
		}
	}

	private static JComponent createBoldFontLabel(String message) {
		JLabel result = new JLabel(message);
		result.setFont(new Font(result.getFont().getName(), Font.BOLD, result.getFont().getSize()));
		return result;
	}

	public String getUser() {
		return mUser;
	}

	public void setUser(String user) {
		mUser = user;
	}

	public String getProgram() {
		return mProgram;
	}

	public void setProgram(String program) {
		mProgram = program;
	}

	public String getMandant() {
		return mMandant;
	}

	public void setMandant(String mandant) {
		mMandant = mandant;
	}

	public String getLicenceInfo() {
		return mLicenceInfo;
	}

	public void setLicenceInfo(String licenceInfo) {
		mLicenceInfo = licenceInfo;
	}

	public boolean isSystemExitOnClose() {
		return mSystemExitOnClose;
	}

	public void setSystemExitOnClose(boolean systemExitOnClose) {
		mSystemExitOnClose = systemExitOnClose;
	}

	public boolean isHideClipboardButton() {
		// True before the UI is built, since no copy button exists yet.
		return mCopyButton == null || !mCopyButton.isVisible();
	}

	public void setHideClipboardButton(boolean hideClipboardButton) {
		if (mCopyButton != null) {
			mCopyButton.setVisible(!hideClipboardButton);
		}
		else {
			// not built yet: decides whether the copy button is created at all
			setShowCopyButton(!hideClipboardButton);
		}
	}

	public String getInstanceName() {
		return mInstanceName;
	}

	public void setInstanceName(String instanceName) {
		mInstanceName = instanceName;
	}

	public String getVersionInfo() {
		return mVersionInfo;
	}

	public void setVersionInfo(String versionInfo) {
		mVersionInfo = versionInfo;
	}

	public String getClientJarInfo() {
		return mClientJarInfo;
	}

	public void setClientJarInfo(String clientJarInfo) {
		mClientJarInfo = clientJarInfo;
	}

	public String getClientJVM() {
		return mClientJVM;
	}

	public void setClientJVM(String clientJVM) {
		mClientJVM = clientJVM;
	}

	public String getClientOS() {
		return mClientOS;
	}

	public void setClientOS(String clientOS) {
		mClientOS = clientOS;
	}

	public int scale(int value) {
		// Identity here; subclasses can override to scale pixel sizes, and the UI uses it for
		// heights, widths and insets.
		return value;
	}

	public static void showError(String title, String message, Throwable reason) {
		// The dialog is modal, so the show call blocks until it is closed and dispose runs only
		// afterwards.
		ErrorDialog dlg = new ErrorDialog(title, message, reason);
		dlg.showWithAllFeatures();
		dlg.dispose();
	}

	public static void showError(String title, String message, String reason, @Nullable String detailDescription, @Nullable String stackTrace) {
		ErrorDialog dlg = new ErrorDialog(title, message, reason, detailDescription, stackTrace);
		dlg.showWithAllFeatures();
		dlg.dispose();
	}

	public static void showError(String title, String message, String reason, @Nullable String detailDescription, @Nullable Throwable throwable) {
		ErrorDialog dlg = new ErrorDialog(title, message, reason, detailDescription, throwable);
		dlg.showWithAllFeatures();
		dlg.dispose();
	}

	@TestOnly
	public static void main(String[] args) {

		System.setProperty("user.language", "de");
		// Each modal dialog blocks until closed before the next is built; the process exits with
		// status 77 at the end.
		ErrorDialog dlg = new ErrorDialog("Title", "Message", "Reason", "Detail", new Throwable("Stacktrace"));
		dlg.setVisible(true);

		System.setProperty("user.language", "en");
		dlg = new ErrorDialog("Title", "Message", "Reason", "Detail", new Throwable("Stacktrace"));
		dlg.setVisible(true);

		System.setProperty("user.language", "fr");
		dlg = new ErrorDialog("Title", "Message", "Reason", "Detail", new Throwable("Stacktrace"));
		dlg.setVisible(true);

		System.exit(77);
	}

	public boolean isShowSendButton() {
		return mShowSendButton;
	}

	public void setShowSendButton(boolean showSendButton) {
		mShowSendButton = showSendButton;
	}

	public boolean isShowDetailButton() {
		return mShowDetailButton;
	}

	public void setShowDetailButton(boolean showDetailButton) {
		mShowDetailButton = showDetailButton;
	}

	public Runnable getOnSendRunnable() {
		return mOnSendRunnable;
	}

	public void setOnSendRunnable(Runnable onSendRunnable) {
		mOnSendRunnable = onSendRunnable;
	}

	public Runnable getOnOkRunnable() {
		return mOnOkRunnable;
	}

	public void setOnOkRunnable(Runnable onOkRunnable) {
		mOnOkRunnable = onOkRunnable;
	}

	public boolean isShowCopyButton() {
		return mShowCopyButton;
	}

	public void setShowCopyButton(boolean showCopyButton) {
		mShowCopyButton = showCopyButton;
	}

	public void showWithAllFeatures() {
		// The flags are set before showing so the first UI build creates the detail and copy
		// buttons; they have no effect once the UI exists.
		setShowDetailButton(true);
		setShowCopyButton(true);
		setVisible(true);
	}

	public final String getOriginalTitle() {
		return mOriginalTitle;
	}

	public final String getOriginalMessage() {
		return mOriginalMessage;
	}

	/**
	 * equals default implementation
	 *
	 * @param o to be compared with
	 * @return true if references identical
	 */
	@Override
	public final boolean equals(Object o) {
		return this == o;
	}

	/**
	 * hashcode default implementation
	 *
	 * @return identity hash code
	 */
	@Override
	public final int hashCode() {
		return System.identityHashCode(this);
	}

	@Override
	public String toString() {
		// Combines the timestamped title with the unconverted original message.
		return getClass().getSimpleName() + " '" + getTitle() + "' -> " + getOriginalMessage();
	}

	/**
	 * How the dialog was last closed, as reported by getCloseCause.
	 */
	public enum CloseCause {
		WindowClosing,
		Ok,
		Send
	}

	public CloseCause getCloseCause() {
		return mCloseCause;
	}

	public Runnable getWindowClosingRunnable() {
		return mWindowClosingRunnable;
	}

	public void setWindowClosingRunnable(Runnable windowClosingRunnable) {
		mWindowClosingRunnable = windowClosingRunnable;
	}
}
