package vng.com.gtsdk.core;

import android.view.LayoutInflater;
import android.view.View;

import vng.com.gtsdk.core.helper.Utils;

/**
 * A screen the SDK presents in its MainActivity. The layout is inflated on construction, and
 * setupLocalizable binds its views before anything can be clicked.
 */
public class ViewController {
    public View view;
    public boolean allowBackButton = true;

    public ViewController(int layoutID) {
        if (layoutID != 0) {
            view = LayoutInflater.from(Utils.getActivity()).inflate(layoutID, null);
            setupLocalizable();
        }
    }

    protected void setupLocalizable() {
    }
}
