package vng.com.gtsdk.core.login.ViewController;

import android.content.Intent;

import java.lang.reflect.Constructor;

import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginListener;

/**
 * Base of the login kit's form, which is loaded by class name.
 */
public class BaseLoginViewController extends ViewController {
    public LoginListener listener;
    public boolean isAutoLogin;

    public BaseLoginViewController(int layoutID) {
        super(layoutID);
    }

    /**
     * Instantiates the named subclass through its public no-argument constructor; any failure is
     * passed to Utils.throwException and gives null.
     */
    public static BaseLoginViewController create(String className) {
        BaseLoginViewController controller = null;
        try {
            Constructor<?> constructor = Class.forName(className).getConstructor();
            constructor.setAccessible(true);
            controller = (BaseLoginViewController) constructor.newInstance();
        } catch (Exception ex) {
            Utils.throwException(ex);
        }
        return controller;
    }

    public void login(int type) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
