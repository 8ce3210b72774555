package org.calvoro.ui.Components;

/**
 * Declared by the Me tab for its avatar; nothing is drawn with it.
 */
public class AvatarDrawable {
}
