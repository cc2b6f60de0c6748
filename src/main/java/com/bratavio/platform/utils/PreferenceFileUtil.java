/*
 * Stores strings and ints in the default SharedPreferences under keys hashed from the package name
 * plus the caller's key. It also copies files from assets or from disk into destinations opened
 * through SecureFileDeleter. Every read, write and removal passes through prefKey, so callers use
 * plain names and never see the stored keys. Writes use commit, which saves synchronously before
 * returning. The copy methods stream in 4096-byte blocks and rethrow CodedException from
 * SecureFileDeleter as IOException, so callers handle a single exception type.
 */
package com.bratavio.platform.utils;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;

import com.bratavio.lib.crypto.util.HashUtil;
import com.bratavio.lib.exception.CodedException;
import com.bratavio.lib.exception.SecureFileDeleter;
import com.bratavio.platform.ApplicationManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class PreferenceFileUtil
{

    public static void removePreference( String key )
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ApplicationManager.getAppContext());
        // Removal hashes the key the same way as the writers; without that it would miss the
        // stored entry.
        String uniqueKey = prefKey(key);
        preferences.edit().remove(uniqueKey).commit();
    }

    private static String prefKey( String key )
    {
        // Generate the digest for this key using the package name as the salt.
        return HashUtil.digestString(ApplicationManager.getAppContext().getPackageName() + key,"US-ASCII","MD5");
    }
    
    public static void putString( String key, String value )
    {
        String uniqueKey = prefKey(key);
        PreferenceManager.getDefaultSharedPreferences(ApplicationManager.getAppContext()).edit().putString(uniqueKey, value)
                 .commit();
    }
    
    public static String getString( String key )
    {
        String uniqueKey = prefKey(key);
        // Returns null when the key has never been stored or has been removed.
        return PreferenceManager.getDefaultSharedPreferences(ApplicationManager.getAppContext()).getString(uniqueKey, null);
    }
    
    public static void refreshPreference( String key , boolean isPermanent)
    {
        // A permanent refresh stores a new random UUID on every call, replacing the old value. A
        // non-permanent one deletes the key, so hasPreference then returns false.
        if (isPermanent)
        {
            putString( key , UUID.randomUUID().toString());
        }
        else
        {
            removePreference(key);
        }
    }
    /**
     * Only the string value is looked up. Values stored through putInt are not considered.
     */
    public static boolean hasPreference( String key )
    {
        return (getString(key) != null);
    }
    
    public static void putInt( String key, int value )
    {
        // Ints share the hashed namespace with strings, so one plain key name maps to the same
        // stored key whichever type is written.
        String uniqueKey = prefKey(key);
        PreferenceManager.getDefaultSharedPreferences(ApplicationManager.getAppContext()).edit().putInt(uniqueKey, value)
                 .commit();
    }
    
    public static int getInt( String key, int def )
    {
        String uniqueKey = prefKey(key);
        // def is returned when the hashed key is absent; for example, getInt("X", 7) on a fresh
        // install gives 7.
        return PreferenceManager.getDefaultSharedPreferences(ApplicationManager.getAppContext()).getInt(uniqueKey, def);
    }
    
    public static void copyAssetFile( String src, String dest ) throws IOException
    {
        // The input is opened before the try, so a missing asset throws IOException with nothing
        // yet to close.
        InputStream in = ApplicationManager.getAppContext().getAssets().open(ResourceHelper.getLocalizedAssetPath(src),
                AssetManager.ACCESS_BUFFER);
        OutputStream out = null;
        try
        {
            try
            {
                SecureFileDeleter secureDestFile = new SecureFileDeleter(dest);
                
                out = secureDestFile.openOutputStream(ApplicationManager.getAppContext(), false);
            }
            catch (CodedException exp)
            {
                // Only the message survives the wrap, and the finally block still closes the input
                // stream.
                throw new IOException(exp.getMessage());
            }
            // Transfer bytes from in to out
            byte[] buffer = new byte[4096];
            int numBytes;
            // read returns -1 at end of stream. Only numBytes bytes of each block are written, so
            // a final partial block of 100 bytes writes just 100.
            while ((numBytes = in.read(buffer)) != -1)
                out.write(buffer, 0, numBytes);
        }
        finally
        {
            // The nested finally closes out even when in.close throws.
            try
            {
                in.close();
            }
            finally
            {
                // out is null when opening the destination failed.
                if (out != null)
                    out.close();
            }
        }
    }
    
    public static void copyAssetDir( String src, String dest ) throws IOException
    {
        // list returns the names directly under src, and each name is copied as a single file
        // through copyAssetFile, which localizes the path of each entry.
        String list[] = ApplicationManager.getAppContext().getAssets().list(src);
        for (String name : list)
        {
            String absSrc = SecureFileDeleter.combinePath(src, name);
            String absDest = SecureFileDeleter.combinePath(dest, name);
            copyAssetFile(absSrc, absDest);
        }
    }
    
    public static void copyDirectory( String src, String dest ) throws IOException
    {
        StringBuilder builder = new StringBuilder(src);
        // A separator is appended only for the listing path, so "/data/x" becomes "/data/x/". The
        // entry paths below are built from src itself through combinePath.
        if(!src.endsWith(File.separator))
            builder.append(File.separatorChar);
        final String absolutePath = builder.toString();
        SecureFileDeleter[] files = new SecureFileDeleter(absolutePath).listFiles();
        // A null listing copies nothing and returns normally.
        if (files != null)
        {
            for (SecureFileDeleter secureFile : files)
            {
                String absDest = SecureFileDeleter.combinePath(dest, secureFile.getName());
                String absSrc = SecureFileDeleter.combinePath(src, secureFile.getName());
                copyFile(absSrc, absDest);
            }
        }
    }
    
    public static void copyFile( String src, String dest ) throws IOException
    {
        InputStream in = null;
        OutputStream out = null;
        try
        {
            // Both streams come from SecureFileDeleter, and a CodedException from either open
            // becomes an IOException below.
            SecureFileDeleter secureSrcFile = new SecureFileDeleter(src);
            in = secureSrcFile.openInputStream();
            SecureFileDeleter secureDestFile = new SecureFileDeleter(dest);
            
            out = secureDestFile.openOutputStream(ApplicationManager.getAppContext(), false);
            
            // Transfer bytes from in to out
            byte[] buffer = new byte[4096];
            int numBytes;
            while ((numBytes = in.read(buffer)) != -1)
                out.write(buffer, 0, numBytes);
        }
        catch (CodedException exp)
        {
            throw new IOException(exp.getMessage());
            
        }
        finally
        {
            try
            {
                // in stays null when opening the source failed; the null checks keep the finally
                // from throwing a NullPointerException that would hide the original exception.
                if (in != null)
                    in.close();
            }
            finally
            {
                if (out != null)
                    out.close();
            }
        }

    }
    
    public static void copyAssetDirEntries( String src, String dest ) throws IOException
    {
        // Each asset name is combined onto both the source and the destination, then copied as a
        // single file.
        String list[] = ApplicationManager.getAppContext().getAssets().list(src);
        for (String name : list)
        {
            String absDest = SecureFileDeleter.combinePath(dest, name);
            String absSrc = SecureFileDeleter.combinePath(src, name);
            copyAssetFile(absSrc, absDest);
        }
    }
    
}
