package ch.abacus.lib.swing.jsyntaxpane.actions;

import jsyntaxpane.SyntaxDocument;
import jsyntaxpane.Token;
import jsyntaxpane.actions.ActionUtils;
import jsyntaxpane.actions.DefaultSyntaxAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * When the caret stands before an array close ] that has a matching open [,
 * sends a delete key press to the editor.
 */
public class SmartCloseArrayAction extends DefaultSyntaxAction {

    public SmartCloseArrayAction() {
        super("SMARTCLOSEARRAY");
    }

    @Override
    public void actionPerformed(JTextComponent target, SyntaxDocument sdoc, int dot, ActionEvent e) {
        // check for substring after caretPos
        int iDot = target.getCaretPosition();
        try {
            // Reads the single character after the caret. At the document end this throws
            // BadLocationException, which is swallowed, so nothing happens.
            String sNextChar = target.getText(iDot, 1);
            if (sNextChar.equals("]")) {
                final SyntaxDocument syntaxDocument = ActionUtils.getSyntaxDocument(target);
                final Token nextToken = syntaxDocument.getTokenAt(iDot);
                // The whole token must be "]", not merely begin with it.
                if (nextToken.getString(syntaxDocument).equals("]")) {
                    final Token matchingToken = syntaxDocument.getPairFor(nextToken);
                    if (matchingToken != null) {
                        // Only a paired "]" is deleted; an unmatched one is kept.
                        ActionUtils.sendKeyPress(target, KeyEvent.VK_DELETE, 0);
                    }
                }
            }
        } catch (BadLocationException ex) {
            // do nothing
        }
    }
}
