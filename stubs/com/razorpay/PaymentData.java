// Stand-in for Razorpay Checkout's PaymentData (see Checkout).
package com.razorpay;

public class PaymentData {

    private final String paymentId;
    private final String userContact;
    private final String userEmail;

    /** A test that reports a payment itself builds the data its onPaymentSuccess call carries. */
    public PaymentData(String paymentId, String userContact, String userEmail) {
        this.paymentId = paymentId;
        this.userContact = userContact;
        this.userEmail = userEmail;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getUserContact() {
        return userContact;
    }

    public String getUserEmail() {
        return userEmail;
    }
}
