package com.bratavio.platform.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bratavio.platform.charting.data.ChartEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Bar chart of ChartEntry values, one bar a day: each bar is scaled to the largest value, with its
 * label below and its detail above. The bars from the start position on are drawn, as many as fit.
 */
public class BarChart extends View {
    private static final int BAR_WIDTH_DP = 32;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<ChartEntry> entries = new ArrayList<ChartEntry>();
    private int startPosition;
    private boolean defaultZoomEnabled;
    private boolean scaleEnabled = true;
    private int animationDuration;

    public BarChart(Context context) {
        super(context);
        init();
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        barPaint.setColor(Color.rgb(0x1e, 0x88, 0xe5));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setChartData(List<ChartEntry> entries) {
        this.entries = entries == null ? new ArrayList<ChartEntry>() : entries;
    }

    /**
     * The index of the entry that ends the visible part: the chart shows the bars up to it.
     */
    public void setStartPosition(int position) {
        this.startPosition = position;
    }

    public void setDefaultZoomEnabled(boolean enabled) {
        this.defaultZoomEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public void setAnimationDuration(int duration) {
        this.animationDuration = duration;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (entries.isEmpty()) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float barWidth = BAR_WIDTH_DP * density;
        float slot = barWidth * 1.5f;
        int visible = Math.max(1, (int) (getWidth() / slot));
        int last = Math.min(Math.max(startPosition, 0), entries.size() - 1);
        int first = Math.max(0, last - visible + 1);
        float max = 0;
        for (int i = first; i <= last; i++) {
            max = Math.max(max, entries.get(i).getValue());
        }
        float textHeight = textPaint.getTextSize() * 1.5f;
        float chartHeight = getHeight() - 2 * textHeight;
        for (int i = first; i <= last; i++) {
            ChartEntry entry = entries.get(i);
            float centre = (i - first) * slot + slot / 2;
            float height = max > 0 ? chartHeight * entry.getValue() / max : 0;
            float top = textHeight + chartHeight - height;
            canvas.drawRect(centre - barWidth / 2, top, centre + barWidth / 2, textHeight + chartHeight, barPaint);
            if (entry.getDetail() != null) {
                canvas.drawText(entry.getDetail(), centre, top - textHeight / 4, textPaint);
            }
            if (entry.getLabel() != null) {
                canvas.drawText(entry.getLabel(), centre, getHeight() - textHeight / 4, textPaint);
            }
        }
    }
}
