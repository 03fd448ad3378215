/*
 * Reads the caret position rather than the dot argument. It then checks the next character in
 * three steps: its raw text, the type of its token, and its pairing in the syntax document. Any
 * check that fails ends the action silently.
 */
package ch.abacus.lib.swing.jsyntaxpane.actions;

import jsyntaxpane.SyntaxDocument;
import jsyntaxpane.Token;
import jsyntaxpane.TokenType;
import jsyntaxpane.actions.ActionUtils;
import jsyntaxpane.actions.DefaultSyntaxAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * When the caret stands before a closing ) operator that has a matching open (,
 * sends a delete key press to the editor.
 */
public class SmartCloseBraceAction extends DefaultSyntaxAction {

    public SmartCloseBraceAction() {
        super("SMARTCLOSEBRACE");
    }

    @Override
    public void actionPerformed(JTextComponent target, SyntaxDocument sdoc, int dot, ActionEvent e) {
        // check for substring after caretPos
        int iDot = target.getCaretPosition();
        try {
            // This throws BadLocationException when the caret is at the document end, and the
            // catch turns that into no action.
            String sNextChar = target.getText(iDot, 1);
            if (sNextChar.equals(")")) {
                final SyntaxDocument syntaxDocument = ActionUtils.getSyntaxDocument(target);
                final Token nextToken = syntaxDocument.getTokenAt(iDot);
                // A ) that the lexer placed in a token of another type is left alone.
                if (nextToken.type == TokenType.OPERATOR) {
                    if (nextToken.getString(syntaxDocument).equals(")")) {
                        // A null pair means the parenthesis has no matching opener, so no key
                        // press is sent.
                        final Token matchingToken = syntaxDocument.getPairFor(nextToken);
                        if (matchingToken != null) {
                            ActionUtils.sendKeyPress(target, KeyEvent.VK_DELETE, 0);
                        }
                    }
                }
            }
        } catch (BadLocationException ex) {
            // do nothing
        }
    }
}
