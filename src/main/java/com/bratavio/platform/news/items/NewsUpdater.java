/*
 * Downloads news data files from a list of mirror URLs, feeds them to a Messenger engine and
 * records each new item in the news database. NewsAsyncTask drives the work: in the background it
 * calls downloadNews, which builds a fresh Messenger, State and MessengerStatus in static fields.
 * It then downloads the needed files through downloadFiles and saveFile, asks the engine whether
 * an update exists, and applies it with performUpdate. Later calls such as fetchNews and
 * getNewsList reuse that static Messenger. performUpdate reads the shared messenger and state
 * directly, so it must only run after downloadNews has set them.
 */
package com.bratavio.platform.news.items;

import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.bratavio.lib.exception.SecureFileDeleter;
import com.bratavio.lib.exception.util.StorageUtils;
import com.bratavio.lib.exception.util.StreamUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.lib.net.http.HttpClient;
import com.bratavio.messenger.Messenger;
import com.bratavio.messenger.MessengerStatus;
import com.bratavio.messenger.MessengerStatusCode;
import com.bratavio.messenger.News;
import com.bratavio.messenger.State;
import com.bratavio.miscapi.LinkInfo;
import com.bratavio.platform.news.items.database.NewsDatabase;
import com.bratavio.platform.utils.LicenseUrls;
import com.bratavio.platform.utils.ResourceHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * This class checks for new News updates.
 **/
public class NewsUpdater implements com.bratavio.java.status.Section,MessengerStatusCode {
    /**
     * Shared by every static and instance method; downloadNews replaces it on each run, while
     * getMessenger only creates it when it is still null.
     */
    private static  Messenger messenger;
    private static NewsUpdater instance;
	private static  News news;
    private static  MessengerStatus status;
	private static  News[] newsList;
	/**
	 * Engine state passed to getFileNamesToDownload, isNewsUpdateAvailable and updateNews, so the
	 * same object must carry through one download pass.
	 */
	private static  State state;
	/**
	 * Resolved once when the class loads and used both as the Messenger data directory and as the
	 * target for downloaded and copied files.
	 */
	private static final  String newsDirectory = NewsController.resolveNewsPath("news");
	/**
	 * When true, downloadNews returns the current news even if no update was applied, then clears
	 * the flag.
	 */
	static boolean checkingFirstTime = false;
    /**
     * Upper bound used to trim the news status list before a new entry is appended.
     */
    private static int maxNewsCount = 10;

	/**
	 * 反正生成单例对象，用static来
	 */
    static NewsUpdater getInstance() {
        // Lazily creates the single instance on the first call; later calls return the same
        // object.
        if (instance == null) {
            instance = new NewsUpdater();
        }

        return instance;
    }//反正生成单例对象，用static来修饰

    private NewsUpdater() {
    }

	/**
	 * Applies a downloaded update with the messenger and state left by downloadNews, storing the
	 * outcome in the shared status field.
	 */
	private static boolean performUpdate() {
		boolean isUpdated = false;
		status = new MessengerStatus();
		isUpdated = messenger.updateNews(state, status);
		if(LogHelper.enabled)
			LogHelper.logMessage("NEWS", 1, "MessengerStatusCode : " + status.code + "Description : " + status.description);
		return isUpdated;
	}

	private Messenger getMessenger() {
		// The status is reset before and after creating the Messenger so a constructor result does
		// not linger in the shared field for the next caller.
		status = new MessengerStatus();
		if (messenger == null) {
			state = new State();
			messenger = new Messenger(newsDirectory, LicenseUrls.getEngineUrl(), status);
			if(LogHelper.enabled)
				LogHelper.logMessage("NEWS", 1, "MessengerStatusCode : " + status.code + "Description : " + status.description);
			status = new MessengerStatus();
		}

		return messenger;
	}

	News fetchNews() {
		// The shared status is cleared again after the call, so the engine's result code for
		// getNews is not kept.
		status = new MessengerStatus();
		news = getMessenger().getNews(status);
		status = new MessengerStatus();
		return news;
	}

	private static News downloadNews() {

		if (LogHelper.enabled)
			LogHelper.logMessage("NEWS", 3, "Checking whether any com.bratavio.ui.news update is available.");
		// Each check starts from a new State and Messenger, discarding any earlier engine instance
		// held in the static field.
		state = new State();
		status = new MessengerStatus();
		messenger = new Messenger(newsDirectory, LicenseUrls.getEngineUrl(), status);
		if(LogHelper.enabled)
			LogHelper.logMessage("NEWS", 1, "MessengerStatusCode : " + status.code + "Description : " + status.description);
		status = new MessengerStatus();
		// A first download pass fetches whatever files the engine already reports as missing; a
		// failed download aborts the whole check with null, while a null list just moves on.
		String[] fileNames = messenger.getFileNamesToDownload(state, status);
		if (fileNames == null) {
			if (LogHelper.enabled)
				LogHelper.logMessage("NEWS", 5, "No files found to be downloaded");
		} else {
			boolean downloadResult = downloadFiles(fileNames);
			if (downloadResult == false) {
				if (LogHelper.enabled)
					LogHelper.logMessage("NEWS", 5, "Downloading messenger files failed.");
				return null;
			}
		}

		status = new MessengerStatus();
		// Only after the first pass does the engine decide whether an update exists; if so, the
		// file list is requested again and downloaded before the update is applied.
		boolean updateAvailable = messenger.isNewsUpdateAvailable(state, status);
		boolean result = false;
		if (updateAvailable) {
			if (LogHelper.enabled)
				LogHelper.logMessage("NEWS", 3, "News update is available.");
			status = new MessengerStatus();
			fileNames = messenger.getFileNamesToDownload(state, status);
			if(LogHelper.enabled)
				LogHelper.logMessage("NEWS", 1, "MessengerStatusCode : " + status.code + "Description : " + status.description);
			if (fileNames == null) {
				if (LogHelper.enabled)
					LogHelper.logMessage("NEWS", 5, "No files found to be downloaded");
			} else {
				boolean downloadResult = downloadFiles(fileNames);
				if (downloadResult == false) {
					if (LogHelper.enabled)
						LogHelper.logMessage("NEWS", 5, "Downloading messenger files failed.");
					return null;
				}
			}
			if(LogHelper.enabled)
				LogHelper.logMessage("NEWS", 1, "MessengerStatusCode : " + status.code + "Description : " + status.description);
			result = performUpdate();
			if (!result) {
				if (LogHelper.enabled)
					LogHelper.logMessage("NEWS", 5, "Failed to update new available com.bratavio.ui.news.");
			} else {
                News[] newsList = getInstance().getNewsList();
                // The status list is kept near maxNewsCount: with 10 news entries and a stored
                // list of 10 items, the oldest item at index 0 is removed and one new item added,
                // leaving 10.
                if(newsList != null && newsList.length > 0) {
                    ArrayList<NewsItem> list = NewsDatabase.getInstance().getNewsStatusList();
                    if(list != null) {
                        if(newsList.length >= maxNewsCount && list.size() >= maxNewsCount) {
                            list.remove(0);
                        }
                        if(LogHelper.enabled)
                            LogHelper.logMessage("NEWS", 1, "status list size : " + list.size());
                    } else {
                        list = new ArrayList<NewsItem>();
                    }

                    News news = getInstance().fetchNews();
                    if(news != null) {
                        // Each applied update adds one unread item stamped with the news date in
                        // milliseconds, and the whole list is written back to the database.
                        NewsItem item = new NewsItem();
                        item.read = false;
                        item.time = news.getNewsDate().getTimeInMillis();
                        list.add(item);
                        NewsDatabase.getInstance().setNewsStatusList(list);
                        if(LogHelper.enabled)
                            LogHelper.logMessage("NEWS", 1, "status list size 2 : " + list.size());
                    }
                }
			}
		} else {
			if (LogHelper.enabled)
				LogHelper.logMessage("NEWS", 3, "No com.bratavio.ui.news update available." + "MessengerStatusCode : " + status.code + "Description : " + status.description);
		}

		if (LogHelper.enabled)
			LogHelper.logMessage("NEWS", 3, "No com.bratavio.ui.news update available : result : " + result + ", isCheckingForFirstTime : " + isCheckingForFirstTime());

		// News is returned and a notification raised only when an update was applied or the
		// first-time flag was set; every other path returns null.
		if ((result == true) || (isCheckingForFirstTime() == true)) {
			setCheckingForFirstTime(false);
			status = new MessengerStatus();
			news = messenger.getNews(status);
			if(LogHelper.enabled)
				LogHelper.logMessage("NEWS", 1, "MessengerStatusCode : " + status.code + "Description : " + status.description);
			// A status code of 1 only produces a success log; the news object is returned whatever
			// the code is.
			if (status.code == 1) {
                if(LogHelper.enabled)
                    LogHelper.logMessage("NEWS", 3, "News downloaded successfully");
            }
            try {
                if (news != null) {
                    NewsController newsController = new NewsController();
                    newsController.notifyNews();
                }
            } catch (Exception e) {
                if(LogHelper.enabled)
                    LogHelper.logWithThrowable("GENERAL", 5, " ", e);
            }
			return news;
		} else {
			return null;
		}
	}

	/**
	 * Downloads each named file from the first mirror that works and returns true only when every
	 * file was saved; an empty or null list returns false.
	 */
	private static boolean downloadFiles(String[] fileNames) {
		if (fileNames == null || fileNames.length <= 0) {
			if(LogHelper.enabled)
				LogHelper.logMessage("NEWS", 5, "No messenger files to download.");
			return false;
		}

		boolean result = false;

		try {
            String language =  Locale.getDefault().getLanguage();
            if(LogHelper.enabled)
                LogHelper.logMessage("NEWS", 5, "language " + language);

            // Starts as the engine URL; for other languages it is replaced by the localized links path
            String path = LicenseUrls.getEngineUrl();

            String[] messengerUrls = null;
            if(language != null) {
                if(language.equals(Locale.ENGLISH.getLanguage())) {
                } else {
                    path = getLinksPath(language);
                    if(LogHelper.enabled)
                        LogHelper.logMessage("NEWS", 5, "path ::::::::: " + path);
                    if(path != null) {
                        LinkInfo linkInfo = new LinkInfo(path);
                        messengerUrls = linkInfo.GetMessengerUrl();
                        // After LinkInfo has read the copied links.dat, the copy is securely
                        // deleted again.
                        loadLinks(path);
                    }
                }
            }

            // If the localized lookup gave no URLs, LinkInfo is tried on whatever path is current;
            // with no URLs there either, the method returns false.
            if(messengerUrls == null || messengerUrls.length <= 0) {
                if(LogHelper.enabled)
                    LogHelper.logMessage("NEWS", 5, "LinkInfo.getMessengerUrls returned no valid links.");
                LinkInfo linkInfo = new LinkInfo(path);
                messengerUrls = linkInfo.GetMessengerUrl();
                if(messengerUrls == null || messengerUrls.length <= 0) {
                    return result;
                }
            }

            HttpClient httpClient = new HttpClient();
            for (int i = 0; i < fileNames.length; i++) {
				boolean fileSaved = false;
                String messengerUrl;
                // Mirrors are tried in order, and an unreachable URL, a null stream or an
                // exception moves to the next one. For example, with two files and three mirrors,
                // if mirror 1 is down and mirror 2 serves file 1, file 2 starts again from mirror
                // 1.
                for (int j = 0; j < messengerUrls.length; j++) {
					InputStream binaryData;
					try {
						messengerUrl = messengerUrls[j] + fileNames[i];
                        if(LogHelper.enabled)
                            LogHelper.logMessage("NEWS", 5, "messengerUrls[ " + j + "]:  " + messengerUrls[j] + " fileNames[" + i + "] " + fileNames[i]);
                        if(LogHelper.enabled)
                            LogHelper.logMessage("NEWS", 5, "URL " + messengerUrl + " is  reachable.");
                        if (NewsUpdater.isUrlReachable(messengerUrl) == false) {

                            if(LogHelper.enabled)
                                LogHelper.logMessage("NEWS", 5, "URL " + messengerUrl + " is not reachable.");
	                        continue;
						}

						binaryData = httpClient.getStream(messengerUrl, null);

                        if (binaryData == null) {
                            continue;
                        }
					} catch (Exception e) {
                        if(LogHelper.enabled)
                            LogHelper.logWithThrowable("NEWS", 5, " ", e);
                        continue;
                    }
                    if(LogHelper.enabled)
                        LogHelper.logMessage("NEWS", 5, "URL binary data not null");
					boolean issaved = saveFile(binaryData, new String[] { fileNames[i] });
                    if(LogHelper.enabled)
                        LogHelper.logMessage("NEWS", 5, "URL issaved: " + issaved);
					if (true == issaved) {
						fileSaved = true;
						break;
					}
				}
				// A file no mirror could supply stops the loop and returns false; files saved
				// before it stay on disk.
				if (fileSaved == false) {
                    if(LogHelper.enabled)
                        LogHelper.logMessage("NEWS", 5, "Downloading file " + fileNames[i] + " failed.");
					return result;
				}
			}
		} catch (Exception e) {
            if(LogHelper.enabled)
                LogHelper.logWithThrowable("NEWS", 5, " ", e);
            return result;
		}

        if(LogHelper.enabled)
            LogHelper.logMessage("NEWS", 3, "Downloading all files succeeded.");

		result = true;
		return result;
	}

	/**
	 * Copies the stream into newsDirectory under fileNames[0] only, overwriting any existing file,
	 * and closes the input stream in all cases.
	 */
	private static boolean saveFile(InputStream binaryData, String[] fileNames) {

		boolean result = false;

		String destFileName = SecureFileDeleter.combinePath(newsDirectory, fileNames[0]);

		File fileObj = new File(destFileName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(fileObj);
			StreamUtils.copy(binaryData, out);
			out.close();
			// Clearing out after a successful close keeps the finally block from closing it a
			// second time.
			out = null;
			result = true;
		} catch (IOException e) {
			if(LogHelper.enabled)
				LogHelper.logWithThrowable("NEWS", 5, " ", e);
			result = false;
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
			try {
				binaryData.close();
			} catch (IOException e) {
			}
		}

		return result;
	}

	/**
	 * Copies every asset under "news" into newsDirectory, creating that directory first if needed.
	 * Each file is opened through its localized asset path and written under its plain name
	 * appended to newsDirectory.
	 */
	void copyNewsAssets() {
		AssetManager assetManager = com.bratavio.platform.ApplicationManager.getAppContext().getAssets();
        File newsDirObj = new File(newsDirectory);
        if(!newsDirObj.exists()) {
            newsDirObj.mkdir();
        }
		String[] files = null;
		try {
			files = assetManager.list("news");
		} catch (IOException e) {
			if(LogHelper.enabled)
				LogHelper.logWithThrowable("NEWS", 5, e.getMessage(), e);
		}
		for (int index = 0; index < files.length; index++) {
			InputStream in = null;
			OutputStream out = null;
			try {
				in = assetManager.open(ResourceHelper.getLocalizedAssetPath("news" + File.separator + files[index]));
				out = new FileOutputStream(newsDirectory + files[index]);
				copyStream(in, out);
				out.flush();
				out.close();
				in.close();
			} catch (Exception e) {
				if(LogHelper.enabled)
					LogHelper.logWithThrowable("NEWS", 5, e.getMessage(), e);
			}
		}
	}

	/**
	 * Copies in 1 KB chunks until read returns -1; neither stream is closed here.
	 */
	private void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

    @Override
    public void onEnter() {
    }

    @Override
    public void onExit() {
    }

	/**
	 * Returns false without a network connection or when the check throws; otherwise it reports
	 * whether the URL answered within 30000 ms.
	 */
	public static boolean isUrlReachable(String url) {
		boolean result = false;
		boolean isNetworkConnected = NetworkUtil.isConnected(com.bratavio.platform.ApplicationManager.getAppContext());
		if (isNetworkConnected) {
			try {
				result = HttpClient.isReachable(url, 30000);// 30 seconds
			} catch (Exception e) {
				if(LogHelper.enabled)
					LogHelper.logWithThrowable("NEWS", 5, "QhMessanger: ", e);
			}
		}
		return result;
	}

	public static boolean isCheckingForFirstTime() {
		return checkingFirstTime;
	}

	public static void setCheckingForFirstTime(boolean checkingFirstTime) {
		NewsUpdater.checkingFirstTime = checkingFirstTime;
	}

    public News[] getNewsList() {
        // Fetches the list through getMessenger, so it reuses the Messenger from the last download
        // or creates one with a new State if none exists yet.
        status = new MessengerStatus();
		newsList = getMessenger().getNewsList(status);
		status = new MessengerStatus();
		return newsList;
	}

    /**
     * Copies the locale-specific links.dat asset into the app base path and returns that path, or
     * null when the asset cannot be opened or saved.
     */
    private static String getLinksPath(String language) {
		String result = null;
		InputStream is = null;
		try {
			AssetManager assetManager = com.bratavio.platform.ApplicationManager.getAppContext().getAssets();
			is = assetManager.open("locale-" + language + "/engine/links.dat");
			result = saveLinksFile(is);
			is.close();
		} catch (IOException e) {
			if(LogHelper.enabled)
				LogHelper.logWithThrowable("NEWS", 5, "Exception : " + e.getMessage(), e);
			result = null;
		}
		return result;
	}

    private static String saveLinksFile(InputStream binaryData) {
		String result = null;
		String filePath = StorageUtils.getAppBasePath(com.bratavio.platform.ApplicationManager.getAppContext());
		// The directory is built without the last character of the base path, while the path
		// returned to callers keeps it so "links.dat" can be appended directly, as loadLinks does.
		File dir = new File(filePath.substring(0, filePath.length() - 1));
		dir.mkdirs();
		File fileObj = new File(dir,"links.dat");
		try {
			FileOutputStream fileStream = new FileOutputStream(fileObj);
			StreamUtils.copy(binaryData, fileStream);
			fileStream.close();
			result = filePath;
		} catch (FileNotFoundException e) {
			if(LogHelper.enabled)
				LogHelper.logWithThrowable("NEWS", 5, "Exception : " + e.getMessage(), e);
		} catch (IOException e) {
			if(LogHelper.enabled)
				LogHelper.logWithThrowable("NEWS", 5, "Exception : " + e.getMessage(), e);
		}

		return result;

	}

	/**
	 * Securely deletes the copied links.dat under path if it exists; any error from the delete is
	 * ignored.
	 */
	private static void loadLinks(String path) {
		final SecureFileDeleter file = new SecureFileDeleter(path + "links.dat");
		if (file.exists()) {
			try {
				file.deleteSecurely(com.bratavio.platform.ApplicationManager.getAppContext());
			} catch (Exception e) {
			}
		}
	}

    /**
     * Runs the download check off the UI thread and handles its result on the UI thread through
     * the standard AsyncTask callbacks.
     */
    public static class NewsAsyncTask extends AsyncTask<Void, Void, News> {
        @Override
        protected News doInBackground(Void... argv) {
            return fetchInBackground(argv);
        }


        @Override
        protected void onPostExecute(News result) {
            deliverNews(result);
        }

        @SuppressWarnings("deprecation")
        protected News fetchInBackground(Void... args) {

            if(LogHelper.enabled)
                LogHelper.logMessage("NEWS", 3, "NewsHelper -> NewsAsyncTask-> doInBackground()");
            News news = null;
            // The download only runs when isEnabledAt(16) holds; otherwise the task returns null.
            if (com.bratavio.platform.ApplicationManager.getInstance().isEnabledAt(16)) {
                if(LogHelper.enabled)
                    LogHelper.logMessage("NEWS", 3, "NewsHelper -> NewsAsyncTask-> News service is running. Downloading the com.bratavio.ui.news.");

                news = NewsUpdater.downloadNews();
            }
            return news;
        }


        protected void deliverNews(News news) {
            // A non-null result disables the NewsController; a null result leaves it unchanged.
            if (news != null) {
                new NewsController().setEnabled(false);
            }
        }
    }

}
