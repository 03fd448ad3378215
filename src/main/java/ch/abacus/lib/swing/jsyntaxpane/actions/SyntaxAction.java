package ch.abacus.lib.swing.jsyntaxpane.actions;

import jsyntaxpane.util.Configuration;

import javax.swing.Action;

/**
 * An interface for Syntax Actions used in JSyntaxPane. Extends to Action
 * with the addition of being able to config the Action from a Configuration
 * object.
 */
public interface SyntaxAction extends Action {

    /**
     * config an Action given a Configuration object and a property
     * that is to be used to configure this object.  The actual use of the
     * property will depend on the derived class.
     *
     * @param config
     * @param property
     */
    public void config(Configuration config, String property);
}
