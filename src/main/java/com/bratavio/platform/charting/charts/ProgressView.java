package com.bratavio.platform.charting.charts;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratavio.platform.R;

/**
 * {@link ProgressView} showing a primary and a secondary share of one bar, with header and legend
 */
public class ProgressView extends RelativeLayout {
    private String headerText;
    private String headerTextStyle;
    private String secondaryHeaderText;
    private String secondaryHeaderTextStyle;
    private String legendTextStyle;
    private String strPrimaryValue;
    private String strSecondaryValue;
    private String secondaryText;
    private String primaryText;

    private ImageView primaryIcon;
    int primaryColor;
    int secondaryColor;

    private ImageView secondaryIcon;

    private TextView headerView;
    private TextView secondaryHeaderView;
    private TextView secondaryProgressView;
    private TextView primaryProgressView;
    private TextView secondaryValueView;
    private TextView primaryValueView;

    private ProgressBar progressBar;
    private int primaryProgress;

    public ProgressView(Context context) {
        super(context);
        initViews();
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ProgressView, 0, 0);
        headerText = attributes.getString(R.styleable.ProgressView_headerText);
        secondaryHeaderText = attributes.getString(R.styleable.ProgressView_secondaryHeaderText);
        // These colors are used when the layout does not set primaryColor or secondaryColor.
        primaryColor = attributes.getColor(R.styleable.ProgressView_primaryColor, getResources().getColor(R.color.chart_light_sky_blue));
        secondaryColor = attributes.getColor(R.styleable.ProgressView_secondaryColor, getResources().getColor(R.color.chart_orange));
        headerTextStyle = attributes.getString(R.styleable.ProgressView_headerTextStyle);
        secondaryHeaderTextStyle = attributes.getString(R.styleable.ProgressView_secondaryHeaderTextStyle);
        legendTextStyle = attributes.getString(R.styleable.ProgressView_legendTextStyle);
        attributes.recycle();
        // Only this constructor defaults the styles to "normal". The other constructors leave them
        // null, and applyTextStyle then keeps the layout's typeface.
        if (headerTextStyle == null) {
            headerTextStyle = "normal";
        }
        if (secondaryHeaderTextStyle == null) {
            secondaryHeaderTextStyle = "normal";
        }
        if (legendTextStyle == null) {
            legendTextStyle = "normal";
        }
        // This must run after the attributes are read, because initViews applies the stored text,
        // styles and colors to the inflated views.
        initViews();
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void applyTextStyle(TextView textView, String style) {
        // constructors without attributes leave the styles unset
        if (style == null) {
            return;
        }
        // Any other style string leaves the typeface unchanged.
        switch (style) {
            case "normal":
                textView.setTypeface(null, Typeface.NORMAL);
                break;
            case "italic":
                textView.setTypeface(null, Typeface.ITALIC);
                break;
            case "bold":
                textView.setTypeface(null, Typeface.BOLD);
                break;
            case "bold_italic":
                textView.setTypeface(null, Typeface.BOLD_ITALIC);
                break;
        }

    }

    private void initViews() {
        // The views are attached directly to this layout, and every lookup below depends on these
        // ids existing in chart_progress_view.
        inflate(getContext(), R.layout.chart_progress_view, this);
        headerView = (TextView) findViewById(R.id.tvTitle);
        secondaryHeaderView = (TextView) findViewById(R.id.tvTitleSecondary);
        primaryProgressView = (TextView) findViewById(R.id.tvPrimaryProgress);
        secondaryProgressView = (TextView) findViewById(R.id.tvSecondaryProgress);
        primaryValueView = (TextView) findViewById(R.id.tvPrimaryValue);
        secondaryValueView = (TextView) findViewById(R.id.tvSecondaryValue);
        primaryIcon = (ImageView) findViewById(R.id.ivPrimary);
        secondaryIcon = (ImageView) findViewById(R.id.ivSecondary);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        applyTextStyle(headerView, headerTextStyle);
        applyTextStyle(secondaryHeaderView, secondaryHeaderTextStyle);
        applyTextStyle(primaryValueView, legendTextStyle);
        applyTextStyle(secondaryValueView, legendTextStyle);
        applyTextStyle(primaryProgressView, legendTextStyle);
        applyTextStyle(secondaryProgressView, legendTextStyle);
        applyTextStyle(primaryValueView, legendTextStyle);

        headerView.setText(headerText);
        // Without this attribute the secondary header keeps the visibility set in the layout.
        if (secondaryHeaderText != null) {
            secondaryHeaderView.setVisibility(VISIBLE);
            secondaryHeaderView.setText(secondaryHeaderText);
        }
        primaryIcon.setBackgroundColor(primaryColor);
        secondaryIcon.setBackgroundColor(secondaryColor);

        progressBar.setProgress(primaryProgress);
        // Secondary progress is pinned at 100, so the secondary color fills everything past the
        // primary share. The visible secondary part is always 100 minus the primary progress.
        progressBar.setSecondaryProgress(100);
        progressBar.setMax(100);
        applyColors(primaryColor, secondaryColor);
    }

    /**
     * Set colors for {@code primaryColor} and {@code secondaryColor}
     * @param primaryColor     color of primary progress bar
     * @param secondaryColor   color of secondary progress bar
     */
    public void applyColors(int primaryColor, int secondaryColor) {
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        LayerDrawable drawable;
        // The cast expects the layout's progress drawable to be a LayerDrawable with
        // android.R.id.progress and android.R.id.secondaryProgress layers. Another drawable fails
        // here with a ClassCastException, and a missing layer fails with a NullPointerException.
        drawable = (LayerDrawable) progressBar.getProgressDrawable();
        // SRC_ATOP tints only the pixels the layer already draws, so the layer keeps its shape and
        // corners and takes the new color.
        drawable.findDrawableByLayerId(android.R.id.progress).setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_ATOP);
        drawable.findDrawableByLayerId(android.R.id.secondaryProgress).setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_ATOP);
        // The legend icons are recolored together with the bar so the legend matches the two
        // shares.
        primaryIcon.setBackgroundColor(this.primaryColor);
        secondaryIcon.setBackgroundColor(this.secondaryColor);
    }

    /**
     * Set visibility of Chart Title
     * @param val visibility value of header
     */
    public void setHeaderTextVisibility(int val) {
        headerView.setVisibility(val);
    }

    /**
     * Set visibility of Chart secondary header text
     * @param val secondary visibility
     */
    public void setSecondaryHeaderTextVisibility(int val) {
        secondaryHeaderView.setVisibility(val);
    }

    /**
     * Set visibility of Chart legend
     * @param val visibility value of legend GONE, VISIBLE
     */
    public void setLegendVisibility(int val) {
        // Legend labels, values and both icons are shown or hidden together.
        secondaryProgressView.setVisibility(val);
        primaryProgressView.setVisibility(val);
        secondaryValueView.setVisibility(val);
        primaryValueView.setVisibility(val);
        secondaryIcon.setVisibility(val);
        primaryIcon.setVisibility(val);
    }

    /**
     * Set text size of chart header {@code headerView}
     * @param size size of font
     */
    public void setHeaderTextSize(float size) {
        headerView.setTextSize(size);
    }

    /**
     * Set secondary chart header text size value of {@code secondaryHeaderView}
     * @param size size of font
     */
    public void setSecondaryHeaderTextSize(float size) {
        secondaryHeaderView.setTextSize(size);
    }

    /**
     * Set text style of {@code headerView}
     * @param style text style of {@code headerView}
     */
    public void setHeaderTextStyle(String style) {
        applyTextStyle(headerView, style);
    }

    /**
     * Set text style of {@code secondaryHeaderView}
     * @param style text style of secondary header
     */
    public void setSecondaryHeaderTextStyle(String style) {
        applyTextStyle(secondaryHeaderView, style);
    }

    /**
     * Set legend text style of progress bars
     * @param style style of {@code secondaryValueView}, {@code primaryValueView},
     *              {@code primaryProgressView}, {@code secondaryProgressView}
     */
    public void setLegendTextStyle(String style) {
        applyTextStyle(primaryValueView, style);
        applyTextStyle(secondaryValueView, style);
        applyTextStyle(primaryProgressView, style);
        applyTextStyle(secondaryProgressView, style);
        applyTextStyle(primaryValueView, style);
    }

    /**
     * Set header text of {@code headerView}
     * @param headerText header of chart
     */
    public void setHeaderText(String headerText) {
        this.headerText = headerText;
        headerView.setText(this.headerText);
    }

    /**
     * Set secondary header text of {@code secondaryHeaderView}
     * @param secondaryHeaderText secondary header
     */
    public void setSecondaryHeaderText(String secondaryHeaderText) {
        this.secondaryHeaderText = secondaryHeaderText;
        // Calling this always makes the secondary header visible, even when the text is null.
        secondaryHeaderView.setVisibility(VISIBLE);
        secondaryHeaderView.setText(this.secondaryHeaderText);
    }

    /**
     * Set Legend text size
     * @param size size of legend
     */
    public void setLegendTextSize(int size) {
        // TextView.setTextSize(float) treats the value as scaled pixels (sp).
        secondaryProgressView.setTextSize(size);
        primaryProgressView.setTextSize(size);
        secondaryValueView.setTextSize(size);
        primaryValueView.setTextSize(size);
    }

    /**
     * Set Header text color
     * @param color color of header
     */
    public void setHeaderTextColor(int color) {
        headerView.setTextColor(color);
    }

    /**
     * set secondary Header text color
     * @param color color of secondary header text
     */
    public void setSecondaryHeaderTextColor(int color) {
        secondaryHeaderView.setTextColor(color);
    }


    /**
     * Set values of Progress bar
     * @param primaryProgressPercentage  progress percentage of primary progress
     * @param primaryValue               primary value
     * @param secondaryValue             secondary value
     * @param primary                    primary legend text
     * @param secondary                  secondary legend text
     */
    public void setProgressValues(int primaryProgressPercentage, String primaryValue, String secondaryValue, String primary, String secondary) {
        // The percentage is used as given. The bar keeps it within its 0..100 range, but the
        // legend labels do not. For example, 30 gives labels of 30 and 70, while 120 gives 120 and
        // -20.
        primaryProgress = primaryProgressPercentage;
        primaryText = primary;
        secondaryText = secondary;
        strPrimaryValue = primaryValue;
        strSecondaryValue = secondaryValue;
        progressBar.setProgress(primaryProgress);
        progressBar.setSecondaryProgress(100);
        // The format string receives the integer percentage first and the legend text second. Its
        // placeholders must match that order and those types.
        primaryProgressView.setText(String.format(getResources().getString(R.string.progress_view_value_format),
                primaryProgress, primary));
        secondaryProgressView.setText(String.format(getResources().getString(R.string.progress_view_value_format),
                100 - primaryProgress, secondary));
        primaryValueView.setText(primaryValue);
        secondaryValueView.setText(secondaryValue);
    }

    public String getPrimaryText() {
        return primaryText;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public String getStrPrimaryValue() {
        return strPrimaryValue;
    }

    public String getStrSecondaryValue() {
        return strSecondaryValue;
    }

    public float getPrimaryProgress() {
        return primaryProgress;
    }

    /**
     * This is derived from the primary share, so 30 gives 70.
     */
    public float getSecondaryProgress() {
        return (100 - primaryProgress);
    }

    /**
     * Animate Primary progress bar
     */
    public void animateProgress() {
        // ObjectAnimator needs API 11 or later, and this check only passes above that level. On
        // older devices the bar just stays at the value set by setProgressValues.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator progressAnimator;
            // The "progress" property is set through ProgressBar.setProgress. Each run starts
            // again from 0 and reaches primaryProgress linearly over 2300 ms.
            progressAnimator = ObjectAnimator.ofInt(progressBar,
                    "progress", 0, primaryProgress);
            progressAnimator.setDuration(2300);
            progressAnimator.setInterpolator(new LinearInterpolator());
            progressAnimator.start();
        }
    }
}
