/*
 * Base for payment adapters. create() builds a subclass by class name. start() shows the hub and
 * stores the payment info and listener. Each terminal callback clears isProcessing, forwards to
 * the listener, then closes GTSDK. start() must run before any of onSuccess, onProcessing, onFail
 * or onCancel, because those use the stored listener.
 */
package vng.com.gtsdk.gtpaymentkit.adapter;

import android.content.Intent;

import java.lang.reflect.Constructor;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;

public abstract class BasePaymentAdapter {

    /**
     * Static, so a URL set through any instance applies to every adapter. It stays null until it
     * is set or first read.
     */
    private static String WALLET_URL = null;

    public void setWalletUrl(String url){
        WALLET_URL = url;
    }

    public static final String getWalletRoot() {
        // Built from the game ID only on the first read when nothing has been set; later reads
        // return the cached value.
        if (WALLET_URL == null) {
            WALLET_URL = "https://wallet." + GTSDK.shared.gameInfo.gameID + ".games.example";
        }
        return WALLET_URL;
    }

    protected static final int POPUP_SHOW = 1;
    protected static final int ZALO_FORM_SHOW = 2;
    protected static final int ORDER_SUCCESS = 3;

    protected PaymentListener listener;
    public Boolean isProcessing = false;
    protected PaymentInfo paymentInfo;

    /**
     * Uses the public no-argument constructor. Any exception gives null instead of throwing: an
     * unknown class, no such constructor, or a class that is not a BasePaymentAdapter.
     */
    public static BasePaymentAdapter create(String className) {
        BasePaymentAdapter ret = null;
        try {
            Class<?> cls = Class.forName(className);
            Constructor<?> constructor = cls.getConstructor();
            constructor.setAccessible(true);
            ret = (BasePaymentAdapter) constructor.newInstance();
        } catch (Exception ex) {
            ret = null;
        }
        return ret;
    }

    public void start(PaymentInfo paymentInfo, PaymentListener listener) {
        MainActivity.currentActivity.showHub();
        this.isProcessing = true;
        this.paymentInfo = paymentInfo;
        this.listener = listener;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onSuccess() {
        this.isProcessing = false;
        this.listener.onSuccess();
        GTSDK.shared.close();
    }

    protected void onProcessing() {
        this.isProcessing = false;
        this.listener.onProcessing();
        GTSDK.shared.close();
    }

    protected void onFail(String message) {
        this.isProcessing = false;
        this.listener.onFail(message);
        GTSDK.shared.close();
    }

    protected void onCancel() {
        this.isProcessing = false;
        this.listener.onCancel();
        GTSDK.shared.close();
    }
}
