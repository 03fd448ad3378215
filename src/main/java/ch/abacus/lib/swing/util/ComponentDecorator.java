/*
 * Paints two nested outline rectangles around a marked component, in one of two colors chosen by a
 * toggle flag, and draws nothing else. The marked component's screen position is converted into
 * this component's own coordinates, so the outline shows only where the decorator covers that
 * component, as when it is installed as a glass pane. setMarkedComponent shows the decorator only
 * while a component is marked, and toggle flips the color and repaints.
 */
package ch.abacus.lib.swing.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

import javax.annotation.Nullable;
import javax.swing.JComponent;

public class ComponentDecorator extends JComponent {

    private Component mMarkedComponent;

    private boolean mToggle;

    private Color mColorOn = Color.red;

    private Color mColorOff = Color.green;

    public ComponentDecorator() {
    }

    public ComponentDecorator(Component markedComponent, boolean toggle) {

        mMarkedComponent = markedComponent;
        mToggle = toggle;

    }

    /**
     * mark the component with a border in the on or off color
     */
    @Override
    public void paint(Graphics g) {

        // Without a showing marked component nothing is painted, which also avoids asking a
        // component that is not on screen for its screen location.
        if (mMarkedComponent == null || !mMarkedComponent.isShowing()) {
            return;
        }

        Point point;
        Dimension size;

        synchronized (getTreeLock()) {

            point = mMarkedComponent.getLocationOnScreen();

            Point ownLocation = getLocationOnScreen();

            // location relative to this decorator
            point = new Point(point.x - ownLocation.x, point.y - ownLocation.y);

            size = mMarkedComponent.getSize();
        }

        g.setColor(mToggle ? mColorOn : mColorOff);
        // The first rectangle starts one pixel outside the component's left and top edges, the
        // second two pixels outside.
        g.drawRect(point.x - 1, point.y - 1, size.width + 2, size.height + 2);
        g.drawRect(point.x - 2, point.y - 2, size.width + 4, size.height + 4);
    }

    public Color getColorOn() {
        return mColorOn;
    }

    public void setColorOn(Color colorOn) {
        mColorOn = colorOn;
    }

    public Color getColorOff() {
        return mColorOff;
    }

    public void setColors(Color colorOn, Color colorOff) {
        mColorOn = colorOn;
        mColorOff = colorOff;
    }

    public void setColorOff(Color colorOff) {
        mColorOff = colorOff;
    }

    public Component getMarkedComponent() {
        return mMarkedComponent;
    }

    public void setMarkedComponent(@Nullable Component markedComponent) {

        if (mMarkedComponent != markedComponent) {

            mMarkedComponent = markedComponent;

            // Clearing the mark with null hides the decorator; any other component shows it.
            setVisible(mMarkedComponent != null);
        }
    }

    public boolean isToggle() {
        return mToggle;
    }

    public void setToggle(boolean toggle) {
        mToggle = toggle;
    }

    /**
     * switch borderColor and repaint
     */
    public void toggle() {
        mToggle = !mToggle;
        repaint();
    }
}
