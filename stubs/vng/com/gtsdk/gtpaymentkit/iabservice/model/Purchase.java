package vng.com.gtsdk.gtpaymentkit.iabservice.model;

/**
 * Part of the Google Play billing stand-in: a purchase, its order JSON and that JSON's signature.
 */
public class Purchase {
    private final String sku;
    private final String originalJson;
    private final String signature;

    Purchase(String sku, String originalJson, String signature) {
        this.sku = sku;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase: " + originalJson;
    }
}
