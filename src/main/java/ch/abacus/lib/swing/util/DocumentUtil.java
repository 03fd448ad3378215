package ch.abacus.lib.swing.util;

import javax.annotation.Nonnull;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class DocumentUtil {

	private static final int STRING_BUFFER_SIZE = 1024;

	/**
	 * Finds the end pos of the first line of a chars sequence.
	 * 
	 * @param doc
	 *            document
	 * @return position of line delimiter not inclusive or document text length
	 *         if no line delimiter
	 * @throws BadLocationException
	 *             getText throws BadLocationException
	 */
	public static int getEndPosOfFirstLine(@Nonnull Document doc) throws BadLocationException {
		// Reads the text in chunks of at most 1024 chars instead of copying the whole document.
		// For example, a newline at index 1500 is found in the second chunk: offset 1024 plus
		// index 476. An empty document returns 0.
		int offset = 0;
		while (offset < doc.getLength()) {
			int len = doc.getLength() - offset;
			if (len > STRING_BUFFER_SIZE) {
				len = STRING_BUFFER_SIZE;
			}
			String textPart = doc.getText(offset, len);
			int result = textPart.indexOf('\n');
			if (result != -1) {
				return offset + result;
			}
			offset += len;
		}
		return doc.getLength();
	}

}
