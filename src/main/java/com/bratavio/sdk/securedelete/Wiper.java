/*
 * Wipes one data category for a Context and algorithm code, returning its status.
 */
package com.bratavio.sdk.securedelete;

import android.content.Context;

interface Wiper {
    DeleteProgress.Status wipe(Context context, int i);
}
