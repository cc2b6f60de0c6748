/*
 * Backs a RecyclerView settings list: callers fill the adapter with SettingsItem rows, each row's
 * getViewType returns an integer that createHolder maps to a layout and a SettingsViewHolder
 * subclass, and bindHolder copies the row's text, switch or spinner state, enabled flag and
 * highlight onto that holder. Item ids double as stable RecyclerView ids and as the key for
 * lookup, removal and enabling by id. Row taps come back to the adapter's onClick through the
 * holder stored as the row view's tag, which resolves the current position and forwards it to the
 * registered OnItemClickListener. Spinner rows take over their own row taps, and ad rows build and
 * show an ad into their container on each bind.
 */
package com.bratavio.platform.settings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.list.ListItem;
import com.bratavio.platform.ui.R;
import com.bratavio.platform.utils.IntruderHelper;
import com.bratavio.platform.views.DividerItemDecoration;
import com.bratavio.sdk.ads.AdSizeHolder;
import com.bratavio.sdk.ads.BaseAd;

import java.util.ArrayList;

/**
 * The adapter is itself the click listener handed to every holder in bindHolder, and the getItem
 * override below satisfies DividerAdapter by returning the SettingsItem at a position.
 */
public class SettingsListAdapter extends RecyclerView.Adapter implements View.OnClickListener, DividerItemDecoration.DividerAdapter {
    public static final int rootViewId = R.id.root;

    /**
     * Base row model. The id drives equality, stable ids and every by-id method of the adapter,
     * while enabled, highlighted and hideArrow are read at bind time or when a subclass picks its
     * view type.
     */
    public abstract static class SettingsItem extends ListItem {
        public boolean hideArrow;

        public boolean highlighted;
        public boolean enabled;
        protected final int id;

        abstract public int getViewType();

        /**
         * highlighted and hideArrow start false; the one-argument constructor passes enabled as
         * true.
         */
        public SettingsItem(int id, boolean enabled) {
            this.id = id;
            this.highlighted = false;
            this.enabled = enabled;
            this.hideArrow = false;
        }

        public SettingsItem(int id) {
            this(id, true);
        }

        public SettingsItem setHideArrow(boolean hide) {
            hideArrow = hide;
            return this;
        }

        public SettingsItem setHighlighted(boolean highlighted) {
            this.highlighted = highlighted;
            return this;
        }

        public int getId() {
            return id;
        }

        @Override
        public boolean equals(Object o) {
            // Compares only ids here, so two different row kinds with the same id are equal at
            // this level; subclasses add their own fields on top of this check.
            return this == o || (o instanceof SettingsItem && id == ((SettingsItem) o).id);
        }

        /**
         * Mirrors the value into ListItem's selected state, and setSelected below routes back
         * here, so enabled and selected stay equal whichever setter is used.
         */
        public SettingsItem setEnabled(boolean enabled) {
            this.enabled = enabled;
            super.setSelected(enabled);
            return this;
        }

        @Override
        public ListItem setSelected(boolean selected) {
            return setEnabled(selected);
        }
    }

    static public class SingleTextItem extends SettingsItem {
        public String title;

        public SingleTextItem(int id, String title) {
            super(id);
            this.title = title;
        }

        public SingleTextItem(int id, String title, boolean enabled) {
            super(id, enabled);
            this.title = title;
        }

        @Override
        public int getViewType() {
            // hideArrow picks the layout: false gives 0, which createHolder inflates as
            // list_item_single_text_right_arrow, and true gives 12, the plain
            // list_item_single_text.
            return (hideArrow ? 12 : 0);
        }

        @Override
        public boolean equals(Object o) {
            // Requires matching id, a SingleTextItem argument and equal titles; a null title on
            // this object makes the comparison throw NullPointerException.
            return this == o || (super.equals(o) && o instanceof SingleTextItem && title.equals(((SingleTextItem) o).title));
        }
    }

    static public class HeaderSingleTextItem extends SingleTextItem {
        public HeaderSingleTextItem(int id, String title) {
            super(id, title);
            // Writes ListItem's fields directly rather than calling setSelected, which here is
            // overridden to change enabled; the header is marked selected and not selectable
            // without touching enabled.
            selected = true;
            selectable = false;
        }

        @Override
        public int getViewType() {
            return 10;
        }
    }

    static public class DoubleTextItem extends SingleTextItem {
        public String subtitle;

        public DoubleTextItem(int id, String title, String subtitle) {
            super(id, title);
            this.subtitle = subtitle;
        }

        public DoubleTextItem(int id, String title, String subtitle, boolean enabled) {
            super(id, title, enabled);
            this.subtitle = subtitle;
        }

        @Override
        public int getViewType() {
            // Same scheme as the single-text row: 3 inflates the right-arrow double-text layout,
            // 13 the plain one.
            return (hideArrow ? 13 : 3);
        }

        @Override
        public boolean equals(Object o) {
            return this == o || (super.equals(o) && o instanceof DoubleTextItem && subtitle.equals(((DoubleTextItem) o).subtitle));
        }
    }

    static public class SpannableTextItem extends SingleTextItem {
        public SpannableString text;

        public SpannableTextItem(int id, String title, SpannableString text) {
            super(id, title);
            this.text = text;
        }

        @Override
        public int getViewType() {
            // Always 6, so hideArrow has no effect; createHolder pairs 6 with
            // list_item_double_text but binds it through SpannableTextHolder so the styled text is
            // kept.
            return 6;
        }

        @Override
        public boolean equals(Object o) {
            // A null text on this object makes the comparison throw NullPointerException.
            return this == o || (super.equals(o) && o instanceof SpannableTextItem && text.equals(((SpannableTextItem) o).text));
        }
    }

    static public class HeaderDoubleTextItem extends DoubleTextItem {
        public HeaderDoubleTextItem(int id, String title, String subtitle) {
            super(id, title, subtitle);
            selected = true;
            selectable = false;
        }

        @Override
        public int getViewType() {
            return 11;
        }
    }

    static public class SwitchItem extends SingleTextItem {
        /**
         * Package-private and false by default; when true, SwitchHolder gives the checkbox its own
         * click handling instead of letting the row take the tap.
         */
        boolean clickable = false;

        public boolean checked;

        public SwitchItem(int id, String title, boolean checked) {
            super(id, title);
            this.checked = checked;
        }

        public SwitchItem(int id, String title, boolean checked, boolean enabled) {
            super(id, title, enabled);
            this.checked = checked;
        }

        @Override
        public int getViewType() {
            // Always 15 whatever hideArrow or clickable hold.
            return 15;
        }

        @Override
        public boolean equals(Object o) {
            return this == o || (super.equals(o) && o instanceof SwitchItem && checked == ((SwitchItem) o).checked);
        }
    }

    static public class DoubleTextSwitchItem extends DoubleTextItem {
        boolean clickable = false;

        public boolean checked;

        public DoubleTextSwitchItem(int id, String title, String subtitle, boolean checked) {
            super(id, title, subtitle);
            this.checked = checked;
        }

        public DoubleTextSwitchItem(int id, String title, String subtitle, boolean checked, boolean enabled) {
            super(id, title, subtitle, enabled);
            this.checked = checked;
        }

        @Override
        public int getViewType() {
            // clickable selects the layout: true gives 4 (switch with right arrow), false gives 14
            // (plain switch).
            return (clickable ? 4 : 14);
        }

        @Override
        public boolean equals(Object o) {
            return this == o || (super.equals(o) && o instanceof DoubleTextSwitchItem && checked == ((DoubleTextSwitchItem) o).checked);
        }
    }

    static public class SingleTextSpinnerItem extends SingleTextItem {
        /**
         * Given to the spinner on every bind; it receives the user's selections for this row.
         */
        final AdapterView.OnItemSelectedListener onItemSelectedListener;
        public final ArrayAdapter<String> adapter;
        public int selectedPosition;

        /**
         * The adapter is built once per item on the application context, so every bind of this row
         * reuses the same adapter; selectedPosition is applied to the spinner at bind time, so
         * callers update it to keep a choice across rebinding.
         */
        public SingleTextSpinnerItem(int id, String title, String[] elements, int selectedPosition, AdapterView.OnItemSelectedListener onItemSelectedListener, boolean enabled) {
            super(id, title, enabled);
            this.selectedPosition = 0;
            this.adapter = new StringSpinnerAdapter(ApplicationManager.getAppContext(), R.layout.dropdown_item_single_text_temp, R.id.tvTitle, elements);
            adapter.setDropDownViewResource(R.layout.dropdown_item_single_text_temp);
            this.selectedPosition = selectedPosition;
            this.onItemSelectedListener = onItemSelectedListener;
        }

        @Override
        public int getViewType() {
            return 7;
        }
    }

    static public class DoubleTextSpinnerItem extends DoubleTextItem {
        final AdapterView.OnItemSelectedListener onItemSelectedListener;
        public final ArrayAdapter<String> adapter;
        public int selectedPosition;

        /**
         * Same construction as SingleTextSpinnerItem, with a subtitle added.
         */
        public DoubleTextSpinnerItem(int id, String title, String subtitle, String[] elements, int selectedPosition, AdapterView.OnItemSelectedListener onItemSelectedListener, boolean enabled) {
            super(id, title, subtitle, enabled);
            this.selectedPosition = 0;
            this.adapter = new StringSpinnerAdapter(ApplicationManager.getAppContext(), R.layout.dropdown_item_single_text_temp, R.id.tvTitle, elements);
            adapter.setDropDownViewResource(R.layout.dropdown_item_single_text_temp);
            this.selectedPosition = selectedPosition;
            this.onItemSelectedListener = onItemSelectedListener;
        }

        @Override
        public int getViewType() {
            return 16;
        }
    }

    /**
     * Header holders ignore highlighting, so a header's title keeps the text appearance its layout
     * defines.
     */
    static public class HeaderDoubleTextHolder extends DoubleTextHolder {
        public HeaderDoubleTextHolder(View view) {
            super(view);
        }

        @Override
        public void setHighlighted(boolean highlighted) {
        }
    }

    static public class HeaderSingleTextHolder extends SingleTextHolder {
        public HeaderSingleTextHolder(View view) {
            super(view);
        }

        @Override
        public void setHighlighted(boolean highlighted) {
        }
    }

    static public class SingleTextHolder extends SettingsViewHolder {
        public final TextView titleView;

        public SingleTextHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tvTitle);
        }

        @Override
        public void setHighlighted(boolean highlighted) {
            // Switches the title between the Title2 style when highlighted and Title1 otherwise;
            // the holder is reused across rows, so both branches are needed to undo an earlier
            // highlight.
            if (highlighted)
                titleView.setTextAppearance(titleView.getContext(), R.style.QhWidget_TextAppearance_Title2);
            else
                titleView.setTextAppearance(titleView.getContext(), R.style.QhWidget_TextAppearance_Title1);
        }

        @Override
        public void bind(SettingsItem item, View.OnClickListener itemClickListener) {
            final SingleTextItem singleTextItem = (SingleTextItem) item;
            titleView.setText(singleTextItem.title);
            // Storing the holder as the tag lets the adapter's onClick recover it and ask for its
            // current adapter position.
            itemView.setTag(this);
            itemView.setOnClickListener(itemClickListener);
        }

        @Override
        public void setEnabledState(boolean enabled) {
            // Besides the title, the row view's selected state follows enabled.
            titleView.setEnabled(enabled);
            itemView.setSelected(enabled);
        }
    }

    static public class DoubleTextHolder extends SingleTextHolder {
        public final TextView descriptionView;

        public DoubleTextHolder(View view) {
            super(view);
            descriptionView = (TextView) view.findViewById(R.id.tvDescription);
        }

        @Override
        public void bind(SettingsItem item, View.OnClickListener itemClickListener) {
            super.bind(item, itemClickListener);
            final DoubleTextItem doubleTextItem = (DoubleTextItem) item;
            descriptionView.setText(doubleTextItem.subtitle);
        }

        @Override
        public void setEnabledState(boolean enabled) {
            super.setEnabledState(enabled);
            descriptionView.setEnabled(enabled);
        }
    }

    static public class SpannableTextHolder extends SingleTextHolder {
        public final TextView subtitleView;

        public SpannableTextHolder(View view) {
            super(view);
            subtitleView = (TextView) view.findViewById(R.id.tvDescription);
        }

        @Override
        public void bind(SettingsItem item, View.OnClickListener itemClickListener) {
            super.bind(item, itemClickListener);
            final SpannableTextItem spannableTextItem = (SpannableTextItem) item;
            subtitleView.setText(spannableTextItem.text);
        }

        @Override
        public void setEnabledState(boolean enabled) {
            super.setEnabledState(enabled);
            subtitleView.setEnabled(enabled);
        }
    }

    /**
     * Used for view type 15 rows and for types 1 and 2 in createHolder.
     */
    static public class SwitchHolder extends SingleTextHolder {
        public final CompoundButton checkBox;

        public SwitchHolder(View view) {
            super(view);
            checkBox = (CompoundButton) view.findViewById(R.id.cbSelected);
        }

        @Override
        public void bind(SettingsItem item, View.OnClickListener itemClickListener) {
            super.bind(item, itemClickListener);
            // Only a SwitchItem updates the checkbox; any other item leaves the checkbox as the
            // previous bind left it.
            if (item instanceof SwitchItem) {
                final SwitchItem switchItem = (SwitchItem) item;
                checkBox.setChecked(switchItem.checked);
                // A clickable checkbox stops copying the row's pressed state and tags itself with
                // the holder, so a tap on it reaches the adapter's onClick exactly like a row tap;
                // otherwise it mirrors the row, drops its own listener and tag, and the row
                // handles the tap.
                if (((SwitchItem) item).clickable) {
                    checkBox.setDuplicateParentStateEnabled(false);
                    checkBox.setTag(this);
                    checkBox.setOnClickListener(itemClickListener);
                    checkBox.setClickable(true);
                } else {
                    checkBox.setDuplicateParentStateEnabled(true);
                    checkBox.setTag(null);
                    checkBox.setOnClickListener(null);
                    checkBox.setClickable(false);
                }
            }
        }

        @Override
        public void setEnabledState(boolean enabled) {
            super.setEnabledState(enabled);
            checkBox.setEnabled(enabled);
        }
    }

    /**
     * Spinner rows replace the adapter's row click handling with their own onClick, which opens
     * the spinner.
     */
    static public class SingleTextSpinnerHolder extends SingleTextHolder implements View.OnClickListener {
        public final Spinner spinner;

        public SingleTextSpinnerHolder(View view) {
            super(view);
            this.spinner = (Spinner) view.findViewById(R.id.spItems);
        }

        @Override
        public void bind(SettingsItem item, View.OnClickListener itemClickListener) {
            super.bind(item, itemClickListener);
            final SingleTextSpinnerItem singleTextItem = (SingleTextSpinnerItem) item;
            // The adapter, listener and selection are reapplied on every bind because the holder
            // may have shown another spinner row before.
            spinner.setAdapter(singleTextItem.adapter);
            spinner.setOnItemSelectedListener(singleTextItem.onItemSelectedListener);
            spinner.setSelection(singleTextItem.selectedPosition);
            // Overwrites the listener and tag set by super.bind: row taps now reach this holder's
            // onClick, and the tag holds the item rather than the holder, so the adapter's
            // OnItemClickListener is not called for this row.
            launchRowClicks();
            itemView.setTag(item);
        }

        private void launchRowClicks() {
            itemView.setOnClickListener(this);
        }

        @Override
        public void setEnabledState(boolean enabled) {
            super.setEnabledState(enabled);
            spinner.setEnabled(enabled);
        }

        // A tap on the row opens the spinner while the item is enabled
        @Override
        public void onClick(View v) {
            // The tag is the item set at the end of bind, so the enabled check uses the item's
            // current flag.
            SingleTextSpinnerItem item = (SingleTextSpinnerItem) v.getTag();
            if (item.enabled)
                spinner.performClick();
        }
    }

    /**
     * Serves view types 4, 5 and 14; the checkbox logic matches SwitchHolder but the cast here
     * expects a DoubleTextSwitchItem.
     */
    static public class DoubleTextSwitchHolder extends DoubleTextHolder {
        public final CompoundButton checkBox;

        public DoubleTextSwitchHolder(View view) {
            super(view);
            checkBox = (CompoundButton) view.findViewById(R.id.cbSelected);
        }

        @Override
        public void bind(SettingsItem item, View.OnClickListener itemClickListener) {
            super.bind(item, itemClickListener);
            final DoubleTextSwitchItem doubleTextSwitchItem = (DoubleTextSwitchItem) item;
            checkBox.setChecked(doubleTextSwitchItem.checked);
            // Same clickable branches as SwitchHolder: a clickable checkbox forwards its own taps
            // to the adapter with this holder as tag, otherwise it mirrors the row and the row
            // takes the tap.
            if (((DoubleTextSwitchItem) item).clickable) {
                checkBox.setDuplicateParentStateEnabled(false);
                checkBox.setTag(this);
                checkBox.setOnClickListener(itemClickListener);
                checkBox.setClickable(true);
            } else {
                checkBox.setDuplicateParentStateEnabled(true);
                checkBox.setTag(null);
                checkBox.setOnClickListener(null);
                checkBox.setClickable(false);
            }
        }

        @Override
        public void setEnabledState(boolean enabled) {
            super.setEnabledState(enabled);
            checkBox.setEnabled(enabled);
        }
    }

    static public class DoubleTextSpinnerHolder extends DoubleTextHolder implements View.OnClickListener {
        public final Spinner spinner;

        public DoubleTextSpinnerHolder(View view) {
            super(view);
            this.spinner = (Spinner) view.findViewById(R.id.spItems);
        }

        @Override
        public void bind(SettingsItem item, View.OnClickListener itemClickListener) {
            super.bind(item, itemClickListener);
            DoubleTextSpinnerItem doubleTextSpinnerItem = (DoubleTextSpinnerItem) item;
            spinner.setAdapter(doubleTextSpinnerItem.adapter);
            spinner.setOnItemSelectedListener(doubleTextSpinnerItem.onItemSelectedListener);
            spinner.setSelection(doubleTextSpinnerItem.selectedPosition);
            // As in SingleTextSpinnerHolder, this replaces the row's listener and holder tag, so
            // taps go to onClick below instead of the adapter.
            itemView.setOnClickListener(this);
            itemView.setTag(item);
        }

        @Override
        public void setEnabledState(boolean enabled) {
            super.setEnabledState(enabled);
            spinner.setEnabled(enabled);
        }

        // A tap on the row opens the spinner while the item is enabled
        @Override
        public void onClick(View v) {
            DoubleTextSpinnerItem item = (DoubleTextSpinnerItem) v.getTag();
            if (item.enabled)
                spinner.performClick();
        }
    }

    /**
     * Renders the closed spinner with spinner_item and the open list with
     * dropdown_item_single_text, both looking up tvTitle, regardless of the layout ids given to
     * the constructor.
     */
    static public class StringSpinnerAdapter extends ArrayAdapter<String> {
        public StringSpinnerAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when the spinner passes one in and inflates only when it is null;
            // the text and gravity are set on every call, so a reused view shows the right entry.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.spinner_item, parent, false);
            }

            final TextView titleView = (TextView) convertView.findViewById(R.id.tvTitle);
            titleView.setGravity(Gravity.CENTER_HORIZONTAL);
            titleView.setText(getItem(position));
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.dropdown_item_single_text, parent, false);
            }

            final TextView titleView = (TextView) convertView.findViewById(R.id.tvTitle);
            titleView.setGravity(Gravity.CENTER);
            // Copies the left padding into the right, so centered text sits evenly: left 16 and
            // right 0 becomes 16 on both sides.
            titleView.setPadding(titleView.getPaddingLeft(), titleView.getPaddingTop(), titleView.getPaddingLeft(), titleView.getPaddingBottom());
            titleView.setText(getItem(position));
            return convertView;
        }
    }

    /**
     * Ad row; its id still counts as a stable id and is found by the by-id methods like any other
     * row.
     */
    static public class AdItem extends SettingsItem {
        String adUnitId;

        public AdItem(int id, String adUnitId) {
            super(id, true);
            this.adUnitId = adUnitId;
        }

        @Override
        public int getViewType() {
            return 17;
        }

        public String getAdUnitId() {
            return adUnitId;
        }
    }

    /**
     * bindHolder calls bind, then setEnabledState, then setHighlighted, so each subclass must
     * accept that order.
     */
    public static abstract class SettingsViewHolder extends RecyclerView.ViewHolder {
        public SettingsViewHolder(View itemView) {
            super(itemView);
        }

        abstract public void setHighlighted(boolean highlighted);

        abstract public void bind(SettingsItem item, View.OnClickListener clickListener);

        abstract public void setEnabledState(boolean enabled);
    }

    static public interface OnItemClickListener {
        /**
         * Receives the position resolved at tap time, the tapped view (the row or a clickable
         * checkbox), the item at that position and its holder.
         */
        void onItemClick(SettingsListAdapter adapter, int position, View itemView, SettingsItem item, SettingsViewHolder holder);
    }

    private OnItemClickListener clickListener;
    /**
     * List order is the adapter position order; every mutating method below pairs its change with
     * the matching notify call.
     */
    protected final ArrayList<SettingsItem> items;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SettingsViewHolder) holder, position);
    }

    @Override
    public ListItem getItem(int position) {
        return getItemAtPosition(position);
    }

    public SettingsListAdapter() {
        super();
        clickListener = null;
        items = new ArrayList<>();
        // RecyclerView keys rows by getItemId, so each item's id is expected to be unique within
        // the list.
        setHasStableIds(true);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void addItem(SettingsItem item) {
        items.add(item);
        // The new item is last, so with three items it lands at index 3 and only that position is
        // announced.
        notifyItemInserted(items.size() - 1);
    }

    public SettingsItem getItemAt(int position) {
        return items.get(position);
    }

    public SettingsItem getItemAtPosition(int position) {
        return getItemAt(position);
    }

    /**
     * An out-of-range position makes ArrayList.remove throw before any notification is sent.
     */
    public void removeItemAt(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void removeItemById(int id) {
        // Stops at the first match, so only one row is removed when ids repeat; an unknown id
        // changes nothing.
        for (int i = 0; i < items.size(); ++i) {
            if (id == items.get(i).getId()) {
                removeItemAt(i);
                break;
            }
        }
    }

    public void clearItems() {
        items.clear();
        // A full refresh is sent since every position is gone at once.
        notifyDataSetChanged();
    }

    public boolean containsId(int id) {
        return -1 != indexOfId(id);
    }

    public void setItemEnabledAt(int position, boolean enabled) {
        // Writes the field directly, so ListItem's selected state is not changed here; only the
        // row at that position is rebound.
        items.get(position).enabled = enabled;
        notifyItemChanged(position);
    }

    public void setItemEnabledById(int id, boolean enabled) {
        // An unknown id gives index -1, which makes items.get throw IndexOutOfBoundsException.
        setItemEnabledAt(indexOfId(id), enabled);
    }

    public int indexOfId(int id) {
        // Linear scan returning the first index whose id matches, or -1 when none does.
        for (int i = 0; i < items.size(); ++i) {
            if (id == items.get(i).getId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first match, or null when the id is absent.
     */
    public SettingsItem findItemById(int id) {
        for (SettingsItem item : items) {
            if (id == item.getId()) {
                return item;
            }
        }
        return null;
    }

    public SettingsViewHolder createHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        SettingsViewHolder holder = null;
        // Maps each view type from getViewType to a layout and holder class; a type not listed
        // leaves holder null and null is returned.
        switch (viewType) {
            case 10:
                holder = new HeaderSingleTextHolder(inflater.inflate(R.layout.list_header_single_text, parent, false));
                break;
            case 11:
                holder = new HeaderDoubleTextHolder(inflater.inflate(R.layout.list_header_double_text, parent, false));
                break;
            case 12:
                holder = new SingleTextHolder(inflater.inflate(R.layout.list_item_single_text, parent, false));
                break;
            case 13:
                holder = new DoubleTextHolder(inflater.inflate(R.layout.list_item_double_text, parent, false));
                break;
            case 14:
                holder = new DoubleTextSwitchHolder(inflater.inflate(R.layout.list_item_double_text_switch, parent, false));
                break;
            case 15:
                holder = new SwitchHolder(inflater.inflate(R.layout.list_item_single_text_switch, parent, false));
                break;
            case 16:
                holder = new DoubleTextSpinnerHolder(inflater.inflate(R.layout.list_item_double_text_spinner, parent, false));
                break;
            case 7:
                holder = new SingleTextSpinnerHolder(inflater.inflate(R.layout.list_item_single_text_spinner, parent, false));
                break;
            case 3:
                holder = new DoubleTextHolder(inflater.inflate(R.layout.list_item_double_text_right_arrow, parent, false));
                break;
            case 0:
                holder = new SingleTextHolder(inflater.inflate(R.layout.list_item_single_text_right_arrow, parent, false));
                break;
            case 4:
                holder = new DoubleTextSwitchHolder(inflater.inflate(R.layout.list_item_double_text_switch_right_arrow, parent, false));
                break;
            case 5:
                holder = new DoubleTextSwitchHolder(inflater.inflate(R.layout.list_item_double_text_checkbox, parent, false));
                break;
            case 1:
                holder = new SwitchHolder(inflater.inflate(R.layout.list_item_single_text_switch_right_arrow, parent, false));
                break;
            case 2:
                holder = new SwitchHolder(inflater.inflate(R.layout.list_item_single_text_checkbox, parent, false));
                break;
            case 6:
                // Type 6 shares the double-text layout with type 13 but uses SpannableTextHolder
                // so the description keeps its spans.
                holder = new SpannableTextHolder(inflater.inflate(R.layout.list_item_double_text, parent, false));
                break;
            case 17:
                holder = new AdViewHolder(inflater.inflate(R.layout.list_item_ad, parent, false));
                break;
        }

        return holder;
    }

    public void bindHolder(SettingsViewHolder holder, int position) {
        SettingsItem item = items.get(position);
        // Passes this adapter as the click listener, then applies enabled and highlight after bind
        // so they reflect the item's current flags on a reused holder.
        holder.bind(item, this);
        holder.setEnabledState(item.enabled);
        holder.setHighlighted(item.highlighted);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // The tag is the holder stored by SingleTextHolder.bind or by a clickable checkbox.
            SettingsViewHolder holder = (SettingsViewHolder) v.getTag();
            int position = holder.getAdapterPosition();
            // getAdapterPosition returns -1 when the holder is no longer bound to a position, for
            // example during a removal; the size check also skips a position past the end of the
            // list.
            if (-1 != position && position < items.size()) {
                SettingsItem item = items.get(position);
                clickListener.onItemClick(this, position, v, item, holder);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The int id is widened to long; an id of 42 gives stable id 42L.
        return items.get(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        // The item alone decides its layout, so changing a flag like hideArrow only shows after
        // the row is rebound.
        return items.get(position).getViewType();
    }

    /**
     * Inner (non-static) class, so each holder keeps a reference to the adapter that created it;
     * it listens for events of the ad it loads.
     */
    class AdViewHolder extends SettingsViewHolder implements BaseAd.AdEventListener {
        final FrameLayout adContainer;
        BaseAd adLoader;

        AdViewHolder(View itemView) {
            super(itemView);
            adContainer = (FrameLayout) itemView.findViewById(R.id.flContent);
            // The container is made visible here and again in onAdLoaded; a failed load leaves it
            // visible, since onAdFailedToLoad does nothing.
            adContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void setHighlighted(boolean highlighted) {
        }

        @Override
        public void bind(SettingsItem item, View.OnClickListener clickListener) {
            int adWidth = IntruderHelper.getAdWidth(adContainer.getContext());
            // A new loader is built on every bind, sized to the width IntruderHelper reports and a height
            // of 100. If build returns null, no ad is shown and no listener is attached.
            adLoader = new BaseAd.AdBuilder().setAdSize(new AdSizeHolder(adWidth, 100)).setAdType(BaseAd.AdType.NATIVE_EXPRESS).setContainer(adContainer).setAdUnitId(((AdItem) item).getAdUnitId()).build();
            if (adLoader != null) {
                adLoader.setListener(this);
                adLoader.show();
            }
        }

        @Override
        public void setEnabledState(boolean enabled) {
        }

        @Override
        public void onAdLoaded() {
            // Ensures the container is shown once content arrives.
            adContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
        }

        @Override
        public void onAdOpened() {
        }

        @Override
        public void onAdLeftApplication() {
        }

        @Override
        public void onAdClosed() {
        }
    }
}
