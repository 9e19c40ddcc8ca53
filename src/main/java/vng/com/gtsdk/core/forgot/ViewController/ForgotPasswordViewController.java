/*
 * Forgot-password screen: a ViewController over the given layout with nothing added.
 */
package vng.com.gtsdk.core.forgot.ViewController;

import vng.com.gtsdk.core.ViewController;

public class ForgotPasswordViewController extends ViewController {
    public ForgotPasswordViewController(int layoutID) {
        super(layoutID);
    }
}
