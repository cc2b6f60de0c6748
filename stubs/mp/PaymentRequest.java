/*
 * Stand-in for Fortumo's mp.PaymentRequest (only the members this app calls). Fortumo billing is
 * not available here: the request's intent opens no payment screen, and the answer is unpaid.
 */
package mp;

import android.app.Activity;
import android.content.Intent;

public class PaymentRequest {

    public static final String ACTION_PAYMENT = "mp.PAYMENT";

    private final String serviceId;
    private final String displayString;
    private final String productName;
    private final int type;
    private final int icon;

    private PaymentRequest(PaymentRequestBuilder builder) {
        this.serviceId = builder.serviceId;
        this.displayString = builder.displayString;
        this.productName = builder.productName;
        this.type = builder.type;
        this.icon = builder.icon;
    }

    public Intent toIntent(Activity activity) {
        Intent intent = new Intent(ACTION_PAYMENT);
        intent.putExtra(PaymentResponse.EXTRA_SERVICE_ID, serviceId);
        intent.putExtra(PaymentResponse.EXTRA_PRODUCT_NAME, productName);
        intent.putExtra("display_string", displayString);
        intent.putExtra("type", type);
        intent.putExtra("icon", icon);
        return intent;
    }

    public static class PaymentRequestBuilder {
        private String serviceId;
        private String serviceKey;
        private String displayString;
        private String productName;
        private int type;
        private int icon;

        public PaymentRequestBuilder() {
        }

        public void setService(String serviceId, String serviceKey) {
            this.serviceId = serviceId;
            this.serviceKey = serviceKey;
        }

        public void setDisplayString(String displayString) {
            this.displayString = displayString;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public PaymentRequest build() {
            return new PaymentRequest(this);
        }
    }
}
