/*
 * Working replacement of the maker's own library (not served by any registry),
 * written from its callers in this project.
 */
package org.brametro.handbook.app.gui;

/**
 * The status bar of a main frame, as handed to the frame's panels. The panels of this project call
 * none of its methods, so it declares none.
 */
public interface StatusBarInterface {
}
