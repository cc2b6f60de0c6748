/*
 * Holds four strings for a list item, all set together by the full constructor; only label and
 * value can be read back.
 */
package com.bratavio.platform.model;

public class ItemInfo {

    private String label;
    private String subtitle;
    private String value;
    private String hint;

    /**
     * The no-argument constructor leaves all four fields null.
     */
    public ItemInfo() {

    }

    public ItemInfo(String label, String subtitle, String value, String hint) {
        this.label = label;
        this.subtitle = subtitle;
        this.value = value;
        this.hint = hint;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
