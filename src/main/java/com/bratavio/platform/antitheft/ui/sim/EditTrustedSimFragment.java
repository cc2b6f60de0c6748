/*
 * Lets the user rename a trusted SIM. The arguments supply the other SIM names, the identifier
 * text and the starting name. A TextWatcher checks each edit: it collapses double spaces, strips
 * line breaks, enables OK only for a non-blank name that differs from the starting one, and shows
 * a toast once when the 30-character cap is reached. OK checks the trimmed name against the other
 * names and writes the result to the static simNameValid. Cancel sets it to false, and onCreate
 * resets it for each new dialog.
 */
package com.bratavio.platform.antitheft.ui.sim;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bratavio.lib.share.UiUtils;
import com.bratavio.platform.antitheft.R;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;

public class EditTrustedSimFragment extends BaseDialogFragment implements TextView.OnEditorActionListener, BaseDialogFragment.ButtonCallback {
    /**
     * Public and static, so all instances share one value. It is reset in onCreate so a previous
     * dialog's result does not carry over.
     */
    public static boolean simNameValid = false;
    private String initialSimName;
    public EditText editText;
    private final int maxNameLength = 30;
    /**
     * Set after the limit toast is shown and cleared once the text drops below 30 characters, so
     * the toast appears once each time the limit is reached.
     */
    private boolean limitWarned = false;
    private String messageText;
    /**
     * Stays null when the arguments lack the array. isOtherSimName treats null or empty as "no
     * clash".
     */
    private String[] otherSimNames = null;
    public TextView simIdentifierView;
    private TextWatcher textWatcher = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.otherSimNames = arguments.getStringArray("OTHER_SIM_NAMES_ARRAY");
            this.messageText = arguments.getString("MESSAGE_TEXT");
            // These key strings, including the mixed case of the last one, must match the keys the
            // caller used.
            this.initialSimName = arguments.getString("EDITTEXt_MESSAGE_TEXT");
        }
        setWideLayout();
        if (this.textWatcher == null) {
            this.textWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // This also fires for the setText inside validateInput, so a cleanup re-enters
                    // it with the new text. For example, three spaces become two, then one on the
                    // second pass.
                    EditTrustedSimFragment.this.validateInput(s);
                }
            };
        }
        setCanceledOnTouchOutside(false);
        simNameValid = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dlg_frg_edit_trusted_sim, container, false);
        setTitle(new StringBuilder("").append(ResourceHelper.getStringResource(R.string.phone_title_setting_at_edit_trusted_sim)).toString());
        this.editText = (EditText) view.findViewById(R.id.etEditTrustedSim);
        // The cursor is placed at the end of the starting name.
        this.editText.setText(this.initialSimName);
        this.editText.setSelection(this.editText.getText().length());
        UiUtils.disableContextMenu(this.editText);
        this.simIdentifierView = (TextView) view.findViewById(R.id.tvSimIdentifier);
        this.simIdentifierView.setText(this.messageText);
        setPositiveButton(R.string.phone_btn_ok, this);
        setNegativeButton(R.string.btn_cancel, this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        String str = "";
        if (this.editText != null) {
            str = this.editText.getText().toString();
        }
        // Uses the same enable rule as validateInput. It is needed here because the watcher fires
        // only on edits, and onResume runs after onStart disables OK.
        if (str.equals(this.initialSimName) || str.equals("") || str.equals("\n") || str.trim().equals("")) {
            setPositiveEnabled(false);
        } else {
            setPositiveEnabled(true);
        }
    }

    private void validateInput(Editable s) {
        String str = s.toString();
        int len = str.length();
        // Collapse double spaces and strip line breaks
        if (str.contains("  ") || str.contains("\n")) {
            int index = str.indexOf("  ");
            str = str.replaceAll("  ", " ").replaceAll("\n", "");
            this.editText.setText(str);
            this.editText.setSelection(index + 1);
        }
        // A name of only spaces trims to "" and keeps OK disabled, as does the unchanged starting
        // name.
        if (str.equals(this.initialSimName) || str.equals("") || str.equals("\n") || str.trim().equals("")) {
            setPositiveEnabled(false);
        } else {
            setPositiveEnabled(true);
        }
        // len is measured before cleanup. The LengthFilter in onStart caps input at 30, so len >=
        // 30 means the cap has been reached.
        if (len >= 30) {
            if (!this.limitWarned) {
                ToastUtils.makeToastById(R.string.at_duplicate_sim_max_limit_reached, 1);
                this.limitWarned = true;
                // Both returns skip the reset below, so limitWarned stays true until the text is
                // shorter than 30.
                return;
            }
            return;
        }
        this.limitWarned = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        this.editText.setOnEditorActionListener(this);
        if (this.editText != null) {
            // Stops input past 30 characters, the same limit validateInput warns at.
            this.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            if (this.textWatcher != null) {
                // The watcher is attached here, after onCreateView has already set the starting
                // text, so that first setText does not trigger validation.
                this.editText.addTextChangedListener(this.textWatcher);
            }
        }
        // OK starts disabled. onResume, which follows onStart, re-evaluates it against the current
        // text.
        setPositiveEnabled(false);
    }

    /**
     * Uses an exact, case-sensitive match. The caller passes a trimmed name, so "Home " clashes
     * with an existing "Home".
     */
    private boolean isOtherSimName(String currentName) {
        boolean result = false;
        if (this.otherSimNames == null || this.otherSimNames.length <= 0) {
            return false;
        }
        int i = 0;
        while (i < this.otherSimNames.length) {
            if (this.otherSimNames[i].equals(currentName)) {
                result = true;
                break;
            }
            i++;
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        UiUtils.hideSoftKeyboard(getActivity(), this.editText);
    }

    private void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public boolean onPositive(DialogFragment dialog) {
        // Returns true on both branches. A name clash shows a toast and leaves simNameValid false.
        if (isOtherSimName(this.editText.getText().toString().trim())) {
            ToastUtils.makeToastById(R.string.msg_at_existing_sim_name, 1);
            simNameValid = false;
        } else {
            simNameValid = true;
        }
        return true;
    }

    @Override
    public boolean onNegative(DialogFragment dialog) {
        simNameValid = false;
        return true;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only Enter or Done closes. Other actions are consumed and do nothing.
        // Closing this way leaves simNameValid false.
        if ((event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER) && actionId != EditorInfo.IME_ACTION_DONE) {
            return true;
        }
        dismiss();
        finishActivity();
        return true;
    }
}
