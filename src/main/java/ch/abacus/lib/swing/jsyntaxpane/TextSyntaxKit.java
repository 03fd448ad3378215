/*
 * Default syntax kit built with a null lexer passed to its superclass.
 */
package ch.abacus.lib.swing.jsyntaxpane;

import jsyntaxpane.DefaultSyntaxKit;

public class TextSyntaxKit extends DefaultSyntaxKit {

    public TextSyntaxKit() {
        super(null);
    }

}
