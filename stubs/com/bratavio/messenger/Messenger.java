// Stand-in for the maker's messenger library (news feed client), which is not available.
// The maker's news server is not rebuilt: the feed file FEED_FILE is fetched by the caller from the
// engine URL (a setting points it at this machine) into the news directory. Feed format: one item
// per line, "<time in ms>|<promptable true/false>|<link>|<message>". updateNews takes the fetched
// feed as the current news list.
package com.bratavio.messenger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class Messenger {
    static final String FEED_FILE = "news.dat";
    static final String CURRENT_FILE = "news.cur";

    private final File directory;
    private final String url;

    public Messenger(String directory, String url, MessengerStatus status) {
        this.directory = new File(directory);
        this.url = url;
        if (this.directory.isDirectory() || this.directory.mkdirs()) {
            status.set(MessengerStatusCode.SUCCESS, "ready");
        } else {
            status.set(MessengerStatusCode.IO_ERROR, "cannot create " + directory);
        }
    }

    public String[] getFileNamesToDownload(State state, MessengerStatus status) {
        status.set(MessengerStatusCode.SUCCESS, "feed from " + url);
        return new String[]{FEED_FILE};
    }

    public boolean isNewsUpdateAvailable(State state, MessengerStatus status) {
        File feed = new File(directory, FEED_FILE);
        if (!feed.isFile()) {
            status.set(MessengerStatusCode.NO_DATA, "no feed");
            state.updateAvailable = false;
            return false;
        }
        try {
            File current = new File(directory, CURRENT_FILE);
            state.updateAvailable = !current.isFile() || !Arrays.equals(read(feed), read(current));
            status.set(MessengerStatusCode.SUCCESS, state.updateAvailable ? "update available" : "up to date");
        } catch (IOException e) {
            status.set(MessengerStatusCode.IO_ERROR, String.valueOf(e.getMessage()));
            state.updateAvailable = false;
        }
        return state.updateAvailable;
    }

    public boolean updateNews(State state, MessengerStatus status) {
        File feed = new File(directory, FEED_FILE);
        if (!feed.isFile()) {
            status.set(MessengerStatusCode.NO_DATA, "no feed");
            return false;
        }
        try {
            byte[] data = read(feed);
            OutputStream out = new FileOutputStream(new File(directory, CURRENT_FILE));
            try {
                out.write(data);
            } finally {
                out.close();
            }
            state.updateAvailable = false;
            status.set(MessengerStatusCode.SUCCESS, "updated");
            return true;
        } catch (IOException e) {
            status.set(MessengerStatusCode.IO_ERROR, String.valueOf(e.getMessage()));
            return false;
        }
    }

    /** The latest item of the current list, or null. */
    public News getNews(MessengerStatus status) {
        News[] list = getNewsList(status);
        News latest = null;
        if (list != null) {
            for (News news : list) {
                if (latest == null || news.getNewsDate().getTimeInMillis() > latest.getNewsDate().getTimeInMillis()) {
                    latest = news;
                }
            }
        }
        if (latest == null && status.code == MessengerStatusCode.SUCCESS) {
            status.set(MessengerStatusCode.NO_DATA, "no news");
        }
        return latest;
    }

    /** The items of the current list in feed order, or null when there is none. */
    public News[] getNewsList(MessengerStatus status) {
        File current = new File(directory, CURRENT_FILE);
        if (!current.isFile()) {
            status.set(MessengerStatusCode.NO_DATA, "no news");
            return null;
        }
        ArrayList<News> items = new ArrayList<>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(current), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] parts = line.split("\\|", 4);
                    if (parts.length == 4) {
                        try {
                            items.add(new News(Long.parseLong(parts[0].trim()), Boolean.parseBoolean(parts[1].trim()), parts[2].trim(), parts[3]));
                        } catch (NumberFormatException e) {
                            // a line that is not an item is skipped
                        }
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            status.set(MessengerStatusCode.IO_ERROR, String.valueOf(e.getMessage()));
            return null;
        }
        status.set(MessengerStatusCode.SUCCESS, items.size() + " news");
        return items.toArray(new News[items.size()]);
    }

    private static byte[] read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) break;
                off += n;
            }
            return data;
        } finally {
            in.close();
        }
    }
}
