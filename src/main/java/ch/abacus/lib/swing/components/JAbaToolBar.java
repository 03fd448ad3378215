/*
 * Tool bar that can be disabled together with its children and re-enabled with each child's
 * earlier enabled state restored via ComponentEnabledState.
 */
package ch.abacus.lib.swing.components;

import ch.abacus.lib.swing.util.ComponentEnabledState;

import java.util.ArrayList;

import javax.swing.JToolBar;

public class JAbaToolBar extends JToolBar
{
	private ArrayList<ComponentEnabledState> mDisabledComponents;

	public JAbaToolBar()
	{
		super();
	}

	public JAbaToolBar(int orientation)
	{
		super(orientation);
	}

	public JAbaToolBar(String name)
	{
		super(name);
	}

	public JAbaToolBar(String name, int orientation)
	{
		super(name, orientation);
	}

	public void setDisabled(boolean value)
	{
		// Children are snapshotted before the bar is disabled and restored after it is enabled;
		// clearing the snapshot means it is restored only once.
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
