/*
 * The four outcomes a payment flow reports: success, processing, cancel or failure.
 */
package vng.com.gtsdk.gtpaymentkit.listener;

public interface PaymentListener {
    void onSuccess();

    void onProcessing();

    void onCancel();

    void onFail(String msg);
}
