package vng.com.gtsdk.core.helper;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad-attribution tracker (a service that can't be had here): keeps each purchase
 * event it was given, as "price|amount|channel|productID|currency".
 */
public class Tracker {
    public static final List<String> purchaseEvents = new ArrayList<>();

    public static void SendAFLogTracking(Activity activity, String price, String amount, String channel, String productID, String currency) {
        String event = price + "|" + amount + "|" + channel + "|" + productID + "|" + currency;
        Log.i("Tracker", "purchase " + event);
        purchaseEvents.add(event);
    }
}
