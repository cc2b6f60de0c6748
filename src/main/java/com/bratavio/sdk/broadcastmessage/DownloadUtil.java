/*
 * Handles the file transfers for broadcast messages. enqueueDownload hands a URL to the system
 * DownloadManager, which saves it into a given folder, and returns the download id. removeDownload
 * cancels a download using that id. getImageFromURL fetches an image over HTTP, resizes it to a
 * 48dp square icon and returns it as PNG bytes. readStream is the helper that buffers the HTTP
 * response in memory.
 */
package com.bratavio.sdk.broadcastmessage;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;

import com.bratavio.lib.exception.CodedException;
import com.bratavio.lib.exception.SecureFileDeleter;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.device.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

class DownloadUtil{

    /**
     * The annotation lets the code call setAllowedOverMetered, an API 16 method, without a lint
     * error. The isJellyBeanOrLater check below is what keeps older devices from calling it at run
     * time.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static long enqueueDownload(Context aContext, String aTitle, String aUrl, boolean aAllowMobile, String aDownloadFolderPath){    	
    	SecureFileDeleter destDirSecFile = new SecureFileDeleter(aDownloadFolderPath);
    	
    	// A failure to create the folder is only logged. The download is still queued with the
    	// same destination path.
    	if(destDirSecFile.exists()==false) {
	    	try {
				destDirSecFile.createDirectory(aContext);
			} catch (IOException e) {
				if(LogHelper.enabled)
				{
	    		LogHelper.logWithThrowable("BROADCAST_MESSAGE_JAR", 5, 
	    		"IOException :",e);
	    		
				}
			} catch (CodedException e) {
				if(LogHelper.enabled)
				{
	    		LogHelper.logWithThrowable("BROADCAST_MESSAGE_JAR", 5, 
	    		"QhFileException :",e);
	    		
				}
			}
    	}

        DownloadManager downloadManager = (DownloadManager) aContext.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = null;
        long reference;
        try {
			// The text is parsed as a java.net.URL and then converted to a URI so a badly formed
			// address throws here. In that case uri stays null and the method returns -1 instead
			// of queuing anything.
			uri = Uri.parse(new URL(aUrl).toURI().toString());
			uri.getLastPathSegment();
		} catch (MalformedURLException e) {
	        if(LogHelper.enabled)
			{
	    		LogHelper.logWithThrowable("BROADCAST_MESSAGE_JAR", 5, 
	    		"DownloadUtil:: MalformedURLException Exception: ",e);
	    		
			}
		} catch (URISyntaxException e) {
	        if(LogHelper.enabled)
			{
	    		LogHelper.logWithThrowable("BROADCAST_MESSAGE_JAR", 5, 
	    		"DownloadUtil:: URISyntaxException Exception: ",e);
	    		
			}
		}
        
        if (uri == null) {
        	reference = -1;
        } else {    
	        String strRefined = destDirSecFile.getPath() + "/" + uri.getLastPathSegment();
	        Uri destUri = new SecureFileDeleter(strRefined).toUri();	        

	        DownloadManager.Request request = new DownloadManager.Request(uri);
	        if(LogHelper.enabled)
	        {
        	LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "DownloadUtil::enqueueDownload: uri.getLastPathSegment()"
        			+uri.getLastPathSegment());	
	        }
	        // The notification title shows the file name. aTitle is only used as the description,
	        // and only when it is not null.
	        request.setTitle(uri.getLastPathSegment());
	        
	        if( aTitle != null)
	        {
	        	request.setDescription(aTitle);
	        }
	        request.setDestinationUri(destUri);
	        
	        if (DeviceInfo.isJellyBeanOrLater()) {
	        	request.setAllowedOverMetered(aAllowMobile);
	        } else {
	        	// Before API 16 there is no metered flag. Blocking mobile data is approximated by
	        	// allowing only Wi-Fi, and nothing is restricted when mobile data is allowed.
	        	if (!aAllowMobile) // only set network type if wanted to prevent downloading from data network
	        		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
	        }
	        
	        // The id returned by DownloadManager is the value that removeDownload expects.
	        reference = downloadManager.enqueue(request);
	    }        
        
        return reference;
    }
    
    /**
     * aReference is an id returned earlier by enqueueDownload.
     */
    public static void removeDownload(Context aContext, long aReference) {
    	DownloadManager downloadManager = (DownloadManager) aContext.getSystemService(Context.DOWNLOAD_SERVICE);
    	downloadManager.remove(aReference);
    }
    
    /**
     * Returns null when the connection or read fails with an IOException, or when the bytes cannot
     * be decoded as an image. The connection is closed in every case, including the early return.
     */
    public static byte[] getImageFromURL(Context aContext, String aUrl) { 
    	
    	byte[] iconDataBytes = null;
    	HttpURLConnection connection = null;
    	try {
    		URL url = new URL(aUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
		    connection.connect();
		    InputStream input = connection.getInputStream();
		    byte[] iconBytes;
		    try {
		    	iconBytes = readStream(input);
		    } finally {
		    	input.close();
		    }
			Bitmap iconBitmap = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
			if (iconBitmap == null) {
				return null;
			}
			// 48dp is converted to pixels for this screen. For example, a density of 2.0 gives 96,
			// so the icon becomes 96x96 pixels, with any fraction truncated by the int cast.
			float bitmapSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
					48, aContext.getResources().getDisplayMetrics());
			iconBitmap = Bitmap.createScaledBitmap(iconBitmap, (int)bitmapSize, (int)bitmapSize, true);
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			iconDataBytes = outputStream.toByteArray();

		} catch (IOException e) {
			if(LogHelper.enabled)
			{
	    		LogHelper.logWithThrowable("BROADCAST_MESSAGE_JAR", 5, 
	    		"DownloadUtil:: getImageFromURL: Exception: ",e);
	    		
			}
		}
    	
    	finally {
    		if (connection != null) {
    			connection.disconnect();
    		}
    	}
    	
    	return iconDataBytes;
    	
    }
    
    

	
	/**
	 * Reads in 1024-byte chunks until read returns -1 and collects everything in memory. There is
	 * no size limit, and the caller closes the stream.
	 */
	private static byte[] readStream(InputStream is) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int bytesRead;
        while ((bytesRead = is.read(b)) != -1) {
            bo.write(b, 0, bytesRead);
        }
        return bo.toByteArray();
    }
}
