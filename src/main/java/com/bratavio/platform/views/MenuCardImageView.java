/*
 * Shows a pattern drawable chosen from a pattern type and a card state, over a background color
 * that CardStateMapper and ResourceHelper derive from the state, with image alpha 45. The
 * constructor applies this from the patternType and cardState XML attributes, and refreshCard
 * applies it again later. A -1 in either value skips all of it. getCardImageResource returns -1
 * when the pair has no drawable; the image is then left unchanged, but the background and alpha
 * are still applied.
 */
package com.bratavio.platform.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.dashboard.cards.CardStateMapper;
import com.bratavio.platform.ui.R;
import com.bratavio.platform.utils.ResourceHelper;

public class MenuCardImageView extends AppCompatImageView {

    public MenuCardImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor, attribute parsing and the helper lookups are skipped entirely.
        if (!isInEditMode()) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MenuCardImageView);
            // Both attributes default to -1 when absent, so if either is missing the view keeps
            // its plain XML appearance.
            int patternType = a.getInt(R.styleable.MenuCardImageView_patternType, -1);
            int state = a.getInt(R.styleable.MenuCardImageView_cardState, -1);
            if (-1 != patternType && -1 != state) {
                int imageResource = getCardImageResource(patternType, state);
                if (-1 != imageResource) {
                    setImageResource(imageResource);
                }
                // The background is set even when no pattern drawable matched.
                setBackgroundColor(ResourceHelper.getColorResource(CardStateMapper.toUiState(state)));
                // Both branches set image alpha to 45 out of 255; setImageAlpha exists from API
                // 16, and older devices use ImageView's int setAlpha.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    setImageAlpha(45);
                } else {
                    setAlpha(45);
                }
            }
            // The TypedArray is recycled only inside this block, because it is obtained only here.
            a.recycle();
        }
    }

    public void refreshCard(int patternType, int state) {
        // Refreshing with an unset value is a no-op, so the current image, background and alpha
        // stay as they are.
        if (-1 == patternType || -1 == state) {
            return;
        }

        int imageResource = getCardImageResource(patternType, state);
        if (-1 != imageResource) {
            // This requests garbage collection before the drawable is decoded. If decoding still
            // runs out of memory, the error is caught and logged, the old image stays, and the
            // background and alpha below are still updated.
            System.gc();
            try {
                setImageResource(imageResource);
            } catch (OutOfMemoryError error) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("DASHBOARD_UI", 1, "OutOfMemoryError for menu card");
                }
            }
        }
        setBackgroundColor(ResourceHelper.getColorResource(CardStateMapper.toUiState(state)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setImageAlpha(45);
        } else {
            setAlpha(45);
        }
    }

    /**
     * Maps a pattern type and state to a drawable, or returns -1; for example, pattern 6 with
     * state 3 gives the security good pattern, while pattern 7 or state 4 gives -1.
     */
    private int getCardImageResource(int patternType, int state) {
        int resource = -1;
        switch (patternType) {
            case 6:
                switch (state) {
                    case 0:
                        resource = R.drawable.subcard_pattern_security_low_state;
                        break;

                    case 1:
                        resource = R.drawable.subcard_pattern_security_ok_state;
                        break;

                    case 3:
                    case 2:
                        resource = R.drawable.subcard_pattern_security_good_state;
                        break;
                }
                break;
            // Unlike the other patterns, the data pattern groups state 3 with state 1 (ok) rather
            // than with state 2 (good).
            case 4:
                switch (state) {
                    case 0:
                        resource = R.drawable.subcard_pattern_data_low_state;
                        break;

                    case 1:
                    case 3:
                        resource = R.drawable.subcard_pattern_data_ok_state;
                        break;

                    case 2:
                        resource = R.drawable.subcard_pattern_data_good_state;
                        break;
                }
                break;
            case 2:
                switch (state) {
                    case 0:
                        resource = R.drawable.subcard_pattern_battery_low_state;
                        break;

                    case 1:
                        resource = R.drawable.subcard_pattern_battery_ok_state;
                        break;

                    case 3:
                    case 2:
                        resource = R.drawable.subcard_pattern_battery_good_state;
                        break;
                }
                break;
            case 1:
                switch (state) {
                    case 0:
                        resource = R.drawable.subcard_pattern_optimize_low_state;
                        break;

                    case 1:
                        resource = R.drawable.subcard_pattern_optimize_ok_state;
                        break;

                    case 3:
                    case 2:
                        resource = R.drawable.subcard_pattern_optimize_good_state;
                        break;
                }
                break;
            case 5:
                switch (state) {
                    case 0:
                        resource = R.drawable.subcard_pattern_privacy_low_state;
                        break;

                    case 1:
                        resource = R.drawable.subcard_pattern_privacy_ok_state;
                        break;

                    case 3:
                    case 2:
                        resource = R.drawable.subcard_pattern_privacy_good_state;
                        break;
                }
                break;

            case 3:
                switch (state) {
                    case 0:
                        resource = R.drawable.subcard_pattern_storage_low_state;
                        break;

                    case 1:
                        resource = R.drawable.subcard_pattern_storage_ok_state;
                        break;

                    case 3:
                    case 2:
                        resource = R.drawable.subcard_pattern_storage_good_state;
                        break;
                }
                break;

            // Unknown pattern types leave resource at -1, so callers skip setImageResource.
            default:
                break;
        }
        return resource;
    }

}
