package com.bratavio.lib.util.version;

/**
 * A dotted version such as "3.1.2". Each part is compared as a number, and a missing part counts
 * as 0, so "3.1" equals "3.1.0". A part may carry a suffix after its digits ("2-beta" reads as 2).
 */
public class Version implements Comparable<Version> {
    private final String text;
    private final int[] parts;

    /**
     * @throws IllegalArgumentException when the text is blank or a part does not start with a digit.
     */
    public Version(String text) {
        if (text == null || text.trim().length() == 0) {
            throw new IllegalArgumentException("empty version");
        }
        this.text = text.trim();
        String[] items = this.text.split("\\.");
        parts = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            String item = items[i].trim();
            int end = 0;
            while (end < item.length() && Character.isDigit(item.charAt(end))) {
                end++;
            }
            if (end == 0) {
                throw new IllegalArgumentException("bad version: " + text);
            }
            parts[i] = Integer.parseInt(item.substring(0, end));
        }
    }

    @Override
    public int compareTo(Version other) {
        int count = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < count; i++) {
            int a = i < parts.length ? parts[i] : 0;
            int b = i < other.parts.length ? other.parts[i] : 0;
            if (a != b) {
                return a < b ? -1 : 1;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Version && compareTo((Version) o) == 0;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        int last = parts.length;
        while (last > 0 && parts[last - 1] == 0) {
            last--;
        }
        for (int i = 0; i < last; i++) {
            hash = 31 * hash + parts[i];
        }
        return hash;
    }

    @Override
    public String toString() {
        return text;
    }
}
