/*
 * Models the items of a dashboard list (headers, labels and cards), each exposing an id and one of
 * the TYPE constants, created through the static factories. Cards carry grid sizes, keys, an
 * Intent, a removable flag, optional extras and a loaded flag. The detail variant holds a class
 * name, title and subtitle instead. Equality and category lookup look only at the id.
 */
package com.bratavio.platform.dashboard;

import android.content.Intent;
import android.os.Bundle;

abstract public class PrivacyTypes {

	/**
	 * These are the values getType returns, one for each concrete subclass, so callers can tell
	 * item kinds apart without instanceof.
	 */
	public final static int TYPE_HEADER = 0;
	public final static int TYPE_CARD = 1;
	public final static int TYPE_LABEL = 2;

	public abstract int getId();

	public abstract int getType();

	public static PrivacyTypes newHeader(int id, int count) {
		return new HeaderItem(id, count);
	}

	public static PrivacyTypes newLabel(int id, String title) {
		return new LabelItem(id, title);
	}

	/**
	 * This shortest overload defaults removable to false and extras to null; the next one defaults
	 * only extras.
	 */
	public static CardItem newCard(int id, int span_x, int span_y, int cols, int rows, String[] keys, Intent intent) {
		return new CardItem(id, cols, rows, span_x, span_y, keys, intent, false, null);
	}

	public static CardItem newCard(int id, int span_x, int span_y, int cols, int rows, String[] keys, Intent intent, boolean isRemovable) {
		return new CardItem(id, cols, rows, span_x, span_y, keys, intent, isRemovable, null);
	}

	public static CardItem newCard(int id, int span_x, int span_y, int cols, int rows, String[] keys, Intent intent, boolean isRemovable,
			Bundle extras) {
		return new CardItem(id, cols, rows, span_x, span_y, keys, intent, isRemovable, extras);
	}

	/**
	 * Builds a card from a class name and texts. The state goes into rows; spanX, spanY and cols
	 * stay 0 and keys stays null, so callers must not size it by the grid fields.
	 */
	public static CardItem newCardWithDetails(int id, String className, int span_y, String title, String subtitle, Intent intent,
			boolean isRemovable, Bundle extras) {

		return new CardItem(id, className, span_y, title, subtitle, intent, isRemovable, extras);
	}

	/**
	 * A header row whose count is stored as given and returned by getCount, with no range check.
	 */
	public static class HeaderItem extends PrivacyTypes {
		private int count;
		private int id;

		public HeaderItem(int id, int count) {
			this.id = id;
			this.count = count;
		}

		public int getType() {
			return TYPE_HEADER;
		}

		public int getCount() {
			return count;
		}

		public int getId() {
			return id;
		}
	}

	public static class LabelItem extends PrivacyTypes {
		private String title;
		private int id;

		public LabelItem(int id, String title) {
			this.id = id;
			this.title = title;
		}

		public int getId() {
			return id;
		}

		public int getType() {
			return TYPE_LABEL;
		}
	}

	// No. of Cols and Rows
	public static class CardItem extends PrivacyTypes {
		private int spanX;
		private int spanY;
		private int cols;
		private int rows;
		private int id;
		/**
		 * Both constructors start this as false, and only setLoaded changes it afterwards.
		 */
		private boolean loaded;
		@Deprecated
		private String[] tags;
		/**
		 * This field is package-private, unlike its neighbours, so code in this package can read
		 * or replace it directly as well as through getKeys.
		 */
		String[] keys;
		private Intent intent;
		private boolean removable;
		private Bundle extras;
		private String className;
		private String title;
		private String subtitle;

		public CardItem(int id, int spanX, int spanY, int cols, int rows, String[] keys, Intent intent, boolean removable, Bundle extras) {
			this.spanX = spanX;
			this.spanY = spanY;
			this.cols = cols;
			this.rows = rows;
			this.id = id;
			this.intent = intent;
			this.removable = removable;
			this.keys = keys;
			this.extras = extras;
			loaded = false;
		}

		/**
		 * Detail-style card: the state goes into rows; spanX, spanY and cols default to 0 and keys to null.
		 */
		public CardItem(int id, String className, int spanY, String title, String subtitle, Intent intent, boolean removable, Bundle extras) {
			this.className = className;
			this.rows = spanY;
			this.title = title;
			this.subtitle = subtitle;
			this.id = id;
			this.intent = intent;
			this.removable = removable;
			this.extras = extras;
			loaded = false;
		}
		@Override
		public int getType() {
			return TYPE_CARD;
		}

		public int getCols() {
			return cols;
		}

		public int getRows() {
			return rows;
		}

		public int getSpanX() {
			return spanX;
		}

		public int getSpanY() {
			return spanY;
		}

		public String[] getKeys() {
			return keys;
		}

		public boolean isRemovable() {
			return removable;
		}

		public Bundle getExtras() {
			return extras;
		}

		public int getId() {
			return id;
		}

		public Intent getIntent() {
			return intent;
		}

		public boolean isLoaded() {
			return loaded;
		}

		/**
		 * Apart from the deprecated setTags, this is the only setter, so loaded is the one card
		 * state that changes after construction.
		 */
		public void setLoaded(boolean loaded) {
			this.loaded = loaded;
		}

		public String getClassName() {
			return className;
		}

		public String getSubtitle() {
			return subtitle;
		}

		public String getTitle() {
			return title;
		}

		@Deprecated
		public void setTags(String[] tags) {
			this.tags = tags;
		}
	}

	// Maps the item id to its dashboard category, -1 when it has none.
	public int getCategory() {
		// For example, id 7 returns 5, id 20 returns 6, id 3 returns 3, and id 5 matches no case
		// and falls through to -1.
		switch (getId()) {
		case 6:
		case 7:
		case 8:
		case 9:
			return 5;
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
			return 6;
		case 1:
			return 1;
		case 2:
			return 2;
		case 3:
			return 3;
		case 4:
			return 4;

		}
		return -1;
	}

	public boolean equals(Object item) {
		// This compares ids only and ignores the subclass, so a header and a card that share an id
		// are equal. A null or foreign argument fails instanceof and gives false.
		return (item instanceof PrivacyTypes && this.getId() == ((PrivacyTypes) item).getId());
	}

}
