/*
 * Screen that hosts the secure delete fragment and sets its title from the secure delete string
 * resources.
 */
package com.bratavio.platform.securedelete.ui.activities;

import android.os.Bundle;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.securedelete.PrivacyTypes;
import com.bratavio.platform.securedelete.ui.fragment.SecureDeleteFragment;

public class ScrSecureDelete extends BaseActionBarActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null bundle means this is a first launch. On recreation the fragment is already
        // restored, so showing it again would stack a duplicate.
        if (null == savedInstanceState) {
            showFragment(new SecureDeleteFragment(),null,false,null);
        }

        setTitle(getString(PrivacyTypes.SecureDeleteStrings.phone_title_secdel));

    }
}
