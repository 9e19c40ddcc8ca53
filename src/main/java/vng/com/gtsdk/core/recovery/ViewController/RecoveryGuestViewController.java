/*
 * Guest recovery screen over the given layout, with a public LoginListener field that callers set.
 */
package vng.com.gtsdk.core.recovery.ViewController;

import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.login.adapter.LoginListener;

public class RecoveryGuestViewController extends ViewController {
    public LoginListener listener;

    public RecoveryGuestViewController(int layoutID) {
        super(layoutID);
    }
}
