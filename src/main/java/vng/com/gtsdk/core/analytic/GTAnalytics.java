/*
 * Records game analytics events through two channels: each bundle is sent as JSON over
 * SDKFirebaseSocket and is also logged to Firebase Analytics. Each method writes an "EventType"
 * key into the caller's bundle, which changes that bundle, before both sends. The socket payload
 * therefore carries the type, while Firebase gets a fixed snake_case event name. One shared
 * instance is created lazily by sendEvent.
 */
package vng.com.gtsdk.core.analytic;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.socket.sdk_firebase.SDKFirebaseSocket;

public class GTAnalytics {
    //instance
    public static GTAnalytics instance;
    private FirebaseAnalytics firebaseAnalytics;

    // Static function to get the singleton
    public static GTAnalytics sendEvent(Context context) {
        if (instance == null) {
            instance = new GTAnalytics(context);
        }
        return instance;
    }

    /**
     * Public, so calling it directly creates an extra instance that is never stored in the
     * instance field.
     */
    public GTAnalytics(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    //join group
    public void joinGroup(Bundle bundle) {
        // The type is added before the JSON conversion so the socket payload includes it; Firebase
        // then receives the same bundle with the extra key.
        bundle.putString("EventType", "joinGroup");
        SDKFirebaseSocket.getInstance().send(Utils.convertBundleToJson(bundle));
        firebaseAnalytics.logEvent("join_group", bundle);
    }

    //login
    public void login(Bundle bundle) {
        bundle.putString("EventType", "login");
        SDKFirebaseSocket.getInstance().send(Utils.convertBundleToJson(bundle));
        firebaseAnalytics.logEvent("login", bundle);
    }

    //tutorial Begin
    public void tutorialBegin(Bundle bundle) {
        bundle.putString("EventType", "tutorialBegin");
        SDKFirebaseSocket.getInstance().send(Utils.convertBundleToJson(bundle));
        firebaseAnalytics.logEvent("tutorial_begin", bundle);
    }

    //tutorial Complete
    public void tutorialComplete(Bundle bundle) {
        bundle.putString("EventType", "tutorialComplete");
        SDKFirebaseSocket.getInstance().send(Utils.convertBundleToJson(bundle));
        firebaseAnalytics.logEvent("tutorial_complete", bundle);
    }

    //Level Up
    public void levelUp(Bundle bundle) {
        bundle.putString("EventType", "levelUp");
        SDKFirebaseSocket.getInstance().send(Utils.convertBundleToJson(bundle));
        firebaseAnalytics.logEvent("level_up", bundle);
    }

    //Spend virtual currency
    public void spendVirtualCurrency(Bundle bundle) {
        bundle.putString("EventType", "spendVirtualCurrency");
        SDKFirebaseSocket.getInstance().send(Utils.convertBundleToJson(bundle));
        firebaseAnalytics.logEvent("spend_virtual_currency", bundle);
    }

    //Earn Virtual Currency
    public void earnVirtualCurrency(Bundle bundle) {
        bundle.putString("EventType", "earnVirtualCurrency");
        SDKFirebaseSocket.getInstance().send(Utils.convertBundleToJson(bundle));
        firebaseAnalytics.logEvent("earn_virtual_currency", bundle);
    }

    //Custom Event
    public void customEvent(String eventName, Bundle bundle) {
        // eventName must not be null; an empty name sends nothing on either channel and only
        // writes a log line. Here the EventType value and the Firebase event name are the same
        // string.
        if (!eventName.isEmpty()) {
            bundle.putString("EventType", eventName);
            SDKFirebaseSocket.getInstance().send(Utils.convertBundleToJson(bundle));
            firebaseAnalytics.logEvent(eventName, bundle);
        } else {
            Log.d("VNGLog", "FA  can't send because eventNAME  is empty");
        }
    }
}
