/*
 * Base class for login adapters: create(String) builds a subclass by class name through
 * reflection, and create(LoginListener) or updateSession then stores the listener the adapter
 * reports to. setWarningLoginDialogListener stores a separate listener for the warning dialog, and
 * subclasses read both through the protected fields.
 */
package vng.com.gtsdk.core.login.adapter;

import java.lang.reflect.Constructor;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.line.listener.WarningLoginDialogListener;
import vng.com.gtsdk.core.model.UserInfo;

public class LoginAdapter {

    /**
     * The named class needs a public no-argument constructor and must extend LoginAdapter; any
     * lookup, construction or cast failure goes to Utils.throwException, and null is returned if
     * that call returns.
     */
    public static LoginAdapter create(String className) {
        LoginAdapter adapter = null;
        try {
            Class<?> creator = Class.forName(className);
            Constructor<?> constructor = creator.getConstructor();
            constructor.setAccessible(true);
            adapter = (LoginAdapter) constructor.newInstance();
        } catch (Exception ex) {
            Utils.throwException(ex);
        }
        return adapter;
    }

    public boolean isAutoLogin;
    protected LoginListener listener;
    protected WarningLoginDialogListener warningLoginDialogListener;

    public void create(LoginListener listener) {
        this.listener = listener;
    }

    public void updateSession(UserInfo loggedUser, LoginListener listener) {
        this.listener = listener;
    }

    public void setWarningLoginDialogListener(WarningLoginDialogListener warningLoginDialogListener) {
        this.warningLoginDialogListener = warningLoginDialogListener;
    }
}
