package ch.abacus.lib.swing.util;

import java.awt.Component;
import java.awt.Container;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.ListModel;
import javax.swing.RootPaneContainer;
import javax.swing.event.ListDataListener;

public class ComponentUtil {

	/**
	 * Walks up the parent chain starting with comp itself and returns the first RootPaneContainer
	 * found. Returns null when comp is null or no ancestor is one.
	 */
	public static RootPaneContainer findRootPaneContainer(Component comp) {
		while (comp != null) {
			if (comp instanceof RootPaneContainer) {
				return (RootPaneContainer) comp;
			}
			comp = comp.getParent();
		}

		return null;
	}
	
	/**
	 * Creates a ListModel for a normal java.util List object.
	 * @param c List object
	 * @return ListModel for List
	 */
	public static ListModel<?> readOnlyListModel(final List<?> c) {
		return new ListModel<>() {
			@Override
			public int getSize() {
				return c.size();
			}
			@Override
			public Object getElementAt(int index) {
				return c.get(index);
			}
			@Override
			public void addListDataListener(ListDataListener l) {
				// we do not support it as we do not change data
			}
			@Override
			public void removeListDataListener(ListDataListener l) {
			}
		};
	}
	public static Locale getLocale(@Nullable Component c) {
		return c == null ? Locale.getDefault() : c.getLocale();
	}
	
	/**
	 * Searches depth-first. Each child is compared before its own descendants, and an earlier
	 * sibling's whole subtree is searched before later siblings. The root itself is never compared
	 * with name.
	 */
	@Nullable
	public static Component findComponentByName(@Nullable Component root, @Nonnull String name) {
		if (root instanceof Container) {
			for (Component c : ((Container)root).getComponents()) {
				if (c != null) {
					if (name.equals(c.getName())) {
						return c;
					} else {
						Component result = findComponentByName(c, name);
						if (result != null) {
							return result;
						}
					}
				}
			}
		}

		return null;
	}
	
	/**
	 * Adds the components depth-first, each one before its children, and nested containers are
	 * added themselves. The starting container is not added, and entries already in the collection
	 * are not checked, so duplicates are kept.
	 */
	@Nonnull
	public static <T extends List<Component>> T collectComponents(Container container, @Nonnull T collection) {
		for (Component component : container.getComponents()) {
			collection.add(component);
			if (component instanceof Container) {
				collectComponents((Container)component, collection);
			}
		}
		return collection;
	}
	
	/**
	 * Iterates the container and subContainers (childs, subChilds ...) and acts on each component
	 * @param container component to start iterating
	 * @param acceptable component acceptable
	 */
	public static void forEachComponent(@Nullable Container container, @Nonnull Consumer<Component> acceptable) {
		// A null container does nothing. The container passed in is never given to the consumer,
		// only its descendants are.
		if (container != null) {
			for (Component component : container.getComponents()) {
				acceptable.accept(component);
				if (component instanceof Container subContainer) {
					forEachComponent(subContainer, acceptable);
				}
			}
		}
	}

}
