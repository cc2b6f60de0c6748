/*
 * Builds the licence-agreement step of the registration flow inside the scroll container that
 * BaseRegistrationFragment's layout supplies. onCreateView sets up the shared header and buttons,
 * inflates the agreement content and sends checkbox changes and clicks back to this fragment.
 * Ticking the EULA box enables the next button through onCheckedChanged and makes isInputValid
 * pass. isFormComplete then records acceptance with LicenseBackend2 and the alerts opt-in with
 * UserRegistrationInfo. The view fields are valid only between onCreateView and onDestroyView.
 */
package com.bratavio.platform.license.ui.registration;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.LicenseResources;
import com.bratavio.platform.license.LicenseResources.IdResources;
import com.bratavio.platform.license.LicenseResources.StringResources;
import com.bratavio.platform.license.UserRegistrationInfo;
import com.bratavio.platform.license.backend.LicenseBackend2;
import com.bratavio.platform.utils.IntruderHelper;

public class AgreementFragment extends BaseRegistrationFragment implements CompoundButton.OnCheckedChangeListener {

	private CheckBox eulaCheckBox;
    private CheckBox alertsCheckBox;
    private TextView eulaText;
    private TextView alertText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View rootView = super.onCreateView(inflater, container, savedInstanceState);
	    ScrollView rootContainer = (ScrollView) rootView.findViewById(IdResources.container);
	    
	    //Set Common View Appearance
        setTitleText(StringResources.text_license_header);        
        setBackVisible(false);
        setNextButtonText(StringResources.text_agree);
        setCancelVisible(true);
        setDescriptionText(-1);

        // Agreement content goes into the scroll container
        View contentView = inflater.inflate(LicenseResources.Layouts.frg_agreement, container, false);

        eulaCheckBox = (CheckBox) contentView.findViewById(IdResources.cb_eula);
        eulaText = (TextView) contentView.findViewById(IdResources.tv_eula);
        alertText = (TextView) contentView.findViewById(IdResources.tv_alert);
        alertsCheckBox = (CheckBox) contentView.findViewById(IdResources.cb_alerts);
		
		String eulatext = getString(LicenseResources.StringResources.text_license_option_eula);		
		// Colours the last five characters of the EULA sentence in the link colour; a 30-character
		// string gets the span over indices 25 to 29. The string must have at least five
		// characters, or the start index goes negative.
		SpannableString str = highlightLink(eulatext , eulatext.length()-5, eulatext.length());
        eulaText.setText(str);
        // LinkMovementMethod lets the text view handle touches on its spans, while onClick opens
        // the agreement page itself.
        eulaText.setMovementMethod(LinkMovementMethod.getInstance());
        // Only the EULA box controls the next button; the alerts box is optional and is read only
        // when the form completes.
        eulaCheckBox.setOnCheckedChangeListener(this);
        
        // All four views report clicks to onClick, which hands each click to the base class before
        // checking for the two text views.
        eulaCheckBox.setOnClickListener(this);
        alertsCheckBox.setOnClickListener(this);
        eulaText.setOnClickListener(this);
        alertText.setOnClickListener(this);

        rootContainer.addView(contentView);
		return rootView;
	}

    /**
     * Returns str with the link colour applied over the half-open range [startIndexInclusive,
     * endIndexExclusive).
     */
    private SpannableString highlightLink(String str, int startIndexInclusive, int endIndexExclusive) {
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(
                getContext(),  LicenseResources.ColorResources.link)), startIndexInclusive ,
                endIndexExclusive, 0);
        return spannableString;
    }

    @Override
    protected boolean isInputValid() {
        // The null check keeps this false once onDestroyView has cleared the views.
        return eulaCheckBox != null && eulaCheckBox.isChecked();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Ids are compared with the bound views, so this depends on the view hierarchy still
        // existing; checkbox clicks get only the base-class handling.
        if (view.getId() == alertText.getId()) {
            // Show alerts dialog
            BaseDialogFragment dialog = new BaseDialogFragment();
            dialog.setTitle((CharSequence) getString(LicenseResources.StringResources.title_dlg_alerts));
            dialog.setDescription(getString(LicenseResources.StringResources.msg_alerts_info));
            // The OK button has no listener of its own, so it only closes the dialog.
            dialog.setPositiveButton(getString(LicenseResources.StringResources.btn_ok), null);
            showDialog(dialog, null);
        } else if (view.getId() == eulaText.getId()) {
            // Open the licence agreement page
			IntruderHelper.openAssetPage(getActivity(),  "LicenceAgreement.html", StringResources.ga_license_agreement, "Registration") ;
        }
    }

    @Override
    protected boolean isFormComplete() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("ACTIVATION", 1, "License Agreement : " + alertsCheckBox.isChecked());
        }

        // Acceptance is recorded without re-reading the EULA box; the opt-in is stored as 1 when
        // the alerts box is ticked and 0 otherwise, and the form is always reported complete.
        LicenseBackend2.getInstance().setAgreementAccepted(true);
        
        if (alertsCheckBox.isChecked()) {
        	UserRegistrationInfo.getInstance().setAlertsOptIn(1);
        } else {
        	UserRegistrationInfo.getInstance().setAlertsOptIn(0);
        }
        
        return true;
    }

    @Override
    public String getScreenName() {
        // The prefix and the string resource are joined with no separator.
        return  "Registration" + getString(LicenseResources.StringResources.ga_license_agreement);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reads the EULA box directly rather than the isChecked argument; only that box has this
        // listener, so both values agree.
        if(eulaCheckBox.isChecked()) {
            setNextEnabled(true);
        } else {
        	setNextEnabled(false);
        }
        
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the references after super lets isInputValid safely return false on the null
        // EULA box.
        eulaCheckBox = null;
        eulaText = null;
        alertText = null;
        alertsCheckBox = null;
    }
}
