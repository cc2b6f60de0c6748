package com.bratavio.platform.license.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.bratavio.platform.activities.ScrInitialization;
import com.bratavio.platform.license.LicenseResources;
import com.bratavio.sdk.premium.SchemeDetails;
import com.bratavio.sdk.premium.VendorType;

import java.util.ArrayList;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The premium and renewal screens: their options and the purchase through Play billing, whose stand-in answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PremiumPurchaseTest {

    @Before
    public void firstStart() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildActivity(ScrInitialization.class).setup();
        ShadowLooper.idleMainLooper();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Opens the screen with two Play options, checks it shows one row each and one purchase button, presses it and checks the refusal. */
    private static void buyAndExpectRefusal(Class<? extends FragmentActivity> screen, int buyButton) {
        SchemeDetails yearly = new SchemeDetails();
        yearly.setVendorType(VendorType.GOOGLE_PLAY.getValue());
        yearly.setToken("premium_yearly");
        yearly.setAmount(12);
        yearly.setOrderId("12.00");
        SchemeDetails monthly = new SchemeDetails();
        monthly.setVendorType(VendorType.GOOGLE_PLAY.getValue());
        monthly.setToken("premium_monthly");
        monthly.setAmount(1);
        monthly.setOrderId("1.50");
        ArrayList<SchemeDetails> options = new ArrayList<SchemeDetails>();
        options.add(yearly);
        options.add(monthly);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putParcelableArrayListExtra("RENEWAL_OPTIONS", options);
        FragmentActivity activity = Robolectric.buildActivity(screen, intent).setup().get();
        assertTrue(((RadioButton) activity.findViewById(LicenseResources.IdResources.rbSelect)).isChecked());
        View root = activity.getWindow().getDecorView();
        assertEquals(2, count(root, v -> v instanceof RadioButton)); // one row per plan
        assertEquals(1, count(root, v -> v.getId() == buyButton));

        activity.findViewById(buyButton).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("repDialog"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    private static int count(View view, Predicate<View> match) {
        int n = match.test(view) ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            n += count(((ViewGroup) view).getChildAt(i), match);
        }
        return n;
    }

    @Test
    public void unpaidPremiumPurchaseIsRefusedWithMessage() {
        buyAndExpectRefusal(ScrPurchasePremium.class, LicenseResources.IdResources.btn_go_premium);
    }

    @Test
    public void unpaidRenewalIsRefusedWithMessage() {
        buyAndExpectRefusal(ScrPlaystoreRenewal.class, LicenseResources.IdResources.btn_ok);
    }
}
