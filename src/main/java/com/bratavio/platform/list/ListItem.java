package com.bratavio.platform.list;

import com.bratavio.platform.holders.SelectionState;

/**
 * A row of a settings style list: its selection state, and whether the user may select it at all.
 */
public class ListItem extends SelectionState {
    public boolean selectable = true;

    @Override
    public ListItem setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }
}
