/*
 * Modal dialog that asks for a password, showing a label, a password field, a bottom hint line and
 * OK and Cancel buttons. Each constructor calls init, which builds the layout once. OK, Cancel and
 * Escape each record a RESULT_ constant in mResultButton before disposing the dialog. setVisible
 * clears that field, so after a modal show returns, getResultButton and isOk report how the dialog
 * was closed, and getPassword returns what was typed. The text setters repack the dialog so it
 * fits the new text.
 */
package ch.abacus.lib.swing;

import ch.abacus.java.nls.ClientNls;
import ch.abacus.lib.swing.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.KeyStroke;

/**
 * Ein simpler Passwort-Dialog mit OK und Abbrechen-Button.
 */
public class PasswordDialog extends JDialog {
  
  public static final String RESULT_OK     = "ok";
  public static final String RESULT_CANCEL = "cancel";
  public static final String RESULT_ESCAPE = "escape";
  
  private static final int DEFAULT_GAP = 5;
  
  private JLabel mText;
  private JPasswordField mPwd;
  private JLabel mBottomText;
  
  /**
   * Stays null when the dialog is closed through the window's close button, because
   * DISPOSE_ON_CLOSE does not set it.
   */
  private String mResultButton;
  
  public PasswordDialog(Frame owner, String title) {
    super(owner, title, true);
    init();
  }
  
  public PasswordDialog(Dialog owner, String title) {
    super(owner, title, true);
    init();
  }
  
  /**
   * The owner-less super call creates a non-modal dialog; init still makes it modal.
   */
  public PasswordDialog(String title) {
    super((Frame) null, title);
    init();
  }
  
  private void init() {
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    setLocationByPlatform(true);
    // Needed so the owner-less constructor also blocks in setVisible(true).
    setModal(true);
    setAlwaysOnTop(true);
    setResizable(false);
    setLayout(new VerticalFlowLayout(DEFAULT_GAP, DEFAULT_GAP));
    
    getContentPane().add(Box.createVerticalStrut(DEFAULT_GAP));
    
    mText = new JLabel();
    mBottomText = new JLabel();
    mPwd = new JPasswordField(20);
    // WHEN_IN_FOCUSED_WINDOW lets Escape cancel wherever the focus is inside the dialog.
    mPwd.registerKeyboardAction((e) -> {
      mResultButton = RESULT_ESCAPE;
      cancel();
    }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    
    JPanel inputPanel = new JPanel();
    inputPanel.setLayout(new BorderLayout(DEFAULT_GAP, DEFAULT_GAP));
    inputPanel.add(UIUtil.flow(Box.createHorizontalStrut(DEFAULT_GAP), mText), "West");
    inputPanel.add(mPwd, "Center");
    inputPanel.add(Box.createVerticalStrut(DEFAULT_GAP), "East");
    // The linked strut keeps the width of mText, so the bottom text starts at 5 + label width + 5,
    // the same x as the password field.
    inputPanel.add(UIUtil.flow(Box.createHorizontalStrut(DEFAULT_GAP), UIUtil.createHorizontalStrutLink(mText), Box.createHorizontalStrut(DEFAULT_GAP),
        mBottomText), "South");
    getContentPane().add(inputPanel);
    
    JButton btnOk = new JButton(ClientNls.getTranslatedText("OK"));
    btnOk.addActionListener(e -> {
      mResultButton = RESULT_OK;
      ok();
    });
    
    JButton btnCancel = new JButton(ClientNls.getTranslatedText("Abbrechen"));
    btnCancel.addActionListener(e -> {
      mResultButton = RESULT_CANCEL;
      cancel();
    });
    
    JPanel btnPanel = new JPanel();
    btnPanel.setLayout(new FlowLayout(FlowLayout.LEADING, DEFAULT_GAP, DEFAULT_GAP));
    btnPanel.add(btnOk);
    btnPanel.add(btnCancel);
    getContentPane().add(btnPanel);
    
    // Pressing Enter triggers OK.
    getRootPane().setDefaultButton(btnOk);
    
    pack();
  }
  
  @Override
  public void setVisible(boolean b) {
    // Cleared before the call because a modal setVisible(true) blocks until dispose; clearing
    // afterwards would erase the recorded result.
    mResultButton = null;
    super.setVisible(b);
  }
  
  /**
   * Overridable hooks; an override that skips dispose leaves the dialog open.
   */
  protected void cancel() {
    dispose();
  }
  
  protected void ok() {
    dispose();
  }
  
  public char[] getPassword() {
    return mPwd.getPassword();
  }
  
  public String getLabelText() {
    return mText.getText();
  }
  
  public void setLabelText(String text) {
    mText.setText(text);
    pack();
  }
  
  public PasswordDialog labelText(String text) {
    setLabelText(text);
    return this;
  }

  public String getBottomText() {
    return mBottomText.getText();
  }
  
  public void setBottomText(String text) {
    mBottomText.setText(text);
    pack();
  }
  
  public PasswordDialog bottomText(String text) {
    setBottomText(text);
    return this;
  }
  
  public String getResultButton() {
    return mResultButton;
  }
  
  /**
   * False after Cancel, Escape or a close through the window frame.
   */
  public boolean isOk() {
    return RESULT_OK.equals(mResultButton);
  }
  
  public static void main(String[] args) {
    new PasswordDialog("Enter a password")
      .labelText("labelText")
      .bottomText("bottomText")
      .setVisible(true);
  }
  
}
