/*
 * Finds where a caret offset falls relative to the document's tokens: before all of them, inside
 * one, at its end, or past its end. The constructor does all the work once. It stores the nearest
 * preceding token and its index and, for in-token and at-end positions, the text before and after
 * the caret. The getters and toString only read these stored results.
 */
package ch.abacus.lib.swing.jsyntaxpane;

import java.util.Collections;
import java.util.List;

public class TokenInfo {

    public static enum Placement {
        BeforeAnyToken,
        InToken,
        AtTokenEnd,
        AfterTokenEnd;
    }

    private Token m_token;
    private Placement m_placement;
    private String m_leadingChars = EMPTY;
    private String m_trailingChars = EMPTY;
    private int m_tokenIndex;

    private final SyntaxDocument m_document;

    private static final String EMPTY = "";

    /**
     * When the token list is null or empty, getToken returns null and getTokenIndex returns 0.
     */
    public TokenInfo(final SyntaxDocument document, final int iDot) {
        m_document = document;

        final List<Token> tokens = document.getTokens();
        if (tokens != null && !tokens.isEmpty()) {
            final Token searchToken = new Token(TokenType.DEFAULT, iDot, 0);
            final int ndx = Collections.binarySearch(tokens, searchToken);
            // Collections.binarySearch needs the tokens sorted in the order Token's comparison
            // defines. A miss returns minus the insertion point minus one, so this expression
            // gives the insertion point minus one, which is the last token ordered before the
            // probe. For tokens starting at 0, 5 and 10 with iDot 7, the search returns -3 and the
            // index is 1.
            m_tokenIndex = -ndx - 2;
            // An index of -1 means the probe sorts before the first token.
            if (m_tokenIndex == -1) {
                m_placement = Placement.BeforeAnyToken;
            } else if (m_tokenIndex >= 0 && m_tokenIndex <= tokens.size()) {
                final Token token = tokens.get(m_tokenIndex);
                final String sToken = token.getString(document);
                // Take the token at 5 with iDot 7. With length 2 it ends at 7, giving AtTokenEnd
                // with its whole text as lead. With length 1 it ends at 6, giving AfterTokenEnd.
                // With length 4 it gives InToken, with two leading and two trailing characters.
                if (token.start + token.length == iDot) {
                    m_placement = Placement.AtTokenEnd;
                    m_leadingChars = sToken;
                    m_trailingChars = EMPTY;
                } else if (iDot > token.start + token.length) {
                    m_placement = Placement.AfterTokenEnd;
                } else {
                    m_placement = Placement.InToken;
                    m_leadingChars = sToken.substring(0, iDot - token.start);
                    m_trailingChars = sToken.substring(iDot - token.start);
                }
                m_token = token;
            }
        } else {
            m_placement = Placement.BeforeAnyToken;
        }
    }

    public Token getToken() {
        return m_token;
    }

    public int getTokenIndex() {
        return m_tokenIndex;
    }

    public Placement getPlacement() {
        return m_placement;
    }

    public String getLeadingChars() {
        return m_leadingChars;
    }

    public String getTrailingChars() {
        return m_trailingChars;
    }

    @Override
    public String toString() {
        final String sValue;
        switch (m_placement) {
            case BeforeAnyToken:
                sValue = "Before Any Token";
                break;
            case InToken:
                sValue = String.format("In Token: \"%s\" lead=\"%s\" trail=\"%s\"",
                        m_token.getString(m_document),
                        m_leadingChars,
                        m_trailingChars);
                break;
            case AtTokenEnd:
                sValue = String.format("At end of Token: \"%s\" lead=\"%s\" trail=\"%s\"",
                        m_token.getString(m_document),
                        m_leadingChars,
                        m_trailingChars);
                break;
            case AfterTokenEnd:
                sValue = String.format("After end of Token: %s", m_token.getString(m_document));
                break;
            default:
                sValue = "Unknown!!!";
        }
        return sValue;
    }

}
