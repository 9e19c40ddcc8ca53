/*
 * Support screen: a plain ViewController over the given layout with nothing added.
 */
package vng.com.gtsdk.core.support.ViewController;

import vng.com.gtsdk.core.ViewController;

public class SupportViewController extends ViewController {
    public SupportViewController(int layoutID) {
        super(layoutID);
    }
}
