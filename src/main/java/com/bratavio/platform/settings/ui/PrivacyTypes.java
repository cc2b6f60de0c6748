/*
 * Adds four extra row kinds to a settings list adapter, each made of an item model and a matching
 * view holder: coloured single-text rows with an up or down arrow, coloured two-line rows,
 * single-text rows with a button, and four-text rows whose button is switched on or off per item.
 * Each item reports an int view type from 7 to 10, and createHolder maps those ints to holders
 * inflated from matching layouts, handing all other types to the superclass. Every holder's bind
 * calls super.bind first and then casts the item to its own item class, so an item's view type
 * must match its holder. addItem and removeItemsAt change the adapter's items list directly.
 */
package com.bratavio.platform.settings.ui;

import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.settings.R;
import com.bratavio.platform.settings.SettingsListAdapter;

public class PrivacyTypes extends SettingsListAdapter {


    /**
     * Single-text item with a title colour and an arrow state, drawn by ArrowHolder under view
     * type 8.
     */
    public static class ArrowItem extends SingleTextItem {

        public int textColor = Color.BLACK;

        /**
         * ArrowHolder.bind shows the down arrow for 1 and the up arrow for any other value; the
         * default of 1 gives the three-argument constructor a down arrow.
         */
        public int arrowState = 1;

        public ArrowItem(int id, String title, int color) {
            super(id, title);
            this.textColor = color;
        }

        public ArrowItem(int id, String title, int color, int arrowState) {
            super(id, title);
            this.textColor = color;
            this.arrowState = arrowState;
        }


        public int getTextColor() {
            return textColor;
        }

        public int getArrowState() {
            return arrowState;
        }

        @Override
        public int getViewType() {
            // Must equal the createHolder case that builds an ArrowHolder, because that holder's
            // bind casts the item to ArrowItem.
            return 8;
        }

    }

    public static class ArrowHolder extends SingleTextHolder {

        final ImageView arrowView;

        public ArrowHolder(View itemView) {
            super(itemView);
            arrowView = (ImageView) itemView.findViewById(R.id.ivArrow);
        }

        @Override
        public void bind(SettingsItem item, View.OnClickListener listener) {
            super.bind(item, listener);

            // This cast works only because createHolder pairs view type 8 with this holder.
            ArrowItem arrowItem = (ArrowItem) item;
            titleView.setTextColor(arrowItem.getTextColor());

            // State 1 shows the down arrow, any other state the up arrow
            if (arrowItem.getArrowState() == 1) {

                // Through API 22 the one-argument getDrawable is used; newer levels use the
                // overload with a theme, passed null so no theme is applied, and both load from
                // the application context rather than the row's own context.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
                    arrowView.setImageDrawable(ApplicationManager.getAppContext().getResources().getDrawable(R.drawable.ic_arrow_medium_down));
                else
                    arrowView.setImageDrawable(ApplicationManager.getAppContext().getResources().getDrawable(R.drawable.ic_arrow_medium_down, null));
            }
            else {

                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
                arrowView.setImageDrawable(ApplicationManager.getAppContext().getResources().getDrawable(R.drawable.ic_arrow_medium_up));
                else
                    arrowView.setImageDrawable(ApplicationManager.getAppContext().getResources().getDrawable(R.drawable.ic_arrow_medium_up, null));
            }
        }

        @Override
        public void setEnabledState(boolean enabled) {
            super.setEnabledState(enabled);
        }
    }

    /**
     * Two-line item with a title colour, drawn by DoubleTextColouredHolder under view type 9.
     */
    public static class DoubleTextColouredItem extends DoubleTextItem {
        int textColor;

        public DoubleTextColouredItem(int id, String title, String subtitle, int color) {
            super(id, title, subtitle);
            textColor = color;
        }


        public int getTextColor() {
            return textColor;
        }

        @Override
        public int getViewType() {
            return 9;
        }
    }

    public static class DoubleTextColouredHolder extends SettingsListAdapter.DoubleTextHolder {

        public DoubleTextColouredHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(SettingsItem item, View.OnClickListener listener) {
            super.bind(item, listener);

            DoubleTextColouredItem doubleTextItem = (DoubleTextColouredItem) item;
            // Only the title colour is set here; the subtitle keeps whatever the superclass bind
            // gave it.
            titleView.setTextColor(doubleTextItem.getTextColor());
        }

        @Override
        public void setEnabledState(boolean enabled) {
            super.setEnabledState(enabled);
        }
    }

    /**
     * Single-text row with a button under view type 10; the third constructor argument goes to the
     * superclass as the enabled flag.
     */
    public static class StringButtonItem extends SingleTextItem {

        public StringButtonItem(int id, String title, boolean enabled) {
            super(id, title, enabled);
        }

        @Override
        public int getViewType() {
            return 10;
        }
    }

    public static class StringButtonHolder extends SingleTextHolder {

        public final Button button;

        public StringButtonHolder(View itemView) {
            super(itemView);
            button = (Button) itemView.findViewById(R.id.btnCall);
        }

        @Override
        public void bind(SettingsItem item, View.OnClickListener listener) {
            super.bind(item, listener);
            // The button shares the row's click listener, and its tag holds this holder so the
            // listener can get back to the row through getTag().
            button.setOnClickListener(listener);
            button.setTag(this);
        }

        @Override
        public void setEnabledState(boolean enabled) {
            super.setEnabledState(enabled);
            // Disabling the row disables its button too.
            button.setEnabled(enabled);
        }
    }

    /**
     * Adds title2, subtitle2 and enabled3 to the inherited title and subtitle, all read directly
     * by FourTextButtonHolder.bind under view type 7.
     */
    public static class FourTextButtonItem extends DoubleTextItem {
        public String subtitle2;
        /**
         * In bind this flag decides whether the button is active and whether title2 is shown in
         * green or red.
         */
        public boolean enabled3;
        public String title2;

        @Override
        public int getViewType() {
            return 7;
        }


        /**
         * Two items are equal only when super.equals holds and their subtitles match; title2,
         * subtitle2 and enabled3 are not compared.
         */
        @Override
        public boolean equals(Object o)
        {
            if (this == o) {
                return true;
            }
            if (!super.equals(o)) {
                return false;
            }
            if ((o instanceof DoubleTextItem)) {
                return (subtitle.equals(((FourTextButtonItem) o).subtitle));
            }
            return false;
        }

        /**
         * Starts with id 0 and null texts, so the fields must be filled in after construction.
         */
        protected FourTextButtonItem() {
            super(0, null, null);
        }
    }


    public static class FourTextButtonHolder extends SettingsListAdapter.DoubleTextHolder {

        public final Button button;
        public final TextView titleView2;
        public final TextView subtitleView;

        public FourTextButtonHolder(View itemView) {
            super(itemView);

            button = (Button) itemView.findViewById(R.id.btnCall);

            titleView2 = (TextView) itemView.findViewById(R.id.tvAvailable);
            subtitleView = (TextView) itemView.findViewById(R.id.tvMobile);
        }

        @Override
        public void bind(SettingsItem item, View.OnClickListener listener) {
            super.bind(item, listener);

            FourTextButtonItem fourTextItem = (FourTextButtonItem) item;

            titleView2.setText(fourTextItem.title2);
            subtitleView.setText(fourTextItem.subtitle2);


            // Both branches set every button property because holders are recycled: an enabled row
            // rebound to an item with enabled3 false must drop the old listener and tag, not just
            // grey out.
            if(fourTextItem.enabled3) {
                titleView2.setTextColor(Color.GREEN);
                button.setEnabled(true);
                button.setOnClickListener(listener);
                button.setTag(this);
                button.setClickable(true);
            }
            else {
                titleView2.setTextColor(Color.RED);
                button.setEnabled(false);
                button.setOnClickListener(null);
                button.setTag(null);
                button.setClickable(false);
            }

        }

        @Override
        public void setEnabledState(boolean enabled) {
            super.setEnabledState(enabled);
            button.setEnabled(enabled);
        }

        @Override
        public void setHighlighted(boolean enabled) {
            super.setHighlighted(enabled);
            // Highlighting swaps the text appearance of the view showing subtitle2 between two
            // styles.
            if (enabled) {
                subtitleView.setTextAppearance(subtitleView.getContext(), R.style.QhWidget_TextAppearance_Title2);
            } else {
                subtitleView.setTextAppearance(subtitleView.getContext(), R.style.QhWidget_TextAppearance_Title1);
            }
        }
    }




    /**
     * Hands off to createHolder so the view-type mapping is kept in one place.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    @Override
    public SettingsViewHolder createHolder(ViewGroup viewGroup, int viewType) {

        SettingsViewHolder holder = null;
        final LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());

        // Each case must match a getViewType value above; any other type, including the
        // superclass's own, falls to the default branch.
        switch (viewType) {

            case 9:
                // Inflating with the parent but attachToRoot false gives the view the parent's
                // layout params while leaving attachment to the RecyclerView.
                holder = new DoubleTextColouredHolder(layoutInflater.inflate(R.layout.list_item_double_text_coloured, viewGroup, false));
                break;

            case 8:
                holder = new ArrowHolder(layoutInflater.inflate(R.layout.gs_list_item_single_text_arrow, viewGroup, false));
                break;

            case 10:
                holder = new StringButtonHolder(layoutInflater.inflate(R.layout.list_item_string_button, viewGroup, false));
                break;

            case 7:
                holder = new FourTextButtonHolder(layoutInflater.inflate(R.layout.list_item_four_text_button, viewGroup, false));
                break;

            default:
                holder = super.createHolder(viewGroup, viewType);
                break;
        }
        return holder;
    }

    /**
     * Here id is a list position, not an item id: inserting at 2 into five items moves the old
     * items 2 to 4 to positions 3 to 5, and notifyItemInserted with the same index keeps the
     * RecyclerView in step.
     */
    public void addItem(SettingsItem settingsItem, int id) {
        items.add(id, settingsItem);
        notifyItemInserted(id);
    }

    /**
     * Here id is an item id; the loop runs until containsId is false, so every item with that id
     * is removed, and nothing happens when none match.
     */
    public void removeItemsAt(int id) {
        while (containsId(id)) {
            removeItemById(id);
        }
    }
}
