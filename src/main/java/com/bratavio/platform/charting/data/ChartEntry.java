package com.bratavio.platform.charting.data;

/**
 * One bar of a BarChart: its value, the label under it and the detail shown above it.
 */
public class ChartEntry {
    private String label;
    private float value;
    private String detail;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
