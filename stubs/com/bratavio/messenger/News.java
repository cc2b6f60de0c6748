// Stand-in for the maker's messenger library (news feed client), which is not available.
package com.bratavio.messenger;

import java.util.Calendar;

/** One news item of the feed. */
public class News {
    private final Calendar newsDate;
    private final boolean promptable;
    private final String[] messageLinks;
    private final String message;

    News(long time, boolean promptable, String link, String message) {
        this.newsDate = Calendar.getInstance();
        this.newsDate.setTimeInMillis(time);
        this.promptable = promptable;
        this.messageLinks = new String[]{link};
        this.message = message;
    }

    public Calendar getNewsDate() {
        return newsDate;
    }

    public boolean isPromptable() {
        return promptable;
    }

    public String[] getMessageLinks() {
        return messageLinks;
    }

    public String getMessage() {
        return message;
    }
}
