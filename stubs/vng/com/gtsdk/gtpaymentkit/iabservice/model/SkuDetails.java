/*
 * A listed product's price, made through IabHelper.listProduct; its sku shows only in toString.
 */
package vng.com.gtsdk.gtpaymentkit.iabservice.model;

/**
 * Part of the Google Play billing stand-in: a listed product's price.
 */
public class SkuDetails {
    private final String sku;
    private final String price;
    private final long priceMicros;
    private final String currency;

    SkuDetails(String sku, String price, long priceMicros, String currency) {
        this.sku = sku;
        this.price = price;
        this.priceMicros = priceMicros;
        this.currency = currency;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceMicros() {
        return priceMicros;
    }

    public String getCurrency() {
        return currency;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + sku + " " + price;
    }
}
