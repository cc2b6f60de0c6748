/*
 * Stand-in for Fortumo's mp.MpUtils (only the members this app calls). There is no Fortumo
 * server: fetching payment data does nothing and no price data is ever fetched.
 */
package mp;

import android.content.Context;

import java.util.List;

public final class MpUtils {

    private MpUtils() {
    }

    public static void fetchPaymentData(Context context, String serviceId, String inAppSecret) {
    }

    public static List<String> getFetchedPriceData(Context context, String serviceId,
            String inAppSecret) {
        return null;
    }
}
