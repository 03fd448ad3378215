/*
 * Position whose offset is fixed at construction and never shifts with document edits.
 */
package ch.abacus.lib.swing.text;

import javax.swing.text.Position;

public class FinalPosition implements Position {
	private final int mOffset;

	public FinalPosition(final int offset) {
		mOffset = offset;
	}

	@Override
	public int getOffset() {
		return mOffset;
	}
}
