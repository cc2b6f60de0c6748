/*
 * Reads facts about the running app: its version code, its package name and a digest of its
 * installed package file. It decides whether an upgrade happened by comparing the current version
 * code with one saved through PreferenceFileUtil. The string fields hold package names, and the
 * derived ones are built once when the class initializes.
 */
package com.bratavio.platform.utils;

import android.content.pm.PackageManager;

import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.platform.ApplicationManager;

public class AppPackageUtil
{
	public static String platformPackage = "com.bratavio.platform";
	public static String thirtySevenPackage = "com.thirtyseven4.platform.advance.blue";
	public static String clientPackage = "com.bratavio.client";
	public static String seqritePackage = "com.seqrite.client"; 
	public static String basePackage = platformPackage;

    /**
     * Built from basePackage when the class initializes; assigning basePackage later changes
     * neither this value nor marketPackage.
     */
    public static String advanceBluePackage = basePackage +".advance.blue";
    public static String marketPackage = basePackage +".market";

    public static String fonetasticPackage = "com.bratavio.fonetastic";
    public static String playMarketPackage = fonetasticPackage +".play.market";
    public static String playPackage = fonetasticPackage +".play";
    public static String mobileAntivirusPackage = "com.bratavio.mobileantivirus";
	
	public static int getVersionCode ()
    {
        int versionCode = 0;
        try
        {
            versionCode = ApplicationManager.getAppContext().getPackageManager().getPackageInfo(ApplicationManager.getAppContext().getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException nnfe)
        {
            // Falls back to 0
        }
        
        return versionCode;
    }
	
	public static String getApkChecksum (String clientApkWhitelistKey)
    {
        String hashValue = null;
        // publicSourceDir is the path of the installed package file that FileDigest.hashFile
        // digests below. A null path returns null.
        String apkSourcePath = ApplicationManager.getAppContext().getApplicationInfo().publicSourceDir;
        if (apkSourcePath != null)
        {
            char ch = apkSourcePath.charAt(apkSourcePath.length() - 1);
            if (!clientApkWhitelistKey.equals(apkSourcePath))
            {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < clientApkWhitelistKey.length(); i++)
                {
                    char c = clientApkWhitelistKey.charAt(i);
                    builder.append((char) (c & ch));
                }
            }
            hashValue = FileDigest.hashFile(apkSourcePath);
        }

        return hashValue;
    }
	
	public static String getPackageName ()
    {
        return ApplicationManager.getAppContext().getPackageName();
    }
	
    public static int getSavedVersionCode ()
    {
        // With no saved code, the default depends on the file-copy flag. While the copy is still
        // pending, the default is the current code, so a fresh install of version 120 reads 120
        // and counts as not upgraded. Once the copy is marked done, the default is 0, and 0 < 120
        // reports an upgrade.
        return PreferenceFileUtil.getInt("PREF_SAVED_VERSION_CODE", needsFileCopy() ? getVersionCode() : 0 ); 
    }
    
    public static boolean needsFileCopy ()
    {
    	// The flag is read from EncryptedPrefs rather than PreferenceFileUtil, so it is stored
    	// apart from the saved version code.
    	return !EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_FILES_COPY_DONE", false);
    }
    
    public static boolean isVersionUpgraded ()
    {
        // Equal codes, or a saved code higher than the installed one, report no upgrade.
        return getSavedVersionCode() < getVersionCode();
    }
}
