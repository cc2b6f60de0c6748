/*
 * Downloads, unpacks and installs the antivirus engine files, or copies them from the app's
 * bundled assets when the assets hold a folder for the current architecture. onExit registers this
 * object with ApplicationManager and starts a worker thread running run(). run goes through
 * fetchEngineIndex, which puts index.dat in a download folder and saves that folder in encrypted
 * preferences, then parseIndexFile, then a mirror-by-mirror download loop, then
 * extractEngineFiles, which unzips the archives and copies them into the engine directory.
 * Outcomes are stored through DownloadEngineHelper and posted on ApplicationManager, and onEnter
 * keeps the listener until the files are copied so that onEvent can restart the work. A worker
 * goes on only while it is still mDownloadThread and is not interrupted.
 */
package com.bratavio.platform.services;

import com.bratavio.lib.logging.LogHelper;
import android.text.TextUtils;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.java.status.Section;
import com.bratavio.lib.compression.CompressionException;
import com.bratavio.lib.compression.ZipUtil;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.exception.CodedException;
import com.bratavio.lib.exception.SecureFileDeleter;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.exception.util.StorageUtils;
import com.bratavio.lib.exception.util.StreamUtils;
import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.lib.net.exception.HostException;
import com.bratavio.lib.net.exception.NetworkException;
import com.bratavio.lib.net.exception.RequestException;
import com.bratavio.lib.net.http.HttpClient;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.scan.PrivacyTypes;
import com.bratavio.platform.scan.engine.DownloadEngineHelper;
import com.bratavio.platform.scan.engine.DownloadResult;
import com.bratavio.platform.scan.engine.DownloadResult.FileEntry;
import com.bratavio.platform.scan.engine.EngineIndex;
import com.bratavio.platform.scan.engine.EngineIndex.Architecture;
import com.bratavio.platform.scan.engine.EngineIndex.Engine;
import com.bratavio.platform.scan.engine.IndexParser;
import com.bratavio.platform.utils.PreferenceFileUtil;
import com.bratavio.platform.utils.ResourceHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * This service is responsible for downloading antivirus engine files. If the
 * files are not present it checks internet connectivity and downloads them. It
 * stays registered for the connectivity event to restart the download until
 * the engine files are copied.
 * 
 */
public class EngineDownloadService implements Section, EventListener, Runnable
{

	/**
	 * Single instance returned by getInstance, created on its first call.
	 */
	private static EngineDownloadService instance = null;
	/**
	 * The worker currently allowed to run, or null when there is none. onEnter clears it, and run
	 * compares it with Thread.currentThread() before each long step, so a worker whose reference
	 * has been cleared or replaced stops at its next check.
	 */
	private Thread mDownloadThread = null;
	/**
	 * Set by onExit and cleared by onEnter, and reported by isDownloading. It follows those two
	 * calls, not whether a thread is alive.
	 */
	private boolean mIsRunning = false;

	/**
	 * Private so that instances come only through getInstance.
	 */
	private EngineDownloadService()
	{
	}

	public static EngineDownloadService getInstance()
	{

		if (instance == null)
		{
			instance = new EngineDownloadService();
		}
		return instance;
	}

	/**
	 * Starts the service: it marks the service running, registers this object so that onEvent
	 * receives events, then starts the worker. An event that arrives while the first worker runs
	 * calls startDownloadThread, which does nothing while mDownloadThread is set.
	 */
	@Override
	public void onExit()
	{
		mIsRunning = true;
		if (LogHelper.enabled)
			LogHelper.logMessage("ENGINE", 1, "Starting engine download service");
		ApplicationManager.getInstance().addListener(2, this, 0);
		startDownloadThread();
	}

	/**
	 * It checks if thread is already running, if not it creates new instance for
	 * the thread and start it.
	 */
	private void startDownloadThread()
	{
		try
		{
			// Only one worker at a time. A non-null reference blocks a new start until onEnter
			// clears it, and run's finally block does that for the current worker when it ends.
			if (mDownloadThread == null)
			{
				mDownloadThread = new Thread(this);
				mDownloadThread.start();
			}
		} catch (Exception e)
		{
			// An exception from creating or starting the thread is only logged, and no status is
			// posted.
			if (LogHelper.enabled)
				LogHelper.logMessage("ENGINE", 5,
						"Error while starting the downloading of engine file ");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.bratavio.java.status.Section#onEnter()
	 */
	@Override
	public void onEnter()
	{
		// Stops the service: it interrupts and drops the worker, unregisters only if the files are
		// copied, and clears the running flag.
		if (LogHelper.enabled)
			LogHelper.logMessage("ENGINE", 1, "Stopping engine download service");
		try
		{
			// run checks both the reference and the interrupt flag, so clearing the reference
			// stops the worker at its next check even when the interrupt goes unseen.
			if (mDownloadThread != null)
			{
				mDownloadThread.interrupt();
				mDownloadThread = null;
			}
			// The listener is kept until the engine files are copied, so a later network event can
			// restart the download. Once they are copied there is nothing left to retry.
			if (DownloadEngineHelper.isEngineFilesCopied())
			{
				ApplicationManager.getInstance().removeListener(2, this, 0);
			}
			mIsRunning = false;
		} catch (Exception e)
		{
			if (LogHelper.enabled)
				LogHelper.logMessage("ENGINE", 5,
						"Error while sttopping the downloading of engine file ");
		}
	}

	/**
	 * To parse the downloaded index file.
	 * 
	 * @param path
	 *            - Path of index file
	 * @return DownloadResult object
	 * @throws IOException
	 */
	private DownloadResult parseIndexFile(String path) throws IOException
	{

		// Builds a DownloadResult from index.dat in the given folder. The engine's common files
		// are added first, then the files of each architecture entry whose name equals
		// DownloadEngineHelper.getLibraryEngineFiles(). That name becomes the message, which run
		// requires and saves.
		if (LogHelper.enabled)
			LogHelper.logMessage("ENGINE", 1, "Parsing index file present at path : " + path);
		String fileName = SecureFileDeleter.combinePath(path, "index.dat");
		DownloadResult downloadResult = new DownloadResult();
		// The result starts at status 1 with error code -1 and is stored at once, so the stored
		// details change before any parsing happens.
		downloadResult.setStatus(1);
		downloadResult.setErrorCode(-1);
		DownloadEngineHelper.storeScanEngineEventDetails(downloadResult);
		InputStream indexInputStream = null;
		try
		{
			indexInputStream = new FileInputStream(new File(fileName));
			IndexParser indexParser = new IndexParser();
			EngineIndex engineIndex = indexParser.parse(indexInputStream);
			String archName = null;
			// If the parser returns null, the result comes back still at status 1 with no links,
			// files or message, and run then stops at its blank-message check.
			if (engineIndex != null)
			{
				downloadResult.setMirrorLinks(engineIndex.getLinks());
				Engine engine = engineIndex.getEngine();
				if (engine != null && engine.getFiles() != null)
				{
					// Entries start with status 0. run treats status 2 as done, so every entry
					// added here is fetched unless its file is already on disk.
					for (String file : engine.getFiles())
					{
						downloadResult.addFile(new FileEntry(file, 0, -1));
					}
				}
				archName = DownloadEngineHelper.getLibraryEngineFiles();
				if (archName != null)
				{
					if (engineIndex.getArchitectures() != null)
					{
						for (Architecture architecture : engineIndex.getArchitectures())
						{
							// Each entry with a matching name adds its files. Example: engine
							// files [a.zip] and matching architecture files [b.zip] give the list
							// a.zip, b.zip with the message set to archName. If nothing matches,
							// the message stays unset and run stops at its blank-message check.
							if (architecture.getName() != null
									&& archName.equals(architecture.getName()))
							{
								downloadResult.setMessage(archName);
								if (architecture.getFiles() != null)
								{
									for (String file : architecture.getFiles())
									{
										downloadResult.addFile(new FileEntry(file, 0, -1));
									}
								}
							}
						}
					}
				} else
				{
					// Without a CPU type there are no architecture files to pick, so the result
					// gets status 2 with error code 1, the same pair run uses on its general
					// failure paths.
					downloadResult.setStatus(2);
					downloadResult.setErrorCode(1);
					if (LogHelper.enabled)
						LogHelper.logMessage("ENGINE", 5,
								"While parsing index file supported CPU Type for engine is not found");
				}
			}
		} catch (XmlPullParserException e)
		{
			// A malformed index is only logged. The result is returned still at status 1 with no
			// files, and run then stops at its blank-message check.
			if (LogHelper.enabled)
				LogHelper.logWithThrowable("ENGINE", 5, "Error while parsing index file", e);
		} finally
		{
			// Closing happens in finally so the stream is released on parse errors and also on
			// other IOExceptions, which propagate to fetchEngineIndex.
			if (indexInputStream != null)
			{
				indexInputStream.close();
			}
		}
		return downloadResult;
	}

	/**
	 * Fetch the engine index file. Check if index is already downloaded if not
	 * then it downloaded. After downloading it parse and returns the parsed object.
	 * 
	 * @return DownloadResult object
	 */
	private DownloadResult fetchEngineIndex()
	{
		try
		{
			// Chooses the download folder, makes sure index.dat is there and parses it. There are
			// three cases: no saved folder, saved folder present, or saved path not a directory. A
			// present folder that already holds index.dat is reused without network access. This
			// flag is true only when this call fetched a new index.
			boolean isIndexDownloaded = false;
			String oldLocation = EncryptedPrefs.getString(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS",
					"KEY_DOWNLOAD_ENGINE_LOCATION", (String) null);
			String downloadEngineLocation = null;
			if (oldLocation == null)
			{
				downloadEngineLocation = getEngineFilePath();
				if (LogHelper.enabled)
					LogHelper.logMessage("ENGINE", 1,
							"Download engine path is not present so downloading engine to path : "
									+ downloadEngineLocation);
				// The result of mkdirs is not checked here. If the folder cannot be made,
				// downloadFile fails to open its output file with FileNotFoundException and the
				// method returns status 2 with error code 1.
				new File(downloadEngineLocation).mkdirs();

				downloadIndexFile(downloadEngineLocation);
				isIndexDownloaded = true;
			} else
			{
				if (LogHelper.enabled)
					LogHelper.logMessage("ENGINE", 1,
							"Download engine path is present so checking for files : path : " + oldLocation);
				File engineDir = new File(oldLocation);
				if (engineDir.isDirectory())
				{
					downloadEngineLocation = oldLocation;
					String indexFile = SecureFileDeleter
							.combinePath(downloadEngineLocation, "index.dat");
					if (LogHelper.enabled)
						LogHelper.logMessage("ENGINE", 1,
								"Download engine directory is present so checking index file : Path : " + indexFile);
					File indexFile2 = new File(indexFile);
					if (!indexFile2.exists())
					{
						if (LogHelper.enabled)
							LogHelper.logMessage("ENGINE", 1,
									"Index file is not present so downloading new files to path : "
											+ downloadEngineLocation);
						downloadIndexFile(downloadEngineLocation);
						isIndexDownloaded = true;
					}
				} else
				{
					// The saved path no longer names a directory, so a fresh folder from
					// getEngineFilePath is used. The saved preference is replaced once the index
					// download succeeds.
					downloadEngineLocation = getEngineFilePath();
					new File(downloadEngineLocation).mkdirs();
					if (LogHelper.enabled)
						LogHelper.logMessage("ENGINE", 1,
								"Download engine directory is not so creating at new location : "
										+ downloadEngineLocation);
					downloadIndexFile(downloadEngineLocation);
					isIndexDownloaded = true;
				}
			}
			// Whichever branch ran, the existence of index.dat decides the outcome. If
			// getEngineUrl returned null, downloadIndexFile did nothing, no file appeared, and
			// this method returns status 2 with error code 1.
			String indexFile = SecureFileDeleter.combinePath(downloadEngineLocation, "index.dat");
			File indexFileObj = new File(indexFile);
			if (indexFileObj.exists())
			{
				if (LogHelper.enabled)
					LogHelper.logMessage("ENGINE", 1,
							"Index file downloaded/present so parsing it : Path : " + indexFile);
				DownloadResult downloadResult = parseIndexFile(downloadEngineLocation);
				// A reused index is parsed and returned without posting. A freshly downloaded one
				// is also stored and posted here.
				if (downloadResult != null && isIndexDownloaded)
				{
					DownloadEngineHelper.storeScanEngineEventDetails(downloadResult);
					ApplicationManager
							.getInstance()
							.postEvent(15, downloadResult, 104);
				}
				return downloadResult;
			} else
			{
				if (LogHelper.enabled)
					LogHelper.logMessage("ENGINE", 1,
							"Index file is not present so unable to parse : Path : " + indexFile);
				DownloadResult downloadResult = new DownloadResult();
				downloadResult.setStatus(2);
				downloadResult.setErrorCode(1);
				return downloadResult;
			}
		} catch (RequestException exception)
		{
			// RequestException gives error code 0. An IOException whose text contains ENOSPC (no
			// space left on device) gives error code 2. Every other caught exception falls through
			// to the status 2, error code 1 result at the end.
			if (LogHelper.enabled)
				LogHelper.logWithThrowable("ENGINE", 5,
						"Error while processing engine index file : NetworkUnavailableException", exception);
			DownloadResult downloadResult = new DownloadResult();
			downloadResult.setStatus(2);
			downloadResult.setErrorCode(0);
			return downloadResult;
		} catch (HostException exception)
		{
			if (LogHelper.enabled)
				LogHelper.logWithThrowable("ENGINE", 5,
						"Error while processing engine index file : ServerUnavailableException", exception);
		} catch (NetworkException exception)
		{
			if (LogHelper.enabled)
				LogHelper.logWithThrowable("ENGINE", 5,
						"Error while processing engine index file : CommunicationException", exception);
		} catch (FileNotFoundException exception)
		{
			// FileNotFoundException is a subclass of IOException, so it is caught before the
			// IOException handler and ends with the default error code 1 without the space check.
			if (LogHelper.enabled)
				LogHelper.logWithThrowable("ENGINE", 5,
						"Error while processing engine index file : FileNotFoundException", exception);
		} catch (IOException exception)
		{
			if (LogHelper.enabled)
				LogHelper.logWithThrowable("ENGINE", 5,
						"Error while processing engine index file : IOException", exception);
			String errMsg = exception.toString();
			// A full disk is detected only by the errno name ENOSPC inside the exception text.
			if (!StringUtils.isBlank(errMsg) && (errMsg.contains("ENOSPC")))
			{
				DownloadResult downloadResult = new DownloadResult();
				downloadResult.setStatus(2);
				downloadResult.setErrorCode(2);
				return downloadResult;
			}
		} catch (Exception exception)
		{
			if (LogHelper.enabled)
				LogHelper.logWithThrowable("ENGINE", 5,
						"Error while processing engine index file : Exception", exception);
		}
		// Default failure for the handlers above that did not return.
		DownloadResult downloadResult = new DownloadResult();
		downloadResult.setStatus(2);
		downloadResult.setErrorCode(1);
		return downloadResult;
	}

	/**
	 * Downloads index file.
	 * 
	 * @param downloadPath
	 *            - path where index file needs to be downloaded.
	 * @throws NetworkException
	 * @throws IOException
	 */
	private void downloadIndexFile(String downloadPath) throws NetworkException, RequestException, IOException
	{
		// Downloads index.dat from the configured URL into downloadPath, and only afterwards saves
		// downloadPath as the engine folder. A throw from downloadFile leaves the preference as it
		// was. With a null URL nothing happens and no exception is thrown.
		if (downloadPath != null)
		{
			String engineUrl = getEngineUrl();
			if (engineUrl != null)
			{
				StringBuilder sb = new StringBuilder(engineUrl);
				// Joins with File.separator, which is "/" on Android: a base of "host/engine" and
				// a base of "host/engine/" both give "host/engine/index.dat".
				if (engineUrl.endsWith(File.separator))
				{
					sb.append("index.dat");
				} else
				{
					sb.append(File.separator);
					sb.append("index.dat");
				}
				if (LogHelper.enabled)
					LogHelper.logMessage("ENGINE", 1, "Downloading index file from : " + sb);
				downloadFile(sb.toString(), "index.dat", downloadPath);
				// If index file download success then only update the
				// preference.
				EncryptedPrefs.putString(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS",
						"KEY_DOWNLOAD_ENGINE_LOCATION", downloadPath);
			}
		} else
		{
			// downloadPath is null here, so the message text begins with "null".
			throw new IOException(downloadPath + " path is null");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run()
	{
		// Worker body. The order is: already-copied check, bundled assets, connectivity, index
		// fetch and parse, architecture check, mirror download loop, extraction. Between long
		// steps it checks that it is still mDownloadThread and not interrupted, and otherwise
		// returns with status 2.
		if (LogHelper.enabled)
			LogHelper.logMessage("ENGINE", 1, "Starting engine operation");
		// Status 1 is stored before anything else so that the stored details show the run has
		// begun.
		DownloadResult downloadResult = new DownloadResult();
		downloadResult.setStatus(1);
		DownloadEngineHelper.storeScanEngineEventDetails(downloadResult);
		try
		{
			// Once the files are marked copied there is nothing to do. Status 0 is posted, and
			// finally calls onEnter, which now also unregisters the listener.
			if (DownloadEngineHelper.isEngineFilesCopied())
			{
				if (LogHelper.enabled)
					LogHelper.logMessage("ENGINE", 1, "Scan engine files are already copied ");
				sendEngineStatus(0, 1);
				return;
			}

			String previousCPUType = null;
			String arch = DownloadEngineHelper.getLibraryEngineFiles();
			// Bundled assets take priority over the network. When the asset folder for this
			// architecture has more than one entry, the files are copied from it and no index or
			// mirror is contacted.
			if (isEngineInApk(arch))
			{
				if (LogHelper.enabled)
					LogHelper.logMessage("ENGINE", 1,
							"Engine is present with APK so not downloading");
				if (copyPresentEngineFiles(arch))
				{
					DownloadEngineHelper.setEngineFilesCopied(true);
					DownloadEngineHelper.setPreviousCpuType(arch);
					sendEngineStatus(0, 1);
					return;
				} else
				{
					if (LogHelper.enabled)
						LogHelper.logMessage("ENGINE", 1,
								"Error while copying engine files");

					sendEngineStatus(2, 1);
					return;
				}
			} else
			{
				// Offline: status 2 with error code 0 is posted and onEnter runs here. Because
				// onEnter has cleared mDownloadThread, the check in finally fails and onEnter does
				// not run twice. The listener stays registered, so a later network event restarts
				// the download.
				if (!NetworkUtil.isConnected(ApplicationManager.getAppContext()))
				{
					if (LogHelper.enabled)
						LogHelper.logMessage("ENGINE", 5,
								"Internet not available so stopping service");
					sendEngineStatus(2, 0);
					onEnter();
					return; // If device not connected to internet just return.
				} else
				{
					if (mDownloadThread == Thread.currentThread() && !Thread.currentThread().isInterrupted())
					{
						// fetchEngineIndex does network and file work, so the stop check is
						// repeated after it returns.
						DownloadResult result = fetchEngineIndex();
						if (mDownloadThread == Thread.currentThread() && !Thread.currentThread().isInterrupted())
						{
							if (result != null)
							{
								DownloadEngineHelper.storeScanEngineEventDetails(result);
								// A status 2 result keeps the error code chosen in
								// fetchEngineIndex (0 after RequestException, 2 after ENOSPC, 1
								// otherwise), so it is posted as it is rather than through
								// sendEngineStatus.
								if (2 == result.getStatus())
								{
									postEngineStatus(result);
									if (LogHelper.enabled)
										LogHelper.logMessage("ENGINE", 5,
												"Error while downloading/parsing index file : "
														+ result.toString());
									return;
								}
							} else
							{
								if (LogHelper.enabled)
									LogHelper.logMessage("ENGINE", 5,
											"Error while parsing index file");
								sendEngineStatus(2, 1);
								return;
							}

							// The folder is read back from preferences; downloadIndexFile saved it
							// when it last fetched an index into that folder.
							String downloadPath = EncryptedPrefs.getString(ApplicationManager.getAppContext(),
									"PREF_ANTIVIRUS",
									"KEY_DOWNLOAD_ENGINE_LOCATION", (String) null);

							if (LogHelper.enabled)
								LogHelper.logMessage("ENGINE", 1,
										"Parsing index file success so downloading engine files at path : "
												+ downloadPath);
							if (downloadPath != null)
							{
								File store = new File(downloadPath);
								if (!store.isDirectory())
								{
									if (LogHelper.enabled)
										LogHelper.logMessage("ENGINE", 1,
												"After parsing index file unable to get downloaded directory : "
														+ downloadPath);
									sendEngineStatus(2, 1);
									return;
								}

								// The architecture saved by an earlier run, compared below to
								// detect a change of CPU type.
								previousCPUType = EncryptedPrefs.getString(ApplicationManager.getAppContext(),
										"PREF_ANTIVIRUS",
										"KEY_DOWNLOAD_ARCHITECUTRE_NAME", (String) null);
							} else
							{
								// With no saved folder the run returns without posting a status.
								return;
							}

							// parseIndexFile sets the message only when an index entry matched
							// this architecture; without it there are no architecture files to
							// fetch.
							if (StringUtils.isBlank(result.getMessage()))
							{
								if (LogHelper.enabled)
									LogHelper.logMessage("ENGINE", 5,
											"After parsing index file architecure name not found");
								sendEngineStatus(2, 1);
								return;
							}

							// When the saved architecture differs from the current one, the old
							// files are removed but index.dat is kept. Otherwise the existence
							// check below would take another architecture's files as already
							// downloaded.
							if (previousCPUType != null && !previousCPUType.equals(result.getMessage()))
							{
								if (LogHelper.enabled)
									LogHelper.logMessage("ENGINE", 1,
											"Already downloaded & current architecture is not same so deleting previous engine files"
													+ "Previous : " + previousCPUType + " : Current : "
													+ result.getMessage());
								deleteEngineFiles(downloadPath, false);
							}

							// State for the mirror loop. totalFileDownloaded is reset for each
							// mirror and counts entries that are done or newly fetched. The three
							// flags decide after each pass whether further mirrors are tried.
							int totalFileToDownload = 0;
							int totalFileDownloaded = 0;
							boolean isDownloadSuccess = false;
							boolean isServerNotAvialable = false;
							boolean isDeviceFull = false;
							// With no mirror links or no files, the loop is skipped,
							// isDownloadSuccess stays false, and the run ends with status 2 and
							// error code 1.
							if (result.getMirrorLinks() != null && !result.getMirrorLinks().isEmpty()
									&& result.getFiles() != null && !result.getFiles().isEmpty())
							{
								// The architecture name is saved before any file is fetched, so a
								// later run compares against it even if this run stops midway.
								EncryptedPrefs.putString(ApplicationManager.getAppContext(),
										"PREF_ANTIVIRUS",
										"KEY_DOWNLOAD_ARCHITECUTRE_NAME", result.getMessage());
								totalFileToDownload = result.getFiles().size();
								List<String> links = result.getMirrorLinks();
								// counter is the 1-based number of the mirror being tried and size
								// is the number of mirrors. Comparing them in the HostException
								// handler decides between trying the next mirror and giving up.
								int counter = 0;
								int size = links.size();
								isDownloadSuccess = true;
								for (String link : links)
								{
									if (LogHelper.enabled)
										LogHelper.logMessage("ENGINE", 1,
												"Downloading engine from link : " + link);
									if (mDownloadThread == Thread.currentThread() && !Thread.currentThread().isInterrupted())
									{
										counter++;
										// Each mirror pass recounts from scratch. Entries already
										// marked 2 are counted without being fetched again, so a
										// file fetched from an earlier mirror still counts toward
										// the total.
										totalFileDownloaded = 0;
										isDownloadSuccess = true;
										for (FileEntry file : result.getFiles())
										{
											if (mDownloadThread == Thread.currentThread() && !Thread.currentThread().isInterrupted())
											{
												// Entries without a name are skipped and not
												// counted, so the count stays below the total and
												// extraction does not happen.
												if (file.getFileName() == null)
												{
													if (LogHelper.enabled)
														LogHelper.logMessage("ENGINE", 5,
																"After parsing architecture info file name not found");
													continue;
												} else if (2 == file
														.getStatus())
												{
													// Status 2 is set on entries that downloaded
													// successfully or were found on disk, and they are
													// counted and skipped. From the second mirror on,
													// status is posted again for each such entry.
													if (LogHelper.enabled)
														LogHelper.logMessage("ENGINE", 1,
																"File already downloaded so not downloading File : "
																		+ file.getFileName());
													if (counter > 1)
														postEngineStatus(result);
													totalFileDownloaded++;
													continue;
												} else
												{
													boolean isDownloadFailed = false;
													// An empty name also falls through here without
													// being counted.
													if (!TextUtils.isEmpty(file.getFileName()))
													{

														if (LogHelper.enabled)
															LogHelper.logMessage("ENGINE", 1,
																	"Got file name to download : "
																			+ file.getFileName());

														String fileName = SecureFileDeleter.combinePath(
																downloadPath, file.getFileName());
														File fileToDownload = new File(fileName);
														// A file left on disk by an earlier run is taken as
														// complete and counted. The failure paths remove
														// partial files through deleteFailedEngineFile, so
														// only files that finished downloading remain for
														// this check.
														if (fileToDownload.exists())
														{
															file.setStatus(2);
															if (LogHelper.enabled)
																LogHelper.logMessage("ENGINE",
																		1,
																		"File is already downloaded so not downloading : "
																				+ file.getFileName());
															DownloadEngineHelper.storeScanEngineEventDetails(result);
															if (counter > 1)
																postEngineStatus(result);
															totalFileDownloaded++;
															continue;
														}
														try
														{
															// Posts the result before each fetch, so listeners
															// see progress with the current per-file statuses.
															ApplicationManager.getInstance().postEvent(
																	15,
																	result, 104);
															StringBuilder sb = new StringBuilder();

															// Joins link and file name for each of the four
															// slash combinations. Example: link "m/" with file
															// "/a.zip" keeps the link up to its last separator,
															// giving "m/a.zip". Link "m" with file "a.zip" also
															// gives "m/a.zip".
															if (link.endsWith(File.separator))
															{
																if (file.getFileName().startsWith(File.separator))
																{
																	sb.append(link.substring(0,
																			link.lastIndexOf(File.separator)));
																	sb.append(file.getFileName());
																} else
																{
																	sb.append(link);
																	sb.append(file.getFileName());
																}

															} else
															{
																if (file.getFileName().startsWith(File.separator))
																{
																	sb.append(link);
																	sb.append(file.getFileName());
																} else
																{
																	sb.append(link);
																	sb.append(File.separator);
																	sb.append(file.getFileName());
																}
															}
															if (sb.length() > 0)
															{
																if (LogHelper.enabled)
																	LogHelper.logMessage("ENGINE", 1,
																			"Final file download path : "
																					+ sb.toString());
																// downloadFile writes to downloadPath plus the file
																// name. Any exception skips the count and is handled
																// by one of the catches below.
																downloadFile(sb.toString(), file.getFileName(),
																		downloadPath);
																if (LogHelper.enabled)
																	LogHelper.logMessage("ENGINE", 1,
																			"Download file success : "
																					+ file.getFileName());

																totalFileDownloaded++;
																isDownloadFailed = false;
															} else
															{
																if (LogHelper.enabled)
																	LogHelper.logMessage("ENGINE", 5,
																			"Error while creating file download path : "
																					+ file.getFileName());
																continue;
															}
														} catch (RequestException exception)
														{
															// Lost connectivity ends the whole run: the partial
															// file is deleted, the result and the entry get
															// error code 0, and the run returns. The listener
															// stays registered, so the next network event starts
															// over and the existence check then counts the files
															// already on disk.
															if (LogHelper.enabled)
																LogHelper.logWithThrowable(
																		"ENGINE",
																		5,
																		"Error while downloading engine files : NetworkUnavailableException : File : "
																				+ file.getFileName(), exception);
															deleteFailedEngineFile(downloadPath, file);

															result.setStatus(2);
															result.setErrorCode(0);
															file.setStatus(3);
															file.setError(0);
															DownloadEngineHelper.storeScanEngineEventDetails(result);
															postEngineStatus(result);
															return; // Device
																	// disconnected
																	// while
																	// doing
																	// download
															// so no need to
															// continue. Need
															// to re-start.
														} catch (HostException exception)
														{
															if (LogHelper.enabled)
																LogHelper.logWithThrowable(
																		"ENGINE",
																		5,
																		"Error while downloading engine files : ServerUnavailableException : Link : "
																				+ link, exception);
															if (LogHelper.enabled)
																LogHelper.logWithThrowable(
																		"ENGINE",
																		5,
																		"Error while downloading engine files : ServerUnavailableException : File : "
																				+ file.getFileName(), exception);

															// On the last mirror, the failure is recorded and
															// the file loop goes on with the remaining files;
															// the flag then stops the mirror loop. On an earlier
															// mirror, the partial file is removed and the file
															// loop breaks so the next mirror is tried. Example:
															// with 3 mirrors, a HostException on mirror 2
															// (counter 2 < 3) moves on to mirror 3. On mirror 3
															// (counter 3 == 3) the run gives up after that pass.
															if (size == counter)
															{
																if (LogHelper.enabled)
																	LogHelper.logMessage(
																			"ENGINE",
																			5,
																			"Got ServerUnavailableException : All server's are unreachable");
																isServerNotAvialable = true;
																isDownloadSuccess = false;
																isDownloadFailed = true;
															} else if (counter < size)
															{
																if (LogHelper.enabled)
																	LogHelper.logMessage(
																			"ENGINE",
																			5,
																			"Got ServerUnavailableException so checking with next link");
																deleteFailedEngineFile(downloadPath, file);
																isDownloadSuccess = false;
																break;
															}
														} catch (NetworkException exception)
														{
															if (LogHelper.enabled)
																LogHelper.logWithThrowable(
																		"ENGINE",
																		5,
																		"Error while downloading engine files : CommunicationException : File "
																				+ file.getFileName(), exception);
															// Other network errors fail only this file and the
															// file loop goes on. Since none of the three
															// stopping flags is then true, the next mirror is
															// tried if one remains.
															isDownloadSuccess = false;
															isDownloadFailed = true;
														} catch (IOException exception)
														{
															if (LogHelper.enabled)
																LogHelper.logWithThrowable(
																		"ENGINE",
																		5,
																		"Error while downloading engine files : IOException : File "
																				+ file.getFileName(), exception);
															isDownloadSuccess = false;
															String errMsg = exception.toString();
															if (!StringUtils.isBlank(errMsg)
																	&& (errMsg.contains("ENOSPC")))
															{
																if (LogHelper.enabled)
																	LogHelper.logMessage(
																			"ENGINE",
																			1,
																			"Engine download failed due to space error");
																// Out of space: the partial file is removed and both
																// loops stop, since another mirror writes to the
																// same full disk. The run then ends with error code
																// 2.
																deleteFailedEngineFile(downloadPath, file);
																isDeviceFull = true;
																break;
															} else
															{
																isDownloadFailed = true;
															}
														}
														// A failed file is deleted and marked 3, so the next
														// mirror fetches it again. A success is marked 2 and
														// posted, so later passes skip it.
														if (isDownloadFailed)
														{
															deleteFailedEngineFile(downloadPath, file);
														} else
														{
															file.setStatus(2);
															postEngineStatus(result);
															if (LogHelper.enabled)
																LogHelper.logMessage("ENGINE", 1,
																		"Engine file downloaded so sending event : "
																				+ file.getFileName());
														}
														DownloadEngineHelper.storeScanEngineEventDetails(result);
													}

												}
											} else
											{
												// Stop check inside the file loop; the run returns
												// with status 2 and error code 1.
												if (LogHelper.enabled)
													LogHelper.logMessage("ENGINE", 1,
															"Download Engine service is stop so retuning");
												sendEngineStatus(2, 1);
												return;
											}
										}
										// After a full pass, further mirrors are tried only when
										// some file failed for a reason other than a HostException
										// on the last mirror or a full disk.
										if (isServerNotAvialable || isDownloadSuccess || isDeviceFull)
										{
											if (LogHelper.enabled)
												LogHelper.logMessage("ENGINE", 1,
														"Not checking for all link because server unavailable or download complete");
											break;
										}
									} else
									{
										if (LogHelper.enabled)
											LogHelper.logMessage("ENGINE", 1,
													"Download Engine service is stop so retuning");
										sendEngineStatus(2, 1);
										return;
									}
								}
							}
							// isDownloadSuccess alone is not enough, because it stays true when
							// entries were skipped for missing names. The counts must also match
							// before extraction.
							if (isDownloadSuccess)
							{
								DownloadEngineHelper.storeScanEngineEventDetails(result);
								if (LogHelper.enabled)
									LogHelper.logMessage("ENGINE", 1,
											"All engine file download success");
								if (LogHelper.enabled)
									LogHelper.logMessage("ENGINE", 1,
											"Total file to download : " + totalFileToDownload);
								if (LogHelper.enabled)
									LogHelper.logMessage("ENGINE", 1,
											"Downloaded file count : " + totalFileDownloaded);
								if (totalFileToDownload == totalFileDownloaded)
								{
									extractEngineFiles(result);
								} else
								{
									sendEngineStatus(2, 1);
								}
							} else
							{
								if (LogHelper.enabled)
									LogHelper.logMessage("ENGINE", 1,
											"Downloading of all engine file failed");
								// A failed download ends with error code 2 for a full disk and 1
								// for everything else, including an empty mirror list or file
								// list.
								result.setStatus(2);
								if (isDeviceFull)
								{
									result.setErrorCode(2);
								} else
								{
									result.setErrorCode(1);
								}
								DownloadEngineHelper.storeScanEngineEventDetails(result);
								postEngineStatus(result);
							}
						} else
						{
							if (LogHelper.enabled)
								LogHelper.logMessage("ENGINE", 1,
										"Download Engine service stop so retuning");
							sendEngineStatus(2, 1);
							return;
						}
					} else
					{
						if (LogHelper.enabled)
							LogHelper.logMessage("ENGINE", 1,
									"Download Engine service stop so retuning");
					}
				}
			}

		} catch (Exception e)
		{
			// Any exception escaping the steps above, including one from extraction, ends the run
			// with status 2 and error code 1.
			if (LogHelper.enabled)
				LogHelper.logWithThrowable("ENGINE", 1,
						"Error while performing downloading engine files operation ", e);
			sendEngineStatus(2, 1);
		} finally
		{
			// onEnter runs only for the current worker, so a worker that was already stopped or
			// replaced does not interrupt and clear its successor.
			if (mDownloadThread == Thread.currentThread())
			{
				onEnter();
			}
		}

	}

	/**
	 * Checks if engine files are present in APK file.
	 * 
	 * @param arch
	 *            - Current architecture.
	 * @return true if files are present in APK else returns false.
	 */
	private boolean isEngineInApk(String arch)
	{
		// An asset folder for the architecture counts only when its listing has at least two
		// entries. One entry, an empty listing or a blank architecture name gives false.
		if (!StringUtils.isBlank(arch))
		{
			try
			{
				String[] engineDir = ApplicationManager.getAppContext().getAssets().list(arch);
				if (engineDir != null && engineDir.length > 1)
				{
					return true;
				}
			} catch (IOException e)
			{
				if (LogHelper.enabled)
					LogHelper.logMessage(
							"ENGINE",
							5,
							"Error while checking whether engine files are present or not in APK");
			}
		}
		return false;
	}

	/**
	 * Copy the engine files bundled in the assets folder.
	 * 
	 * @param arch
	 *            - Current Architecture
	 * @return <code>true</code> if engine files successfully copied else returns <code>false</code>.
	 */
	private boolean copyPresentEngineFiles(String arch)
	{
		String path = null;
		try
		{
			// Prepares the engine and temp directories through SecureFileDeleter, then copies the
			// shared "engine" asset folder and afterwards the architecture folder into the engine
			// directory.
			path = DownloadEngineHelper.getEngineDirectory();
			String temp = DownloadEngineHelper.getTempDirectory();
			new SecureFileDeleter(path).prepare(ApplicationManager.getAppContext());
			new SecureFileDeleter(temp).prepare(ApplicationManager.getAppContext());
			PreferenceFileUtil.copyAssetDirEntries("engine", path);
			PreferenceFileUtil.copyAssetDirEntries(arch, path);
			return true;
		} catch (IOException e)
		{
			if (LogHelper.enabled)
				LogHelper.logWithThrowable("ENGINE", 5, "Error while copying already present .so engine files",
						e);
		} catch (CodedException e)
		{
			// A CodedException is printed to standard error rather than the log, and the method
			// reports false just as it does for an IOException.
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Delete the failed engine file.
	 * 
	 * @param path
	 *            - path where engine file stored
	 * @param file
	 *            - file which need to be delete
	 */
	private void deleteFailedEngineFile(String path, FileEntry file)
	{
		// Removes any partial file and marks the entry 3, so run neither counts it nor takes it as
		// done in a later pass.
		File failedDownload = new File(SecureFileDeleter.combinePath(path, file.getFileName()));
		if (LogHelper.enabled)
			LogHelper.logMessage("ENGINE", 1,
					"Engine file failed to download so deleting : " + file.getFileName());

		if (failedDownload.exists())
		{
			failedDownload.delete();
		}
		file.setStatus(3);
	}

	/**
	 * Post engine event.
	 * 
	 * @param status
	 * @param errorCode
	 */
	private void sendEngineStatus(int status, int errorCode)
	{
		// Builds a fresh result with only status and error code set, stores it, then posts it.
		DownloadResult result = new DownloadResult();
		result.setStatus(status);
		result.setErrorCode(errorCode);
		DownloadEngineHelper.storeScanEngineEventDetails(result);
		postEngineStatus(result);
	}

	/**
	 * Post engine status event on event bus.
	 * 
	 * @param result
	 */
	private void postEngineStatus(DownloadResult result)
	{
		// Every status in this class is posted through this call with the same 15 and 104
		// arguments.
		ApplicationManager.getInstance().postEvent(15, result,
				104);
	}

	/**
	 * Initiate extraction of downloaded files.
	 * 
	 * @param result
	 * @throws CodedException
	 * @throws CompressionException
	 * @throws IOException
	 */
	private void extractEngineFiles(DownloadResult result) throws CodedException, CompressionException, IOException
	{
		// Unzips every downloaded archive into the download folder, copies each unzipped folder
		// into the engine directory, marks the files copied and saves the architecture, then
		// deletes the whole download folder. A failed unzip or copy posts status 2 and leaves the
		// download folder in place for the next run.
		if (LogHelper.enabled)
			LogHelper.logMessage("ENGINE", 1, "Starting extraction of engine files");

		String downloadDir = EncryptedPrefs.getString(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS",
				"KEY_DOWNLOAD_ENGINE_LOCATION", (String) null);
		// With no saved folder, no file list, or a folder that no longer exists, the method
		// returns without posting any status.
		if (downloadDir != null && result.getFiles() != null)
		{
			File directory = new File(downloadDir);
			if (directory.exists())
			{
				for (FileEntry file : result.getFiles())
				{
					// All archives are unzipped before any copying starts, so one bad archive
					// stops the install before the engine directory is touched.
					boolean decompressStatus = ZipUtil.decompressFile(ApplicationManager.getAppContext(),
							(short) 1, file.getFileName(), downloadDir);
					if (decompressStatus)
					{
						if (LogHelper.enabled)
							LogHelper.logMessage("ENGINE", 1,
									"Unzip success for file : " + file.getFileName());
					} else
					{
						if (LogHelper.enabled)
							LogHelper.logMessage("ENGINE", 5,
									"Engine unzip failed : Path : " + downloadDir);
						if (LogHelper.enabled)
							LogHelper.logMessage("ENGINE", 5,
									"Engine unzip failed : File Name : " + file.getFileName());
						sendEngineStatus(2, 1);
						return;
					}
				}
				if (LogHelper.enabled)
					LogHelper.logMessage("ENGINE", 1,
							"Unzip success for all files so copying files");
				String engineDirPath = DownloadEngineHelper.getEngineDirectory();
				if (LogHelper.enabled)
					LogHelper.logMessage("ENGINE", 1,
							"Application engine path : " + engineDirPath);
				if (engineDirPath != null)
				{
					File engineDir = new File(engineDirPath);
					// mkdirs returns false when the directory already exists, so isDirectory
					// decides instead.
					engineDir.mkdirs();
					if (engineDir.isDirectory())
					{
						if (LogHelper.enabled)
							LogHelper.logMessage("ENGINE", 1,
									"Application engine directory created successfully");
						try
						{
							for (FileEntry file : result.getFiles())
							{
								// The unzipped folder is named like the
								// archive without its extension
								String unzipFolderName = file.getFileName().substring(0,
										file.getFileName().lastIndexOf('.'));
								// Example: "core.zip" gives the folder name "core", and
								// downloadDir + "/core" is copied. A name with no dot makes
								// lastIndexOf return -1, so substring throws and the catch below
								// reports failure.
								if (LogHelper.enabled)
									LogHelper.logMessage("ENGINE", 1,
											"Copying files from : " + downloadDir + unzipFolderName
													+ " to location : " + engineDirPath);
								PreferenceFileUtil.copyDirectory(downloadDir + "/" + unzipFolderName, engineDirPath);
								if (LogHelper.enabled)
									LogHelper.logMessage("ENGINE", 1,
											"Copying file : " + unzipFolderName + " success");
							}
							// The copied flag and the CPU type are set only after every folder has
							// been copied. run checks this flag first and skips all work once it
							// is set.
							DownloadEngineHelper.setEngineFilesCopied(true);
							DownloadEngineHelper.setPreviousCpuType(result.getMessage());
							sendEngineStatus(0, 1);
							// analytics for supported cpu type
							AnalyticsTracker
									.getInstance()
									.sendEvent(
											"Anti Virus",
											"Functionality",
											ResourceHelper
													.getStringResource(PrivacyTypes.Strings.analytics_av_supported_cup_type)
													+ result.getMessage(), null);
							if (LogHelper.enabled)
								LogHelper.logMessage("ENGINE", 1,
										"Copying of engines files to app directory completed successfully");
						} catch (Exception e)
						{
							if (LogHelper.enabled)
								LogHelper.logWithThrowable("ENGINE", 5,
										"Error while copying engines files to app directory", e);
							sendEngineStatus(2, 1);
							return;
						}
						// Deletes the download folder, index.dat included, only after the flag is
						// set. A later run returns early on the flag and never reads the index.
						deleteEngineFiles(downloadDir, true);
					} else
					{
						if (LogHelper.enabled)
							LogHelper.logMessage("ENGINE", 5,
									"Error while creating application engine directory");
						sendEngineStatus(2, 1);
					}
				} else
				{
					if (LogHelper.enabled)
						LogHelper.logMessage("ENGINE", 5,
								"Failed to get application engine path");
					sendEngineStatus(2, 1);
				}
			}
		}
	}

	/**
	 * Delete downloaded files.
	 * 
	 * @param path
	 *            - Downloaded directory in which files need to be deleted
	 * @param delWithHomeDir
	 *            - <code>true</code> if entire directory need to be deleted or
	 *            <code>false</code> files except index file.
	 */
	private void deleteEngineFiles(String path, boolean delWithHomeDir)
	{
		// A trailing separator is removed first, so "base/SEFile/" becomes "base/SEFile". With
		// delWithHomeDir true the whole folder goes through SecureFileDeleter; with false,
		// deleteRecursively empties it but keeps every index.dat.
		StringBuilder fileName = new StringBuilder(path);
		if (path.endsWith(File.separator))
		{
			fileName.deleteCharAt(path.length() - 1);
		}
		if (LogHelper.enabled)
			LogHelper.logMessage("ENGINE", 1,
					"Deleting downloaded engine file directory : Path : " + fileName);
		if (delWithHomeDir)
		{
			try
			{
				SecureFileDeleter deleter = new SecureFileDeleter(fileName.toString());
				if (deleter.delete(ApplicationManager.getAppContext()))
				{
					if (LogHelper.enabled)
						LogHelper.logMessage("ENGINE", 1,
								"Deleting downloaded engine file directory success");
				} else
				{
					if (LogHelper.enabled)
						LogHelper.logMessage("ENGINE", 1,
								"Deleting downloaded engine file directory failed");
				}
			} catch (IOException e)
			{
				if (LogHelper.enabled)
					LogHelper.logWithThrowable("ENGINE", 5, "deleteFiles", e);
			} catch (CodedException e)
			{
				if (LogHelper.enabled)
					LogHelper.logWithThrowable("ENGINE", 5, "deleteFiles", e);
			}
		} else
		{
			File file = new File(fileName.toString());
			if (deleteRecursively(file))
			{
				if (LogHelper.enabled)
					LogHelper.logMessage("ENGINE", 1,
							"Deleting already downloaded engine file except index.dat success");
			} else
			{
				if (LogHelper.enabled)
					LogHelper.logMessage("ENGINE", 1,
							"Deleting downloaded engine file except index.dat failed");
			}
		}
	}

	/**
	 * Delete all files except index.dat inside the specified directory. It
	 * recursively deletes files present in sub directories.
	 * 
	 * @param file
	 *            - The directory whose files need to be deleted.
	 * @return <code>true</code> if successfully deleted else <code>false</code>
	 */
	private boolean deleteRecursively(File file)
	{
		// Deletes every file not named index.dat, at every depth, but keeps the directories
		// themselves and only empties them. status reports failures among files directly in this
		// directory; the results of the nested calls are not folded in. A non-directory argument
		// returns true without deleting anything.
		boolean status = true;
		if (LogHelper.enabled)
			LogHelper.logMessage("ENGINE", 1, "Deleting : " + file.getPath());

		if (file.isDirectory())
		{
			String[] children = file.list();
			if (children != null)
			{
				for (String child : children)
				{
					File toDelete = new File(file, child);
					if (toDelete.isDirectory())
					{
						if (LogHelper.enabled)
							LogHelper.logMessage("ENGINE", 1,
									"Deleting directory : " + toDelete.getPath());
						deleteRecursively(toDelete);
					} else if (!"index.dat".equals(toDelete.getName()))
					{
						if (LogHelper.enabled)
							LogHelper.logMessage("ENGINE", 1, "Deleting file : " + toDelete.getPath());
						if (!toDelete.delete())
						{
							if (LogHelper.enabled)
								LogHelper.logMessage("ENGINE", 5,
										"Failed to delete : " + toDelete.getPath());
							status = false;
						}
					}
				}
			}
		}
		return status;
	}

	/**
	 * Notify whether thread is running or stop.
	 * 
	 * @return <code>true</code> if running else <code>false</code>
	 */
	public boolean isDownloading()
	{
		// Reflects the flag set by onExit and cleared by onEnter, so it reads false after run's
		// finally stops the service, whether or not the files were installed.
		if (LogHelper.enabled)
			LogHelper.logMessage("ENGINE", 3, "Downloading : " + mIsRunning);
		return mIsRunning;
	}

	private String getEngineFilePath()
	{
		// Uses external storage when it is mounted, otherwise app storage, with the "SEFile"
		// folder in either case. fetchEngineIndex uses this only when there is no usable saved
		// folder.
		return StorageUtils.isExternalMounted()
				? StorageUtils.resolveExternalPath(ApplicationManager.getAppContext(),
						"SEFile")
				: StorageUtils.resolveAppPath(ApplicationManager.getAppContext(),
						"SEFile");
	}

	private String getEngineUrl()
	{
		// The base URL for index.dat comes from a string resource. A null value makes
		// downloadIndexFile skip the download.
		return ResourceHelper.getStringResource(PrivacyTypes.Strings.scan_engine_url);
	}

	private void downloadFile(String link, String fileName, String downloadPath) throws NetworkException,
			RequestException, FileNotFoundException
	{
		// Java evaluates the arguments left to right, so the request is made before the output
		// file is created or truncated. A request that throws leaves no new file behind.
		HttpClient client = new HttpClient(30000, 3);
		StreamUtils.copy(client.getStream(link, null), new FileOutputStream(new File(downloadPath, fileName)));
	}

	@Override
	public int onEvent(int id, Object data)
	{
		// Only event 35 is handled, and the log here calls it a network change. Any String other
		// than "NETWORK_NOT_CONNECTED" starts a worker while the files are not copied; that start
		// does nothing if a worker is already set. Every id returns 2.
		switch (id)
		{
		case 35:
			if (LogHelper.enabled)
				LogHelper.logMessage("ENGINE", 1, "Got network change event : " + data);
			if (data != null && data instanceof String)
			{
				String status = (String) data;
				if (!"NETWORK_NOT_CONNECTED".equals(status))
				{
					if (!DownloadEngineHelper.isEngineFilesCopied())
					{
						if (LogHelper.enabled)
							LogHelper.logMessage("ENGINE", 1,
									"Got internet event & engine not available so downloading");
						startDownloadThread();
					}
				}
			}
			break;
		}
		return 2;
	}
}
