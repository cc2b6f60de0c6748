/*
 * Shows the license agreement step, where the Next button (labelled agree) is enabled only while
 * the EULA box is checked. Clicking the EULA text opens a bundled HTML page, and clicking the
 * alerts text shows an information dialog. On Next, canProceed records acceptance in
 * LicenseBackend2 and stores the alerts opt-in as 1 or 0 in UserRegistrationInfo before letting
 * the base class advance. View references are cleared in onDestroyView.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.R;
import com.bratavio.platform.license.UserRegistrationInfo;
import com.bratavio.platform.license.backend.LicenseBackend2;
import com.bratavio.platform.utils.IntruderHelper;

public class LicenseAgreementFragment extends RegCommonFragment implements CompoundButton.OnCheckedChangeListener {
    private CheckBox eulaCheckBox;
    private CheckBox alertsCheckBox;
    private TextView eulaText;
    private TextView alertText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = super.onCreateView(inflater, container, savedInstanceState);
        RelativeLayout containerView = (RelativeLayout) mView.findViewById(R.id.container);
        setTitleRes(R.string.text_license_header);
        setBackVisible(false);
        setNextButtonText(R.string.text_agree);
        setCancelVisible(true);
        // -1 is passed to set no description for this screen.
        setDescriptionRes(-1);
        View contentView = inflater.inflate(R.layout.frg_agreement_al, container, false);
        eulaCheckBox = (CheckBox) contentView.findViewById(R.id.cb_eula);
        eulaText = (TextView) contentView.findViewById(R.id.tv_eula);
        alertText = (TextView) contentView.findViewById(R.id.tv_alert);
        alertsCheckBox = (CheckBox) contentView.findViewById(R.id.cb_alerts);
        String termsTemp = getString(R.string.text_license_option_eula);
        // Colours the last five characters of the sentence; the string must be at least five
        // characters long or the span start goes negative. Clicks are handled by onClick on the
        // whole TextView, not by the span.
        SpannableString eulaTc = makeLinkSpan(termsTemp, termsTemp.length() - 5, termsTemp.length());
        eulaText.setText(eulaTc);
        eulaText.setMovementMethod(LinkMovementMethod.getInstance());
        // The checked-change listener toggles Next, while the click listeners route through the
        // base onClick before this class's own handling.
        eulaCheckBox.setOnCheckedChangeListener(this);
        eulaCheckBox.setOnClickListener(this);
        alertsCheckBox.setOnClickListener(this);
        eulaText.setOnClickListener(this);
        alertText.setOnClickListener(this);
        containerView.addView(contentView);
        return mView;
    }

    private SpannableString makeLinkSpan(String sentence, int start, int end) {
        SpannableString ss = new SpannableString(sentence);
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.link)), start, end, 0);
        return ss;
    }

    @Override
    protected boolean isNextInputValid() {
        // Null-checked because the box reference is cleared in onDestroyView.
        return eulaCheckBox != null && eulaCheckBox.isChecked();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == alertText.getId()) {
            BaseDialogFragment frg = new BaseDialogFragment();
            frg.setTitle(getString(R.string.title_dlg_alerts));
            frg.setDescription(getString(R.string.msg_alerts_info));
            frg.setPositiveButton(getString(R.string.btn_ok), null);
            showDialogFragment(frg, null);
        } else if (v.getId() == eulaText.getId()) {
            IntruderHelper.openAssetPage(getActivity(), "LicenceAgreement.html", R.string.ga_license_agreement, "Registration");
        }
    }

    @Override
    protected boolean canProceed() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("ACTIVATION", 1, "License Agreement : " + alertsCheckBox.isChecked());
        }
        // The EULA box is not rechecked here; this relies on Next being enabled only while the box
        // is checked.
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
        return "Registration" + getString(R.string.ga_license_agreement);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reads the box directly instead of the isChecked argument; both hold the same value here.
        if (eulaCheckBox.isChecked()) {
            setNextEnabled(true);
        } else {
            setNextEnabled(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these leaves the fragment holding no views once its view is gone, which is why
        // isNextInputValid guards against null.
        eulaCheckBox = null;
        eulaText = null;
        alertText = null;
        alertsCheckBox = null;
    }
}
