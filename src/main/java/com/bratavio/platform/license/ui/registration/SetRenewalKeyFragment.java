/*
 * Collects a renewal key from the user, checks it and hands it to the registration flow. The field
 * is prefilled when a key is already stored, and a call row is shown when settings list any
 * numbers. Editing the text turns Next on or off. Next, or Done or Enter on the keyboard,
 * validates the key and shows the coded error on failure. Otherwise it stores the key as
 * restoreKey with registration type 120 and replaces the content with ScreenFlow's next fragment,
 * or finishes the activity when there is none.
 */
package com.bratavio.platform.license.ui.registration;

import com.bratavio.platform.license.LicenseResources.StringResources;
import com.bratavio.platform.license.LicenseResources.IdResources;
import com.bratavio.platform.license.LicenseResources.Layouts;
import com.bratavio.platform.utils.ProductKeyWatcher;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratavio.lib.system.telephony.call.CallManager;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.license.R.id;
import com.bratavio.platform.license.R.layout;
import com.bratavio.platform.license.R.string;
import com.bratavio.platform.license.UserRegistrationInfo;
import com.bratavio.platform.license.backend.LicenseTasks;
import com.bratavio.platform.license.ui.dialogs.ScreenFlow;
import com.bratavio.platform.utils.CodedException;

public class SetRenewalKeyFragment extends BaseFragment implements
    TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {

  private EditText renewalKeyEdit;
  private Button nextButton;
  private TextView errorView, callDescView, numberView, callButton;
  private RelativeLayout callLayout;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View v = inflater.inflate(Layouts.frg_restore_premium, container, false);
    renewalKeyEdit = ((EditText) v.findViewById(IdResources.edt_renewal_key));
    errorView = (TextView) v.findViewById(IdResources.tv_rk_error);
    nextButton = (Button) v.findViewById(IdResources.btn_next);
    nextButton.setOnClickListener(this);
    renewalKeyEdit.setOnEditorActionListener(this);
    renewalKeyEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
    // Both watchers receive each edit in the order they were added, so ProductKeyWatcher runs
    // before this fragment's afterTextChanged.
    renewalKeyEdit.addTextChangedListener(new ProductKeyWatcher(renewalKeyEdit));
    renewalKeyEdit.addTextChangedListener(this);
    callLayout = (RelativeLayout) v.findViewById(IdResources.rl_call);
    callDescView = (TextView) v.findViewById(IdResources.txt_call_us_desc2);
    callButton = (TextView) v.findViewById(IdResources.btn_call);
    numberView = (TextView) v.findViewById(IdResources.tv_number);
    return v;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ((BaseActionBarActivity) getActivity()).setTitle(getString(StringResources.text_restore_header));
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (renewalKeyEdit != null) {
      renewalKeyEdit.requestFocus();
    }
    // The field is filled from restoreKey only when a renewal key is stored; Next starts enabled
    // in that case and disabled otherwise.
    if (!StringUtils.isBlank(UserRegistrationInfo.getInstance()
        .getRenewalKey())) {
      renewalKeyEdit.setText(UserRegistrationInfo.getInstance().restoreKey);
      nextButton.setEnabled(true);
    } else {
      nextButton.setEnabled(false);
    }
    callDescView.setText(SettingsUtil.getLastSettingName());
    String[] mobNumbers = SettingsUtil.getSettingNames();
    // With no numbers from settings, the whole call row is hidden. Otherwise only the first number
    // is shown and the call button is wired to onClick.
    if (mobNumbers == null || mobNumbers.length <= 0) {
      callLayout.setVisibility(RelativeLayout.GONE);
    } else {
      numberView.setText(mobNumbers[0]);
      callButton.setOnClickListener(this);
    }
  }

  @Override
  public String getScreenName() {
    return "Registration:SetRenewalKey";
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start,
                                int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before,
                            int count) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    // Any non-empty text enables Next without validating it. Only an empty field hides an earlier
    // error message.
    if (renewalKeyEdit.getText().toString().length() > 0) {
      nextButton.setEnabled(true);
    } else {
      errorView.setVisibility(View.GONE);
      nextButton.setEnabled(false);
    }
  }

  @Override
  public boolean onBackPressed() {
    // Finishes the activity and returns true, so this screen handles back itself.
    getActivity().finish();
    return true;
  }

  @Override
  public void onClick(View v) {

    if (v.getId() == IdResources.btn_next) {
      String renewalkey = renewalKeyEdit.getText().toString();
      try {
        // validateProductKey with mode 1 throws CodedException for a rejected key; its message is
        // shown and the early return keeps the user here with nothing stored.
        LicenseTasks.validateProductKey(renewalkey, 1);
      } catch (CodedException e1) {
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(e1.getMessage());
        return;
      }
      errorView.setVisibility(View.GONE);
      UserRegistrationInfo info = UserRegistrationInfo.getInstance();
      // The key and the registration type 120 are stored before navigating, so the next screen can
      // read them from the shared UserRegistrationInfo.
      info.restoreKey = renewalkey;
      info.setRegType(120);
      InputMethodManager imm = (InputMethodManager) getActivity()
          .getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(renewalKeyEdit.getWindowToken(), 0);
      // A null next screen means the flow has no further step, so the activity is finished
      // instead.
      String nextScreen = ScreenFlow.getInstance().nextScreen();
      if (nextScreen == null) {
        if (getActivity() != null) {
          getActivity().finish();
        }
      } else {
        // The next screen is built from its class name and replaces the content view on the back
        // stack, so back returns to this fragment.
        Fragment nextFragment = Fragment
            .instantiate(getActivity(), nextScreen);
        FragmentManager fragMgr = getActivity()
            .getSupportFragmentManager();
        FragmentTransaction transaction = fragMgr.beginTransaction();
        transaction.replace(IdResources.content,
            nextFragment);
        transaction.addToBackStack(null);
        transaction.commit();
      }
    } else if (v.getId() == IdResources.btn_call) {
      try {
        // Any exception from placing the call is caught and ignored, and the screen stays as it
        // was.
        CallManager.callNumber(
            ApplicationManager.getAppContext(),
            numberView.getText().toString());
      } catch (Exception e) {

      }
    }

  }
  @Override
  public boolean onEditorAction(TextView v, int actionId,
                                KeyEvent event) {
    // Reacts to the IME Done action or to an Enter key-down event; the null check comes first
    // because some editor actions have no KeyEvent.
    if (actionId == EditorInfo.IME_ACTION_DONE
        || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
            && (event != null) && (event
            .getAction() == KeyEvent.ACTION_DOWN))) {
      // Acts only when Next is visible and enabled, which means the field is not empty. It hides
      // the keyboard and reuses the Next path in onClick through performClick.
      if (nextButton != null
          && nextButton.getVisibility() == View.VISIBLE
          && nextButton.isEnabled()) {
        InputMethodManager imm = (InputMethodManager) (this
            .getActivity()
            .getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(
            nextButton.getWindowToken(), 0);
        nextButton.performClick();
      }
      // Returns true for Done or Enter even when Next is disabled, so the event is consumed either
      // way.
      return true;
    }
    return false;
  }
}
