/*
 * Outcome of receipt verification; a failure carries the receipt and the server's message.
 */
package vng.com.gtsdk.gtpaymentkit.listener;

import vng.com.gtsdk.gtpaymentkit.model.ReceiptVerifyInfo;

public interface VerifyCallback {
    void onVerifySuccess();

    void onVerifyFail(ReceiptVerifyInfo receiptVerifyInfo, String message);
}
