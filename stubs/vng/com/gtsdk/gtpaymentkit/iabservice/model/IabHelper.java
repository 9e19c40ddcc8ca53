/*
 * Listed products and owned purchases live in static maps shared by every instance, so a test's
 * listProduct and setPlayerPays reach helpers it never sees; each listener is called at once on
 * the caller's thread.
 */
package vng.com.gtsdk.gtpaymentkit.iabservice.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for Google Play billing (a billing service that can't be had here). It answers unpaid:
 * it lists no product, and a purchase ends as cancelled by the user (response 1). Only a test's
 * own call lists a product ({@link #listProduct}) or has the player pay ({@link #setPlayerPays});
 * a paid purchase stays owned until it is consumed.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    private static final HashMap<String, SkuDetails> listed = new HashMap<>();
    private static final HashMap<String, Purchase> owned = new HashMap<>();
    private static boolean playerPays = false;

    private boolean disposed = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Both arguments are ignored, so nothing is checked against the key.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public static void listProduct(String sku, String price, long priceMicros, String currency) {
        listed.put(sku, new SkuDetails(sku, price, priceMicros, currency));
    }

    public static void setPlayerPays(boolean pays) {
        playerPays = pays;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener, List<String> skus) {
        Inventory inventory = new Inventory();
        for (String sku : skus) {
            if (listed.containsKey(sku)) {
                inventory.skuDetails.put(sku, listed.get(sku));
            }
            if (owned.containsKey(sku)) {
                inventory.purchases.put(sku, owned.get(sku));
            }
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData, Bundle extraParams) {
        if (!playerPays || !listed.containsKey(sku)) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
            return;
        }
        try {
            JSONObject order = new JSONObject();
            order.put("orderId", "GPA." + UUID.randomUUID());
            order.put("packageName", activity.getPackageName());
            order.put("productId", sku);
            order.put("purchaseTime", System.currentTimeMillis());
            order.put("developerPayload", extraData);
            order.put("purchaseToken", UUID.randomUUID().toString());
            String json = order.toString();
            // The signature is a SHA-256 hash of the order JSON, not an RSA signature as Google
            // Play gives, so it won't verify against a public key.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes("UTF-8"));
            Purchase purchase = new Purchase(sku, json, Base64.encodeToString(digest, Base64.NO_WRAP));
            owned.put(sku, purchase);
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } catch (Exception e) {
            listener.onIabPurchaseFinished(new IabResult(6, e.getMessage()), null);
        }
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        boolean wasOwned = owned.remove(purchase.getSku()) != null;
        listener.onConsumeFinished(purchase, wasOwned
                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned"));
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return !disposed;
    }

    public void dispose() {
        disposed = true;
    }
}
