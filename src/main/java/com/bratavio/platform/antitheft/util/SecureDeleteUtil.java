/*
 * Connects the rest of the app to secure delete: it forwards remote wipe requests, maps the wipe
 * manager's state to a status code, and opens the secure delete screen.
 */
package com.bratavio.platform.antitheft.util;

import android.content.Intent;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.securedelete.remote.RemoteDataWipeService;
import com.bratavio.platform.securedelete.ui.activities.ScrSecureDelete;
import com.bratavio.sdk.securedelete.SecureDeleteManager;

public class SecureDeleteUtil {
    public static void recordSecureDelete(int wipePhone, String email, String phone){
        // The request goes to the shared wipe service instance; this method keeps no record of its
        // own.
        RemoteDataWipeService.getInstance().requestWipe(wipePhone, email, phone);
    }

    public static int getSecureDeleteStatus(){
        // Returns 0 when the manager's state status equals 1 and 2 for any other value; for
        // example, a status of 3 gives 2.
        int dataProtectionStatus = 2;
        if(SecureDeleteManager.getInstance(ApplicationManager.getAppContext()).getState().status == 0x00000001){
            dataProtectionStatus = 0;
        }
        return dataProtectionStatus;
    }

    public static void openSecureDelete(){
        Intent secureDeleteActivity = new Intent(ApplicationManager.getAppContext(), ScrSecureDelete.class);
        // Required because the activity is started from the application context, not from an
        // activity.
        secureDeleteActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        secureDeleteActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ApplicationManager.getAppContext().startActivity(secureDeleteActivity);
    }
}
