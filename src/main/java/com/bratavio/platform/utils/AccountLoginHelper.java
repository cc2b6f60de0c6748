/*
 * Confirms a user's password for a device account of type "com.google" through AccountManager and
 * reports the outcome to a caller-supplied Handler as a message code. Code 3 is sent at once when
 * no account name equals the given email. Otherwise the shared callback later sends 1 or 2.
 * startLoginProcess stores the handler in a static field before starting confirmCredentials, and
 * the callback reads that field when it runs. A second call made before the first completes
 * therefore sends the first result to the newer handler.
 */
package com.bratavio.platform.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.bratavio.lib.logging.LogHelper;

import java.io.IOException;

public class AccountLoginHelper {
	/**
	 * Shared by startLoginProcess and loginCallback; while it is null, neither method sends any
	 * message.
	 */
	private static Handler resultHandler;
	
	private static AccountManagerCallback<Bundle> loginCallback = new AccountManagerCallback<Bundle>() {
		/**
		 * Sends 1 to the result handler when the credentials were confirmed, otherwise 2.
		 */
		@Override
		public void run(AccountManagerFuture<Bundle> future) {
			// A null future sends nothing, so the handler receives neither 1 nor 2.
			if (future != null) {
			    // Starts false so that every failure path ends as message 2: a cancel, an
			    // authenticator error, an I/O error or a null bundle.
			    boolean retValue = false;

				try {
					Bundle bundle = future.getResult();

					if (bundle != null) {
						retValue = bundle.getBoolean(AccountManager.KEY_BOOLEAN_RESULT);

						if (LogHelper.enabled) {
							LogHelper.logMessage("AT", 1, "DlgFrgEnterPassOverlay : loginCallback : run : " + retValue);
						}
					}
				} catch (OperationCanceledException e) {
					if (LogHelper.enabled) {
						LogHelper.logMessage("AT", 5, "DlgFrgEnterPassOverlay : loginCallback : OperationCanceledException : " + e);
					}
				} catch (AuthenticatorException e) {
					if (LogHelper.enabled) {
						LogHelper.logMessage("AT", 5, "DlgFrgEnterPassOverlay : loginCallback : AuthenticatorException : " + e);
					}
				} catch (IOException e) {
					if (LogHelper.enabled) {
						LogHelper.logMessage("AT", 5, "DlgFrgEnterPassOverlay : loginCallback : IOException : " + e);
					}
				}

				if (resultHandler != null) {
					if (retValue)	{
						resultHandler.sendEmptyMessage(1);
					}
					else {
						resultHandler.sendEmptyMessage(2);
					}
				}
			}
		}
	};

	public static Account[] getGoogleAccounts(Context cntx) {
		AccountManager accMgr = AccountManager.get(cntx);
		return accMgr.getAccountsByType("com.google");
	}

	public static void startLoginProcess(Context cntx, String email, String pwd, Activity activity, Handler handler) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("AT", 3, "startLoginProcess");
        }

        resultHandler = handler;

        AccountManager accManager = AccountManager.get(cntx);
        Account[] allAccounts = accManager.getAccountsByType("com.google");
        boolean errorOccured = true;

        if (allAccounts != null) {
            int tot = allAccounts.length;

            // Account names are compared with exact, case-sensitive equals. Only the first match
            // is confirmed, and the loop stops there.
            for (int i = 0; i < tot; i++) {
                Account account = allAccounts[i];
                String accName = account.name;

                if (accName.equals(email)) {
                    errorOccured = false;

                    Bundle options = new Bundle();
                    options.putString(AccountManager.KEY_ACCOUNT_NAME, email);
                    options.putString(AccountManager.KEY_PASSWORD, pwd);

                    // Passing resultHandler makes AccountManager run the callback on that
                    // handler's thread; with a null handler it runs on the main thread.
                    accManager.confirmCredentials(allAccounts[i], options, activity, loginCallback, resultHandler);

                    break;
                }
            }
        }

        // errorOccured is still true when the account list is null or empty or no name matches.
        // For example, email "a@x" with accounts ["b@x"] sends 3 immediately.
        if (errorOccured && resultHandler != null) {
            resultHandler.sendEmptyMessage(3);
        }
    }
}
