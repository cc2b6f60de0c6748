/*
 * Detail-list entry pairing a name, passed to DetailItem, with a changeable checked flag and a
 * fixed id; it always reports item type 0.
 */
package com.bratavio.platform.privacyadvisor.ui.appdetails;

class SettingsToggleItem extends AppDetailFragment.DetailItem {
    private boolean mChecked;
    private final int mId;

    SettingsToggleItem(String name, boolean checked, int id) {
        super(name);
        mChecked = checked;
        mId = id;
    }

    boolean isChecked() {
        return (mChecked);
    }

    void setChecked(boolean checked) {
        mChecked = checked;
    }

    int getId() {
        return (mId);
    }

    @Override
    public int getItemType() {
        return (0);
    }
}
