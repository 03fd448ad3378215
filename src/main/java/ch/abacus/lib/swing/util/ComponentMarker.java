/*
 * Outlines whichever component has keyboard focus with a ComponentDecorator whose color flips on
 * each timer action. The first call creates one shared decorator with yellow and blue colors and
 * starts the timer; later calls find the field set and do nothing.
 */
package ch.abacus.lib.swing.util;

import ch.abacus.lib.swing.AbaSwingTimer;

import java.awt.Color;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.RootPaneContainer;

public class ComponentMarker {


    static ComponentDecorator FOCUS_COMPONENT_DECORATOR;


    /**
     * mark the focused component with a border
     */
    public static synchronized void markFocusedComponent() {

        // Because the method is synchronized, this null check lets only the first call create the
        // decorator and timer.
        if (FOCUS_COMPONENT_DECORATOR == null) {

            FOCUS_COMPONENT_DECORATOR = new ComponentDecorator();

            FOCUS_COMPONENT_DECORATOR.setColors(Color.yellow, Color.blue);


            // On each action the decorator is made the glass pane of the focus owner's root pane
            // container, then it marks the focus owner and flips its color; a null focus owner
            // hides the decorator.
            AbaSwingTimer timer = new AbaSwingTimer(500, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Component comp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();

                    RootPaneContainer rootPaneContainer = ComponentUtil.findRootPaneContainer(comp);

                    if (rootPaneContainer != null) {

                        Component glassPane = rootPaneContainer.getGlassPane();

                        // The decorator replaces any other glass pane that the container had.
                        if (glassPane != FOCUS_COMPONENT_DECORATOR) {
                            rootPaneContainer.setGlassPane(FOCUS_COMPONENT_DECORATOR);
                        }
                    }

                    FOCUS_COMPONENT_DECORATOR.setMarkedComponent(comp);
                    FOCUS_COMPONENT_DECORATOR.toggle();
                }
            });


            timer.start();
        }
    }


}
