package ch.abacus.lib.swing.jsyntaxpane;

import jsyntaxpane.Token;

import java.util.List;

import javax.swing.text.Segment;

/**
 * The parser interface.
 */
public interface Lexer {

    /**
     * Parses the given text for Tokens and adds them to the given list.
     * This code should not change the Document in anyway
     *
     * @param text   The segment of text to parse
     * @param startPos The starting position of the segment in document
     * @param t Tokens parsed during one call to this parse
     */
    void parse(Segment text, int startPos, List<Token> t);
}
