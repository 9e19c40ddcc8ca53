/*
 * Runs a Google Play in-app purchase and has the wallet server verify it. start() checks
 * VerifyTask for an unverified receipt of the item, then creates a GoogleIABService. Its setup
 * calls back onInitSuccess, which stores the SKU details and launches the purchase. The purchase
 * returns through onSuccess(Purchase), and verifyReciept signs it for verifyProcess to post. Each
 * outcome ends in an alert whose OK button reports to the listener; failures that carry the
 * receipt first queue it in VerifyTask.
 */
package vng.com.gtsdk.gtpaymentkit.adapter;

import android.content.Intent;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.SignatureUtil;
import vng.com.gtsdk.core.helper.Tracker;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.view.GTDialog;
import vng.com.gtsdk.gtiapkit.R;
import vng.com.gtsdk.gtpaymentkit.iabservice.GoogleIABService;
import vng.com.gtsdk.gtpaymentkit.iabservice.model.Purchase;
import vng.com.gtsdk.gtpaymentkit.iabservice.model.SkuDetails;
import vng.com.gtsdk.gtpaymentkit.listener.GoogleInappInitCallback;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;
import vng.com.gtsdk.gtpaymentkit.listener.ProcessGoogleCallack;
import vng.com.gtsdk.gtpaymentkit.listener.VerifyCallback;
import vng.com.gtsdk.gtpaymentkit.model.ReceiptVerifyInfo;
import vng.com.gtsdk.gtpaymentkit.task.VerifyTask;

public class PaymentAdapter extends BasePaymentAdapter  implements VerifyCallback, ProcessGoogleCallack, GoogleInappInitCallback {

    private static final String TAG = "GTPaymentAdapter";
    private static final String URL_PRODUCTION = "https://billing.payments.example/fe/api/iap/payIap";
    private static final String URL_SANBOX = "https://sandbox-billing.payments.example/fe/api/iap/payIap";
    private static final String URL_DEVELOPMENT = "https://dev-billing.payments.example/fe/api/iap/payIap";
    private static final String GOOGLE_CODE = "5";
    private static final String GOOGLE = "google";


    /**
     * The wallet URL is static in the base class, so building this adapter points every adapter at
     * the production endpoint.
     */
    public PaymentAdapter() {
        if (GTSDK.shared.gameInfo.clientKey.isEmpty()) {
            Utils.throwException(new Exception("Havent config clientKey payment"));
        } else {
            this.setWalletUrl(URL_PRODUCTION);
            VerifyTask.getInstance(this).start();
        }
    }

   /**
    * Set in onInitSuccess before the purchase flow starts, so verifyReciept can read the price and
    * currency from it.
    */
   private SkuDetails skuDetails;
   private GoogleIABService billingClient;

    @Override
    public void start(PaymentInfo paymentInfo, PaymentListener listener) {
        // Runs first so the listener is stored before handleOnFail can reach onFail below.
        super.start(paymentInfo, listener);
        // An item that still has an unverified receipt in VerifyTask is refused without opening
        // Google billing.
        if(!VerifyTask.getInstance(this).isIteamHasNotVerified(paymentInfo.getItemID())) {
            billingClient = new GoogleIABService();
            billingClient.startSetup(paymentInfo, this);
        } else {
            handleOnFail(Utils.getString(R.string.mess_process_verify_dont_success));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(billingClient != null) {
            billingClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void onHandlePurchase(Purchase purchase) {
       verifyReciept(purchase);
    }

    // Signs the parameter values, concatenated in key order, with the game's secret key
    public static String buildSig(HashMap<String, String> params) {
        // Example: {b:"2", a:"1"} sorts to a, b and signs "12". A null value is appended as the
        // text "null" by string concatenation.
        ArrayList<String> sortedKey = new ArrayList<>(params.keySet());
        Collections.sort(sortedKey);
        String rawSig = "";
        for (String key : sortedKey) {
            String val = params.get(key);
            rawSig += val;
        }
        return SignatureUtil.sign(GTSDK.shared.gameInfo.secrectKey, rawSig);
    }

    public void verifyReciept(Purchase purchase) {
        HashMap<String, String> paramsVerify = new HashMap<>();
        String ts = Utils.getTimeStamp();

        // Whole units stay as they were ("35"); a fractional price keeps its fraction ("0.99").
        String _amountStore = BigDecimal.valueOf(skuDetails.getPriceMicros(), 6).stripTrailingZeros().toPlainString();


        paramsVerify.put("clientKey", GTSDK.shared.gameInfo.clientKey);
        paramsVerify.put("userID", paymentInfo.getUserID());
        paramsVerify.put("serverID", paymentInfo.getServerID());
        paramsVerify.put("roleID", paymentInfo.getRoleID());
        paramsVerify.put("productID", paymentInfo.getItemID());
        paramsVerify.put("appTransID", paymentInfo.getAppTransID());
        paramsVerify.put("addInfo", paymentInfo.getAddInfo());
        paramsVerify.put("paymentGatewayID", GOOGLE_CODE);
        paramsVerify.put("paymentPartnerID", GOOGLE);
        paramsVerify.put("pmcID", "playstore");
        paramsVerify.put("providerID", "playstore");
        paramsVerify.put("amount", _amountStore);
        paramsVerify.put("country", GTSDK.shared.gameInfo.country.code);
        paramsVerify.put("currency", skuDetails.getCurrency());
        paramsVerify.put("ts", ts);
        paramsVerify.put("lang", Utils.getLocaleLanguage(Utils.getActivity()).toUpperCase());

        paramsVerify.put("receiptSign", purchase.getSignature());
        paramsVerify.put("receipt", purchase.getOriginalJson());
        // Evaluated before the put, so the signature covers every parameter above but not "sig"
        // itself.
        paramsVerify.put("sig", PaymentAdapter.buildSig(paramsVerify));
        Tracker.SendAFLogTracking(Utils.getActivity(), skuDetails.getPrice(), _amountStore, "33", paymentInfo.getItemID(), skuDetails.getCurrency());
        verifyProcess(new ReceiptVerifyInfo(paramsVerify), this);
    }

    public void verifyProcess(final ReceiptVerifyInfo receiptVerifyInfo, final VerifyCallback verifyCallback) {
        // Posts to whatever getWalletRoot() returns, which is the production URL set in the
        // constructor unless changed since.
        Request.post(getWalletRoot(), receiptVerifyInfo.getReceiptParams(), new RequestListener() {
            @Override
            public void success(JSONObject object) {
                Log.d(TAG, "reposes :" + object);
                if (object != null) {
                    try {
                        int returnCode = object.getInt("returnCode");
                        String returnMessage = object.getString("returnMessage");
                        switch (returnCode) {
                            // Codes -70, -503 and -8 pass the receipt along so onVerifyFail queues
                            // it. Any other code passes null, so that receipt is not queued.
                            case 1:
                                verifyCallback.onVerifySuccess();
                                break;
                            case -70:
                            case -503:
                            case -8:
                                verifyCallback.onVerifyFail(receiptVerifyInfo, returnMessage);
                                break;
                            default:
                                verifyCallback.onVerifyFail(null, returnMessage);
                                break;
                        }
                    } catch (JSONException e) {
                        // A response missing returnCode or returnMessage is treated like a
                        // retryable failure and passes the receipt.
                        verifyCallback.onVerifyFail(receiptVerifyInfo, e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void fail(Error error) {
                verifyCallback.onVerifyFail(receiptVerifyInfo, error.getMessage());
            }
        });
    }

    public void addPurchasedToVerifyTask(ReceiptVerifyInfo receiptVerifyInfo) {
        // Only a receipt whose verify count is negative is updated and added; the log marks this
        // as its first add.
        if (receiptVerifyInfo.getCountVerified() < 0) {
            Log.d(TAG, "Add " + receiptVerifyInfo.getSkuID() + " for first times ");
            receiptVerifyInfo.update();
            VerifyTask.getInstance(this).addPurchase(receiptVerifyInfo);
        }
    }

    @Override
    public void onVerifySuccess() {
        // The billing helper is disposed before the alert. The listener's onSuccess, and the GTSDK
        // close in the base class, wait until the user taps OK.
        if(billingClient != null) {
            billingClient.destroy();
        }
        Utils.showAlert(Utils.getString(R.string.mess_notice), Utils.getString(R.string.mess_notice_payment_success), Utils.getString(R.string.ok), new GTDialog.GTDialogAction() {
            @Override
            public void handle() {
                onSuccess();
            }
        });
    }

    public void handleOnFail(final String message) {
        // Shared end of every failure path; the listener hears onFail only after the user
        // dismisses the alert.
        if(billingClient != null) {
            billingClient.destroy();
        }
        Utils.showAlert(Utils.getString(R.string.mess_notice), message, Utils.getString(R.string.ok), new GTDialog.GTDialogAction() {
            @Override
            public void handle() {
                onFail(message);
            }
        });
    }

    @Override
    public void onVerifyFail(ReceiptVerifyInfo receiptVerifyInfo, String message) {
        if (receiptVerifyInfo != null) {
            addPurchasedToVerifyTask(receiptVerifyInfo);
        }
        handleOnFail(message);
    }

    @Override
    public void onCancel() {
        // Overrides the base onCancel as well, so a cancelled purchase reaches the listener
        // through onFail with "User cancel", not through onCancel.
        handleOnFail("User cancel");
    }

    @Override
    public void onSuccess(Purchase purchase) {
        onHandlePurchase(purchase);
    }

    @Override
    public void onFail(Error error) {
        handleOnFail(error.getMessage());
    }

    @Override
    public void onInitSuccess(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
        // The user ID is passed as "accountId" in the extra parameters of the purchase flow.
        Bundle extraParams = new Bundle();
        extraParams.putString("accountId", paymentInfo.getUserID());
        billingClient.startGGProcess(paymentInfo, extraParams, this);
    }

    @Override
    public void onInitFail(Error error) {
        handleOnFail(error.getMessage());
    }
}
