/*
 * Menu bar that can confine its key bindings to focus inside one chosen component, and can disable
 * itself while saving and later restoring its children's enabled states through
 * ComponentEnabledState.
 */
package ch.abacus.lib.swing.components;

import ch.abacus.lib.swing.util.ComponentEnabledState;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JMenuBar;
import javax.swing.KeyStroke;

public class JAbaMenuBar extends JMenuBar
{
	private Component mExclusiveKeyBindingComponent;
	private ArrayList<ComponentEnabledState> mDisabledComponents;

	@Override
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
	{
		// Bindings run only if the focus owner is the exclusive component or lies inside it; with
		// no focus owner or focus elsewhere the keystroke is not consumed here.
		if (mExclusiveKeyBindingComponent != null)
		{
			Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            while (c != null)
            {
				if (c == mExclusiveKeyBindingComponent)
                {
					return super.processKeyBinding(ks, e, condition, pressed);
				}
                c = c.getParent();
			}
			return false;
		}
		else
		{
			return super.processKeyBinding(ks, e, condition, pressed);
		}
	}

	public Component getExclusiveKeyBindingComponent()
	{
		return mExclusiveKeyBindingComponent;
	}

	public void setExclusiveKeyBindingComponent(Component exclusiveKeyBindingComponent)
	{
		this.mExclusiveKeyBindingComponent = exclusiveKeyBindingComponent;
	}


	public void setDisabled(boolean value)
	{
		// Equal values are ignored, so a second disable cannot overwrite the saved child states;
		// re-enabling without a saved list, e.g. after a plain setEnabled(false), only enables the
		// bar.
		if (isDisabled() != value)
		{
			if (value)
			{
				mDisabledComponents = ComponentEnabledState.disableChildren(this);
				setEnabled(false);
			}
			else
			{
				if (mDisabledComponents != null)
				{
					setEnabled(true);
					ComponentEnabledState.restoreChildren(mDisabledComponents);
					mDisabledComponents = null;
				}
				else
				{
					setEnabled(true);
				}
			}
		}
	}

	public boolean isDisabled()
	{
		return !isEnabled();
	}

}
