package vng.com.gtsdk.gtpaymentkit.iabservice.model;

import java.util.HashMap;

/**
 * Part of the Google Play billing stand-in: the queried products and the purchases still owned.
 */
public class Inventory {
    final HashMap<String, SkuDetails> skuDetails = new HashMap<>();
    final HashMap<String, Purchase> purchases = new HashMap<>();

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }
}
