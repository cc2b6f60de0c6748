/*
 * Hosts one content fragment under a custom action bar that shows either a single title or three
 * stacked titles plus a row of menu items, and can put the screen behind a PIN prompt. onCreate
 * picks the layout from intent extras, creates the named fragment in R.id.content, and restores
 * the password flag and extra bundle when the activity is recreated. Callers build ActionItem
 * objects and pass them to addMenuItem, updateMenuItem and removeMenuItem. menuItems is the list
 * of record: each visible item is a view in menuContainer tagged with its id, and overflow items
 * live in a PopupMenu behind a button. The lifecycle methods update shared state in SettingsUtil
 * and PermissionUtil, and onResume launches the PIN screen with request code 0; cancelling it
 * finishes this activity.
 */
package com.bratavio.platform.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.ui.R;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.antitheft.util.SettingsUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BaseActionBarActivity extends FragmentActivity implements View.OnClickListener, FragmentCallback {
    private TextView title1View;
    private TextView title2View;
    private TextView title3View;
    /**
     * savedTitle, savedTitle1 and savedTitle2 record the last non-null arguments of setTitles, and
     * savedActivityTitle the last non-null argument of setTitle. They are updated only while
     * titleLocked is false.
     */
    private String savedTitle;
    private String savedTitle1;
    private String savedTitle2;
    private String savedActivityTitle;
    private boolean usingSetTitle = false;
    private boolean titleLocked = false;
    /**
     * Read from the intent on first creation and from saved state on recreation. When true,
     * onResume asks for the PIN.
     */
    protected boolean passwordProtected = false;
    protected boolean skipPinCheck = false;

    /**
     * List of record for every menu item, visible or overflow. Lookups by id return the first
     * match, and addMenuItem keeps ids unique by replacing an item with the same id instead of
     * adding a second one.
     */
    private ArrayList<ActionItem> menuItems;
    private LinearLayout menuContainer;
    private TextView titleView;
    /**
     * Non-null exactly while the overflow button sits in menuContainer. createOverflowButton sets
     * it, and removeMenuItem and clearActionBar reset it to null.
     */
    private PopupMenu overflowMenu;

    /**
     * Extra bundle passed on to the PIN screen intent in onResume, and kept across recreation
     * through onSaveInstanceState.
     */
    private Bundle intruderBundle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // EXTRA_DONT_SHOW_CARD is checked first, so it wins when both layout extras are true. With
        // neither extra, the default card layout is used.
        if (getIntent().getBooleanExtra("EXTRA_DONT_SHOW_CARD", false)) {
            setContentView(R.layout.scr_action_bar_activity_no_card);
        } else if (getIntent().getBooleanExtra("EXTRA_SHOW_LIKE_DASHBOARD", false)) {
            setContentView(R.layout.scr_action_bar_activity_dashboard_like_card);
        } else {
            setContentView(R.layout.scr_action_bar_activity);
        }
        // The views are looked up before super.onCreate runs. An exception thrown by
        // super.onCreate is logged and swallowed, so setup continues after it.
        findViewById(R.id.ivBackButton).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tvTitle);
        title1View = (TextView) findViewById(R.id.tvTitle1);
        title2View = (TextView) findViewById(R.id.tvTitle2);
        title3View = (TextView) findViewById(R.id.tvTitle3);

        menuItems = new ArrayList<>();
        menuContainer = (LinearLayout) findViewById(R.id.vgTitle1);

        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("UI", 5,
                        "ActionBarActivity : Error in onCreate()", e);
            }
        }
        // On recreation the fragment manager restores the content fragment itself, so the fragment
        // is created from EXTRA_FRAGMENT_NAME only on a fresh start; this avoids adding a second
        // copy.
        if (savedInstanceState == null) {
            String fragClassName = getIntent().getStringExtra("EXTRA_FRAGMENT_NAME");
            passwordProtected = getIntent().getBooleanExtra("EXTRA_IS_PASSWORD_PROTECTED", false);
            intruderBundle = getIntent().getBundleExtra("EXTRA_INTRUDER_BUNDLE");
            if (fragClassName != null) {
                Fragment fragment = Fragment.instantiate(this, fragClassName,
                        getIntent().getBundleExtra("EXTRA_FRAGMENT_ARGS"));
                // Passes no tag and no back stack entry, so the initial fragment simply fills
                // R.id.content.
                showFragment(fragment, null, false, null);
            }
        } else {
            passwordProtected = savedInstanceState.getBoolean("EXTRA_IS_PASSWORD_PROTECTED", false);
            intruderBundle = savedInstanceState.getBundle("EXTRA_INTRUDER_BUNDLE");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys mirror the ones read in onCreate's else branch. Renaming one side alone would
        // lose the PIN requirement after recreation.
        outState.putBoolean("EXTRA_IS_PASSWORD_PROTECTED", passwordProtected);
        outState.putBundle("EXTRA_INTRUDER_BUNDLE", intruderBundle);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Shows the single title view and hides all three stacked views, so setTitle and setTitles
        // are mutually exclusive on screen.
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);

        title1View.setVisibility(View.GONE);
        title2View.setVisibility(View.GONE);
        title3View.setVisibility(View.GONE);

        if (!titleLocked) {
            usingSetTitle = true;
            if (title != null)
                savedActivityTitle = title.toString();
        }
    }

    /**
     * Each null argument hides its row. For example, setTitles("Contacts", null, "3 selected")
     * shows rows one and three, hides row two and the single title, and leaves savedTitle1
     * unchanged.
     */
    public void setTitles(CharSequence title1, CharSequence title2,
                          CharSequence title3) {
        if (title1 == null) {
            title1View.setVisibility(View.GONE);
        } else {
            title1View.setText(title1);
            title1View.setVisibility(View.VISIBLE);
        }
        if (title2 == null) {
            title2View.setVisibility(View.GONE);
        } else {
            title2View.setText(title2);
            title2View.setVisibility(View.VISIBLE);
        }
        if (title3 == null) {
            title3View.setVisibility(View.GONE);
        } else {
            title3View.setText(title3);
            title3View.setVisibility(View.VISIBLE);
        }

        titleView.setVisibility(View.GONE);

        if (!titleLocked) {
            // Marks that the three-row form is now in use, the reverse of setTitle.
            usingSetTitle = false;
            if (title1 != null)
                savedTitle = title1.toString();
            if (title2 != null)
                savedTitle1 = title2.toString();
            if (title3 != null)
                savedTitle2 = title3.toString();
        }

    }

    /**
     * Replaces whatever fragment is in R.id.content. backStakTag is used only when addToBackStack
     * is true, per the helper's arguments.
     */
    public void showFragment(Fragment fragment, String tag, boolean addToBackStack, String backStakTag) {
        FragmentHelper.replaceFragment(this, fragment, tag, R.id.content, addToBackStack, backStakTag);
    }

    @Override
    public void showFragment(DialogFragment dialog, String tag) {
        FragmentHelper.showFragment(this, dialog, tag);
    }

    @Override
    public void onClick(View v) {
        // Sends the custom back arrow through onBackPressed, so fragments get the same chance to
        // intercept it as with the system back key.
        if (R.id.ivBackButton == v.getId()) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Exceptions from the default back handling are swallowed everywhere in this method, so a
        // failed pop does not crash the activity.
        List<Fragment> list = getSupportFragmentManager().getFragments();
        if (list == null) {
            try {
                super.onBackPressed();
            } catch (Exception e) {
            }
            return;
        }

        // Walks from the end of the fragment list and acts only on the first non-null entry found.
        // A BaseFragment there decides whether default back handling runs: it runs only if the
        // fragment's onBackPressed returns true. Any other fragment type gets the default handling
        // directly.
        for (int i = (list.size() - 1); i >= 0; i--) {
            Fragment fragment = list.get(i);
            if (fragment != null) {
                if (fragment instanceof BaseFragment) {
                    BaseFragment baseFragment = (BaseFragment) fragment;
                    if (baseFragment.onBackPressed())
                        try {
                            super.onBackPressed();
                        } catch (Exception e) {
                        }
                    return;
                }
                try {
                    super.onBackPressed();
                } catch (Exception e) {
                }
                return;
            }
        }
        // Reached when the list is non-empty but holds only null entries.
        try {
            super.onBackPressed();
        } catch (Exception e) {
        }
    }


    public void clearActionBar() {
        // Removes every view, including the overflow button, so overflowMenu is nulled to match.
        // The next overflow item will then create a fresh button.
        menuContainer.removeAllViews();

        if (menuItems != null)
            menuItems.clear();

        overflowMenu = null;

        if (LogHelper.enabled) {
            LogHelper.logMessage("UI", 1,
                    "ActionBarActivity : Cleared the action bar");
        }
    }

    /**
     * Precondition: an item with this id exists, because callers check hasMenuItem first.
     * Otherwise findMenuItem returns null and oldItem would fail. The new item's values are copied
     * into the stored item, which stays in the list and keeps its view.
     */
    private void replaceMenuItem(ActionItem item) {
        if (item == null) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("UI", 1,
                        "ActionBarActivity : replaceMenuItemFromList() received null menuItem");
            }
        } else {
            int id = item.getItemId();
            ActionItem oldItem = findMenuItem(menuItems, id);

            oldItem.setTitle(item.getTitle());
            updateMenuItem(id);

            // True only when icon presence flips. For example, old icon 0 and new icon nonzero
            // gives true != false, which is true, so the text-only view is swapped for a newly
            // inflated view that fits the new shape. Overflow items have no row view, so they are
            // never re-inflated.
            boolean layoutChanged = (oldItem.getIconResId() == 0) != (item.getIconResId() == 0);
            oldItem.setIconResId(item.getIconResId());
            if (layoutChanged && !oldItem.isOverflow()) {
                menuContainer.removeView(menuContainer.findViewWithTag(id));
                addMenuItemView(oldItem);
            } else
                updateMenuItem(id);

            oldItem.setEnabled(item.isEnabled());

            // The view's ActionItemClickListener holds the stored item and reads its listener at
            // click time, so the new listener takes effect without rebuilding the view.
            oldItem.setListener(item.getListener());
        }
    }

    public void addMenuItem(ActionItem item) {
        if (item == null) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("UI", 1,
                        "ActionBarActivity : addMenuItem() received null");
            }
        } else {
            // An id already present updates the existing entry instead of adding a duplicate, so
            // ids in menuItems stay unique.
            if (hasMenuItem(item.getItemId())) {
                replaceMenuItem(item);
                if (LogHelper.enabled) {
                    LogHelper.logMessage("UI", 1,
                            "ActionBarActivity : New item not added, existing item updated, list size is " + menuItems.size());
                }
            } else {
                // The view is built before the item is added to the list. For an overflow item
                // this may create the button, after which countOverflowItems and removeMenuItem
                // see the new entry.
                addMenuItemView(item);
                menuItems.add(item);
                if (LogHelper.enabled) {
                    LogHelper.logMessage("UI", 1,
                            "ActionBarActivity : Added menu item to list, ID is : " + item.getItemId() + "list size is " + menuItems.size());
                }
            }
        }
    }

    private boolean hasMenuItem(int id) {
        if (findMenuItem(menuItems, id) != null)
            return true;
        return false;
    }

    private void addMenuItemView(final ActionItem item) {
        // Picks one of four shapes from the icon, the title and the overflow flag. For example,
        // (5, "Save", 0, false) is text-only, (6, null, icon, false) is image-only, (7, "Share",
        // icon, false) is image plus text, and any item with overflow true goes to the popup.
        if (item.getIconResId() == 0 && !item.isOverflow()) { //Text-only
            View layout = getLayoutInflater().inflate(R.layout.menu_item_textview, menuContainer, false);
            TextView textViewMenuItemText = (TextView) layout.findViewById(R.id.tvMenuItemText);
            textViewMenuItemText.setText(item.getTitle());
            if (item.getListener() != null)
                layout.setOnClickListener(new ActionItemClickListener(item));

            // The tag is the boxed Integer id. findViewWithTag(id) matches it by equals, which is
            // how updateMenuItem and removeMenuItem find the view later.
            layout.setTag(item.getItemId());

            // When the overflow button exists it is the last child, so the new view goes at index
            // childCount - 1 and the button stays at the end of the row.
            if (overflowMenu != null)
                menuContainer.addView(layout, menuContainer.getChildCount() - 1);
            else
                menuContainer.addView(layout);

            if (LogHelper.enabled) {
                LogHelper.logMessage("UI", 1,
                        "ActionBarActivity : Created menu item as text" + item.getItemId() + "overflow is " + item.isOverflow());
            }
        } else if (item.getTitle() == null && !item.isOverflow()) { // Image-only
            View layout = getLayoutInflater().inflate(R.layout.menu_item_imageview, menuContainer, false);

            ImageView imageView = (ImageView) layout.findViewById(R.id.ivMenuItemImageView);
            imageView.setImageResource(item.getIconResId());

            if (item.getListener() != null)
                layout.setOnClickListener(new ActionItemClickListener(item));

            layout.setTag(item.getItemId());

            if (overflowMenu != null)
                menuContainer.addView(layout, menuContainer.getChildCount() - 1);
            else
                menuContainer.addView(layout);

            if (LogHelper.enabled) {
                LogHelper.logMessage("UI", 1,
                        "ActionBarActivity : Created menu item as image" + item.getItemId() + "overflow is " + item.isOverflow());
            }
        } else if (item.getIconResId() != 0 && item.getTitle() != null && !item.isOverflow()) { // Image + text
            View layout = getLayoutInflater().inflate(R.layout.menu_item_imageview_and_text, menuContainer, false);
            TextView textViewMenuItemText = (TextView) layout.findViewById(R.id.tvMenuItemTextWithImage);
            textViewMenuItemText.setText(item.getTitle());
            ImageView imageView = (ImageView) layout.findViewById(R.id.ivMenuItemImageViewWithText);
            imageView.setImageResource(item.getIconResId());

            if (item.getListener() != null)
                layout.setOnClickListener(new ActionItemClickListener(item));

            layout.setTag(item.getItemId());

            if (overflowMenu != null)
                menuContainer.addView(layout, menuContainer.getChildCount() - 1);
            else
                menuContainer.addView(layout);

            if (LogHelper.enabled) {
                LogHelper.logMessage("UI", 1,
                        "ActionBarActivity : Created menu item as image + text" + item.getItemId() + "overflow is " + item.isOverflow());
            }
        } else { //Overflow menu item
            // The first overflow item creates the button lazily. The item gets order 0, and its id
            // is used to dispatch clicks in setOverflowListener.
            if (overflowMenu == null)
                createOverflowButton();

            overflowMenu.getMenu().add(0, item.getItemId(), 0, item.getTitle());
            if (LogHelper.enabled) {
                LogHelper.logMessage("UI", 1,
                        "ActionBarActivity : Created menu item as overflow item" + item.getItemId() + "overflow is " + item.isOverflow());
            }
        }
    }

    private void createOverflowButton() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("UI", 1,
                    "ActionBarActivity : In creation of overflow menu button");
        }
        View layout = getLayoutInflater().inflate(R.layout.overflow_imageview, menuContainer, false);
        // The string tag lets removeMenuItem find and remove the button once no overflow items
        // remain.
        layout.setTag("view_overflow");

        ImageView viewImageView = (ImageView) layout.findViewById(R.id.ivOverflow);
        viewImageView.setImageResource(R.drawable.ic_config_white);

        // Adding at childCount puts the button last. The other add paths then insert in front of
        // it.
        menuContainer.addView(layout, menuContainer.getChildCount());
        // The popup is anchored to the button's image, so it opens next to that icon.
        overflowMenu = new PopupMenu(this, viewImageView);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click listener is installed on each tap, just before showing. It iterates
                // menuItems at that moment, so items added after the button was created are also
                // dispatched.
                setOverflowListener();
                overflowMenu.show();
            }
        });
    }

    /**
     * Returns false only when no item has this id. An overflow item is removed from the popup and
     * the list; any other item loses its view and its list entry.
     */
    public boolean removeMenuItem(int id) {
        boolean result = true;
        if (!hasMenuItem(id)) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("UI", 1,
                        "ActionBarActivity : Could not find the specified menu item.");
            }
            result = false;
        } else {
            if (isOverflowItem(id) && overflowMenu != null) {
                overflowMenu.getMenu().removeItem(id);
                removeMenuItemFromList(menuItems, id);
                if (LogHelper.enabled) {
                    LogHelper.logMessage("UI", 1,
                            "ActionBarActivity : Removed from overflow: " + id);
                }
                // The item was already taken out of menuItems, so a count of zero means it was the
                // last overflow item. The button is then removed and overflowMenu nulled, and a
                // later overflow item builds a new one.
                if (countOverflowItems() == 0) {
                    View viewToBeRemove = menuContainer.findViewWithTag("view_overflow");
                    menuContainer.removeView(viewToBeRemove);
                    overflowMenu = null;
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("UI", 1,
                                "ActionBarActivity : Removed overflow button");
                    }
                }
            } else {
                // If the view is not found, removeView receives null. The list entry is still
                // removed either way.
                View viewToBeRemove = menuContainer.findViewWithTag(id);
                if (LogHelper.enabled) {
                    LogHelper.logMessage("UI", 1,
                            "ActionBarActivity : Found view : " + viewToBeRemove);
                }

                menuContainer.removeView(viewToBeRemove);
                removeMenuItemFromList(menuItems, id);
                if (LogHelper.enabled) {
                    LogHelper.logMessage("UI", 1,
                            "ActionBarActivity : Removed view : " + id);
                }
            }
        }
        return result;
    }

    /**
     * Counts entries in menuItems, not entries in the popup menu, so the result depends on the
     * list being updated first.
     */
    private int countOverflowItems() {
        int count = 0;
        for (ActionItem item : menuItems) {
            if (item.isOverflow()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Pushes the stored item's current title and icon to what is on screen. It does nothing but
     * log when the id is unknown or its view is missing.
     */
    public void updateMenuItem(int id) {
        if (!hasMenuItem(id)) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("UI", 1,
                        "ActionBarActivity : MenuItem not present in the list");
            }
        } else {
            if (isOverflowItem(id)) {
                // A popup entry's title is refreshed by removing it and adding it again with the
                // same id and order 0.
                overflowMenu.getMenu().removeItem(id);
                overflowMenu.getMenu().add(0, id, 0, findMenuItem(menuItems, id).getTitle());
            } else {
                ActionItem item = findMenuItem(menuItems, id);

                View layout = menuContainer.findViewWithTag(id);
                if (layout == null) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("UI", 1,
                                "ActionBarActivity : View not found");
                    }
                } else {
                    // The branch is chosen from the item's current fields, not from the layout
                    // that was inflated. The child ids resolve only while those fields still match
                    // that layout; replaceMenuItem re-inflates the view when icon presence
                    // changes.
                    if (item.getIconResId() == 0) { // Text only
                        TextView textView = (TextView) layout.findViewById(R.id.tvMenuItemText);
                        textView.setText(item.getTitle());
                    } else if (item.getTitle() == null) { //Image only
                        ImageView imageView = (ImageView) layout.findViewById(R.id.ivMenuItemImageView);
                        imageView.setImageResource(item.getIconResId());
                    } else { //Image + text
                        TextView textView = (TextView) layout.findViewById(R.id.tvMenuItemTextWithImage);
                        textView.setText(item.getTitle());

                        ImageView imageView = (ImageView) layout.findViewById(R.id.ivMenuItemImageViewWithText);
                        imageView.setImageResource(item.getIconResId());
                    }
                }
            }
        }
    }

    /**
     * Linear scan that returns the first item with a matching id, or null for a null or empty list
     * or no match.
     */
    private ActionItem findMenuItem(ArrayList<ActionItem> items, int id) {
        if (items == null || items.size() == 0)
            return null;

        for (ActionItem temp : items) {
            if (temp.getItemId() == id) {
                return temp;
            }
        }
        return null;
    }

    /**
     * True only if an item with this id exists and is flagged overflow. Unknown ids give false.
     */
    private boolean isOverflowItem(int id) {
        if (menuItems == null || menuItems.size() == 0)
            return false;

        for (ActionItem temp : menuItems) {
            if (temp.getItemId() == id && temp.isOverflow()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes through the iterator so the list can be changed during the loop. Only the first
     * match is removed, and the return value tells whether one was found.
     */
    private boolean removeMenuItemFromList(ArrayList<ActionItem> items, int id) {
        if (items == null)
            return false;

        for (Iterator<ActionItem> itemsIterator = items.iterator(); itemsIterator.hasNext(); ) {
            ActionItem itemObject = itemsIterator.next();
            if (itemObject.getItemId() == id) {
                itemsIterator.remove();
                if (LogHelper.enabled) {
                    LogHelper.logMessage("UI", 1,
                            "ActionBarActivity : Removed from the menu list size is " + items.size() + "and list is " + menuItems);
                }
                return true;
            }
        }
        return false;
    }

    private void setOverflowListener() {

        overflowMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Every overflow item with the clicked id and a listener is notified. Returning
                // true marks the click as handled whether or not a match was found.
                for (ActionItem actionItem : menuItems) {
                    if (item.getItemId() == actionItem.getItemId() && actionItem.isOverflow() && actionItem.getListener() != null) {
                        actionItem.getListener().onItemSelected(actionItem);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Describes one action bar entry. The id is fixed once built, while title, icon, enabled state
     * and listener can be overwritten when an item with the same id is added again.
     */
    public static class ActionItem {
        private final int itemId;
        /**
         * 0 means no icon. This value is what sends an item to the text-only layout in
         * addMenuItemView.
         */
        private int iconResId;
        private String title;
        private boolean enabled;
        private boolean overflow;
        private ActionItemListener listener;

        public ActionItem(int id, String title, int iconResId, boolean overflow, ActionItemListener listener) {
            this.itemId = id;
            this.iconResId = iconResId;
            this.title = title;
            // New items start enabled. setEnabled returns the item, so calls can be chained onto
            // the constructor.
            this.enabled = true;
            this.overflow = overflow;
            this.listener = listener;
        }

        public boolean isOverflow() {
            return overflow;
        }

        public int getItemId() {
            return itemId;
        }

        public int getIconResId() {
            return iconResId;
        }

        public void setIconResId(int iconResId) {
            this.iconResId = iconResId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public ActionItem setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public void setListener(ActionItemListener listener) {
            this.listener = listener;
        }

        public ActionItemListener getListener() {
            return listener;
        }
    }

    public interface ActionItemListener {
        public void onItemSelected(ActionItem item);
    }

    /**
     * Not static, so each instance keeps a reference to the enclosing activity. It keeps the item
     * rather than its listener, which lets replaceMenuItem swap listeners later.
     */
    class ActionItemClickListener implements View.OnClickListener {
        private final ActionItem item;

        public ActionItemClickListener(final ActionItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            if (item != null && item.getListener() != null)
                item.getListener().onItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        try {
            super.onStart();
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("UI", 5,
                        "ActionBarActivity : Error in onStart()", e);
            }
        }
        // Paired with updateCounter(true) in onStop. onStop tests the counter value for zero or
        // below to detect that none of these activities is still started.
        SettingsUtil.updateCounter(false);
        if (LogHelper.enabled) {
            LogHelper.logMessage("UI", 1,
                    "PIN::BaseActionBarActivity:: onStart NumberOfRunningActivities: "
                            + SettingsUtil.getCounter());
        }
        // The pending flag is cleared before the check, so a pending permission request set in
        // onStop triggers exactly one status check on the next start.
        if (PermissionUtil.getRequestPending()) {
            PermissionUtil.setRequestPending(false);
            PermissionUtil.checkPermissionStatus();
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("UI", 5,
                        "ActionBarActivity : Error in onResume()", e);
            }
        }
        // skipPinCheck lets a subclass bypass the prompt even on a password-protected screen.
        // isActiveState is read before the line below sets it to true, so the prompt appears only
        // if the state was already active on entry.
        if (passwordProtected && SettingsUtil.isActiveState() && !skipPinCheck) {
            // Ask for the PIN once the window is laid out; the result comes back with request code 0
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    // The posted task runs later, so it rechecks isFinishing and skips the prompt
                    // if the activity is already closing.
                    if (!isFinishing()) {
                        Intent pinCheckIntent = SettingsUtil
                                .buildSettingsIntent(BaseActionBarActivity.this);
                        // A null intent from buildSettingsIntent means no prompt is shown, and the
                        // screen stays open.
                        if (pinCheckIntent != null) {
                            if (LogHelper.enabled) {
                                LogHelper.logMessage("UI", 1,
                                        "ActionBarActivity : PIN::onResume delay: show password dialog. isFinishing = "
                                        + isFinishing());
                            }
                            if (intruderBundle != null) {
                                // The extra bundle's entries are merged into the PIN intent's
                                // extras, so the PIN screen receives them.
                                pinCheckIntent.putExtras(intruderBundle);
                            }
                            startActivityForResult(pinCheckIntent, 0);
                        }
                    }
                }
            });
        }
        if (!SettingsUtil.isActiveState())
            SettingsUtil.setActiveState(true);
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("UI", 5,
                        "ActionBarActivity : Error in onPause()", e);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every child result code as this activity's own result by default. The cases
        // below replace it when a cancellation has to be passed up.
        setResult(resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 0 is the PIN check started in onResume. Cancelling it closes this
            // screen and tells the caller through isPasswordCanceled.
            case 0:
                if (resultCode == Activity.RESULT_CANCELED) {
                    Intent intentCancel = new Intent();
                    intentCancel.putExtra("isPasswordCanceled", true);
                    setResult(resultCode, intentCancel);
                    finish();
                }
                break;
            case 1:
                // A child started with request code 1 that reports a PIN cancellation is passed up
                // unchanged and this activity finishes too, so the cancellation carries through a
                // chain of such screens.
                if (resultCode == Activity.RESULT_CANCELED && data != null && data.getBooleanExtra("isPasswordCanceled", false)) {
                    setResult(resultCode, data);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onStop() {
        try {
            super.onStop();
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("UI", 5,
                        "ActionBarActivity : Error in onStop()", e);
            }
        }

        // Runs after super.onStop, mirroring the call in onStart. The checks below therefore see
        // the counter after this stop.
        SettingsUtil.updateCounter(true);

        // When the counter drops to zero or below, the stored flag is cleared unless skipPinCheck
        // is set. A permission status check is also queued for the next onStart.
        if (SettingsUtil.getCounter() <= 0) {
            if (!skipPinCheck) {
                SettingsUtil.setStoredFlag(false);
            }

            PermissionUtil.setRequestPending(true);
        }
        if (LogHelper.enabled) {
            LogHelper.logMessage("UI", 1,
                    "PIN::BaseActionBarActivity:: onStop:after: NumberOfRunningActivities: "
                            + SettingsUtil.getCounter() + ", isPasswordEntered: " + SettingsUtil.getStoredFlag());
        }
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("UI", 5,
                        "ActionBarActivity : Error in onDestroy()", e);
            }
        }
    }
}
