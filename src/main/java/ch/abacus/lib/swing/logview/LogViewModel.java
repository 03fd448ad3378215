package ch.abacus.lib.swing.logview;

/**
 * The lines a LogViewPanel shows, handed in by its caller.
 */
public interface LogViewModel
  {
  /**
   * @return the line with that number, or null past the last line
   */
  LineInfo getLineInfo(int line);
  }
