package ch.abacus.lib.swing.util;

import ch.abacus.java.ArrayUtil;
import ch.abacus.java.LogUtil;
import ch.abacus.java.StringUtil;
import ch.abacus.java.SystemUtil;
import ch.abacus.java.security.CryptUtil;
import ch.abacus.java.security.PasswordFileAuthenticator;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.prefs.Preferences;

import javax.annotation.Nullable;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Modal login dialog that keeps its result as a PasswordAuthentication. It can also act as a
 * java.net.Authenticator through getAuthenticator.
 */
public class PureSwingLoginDialog extends JDialog {

	private final JTextField mUserField;
	private JPasswordField mPasswordField;
	private Runnable mOkRunnable;
	private final JLabel mUserLabel;
	private final JLabel mPasswordLabel;
	private final JCheckBox mStoreLogin;
	private boolean mNoRetryOnCancel;
	private String mStoreLoginToRegistryId;
	
	private String mCurlLoginPathEnvId;

	private final Authenticator mAuthenticator;
	private PasswordAuthentication mAuthentication;

	public PureSwingLoginDialog() {
		this(null);
	}

	/**
	 * Constructor with the application's own frame as owner
	 *
	 * @param owner application frame
	 */
	public PureSwingLoginDialog(@Nullable Frame owner) {
		super(owner);

		setModal(true);
		setTitle("Login");
		setLocationByPlatform(true);
		setLocationRelativeTo(owner);

		// Creating the main panel and adding components
		JPanel main = new JPanel();
		getContentPane().add(main, BorderLayout.CENTER);
		main.setLayout(new ColumnLayout(2, 1, 10, 10));
		main.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		main.add(mUserLabel = new JLabel("User"));
		mUserField = new JTextField();
		// temporary text so that pack() gives the field a usable width
		mUserField.setText("MMMMMMMMMMMMMMMMMMMM");

		// enter in the user field moves on to the password field
		mUserField.addActionListener(e -> mPasswordField.requestFocusInWindow());

		main.add(mUserField);

		main.add(mPasswordLabel = new JLabel("Password"));
		mPasswordField = new JPasswordField();
		mPasswordField.addActionListener(e -> confirm());
		main.add(mPasswordField);

		mStoreLogin = new JCheckBox("Store user and password.");
		mStoreLogin.setVisible(false);
		
		main.add(mStoreLogin, ColumnLayout.FULL_LINE);

		JButton ok = new JButton("Ok");
		// Enter anywhere in the dialog confirms, and the password field's own listener confirms
		// too.
		getRootPane().setDefaultButton(ok);
		ok.addActionListener(e -> confirm());
		main.add(ok);

		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> cancel());
		main.add(cancel);

		pack();

		// Clears the placeholder after pack, so the field keeps its width but starts empty.
		mUserField.setText("");

		// escape hides the dialog
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
		        KeyStroke.getKeyStroke("ESCAPE"), "ESCAPE");
		getRootPane().getActionMap().put("ESCAPE", new AbstractAction() {
		    @Override
		    public void actionPerformed(ActionEvent actionEvent) {
		        // Escape only hides the dialog. Unlike Cancel, it never touches mAuthentication
		        // and does not dispose.
		        setVisible(false);
		    }
		});
		
		/*
		 * Focus on the password field if the user field is already filled
		 */
		addWindowFocusListener(new WindowAdapter() {
			@Override
			public void windowGainedFocus(WindowEvent e) {
				// While the user field is empty, the listener stays registered and is checked
				// again on the next focus gain.
				if (! StringUtil.isEmpty(mUserField.getText())) {
					mPasswordField.requestFocusInWindow();
					// just fire once
					removeWindowFocusListener(this);
				}
			}
		});

		// put the dialog as authenticator to enforce a new window
		// to ask for user/password
		mAuthenticator = new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				// Credentials that are already known, or found in the login file or the
				// preferences, are returned without showing the dialog.
				PasswordAuthentication pa = getAuthentication();

				if (pa == null) {
					// wait till information asked
					setModal(true);
					// A modal setVisible blocks until the dialog closes. pa can still be null
					// afterwards, for example after Escape or a Cancel without noRetryOnCancel.
					setVisible(true);
					pa = getAuthentication();
				}

				// release the current dialog, in case we do another password login we create a
				// new connection
				dispose();
				return pa;
			}
		};
	}

	private void confirm() {
		mAuthentication = new PasswordAuthentication(mUserField.getText(), mPasswordField.getPassword());
		// Storing needs the checkbox ticked and a registry id set. The checkbox is only shown when
		// the id is non-empty.
		if (mStoreLogin != null && mStoreLogin.isSelected() && mStoreLoginToRegistryId != null) {
			Preferences p = Preferences.userNodeForPackage(PureSwingLoginDialog.class);
	        // Keys are the id plus "_user" and "_pwd" in this package's user preferences node, and
	        // getAuthentication reads the same keys back. Renaming them loses logins that are
	        // already stored.
	        p.put(mStoreLoginToRegistryId + "_user", CryptUtil.obfuscate(mAuthentication.getUserName()));
	        p.put(mStoreLoginToRegistryId + "_pwd", CryptUtil.obfuscate(new String (mAuthentication.getPassword())));
			LogUtil.getLogger(this).info("User (" + mAuthentication.getUserName() + ") password stored to registry");
		}
		dispose();
		// The callback runs only on Ok, after the dialog has been disposed.
		if (mOkRunnable != null) {
			mOkRunnable.run();
		}
	}

	private void cancel() {
		// get access to the password dialog to set the status back to cancel
		if (isNoRetryOnCancel()) {
			// Records a non-null result with a null user and an empty password. getAuthentication
			// then returns it instead of null, so the login file, the preferences and the prompt
			// are not consulted again until resetAuthentication. Without the flag the previous
			// value is kept.
			mAuthentication = new PasswordAuthentication(null, ArrayUtil.EMPTY_CHAR_ARRAY);
		}
		dispose();
	}

	/**
	 * Blocks until the dialog closes, because the constructor makes it modal. runnable replaces
	 * any earlier one and runs only on Ok.
	 */
	public void ask(@Nullable Runnable runnable) {
		mOkRunnable = runnable;
		setVisible(true);
	}

	public Runnable getOkRunnable() {
		return mOkRunnable;
	}

	public void setOkRunnable(Runnable okRunnable) {
		mOkRunnable = okRunnable;
	}

	public void setPasswordField(char[] password) {
		mPasswordField.setText(new String(password));
	}

	public void setUserField(String user) {
		mUserField.setText(user);
	}

	public void setUserLabel(String userLabel) {
		mUserLabel.setText(userLabel);
	}

	public void setPasswordLabel(String passwordLabel) {
		mPasswordLabel.setText(passwordLabel);
	}
	
	@Nullable
	public PasswordAuthentication getAuthentication() {
		// Once found, the result is cached and returned until resetAuthentication. A null result
		// is not cached, so every call retries the sources.
		if (mAuthentication == null) {
			PasswordAuthentication pa = null;
			// try the curl login file first, then the registry
			if (mCurlLoginPathEnvId != null) {
				String loginFile = SystemUtil.getEnvironment().getProperty(mCurlLoginPathEnvId);
				if (StringUtil.is(loginFile)) {
					File curlLoginFile = new File(loginFile);
					// Only an existing regular file is read.
					if (curlLoginFile.exists() && curlLoginFile.isFile()) {
						pa = PasswordFileAuthenticator.readCurlPasswordAuthentication(curlLoginFile);
					}
				}
			}
			if (pa == null && mStoreLoginToRegistryId != null) {
				Preferences p = Preferences.userNodeForPackage(PureSwingLoginDialog.class);
		        String user = p.get(mStoreLoginToRegistryId + "_user", null);
		        String pwd = p.get(mStoreLoginToRegistryId + "_pwd", null);
		        // Both keys must be present, otherwise nothing is taken from the preferences.
		        if (user != null && pwd != null) {
		        	pa = new PasswordAuthentication(CryptUtil.deobfuscate(user), CryptUtil.deobfuscate(pwd).toCharArray());
		        }
			}
			if (pa != null) {
				mAuthentication = pa;
			}
		}
		return mAuthentication;
	}
	
	/**
	 * The next getAuthentication reads the login file and the preferences again, and the
	 * authenticator prompts if both give nothing.
	 */
	public void resetAuthentication() {
		mAuthentication = null;
	}

	public Authenticator getAuthenticator() {
		return mAuthenticator;
	}

	public boolean isNoRetryOnCancel() {
		return mNoRetryOnCancel;
	}

	public void setNoRetryOnCancel(boolean noRetryOnCancel) {
		mNoRetryOnCancel = noRetryOnCancel;
	}
	
    public static Authenticator createAuth(@Nullable String suggestedUser) {
        return createAuth(suggestedUser, null);
    }

    /**
     * The dialog has no owner. A suggested user prefills the field, so focus moves straight to the
     * password field.
     */
    public static Authenticator createAuth(@Nullable String suggestedUser, @Nullable String title) {
        PureSwingLoginDialog psld = new PureSwingLoginDialog();
        if (! StringUtil.isEmpty(suggestedUser)) {
            psld.setUserField(suggestedUser);
        }
        if (! StringUtil.isEmpty(title)) {
            psld.setTitle(title);
        }
        return psld.getAuthenticator();
    }

	public String getStoreLoginToRegistryId() {
		return mStoreLoginToRegistryId;
	}
	
	/**
	 * switch on/off storing user and password in the user preferences. The user
	 * probably does not want to ask the password again.
	 *
	 * @param storeLoginToRegistryId registry key prefix for user and password
	 */
	public void setStoreLoginToRegistryId(String storeLoginToRegistryId) {
		this.mStoreLoginToRegistryId = storeLoginToRegistryId;
		// The checkbox is offered only when a registry id is set.
		mStoreLogin.setVisible(StringUtil.is(mStoreLoginToRegistryId));
	}

	public String getCurlLoginPathEnvId() {
		return mCurlLoginPathEnvId;
	}

	/**
	 * the login credentials are stored within a local file. The user
	 * probably does not want to ask the password again.
	 *
	 * @param curlLoginPathEnvId environment property holding the path of the curl login file
	 *
	 * @see PasswordFileAuthenticator
	 */
	public void setCurlLoginPathEnvId(String curlLoginPathEnvId) {
		this.mCurlLoginPathEnvId = curlLoginPathEnvId;
	}
	
	public void storePassword() throws IOException {
		// Compared by reference, because Ok and the noRetryOnCancel cancel both create a new
		// object.
		PasswordAuthentication previous = mAuthentication;
		setModal(true);
		setVisible(true);
		
		// only Ok leaves a new authentication with a user; Cancel and Escape keep the stored login
		if (mCurlLoginPathEnvId != null && mAuthentication != previous && mAuthentication.getUserName() != null) {
			String loginFile = SystemUtil.getEnvironment().getProperty(mCurlLoginPathEnvId);
			if (StringUtil.is(loginFile)) {
				// Writes the current field contents, which are the values the new authentication
				// was built from.
				PasswordFileAuthenticator.writeCurlPasswordAuthentication(new File(loginFile), mUserField.getText(), mPasswordField.getPassword());
				LogUtil.getLogger(this).info("User (" + mUserField.getText() + ") password stored to '" + loginFile + "'.");
			}
		}
	}
}
