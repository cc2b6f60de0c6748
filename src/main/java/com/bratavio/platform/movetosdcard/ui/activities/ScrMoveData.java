/*
 * Activity that hosts MoveDataFragment, handing it the launching intent's extras as its arguments,
 * and sets its own title.
 */
package com.bratavio.platform.movetosdcard.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.movetosdcard.R;
import com.bratavio.platform.movetosdcard.ui.movedata.MoveDataFragment;
import com.bratavio.platform.utils.ResourceHelper;

public class ScrMoveData extends BaseActionBarActivity {
     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         Intent intent=getIntent();
         if (intent != null) {
             Bundle extras = intent.getExtras();
             // The fragment is added only on first creation, so after recreation the restored
             // fragment is kept; with no extras, no fragment is shown.
             if (savedInstanceState == null && extras != null) {
                 Fragment startFragment = Fragment.instantiate(this,
                         MoveDataFragment.class.getName());
                 startFragment.setArguments(extras);

                 showFragment(startFragment, null, false, null);
             }
             // The title is set whenever an intent exists, even when no fragment was added.
             setTitle(ResourceHelper.getStringResource(R.string.title_move_data));
         }

     }
 }
