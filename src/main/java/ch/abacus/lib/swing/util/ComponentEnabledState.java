/*
 * Records a component's enabled flag so that it can be set back later. disableChildren records and
 * then disables each component that ComponentUtil.collectComponents gathers from a container.
 * restoreChildren applies those records to undo it, so the two are used as a pair on the same
 * list.
 */
package ch.abacus.lib.swing.util;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Collections;

import javax.annotation.Nullable;

public class ComponentEnabledState {

    private final Component mComponent;

    private final boolean mOldEnabledState;

    public ComponentEnabledState(Component component, boolean oldEnabledState) {

        mComponent = component;
        mOldEnabledState = oldEnabledState;
    }

    /**
     * Reads the current enabled flag, so it must be created before the component is changed.
     */
    public ComponentEnabledState(Component component) {

        mComponent = component;
        mOldEnabledState = component.isEnabled();
    }


    public Component getComponent() {
        return mComponent;
    }

    public boolean isOldEnabledState() {
        return mOldEnabledState;
    }

    public void restore() {
        mComponent.setEnabled(mOldEnabledState);
    }

    /**
     * disable all children and return the info of the disabled children
     */
    public static ArrayList<ComponentEnabledState> disableChildren(@Nullable Container container) {

        ArrayList<ComponentEnabledState> result = new ArrayList<ComponentEnabledState>();

        // A null container yields an empty list and changes nothing.
        if (container != null) {

            for (Component component : ComponentUtil.collectComponents(container, new ArrayList<Component>())) {
                // The state is recorded before disabling, so restoring gives each component back
                // the flag it had before this call.
                result.add(new ComponentEnabledState(component));
                component.setEnabled(false);
            }
        }

        return result;
    }

    // restores in reverse order; the given list is reversed in place
    public static void restoreChildren(@Nullable ArrayList<ComponentEnabledState> disabledChildren) {

        // A null list is ignored.
        if (disabledChildren != null) {

            Collections.reverse(disabledChildren);

            for (ComponentEnabledState state : disabledChildren) {
                state.restore();
            }
        }
    }
}
