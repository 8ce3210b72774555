package org.calvoro.ui.Components.loading;

/**
 * Declared by the Me tab as its loading drawable; nothing is drawn with it.
 */
public class Circle {
}
