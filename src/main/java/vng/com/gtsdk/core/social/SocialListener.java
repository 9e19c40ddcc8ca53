/*
 * Generic social callback: a typed result, a failure message, or a cancel.
 */
package vng.com.gtsdk.core.social;

public interface SocialListener<T> {
    void onSuccess(T object);

    void onFail(String message);

    void onCancel();
}
