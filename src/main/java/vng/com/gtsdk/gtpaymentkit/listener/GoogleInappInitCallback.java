/*
 * Reports the outcome of an init step: SkuDetails on success, an Error otherwise.
 */
package vng.com.gtsdk.gtpaymentkit.listener;

import vng.com.gtsdk.gtpaymentkit.iabservice.model.SkuDetails;

public interface GoogleInappInitCallback {
    void onInitSuccess(SkuDetails skuDetails);

    void onInitFail(Error error);
}
