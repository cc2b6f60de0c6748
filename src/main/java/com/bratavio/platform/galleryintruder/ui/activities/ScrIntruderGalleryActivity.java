/*
 * Screen that shows the intruder gallery fragment and hands it every extra from the launching
 * intent. Both the folder extra and the screen title extra must be present; otherwise the activity
 * finishes at once and shows nothing.
 */
package com.bratavio.platform.galleryintruder.ui.activities;

import com.bratavio.lib.logging.LogHelper;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.galleryintruder.ui.intruder.IntruderGalleryFragment;

public class ScrIntruderGalleryActivity extends BaseActionBarActivity{

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String mGalleryType = null;
        String mGalleryTitle = null;
        final Intent intent = getIntent();

        if (intent != null){
            mGalleryType = intent.getStringExtra("keyFolder");
            mGalleryTitle = intent.getStringExtra("keyScreenTitle");
        }

        // Returning right after finish stops the fragment from being added to an activity that is
        // already closing.
        if(mGalleryType == null || mGalleryTitle == null) {
            finish();
            return;
        }

        if (LogHelper.enabled) {
            LogHelper.logMessage("INTRUDER_VIEW",
                    1,
                    "Title for the Gallery Screen:" + mGalleryTitle);
        }

        Fragment frgIntruderGallery = new IntruderGalleryFragment();
        // The whole extras bundle, including both keys checked above, becomes the fragment's
        // arguments.
        final Bundle intentBundle = (intent != null) ? intent.getExtras() : null;
        frgIntruderGallery.setArguments(intentBundle);
        showFragment(frgIntruderGallery, null, false, null);
    }
}
