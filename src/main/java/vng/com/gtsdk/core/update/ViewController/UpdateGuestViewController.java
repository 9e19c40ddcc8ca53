/*
 * Guest update screen over the given layout, with a LoginListener field for callers to set.
 */
package vng.com.gtsdk.core.update.ViewController;

import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.login.adapter.LoginListener;

public class UpdateGuestViewController extends ViewController {
    public LoginListener listener;

    public UpdateGuestViewController(int layoutID) {
        super(layoutID);
    }
}
