/*
 * Callbacks of the notice screen: closed normally, or the page failed to load.
 */
package vng.com.gtsdk.core.usernotification.ViewController;

public interface UserNotificationListener {
    void onComplete();

    void onError(Error error);
}
