/*
 * Runs one fingerprint authentication through the platform FingerprintManager and ties each scan
 * to an AES/CBC/PKCS7 cipher whose Android Keystore key requires user authentication. It also
 * shows progress in an optional icon and message view. A caller gets the shared instance from
 * getInstance, registers views and a FingerprintCallback with setFingerprintData, then calls
 * startFingerprintScanning, which regenerates the key, initialises the cipher and starts
 * authenticate with this object as listener. The platform then calls the four
 * AuthenticationCallback overrides, which update the views and forward results to the static
 * callback; stopFingerprintScanning cancels the request. The static callback and forceCall link
 * getInstance to startFingerprintScanning: a getInstance call made while a callback is still
 * registered makes the next start return true without scanning.
 */
package com.bratavio.sdk.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.fingerprint.R;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHelper extends FingerprintManager.AuthenticationCallback {
	/**
	 * Created lazily by the first non-null getInstance call; the Context passed on later calls is
	 * not used to rebuild it.
	 */
	private static FingerprintHelper instance = null;
	/**
	 * This is static, so it is shared by every caller of getInstance. It is cleared by
	 * stopFingerprintScanning, by setFingerprintData, or when a scan ends by success or error.
	 */
	private static FingerprintCallback statusCallback = null;

	/**
	 * Set by each getInstance call: true if a callback was still registered at that moment, false
	 * otherwise. While true, startFingerprintScanning returns true without starting a new
	 * authentication.
	 */
	private static boolean forceCall = false;
	/**
	 * Set only by setFingerprintData. startFingerprintScanning, onAuthenticationFailed and the
	 * text runnables read it, so setFingerprintData must be called before a scan.
	 */
	private Context context;
	/**
	 * Each is obtained once in the constructor and is null if its lookup threw; createKey and
	 * initCipher then fail inside their own catch blocks through a NullPointerException.
	 */
	private KeyStore keyStore;
	private Cipher cipher;
	private KeyGenerator keyGenerator;

	private FingerprintManager fingerprintManager;
	/**
	 * Non-null from a start attempt until stop, success or error clears it;
	 * stopFingerprintScanning cancels the request through it.
	 */
	private CancellationSignal cancellationSignal;
	private ImageView iconView;
	private TextView errorText;

	/**
	 * When false, the reset runnable hides the message view instead of restoring the hint text.
	 */
	private boolean showHint = true;

	/**
	 * Looks up the manager, key store, key generator and cipher once; a failed lookup is logged by
	 * its getter and leaves that field null.
	 */
	public FingerprintHelper(Context context)
	{
		fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
		keyStore = getKeyStore();
		keyGenerator = getKeyGenerator();
		cipher = getCipher();
	}
	/**
	 * Returns the shared helper; a pending callback is told that its
	 * operation was cancelled.
	 */
	public static synchronized FingerprintHelper getInstance(Context context)
	{
		// Returns null without creating the instance, so callers must check the result.
		if (context == null) {
			return null;
		}

		if (instance == null) {
			instance = new FingerprintHelper(context);
		}

		// A callback left from an earlier request gets type 1, code 5 and isAlreadyInProgress
		// true. It is not cleared here, so it stays registered until setFingerprintData, stop or a
		// scan result replaces or clears it.
		if (statusCallback != null) {
			forceCall = true;
			statusCallback.onResult(1, 5, "Fingerprint operation cancelled", forceCall);
		} else {
			forceCall = false;
		}

		return instance;
	}

	/**
	 * With a null context this only logs and keeps every earlier value, including a previous
	 * callback. The callback is stored statically, so it replaces a callback registered through
	 * any other caller.
	 */
	public void setFingerprintData(Context context, ImageView icon, TextView error,
			FingerprintCallback callback, boolean showHintInError)
	{
		if (context == null) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("GENERAL", Log.WARN, "FingerprintHelper :setFingerprintData: Context null:");
			}
		} else {
			this.context = context;
			iconView = icon;
			errorText = error;
			statusCallback = callback;
			showHint = showHintInError;
		}
	}
	/**
	 * Checks and returns if fingerprint authentication is available on the
	 * handset
	 *
	 * @param context
	 * @return {@link Boolean} value if fingerprint authentication is available
	 * or not.
	 */
	public static boolean isFingerprintAuthAvailable(Context context) {
		if (context == null) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("GENERAL", Log.WARN,
						"FingerprintHelper : isFingerprintAuthAvailable Context null:");
			}
		} else {
			try {
				FingerprintManager manager = (FingerprintManager) context
						.getSystemService(Context.FINGERPRINT_SERVICE);
				// Both checks must pass: hardware with no enrolled finger still yields false. A
				// SecurityException is logged and also yields false.
				if (manager.isHardwareDetected() && manager.hasEnrolledFingerprints()) {
					return true;
				}
			} catch (SecurityException se) {
				if (LogHelper.enabled) {
					LogHelper.logWithThrowable("GENERAL", Log.WARN,
							"FingerprintHelper : isFingerprintAuthAvailable SecurityException:", se);
				}
			}
		}

		return false;
	}

	/**
	 * Starts listening for fingerprint user input.
	 */
	public boolean startFingerprintScanning() {
		// Uses the context from setFingerprintData, so without that call this returns false before
		// touching the keystore.
		boolean fpAvailable = isFingerprintAuthAvailable(context);

		if (LogHelper.enabled) {
			LogHelper.logMessage("GENERAL", Log.DEBUG, "FingerprintHelper : startFingerprintScanning :" + fpAvailable);
		}

		if (false == fpAvailable) {
			return false;
		}

		if (LogHelper.enabled) {
			LogHelper.logMessage("GENERAL", Log.WARN, "FingerprintHelper : startFingerprintScanning: forceCall :" + forceCall);
		}

		// With forceCall set, the method returns true without creating a cipher or a new
		// cancellationSignal.
		if (!forceCall) {
			// initCipher regenerates the key and initialises the cipher first; a false result
			// aborts the start.
			if (initCipher()) {
				FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);

				// The new signal is kept so stopFingerprintScanning can cancel this request. Flags
				// 0 and a null handler leave the platform defaults.
				cancellationSignal = new CancellationSignal();
				// Each failure is logged and reported as false; cancellationSignal still holds the
				// signal created above.
				try {
					fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
				} catch(IllegalArgumentException iae) {
					if (LogHelper.enabled) {
						LogHelper.logWithThrowable("GENERAL", Log.WARN, "FingerprintHelper : startFingerprintScanning: IllegalArgumentException:", iae);
					}
					return false;
				} catch(IllegalStateException iste) {
					if (LogHelper.enabled) {
						LogHelper.logWithThrowable("GENERAL", Log.WARN, "FingerprintHelper : startFingerprintScanning: IllegalStateException:", iste);
					}
					return false;
				} catch(SecurityException se) {
					if (LogHelper.enabled) {
						LogHelper.logWithThrowable("GENERAL", Log.WARN, "FingerprintHelper : startFingerprintScanning: SecurityException:", se);
					}

					return false;
				} catch(Exception e)
				{
					if (LogHelper.enabled) {
						LogHelper.logWithThrowable("GENERAL", Log.WARN, "FingerprintHelper : startFingerprintScanning: Exception:", e);
					}
					return false;
				}

			} else {
				return false;
			}
		}

		return true;
	}

	/**
	 * Stops listening for fingerprint input.
	 */

	public void stopFingerprintScanning() {
		if (LogHelper.enabled) {
			LogHelper.logMessage("GENERAL", Log.DEBUG, "FingerprintHelper : stopFingerprintScanning " + cancellationSignal);
		}

		// The static callback is cleared even when no signal exists. An error the platform reports
		// after this point still updates the views through showError but reaches no callback.
		if (cancellationSignal != null) {
			cancellationSignal.cancel();
			cancellationSignal = null;
		}
		statusCallback = null;
	}

	@Override
	public void onAuthenticationError(int errorCode, CharSequence errString) {
		if (LogHelper.enabled) {
			LogHelper.logMessage("GENERAL", Log.DEBUG, "FingerprintHelper : onAuthenticationError " + errString);
		}
		showError(errString);
		// The callback is copied to a local and the shared fields are cleared before it runs. A
		// callback that calls getInstance therefore sees no pending callback, so forceCall becomes
		// false, and one that calls setFingerprintData keeps its new callback.
		FingerprintCallback callback = statusCallback;
		statusCallback = null;
		cancellationSignal = null;
		if (callback != null) {
			callback.onResult(1, errorCode, errString, false);
		}
	}

	@Override
	public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
		if (LogHelper.enabled) {
			LogHelper.logMessage("GENERAL", Log.DEBUG, "FingerprintHelper : onAuthenticationHelp " + helpString);
		}
		// Help messages are advisory and the scan continues, so the callback stays registered and
		// gets type 2.
		showError(helpString);
		if (statusCallback != null) {
			statusCallback.onResult(2, helpCode, helpString, false);
		}
	}

	@Override
	public void onAuthenticationFailed() {
		if (LogHelper.enabled) {
			LogHelper.logMessage("GENERAL", Log.DEBUG, "FingerprintHelper : onAuthenticationFailed ");
		}
		// A finger that does not match is reported as type 0 with code -1. The scan keeps running,
		// the callback stays registered, and context must be non-null here.
		showError(context.getResources().getString(R.string.fingerprint_not_recognized));
		if (statusCallback != null) {
			statusCallback.onResult(0, -1, context.getResources().getString(R.string
					.fingerprint_not_recognized), false);
		}
	}

	@Override
	public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
		if (LogHelper.enabled) {
			LogHelper.logMessage("GENERAL", Log.DEBUG, "FingerprintHelper : onAuthenticationSucceeded ");
		}
		// Cleared in the same order as in onAuthenticationError. The AuthenticationResult and its
		// cipher are not passed on; the callback only gets onSuccess.
		FingerprintCallback callback = statusCallback;
		statusCallback = null;
		cancellationSignal = null;
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/**
	 * isAlreadyInProgress is true only for the notice getInstance sends to a callback still
	 * registered from an earlier request; every other call passes false.
	 */
	public interface FingerprintCallback {
		/**
		 * @param type Type of result: 0 failed, 1 error, 2 advisory
		 */
		void onResult(int type, int code, CharSequence msg, boolean isAlreadyInProgress);

		/**
		 * Fingerprint match success
		 */
		void onSuccess();
	}

	/**
	 * Swaps the icon between the fingerprint and error images. The old image turns through a half
	 * rotation and fades out over 320 ms, then the new one turns and fades in; below Jelly Bean
	 * only the image is set.
	 */
	private static class IconAnimator {

		static final int fingerprintIcon = R.drawable.ic_fp_40px;
		static final int errorIcon = R.drawable.ic_fingerprint_error;

		public static void showFingerprintIcon(final ImageView view) {

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				view.setImageResource(fingerprintIcon);

				return;
			}

			// The outgoing half starts from the opposite image, and its end action runs the
			// incoming half.
			animateOutToError(view, new Runnable() {

				@Override
				public void run() {

					animateInFingerprint(view);
				}
			});
		}

		public static void showErrorIcon(final ImageView view) {

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				view.setImageResource(errorIcon);
				return;
			}

			animateOutToFingerprint(view, new Runnable() {

				@Override
				public void run() {
					animateInError(view);
				}
			});
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		private static void animateOutToFingerprint(ImageView view, Runnable endAction) {
			view.setImageResource(fingerprintIcon);
			// Cancelling first and resetting rotation and alpha make a second call during an
			// animation restart from the upright, fully visible state.
			view.animate().cancel();
			view.setRotation(0f);
			view.setAlpha(1f);
			view.animate().setDuration(320).rotation(180f).alpha(0.02f).setInterpolator(new AccelerateInterpolator()).withEndAction(endAction);
		}

		private static void animateInError(ImageView view) {
			view.setImageResource(errorIcon);
			view.animate().cancel();
			// Starting at -180 degrees and nearly transparent, then turning to 0, completes the
			// full turn begun by the outgoing half, which ended at 180.
			view.setRotation(-180f);
			view.setAlpha(0.02f);
			view.animate().setDuration(320).rotation(0f).setInterpolator(new DecelerateInterpolator()).alpha(1f);
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		private static void animateOutToError(ImageView view, Runnable endAction) {
			view.setImageResource(errorIcon);
			view.animate().cancel();
			view.setRotation(0f);
			view.setAlpha(1f);
			view.animate().setDuration(320).rotation(180f).alpha(0.02f).setInterpolator(new AccelerateInterpolator()).withEndAction(endAction);
		}

		private static void animateInFingerprint(ImageView view) {
			view.setImageResource(fingerprintIcon);
			view.animate().cancel();
			view.setRotation(-180f);
			view.setAlpha(0.02f);
			view.animate().setDuration(320).rotation(0f).setInterpolator(new DecelerateInterpolator()).alpha(1f);
		}
	}

	/**
	 * showError posts this 1500 ms after a message appears. The icon turns back to the fingerprint
	 * at once, and the text is reset 400 ms later.
	 */
	Runnable resetErrorTextRunnable = new Runnable() {
		@Override
		public void run() {
			if (errorText != null) {
				errorText.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							// The hint branch does not change visibility; it relies on showError
							// having made the view visible.
							if(showHint)
							{
								errorText.setTextColor(context.getResources().getColor(R.color.hint_color, null));
								errorText.setText(R.string.fingerprint_hint);
							}
							else
							{
								errorText.setText("");
								errorText.setVisibility(View.GONE);
							}
						}
						catch(Exception e)
						{
							if (LogHelper.enabled) {
								LogHelper.logWithThrowable("GENERAL", Log.DEBUG, "FingerprintHelper : error in mResetErrorTextRunnable ", e);
							}
						}
					}
				}, 400);
			}
			if (iconView != null) {
				IconAnimator.showFingerprintIcon(iconView);
			}
		}
	};

	/**
	 * The icon switches to the error image at once, and the text updates 400 ms later.
	 */
	private void showError(final CharSequence error) {
		if (iconView != null) {
			IconAnimator.showErrorIcon(iconView);
		}
		if (errorText != null) {
			errorText.postDelayed(new Runnable() {
				@Override
				public void run() {
					try
					{
						errorText.setVisibility(View.VISIBLE);
						errorText.setText(error);
						errorText.setTextColor(context.getResources().getColor(R.color.warning_color, null));
						// Removing the pending reset before reposting leaves one reset, timed from
						// the latest message. For example, messages at 0 and 1000 ms show text at
						// 400 and 1400 ms, the reset runs at 2900 ms and the hint returns at 3300
						// ms.
						errorText.removeCallbacks(resetErrorTextRunnable);
						errorText.postDelayed(resetErrorTextRunnable, 1500);
					} catch(Exception e) {
						if (LogHelper.enabled) {
							LogHelper.logWithThrowable("GENERAL",
									Log.DEBUG, "FingerprintHelper : error in showError ", e);
						}
					}
				}
			}, 400);
		}
	}

	private boolean initCipher() {



		SecretKey key;
		// createKey runs first on every call and generates a key under the alias read below. If it
		// fails, any key stored earlier under that alias is used.
		createKey();
		boolean result = false;

		try {
			if (LogHelper.enabled) {
				LogHelper.logMessage("GENERAL", Log.DEBUG, "FingerprintHelper : initCipher");
			}

			// The Android Keystore must be loaded before getKey, and its keys take no password.
			keyStore.load(null);
			key = (SecretKey) keyStore.getKey("mantlet2016", null);

			// Because the key requires user authentication, this cipher becomes usable only after
			// the scan it is passed to succeeds.
			cipher.init(Cipher.ENCRYPT_MODE, key);
			result = true;
		} catch (KeyPermanentlyInvalidatedException e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("GENERAL", Log.WARN, "FingerprintHelper : initCipher :KeyPermanentlyInvalidatedException ", e);
			}
			result = false;

		} catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
				| NoSuchAlgorithmException | InvalidKeyException | IllegalArgumentException | NullPointerException e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("GENERAL", Log.WARN, "FingerprintHelper : initCipher :failed ", e);
			}
			result = false;
		}
		return result;
	}

	private void createKey() {

		try {
			if (LogHelper.enabled) {
				LogHelper.logMessage("GENERAL", Log.DEBUG, "FingerprintHelper : createKey");
			}

			keyStore.load(null);
			// The block mode and padding must match the transformation in getCipher, or
			// cipher.init rejects the key.
			keyGenerator
					.init(new KeyGenParameterSpec.Builder("mantlet2016", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
								  .setBlockModes(KeyProperties.BLOCK_MODE_CBC).setUserAuthenticationRequired(true)
								  .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7).build());
			keyGenerator.generateKey();
		} catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException | IOException | NullPointerException e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("GENERAL", Log.WARN, "FingerprintHelper : createKey :failed ", e);
			}
		}
	}

	private KeyStore getKeyStore() {

		KeyStore keyStore = null;
		try {
			// The AndroidKeyStore provider backs both this key store and the key generator below,
			// so generated keys are readable here.
			keyStore = KeyStore.getInstance("AndroidKeyStore");
		} catch (KeyStoreException | NullPointerException e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("GENERAL", Log.WARN, "FingerprintHelper : Failed to get an instance of KeyStore ", e);
			}
		}
		return keyStore;
	}

	private KeyGenerator getKeyGenerator() {

		KeyGenerator keyGenerator = null;
		try {
			keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
		} catch (NoSuchAlgorithmException | NoSuchProviderException | IllegalArgumentException | NullPointerException e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("GENERAL", Log.WARN, "FingerprintHelper :Failed to get an instance of KeyGenerator ", e);
			}
		}
		return keyGenerator;
	}

	private Cipher getCipher() {

		Cipher cipher = null;
		try {
			// Builds the transformation AES/CBC/PKCS7Padding from the same KeyProperties constants
			// the key spec uses.
			cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
		} catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("GENERAL", Log.WARN, "FingerprintHelper : Failed to get an instance of Cipher ", e);
			}
		}

		return cipher;
	}

	/**
	 * At once it hides the view and turns it to -180 degrees; 340 ms later it turns the view
	 * upright and fades it in over 480 ms. The helper's state is not touched.
	 */
	public static void animateIconIn(final ImageView view) {

		view.setAlpha(0f);
		view.setRotation(-180f);
		view.postDelayed(new Runnable() {

			@Override
			public void run() {
				try
				{
				view.animate().setDuration(480).rotation(0f).setInterpolator(new DecelerateInterpolator(1.3f)).alpha(1f);
				}
				catch(Exception e)
				{
					// animation failures are ignored
				}
			}
		}, 340);

	}
}
