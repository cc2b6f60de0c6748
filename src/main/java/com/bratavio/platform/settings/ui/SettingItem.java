/*
 * Mutable holder for one setting row: a fixed name and position plus an enabled flag that can be
 * toggled, with a comparator that orders rows alphabetically by name.
 */
package com.bratavio.platform.settings.ui;

import java.util.Comparator;

public class SettingItem {

	private String name;
	private boolean enabled;
	private int position;

	public SettingItem(String name, boolean enabled, int position) {
		this.name = name;
		this.enabled = enabled;
		this.position = position;
	}

	// *****************************************************************************************
	// Properties

	public String getName() {
		return name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getPosition() {
		return position;
	}

	// *****************************************************************************************
	// Comparator for comparing item names

	public static final Comparator<SettingItem> NAME_COMPARATOR = new Comparator<SettingItem>() {

		@Override
		public int compare(SettingItem lhs, SettingItem rhs) {
			// String.compareTo is case-sensitive, so "Zebra" sorts before "apple"; a null name on
			// either item throws NullPointerException.
			int result = lhs.getName().compareTo(rhs.getName());
			return result;
		}
	};

}
