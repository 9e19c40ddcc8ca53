/*
 * Wraps IabHelper for a single item. startSetup connects, then queries the inventory for that
 * item, and reports SKU details or an error to the init callback. startGGProcess then either
 * launches the store purchase flow or replays a purchase already owned. The purchase listener
 * consumes a matching purchase and reports it to the process callback. destroy() disposes the
 * helper and nulls it; the async listeners check for null so that late results after destroy are
 * dropped or reported as failures.
 */
package vng.com.gtsdk.gtpaymentkit.iabservice;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.gtpaymentkit.iabservice.model.IabHelper;
import vng.com.gtsdk.gtpaymentkit.iabservice.model.IabResult;
import vng.com.gtsdk.gtpaymentkit.iabservice.model.Inventory;
import vng.com.gtsdk.gtpaymentkit.iabservice.model.Purchase;
import vng.com.gtsdk.gtpaymentkit.iabservice.model.SkuDetails;
import vng.com.gtsdk.gtpaymentkit.listener.GoogleInappInitCallback;
import vng.com.gtsdk.gtpaymentkit.listener.ProcessGoogleCallack;

public class GoogleIABService {

    private static final String TAG = "GoogleIAPService";
    // The helper object
    private IabHelper mIabHelper = null;
    private PaymentInfo paymentInfo;
    // Request code for the purchase flow
    public static final int RC_REQUEST = 40001;

    /**
     * Set only by startGGProcess, so it is null until the purchase step begins; onActivityResult
     * checks for that.
     */
    private ProcessGoogleCallack callack;
    /**
     * Set by startSetup and used by the inventory listener.
     */
    private GoogleInappInitCallback initCallback;

    private SkuDetails mSkuDetails = null;
    // An earlier purchase of the item that is still owned, waiting to be verified.
    private Purchase mOwnedPurchase = null;

    public GoogleIABService(){
        // The helper is created here, but billing only connects once startSetup is called.
        mIabHelper = new IabHelper(Utils.getActivity(), null);
    }

    public void startSetup(PaymentInfo paymentInfo, final GoogleInappInitCallback inappInitCallback) {
        initCallback = inappInitCallback;
        this.paymentInfo = paymentInfo;
        Log.d(TAG, "Starting setup.");
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");
                if (!result.isSuccess()) {
                    complain("Problem setting up in-app billing: " + result);
                    initCallback.onInitFail(new Error(String.valueOf(result)));
                    return;
                }
                // The service may have been destroyed while setup ran; in that case nothing is
                // reported.
                if (mIabHelper == null) return;
                Log.d(TAG, "Setup successful. Querying inventory.");
                List<String> moreSkuIds = new ArrayList<String>();
                // Only the one item being bought is queried, so the inventory holds at most its
                // SKU details and purchase.
                moreSkuIds.add(paymentInfo.getItemID());
                mIabHelper.queryInventoryAsync(mGotInventoryListener, moreSkuIds);
            }
        });
    }

    public void startGGProcess(PaymentInfo paymentInfo, Bundle extraParams, ProcessGoogleCallack processGoogleCallack) {
        callack = processGoogleCallack;
        launchPurchaseFlow(paymentInfo, extraParams);
    }

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            // Unlike setup, a destroyed helper here still reports an init failure.
            if (mIabHelper == null){
                initCallback.onInitFail(new Error("Query inventory fail"));
                return;
            }
            if (result.isFailure()) {
                initCallback.onInitFail(new Error("Connection fail, please check you connect"));
                complain("Failed to query inventory: " + result);
                return;
            }
            Log.i(TAG, "Query inventory was successful: " + inventory);
            Purchase itemPurchase = inventory.getPurchase(paymentInfo.getItemID());
            mSkuDetails = inventory.getSkuDetails(paymentInfo.getItemID());
            Log.i(TAG, "Sku Details: " + mSkuDetails);

            if (itemPurchase != null) {
                // e.g. the app died before it was verified: it is verified and consumed in place
                // of a new purchase flow.
                mOwnedPurchase = itemPurchase;
            }
            // An item with no SKU details fails init even when an owned purchase was found.
            if (mSkuDetails != null) {
                initCallback.onInitSuccess(mSkuDetails);
            } else {
                initCallback.onInitFail(new Error("Vật phẩm chưa được đăng ký với Google In-app Billing"));
            }
        }
    };

    public void launchPurchaseFlow(PaymentInfo paymentInfo, Bundle extraParams) {
        // Skips the store UI. The owned purchase goes straight to the purchase listener with an OK
        // result, so it is consumed and verified like a new one.
        if (mOwnedPurchase != null) {
            mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Item already owned"), mOwnedPurchase);
            return;
        }
        mIabHelper.launchPurchaseFlow(Utils.getActivity(), paymentInfo.getItemID(), RC_REQUEST, mPurchaseFinishedListener, paymentInfo.toJsonString(), extraParams);
    }

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            if (mIabHelper == null) return;

            if (result.isFailure()) {
                int _code = result.getResponse();
                // A response of -1005 is treated as a cancel, the same as a user cancel; every
                // other failure reports an error.
                if (_code == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED || _code == -1005) {
                    callack.onCancel();
                } else {
                    complain("Item already owner");
                    callack.onFail(new Error("Please check your internet connection"));
                }
                return;
            }
            Log.d(TAG, "Purchase successful.");
            // A purchase for a different SKU is neither consumed nor reported, so no callback
            // follows.
            if (purchase.getSku().equals(paymentInfo.getItemID())) {
                // The consume is not awaited: onSuccess fires right away, and the consume result
                // is only logged.
                mIabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                    @Override
                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                        Log.d(TAG, "onConsumeFinished successful.");
                    }
                });
                callack.onSuccess(purchase);
            }
        }
    };

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mIabHelper != null) {
            // Results the helper does not claim, but that carry the purchase request code, count
            // as a cancel once a process callback exists.
            if (mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
                Log.d(TAG, "onActivityResult handled by IABUtil.");
            } else if (requestCode == RC_REQUEST && callack != null) {
                callack.onCancel();
            }
        }
    }

    public void destroy() {
        Log.d(TAG, "Destroying helper.");
        // Nulling the helper is what the listeners check; a second call does nothing.
        if (mIabHelper != null) {
            mIabHelper.dispose();
            mIabHelper = null;
        }
    }

    void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
    }
}
