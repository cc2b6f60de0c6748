package com.bratavio.platform.holders;

/**
 * Encapsulates the current selection and enabled state of a list item.
 */
public class SelectionState {

    public boolean selected;
    public boolean enabled = true;

    @Override
    public boolean equals(Object object) {
        return this == object;
    }

    /**
     * Returns this so calls can be chained after setting selection.
     */
    public SelectionState setSelected(boolean b) {
        this.selected = b;
        return this;
    }
}
