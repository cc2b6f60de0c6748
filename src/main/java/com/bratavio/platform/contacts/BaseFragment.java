package com.bratavio.platform.contacts;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.DialogFragment;

import com.bratavio.platform.activities.FragmentCallback;
import com.bratavio.platform.analytics.AnalyticsTracker;

public abstract class BaseFragment extends Fragment {

    private boolean instanceStateSaved;

    public BaseFragment () {

    }

    /**
     * The screen view is sent after super, so subclasses must set whatever getScreenName() returns
     * before calling super.
     */
    @Override
    public void onCreate(Bundle outState) {
        setHasOptionsMenu(true);
        super.onCreate(outState);
        AnalyticsTracker.getInstance().sendScreenView(getScreenName());
    }

    @Override
    public void onResume() {
        super.onResume();
        instanceStateSaved = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        instanceStateSaved = true;
    }

    /**
     * True from onSaveInstanceState until the next onResume; no fragment transaction may be
     * committed in that time.
     */
    protected boolean isInstanceStateSaved() {
        return instanceStateSaved;
    }

    /**
     * True while the fragment is added to an activity that is not finishing.
     */
    protected boolean isUiActive() {
        return isAdded() && !isActivityUnavailable();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The host activity must implement FragmentCallback, otherwise the cast throws
     * ClassCastException.
     */
    public void replaceFragment(DialogFragment fragmentManager, String fragmentTag) {
        FragmentCallback fc = (FragmentCallback) getActivity();
        fc.showFragment(fragmentManager, fragmentTag);
    }

    /**
     * This method is provided to get back press event in Fragment
     * @return boolean true if method does not consume onBackPressed else false
     */
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        onConfigurationUpdated(newConfig);
    }

	protected void onConfigurationUpdated(Configuration updatedConfiguration)
    {

    }

    /**
     * Gets unique id (string) corresponding to each UI screen to track screen view.
     *
     * @return Unique id representing a UI screen.
     */
    public abstract String getScreenName();

    /**
     * Checks whether hosting activity is not available.
     *
     * @return Whether the hosting activity is unavailable.
     */
    protected final boolean isActivityUnavailable() {
        // Null whenever the fragment is not attached.
        Activity activity = getActivity();

        return activity == null || activity.isFinishing();
    }
}
