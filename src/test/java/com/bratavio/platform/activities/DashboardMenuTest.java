package com.bratavio.platform.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bratavio.platform.R;
import com.bratavio.platform.antitheft.ui.activities.ScrAntitheftUiActivity;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.dashboard.components.DashboardAdapter;
import com.bratavio.platform.scan.PermissionConstants;
import com.bratavio.platform.scan.PrivacyTypes;
import com.bratavio.platform.scan.antivirus.ScanUiHelper;
import com.bratavio.platform.scan.receivers.AvCardReceiver;
import com.bratavio.platform.scan.ui.activities.ScrScanSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The dashboard and its menu. The app starts unlicensed (the licence server stand-in refuses): no
 * feature has put a card on the dashboard then, so it pages only the status card, and both screens
 * close themselves in onResume.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardMenuTest {

    private Application app;

    /** The first start: the initialization screen sets the platform up, as it does before any dashboard. */
    @Before
    public void firstStart() {
        app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildActivity(ScrInitialization.class).setup();
        ShadowLooper.idleMainLooper();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens of the first start
        }
    }

    @Test
    public void unlicensedDashboardShowsTheStatusCardOpensTheMenuAndCloses() {
        Activity dashboard = Robolectric.buildActivity(ScrDashboard.class).setup().get();
        ViewPager cards = (ViewPager) dashboard.findViewById(R.id.vpContent);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.layout_cards).getVisibility());
        assertEquals(1, cards.getAdapter().getCount());
        assertEquals(app.getString(R.string.msg_phone_fantastic),
                ((TextView) cards.findViewById(R.id.tvTip)).getText().toString());
        dashboard.findViewById(R.id.ivShowMenu).performClick();
        assertEquals(ScrMenuActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
    }

    /** The scan part's weekly alarm puts its schedule-scan card on the dashboard, before the status card. */
    @Test
    public void scanCardAlarmPutsTheScheduleScanCardOnTheDashboard() {
        app.sendBroadcast(new Intent(app, AvCardReceiver.class).putExtra("KEY_CARD_TYPE", 2));
        ShadowLooper.idleMainLooper();
        assertEquals(1, Robolectric.buildActivity(ScrDashboard.class).setup().get()
                .<ViewPager>findViewById(R.id.vpContent).getAdapter().getCount()); // no storage permission: no card
        shadowOf(app).grantPermissions(PermissionConstants.permissions);
        app.sendBroadcast(new Intent(app, AvCardReceiver.class).putExtra("KEY_CARD_TYPE", 2));
        ShadowLooper.idleMainLooper();
        Activity dashboard = Robolectric.buildActivity(ScrDashboard.class).setup().get();
        ViewPager cards = (ViewPager) dashboard.findViewById(R.id.vpContent);
        assertEquals(2, cards.getAdapter().getCount());
        assertTrue(texts(cards).contains(app.getString(PrivacyTypes.Strings.lbl_av_title_schedule_scan)));
        DashboardCardManager.getInstance().removeCard(19, true); // the manager outlives the test
    }

    /** With a threat card behind another card, Fix now on the status card turns to the threat card's page. */
    @Test
    public void fixNowShowsTheThreatCard() {
        shadowOf(app).grantPermissions(PermissionConstants.permissions);
        app.sendBroadcast(new Intent(app, AvCardReceiver.class).putExtra("KEY_CARD_TYPE", 2));
        ShadowLooper.idleMainLooper();
        ScanUiHelper.addThreatCard(1); // what the scan's threat notification adds: the malware card
        Activity dashboard = Robolectric.buildActivity(ScrDashboard.class).setup().get();
        ViewPager cards = (ViewPager) dashboard.findViewById(R.id.vpContent);
        cards.setCurrentItem(2); // the status card, last
        ShadowLooper.idleMainLooper();
        View fixNow = cards.findViewById(R.id.btnAction);
        assertEquals(View.VISIBLE, fixNow.getVisibility());
        fixNow.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(15, ((FragmentPagerAdapter) cards.getAdapter()).getItemId(cards.getCurrentItem()));
        DashboardCardManager.getInstance().removeCard(15, true);
        DashboardCardManager.getInstance().removeCard(19, true);
    }

    /** A licence event's reload that comes while the first load is still adding entries leaves none out. */
    @Test
    public void reloadDuringTheFirstLoadStillAddsEveryEntry() {
        DashboardAdapter whole = new DashboardAdapter();
        ShadowLooper.idleMainLooper();
        List<Runnable> firstLoad = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(firstLoad::add);
        DashboardAdapter menu = new DashboardAdapter();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        menu.reloadMenu();
        firstLoad.get(0).run();
        ShadowLooper.idleMainLooper();
        assertEquals(whole.getItemCount(), menu.getItemCount());
    }

    /** A tap on a menu entry that has no adapter position, as while the list lays out again, opens nothing. */
    @Test
    public void tapOnAnEntryWithoutAPositionOpensNothing() {
        DashboardAdapter menu = new DashboardAdapter();
        ShadowLooper.idleMainLooper();
        List<Object> tapped = new ArrayList<>();
        menu.setListener(tapped::add);
        menu.createMenuViewHolder(new FrameLayout(app), 1).itemView.performClick();
        assertTrue(tapped.isEmpty());
    }

    private static List<String> texts(View view) {
        List<String> all = new ArrayList<>();
        if (view instanceof TextView) {
            all.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            all.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return all;
    }

    @Test
    public void menuEntriesOpenTheirScreensAndHeadersOpenNothing() {
        Activity menu = Robolectric.buildActivity(ScrMenuActivity.class).setup().get();
        RecyclerView list = (RecyclerView) menu.findViewById(R.id.rvMenuList);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View entry = list.getChildAt(i);
            entry.performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (entry instanceof CardView) {
                assertNotNull(app.getPackageManager().resolveActivity(started, 0));
                opened.add(started.getComponent().getClassName());
            } else {
                assertNull(started);
            }
        }
        assertTrue(opened.contains(ScrScanSettings.class.getName()));
        assertTrue(opened.contains(ScrAntitheftUiActivity.class.getName()));
        assertTrue(menu.isFinishing());
    }
}
