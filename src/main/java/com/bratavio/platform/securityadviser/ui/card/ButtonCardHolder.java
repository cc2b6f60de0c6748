/*
 * Holder for a card view that extends the text holder with a public Button field, which the
 * constructor does not set.
 */
package com.bratavio.platform.securityadviser.ui.card;

import android.view.View;
import android.widget.Button;

import com.bratavio.platform.holders.BaseTextHolder;

public class ButtonCardHolder extends BaseTextHolder {
  public Button button;

  public ButtonCardHolder(View wizardView) {
    super(wizardView);
  }
}
