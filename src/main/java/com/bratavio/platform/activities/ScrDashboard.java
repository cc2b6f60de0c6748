/*
 * Hosts a swipeable pager of dashboard cards, or a status panel in its good or critical form when
 * the adapter has no cards. onCreate wires the views and click handling, builds the adapter, and
 * jumps to a card requested through the intent; onNewIntent repeats that jump for later intents.
 * The running flag survives recreation through the saved bundle. setRunningState stores the
 * inverse of its argument and toggles swiping, the menu icon and the indicator, and back presses
 * are ignored while running is true. Removing the shown card first scrolls to a neighbour, and
 * onPageScrollStateChanged drops the card once the pager settles idle on a different one.
 */
package com.bratavio.platform.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.dashboard.components.DashboardPageIndicator;
import com.bratavio.platform.dashboard.components.DashboardPagerAdapter;
import com.bratavio.platform.antitheft.util.NoOpApi;
import com.bratavio.platform.antitheft.util.NotificationHelper;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.ui.R;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.views.QhViewPager;

/**
 * Acts as its own click and page-change listener, so the buttons and the page indicator call back
 * into this instance.
 */
public class ScrDashboard extends BaseFragmentActivity
        implements ViewPager.OnPageChangeListener, View.OnClickListener {

    // Card type requested through the "dashboard_card" intent extra, -1 if none.
    int pendingCard = -1;
    private DashboardPagerAdapter cardAdapter;
    private QhViewPager viewPager;
    private int currentPage;
    private ImageView showMenuIcon;
    private ImageView refreshIcon; // Refresh
    private ImageView shareIcon; // Share
    private ImageView stateIcon;
    private View cardsLayout;
    private View statusLayout;
    private DashboardPageIndicator pageIndicator;
    private Button actionButton;
    private TextView stateText;
    private TextView tipText;
    /**
     * True after setRunningState(false): swiping is off, the menu icon is hidden and back presses
     * do nothing. It is stored under the "running" key across recreation.
     */
    private boolean running;
    /**
     * Last toast built by reloadCards, kept so it can be cancelled before a new one is made.
     */
    private Toast toast;
    /**
     * Set while removeCard asks for a scroll, so onPageSelected does not call removeCardAt for the
     * page just left.
     */
    private boolean isRemovingCard = false;
    /**
     * Holds a card value as passed to removeCard, compared against getItemId, with -1 meaning
     * nothing queued; onPageScrollStateChanged consumes it.
     */
    private int pendingRemovePosition = -1;
    private boolean pendingRemoveAnimated;

    /**
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();

        // finish() only schedules the close, so the rest of this method still runs on an
        // unlicensed start.
        if (!ApplicationManager.getInstance().getDeviceSettings().isLicensed()) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("DASHBOARD_UI", 1, "Application is not accessible. closing Dashboard");
            }
            finish();
        }

        if (LogHelper.enabled) {
            LogHelper.logMessage("DASHBOARD_UI", 1, "ScrDashboard: onResume()-> running=" + running);
        }

        // Keeps the flag as it was while reapplying the view state: running true calls
        // setRunningState(false), which leaves running true; running false calls
        // setRunningState(true), which leaves it false.
        if (running == true) {
            setRunningState(false);
        } else {
            setRunningState(true);
        }

        // Asks the adapter for the intruder card on every resume.
        cardAdapter.addIntruderCard();

        // Runs after setRunningState, so in this edition combination the menu icon and indicator
        // end up hidden whatever the running state.
        if (EditionFlags.isFpInternet() && EditionFlags.isAntivirusEdition()) {
            showMenuIcon.clearAnimation();
            showMenuIcon.setVisibility(View.INVISIBLE);
            pageIndicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(final Bundle outstate) {
        super.onSaveInstanceState(outstate);
        if (LogHelper.enabled) {
            LogHelper.logMessage("DASHBOARD_UI", 1, "ScrDashboard: onSaveInstanceState()-> saving running="
                    + running);
        }
        // Read back in onCreate when the activity is recreated.
        outstate.putBoolean("running", running);
    }

    /**
     * @see Activity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (LogHelper.enabled) {
            LogHelper.logMessage("DASHBOARD_UI", 1, "ScrDashboard: onCreate(): running=" + running);
        }
        setContentView(R.layout.scr_dashboard);

        /*
         * Clear any previously available notifications
         */
        NotificationHelper.cancelNotification(this, 999998);

        cardsLayout = findViewById(R.id.layout_cards);
        statusLayout = findViewById(R.id.layout_status);

        viewPager = (QhViewPager) findViewById(R.id.vpContent);
        showMenuIcon = (ImageView) findViewById(R.id.ivShowMenu);
        pageIndicator = (DashboardPageIndicator) findViewById(R.id.pageIndicator);
        actionButton = (Button) findViewById(R.id.btnAction);
        refreshIcon = (ImageView) findViewById(R.id.ivRefresh);
        shareIcon = (ImageView) findViewById(R.id.ivShare);
        stateIcon = (ImageView) findViewById(R.id.ivState);
        stateText = (TextView) findViewById(R.id.tvState);
        tipText = (TextView) findViewById(R.id.tvTip);

        showMenuIcon.setOnClickListener(this);
        refreshIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        actionButton.setOnClickListener(this);

        // Cards sit 10 pixels apart, and one page on each side of the current one is kept alive.
        viewPager.setupScroller();
        viewPager.setPageMargin(10);
        viewPager.setOffscreenPageLimit(1);

        // The adapter's initial count decides whether the pager or the status panel is shown.
        cardAdapter = new DashboardPagerAdapter(getSupportFragmentManager(), this);

        if (cardAdapter.getCount() > 0) {
            showCards();
        } else {
            showStatus();
        }

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives -1. For merged-notification launches the value is kept but no
            // jump is made, and a non-negative value also stops onBackPressed from ending the
            // process.
            pendingCard = intent.getIntExtra("dashboard_card", -1);

            boolean forMergeCardNotification = intent.getBooleanExtra("is_merged_notification", false);

            if (LogHelper.enabled) {
                LogHelper.logMessage("DASHBOARD_UI", 1, "On create " + pendingCard + " : is_merged_notification");
            }

            if (pendingCard != -1 && !forMergeCardNotification) {
                openPendingCard();
            }
        }

        // Restored after the pending-card jump; onResume, which runs later, applies the matching
        // view state.
        if (savedInstanceState != null) {
            running = savedInstanceState.getBoolean("running");

            if (LogHelper.enabled) {
                LogHelper.logMessage("DASHBOARD_UI", 1, "ScrDashboard: onCreate()-> fetching running="
                        + running);
            }
        } else {
            if (LogHelper.enabled) {
                LogHelper.logMessage("DASHBOARD_UI", 1,
                        "ScrDashboard: onCreate()-> not fetching running as savedInstance is null");
            }
        }

        // Run last, after the views and adapter are set up.
        initOptionalFeature();

    }

    /**
     * Clears the stub data of optional features while a promo is active.
     */
    private void initOptionalFeature() {

        if (EditionFlags.isPromoActive()) {
            NoOpApi.clearStubState();
        }

    }

    /**
     * Mirrors the extra handling in onCreate. pendingCard is overwritten on every new intent, back
     * to -1 when the extra is absent.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("DASHBOARD_UI", 1, "On New Intent");
        }
        if (intent != null) {
            pendingCard = intent.getIntExtra("dashboard_card", -1);

            boolean forMergeCardNotification = intent.getBooleanExtra("is_merged_notification", false);

            if (LogHelper.enabled) {
                LogHelper.logMessage("DASHBOARD_UI", 1, "On New Intent " + pendingCard + " : is_merged_notification");
            }

            if (pendingCard != -1 && !forMergeCardNotification) {
                openPendingCard();
            }
        }
    }

    /**
     * indexOfCard maps the card value to a pager index, and -1 there means the card is not in the
     * adapter, so nothing moves.
     */
    private void openPendingCard() {
        if (pendingCard != -1) {
            int pos = cardAdapter.indexOfCard(pendingCard);
            if (pos != -1) {
                selectPage(pos);
            }
        }
    }

    /**
     * Reattaches the adapter and indicator on each call. Resetting currentPage to 0 means the next
     * page change outside a removal calls removeCardAt(0).
     */
    private void showCards() {
        cardsLayout.setVisibility(View.VISIBLE);
        statusLayout.setVisibility(View.GONE);
        pageIndicator.setVisibility(View.VISIBLE);

        viewPager.setAdapter(cardAdapter);
        cardAdapter.notifyDataSetChanged();
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setOnPageChangeListener(this);
        currentPage = 0;

    }

    /**
     * hasCriticalCardPresent picks the variant. A fresh LayoutParams is built on each call, so
     * alignment rules from an earlier state never add up.
     */
    private void showStatus() {
        cardsLayout.setVisibility(View.GONE);
        statusLayout.setVisibility(View.VISIBLE);
        pageIndicator.setVisibility(View.GONE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Good state: share and refresh are shown and the icon sits bottom-left. The critical
        // branch instead shows the action button and places the icon top-left.
        if (!DashboardCardManager.getInstance().hasCriticalCardPresent()) {
            stateIcon.setImageResource(R.drawable.dashboard_refresh_goodstate);
            statusLayout.setBackgroundColor(getResources().getColor(R.color.state_good));
            shareIcon.setVisibility(View.VISIBLE);
            refreshIcon.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.GONE);
            stateText.setTextColor(getResources().getColor(R.color.color_white));
            stateText.setText(R.string.msg_status_fonetastic);
            tipText.setText(R.string.msg_phone_fantastic);

            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            stateIcon.setLayoutParams(params);

        } else {
            stateIcon.setImageResource(R.drawable.dashboard_refresh_criticalstate);
            statusLayout.setBackgroundColor(Color.BLACK);
            shareIcon.setVisibility(View.GONE);
            refreshIcon.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            stateText.setTextColor(getResources().getColor(R.color.state_low));
            stateText.setText(R.string.msg_status_critical);
            tipText.setText(R.string.msg_phone_critical);

            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            stateIcon.setLayoutParams(params);
        }
    }

    @Override
    public void onClick(final View view) {
        int id = view.getId();
        if (id == R.id.ivShowMenu) {
            startActivity(new Intent(this, ScrMenuActivity.class));
            overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);

        } else if ((id == R.id.ivRefresh) || (id == R.id.btnAction)) {
            // Refresh and the action button both reload the cards, then choose pager or status
            // panel from the new count.
            cardAdapter.loadCards();
            if (cardAdapter.getCount() > 0) {
                showCards();
            } else {
                showStatus();
            }

        } else if (id == R.id.btnShare || id == R.id.ivShare) {
            // Sends the current tip text as plain text through a chooser.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, tipText.getText());
            startActivity(Intent.createChooser(shareIntent, getString(R.string.title_share_tip)));

        }
    }

    public void removeCard(final int card, final boolean animated) {

        // Acts only when the card is the one on screen; any other card value returns at once.
        int currentItem = viewPager.getCurrentItem();
        if (card != cardAdapter.getItemId(currentItem)) {
            return;
        }
        isRemovingCard = true;

        int count = cardAdapter.getCount();

        int position = cardAdapter.indexOfCard(card);
        if (position >= 0 && position <= count) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("DASHBOARD_UI", 1, "about to remove card. : " + card + " : " + animated);
            }
            pendingRemovePosition = card;
            pendingRemoveAnimated = animated;

            // count now means the size after removal. With 3 cards, removing index 2 gives count
            // 2, which equals position, so the pager moves back to index 1; removing index 0 moves
            // forward to index 1.
            count--; // after removing this card, the count will reduce

            // A lone card is removed directly and the queue is cleared. Otherwise the card stays
            // queued until onPageScrollStateChanged sees the pager idle on another card.
            if (count == 0) {
                // No neighbour to move to, so the last card is taken out directly.
                cardAdapter.removeCard(card, animated);
                pendingRemovePosition = -1;
                pendingRemoveAnimated = false;
            } else if (position == count) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("DASHBOARD_UI", 1, "Move card to position : " + (position - 1));
                }
                scrollToPage(position - 1, true);
            } else {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("DASHBOARD_UI", 1, "Move card to position : " + (position + 1));
                }
                scrollToPage(position + 1, true);
            }

            // Only the direct removal branch can leave the adapter empty at this point, which
            // switches to the status panel.
            if (cardAdapter.getCount() == 0) {
                showStatus();
            }

            isRemovingCard = false;
        } else {
            if (LogHelper.enabled) {
                LogHelper.logMessage("DASHBOARD_UI", 1, "no card removed. invalid position : " + position);
            }
        }
    }

    /**
     * runOnUiThread runs the task at once on the UI thread or posts it otherwise. The null check
     * covers a task that runs after onDestroy has cleared viewPager.
     */
    private void scrollToPage(final int position, final boolean animated) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (viewPager != null) {
                    viewPager.setCurrentItem(position, animated);
                }
            }
        });

    }

    /**
     * Same as scrollToPage but calls setCurrentItem without an explicit animated flag.
     */
    private void selectPage(final int position) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (viewPager != null) {
                    viewPager.setCurrentItem(position);
                }
            }
        });

    }

    /**
     * If the shown card is the one being dropped while running, swiping and the menu are restored,
     * which sets running to false, before the manager removes the card.
     */
    public void removeCardOnRefresh(final int cardId) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("DASHBOARD_UI", 1, "ScrDashboard: removeCardOnRefresh()-> running="
                    + running);
        }
        int currentItem = viewPager.getCurrentItem();
        if (running && cardAdapter.getItemId(currentItem) == cardId) {
            setRunningState(true);
        }

        DashboardCardManager.getInstance().removeCard(cardId, true);

    }

    /**
     * @see Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the pager's child views before the references are dropped. Tasks queued by
        // scrollToPage or selectPage then find viewPager null and do nothing.
        if (viewPager != null) {
            viewPager.removeAllViews();
        }

        try {
            viewPager = null;
            cardAdapter = null;
            if (pageIndicator != null) {
                // Detaches this activity from the indicator before the reference is released.
                pageIndicator.setOnPageChangeListener(null);
            }
            pageIndicator = null;
            showMenuIcon = null;
            refreshIcon = null;
            shareIcon = null;
            stateIcon = null;
            cardsLayout = null;
            statusLayout = null;
            actionButton = null;
            stateText = null;
            tipText = null;
            toast = null;

        } catch (Exception e) {
            // ignore
        }

    }

    /**
     * state true enables swiping, sets running false and shows the menu icon. The indicator
     * appears only when the status panel is hidden. state false does the opposite and also stops
     * any menu animation.
     */
    public void setRunningState(final boolean state) {
        viewPager.setSwipeEnabled(state);
        running = !state;
        if (state) {
            showMenuIcon.setVisibility(View.VISIBLE);
            pageIndicator.setVisibility(statusLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else {
            showMenuIcon.clearAnimation();
            showMenuIcon.setVisibility(View.GONE);
            pageIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("DASHBOARD_UI", 1, "ScrDashboard: onBackPressed()");
        }

        // While running is true the back press is swallowed.
        if (!running) {
            super.onBackPressed();
            // After the normal back handling, the whole process ends through System.exit(0) when
            // the permission check passes and no card was requested by intent.
            if (PermissionUtil.hasPermissions(new String[] { "ACCESSIBILITY_SERVICE" }) && pendingCard == -1) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("DASHBOARD_UI", 1, "ScrDashboard: call memory cleanup");
                }
                System.exit(0);
            }
        }
    }

    /**
     * Clears the same notification as onCreate, then reloads the cards.
     */
    public void reloadCards(final int reloadCard) {
        NotificationHelper.cancelNotification(this, 999998);
        cardAdapter.loadCards();
        int numCards = cardAdapter.getCount();
        // reloadCard is used as a page index; values outside 1 to numCards select page 0. For
        // example, 0 with 3 cards selects page 0, and 2 selects page 2.
        if (reloadCard > 0 && reloadCard <= numCards) {
            selectPage(reloadCard);
        } else {
            selectPage(0);
        }

        // With only one card left, any earlier toast is cancelled and a new one is built with the
        // no-card message.
        if (numCards == 1) {
            if (toast != null) {
                toast.cancel();
            }

            toast = ToastUtils.makeToast(getString(R.string.msg_no_card_on_reload), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Required by the listener interface; scroll progress is not used.
     */
    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(final int position) {
        // Outside a removal, every page change calls removeCardAt on the page just left and
        // records the new page.
        if (!isRemovingCard) {
            int tempPrev = currentPage;
            currentPage = position;
            cardAdapter.removeCardAt(tempPrev);
        }

        // On the last page the menu icon bounces if it is visible; on any other page its animation
        // is cleared.
        if (position == (cardAdapter.getCount() - 1)) {
            Animation animShake = AnimationUtils.loadAnimation(this, R.anim.bounce);
            if (showMenuIcon != null && showMenuIcon.getVisibility() == View.VISIBLE) {
                showMenuIcon.startAnimation(animShake);
            }
        } else {
            if (showMenuIcon != null) {
                showMenuIcon.clearAnimation();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
        // Removal waits until the pager is idle and showing a card other than the queued one. For
        // example, after removeCard moves from index 2 to index 1, the idle state at index 1
        // removes the queued card.
        if (state == ViewPager.SCROLL_STATE_IDLE && pendingRemovePosition != -1) {
            int pos = viewPager.getCurrentItem();
            if (cardAdapter.getItemId(pos) != pendingRemovePosition) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("DASHBOARD_UI", 1, "onPageScrollStateChanged : removing : "
                            + pendingRemovePosition);
                }

                cardAdapter.removeCard(pendingRemovePosition, pendingRemoveAnimated);
                pendingRemovePosition = -1;
                pendingRemoveAnimated = false;
            }
        }
    }

    /**
     * Lets other code queue a card for removal without animation. It takes effect at the next idle
     * scroll state on a different card.
     */
    public void setPendingRemovePosition(final int position) {
        pendingRemovePosition = position;
        pendingRemoveAnimated = false;
    }
}
