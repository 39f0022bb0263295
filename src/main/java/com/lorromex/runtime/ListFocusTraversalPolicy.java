/*
 * Moves focus through a fixed list of components in list order, wrapping at both ends and ignoring
 * the container argument. components must be set and non-empty before use, or the lookups throw.
 */
package com.lorromex.runtime;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.List;

import javax.swing.text.JTextComponent;

final class ListFocusTraversalPolicy extends FocusTraversalPolicy {
    List components;

    public Component getComponentAfter(Container aContainer, Component aComponent) {
        // A component not in the list gives -1, which steps to index 0.
        int index=components.indexOf(aComponent);

        if (index==components.size()-1) {
            index=0;
        } else {
            index++;
        }

        return (Component) components.get(index);
    }

    public Component getComponentBefore(Container aContainer, Component aComponent) {
        int index=components.indexOf(aComponent);

        // A component not in the list gives -1, so like index 0 it wraps to the last entry.
        if (index<=0) {
            index=components.size()-1;
        } else {
            index--;
        }

        return (Component) components.get(index);
    }

    public Component getFirstComponent(Container aContainer) {
        return (Component) components.get(0);
    }

    public Component getLastComponent(Container aContainer) {
        return (Component) components.get(components.size()-1);
    }

    public Component getDefaultComponent(Container aContainer) {
        // Picks the first entry that is not a text component already holding text; for a filled
        // field, an empty field and a button, that is the empty field. The loop stops at the last
        // index, so when all earlier entries are filled, the last entry is returned.
        int index = 0;

        while (index < components.size()-1 && components.get(index) instanceof JTextComponent && ((JTextComponent) components.get(index)).getText().length() > 0) {
            index++;
        }

        if (index == components.size())
            index = 0;

        return (Component) components.get(index);
    }
}
