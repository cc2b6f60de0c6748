/*
 * Supplies the RSA steps of license checking, all static and without shared state. A Base64 public
 * key is picked from three embedded strings by the running package name. parsePublicKey turns such
 * a string into a PublicKey, and verifySignature checks a Base64 SHA1withRSA signature over a
 * string with that key. Failures are written under the ACTIVATION tag only when LogHelper.enabled
 * is set.
 */
package com.bratavio.platform.license.backend;

import android.util.Log;

import com.bratavio.lib.encoding.Base64Util;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.utils.AppPackageUtil;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class LicenseCrypto {

    /**
     * Returns a random 64-bit value.
     */
    public static final long generateRandomLong() {
        // A fresh SecureRandom is built on each call, and nextLong covers the whole signed 64-bit
        // range, so negative values and zero can be returned.
        return new SecureRandom().nextLong();
    }

    /**
     * Generates a PublicKey instance from a string containing the Base64-encoded public key.
     * 
     * @param encodedPublicKey Base64-encoded public key
     * @throws IllegalArgumentException if encodedPublicKey is invalid
     */
    public static final PublicKey parsePublicKey(String encodedPublicKey) {
        try {
            // The decoded bytes must be a DER SubjectPublicKeyInfo structure, the form
            // X509EncodedKeySpec expects.
            byte[] decodedKey = Base64Util.decodeBase64(encodedPublicKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // Logging is optional, but the exception is rethrown either way; a platform without
            // RSA gives an unchecked RuntimeException rather than the documented
            // IllegalArgumentException.
            if (LogHelper.enabled) LogHelper.logMessage("ACTIVATION", Log.WARN, Log.getStackTraceString(e));
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            if (LogHelper.enabled) LogHelper.logMessage("ACTIVATION", Log.WARN, Log.getStackTraceString(e));
            // Only malformed key bytes land here, which is the documented IllegalArgumentException
            // case.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Verifies the Base64-encoded SHA1withRSA signature of the given data.
     * 
     * @param publicKey public key to verify with
     * @param signedData signed data
     * @param signature Base64-encoded signature
     * @return true if the data and signature match
     */
    public static final boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
        Signature sig;
        try {
            // The Signature calls must run in this order, because update or verify before
            // initVerify throws SignatureException.
            sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            // The bytes hashed must match the signed bytes exactly; getBytes uses the default
            // charset, which is UTF-8 on Android.
            sig.update(signedData.getBytes());
            // A signature that does not match gives false, while badly formed signature bytes can
            // throw SignatureException, which is caught below.
            if (!sig.verify(Base64Util.decodeBase64(signature))) {
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            // Every exception is logged and swallowed, so a setup failure looks the same to
            // callers as a bad signature.
            if (LogHelper.enabled) LogHelper.logMessage("ACTIVATION", Log.WARN, Log.getStackTraceString(e));
        } catch (InvalidKeyException e) {
            if (LogHelper.enabled) LogHelper.logMessage("ACTIVATION", Log.WARN, Log.getStackTraceString(e));
        } catch (SignatureException e) {
            if (LogHelper.enabled) LogHelper.logMessage("ACTIVATION", Log.WARN, Log.getStackTraceString(e));
        }
        // Reached only after one of the caught exceptions.
        return false;
    }
    
    /**
     * Based on the running package name, this method decides, which public key needs to be used for verifying the signatures.
     * @return Base64-encoded public key
     */
    public static final String getPublicKeyForPackage()
    {
    	String strPublicKey = null;
    	// The package name of the application context is the only input to the choice.
    	String packageName = ApplicationManager.getAppContext().getPackageName();
        if (LogHelper.enabled) LogHelper.logMessage("ACTIVATION", Log.WARN, "Package Name= " + packageName + ":" + AppPackageUtil.fonetasticPackage);
    	
    	// Exact string match against a package constant; the first match wins.
    	if(AppPackageUtil.playPackage.equals(packageName))
    	{
    		if (LogHelper.enabled) LogHelper.logMessage("ACTIVATION", 1, "**** Sending back fonetastic free pkg");
    		strPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnQyNe+x6nJG//PnWb/LxOTsRjtp3OHbPz1ZVXj/4TrCFHxr9z0dYfKP4pr9ceOFAk9juhTfSfGqZ3ji4IS2gD/KWrwfaohuum1ccEirALiXTHeb7EpV2JhlNMk9T4V05MKtPkSmBdLTrgIx/rakIOwGZptELyJVeDg7oyVQbyCIWblqrv5TG8tdXfZgwPK+URpKp9y++BcjP15QWdXFHcyRmIfqfbf3hhKkCKlwiER9aL/xEbwaIr1jyQtmi9rXsri6b6F5dKzKx9U57MqQ5QhlhCVrEnS9Afn7xf8YKIPdxIS9aJRGOLpYyFMiIVVA/nuf/ZyZRQZlvZw0IF8jxiQIDAQAB";
    	}
    	else if(AppPackageUtil.playMarketPackage.equals(packageName))
    	{
    		if (LogHelper.enabled) LogHelper.logMessage("ACTIVATION", 1, "**** Sending back fonetastic market pkg");
    		strPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuXSYCY6TXGptfh2Ewps32h4zr+DBm7EIlKq0NFG2qEYKgwYzqgXAPIFUykmsgC8Lr/rqTouiqyH8vuqhvuJ9girL9RNbW0EF8FC05jXH6ZyKdHZ9Irorvq06VX5pVU+tQgIUtl3wr56KLFWw3sr7uq2+ZjQRqqN72TffIzw0aOHVXDeoBhPHCCuymi+P4jM17xdWuOD7MoW6pkg41Aom/9de8bAwb8hbNoTtgPaguKb8qt+LXWrSptLPW1D7q0Fra6lJq4V+TsM7KaHDrCyrgAY4BWnedBiJxwFs5Nxjw10twx3ilmyKwCjMLXy5X+QKGsvaXgaa5xBKxe+kb1TbvwIDAQAB";
    	}
    	else
    	{
    		if (LogHelper.enabled) LogHelper.logMessage("ACTIVATION", 1, "**** Sending back defaullt key");
    		// Fallback used for every package name that matches neither constant.
    		strPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhiFxzJgqxUFrQyC5137rMlqToZravFOusj5vzMviO9fg/zaCL++rZK2Jzxp64mPmSQjvmY75XVcSokrzS3o7Pm9F1Id1KrA07fWjSRe9mQADTI32sT7C0Xbk0YWoDc7JR0ehYUqn78Vs+L/nLolyrYpB9HmmXaJ0YFH1/LVznhsVTZnPMaOosL1n7aNKp4HWvUY/GgycDz29JnaBtUI81mWKmys7eOLlvOK9Lisu0vZ2n4g4CVKogxXl6AZnQ5c2uHeSVe92M1V8mdYDEPYRw38sZXo6TprjQsnwnHAn7OTRi1Ruict49RBLAuSI2KqLYWhaYfTRS74f2Q4SWfYkzQIDAQAB";
    	}
    	// Each branch assigns a literal, so the result is never null.
    	return strPublicKey;
    }
}
