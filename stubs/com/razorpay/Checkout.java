// Stand-in for Razorpay Checkout. No payment service is reachable here, so every checkout ends
// unpaid: open() answers the activity's onPaymentError, on the main thread, as Razorpay does once
// its checkout screen closes. Only a test's own call to onPaymentSuccess reports a payment.
package com.razorpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Checkout {

    public static final int NETWORK_ERROR = 2;

    private int image;
    private boolean fullScreenDisabled;

    public void setImage(int image) {
        this.image = image;
    }

    public void setFullScreenDisable(boolean disable) {
        this.fullScreenDisabled = disable;
    }

    public void open(final Activity activity, JSONObject options) {
        final String email = options.optJSONObject("prefill") == null ? null : options.optJSONObject("prefill").optString("email", null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ((PaymentResultWithDataListener) activity).onPaymentError(NETWORK_ERROR,
                        "{\"error\":{\"code\":\"NETWORK_ERROR\",\"description\":\"Payment could not be completed: no payment service is reachable.\",\"reason\":\"payment_failed\"}}",
                        new PaymentData(null, null, email));
            }
        });
    }
}
