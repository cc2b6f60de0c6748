package com.bratavio.platform.news.items;

import java.util.Comparator;

public class NewsItem implements Comparable {


    public long time;
    public boolean read;

    public NewsItem() {


    }
    /**
     * Only NewsItem is accepted; any other type makes the cast fail. With this order, for example,
     * an unread item at time 5 sorts ahead of a read item at time 9.
     */
    @Override
    public int compareTo(final Object other) {
        return compareItem((NewsItem) other);
    }

    public static Comparator<NewsItem> comparator = new Comparator<NewsItem>() {
        @Override
        public int compare(final NewsItem lhs, final NewsItem rhs) {
            return lhs.compareItem(rhs);
        }
    };

    public int compareItem(final NewsItem other) {
        final int diff;

        if (read == other.read) {
            if (time != other.time) {
                // Within the same read state, the one with larger time comes first.
                diff = time < other.time ? 1 : -1;
            } else {
                diff = 0;
            }
        } else {
            // Unread elements should come before read ones.
            diff = read ? 1 : -1;
        }

        return diff;
    }
}
