/*
 * Outcome of a purchase flow: the Purchase, an Error, or a cancel.
 */
package vng.com.gtsdk.gtpaymentkit.listener;

import vng.com.gtsdk.gtpaymentkit.iabservice.model.Purchase;

public interface ProcessGoogleCallack {
    void onSuccess(Purchase purchase);

    void onFail(Error error);

    void onCancel();
}
