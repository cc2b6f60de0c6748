/*
 * Stand-in for Fortumo's mp.PaymentResponse (only the members this app calls). It reads the
 * result intent; without Fortumo nothing reports a payment, so the billing status is
 * BILLING_STATUS_FAILED unless the intent itself carries another one (only tests build such an
 * intent).
 */
package mp;

import android.content.Intent;

import java.util.Date;

public class PaymentResponse {

    public static final int BILLING_STATUS_PENDING = 1;
    public static final int BILLING_STATUS_BILLED = 2;
    public static final int BILLING_STATUS_FAILED = 3;

    static final String EXTRA_BILLING_STATUS = "billing_status";
    static final String EXTRA_SERVICE_ID = "service_id";
    static final String EXTRA_PRODUCT_NAME = "product_name";

    private final Intent data;

    public PaymentResponse(Intent data) {
        this.data = data;
    }

    public int getBillingStatus() {
        return data.getIntExtra(EXTRA_BILLING_STATUS, BILLING_STATUS_FAILED);
    }

    public Date getDate() {
        long time = data.getLongExtra("date", 0L);
        return time == 0L ? null : new Date(time);
    }

    public String getCreditAmount() {
        return data.getStringExtra("credit_amount");
    }

    public String getCreditName() {
        return data.getStringExtra("credit_name");
    }

    public String getPaymentCode() {
        return data.getStringExtra("payment_code");
    }

    public String getPriceAmount() {
        return data.getStringExtra("price_amount");
    }

    public String getPriceCurrency() {
        return data.getStringExtra("price_currency");
    }

    public String getProductName() {
        return data.getStringExtra(EXTRA_PRODUCT_NAME);
    }

    public String getServiceId() {
        return data.getStringExtra(EXTRA_SERVICE_ID);
    }

    public String getUserId() {
        return data.getStringExtra("user_id");
    }

    public String getMessageId() {
        return data.getStringExtra("message_id");
    }
}
