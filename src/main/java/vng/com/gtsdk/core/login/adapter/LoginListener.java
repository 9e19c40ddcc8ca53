/*
 * Login result callback: the logged-in UserInfo on success, or an Error.
 */
package vng.com.gtsdk.core.login.adapter;

import vng.com.gtsdk.core.model.UserInfo;

public interface LoginListener {
    void onSuccess(UserInfo userInfo);

    void onFail(Error error);
}
