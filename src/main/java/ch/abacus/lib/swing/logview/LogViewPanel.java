/*
 * Shows the lines of a LogViewModel in a custom-painted, scrollable panel and lets the user mark
 * text with the mouse and copy it to the system clipboard. Mouse presses, drags and double or
 * triple clicks turn pixel positions into line and column numbers held in the mark fields.
 * getOrderedMark puts those numbers in order so that paintComponent and the copy action can walk
 * from start to end. A mark is either a stream from one position to another or, with mark columns
 * on, the same column range on every marked line. Callers set the line count through setLineCount,
 * which resizes and repaints the panel; the preferred width grows as painting finds longer lines.
 */
package ch.abacus.lib.swing.logview;

import ch.abacus.java.StringUtil;
import ch.abacus.lib.awt.ColorUtil;
import ch.abacus.lib.awt.SwingUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicGraphicsUtils;

/**
 * Listens to its own ctrl C and ctrl A keyboard actions, and passes itself as the owner when it
 * sets clipboard contents.
 */
public class LogViewPanel
  extends JPanel
  implements ActionListener, ClipboardOwner
  {
  // Attribute:
  private int mLineCount;
  /**
   * Length of the longest line painted so far; it only grows, and it sets the preferred width.
   */
  private int mMaxColumnCount;
  private final LogViewModel mModel;

  /**
   * Mark positions as the mouse set them, anchor first; they may be out of order until
   * getOrderedMark sorts them.
   */
  private int mMarkStartLine;
  private int mMarkStartColumn;
  /**
   * -1 means nothing is marked, and resetMark clears only this field.
   */
  private int mMarkEndLine;
  private int mMarkEndColumn;
  /**
   * True for a column mark: each marked line shares the start and end columns, rather than a
   * stream running from one position to the next.
   */
  private boolean mMarkColumns;
  private Color mMarkColor;

  /**
   * True between press and release; drags move the mark end only while it is set.
   */
  private boolean mIsMarking;

  public LogViewPanel(final LogViewModel model)
    {
    super();

    mModel = model;
    setAutoscrolls(true);
    setFocusable(true);
    setCursor(new Cursor(Cursor.TEXT_CURSOR));
    addMouseMotionListener(new MouseMotionAdapter()
      {
      @Override
      public void mouseDragged(final MouseEvent e)
        {
        // Scrolls a one-pixel rectangle at the pointer into view, so that dragging past the
        // viewport edge scrolls the panel.
        final Rectangle r = new Rectangle(e.getX(), e.getY(), 1, 1);
        LogViewPanel.this.scrollRectToVisible(r);

        if(mIsMarking)
          {
          final FontMetrics fm = getFontMetrics(getFont());
          final int lineHeight = fm.getHeight();
          final int[] ws = fm.getWidths();
          final int columnWidth = ws['M'];
          mMarkEndLine = Math.max(e.getY() / lineHeight, 0);
          mMarkEndColumn = Math.max(e.getX() / columnWidth, 0);

          repaint();
          }
        }
      });
    addMouseListener(new MouseAdapter()
      {
      @Override
      public void mousePressed(final MouseEvent e)
        {
        // Each press drops the old mark, so a drag starts a new one.
        resetMark();
        repaint();
        mIsMarking = true;
        // Only the first press of a click sets the start, so the second press of a double click
        // keeps the position that mouseClicked widens to a word.
        if(e.getClickCount() == 1)
          {
          final FontMetrics fm = getFontMetrics(getFont());
          final int lineHeight = fm.getHeight();
          final int[] ws = fm.getWidths();
          final int columnWidth = ws['M'];
          mMarkStartLine = Math.max(e.getY() / lineHeight, 0);
          mMarkStartColumn = Math.max(e.getX() / columnWidth, 0);
          }
        }

      @Override
      public void mouseReleased(final MouseEvent e)
        {
        mIsMarking = false;
        }

      @Override
      public void mouseClicked(final MouseEvent e)
        {
        switch(e.getClickCount())
          {
          case 1:
            {
            // A plain click leaves nothing marked.
            resetMark();
            repaint();
            break;
            }
          case 2:
            {
            // A negative start can only come through the setters; it clears the mark instead of
            // indexing the line.
            if(mMarkStartLine < 0 || mMarkStartColumn < 0)
              {
              resetMark();
              }
            else
              {
              mMarkEndLine = mMarkStartLine;
              final LineInfo lineInfo = mModel.getLineInfo(mMarkStartLine);
              if(lineInfo != null)
                {
                final String line = lineInfo.getLine();
                if(line != null && line.trim().length() > 0)
                  {
                  // When the click lies past the end of the line, the end column walks left from
                  // the last character to the nearest boundary character while the start stays at
                  // the click column, and getOrderedMark later swaps the two.
                  if(mMarkStartColumn >= line.length())
                    {
                    mMarkEndColumn = line.length() - 1;
                    char c = line.charAt(mMarkEndColumn);
                    while(!isNonSelectionChar(c) && mMarkEndColumn > 0)
                      {
                      mMarkEndColumn--;
                      c = line.charAt(mMarkEndColumn);
                      }
                    }
                  else
                    {
                    // Grows a word both ways from the clicked column. In "foo bar", clicking
                    // column 5 walks the start left to the space at 3 and steps back to 4, then
                    // walks the end right to 7, which marks "bar".
                    mMarkEndColumn = mMarkStartColumn + 1;
                    char c = line.charAt(mMarkStartColumn);
                    while(!isNonSelectionChar(c) && mMarkStartColumn > 0)
                      {
                      mMarkStartColumn--;
                      c = line.charAt(mMarkStartColumn);
                      }
                    // The left walk stops on the boundary character itself, so the start moves one
                    // column right, past it; it stays put only when the walk reached column 0
                    // inside a word.
                    if(isNonSelectionChar(c))
                      {
                      mMarkStartColumn++;
                      }
                    if(mMarkEndColumn < line.length())
                      {
                      c = line.charAt(mMarkEndColumn);
                      // The right walk ends on the first boundary character or at the line length,
                      // so the end column is exclusive.
                      while(!isNonSelectionChar(c))
                        {
                        mMarkEndColumn++;
                        if(mMarkEndColumn >= line.length())
                          {
                          break;
                          }
                        c = line.charAt(mMarkEndColumn);
                        }
                      }
                    }
                  }
                else
                  {
                  resetMark();
                  }
                }
              else
                {
                resetMark();
                }
              }
            repaint();
            break;
            }
          case 3:
            {
            if(mMarkStartLine < 0 || mMarkStartColumn < 0)
              {
              resetMark();
              }
            else
              {
              // A triple click marks the whole clicked line, from column 0 up to
              // Integer.MAX_VALUE.
              mMarkEndLine = mMarkStartLine;
              mMarkStartColumn = 0;
              mMarkEndColumn = Integer.MAX_VALUE;
              }
            repaint();
            break;
            }
          }
        }
      });
    registerKeyboardAction(this, "copy", KeyStroke.getKeyStroke("ctrl C"),
      JComponent.WHEN_IN_FOCUSED_WINDOW);
    registerKeyboardAction(this, "selectAll", KeyStroke.getKeyStroke("ctrl A"),
      JComponent.WHEN_IN_FOCUSED_WINDOW);

    setBackground(UIManager.getColor("TextArea.background"));

    setMarkColor(UIManager.getColor("TextArea.selectionBackground"));
    resetMark();
    }

  /**
   * Word boundaries are whitespace and the characters listed in isSpecialNonSelectionChar;
   * letters, digits and any other character, such as '.' or '_', are part of a word.
   */
  private boolean isNonSelectionChar(final char c)
    {
    return Character.isWhitespace(c) || !(Character.isDigit(c)
        || Character.isLetter(c) || isSpecialNonSelectionChar(c));
    }

  private boolean isSpecialNonSelectionChar(final char c)
    {
    // Returns true for characters not in the list, so only the listed characters become boundaries
    // in isNonSelectionChar.
    return "=-,;\\/+:<>".indexOf(c) == -1;
    }

  @Override
  public void actionPerformed(final ActionEvent e)
    {
    if("copy".equals(e.getActionCommand()))
      {
      final StringBuilder sb = new StringBuilder();
      final int[] mark = getOrderedMark();
      final int markStartLine = mark[0];
      final int markStartColumn = mark[1];
      final int markEndLine = mark[2];
      final int markEndColumn = mark[3];
      if(mMarkColumns)
        {
        // Column mode copies the same column range from each line, one output line per marked
        // line.
        for(int i = markStartLine; i <= markEndLine; ++i)
          {
          final LineInfo line = mModel.getLineInfo(i);
          if(line != null)
            {
            sb.append(line.substring(markStartColumn, markEndColumn)).append("\n");
            }
          else
            {
            // Copying stops at the first index for which the model returns no line, which is how a
            // select all, with its end line at Integer.MAX_VALUE, finishes.
            break;
            }
          }
        }
      else
        {
        for(int i = markStartLine; i <= markEndLine; ++i)
          {
          final LineInfo line = mModel.getLineInfo(i);
          if(line != null)
            {
            if(i == markStartLine)
              {
              // Stream mode copies the first line from the start column to its end (to the end
              // column when it is the last line too), the last line up to the end column, and the
              // lines between in full.
              sb.append(line.substring(markStartColumn, i == markEndLine ? markEndColumn
                  : Integer.MAX_VALUE)).append("\n");
              }
            else if(i == markEndLine)
              {
              sb.append(line.substring(0, markEndColumn)).append("\n");
              }
            else
              {
              sb.append(mModel.getLineInfo(i).getLine()).append("\n");
              }
            }
          else
            {
            break;
            }
          }
        }
      // with nothing marked the clipboard keeps its content
      if(sb.length() > 0)
        {
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(sb
            .toString()), this);
        }
      }
    else if("selectAll".equals(e.getActionCommand()))
      {
      // Sets the fields directly; a stream select all highlights every line whole, and a column
      // select all takes columns 0 to Integer.MAX_VALUE on each line.
      mMarkStartLine = 0;
      mMarkEndLine = Integer.MAX_VALUE;
      mMarkStartColumn = 0;
      mMarkEndColumn = Integer.MAX_VALUE;
      repaint();
      }
    }

  /**
   * Nothing to do when another owner replaces the copied text.
   */
  @Override
  public void lostOwnership(final Clipboard clipboard, final Transferable contents)
    {
    }

  /**
   * Text on a dark mark color is drawn lighter and text on a light one darker, so it stays
   * readable over the mark.
   */
  private Color getMarkForeground(final Color c)
    {
    if(ColorUtil.isDarkColor(mMarkColor))
      {
      return ColorUtil.lightColor(c, 80);
      }
    else
      {
      return ColorUtil.darkColor(c, 80);
      }
    }

  /**
   * markStart -1 draws the line unmarked; markEnd -1 marks from markStart to the end of the panel;
   * otherwise columns markStart up to markEnd are marked. y is the text baseline.
   */
  private void drawLine(final Graphics2D g, final String line, final int y, final int lineHeight,
      final int markStart, final int markEnd, final Color foreground)
    {
    if(markStart == -1)
      {
      g.setColor(foreground);
      BasicGraphicsUtils.drawString(this, g, line, 0, y);
      }
    else if(markEnd == -1)
      {
      // A mark starting at column 0 with no end covers the whole line, with the fill running
      // across the full panel width.
      if(markStart < 1)
        {
        g.setColor(getMarkColor());
        g.fillRect(0, y - lineHeight + 3, getWidth(), lineHeight);
        g.setColor(getMarkForeground(foreground));
        BasicGraphicsUtils.drawString(this, g, line, 0, y);
        }
      else
        {
        final String s1 = StringUtil.substring(line, 0, markStart);
        // An empty prefix here ends the method without drawing anything on this line.
        if(s1.length() == 0)
          {
          return;
          }
        final int startWidth = g.getFontMetrics().stringWidth(s1);
        g.setColor(foreground);
        BasicGraphicsUtils.drawString(this, g, s1, 0, y);
        g.setColor(getMarkColor());
        g.fillRect(startWidth, y - lineHeight + 3, getWidth(), lineHeight);
        final String s2 = StringUtil.substring(line, markStart);
        if(s2.length() > 0)
          {
          g.setColor(getMarkForeground(foreground));
          BasicGraphicsUtils.drawString(this, g, s2, startWidth, y);
          }
        }
      }
    else if(markStart == 0)
      {
      // A mark from column 0 fills behind the first markEnd characters only, then draws the rest
      // of the line unmarked after them.
      final String s1 = StringUtil.substring(line, 0, markEnd);
      final int startWidth = g.getFontMetrics().stringWidth(s1);
      g.setColor(getMarkColor());
      g.fillRect(0, y - lineHeight + 3, startWidth, lineHeight);
      g.setColor(getMarkForeground(foreground));
      BasicGraphicsUtils.drawString(this, g, s1, 0, y);

      final String s2 = StringUtil.substring(line, markEnd);
      if(s2.length() > 0)
        {
        g.setColor(foreground);
        BasicGraphicsUtils.drawString(this, g, s2, g.getFontMetrics().stringWidth(s1), y);
        }
      }
    else
      {
      final String s1 = StringUtil.substring(line, 0, markStart);
      if(s1.length() > 0)
        {
        g.setColor(foreground);
        BasicGraphicsUtils.drawString(this, g, s1, 0, y);
        }
      final String s2 = StringUtil.substring(line, markStart, markEnd);
      // Padding with spaces lets the fill start and end at the marked columns even when the line
      // is shorter than them. For "foo bar" with columns 4 to 7, the fill starts at the width of
      // four characters and spans three more.
      final int startWidth1 = g.getFontMetrics().stringWidth(StringUtil.rightPad(s1, " ",
        markStart));
      final int startWidth2 = g.getFontMetrics().stringWidth(StringUtil.rightPad(s2, " ", markEnd));
      g.setColor(getMarkColor());
      g.fillRect(startWidth1, y - lineHeight + 3, startWidth2 - startWidth1, lineHeight);

      if(s2.length() > 0)
        {
        g.setColor(getMarkForeground(foreground));
        BasicGraphicsUtils.drawString(this, g, s2, g.getFontMetrics().stringWidth(s1), y);
        }

      final String s3 = StringUtil.substring(line, markEnd);
      if(s3.length() > 0)
        {
        g.setColor(foreground);
        BasicGraphicsUtils.drawString(this, g, s3, g.getFontMetrics().stringWidth(s1 + s2), y);
        }
      }
    }

  /**
   * The mark in the order that painting and copying take it: start line, start column, end line,
   * end column.
   */
  private int[] getOrderedMark()
    {
    int markStartLine = mMarkStartLine;
    int markEndLine = mMarkEndLine;
    int markStartColumn = mMarkStartColumn;
    int markEndColumn = mMarkEndColumn;
    // Painting and copying use local copies so the fields keep the drag's anchor; in column mode
    // or on a single line, lines and columns are ordered separately, while in stream mode an upward
    // selection swaps both start and end points together.
    if(mMarkColumns || (markEndLine == markStartLine))
      {
      // The -1 end line is left alone so that an empty mark is never swapped into the start line.
      if(markEndLine != -1 && markEndLine < markStartLine)
        {
        int l = markEndLine;
        markEndLine = markStartLine;
        markStartLine = l;
        }
      if(markEndColumn < markStartColumn)
        {
        int l = markEndColumn;
        markEndColumn = markStartColumn;
        markStartColumn = l;
        }
      }
    else
      {
      if(markEndLine != -1 && markEndLine < markStartLine)
        {
        int l = markEndLine;
        markEndLine = markStartLine;
        markStartLine = l;
        l = markEndColumn;
        markEndColumn = markStartColumn;
        markStartColumn = l;
        }
      }
    return new int[] {markStartLine, markStartColumn, markEndLine, markEndColumn};
    }

  @Override
  protected void paintComponent(Graphics g)
    {
    final Graphics2D g2 = (Graphics2D)g;
    final int[] mark = getOrderedMark();
    final int markStartLine = mark[0];
    final int markStartColumn = mark[1];
    final int markEndLine = mark[2];
    final int markEndColumn = mark[3];

    // Only an opaque panel clears its clip area to the background, because the text is drawn over
    // it without a fill of its own.
    if(isOpaque())
      {
      g.setColor(getBackground());
      final Rectangle r = g.getClipBounds();
      g.fillRect(r.x, r.y, r.width, r.height);
      }

    final FontMetrics fm = SwingUtil.getFontMetrics(this, g.getFont());
    final int lineHeight = fm.getHeight();
    final Color color = getForeground();
    final Rectangle r = g.getClipBounds();
    // Painting starts one line above the clip, because each mark fill runs a few pixels past the
    // bottom of its own line into the next.
    int currentLineNumber = r.y / lineHeight;
    if(currentLineNumber > 0)
      {
      currentLineNumber--;
      }
    int ypos;
    Color c;
    int maxColumnCount = 0;
    while(currentLineNumber < mLineCount)
      {
      final LineInfo lineInfo = mModel.getLineInfo(currentLineNumber);
      ypos = ((currentLineNumber + 1) * lineHeight) - 1;
      c = lineInfo.getColor();
      if(c == null)
        {
        c = color;
        }

      final String line = lineInfo.getLine();
      // With no mark, the end line is -1, so every line takes this unmarked branch.
      if(currentLineNumber > markEndLine)
        {
        drawLine(g2, line, ypos, lineHeight, -1, 0, c);
        }
      else if(currentLineNumber == markStartLine)
        {
        // The start line of a stream running over several lines is marked from the start column to
        // the end of the line.
        if(mMarkColumns || (currentLineNumber == markEndLine))
          {
          drawLine(g2, line, ypos, lineHeight, markStartColumn, markEndColumn, c);
          }
        else
          {
          drawLine(g2, line, ypos, lineHeight, markStartColumn, -1, c);
          }
        }
      else if(currentLineNumber > markStartLine && currentLineNumber < markEndLine)
        {
        if(mMarkColumns)
          {
          drawLine(g2, line, ypos, lineHeight, markStartColumn, markEndColumn, c);
          }
        else
          {
          // A stream marks the lines between its start and end lines whole.
          drawLine(g2, line, ypos, lineHeight, 0, -1, c);
          }
        }
      else if(currentLineNumber == markEndLine)
        {
        if(mMarkColumns || (currentLineNumber == markStartLine))
          {
          drawLine(g2, line, ypos, lineHeight, markStartColumn, markEndColumn, c);
          }
        else
          {
          // The end line of a stream is marked from column 0 up to the end column.
          drawLine(g2, line, ypos, lineHeight, 0, markEndColumn, c);
          }
        }
      else
        {
        drawLine(g2, line, ypos, lineHeight, -1, 0, c);
        }

      if(line.length() > maxColumnCount)
        {
        maxColumnCount = line.length();
        }
      currentLineNumber++;
      // Stops once the next line would begin below the clip.
      if(currentLineNumber * lineHeight > r.height + r.y)
        {
        break;
        }
      }
    // A line longer than any seen before widens the panel; the resize is done later on the event
    // thread, not inside this paint call.
    if(maxColumnCount > mMaxColumnCount)
      {
      mMaxColumnCount = maxColumnCount;
      SwingUtilities.invokeLater(() ->
        {
        updatePreferredSize();
        revalidate();
        repaint();
        });
      }
    }

  /**
   * Only a change in the count resizes and repaints, and only the band of added or removed lines
   * is repainted.
   */
  public void setLineCount(final int count)
    {
    if(count != mLineCount)
      {
      final int oldLineCount = mLineCount;
      mLineCount = count;
      updatePreferredSize();
      revalidate();

      final FontMetrics fm = getFontMetrics(getFont());
      final int lineHeight = fm.getHeight();
      if(oldLineCount < count)
        {
        // Growing from 10 to 15 lines of 16 px repaints from y 159 with height 81.
        repaint(0, oldLineCount * lineHeight - 1, getWidth(), (count - oldLineCount) * lineHeight + 1);
        }
      else
        {
        repaint(0, count * lineHeight - 1, getWidth(), (oldLineCount - count) * lineHeight + 1);
        }
      }
    }

  public long getLineCount()
    {
    return mLineCount;
    }

  public int getMaxColumnCount()
    {
    return mMaxColumnCount;
    }

  private void updatePreferredSize()
    {
    final FontMetrics fm = getFontMetrics(getFont());
    final int lineHeight = fm.getHeight();
    // Width assumes every column is as wide as the widest glyph, while mouse positions use the
    // width of 'M'.
    final int maxCharWidth = fm.getMaxAdvance();
    setPreferredSize(new Dimension(mMaxColumnCount * maxCharWidth, lineHeight * mLineCount));
    }

  public int getMarkStartLine()
    {
    return mMarkStartLine;
    }

  /**
   * The mark setters only store the value; callers must repaint to show it.
   */
  public void setMarkStartLine(final int markStartLine)
    {
    mMarkStartLine = markStartLine;
    }

  public int getMarkStartColumn()
    {
    return mMarkStartColumn;
    }

  public void setMarkStartColumn(final int markStartColumn)
    {
    mMarkStartColumn = markStartColumn;
    }

  public int getMarkEndLine()
    {
    return mMarkEndLine;
    }

  public void setMarkEndLine(final int markEndLine)
    {
    mMarkEndLine = markEndLine;
    }

  public int getMarkEndColumn()
    {
    return mMarkEndColumn;
    }

  public void setMarkEndColumn(final int markEndColumn)
    {
    mMarkEndColumn = markEndColumn;
    }

  public boolean isMarkColumns()
    {
    return mMarkColumns;
    }

  public void setMarkColumns(final boolean markColumns)
    {
    this.mMarkColumns = markColumns;
    // Changing the mark mode repaints at once while the panel is showing.
    if(isShowing())
      {
      repaint();
      }
    }

  /**
   * Keeps the start fields, which double and triple clicks read after the press has reset the
   * mark.
   */
  public void resetMark()
    {
    mMarkEndLine = -1;
    }

  public boolean isMarked()
    {
    return mMarkEndLine != -1;
    }

  public Color getMarkColor()
    {
    return mMarkColor;
    }

  /**
   * Stored without a repaint; the constructor sets it from the look and feel's text area selection
   * color.
   */
  public void setMarkColor(final Color markColor)
    {
    mMarkColor = markColor;
    }
  }
