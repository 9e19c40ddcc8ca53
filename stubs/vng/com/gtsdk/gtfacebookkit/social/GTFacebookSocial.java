/*
 * Logs each call with its arguments and appends it to the shared requests list, then fails any
 * given listener with NOT_SIGNED_IN right away on the caller's thread; logout only records.
 */
package vng.com.gtsdk.gtfacebookkit.social;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import vng.com.gtsdk.core.model.SocialUserInfo;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.core.social.SocialModule;

/**
 * Stand-in for the Facebook social kit (a sign-in service that can't be had here). It keeps what
 * it was asked to do, in order, and answers as Facebook does when no user is signed in.
 */
public class GTFacebookSocial {
    public static final String NOT_SIGNED_IN = "No Facebook user is signed in.";
    public static final List<String> requests = new ArrayList<>();

    public static void sharePhoto(Activity activity, Bitmap photo, String caption, SocialListener<Object> listener) {
        record("sharePhoto " + (photo == null ? "null" : photo.getWidth() + "x" + photo.getHeight()) + " " + caption);
        listener.onFail(NOT_SIGNED_IN);
    }

    public static void customShareLink(Activity activity, String link, SocialListener<Object> listener) {
        record("shareLink " + link);
        listener.onFail(NOT_SIGNED_IN);
    }

    public static void getProfile(Activity activity, SocialListener<SocialUserInfo> listener) {
        record("getProfile");
        listener.onFail(NOT_SIGNED_IN);
    }

    public static void getFriends(Activity activity, int from, int to, SocialListener<SocialUserInfo[]> listener) {
        record("getFriends " + from + " " + to);
        listener.onFail(NOT_SIGNED_IN);
    }

    public static void inviteFriends(Activity activity, String message, SocialModule.SocialFriendType type, SocialListener<String[]> listener) {
        record("inviteFriends " + type + " " + message);
        listener.onFail(NOT_SIGNED_IN);
    }

    public static void logout() {
        record("logout");
    }

    private static void record(String request) {
        Log.i("GTFacebookSocial", request);
        requests.add(request);
    }
}
