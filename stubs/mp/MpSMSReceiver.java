/*
 * Stand-in for Fortumo's mp.MpSMSReceiver, the receiver of Fortumo's billing SMS. Without Fortumo
 * no billing SMS is handled, so it ignores what it receives.
 */
package mp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MpSMSReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
