package ch.abacus.lib.swing.logview;

import ch.abacus.java.StringUtil;

import java.awt.Color;

/**
 * One line of a LogViewModel: its text and an optional color (null paints in the foreground color).
 */
public class LineInfo
  {
  /**
   * Both fields are final, so a line never changes after it is handed to the view.
   */
  private final String mLine;
  private final Color mColor;

  public LineInfo(final String line, final Color color)
    {
    mLine = line;
    mColor = color;
    }

  public String getLine()
    {
    return mLine;
    }

  public Color getColor()
    {
    return mColor;
    }

  /**
   * Part of the line, clamped to its length, so an end of Integer.MAX_VALUE means to the end.
   */
  public String substring(final int start, final int end)
    {
    return StringUtil.substring(mLine, start, end);
    }
  }
