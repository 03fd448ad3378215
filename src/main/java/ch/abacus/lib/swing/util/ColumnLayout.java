/*
 * Arranges a container's components in a grid with a fixed number of columns, where each line is
 * either a row of column cells or one component spanning the full width. addLayoutComponent
 * records each component in mComponentLines in one of three ways: at an explicit "line" or
 * "column,line" constraint, as a full line, or at the next free cell tracked by mCurrentPoint.
 * removeLayoutComponent and removeLine end in invalidateLayout, which trims trailing empty lines
 * and moves that cursor back to just after the last used cell. The three size methods and
 * layoutContainer read the same line list: widths come from the widest component in each column
 * and heights from the tallest component in each line. The variable-column value given to the
 * constructor fixes how leftover width is shared.
 */
package ch.abacus.lib.swing.util;

import ch.abacus.java.CollectionUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Point;
import java.util.ArrayList;

/**
 * Column widths and line heights are recomputed from the components on every size query and
 * layout, so only placement and the settings below are stored.
 */
public class ColumnLayout implements LayoutManager2 {

    /**
     * Mode without a stretching column: each column is as wide as its widest preferred width, and
     * spare width stays unused on the right.
     */
    public final static int NO_VARIABLE_COLUMN = -1;
    /**
     * Mode where every occupied column gets the same width, the usable width less the gaps divided
     * by the column count, whatever the preferred widths are.
     */
    public final static int ADJUST_COLUMNS = -2;
    /**
     * Like ADJUST_COLUMNS, but a column line with exactly one visible component gives that
     * component the whole usable width (see LineItem.getSingleVisible).
     */
    public final static int ADJUST_COLUMNS_OVERLAY_INVISIBLE = -3;

    /**
     * Constraint string that puts a component on its own line spanning all columns.
     */
    public final static String FULL_LINE = "line";

    private int mHgap;

    private int mVgap;

    private final int mColumnCount;

    /**
     * Either a column index from 0 to column count minus one, which takes the width the other
     * columns leave over, or one of the three negative mode constants; it is fixed at
     * construction.
     */
    private final int mVariableColumn;


    /**
     * Indexed by line number. An entry is null for a line reserved by padding but never filled.
     * Placement, removal, the size methods and layoutContainer all share this list.
     */
    private final ArrayList<LineItem> mComponentLines = new ArrayList<LineItem>();


    /**
     * Point(column, line)
     */
    private Point mCurrentPoint;

    /**
     * Extra margin inside the container's own insets, added in every size method and in
     * layoutContainer; getInsets returns this same object, so changes to it apply on the next
     * layout.
     */
    private final Insets mInsets = new Insets(0, 0, 0, 0);

    /**
     * Only the private setBounds applies this cap, so full-width components are never limited by
     * it.
     */
    private boolean mRespectMaximumHeight;

    /**
     * One line of the grid: either a single component in mSingleComponent spanning all columns, or
     * a column-indexed list in mComponents that may contain null gaps. The set methods switch
     * between the two forms, and the no-argument constructor leaves both empty until set(index,
     * component) is called.
     */
    class LineItem {

        private Component mSingleComponent;

        private ArrayList<Component> mComponents;

        public LineItem(Component singleComponent) {
            mSingleComponent = singleComponent;
        }

        public LineItem() {
        }


        /**
         * Works only in ADJUST_COLUMNS_OVERLAY_INVISIBLE mode and returns null in any other mode,
         * when no component is visible, or as soon as a second visible one is found. For example,
         * if only the middle one of three components is visible, it is returned, and
         * layoutContainer then stretches it across the full width.
         */
        public Component getSingleVisible() {

            if (mVariableColumn != ADJUST_COLUMNS_OVERLAY_INVISIBLE) {
                return null;
            }

            Component visibleComponent = null;

            for (Component c : getComponentArray()) {
                if (c != null && c.isVisible()) {
                    if (visibleComponent != null) {
                        return null;
                    }
                    visibleComponent = c;
                }
            }

            return visibleComponent;
        }


        boolean isSingle() {
            return (mSingleComponent != null);
        }

        /**
         * Returns null for an index past the end of the column list, so a short line reads as
         * empty in its trailing columns; the line must be in column form.
         */
        Component get(int index) {
            if (index >= mComponents.size()) {
                return null;
            }
            return mComponents.get(index);
        }

        Component get() {
            return mSingleComponent;
        }

        /**
         * Starts a new list when the line is a full line or has no list yet, drops any single
         * component, then stores the component at the index through CollectionUtil.set.
         */
        void set(int index, Component component) {
            if (mSingleComponent != null || mComponents == null) {
                mComponents = new ArrayList<Component>();
            }
            mSingleComponent = null;
            CollectionUtil.set(mComponents, index, component);
        }

        void set(Component component) {
            mComponents = null;
            mSingleComponent = component;
        }


        /**
         * Matches by identity in both forms; the list is walked from the end so that removing an
         * entry does not skip the one after it.
         */
        void remove(Component component) {

            if (mSingleComponent == component) {
                mSingleComponent = null;
            }

            if (mComponents != null) {

                for (int i = mComponents.size() -1; i >= 0; i--) {
                    Component c = mComponents.get(i);
                    if (c == component) {
                        mComponents.remove(i);
                    }
                }
            }
        }


        /**
         * Lets invalidateLayout decide whether to trim the line; a column list holding only nulls
         * counts as empty.
         */
        public boolean hasComponent() {

            if (mSingleComponent != null) {
                return true;
            }

            if (mComponents != null) {
                for (Component c : mComponents) {
                    if (c != null) {
                        return true;
                    }
                }

            }

            return false;
        }


        /**
         * Length of the column list including null gaps; valid only in column form, which the
         * assertion checks when assertions are enabled.
         */
        public int size() {
            assert mSingleComponent == null;
            return (mComponents != null ? mComponents.size() : 0);
        }


        /**
         * Returns a new array with the single component, or the column list including its nulls,
         * or an empty array when the line holds neither.
         */
        Component[] getComponentArray() {

            return (mSingleComponent != null ? 
                new Component[]{ mSingleComponent } :
                    (
                        mComponents != null ?
                            mComponents.toArray(new Component[mComponents.size()]) :
                            new Component[0]
                    )
                );
        }
    }


    /**
     * Uses the last column as the variable column, a horizontal gap of 20 and a vertical gap of 5.
     */
    public ColumnLayout(int columnCount) {
        this(columnCount, columnCount - 1, 20, 5);
    }

    /**
     * Uses the last column as the variable column.
     */
    public ColumnLayout(int columncount, int hgap, int vgap) {
        this(columncount, columncount - 1, hgap, vgap);
    }

    public ColumnLayout(int columncount, int variablecolumn, int hgap, int vgap) {

        if (columncount < 1) {
            throw new IllegalArgumentException("columncount must be greater than zero");
        }

        if (variablecolumn < ADJUST_COLUMNS_OVERLAY_INVISIBLE || variablecolumn >= columncount) {
            throw new IllegalArgumentException("variable column must be a valid column or -1 or -2");
        }

        mColumnCount = columncount;
        mVariableColumn = variablecolumn;
        mHgap = hgap;
        mVgap = vgap;
        mCurrentPoint = new Point(0, 0);

    }


    /**
     * respects the maximum height of the components when laying them out
     */
    public boolean isRespectMaximumHeight() {
        return mRespectMaximumHeight;
    }

    /**
     * all components respect their maximum height when laid out
     */
    public void setRespectMaximumHeight(boolean respectMaximumHeight) {
        mRespectMaximumHeight = respectMaximumHeight;
    }


    /**
     * Returns the horizontal gap between components.
     */
    public int getHgap() {
        return mHgap;
    }

    /**
     * Sets the horizontal gap between components.
     */
    public void setHgap(int hgap) {
        this.mHgap = hgap;
    }

    /**
     * Returns the vertical gap between components.
     */
    public int getVgap() {
        return mVgap;
    }

    /**
     * Sets the vertical gap between components.
     */
    public void setVgap(int vgap) {
        this.mVgap = vgap;
    }

    public int getColumnCount() {
        return mColumnCount;
    }

    public int getVariableColumn() {
        return mVariableColumn;
    }


    public Insets getInsets() {
        return mInsets;
    }

    public void setInsets(int top, int left, int bottom, int right) {
        mInsets.top = top;
        mInsets.left = left;
        mInsets.bottom = bottom;
        mInsets.right = right;
    }


    /**
     * Adds the specified component to the layout, using the specified
     * constraint object.  @param comp the component to be added
     */
    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
        // Only null or a String constraint is accepted; the String form decides placement in the
        // other addLayoutComponent.
        synchronized (comp.getTreeLock()) {
            if (constraints != null && !(constraints instanceof String)) {
                throw new IllegalArgumentException("cannot add to layout: constraint must be a string (or null)");
            }
            addLayoutComponent((String) constraints, comp);
        }
    }

    private Component getComponent(Point point) {
        return getComponent(point.x, point.y);
    }

    /**
     * Returns null for lines past the end and for null padding lines; a full line returns its
     * component for any column, so every cell of that line counts as occupied.
     */
    private Component getComponent(int x, int y) {

        if (y >= mComponentLines.size()) {
            return null;
        }

        final LineItem line = mComponentLines.get(y);

        if (line == null) {
            return null;
        }

        return (line.isSingle() ? line.get() : line.get(x));
    }

    private void setComponentLine(int line, LineItem li) {

        CollectionUtil.set(mComponentLines, line, li);
    }

    /**
     * Returns null for negative or out-of-range line numbers as well as for null padding lines.
     */
    private LineItem getComponentLine(int lineNo) {

        if (lineNo >= 0 && lineNo < mComponentLines.size()) {

            return mComponentLines.get(lineNo);
        }
        return null;
    }

    /**
     * Null places the component in the next free cell at mCurrentPoint, FULL_LINE starts a
     * full-width line, and a number or "column,line" string places it at that explicit position
     * without moving mCurrentPoint.
     */
    @Override
    public void addLayoutComponent(String name, Component comp) {

        synchronized (comp.getTreeLock()) {

            if (name == null) {

                // Automatic placement: creates the cursor's line if needed, stores the component
                // in the cursor's column, then advances.
                int lineNo = mCurrentPoint.y;

                // line-position
                LineItem line = getComponentLine(lineNo);

                if (line == null) {

                    line = new LineItem();
                    setComponentLine(lineNo, line);
                }
                line.set(mCurrentPoint.x, comp);

                // next position
                do {
                    // Moves right and wraps to the next line after the last column, repeating
                    // while the cell is occupied. With 3 columns, for example, a cursor at (2,0)
                    // becomes (0,1), and if (0,1) was filled explicitly earlier it moves on to
                    // (1,1).
                    mCurrentPoint.x++;

                    if (mCurrentPoint.x >= mColumnCount) {
                        mCurrentPoint.x = 0;
                        mCurrentPoint.y++;
                    }
                } while (getComponent(mCurrentPoint) != null);

            } else {
                if (FULL_LINE.equals(name)) {
                    // finish according to start position, start with next line
                    if (mCurrentPoint.x != 0) {
                        ++mCurrentPoint.y;
                    }
                    mCurrentPoint.x = 0;
                    // draw full line
                    setComponentLine(mCurrentPoint.y++, new LineItem(comp));

                    // skip occupied positions
                    while (getComponent(mCurrentPoint) != null) {
                        mCurrentPoint.x++;

                        if (mCurrentPoint.x >= mColumnCount) {
                            mCurrentPoint.x = 0;
                            mCurrentPoint.y++;
                        }
                    }
                } else {
                    int pos = name.indexOf(',');
                    int column = -1;
                    int line;

                    if (pos == -1) {

                        try {
                            line = Integer.parseInt(name);
                        } catch (NumberFormatException nfe) {
                            throw new IllegalArgumentException("cannot add to layout: " +
                                    name + " cannot be interpreted as linenumber use a number");
                        }
                    } else {

                        try {
                            column = Integer.parseInt(name.substring(0, pos));
                            line = Integer.parseInt(name.substring(pos + 1));
                        } catch (NumberFormatException nfe) {
                            throw new IllegalArgumentException("cannot add to layout: " +
                                    name + " cannot be interpreted as coordinate, specify something like 1,2");
                        }
                    }

                    if (line < 0) {
                        throw new IllegalArgumentException("cannot add to layout at line " +
                                line + ": line cannot be negative"
                        );
                    }

                    // fill with empty lines, if needed        
                    for (int i = mComponentLines.size(); i <= line; i++) {

                        mComponentLines.add(null);
                    }

                    if (column == -1) {
                        // A line number alone replaces whatever line was at that index, including
                        // components placed there in columns.
                        mComponentLines.set(line, new LineItem(comp));
                    } else {

                        if (column < 0) {
                            throw new IllegalArgumentException("cannot add to layout at column " +
                                    column + ": column cannot be negative");
                        }

                        if (column >= mColumnCount) {
                            throw new IllegalArgumentException("cannot add to layout at column " +
                                    column + ": maximum column is " + (mColumnCount - 1) + " ");
                        }

                        LineItem lineItem = getComponentLine(line);

                        if (lineItem == null) {

                            // A new line briefly holds the component in full-line form, and the
                            // set call below turns it into column form; on an existing full line,
                            // that set drops the full-line component.
                            lineItem = new LineItem(comp);

                            mComponentLines.set(line, lineItem);
                        }

                        // position
                        lineItem.set(column, comp);
                    }
                }
            }
        }
    }

    /**
     * Removes the specified component from the layout.
     *
     * @param comp the component to be removed
     */
    @Override
    public void removeLayoutComponent(Component comp) {

        // Clears the component from every line that holds it, then lets invalidateLayout trim
        // trailing empty lines and reposition the cursor.
        synchronized (comp.getTreeLock()) {
            for (LineItem line : mComponentLines) {
                if (line != null) {
                    line.remove(comp);
                }
            }
            invalidateLayout(null);
        }
    }

    private boolean isVariableColumn(int ix) {
        return (ix == mVariableColumn);
    }

    public boolean isAdjustColumns() {
        return (mVariableColumn == ADJUST_COLUMNS || mVariableColumn == ADJUST_COLUMNS_OVERLAY_INVISIBLE);
    }

    public boolean hasVariableColumn() {
        return (mVariableColumn >= 0);
    }


    /**
     * Determines the minimum size of the <code>target</code> container
     * using this layout manager.
     * <p>This method is called when a container calls its
     * <code>getMinimumSize</code> method. Typically, the layout manager will
     * call the <code>Component.getMinimumSize</code> method on each of
     * its managed components, which will not reflect weights.
     *
     * @param target the container in which to do the layout
     * @return the minimum dimensions to lay out the
     *         subcomponents of the specified container
     * @see Container
     * @see #preferredLayoutSize
     * @see java.awt.Component#getMinimumSize 
     * @see java.awt.Component#invalidate 
     * @see javax.swing.JComponent#getMinimumSize 
     */
    @Override
    public Dimension minimumLayoutSize(Container target) {

        // Column widths are the widest minimum width in each column and line heights the tallest
        // in each line; full lines add to the height and widen the result only when they are wider
        // than all columns together.
        synchronized (target.getTreeLock()) {

            int widths[] = new int[mColumnCount];
            int heights[] = new int[mComponentLines.size()];

            int fullLineWidth = 0;

            for (int i = 0; i < mComponentLines.size(); i++) {

                LineItem line = mComponentLines.get(i);

                if (line != null) {

                    if (!line.isSingle()) {

                        for (int ix = 0; ix < Math.min(line.size(), mColumnCount); ix++) {

                            Component c = line.get(ix);

                            if (c == null) {
                                continue;
                            }

                            Dimension d = c.getMinimumSize();

                            if (d.width > widths[ix]) {
                                widths[ix] = d.width;
                            }

                            if (d.height > heights[i]) {
                                heights[i] = d.height;
                            }
                        }
                    } else {

                        Component c = line.get();

                        Dimension d = c.getMinimumSize();

                        if (d.width > fullLineWidth) {
                            fullLineWidth = d.width;
                        }

                        if (d.height > heights[i]) {
                            heights[i] = d.height;
                        }
                    }
                }
            }

            Dimension dim = new Dimension(0, 0);

            // Adds one gap between each pair of columns; for example, widths 50, 0 and 80 with
            // hgap 20 give 170, because an empty column still counts its gap.
            for (int i = 0; i < widths.length; i++) {
                dim.width += widths[i];
                if (i != 0) {
                    dim.width += mHgap;
                }
            }

            if (fullLineWidth > dim.width) {
                dim.width = fullLineWidth;
            }

            // Adds one vertical gap between each pair of lines; null padding lines count with
            // height 0.
            for (int i = 0; i < heights.length; i++) {
                dim.height += heights[i];
                if (i != 0) {
                    dim.height += mVgap;
                }
            }

            Insets insets = target.getInsets();

            dim.width += insets.left + insets.right + mInsets.left + mInsets.right;
            dim.height += insets.top + insets.bottom + mInsets.top + mInsets.bottom;

            return dim;
        }
    }


    /**
     * Determines the preferred size of the <code>target</code> container
     * using this layout manager, based on the components'
     * preferred sizes.
     *
     * @param target the container in which to do the layout
     * @return the preferred dimensions to lay out the
     *         subcomponents of the specified container
     * @see Container
     * @see #minimumLayoutSize 
     * @see java.awt.Component#getPreferredSize 
     * @see java.awt.LayoutManager
     */
    @Override
    public Dimension preferredLayoutSize(Container target) {


        // Same computation as minimumLayoutSize, but with preferred sizes.
        synchronized (target.getTreeLock()) {


            int widths[] = new int[mColumnCount];
            int heights[] = new int[mComponentLines.size()];

            int fullLineWidth = 0;

            for (int i = 0; i < mComponentLines.size(); i++) {

                LineItem line = mComponentLines.get(i);

                if (line != null) {

                    if (!line.isSingle()) {

                        for (int ix = 0; ix < Math.min(line.size(), mColumnCount); ix++) {

                            Component c = line.get(ix);

                            if (c == null) {
                                continue;
                            }

                            Dimension d = c.getPreferredSize();

                            if (d.width > widths[ix]) {
                                widths[ix] = d.width;
                            }

                            if (d.height > heights[i]) {
                                heights[i] = d.height;
                            }
                        }
                    } else {

                        Component c = line.get();

                        Dimension d = c.getPreferredSize();

                        if (d.width > fullLineWidth) {
                            fullLineWidth = d.width;
                        }

                        if (d.height > heights[i]) {
                            heights[i] = d.height;
                        }
                    }
                }
            }

            Dimension dim = new Dimension(0, 0);

            for (int i = 0; i < widths.length; i++) {
                dim.width += widths[i];
                if (i != 0) {
                    dim.width += mHgap;
                }
            }

            if (fullLineWidth > dim.width) {
                dim.width = fullLineWidth;
            }

            for (int i = 0; i < heights.length; i++) {
                dim.height += heights[i];
                if (i != 0) {
                    dim.height += mVgap;
                }
            }


            Insets insets = target.getInsets();


            dim.width += insets.left + insets.right + mInsets.left + mInsets.right;
            dim.height += insets.top + insets.bottom + mInsets.top + mInsets.bottom;

            return dim;
        }
    }

    @Override
    public Dimension maximumLayoutSize(Container target) {

        // Same computation again, but with maximum sizes.
        synchronized (target.getTreeLock()) {


            int widths[] = new int[mColumnCount];
            int heights[] = new int[mComponentLines.size()];

            int fullLineWidth = 0;

            for (int i = 0; i < mComponentLines.size(); i++) {

                LineItem line = mComponentLines.get(i);

                if (line != null) {

                    if (!line.isSingle()) {

                        for (int ix = 0; ix < Math.min(line.size(), mColumnCount); ix++) {

                            Component c = line.get(ix);

                            if (c == null) {
                                continue;
                            }

                            Dimension d = c.getMaximumSize();

                            if (d.width > widths[ix]) {
                                widths[ix] = d.width;
                            }

                            if (d.height > heights[i]) {
                                heights[i] = d.height;
                            }
                        }
                    } else {

                        Component c = line.get();

                        Dimension d = c.getMaximumSize();

                        if (d.width > fullLineWidth) {
                            fullLineWidth = d.width;
                        }

                        if (d.height > heights[i]) {
                            heights[i] = d.height;
                        }
                    }
                }
            }

            Dimension dim = new Dimension(0, 0);

            for (int i = 0; i < widths.length; i++) {
                dim.width += widths[i];
                if (i != 0) {
                    dim.width += mHgap;
                }
            }

            if (fullLineWidth > dim.width) {
                dim.width = fullLineWidth;
            }

            for (int i = 0; i < heights.length; i++) {
                dim.height += heights[i];
                if (i != 0) {
                    dim.height += mVgap;
                }
            }


            Insets insets = target.getInsets();


            dim.width += insets.left + insets.right + mInsets.left + mInsets.right;
            dim.height += insets.top + insets.bottom + mInsets.top + mInsets.bottom;

            return dim;
        }
    }

    @Override
    public float getLayoutAlignmentX(Container parent) {

        // Both alignments report the center.
        return 0.5f;
    }

    @Override
    public float getLayoutAlignmentY(Container parent) {
        return 0.5f;
    }

    @Override
    public void invalidateLayout(Container target) {

        // cleanup the linestack, remove all empty lines at the end
        if (mComponentLines.size() > 0) {

            // Trims trailing null or empty lines so that the line count and the cursor reflect the
            // last line that still holds a component.
            LineItem line = mComponentLines.get(mComponentLines.size() - 1);

            while (line == null || !line.hasComponent()) {

                mComponentLines.remove(mComponentLines.size() - 1);

                if (mComponentLines.size() == 0) {
                    break;
                }

                line = mComponentLines.get(mComponentLines.size() - 1);
            }
        }

        int line = getLineCount() - 1;
        int column = getColumnCount(line);

        if (column >= getColumnCount()) {

            mCurrentPoint = new Point(0, getLineCount());
        } else {

            if (line < 0) {
                line = 0;
            }
            mCurrentPoint = new Point(column, line);
        }
    }

    // -------------------------------------------------------------------------
    private void setBounds(Component c, int left, int top, int width, int height) {

        if (c == null) {
            return;
        }

        // Caps only the height, at the component's maximum height, when the option is on and that
        // maximum is positive.
        if (mRespectMaximumHeight) {

            Dimension max = c.getMaximumSize();

            if (max != null && max.height > 0) {

                if (max.height < height) {
                    height = max.height;
                }
            }
        }

        c.setBounds(left, top, width, height);
    }

    /**
     * Lays out the specified container using the ColumnLayout layout algorithm.
     *
     * @param target the container in which to do the layout
     * @see java.awt.Container
     * @see java.awt.Container#doLayout
     */
    @Override
    public void layoutContainer(Container target) {

        // The first pass computes column widths and line heights from preferred sizes; the second
        // places components from top to bottom.
        synchronized (target.getTreeLock()) {


            Insets insets = target.getInsets();
            int top = insets.top + mInsets.top;

            int widths[] = new int[mColumnCount];
            int heights[] = new int[mComponentLines.size()];


            int targetWidth = target.getWidth() -
                    insets.right - insets.left - mInsets.right - mInsets.left;

            // Equal share used by the adjust modes; for example, a usable width of 400 with 3
            // columns and hgap 20 gives (400 - 40) / 3 = 120, and the integer division leaves any
            // remainder unused.
            int colWidth = (targetWidth - mHgap * (mColumnCount - 1)) / mColumnCount;

            for (int iy = 0; iy < mComponentLines.size(); iy++) {

                LineItem line = mComponentLines.get(iy);

                if (line != null) {

                    if (!line.isSingle()) {

                        for (int ix = 0; ix < Math.min(line.size(), mColumnCount); ix++) {

                            Component c = line.get(ix);

                            if (c == null) {
                                continue;
                            }

                            Dimension d = c.getPreferredSize();

                            // The variable column keeps width 0 so that the leftover computation
                            // below subtracts nothing for it. Adjust modes give each occupied
                            // column the equal share; otherwise a column gets its widest preferred
                            // width.
                            if (!isVariableColumn(ix)) {

                                widths[ix] = (isAdjustColumns() ? colWidth : Math.max(d.width, widths[ix]));
                            }

                            heights[iy] = Math.max(d.height, heights[iy]);

                        }
                    } else {

                        Component c = line.get();

                        Dimension d = c.getPreferredSize();


                        // A full line takes its component's preferred height.
                        heights[iy] = d.height;

                    }
                }
            }

            // The variable column gets what the other columns and all gaps leave. For example,
            // usable width 400, widths 100, 0 (variable) and 80 with hgap 20 leave 400 - 100 - 20
            // - 20 - 80 = 180. Without a variable column this value is not used.
            int leftWidth = targetWidth;

            if (hasVariableColumn()) {
                for (int i = 0; i < widths.length; i++) {
                    if (i != 0) {
                        leftWidth -= mHgap;
                    }
                    leftWidth -= widths[i];
                }
            }

            for (int iy = 0; iy < mComponentLines.size(); iy++) {

                int left = insets.left + mInsets.left;

                LineItem line = mComponentLines.get(iy);

                if (line != null) {

                    // line with components in columns
                    if (!line.isSingle()) {

                        // A line with one visible component in overlay mode gives it the whole
                        // usable width, bypassing the column grid and the maximum-height cap.
                        Component c = line.getSingleVisible();

                        if (c != null) {

                            // single visible item
                            c.setBounds(left, top, targetWidth, heights[iy]);

                        } else {

                            for (int ix = 0; ix < Math.min(line.size(), mColumnCount); ix++) {

                                c = line.get(ix);

                                // A null cell still advances left by its column width and gap, so
                                // later columns stay aligned with other lines.
                                if (!isVariableColumn(ix)) {

                                    setBounds(c, left, top, widths[ix], heights[iy]);

                                    left += widths[ix] + mHgap;

                                } else {

                                    setBounds(c, left, top, leftWidth, heights[iy]);

                                    left += leftWidth + mHgap;
                                }
                            }
                        }
                    } else {

                        // line with component over all columns

                        Component c = line.get();

                        // Full lines span the usable width and are not capped by
                        // mRespectMaximumHeight.
                        c.setBounds(left, top, targetWidth, heights[iy]);
                    }

                    // Null padding lines are skipped without adding height or gap.
                    top += heights[iy] + mVgap;
                }
            }
        }
    }


    @Override
    public String toString() {
        return getClass().getName() + "[columncount=" + mColumnCount + ",variablecolumn="
            + mVariableColumn + ",hgap=" + mHgap + ",vgap=" + mVgap + "]";
    }

    // -------------------------------------------------------------------------
    public void removeLine(int line) {

        // Later lines shift up one index; an out-of-range index removes nothing, but the cursor is
        // recomputed either way.
        if (line >= 0 && line < mComponentLines.size()) {

            mComponentLines.remove(line);
        }

        invalidateLayout(null);
    }

    /**
     * Returns a new array, which for a column line may contain nulls; out-of-range or null lines
     * give an empty array.
     */
    public Component[] getLine(int line) {

        if (line >= 0 && line < mComponentLines.size()) {

            LineItem lineItem = mComponentLines.get(line);

            if (lineItem != null) {
                return lineItem.getComponentArray();
            }
        }

        return new Component[0];
    }


    public int getLineCount() {

        return mComponentLines.size();
    }

    /**
     * A full line reports the configured column count and a column line its list length including
     * null gaps; invalidateLayout uses this to place the cursor.
     */
    public int getColumnCount(int line) {
        if (line >= 0 && line < mComponentLines.size()) {

            LineItem lineItem = mComponentLines.get(line);

            if (lineItem != null) {

                return (lineItem.isSingle() ? mColumnCount : lineItem.size());
            }
        }

        return 0;

    }
}
