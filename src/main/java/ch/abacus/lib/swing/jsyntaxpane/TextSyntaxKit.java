package ch.abacus.lib.swing.jsyntaxpane;

public class TextSyntaxKit extends DefaultSyntaxKit {

    public TextSyntaxKit() {
        // Adds nothing to DefaultSyntaxKit beyond constructing it with a null argument.
        super(null);
    }

}
