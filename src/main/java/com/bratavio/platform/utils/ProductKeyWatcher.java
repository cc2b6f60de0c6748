/*
 * Formats a product key typed into an EditText as fixed-size groups joined by a separator, with
 * sizes and separator read from app string resources. beforeTextChanged records whether an edit
 * deletes or inserts and where the selection started. afterTextChanged then rebuilds the text with
 * formatKey and restores the cursor from those indexes. The updating flag makes the watcher ignore
 * the callbacks fired by its own rewrite.
 */
package com.bratavio.platform.utils;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.resources.AppResources;

public class ProductKeyWatcher implements TextWatcher {
    /**
     * May be null; afterTextChanged then rewrites the Editable it is handed instead.
     */
    private EditText editText;

    /**
     * These fields are read when the watcher is built, so ApplicationManager must already hold a
     * context; a non-numeric length or part-count resource makes parseInt throw.
     */
    public final String separator = ApplicationManager.getAppContext().getString(
            AppResources.StringRes.product_key_separator);
    public final int keyLength = Integer.parseInt(ApplicationManager.getAppContext().getString(
            AppResources.StringRes.product_key_length));
    public final int partCount = Integer.parseInt(ApplicationManager.getAppContext().getString(
            AppResources.StringRes.product_key_parts));
    /**
     * Every key character plus one separator between groups: 16 characters, 4 parts and "-" give
     * 16 + 3 × 1 = 19.
     */
    public final int maxLength = keyLength + (partCount - 1) * separator.length();

    /**
     * Integer division: 16 in 4 parts gives groups of 4, and a part count of 0 throws here.
     */
    public final int groupSize = keyLength / partCount;
    private boolean updating;
    private int outputCursor;
    /**
     * Selection starts captured in beforeTextChanged; insertionIndex stays -1 unless a mid-text
     * insertion was seen.
     */
    private int deletionIndex;
    private boolean appendTrailingSeparator;
    private int insertionIndex;

    private boolean deleting = false;

    /**
     * Keeps the field's existing filters and appends a LengthFilter of maxLength and an AllCaps
     * filter. Registering the watcher as a listener is left to the caller.
     */
    public ProductKeyWatcher(EditText editText) {

        this.editText = editText;

        if (this.editText != null) {
            InputFilter[] oldFilters = this.editText.getFilters();

            InputFilter[] newFilter = new InputFilter[(oldFilters != null) ? oldFilters.length + 2
                    : 2];

            int i = 0;
            if (oldFilters != null) {
                for (; i < oldFilters.length; i += 1) {
                    newFilter[i] = oldFilters[i];
                }
            }
            newFilter[i] = new InputFilter.LengthFilter(maxLength);
            newFilter[i += 1] = new InputFilter.AllCaps();

            this.editText.setFilters(newFilter);
        }
    }

    /**
     * outputCursor never moves past the bound the caller passes.
     */
    private void advanceCursor(int cursorAtEndOfRun) {
        if (outputCursor < cursorAtEndOfRun) {
            outputCursor += 1;
        }
    }

    /**
     * Keeps only letters and digits, upper-cases them, turns O or o into 0 and inserts the
     * separator after every groupSize characters. With groups of 4 and "-", "abco-de" becomes
     * "ABC0-DE": the old "-" is dropped and a new one goes in before D. The result is cut to
     * maxLength.
     */
    private String formatKey(String key, int cursorAtEndOfRun) {

        outputCursor = 0;
        StringBuilder formattedKey = new StringBuilder(maxLength + separator.length());
        boolean needsSeparator = false;
        int charsInBlock = 0;

        for (int i = 0; i < key.length(); i += 1) {
            final char ch = key.charAt(i);

            if (Character.isDigit(ch) || Character.isLetter(ch)) {
                if (needsSeparator) {
                    formattedKey.append(separator);
                    // Raises the cursor bound by one so outputCursor can also step over this
                    // separator.
                    if (formattedKey.length() == key.length()) {
                        cursorAtEndOfRun += 1;
                    }
                    advanceCursor(cursorAtEndOfRun);
                }
                char ch1;
                if (("O").equals("" + ch) || ("o").equals("" + ch)) {
                    ch1 = '0';
                } else {
                    ch1 = ch;
                }
                formattedKey.append(Character.toUpperCase(ch1));
                charsInBlock += 1;

                // Recomputed after each kept character, so a separator only precedes a character
                // that follows a full group and a full final group gets none here.
                needsSeparator = (charsInBlock % groupSize == 0);

                advanceCursor(cursorAtEndOfRun);
            }
        }

        // Also true for an empty result, since 0 % groupSize is 0.
        if (appendTrailingSeparator && charsInBlock % groupSize == 0) {

            if (formattedKey.length() == outputCursor) {
                cursorAtEndOfRun += 1;
            }

            formattedKey.append(separator);

            advanceCursor(cursorAtEndOfRun);
        }

        outputCursor = outputCursor < maxLength ? outputCursor : maxLength;
        cleanup: {
            // A 21-character result with maxLength 19 keeps its first 19 characters.
            int charsToTrim = formattedKey.length();
            charsToTrim = charsToTrim >= maxLength ? maxLength : charsToTrim;
            key = formattedKey.substring(0, charsToTrim);
        }
        return key;
    }

    /**
     * A change with added == 0 is a pure deletion. Otherwise the selection start is kept as
     * insertionIndex only when the change starts before the end of the current text, so typing at
     * the end leaves it -1.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int removed, int added) {
        if (!updating) {
            deleting = false;
            insertionIndex = -1;
            if (added == 0) {

                appendTrailingSeparator = false;

                if (s.subSequence(start, start + removed).toString().equals(separator)) {
                    // a removed separator is treated like any other deletion
                }
                deleting = true;
                deletionIndex = Selection.getSelectionStart(s);
                if (LogHelper.enabled)
                    LogHelper.logMessage("REGISTRATION", 1, "Product Key :Setting Deletion Index:"
                            + deletionIndex);
            } else {

                if (start < editText.getText().length()) {
                    insertionIndex = Selection.getSelectionStart(s);
                    if (LogHelper.enabled)
                        LogHelper.logMessage("REGISTRATION", 1, "Product Key :Setting Insertion Index:"
                                + insertionIndex);
                }
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (updating)
            return;
    }

    /**
     * updating stays true until the end, so the clear and append below, which fire this watcher
     * again, are ignored.
     */
    @Override
    public synchronized void afterTextChanged(Editable s) {
        if (!updating) {
            updating = true;
            final int index = Selection.getSelectionStart(s);
            String info = formatKey(s.toString(), index);

            if (LogHelper.enabled)
                LogHelper.logMessage("REGISTRATION", 1, "Product Key :Build key:" + info + ":index:" + index + ":editable s:" + s);

            if (editText != null) {
                editText.removeTextChangedListener(this);
                editText.addTextChangedListener(this);

                final int length = editText.length();
                Editable finalEditable = editText.getText();
                if (LogHelper.enabled)
                    LogHelper.logMessage("REGISTRATION", 1, "Product Key :EditText is not null: info:" + finalEditable + ":length:" + length);
                Selection.setSelection(finalEditable, length);

                finalEditable.clear();
                finalEditable.append(info);
                // After a deletion the cursor goes one left of where the selection started, so
                // backspace at 6 leaves it at 5. If that index is 0 or beyond the new text, the
                // cursor stays where the rewrite left it.
                if (deletionIndex != 0 && deletionIndex <= finalEditable.length() && deleting) {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("REGISTRATION", 1, "Product Key :Deletion Index:" + deletionIndex);
                    Selection.setSelection(finalEditable, deletionIndex - 1);
                } else if (insertionIndex != -1 && insertionIndex < (keyLength + partCount - 1) &&
                        insertionIndex + 1 < finalEditable.length()) {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("REGISTRATION", 1, "Product Key :Insertion Index:" + insertionIndex);
                    // A character typed at index 2 leaves the cursor at 3. This applies only when
                    // the index is under keyLength + partCount - 1 and a character follows that
                    // position.
                    Selection.setSelection(finalEditable, insertionIndex + 1);
                }

            } else {

                // With no field, the given Editable is rewritten in place, and the cursor comes
                // from formatKey's outputCursor.
                s.clear();
                s.append(info);
                Selection.setSelection(s, outputCursor);
            }
            updating = false;
        }
    }
}
