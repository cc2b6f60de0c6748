/*
 * Checks an installed package and its APK file. A digest of the package's signing certificate,
 * once encrypted, must equal a constant decoded from hex. The archive must not hold
 * AndroidManifest.xml, classes.dex or any .so entry twice. verifyPackage runs the certificate
 * check first, so the archive is read only if that check passes. Each shown failure path returns
 * false rather than throwing. The instance is created on the first getInstance call.
 */
package com.bratavio.platform.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.bratavio.java.common.AesEncryptor;
import com.bratavio.java.common.DigestUtil;
import com.bratavio.java.antitheft.RdmKeyHelper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SignatureVerifier
{
  private static SignatureVerifier instance;
  
  public static SignatureVerifier getInstance()
  {
    if (instance == null) {
      instance = new SignatureVerifier();
    }
    return instance;
  }
  
  public boolean verifyPackage(String apkPath, String packageName)
  {
    // The null checks come first because isBlank calls trim and would throw on null.
    if ((apkPath == null) || (packageName == null) || (isBlank(apkPath)) || (isBlank(packageName))) {
      return false;
    }
    boolean verified = false;
    
    burnCycles(8);
    // && short-circuits, so a certificate mismatch skips opening the APK.
    if ((checkSignatureHash(packageName)) && (checkApkEntries(apkPath))) {
      verified = true;
    }
    return verified;
  }
  
  // Compares the digest of the package's signing certificate with the expected value.
  private boolean checkSignatureHash(String packageName)
  {
    boolean verified = false;
    if ((packageName == null) || (isBlank(packageName))) {
      return verified;
    }
    // The value is null when the package is not found or does not have exactly one signature.
    String signature = getPackageSignature(packageName);
    if (signature == null) {
      return verified;
    }
    if (signature.length() < 0) {
      signature.trim();
    }
    String digest = DigestUtil.digest(signature.getBytes());
    if (digest == null) {
      return verified;
    }
    // The digest string is encrypted, and the bytes are compared with the decoded constant. Both
    // arrays must be non-empty before Arrays.equals is called.
    byte[] actual = AesEncryptor.encrypt(digest);
    if ((actual == null) || (actual.length <= 0)) {
      return verified;
    }
    String expectedHex = AesEncryptor.resolveConstant("E6B480E78C80E68480E78C80E2B880E69080E68480E79080");
    if (expectedHex == null) {
      return verified;
    }
    byte[] expected = RdmKeyHelper.decodeHex(expectedHex);
    if ((expected == null) || (expected.length <= 0)) {
      return verified;
    }
    if (!Arrays.equals(expected, actual)) {
      burnCycles(3);
    } else {
      verified = true;
    }
    return verified;
  }
  
  public String getPackageSignature(String packageName)
  {
    if ((packageName == null) || (isBlank(packageName))) {
      return null;
    }
    String signature = null;
    PackageManager packageManager = ApplicationManager.getAppContext().getPackageManager();
    if (packageManager == null) {
      return null;
    }
    PackageInfo packageInfo;
    try
    {
      // The flag value 64 is PackageManager.GET_SIGNATURES, which fills packageInfo.signatures.
      packageInfo = packageManager.getPackageInfo(packageName, 64);
    }
    catch (PackageManager.NameNotFoundException e)
    {
      return signature;
    }
    if (packageInfo == null) {
      return signature;
    }
    // Only a single signer is accepted, so the loop runs once; a package with two signers yields
    // null and fails verification.
    if ((packageInfo.signatures != null) && (packageInfo.signatures.length == 1))
    {
      for (Signature packageSignature : packageInfo.signatures) {
        signature = packageSignature.toCharsString();
      }
    }
    return signature;
  }
  
  // Returns false when the APK holds a repeated manifest, dex or native library entry,
  // or when it cannot be read.
  private boolean checkApkEntries(String apkPath)
  {
    if ((apkPath == null) || (isBlank(apkPath))) {
      return false;
    }
    HashSet<String> entryNames = new HashSet<>();
    ZipInputStream zipStream = null;
    try
    {
      zipStream = new ZipInputStream(new FileInputStream(apkPath));
      
      burnCycles(8);
      for (;;)
      {
        ZipEntry entry = zipStream.getNextEntry();
        if (entry == null) {
          break;
        }
        String name = entry.getName();
        // Only these names are tracked, by exact match, so classes2.dex or repeated resource files
        // are never counted. For example, a second "classes.dex" entry makes add return false.
        if ((name.equals("AndroidManifest.xml")) || (name.equals("classes.dex")) || 
          (name.endsWith(".so")))
        {
          if (!entryNames.add(entry.getName())) {
            return false;
          }
        }
      }
      return true;
    }
    catch (FileNotFoundException e)
    {
      return false;
    }
    catch (IOException e)
    {
      if (LogHelper.enabled) {
        LogHelper.logWithThrowable("GENERAL", 5, " ", e);
      }
      return false;
    }
    finally
    {
      if (zipStream != null) {
        try
        {
          zipStream.close();
        }
        catch (IOException closeException)
        {
          if (LogHelper.enabled) {
            LogHelper.logWithThrowable("GENERAL", 5, " ", closeException);
          }
          return false;
        }
      }
    }
  }
  
  private boolean isBlank(String value)
  {
    // A string of only whitespace counts as blank; the value must not be null.
    return value.trim().length() == 0;
  }
  
  // Computes Fibonacci numbers and discards them; it only spends time.
  private void burnCycles(int count)
  {
    // The loop runs count times. With count 8, current ends at 34, and the value is discarded.
    int step = 1;
    int previous = 0;
    int current = 1;
    while (step <= count)
    {
      step++;
      int next = previous + current;
      previous = current;
      current = next;
    }
  }
}
