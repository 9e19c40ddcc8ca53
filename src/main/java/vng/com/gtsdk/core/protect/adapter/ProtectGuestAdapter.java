/*
 * mappingGuest posts the Guest.mapping action to the root URL. It sends the current user's ID and
 * session plus the chosen e-mail and password, and the listener gets Request's main-thread result.
 */
package vng.com.gtsdk.core.protect.adapter;

import java.util.HashMap;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;

/**
 * Maps the current guest account to an e-mail and password on the SDK server.
 */
public class ProtectGuestAdapter {
    public ProtectGuestAdapter() {
    }

    public void mappingGuest(String email, String password, RequestListener listener) {
        // A current user is required, because its ID and session are read directly.
        UserInfo userInfo = UserInfo.currentUser();
        HashMap<String, String> params = new HashMap<>();
        params.put("do", "Guest.mapping");
        params.put("userID", userInfo.userId);
        params.put("session", userInfo.sessionId);
        params.put("email", email);
        params.put("password", password);
        // The action goes in the "do" form field, not in the URL.
        Request.post(Utils.getRootURL(), params, listener);
    }
}
